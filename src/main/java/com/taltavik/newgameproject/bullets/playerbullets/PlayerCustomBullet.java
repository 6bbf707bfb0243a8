/*
 * Pooled player bullet whose flight can be bent by gravity and which, when it dies, stops
 * colliding, hides and may play a small blast. updateBullet adds gravity to the vertical velocity
 * when gravityEnabled is set, then moves the bullet. onBulletDie handles the impact, and onDestroy
 * returns the instance to the static pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerCustomBullet extends Bullet {

    /**
     * Extra animation whose resources are released when the bullet is deallocated.
     */
    public Animation effectAnimation;
    /**
     * When true, updateBullet adds gravity to velocity.y before every move.
     */
    public boolean gravityEnabled;

    public static ObjectPool pool;

    protected PlayerCustomBullet() {
        super(0, 0);
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        if (PlayerCustomBullet.pool != null) {
            Object[] arr = PlayerCustomBullet.pool.entries.values();

            for (int i = 0; i < PlayerCustomBullet.pool.entries.size(); i++) {
                ArrayList va = ((ArrayList) arr[i]);
                for (int k = 0; k < va.size(); k++) {
                    if (va.get(k) != null) {
                        ((PlayerCustomBullet) va.get(k))._deallocateClass();
                    }
                }
                va.clear();
            }
            PlayerCustomBullet.pool.clear();
        }
        PlayerCustomBullet.pool = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        // Frees the effect animation's resources and drops the reference before the base teardown
        // runs.
        if (effectAnimation != null) {
            effectAnimation.releaseResources();
        }
        effectAnimation = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    /**
     * Pulls the bullet down by its gravity each frame.
     */
    public void applyGravity() {
        // The pull is scaled by frame time so it is a rate per second: gravity 600 at deltaTime
        // 0.016 adds 9.6 to velocity.y.
        velocity.y += gravity * deltaTime;
    }

    @Override
    public void updateBullet() {
        if (gravityEnabled) applyGravity();
        BulletUtils.moveBullet(this);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch gl, Point cameraOffset) {
        SpineSkeleton.renderAtPoint(gl, animation.spineSkeleton.skeleton, cameraOffset);
    }


    @Override
    public void onBulletDie() {
        // Dropping the collider and hiding the bullet stop further hits and stop the dead bullet
        // from being drawn.
        collision = null;
        hide = true;
        // The fallback blast plays only when no impact VFX data or id is set and no impact effect
        // has played yet.
        if (impactVFXData == null && !isImpactPlayed && bulletImpactVFX == 0) {
            // It is also skipped when the bullet lies outside PolygonMap.cullRect.
            if (Utility.entityOverlapsRect(this, PolygonMap.cullRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
            }
        }
    }

    @Override
    public void onCollisionBullet(GameObject other) {
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {
    }


    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }


    @Override
    public void animationStateComplete(int animationId) {

    }
}
