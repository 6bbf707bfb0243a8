/*
 * Loads and displays AdMob banners inside the host's shared RelativeLayout. cacheAd builds a fresh
 * AdView sized from the BannerAdSpot registered under the given id. It posts the load to the UI
 * thread and blocks until the listener clears the loading flag, then returns whether the load
 * succeeded. showAd attaches the view once and registers it with BannerAdManager, while show, hide
 * and setPosition move an already cached view into or out of the layout.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.BannerAd;
import com.taltavik.riextensions.admanager.BannerAdSpot;
import com.taltavik.riextensions.admanager.implementations.utils.AdmobInitHelper;
import com.taltavik.debug.Debug;

public class AdmobBannerAd extends BannerAd
{

    /**
     * Replaced on each cacheAd call, so show, hide and setPosition act on the most recently cached
     * view.
     */
    public com.google.android.gms.ads.AdView adView;
    /**
     * Set by cacheAd and cleared by the listener on load or failure; failed records whether the
     * last load failed.
     */
    public boolean loading = false;
    public boolean failed = false;

    public AdmobBannerAd(){

    }

    /**
     * Adds this banner to the layout and registers it the first time it is shown after a cache.
     */
    @Override
    public void showAd(String status) {
        // Skipped when already showing or when the view already has a parent, so repeated calls
        // add the view only once; addActiveBanner also ignores a banner it already holds.
        if(!showing && adView.getParent() == null) {
            ((RelativeLayout) ExtensionManager.layout).addView(adView);
            BannerAdManager.addActiveBanner(this);
        }
        showing = true;
    }

    @Override
    public void cancelAd() {

    }


    /**
     * The status argument is not used; clearing both flags ends the wait in cacheAd and makes it
     * report success.
     */
    public final void resetLoadFlags(String status) {
        loading = false;
        failed = false;
    }

    /**
     * Blocks the calling thread until the ad loads or fails to load; must not be called on the UI
     * thread, because the load is posted there.
     */
    @Override
    public boolean cacheAd(final String id, String spotId2)
    {

        AdmobInitHelper.initialize();
        // Resets the flag so showAd adds this new view.
        showing = false;
        loading = true;
        adView = new com.google.android.gms.ads.AdView((Activity) ExtensionManager.hostActivity);

        spot = (BannerAdSpot) BannerAdManager.spots.get(id);


        adView.setAdUnitId(spotId2);
        // This size is kept when there is no spot for id or when the spot's size matches none of
        // the cases below.
        AdSize adSize = AdSize.BANNER;                                    // default ban size

        log("Caching With ID = " + spotId2);

        // select banner size according to the spotSize ....
        if(spot != null){
            String spotSize = spot.getSize();
            switch (spotSize)
            {
                case "smart":
                    log("Ad Size = Smart Banner");
                    adSize = AdSize.SMART_BANNER;
                    break;
                case "large":
                    log("Ad Size = Large Banner");
                    adSize = AdSize.LARGE_BANNER;
                    break;
                case "adaptive":
                    // A width of -1, which comes from an adaptive size with no width, means the
                    // full screen width.
                    adSize = getAdaptiveSize(spot.width);
                    log("Ad Size = ADAPTIVE " + adSize);
                    break;
                case "default":
                    log("Ad Size = Banner");
                    break;
                // BannerAdManager produces this case from a size such as 320,50, which gives width
                // 320 and height 50.
                case "":
                    // an empty size means a custom width and height
                    adSize = new AdSize(spot.width,spot.height);
                    log("Ad Size = CUSTOM " + adSize);
                    break;
            }
        }

        adView.setAdSize(adSize);

        // onAdLoaded and onAdFailedToLoad clear the loading flag; a failed load also sets failed.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked()
            {
                logEvent("..........onAdClicked.....................");
            }

            @Override
            public void onAdClosed()
            {
                // Clears showing so that a later showAd can attach the view again once it has been
                // detached.
                showing = false;
            }
            @Override
            public void onAdLoaded() {
                resetLoadFlags(id);
                logEvent("..........onAdLoaded.....................");
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                failed = true;
                loading = false;
                logEvent("..........onAdFailedToLoad.....................");
            }
            @Override
            public void onAdOpened() {
                logEvent("..........onAdOpened.....................");

            }
        });

        // AdView loading has to start on the main thread; the runnable reads adView through the
        // static accessor at the moment it runs.
        com.taltavik.riextensions.utilities.Utility.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                getAdView(AdmobBannerAd.this).loadAd(adRequest);
            }
        });

        // Polls every 500 ms; returns after onAdLoaded or onAdFailedToLoad.
        while (loading)
            com.taltavik.riextensions.utilities.Utility.sleep(500);

        // True only if onAdLoaded arrived; a failed load returns false.
        return !failed;
    }

    /**
     * Returns an anchored adaptive banner for the current orientation. A width of -1 converts the
     * screen width from pixels to dp: for example, 1080 pixels at density 2.75 gives 392 dp. Any
     * other width is used directly as dp.
     */
    public final AdSize getAdaptiveSize(int width)
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)ExtensionManager.hostActivity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int pixels = width == -1 ? displayMetrics.widthPixels : width;
        int dps = (int) (width == -1 ?pixels / displayMetrics.density : width);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize((Context) ExtensionManager.hostActivity, dps);
    }

    public static void logEvent(String logMsg){
        log(logMsg);
    }


    public static com.google.android.gms.ads.AdView getAdView(AdmobBannerAd admobBannerAd) {
        return admobBannerAd.adView;
    }

    @Override
    public void setPosition(final float x, final float y) {
        // View properties are changed on the UI thread; setX and setY take pixel offsets within
        // the parent.
        com.taltavik.riextensions.utilities.Utility.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                getAdView(AdmobBannerAd.this).setX(x);
                getAdView(AdmobBannerAd.this).setY(y);
            }
        });
    }

    @Override
    public void hide()
    {
        try{
            // Detaches the view only if it is attached; showing is left unchanged, so a later show
            // reattaches the same view.
            if(adView != null && adView.getParent() != null)
                ((RelativeLayout)ExtensionManager.layout).removeView(adView);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void show()
    {
        try
        {
            // Detaching first and then adding back makes the view the layout's last child, so it
            // is drawn above earlier children; a view held by another parent is moved into the
            // shared layout.
            if (adView != null && adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
            if (adView != null && adView.getParent() == null)
                ((RelativeLayout) ExtensionManager.layout).addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isShown() {
        // Always reports true for banners, whatever the state of the view.
        return true;
    }



    public static void log(String logMsg)
    {
        Debug.log("<<AdMobBannerAd>>" + logMsg);
    }

}
