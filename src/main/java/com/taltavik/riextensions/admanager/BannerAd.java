package com.taltavik.riextensions.admanager;

public abstract class BannerAd extends Ad
{
    public BannerAdSpot spot;

    /**
     * Static, so one flag covers every banner instance, not just one.
     */
    public static boolean showing = false;
    public abstract void setPosition(float x, float y);
    public abstract void hide();
    public abstract void show();

}
