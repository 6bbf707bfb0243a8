/*
 * Gives subclasses the load, show, cancel and shown-check methods to implement, while the base
 * keeps the spot, the error details and the load timing that AdManager and its logging read.
 */
package com.taltavik.riextensions.admanager;

/**
 * One ad of one network for one spot: cacheAd loads it (blocking) and showAd shows it; the
 * network's callbacks report back through AdManager.
 */
public abstract class Ad {

    public String spotId;
    public String adName;
    public int errorCode;
    public String errorMessage;
    public long loadStartTime;
    public long loadTime;

    /**
     * Loads the ad of spot id (id2: the network's id of the ad unit); true when it is ready.
     */
    public abstract boolean cacheAd(String id, String id2);

    public abstract void showAd(String location);

    public abstract void cancelAd();

    public abstract boolean isShown();

    public void onBackPressed(Object context) {
    }

    public void onLoadStart() {
        loadStartTime = System.currentTimeMillis();
    }

    public void onLoadSuccess() {
        // loadTime is the milliseconds from onLoadStart to onLoadSuccess, so a subclass must call
        // both, in that order; a start at 1000 and a success at 1350 give 350.
        loadTime = System.currentTimeMillis() - loadStartTime;
    }

    public String getAdName() {
        return adName == null ? getClass().getSimpleName() : adName;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
