/*
 * Wraps Chartboost interstitials and forwards activity lifecycle events to the SDK. init must run
 * first because it creates pendingAds, which cacheAd writes to. cacheAd starts the SDK once on the
 * UI thread and posts a cache request there. It then blocks until onAdLoaded, onAdFailed or
 * cancelAd clears caching, and reports success from the failed flag. The callback methods update
 * the flags that cacheAd and isShown poll and pass results on to AdManager; the lifecycle methods
 * do nothing until the SDK has started.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.LifeCycleEventListener;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.admanager.implementations.utils.ChartboostDelegate;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

public class ChartboostAd extends Ad implements LifeCycleEventListener
{
    // hold cache listeners ....
    public static DictionaryKeyValue pendingAds;

    /**
     * Set by every constructor call, so it refers to the most recently created ChartboostAd.
     */
    public static ChartboostAd instance = null;
    /**
     * Set to true only on the UI thread in startChartboost; init resets it to false.
     */
    public static boolean started = false;

    public boolean failed;
    public boolean cancelled;
    public boolean shown;
    public boolean caching = false;

    public ChartboostAd(){
        instance = this;
        log("instance et = " + instance);
    }

    @Override
    public void onBackPressed(Object obj)
    {
        if(!started)    return;

        Chartboost.onBackPressed();
    }

    @Override
    public boolean cacheAd(final String id, String id2)
    {
        ChartboostAd.startChartboost();
        log("cacheAd("+ id +")");

        if(ExtensionManager.idsDict.get("chartboost_app_id") == null)
        {
            log("chartboost Interstitial_key not found");
            return false;
        }

        if(ExtensionManager.idsDict.get("chartboost_signature") == null)
        {
            log("chartboost Interstitial_signature not found");
            return false;
        }

        // The id is used as a string key, and the stored value is the static instance, which is
        // not necessarily this object.
        pendingAds.put("" + id, instance);

        // Set before the request is posted, so a fast callback that clears it is not overwritten
        // afterwards.
        caching = true;


        ((Activity)ExtensionManager.hostActivity).runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                try{
                    ChartboostAd.this.onLoadStart();
                    Chartboost.cacheInterstitial(id);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        while (caching)     com.taltavik.riextensions.utilities.Utility.sleep(500);

        if(failed){
            log("Chartboost failed to cache Ad");
            return  false;
        }

        // Registered for lifecycle forwarding only after a successful cache.
        ExtensionManager.lifeCycleListeners.add(ChartboostAd.getInstance());

        log("Chartboost ad cached");
        return true;
    }

    public static ChartboostAd getInstance()
    {
        // The new object's constructor stores itself in instance, so later calls return that same
        // object.
        if(ChartboostAd.instance == null)
            return new ChartboostAd();
        return instance;
    }



    @Override
    public void cancelAd()
    {
        log("cancelAd()");
        // Unblocks the wait in cacheAd and makes it report failure; also stops returnFromAd from
        // notifying AdManager.
        cancelled = true;
        caching = false;
        failed = true;
    }


    @Override
    public void onResume(Object obj)
    {
        if(!started)    return;

        Chartboost.onResume((Activity) ExtensionManager.hostActivity);
    }

    @Override
    public void onPause(Object obj)
    {
        if(!started)    return;

        Chartboost.onPause((Activity)ExtensionManager.hostActivity);
    }

    @Override
    public void onDestroy(Object obj)
    {
        if(!started)    return;

        Chartboost.onDestroy((Activity)ExtensionManager.hostActivity);
    }

    @Override
    public boolean isShown()
    {
        log("isShown()");
        // Sleeping for the configured delay gives the display callback time to set shown before it
        // is read.
        com.taltavik.riextensions.utilities.Utility.sleep(AppInitializeConfig.getInstance().adShownCheckDelay);
       return shown;
    }

    @Override
    public void onStart() {
        if(!started)    return;
        Chartboost.onStart((Activity) ExtensionManager.hostActivity);
    }


    @Override
    public void onStop() {
        if(!started)    return;
        Chartboost.onStop((Activity) ExtensionManager.hostActivity);
    }

    @Override
    public void showAd(String location)
    {
        log("showAd()");

        // Reset first so that isShown reports only a display that happened after this call.
        shown = false;

        Chartboost.showInterstitial(location);
    }

    public static void init()
    {
        log("Chartboost interstitial init()");
         pendingAds = new DictionaryKeyValue();
        started = false;
    }

    public static void startChartboost()
    {
        // The outer check avoids posting once the SDK has started; the repeated check on the UI
        // thread lets only the first posted runnable start the SDK.
        if( started )   return;
            ((Activity) ExtensionManager.hostActivity).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(started)     return;
                started = true;

                Chartboost.startWithAppId((Activity) ExtensionManager.hostActivity, (String) ExtensionManager.idsDict.get("chartboost_app_id"), (String) ExtensionManager.idsDict.get("chartboost_signature"));
                Chartboost.onCreate((Activity) ExtensionManager.hostActivity);
                Chartboost.onStart((Activity) ExtensionManager.hostActivity);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                // Auto caching is off, so ads are fetched only through the explicit request in
                // cacheAd.
                Chartboost.setAutoCacheAds(false);
                Chartboost.setDelegate(new ChartboostDelegate());
            }
        });
    }

    public static void log(String logMsg)
    {
        Debug.log("<<ChartboostAd>> " + logMsg + " instance = "+instance);
    }

    public void onAdShown(){
        log("adShown()");
        AdManager.adShown();
    }

    public void onAdClicked(String id){
        AdManager.onAdClicked(AdManager.listener, getAdName(), spotId, id);
    }

    public void onAdClosed()
    {
        Debug.log("Chartboost ad closed");
        AdManager.onAdClosed((Context) ExtensionManager.hostActivity);
        returnFromAd();
    }

    public void onAdLoaded()
    {
        Debug.log("Chartboost ad loaded");
        onLoadSuccess();
        caching = false;
        failed = false;
    }

    public void onAdDisplayed()
    {
        Debug.log("Chartboost ad shown");
        shown = true;
        AdManager.onAdDisplayed((Context) ExtensionManager.hostActivity);
        onAdShown();
    }

    /**
     * Stores the error code and message, then unblocks cacheAd with a failure result.
     */
    public void onAdFailed(int code, String message)
    {
        Debug.log("Chartboost ad failed to load");
        setErrorCode(code);
        setErrorMessage(message);
        caching = false;
        failed = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }

    public void returnFromAd() {
        log("returnFromAd()");
        // After cancelAd has run on this instance, AdManager is not notified; only cancelAd sets
        // cancelled.
        if(!cancelled)	AdManager.returnFromAd();
    }
}
