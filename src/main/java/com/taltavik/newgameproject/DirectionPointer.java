/*
 * Level arrow kept in the static instance field so other code can reach it. reset, which the
 * constructor and resetGameObject also call, hides the arrow and restarts a one-shot timer. update
 * ticks that timer only while the arrow is hidden and shows it when the timer runs out. The
 * skeleton animation keeps running while hidden, and paint draws nothing until the arrow is shown.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.SpineSkeleton;

/**
 * Arrow placed in the level that shows the player which way to go. It stays hidden while the
 * player keeps moving (reset hides it again) and shows up after "showDelay" seconds (map
 * attribute, 3 by default) of not being reset.
 */
public class DirectionPointer extends GameObject {
    /** The last pointer created in the level. */
    public static DirectionPointer instance;

    /**
     * One-shot because auto reset is off; its length is the showDelay attribute.
     */
    private Timer showTimer;

    public DirectionPointer(EntityMapInfo entityMapInfo) {
        super(0, entityMapInfo);
        animation = new SkeletonAnimation(this, new SkeletonResources("Images/GameObjects/directionPointer/", BitmapCacher.directionPointerScale));
        // The attribute must be a String holding a float, such as "2.5"; anything else makes
        // Float.parseFloat throw.
        showTimer = new Timer(Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("showDelay", "3")));
        showTimer.setAutoReset(false);
        instance = this;
        reset();
    }

    public static void _initStatic() {
        instance = null;
    }

    public static void _deallocateStatic() {
        instance = null;
    }

    /** Hides the pointer and starts counting towards showing it again. */
    public void reset() {
        hide = true;
        showTimer.start(false);
    }

    @Override
    public void update() {
        // Ticks only while hidden, so once shown the arrow stays until the next reset.
        if (hide && showTimer.tickBy(deltaTime)) {
            // Stopped so it cannot fire again before reset restarts it.
            showTimer.stop();
            hide = false;
        }
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        reset();
    }

    @Override
    public void _deallocateClass() {
        // Checked so that tearing down an older pointer does not clear a newer one that replaced
        // it.
        if (instance == this) instance = null;
        super._deallocateClass();
    }
}
