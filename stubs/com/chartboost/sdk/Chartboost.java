// Stand-in for com.chartboost.sdk.Chartboost (Chartboost SDK, not served as a jar by Maven Central). There is no
// ad network in this build: every interstitial and rewarded video fails to load with NO_AD_FOUND
// (reported to the delegate on the main thread), so nothing is ever shown.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public final class Chartboost {

    private static ChartboostDelegate delegate;
    private static boolean started;
    private static boolean autoCacheAds = true;
    private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;

    private Chartboost() {
    }

    /**
     * The activity, app id and signature are ignored and no session begins, whereas the Chartboost
     * SDK uses them to start its session.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    /**
     * These lifecycle hooks do nothing here, while the Chartboost SDK uses them to follow the host
     * activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * True when Chartboost took the back key (an ad was on screen); never, here.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void showInterstitial(String location) {
    }

    public static void cacheRewardedVideo(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return false;
    }

    public static void showRewardedVideo(String location) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
