/*
 * Load results reach these methods on AdManager's loader threads, not on the thread that asked for
 * the load.
 */
package com.taltavik.riextensions.admanager;

/**
 * The game's side of the ads: told when ads load, show, close, are clicked and reward.
 */
public interface AdManagerEvents {

    void onAdDownloadEvent(String spot);

    void onAdDownloadFailed(String spot);

    void onAdShown();

    void onAdClosed();

    void onAdClicked();

    void onAdRewarded();

    void onAdSkip();
}
