/*
 * Every callback is a default method, so a listener overrides only the events it needs.
 * onRewardGranted forwards to onAdRewarded, and onNoVideoAvailable and onNoInternet forward to
 * onAdFailed.
 */
package com.taltavik.newgameproject.menu;

/**
 * Told how a rewarded video that it asked for (Game.showRewardedVideo) ends. Every callback does
 * nothing unless the listener overrides it. A video that cannot be shown, for want of a video or
 * of a connection, counts as a failed ad.
 */
public interface AdEventListener {

    default void onAdShown() {
    }

    default void onAdLoaded() {
    }

    default void onAdStarted() {
    }

    default void onAdEnded() {
    }

    default void onAdSkipped() {
    }

    default void onAdClosed() {
    }

    default void onAdFailed() {
    }

    /**
     * The video was watched to the end: the listener grants its reward.
     */
    default void onAdRewarded() {
    }

    /**
     * Overriding onAdRewarded also covers this path, unless onRewardGranted is itself overridden.
     */
    default void onRewardGranted() {
        onAdRewarded();
    }

    default void onNoVideoAvailable() {
        onAdFailed();
    }

    default void onNoInternet() {
        onAdFailed();
    }
}
