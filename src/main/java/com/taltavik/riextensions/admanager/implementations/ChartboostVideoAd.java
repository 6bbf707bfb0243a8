/*
 * Holds one shared object that serves every video spot; both the constructor and getInstance set
 * the static instance. ready and videoPlaying are static and shared across threads. The per-show
 * flags completed, rewardable and shown are reset by showAd and read by the completion and close
 * handlers.
 */
package com.taltavik.riextensions.admanager.implementations;

import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.admanager.Ad;
import com.taltavik.riextensions.admanager.AdManager;

/**
 * Chartboost rewarded video. cacheAd waits until Chartboost reports the video cached or failed
 * (ready); a video watched to the end is rewarded, one closed early is skipped.
 */
public class ChartboostVideoAd extends Ad {

    public static ChartboostVideoAd instance;
    public static volatile boolean ready;
    public static volatile boolean videoPlaying;

    public boolean rewardable;
    public boolean completed;
    public boolean shown;

    public static ChartboostVideoAd getInstance() {
        if (instance == null) instance = new ChartboostVideoAd();
        return instance;
    }

    public ChartboostVideoAd() {
        instance = this;
    }

    @Override
    public boolean cacheAd(String id, String id2) {
        ChartboostAd.startChartboost();
        spotId = id;
        ready = false;
        Chartboost.cacheRewardedVideo(id);
        while (!ready) com.taltavik.riextensions.utilities.Utility.sleep(500);
        // ready only ends the wait; whether a video is really there is asked of Chartboost, so a
        // failed cache returns false.
        return Chartboost.hasRewardedVideo(id);
    }

    @Override
    public void showAd(String location) {
        completed = false;
        rewardable = false;
        shown = false;
        Chartboost.showRewardedVideo(location);
    }

    @Override
    public void cancelAd() {
        ready = true;
    }

    @Override
    public boolean isShown() {
        return shown || videoPlaying;
    }

    public void onAdClicked(String location) {
        AdManager.onAdClicked(AdManager.listener, getAdName(), spotId, location);
    }

    public void onAdCompleted() {
        completed = true;
        if (rewardable) AdManager.onAdRewarded();
    }

    public void onAdClosed() {
        videoPlaying = false;
        if (!completed) AdManager.onAdSkipped();
        AdManager.returnFromAd();
    }
}
