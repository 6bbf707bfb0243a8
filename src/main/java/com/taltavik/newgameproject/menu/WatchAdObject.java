/*
 * Holds two bitmaps and listens for skeleton animation callbacks with empty handlers, so events
 * are accepted but ignored.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;

public class WatchAdObject implements AnimationEventListener {

    public Bitmap primaryImage, secondaryImage;


    public void deallocate()
    {

        // Both images must be set before this call; each is disposed and then set to null.
        secondaryImage.dispose();
        secondaryImage=null;

        primaryImage.dispose();
        primaryImage=null;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String stringID) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }


}
