/*
 * Base for native ads that mirrors show and hide into the global AdManager state: show marks the
 * state as showing and hands layout to place, and hide marks it as not showing and hands removal
 * to removeView.
 */
package com.taltavik.riextensions.admanager;

public abstract class NativeAd extends Ad
{
    public String adId;

    public void deallocate(){
    }

    public void hide() {
        AdManager.setAdState(AdManager.AdStates.notshowing);

        removeView();
    }

    abstract public void removeView();
    abstract public void place(float x, float y, float width, float height);
    abstract public void setPosition(float x, float y);

    @Override
    public boolean isShown() {
        return false;
    }

    public void show(float x, float y, float width, float height) {
        AdManager.setAdState(AdManager.AdStates.showing);
        place(x,y,width,height);
    }
}
