package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Bomb that the air strike plane drops toward the ground.
 * Instances come from the class's pool; spawn hands one out, and onDestroy gives it back.
 * It moves along its velocity at its speed, dies on terrain and when it leaves the removal area,
 * and is spent on the first thing it damages.
 */
public class AirStrikeBomb extends Bullet {

    /**
     * Speed used when the spawn data gives none.
     */
    public static final float DEFAULT_SPEED = 10;
    public static ObjectPool pool;
    public boolean deallocating = false;

    public AirStrikeBomb() {
        super(0, 1);
    }

    /**
     * Hands out a free pooled instance, growing the pool by one when all are in use.
     */
    public static AirStrikeBomb spawn(BulletData data) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        AirStrikeBomb bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        if (bullet == null) {
            pool.populate(AirStrikeBomb.class, 1);
            bullet = (AirStrikeBomb) pool.obtain(AirStrikeBomb.class);
        }
        if (bullet == null) {
            showBulletPoolEmptyMsg("AirStrikeBomb");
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
        animation.setAnimation(Constants.BulletState.AIR_STRIKE1_1, true, -1);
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
        // The plane hands over the blast it wants on impact.
        if (data.hitVfx != null) {
            impactVFXData = data.hitVfx;
        }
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
                        ((AirStrikeBomb) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }
}
