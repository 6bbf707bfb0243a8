/*
 * Plays the content animation shown inside a tutorial panel, updating and drawing its skeleton
 * only while isActive and replaying animationIndex whenever an animation completes. Event 12
 * clears isActive, which TutorialPanel.update() detects to start its closing animation, and
 * removes the scene once the panel's activation limit is reached.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.screens.ScreenTutorial;
import com.taltavik.platform.SpineSkeleton;

public class TutorialScene extends GameObject {
    public static int activeCount = 0;
    public int animationIndex;
    public boolean isActive;
    public boolean isDeallocating;

    protected TutorialScene() {
        super(0);
    }

    public static void _initStatic() {
        activeCount = 0;
    }

    public static void _deallocateStatic() {

    }

    public boolean isComplete() {
        // Always false here, so paint() and the panel's checks depend only on isActive.
        return false;

    }

    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName) {

    }

    @Override
    public void animationStateComplete(int animationID) {
        // Restarts animationIndex with looping on and a loop count of -1 whenever any animation
        // finishes.
        animation.setAnimation(animationIndex, true, -1);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        return false;
    }

    @Override
    public void onExternalEvent(int eventID, Entity parent) {
        if (eventID == 12) {
            // ScreenTutorial.tutorialPanel must be set here. activate() sets it before the scene can
            // receive this event.
            setRemove(ScreenTutorial.tutorialPanel.isActivationLimitReached());
            isActive = false;
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (isComplete()) return;
        // Nothing is drawn until the panel's activate() sets isActive.
        if (isActive) {
            SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.enabled) {
            collision.paint(polygonSpriteBatch, point);
        }
    }

    @Override
    public void update() {
        // An inactive scene advances neither its animation nor its collision.
        if (isActive) {
            animation.update();
            collision.update();
        }
    }
}
