package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Beam shot of the laser gun (LaserGun.laserBeam); the pool that Bullet fills holds two.
 * Instances come from the class's pool; spawn hands one out, and onDestroy gives it back.
 * It moves along its velocity at its speed, dies on terrain and when it leaves the removal area,
 * and is spent on the first thing it damages.
 */
public class Laser extends Bullet {

    /**
     * Speed used when the spawn data gives none.
     */
    public static final float DEFAULT_SPEED = 10;
    public static ObjectPool pool;
    public boolean deallocating = false;

    public Laser() {
        super(0, 1);
    }

    /**
     * Hands out a free pooled instance, growing the pool by one when all are in use.
     */
    public static Laser spawn(BulletData data) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        Laser bullet = (Laser) pool.obtain(Laser.class);
        if (bullet == null) {
            pool.populate(Laser.class, 1);
            bullet = (Laser) pool.obtain(Laser.class);
        }
        if (bullet == null) {
            showBulletPoolEmptyMsg("Laser");
            return null;
        }
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public void initialize(BulletData data) {
        initialize();
        if (animation == null) {
            animation = new SkeletonAnimation(this, BitmapCacher.enemyBulletsSkeleton, true);
        }
        readBulletData(data);
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(PlatformService.hashAndStore("laser"), true, -1);
        animation.update();
        // HP equals the damage value, so the bullet is spent by the first hit.
        maxHP = currentHP = damage;
        movementSpeed = data.unusedFloatH > 0 ? data.unusedFloatH : DEFAULT_SPEED;
        if (collision == null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        }
        collision.setLayer("playerBullet");
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        postInitialize(data);
    }

    @Override
    public void updateBullet() {
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        BulletUtils.moveBullet(this);
        checkForTerrain();
        checkForRemove();
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, drawPoint);
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String eventName) {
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
        if (pool != null) pool.release(this);
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    /**
     * Takes every laser out of play on a restart: each one still live is removed without its
     * impact, and the whole pool is free again.
     */
    public static void resetLasers() {
        if (pool == null) return;
        Object[] lists = pool.entries.values();
        for (int i = 0; i < lists.length; i++) {
            ArrayList list = (ArrayList) lists[i];
            for (int j = 0; j < list.size(); j++) {
                Laser laser = (Laser) list.get(j);
                if (laser != null && !laser.shouldRemove()) {
                    laser.isImpactPlayed = true;
                    laser.setRemove(true);
                }
            }
        }
        pool.releaseAll();
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] lists = pool.entries.values();
            for (int i = 0; i < lists.length; i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((Laser) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }
}
