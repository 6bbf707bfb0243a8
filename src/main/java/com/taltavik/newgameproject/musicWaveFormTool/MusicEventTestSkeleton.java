/*
 * Wraps a Spine skeleton so that audio sample values can trigger one-shot animations. updateEvents
 * plays the next name from animationNames each time a sample lands inside the bounds at a later
 * music time. When that animation completes, the listener callback switches the skeleton back to
 * the looping animationName. update advances the wrapped skeleton and draw renders it.
 */
package com.taltavik.newgameproject.musicWaveFormTool;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class MusicEventTestSkeleton implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public String animationName;
    public String []animationNames;
    public float lowerBound, upperBound, lastEventTime;
    public int lastFrame;
    public int eventIndex;

    // Plays the next event animation once per time step while the sample stays inside the bounds
    public void updateEvents(float musicTime, float currentSample)
    {
        if(currentSample >= lowerBound && currentSample <= upperBound)
        {
            if(musicTime > lastEventTime)
            {
                lastEventTime = musicTime;
                // The modulo makes the list cycle; with three names, eventIndex 4 plays index 1.
                skeleton.setAnimationByNameLooped(animationNames[eventIndex % animationNames.length], false);
                eventIndex++;
            }
        }
        else
        {
            // A very negative time makes sure the first in-range sample after leaving the bounds
            // passes the time check.
            lastEventTime = -Integer.MAX_VALUE;
        }
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        skeleton.setAnimationByNameLooped(animationName, true);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    public void draw(PolygonSpriteBatch pbs) {
        SpineSkeleton.renderSkeleton(pbs, skeleton.skeleton);
    }

    public void update() {
        skeleton.update();
    }
}
