/*
 * Wraps a libGDX model instance and its AnimationController, and fires frame-based events of the
 * current animation to the owning GameObject. update advances the controller by one fixed step,
 * dispatches events whose time has come, and reports the end of an animation once. Because this
 * object is the controller's listener, onLoop re-arms the events on each loop and onEnd flags the
 * finish.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;
import com.taltavik.gamemanager.GameObject;

public class Model3D implements AnimationController.AnimationListener {
    public static Vector3 tempVector = new Vector3();
    public GameObject owner;
    public AnimationController.AnimationDesc currentAnimation;

    public boolean disposed;

    public Model model;

    public ModelInstance modelInstance;

    public AnimationController animationController;

    /**
     * Animation id to an Event[]; dispatchEvents and resetEvents cast each entry to that type.
     */
    public DictionaryKeyValue eventsByAnimation;

    /**
     * Set by onEnd and cleared by update when it reports the end, so each end is reported once.
     */
    public boolean animationFinished;

    public boolean active;

    public static void releaseTempVector() {
        tempVector = null;
    }

    public void reset() {
        if (!this.disposed) {
            this.disposed = false;
        }
    }

    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
        this.animationFinished = true;
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
        resetEvents();
    }

    /**
     * An event fires once until resetEvents runs; for example, frame 30 fires on the first update
     * at which the animation time reaches 0.5 seconds. With no owner, the event is still marked
     * fired.
     */
    public void dispatchEvents() {
        Event[] events = (Event[]) this.eventsByAnimation.get(this.currentAnimation.animation.id);
        if (events != null) {
            for (Event event : events) {
                // Event frames are given at 60 frames per second
                if (!event.fired && this.currentAnimation.time >= ((float) event.frame) / 60.0f) {
                    event.fired = true;
                    if (this.owner != null) {
                        this.owner.animationEvent(event.eventId, event.value, event.data);
                    }
                }
            }
        }
    }

    public void resetEvents() {
        Event[] events = (Event[]) this.eventsByAnimation.get(this.currentAnimation.animation.id);
        if (events != null) {
            for (Event e : events) {
                e.fired = false;
            }
        }
    }

    /**
     * This object is passed as the listener so that onEnd and onLoop arrive for the new animation.
     */
    public void setAnimation(String animationName, int loopCount) {
        if (animationName != null) {
            this.currentAnimation = this.animationController.setAnimation(animationName, loopCount, this);
            return;
        }
        throw new IllegalArgumentException("animation not found!!!: " + animationName);
    }

    /**
     * The step is always 1/60 second, whatever the real frame time. The method returns true only
     * on the update after the animation ended.
     */
    public boolean update() {
        this.animationController.update(0.016666668f);
        if (this.currentAnimation != null) {
            dispatchEvents();
        }
        if (!this.animationFinished) {
            return false;
        }
        this.animationFinished = false;
        return true;
    }
}
