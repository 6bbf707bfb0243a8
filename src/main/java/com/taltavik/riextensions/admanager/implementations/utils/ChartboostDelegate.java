/*
 * Receives the Chartboost SDK's ad callbacks and routes them into the app's ad objects.
 * Interstitial events are matched by location to the ChartboostAd waiting in
 * ChartboostAd.pendingAds. Rewarded-video events go to the single ChartboostVideoAd instance and
 * its static flags ready, rewardable and videoPlaying. Several rewarded-video callbacks bracket
 * their work with AdManager calls on the host activity. Most callbacks log through logMessage, and
 * many wrap their work in a try so that an exception is printed or logged rather than thrown back
 * into the SDK.
 */
package com.taltavik.riextensions.admanager.implementations.utils;

import android.content.Context;

import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostAd;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.debug.Debug;

public class ChartboostDelegate extends com.chartboost.sdk.ChartboostDelegate {

    /**
     * Adds a fixed tag to every message so these callback lines can be picked out of the shared
     * Debug log.
     */
    public static void logMessage(String message) {
        Debug.log("<<ChartboostAd>> " + message);
    }

    @Override
    public void didCacheInPlay(String location) {
        logMessage("didCacheInPlay(" + location + ")");
    }

    @Override
    public void didCacheInterstitial(String s) {
        try {
            super.didCacheInterstitial(s);
            // The waiting ad is looked up by the SDK's location string. Any Throwable from the
            // super call or the lookup skips the success log, and the catch below reports it
            // instead.
            if (ChartboostAd.pendingAds != null) {
                ((ChartboostAd) ChartboostAd.pendingAds.get(s)).onAdLoaded();
            }
            logMessage("did cache intersitial1");
        } catch (Throwable e) {
            logMessage("Exception in caching...");
        }
    }

    @Override
    public void didCacheMoreApps(String location) {
        logMessage("didCacheMoreApps(" + location + ")");
    }

    @Override
    public void didCacheRewardedVideo(String location) {
        logMessage("didCacheRewardedVideo(" + location + ")");
        // The flag is static, so it marks a rewarded video as available for every location at once
        // rather than per location.
        ChartboostVideoAd.ready = true;
    }

    @Override
    public void didClickInterstitial(String s) {

        try {
            super.didClickInterstitial(s);
            // Both the map and this location's entry are checked, so clicks for locations with no
            // waiting ad are ignored.
            if (ChartboostAd.pendingAds != null && ChartboostAd.pendingAds.get(s) != null) {
                ((ChartboostAd) ChartboostAd.pendingAds.get(s)).onAdClicked(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void didClickMoreApps(String location) {
        logMessage("didClickMoreApps(" + location + ")");
    }

    @Override
    public void didClickRewardedVideo(String location) {
        logMessage("didClickRewardedVideo(" + location + ")");
        try {
            ChartboostVideoAd.getInstance().onAdClicked(location);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didCloseInterstitial(String s) {
        try {
            super.didCloseInterstitial(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing only logs here; the waiting ad is notified from didDismissInterstitial instead.
        logMessage("Did close Interstitial for spot = " + s);


    }

    @Override
    public void didCloseRewardedVideo(String location) {
        logMessage("didCloseRewardedVideo(" + location + ")");
        try {
            // Ads are suspended before the video ad is told it closed and resumed after, so
            // whatever onAdClosed triggers runs while AdManager has ads suspended.
            AdManager.suspendAds((Context) ExtensionManager.hostActivity);
            ChartboostVideoAd.getInstance().onAdClosed();
            AdManager.resumeAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didCompleteRewardedVideo(String location, int reward) {
        logMessage("didCompleteRewardedVideo(" + location + "," + reward + ")");
        try {
            // Unlike the close callback, ads are not resumed here; the ad is only told it
            // completed, and the close is reported by didCloseRewardedVideo.
            AdManager.suspendAds((Context) ExtensionManager.hostActivity);
            ChartboostVideoAd.getInstance().onAdCompleted();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didDismissInterstitial(String s) {

        try {
            super.didDismissInterstitial(s);
            // With a waiting ad, handling the close is left to its onAdClosed; with none, ads are
            // resumed here directly.
            if (ChartboostAd.pendingAds != null && ChartboostAd.pendingAds.get(s) != null) {
                ((ChartboostAd) ChartboostAd.pendingAds.get(s)).onAdClosed();
            } else {
                AdManager.resumeAds();
            }
        } catch (Throwable e) {
            logMessage("Exception in didDismissInterstitial...");
        }
        logMessage("Did dismiss Interstitial for spot = " + s);

    }

    @Override
    public void didDismissRewardedVideo(String location) {
        // Suspends ads without resuming them; within this class, rewarded-video ads are resumed
        // only in didCloseRewardedVideo.
        AdManager.suspendAds((Context) ExtensionManager.hostActivity);
        logMessage("didDismissRewardedVideo(" + location + ")");
    }

    @Override
    public void didDisplayInterstitial(String s) {

        try {
            super.didDisplayInterstitial(s);
            // Same split as on dismiss: a waiting ad is told it was displayed, otherwise ads are
            // resumed.
            if (ChartboostAd.pendingAds != null && ChartboostAd.pendingAds.get(s) != null) {
                ((ChartboostAd) ChartboostAd.pendingAds.get(s)).onAdDisplayed();
            } else {
                AdManager.resumeAds();
            }

            logMessage("Did display interstitial for spot = " + s);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void didDisplayRewardedVideo(String location) {
        logMessage("didDisplayRewardedVideo(" + location + ")");
        try {
            // rewardable is set between beginRewardedPlayback and endRewardedPlayback, so the flag
            // changes inside that bracket.
            AdManager.beginRewardedPlayback((Context) ExtensionManager.hostActivity);
            ChartboostVideoAd.getInstance().rewardable = true;
            AdManager.endRewardedPlayback();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
        logMessage("didFailToLoadInPlay(" + location + ")");
    }

    @Override
    public void didFailToLoadInterstitial(String s, CBError.CBImpressionError e) {

        try {
            super.didFailToLoadInterstitial(s, e);
            //only these errors are reported to the waiting ad
            if (e.compareTo(CBError.CBImpressionError.INVALID_LOCATION) == 0 || e.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0 || e.compareTo(CBError.CBImpressionError.ASSETS_DOWNLOAD_FAILURE) == 0 || e.compareTo(CBError.CBImpressionError.NETWORK_FAILURE) == 0) {

                if (ChartboostAd.pendingAds != null && s != null && ChartboostAd.pendingAds.get(s) != null) {
                    // The waiting ad gets the enum constant's ordinal as its code and its name as
                    // its message, so the code depends on the SDK's declaration order of
                    // CBImpressionError.
                    int errorCode = e.ordinal();
                    String errorMessage = e.name();
                    ((ChartboostAd) ChartboostAd.pendingAds.get(s)).onAdFailed(errorCode, errorMessage);
                }
                logMessage("did failed to load interstitials for spot= " + s + " error = " + e.toString());

            }
        } catch (Throwable e1) {

            logMessage("Exception in didFailToLoadInterstitial...");
        }

    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        logMessage("didFailToLoadRewardedVideo(" + location + "," + error.toString() + ")");
        // A failed load sets ready to true just as a successful cache does, so ready alone does
        // not tell the two cases apart.
        ChartboostVideoAd.ready = true;
    }

    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
        logMessage("didFailToRecordClick(" + location + ")");
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        logMessage("shouldDisplayInterstitial(" + location + ")");
        // Returning true lets the SDK go ahead with the display; every should-callback here does
        // the same.
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps(String location) {
        logMessage("shouldDisplayMoreApps(" + location + ")");
        return true;
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) {
        logMessage("shouldDisplayRewardedVideo(" + location + ")");
        try {
            // Marks the video rewardable before it is shown; didDisplayRewardedVideo sets the same
            // flag again.
            ChartboostVideoAd.getInstance().rewardable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        logMessage("shouldRequestInterstitial(" + location + ")");
        return true;
    }

    @Override
    public void willDisplayVideo(String location) {
        logMessage("willDisplayVideo(" + location + ")");
        // Set for any video location, and nothing in this class ever clears it.
        ChartboostVideoAd.videoPlaying = true;
    }
}
