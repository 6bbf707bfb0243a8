/*
 * Pooled pistol bullet that travels in a straight line, renders its Spine skeleton and marks
 * itself for removal as soon as it dies. The static pool supplies instances and takes them back
 * through onDestroy. _initStatic deallocates any pool that is still set before it nulls the
 * statics.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PistolBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    protected PistolBullet(){
        super(0, 0);
    }


    public static void _initStatic() {
        // Deallocates the bullets in the existing pool before the static reference is nulled.
        Bullet.deallocatePool(pool, PistolBullet.class);
        PistolBullet.config = null;
        PistolBullet.pool = null;
    }

    public static void _deallocateStatic() {
        if (PistolBullet.config != null) {
            PistolBullet.config.release();
        }
        PistolBullet.config = null;
        if (PistolBullet.pool != null) {
            // Each value in the pool is the list of instances for one class; each non-null entry
            // is deallocated, then the lists and the pool are cleared.
            Object[] arr = PistolBullet.pool.entries.values();

            for (int i = 0; i < PistolBullet.pool.entries.size(); i++) {
                ArrayList va = ((ArrayList) arr[i]);
                for (int k = 0; k < va.size(); k++) {
                    if (va.get(k) != null) {
                        ((PistolBullet) va.get(k))._deallocateClass();
                    }
                }
                va.clear();
            }
            PistolBullet.pool.clear();
        }
        PistolBullet.pool = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Re-entry guard for the deallocation chain, reset after the base teardown.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onDestroy() {
        // Returns this bullet to the pool for reuse.
        pool.release(this);
    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(this);
    }


    @Override
    public void paintBullet(PolygonSpriteBatch gl, Point cameraOffset) {
        SpineSkeleton.renderAtPoint(gl, animation.spineSkeleton.skeleton, cameraOffset);
    }


    @Override
    public void onBulletDie() {
        // Removal is requested the moment the bullet dies, with no death effect of its own.
        setRemove(true);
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
