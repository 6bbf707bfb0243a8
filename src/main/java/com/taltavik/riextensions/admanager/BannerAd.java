package com.taltavik.riextensions.admanager;

public abstract class BannerAd extends Ad
{
    public BannerAdSpot spot;

    /**
     * Per banner, so showing one banner does not keep another from being added.
     */
    public boolean showing = false;
    public abstract void setPosition(float x, float y);
    public abstract void hide();
    public abstract void show();

}
