package com.taltavik.platform;

/**
 * Receives what a SpineSkeleton reports about its animations: events fired on the timeline,
 * an animation replaced by another one, and a requested number of plays completed.
 */
public interface AnimationEventListener {

    /**
     * A Spine event that the skeleton did not consume itself (sounds, camera commands, slow
     * motion): its int value, its float value (the event key) and its string.
     */
    void animationEventOfSkeleton(int eventId, float value, String data);

    /**
     * The animation with id animationId was replaced by the one with id nextAnimationId before
     * it completed.
     */
    void animationInterruptedOfSkeleton(int animationId, int nextAnimationId);

    /**
     * The animation with this id finished its requested number of plays.
     */
    void animationStateCompleteOfSkeleton(int animationId);
}
