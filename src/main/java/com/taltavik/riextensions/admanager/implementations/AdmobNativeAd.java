/*
 * Native ad stub for AdMob: caching always reports failure, place and setPosition do nothing, and
 * showing only sets the loaded flag that isShown reports. removeView detaches the container from
 * the shared layout on the UI thread.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.widget.RelativeLayout;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

public class AdmobNativeAd extends NativeAd
{
    public RelativeLayout container;
    /**
     * Set by showAd and returned by isShown; nothing in this class clears it.
     */
    public boolean loaded;

    public AdmobNativeAd() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(Utility.getScreenWidth(),Utility.getScreenHeight());


        DictionaryKeyValue data = new DictionaryKeyValue();
    }


    public static void log(String logMsg)
    {
        Debug.log("<< AdmobNativeAd = >>" + logMsg);
    }

    @Override
    public boolean cacheAd(String id, String spotId) { return false; }

    @Override
    public void cancelAd() {
    }

    public static RelativeLayout getContainer(AdmobNativeAd admobNativeAd) {
        return admobNativeAd.container;
    }

    @Override
    public void deallocate() {
        super.deallocate();
    }

    @Override
    public boolean isShown() {
        return loaded;
    }

    @Override
    public void showAd(String status) {
        loaded = true;
    }

    public static void initLog() {
        log("Admob Native ad init");
    }

    @Override
    public void removeView() {
        com.taltavik.riextensions.utilities.Utility.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // Either the container or the shared layout may be null, and in that case nothing
                // is removed.
                if(getContainer(AdmobNativeAd.this) != null && ExtensionManager.layout != null)
                {
                    // The container's children are cleared before the container itself is detached
                    // from the layout.
                    getContainer(AdmobNativeAd.this).removeAllViews();
                    ((RelativeLayout)ExtensionManager.layout).removeView(getContainer(AdmobNativeAd.this));
                }
            }
        });

    }

    @Override
    public void place(float x, float y, float width, float height) {

    }

    @Override
    public void setPosition(float x, float y) {

    }
}
