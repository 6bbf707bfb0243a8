/*
 * Updates a pooled tank machine-gun bullet each frame. It moves through BulletUtils.moveBullet,
 * forces the skeleton to face negative X, and refreshes its collision. It is drawn by rendering
 * its Spine skeleton at the draw point. The static config and pool are shared by all instances,
 * and _deallocateStatic releases the config, deallocates every pooled instance and disposes the
 * pool.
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

public class PlayerTankMachineGunBullet extends Bullet {
    public static ConfigrationAttributes config = null;
    public static ObjectPool pool = null;
    public boolean deallocating = false;

    protected PlayerTankMachineGunBullet() {
        super(0, 0);
    }

    @Override
    public void _deallocateClass() {
        // A call made while this instance is already deallocating returns at once, so the base
        // teardown does not re-enter.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }


    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void animationStateComplete(int indexOfAnimation) {

    }

    @Override
    public void updateBullet() {
        BulletUtils.moveBullet(this);
        // Using the negative absolute value keeps X scale negative whatever its earlier sign: 1.5
        // becomes -1.5, and -1.5 stays -1.5.
        animation.spineSkeleton.skeleton.setScaleX(-Math.abs(animation.spineSkeleton.skeleton.getScaleX()));
        // Collision is refreshed after the move and the flip, so it matches this frame's position.
        collision.update();
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }


    @Override
    public void onCollisionBullet(GameObject other) {

    }

    @Override
    public void onCollisionFirstHit(GameObject other) {

    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

    public static void _initStatic() {

        // Clears the shared statics before class setup.
        config = null;
        pool = null;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.release();
        }
        config = null;

        if (pool != null) {
            // Deallocates each non-null pooled bullet, empties each bin, and then disposes the
            // pool.
            final Object[] data = pool.entries.values();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList bin = (ArrayList) data[i];
                for (int j = 0; j < bin.size(); j++) {
                    if (bin.get(j) != null) {
                        ((PlayerTankMachineGunBullet) bin.get(j))._deallocateClass();
                    }
                }
                bin.clear();
            }
            pool.dispose();
        }
        pool = null;
    }
}
