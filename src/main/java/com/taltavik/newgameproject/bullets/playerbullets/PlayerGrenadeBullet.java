/*
 * Drives a pooled grenade along a ballistic arc. Each updateBullet moves it by its velocity, eases
 * horizontal speed toward zero, adds gravity to vertical speed, and then points the sprite along
 * its direction of travel. Once it no longer overlaps the camera rect it is killed through
 * killBullet(false). On death, a small blast VFX is spawned at impactVFXBone when no impactVFXData
 * is set, no impact has played yet, and the grenade lies inside the cull rect. The static config
 * and pool are shared by all instances, and _deallocateStatic tears both down.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

public class PlayerGrenadeBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    public boolean deallocating = false;

    protected PlayerGrenadeBullet() {
        super(0, 0);
    }

    @Override
    public void _deallocateClass() {
        // Nested calls made while this instance is already deallocating return at once, so the
        // base teardown runs only once at a time.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    private void updatePhysics() {
        // Position moves with the velocity from before this step's changes. For example, with vy
        // 10, gravity -2 and deltaTime 1, y grows by 10 and then vy becomes 8.
        position.x += velocity.x * deltaTime;

        // Horizontal speed shrinks by at most 0.10 per unit of deltaTime, so the arc flattens over
        // time.
        velocity.x = approachZero(velocity.x, 0.10f * deltaTime);

        position.y += velocity.y * deltaTime;
        velocity.y += gravity * deltaTime;
    }

    public final void updateRotation() {
        // The slope vy*deltaTime/|vx| is turned into degrees. For example, vy*deltaTime 10 and vx
        // -10 give 45, which the leftward branch mirrors to a rotation of 135.
        float angle = Utility.atanDeg(velocity.y * deltaTime / Math.abs(velocity.x));
        rotation = 0 + angle;

        if (velocity.x < 0) {
            rotation = (180 - angle);
        }
    }

    /**
     * Steps velocity toward zero through Utility.moveTowards, using delta as the step size.
     */
    public final float approachZero(float velocity, float delta) {
        return Utility.moveTowards(velocity, 0, delta);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, drawPoint);
    }


    @Override
    public void checkForRemove() {
        if (!Utility.entityOverlapsRect(this, PolygonMap.cameraRect)) {
            killBullet(false);
        }
    }

    @Override
    public void animationStateComplete(int indexOfAnimation) {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void updateBullet() {
        updatePhysics();
        updateRotation();
    }

    @Override
    public void onCollisionBullet(GameObject other) {

    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    @Override
    public void onBulletDie() {
        // The fallback blast fires only when no impact VFX data is set, none has played yet, and
        // the grenade is within the cull rect.
        if (impactVFXData == null && !isImpactPlayed) {
            if (Utility.entityOverlapsRect(this, PolygonMap.cullRect)) {
                VFX.createVFX(VFX.SMALL_BLAST, impactVFXBone.getWorldX(), impactVFXBone.getWorldY(), 1, this);
            }
        }
    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public static void _initStatic() {

        // Clears the shared statics so class setup starts from null.
        config = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            // Each value in pool.entries is a list of pooled instances. Each non-null one is
            // deallocated, and the list is emptied before the pool is disposed.
            final Object[] data = pool.entries.values();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList bin = (ArrayList) data[i];
                for (int j = 0; j < bin.size(); j++) {
                    if (bin.get(j) != null) {
                        ((PlayerGrenadeBullet) bin.get(j))._deallocateClass();
                    }
                }
                bin.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
}
