/*
 * Pooled plasma-gun bullet with no behaviour beyond the base bullet: each frame it moves straight
 * through BulletUtils.moveBullet and draws its Spine skeleton, and every hit, death and animation
 * hook is left empty. The static pool provides instances and takes them back in onDestroy.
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

public class PlasmaGunBullet extends Bullet {

    public static ConfigrationAttributes config;
    public static ObjectPool pool;

    protected PlasmaGunBullet() {
        super(0, 0);
    }


    /**
     * Resets the statics to null; config and pool must be assigned again before any bullet is
     * used.
     */
    public static void _initStatic() {
        PlasmaGunBullet.config = null;
        PlasmaGunBullet.pool = null;
    }

    public static void _deallocateStatic() {
        if (PlasmaGunBullet.config != null) {
            PlasmaGunBullet.config.release();
        }
        PlasmaGunBullet.config = null;
        if (PlasmaGunBullet.pool != null) {
            // values() returns one list per pooled class; every non-null instance is deallocated,
            // then each list and the pool are cleared.
            Object[] arr = PlasmaGunBullet.pool.entries.values();

            for (int i = 0; i < PlasmaGunBullet.pool.entries.size(); i++) {
                ArrayList va = ((ArrayList) arr[i]);
                for (int k = 0; k < va.size(); k++) {
                    if (va.get(k) != null) {
                        ((PlasmaGunBullet) va.get(k))._deallocateClass();
                    }
                }
                va.clear();
            }
            PlasmaGunBullet.pool.clear();
        }
        PlasmaGunBullet.pool = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Stops a second deallocation from running while the first is still inside the base class.
        if (deallocating) return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void onDestroy() {
        // Puts the bullet back into the pool for a later shot.
        pool.release(this);
    }

    @Override
    public void updateBullet() {
        // Only linear motion; this method never changes the velocity.
        BulletUtils.moveBullet(this);
    }


    @Override
    public void paintBullet(PolygonSpriteBatch gl, Point cameraOffset) {
        SpineSkeleton.renderAtPoint(gl, animation.spineSkeleton.skeleton, cameraOffset);
    }


    @Override
    public void onBulletDie() {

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
