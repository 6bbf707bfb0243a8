/*
 * Gives every concrete bullet kind the same lifecycle: a static spawn pulls a free instance from
 * that kind's own pool, initialize resets it for the new shot, updateBullet moves it each frame,
 * and onDestroy returns it to the pool. The animation and collision objects are built on an
 * instance's first use and kept for every later reuse, so initialize must undo all state left from
 * the previous life. Each subclass owns a static pool that its _deallocateStatic empties through
 * deallocatePool before nulling the field.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled bullet drawn with one looping Spine animation. Instances come from the subclass's pool;
 * spawn hands one out, and onDestroy gives it back. It moves along its velocity at its speed,
 * dies on terrain and when it leaves the removal area, and is spent on the first thing it
 * damages. Subclasses give the skeleton, animation, collision layer and pool.
 */
public abstract class PooledSpineBullet extends Bullet {

    /**
     * Speed used when the spawn data gives none.
     */
    public static final float DEFAULT_SPEED = 10;
    /**
     * Set only while _deallocateClass runs, so a re-entrant call made during
     * super._deallocateClass returns at once instead of tearing the instance down twice.
     */
    public boolean deallocating = false;

    public PooledSpineBullet(int id, int type) {
        super(id, type);
    }

    protected abstract ObjectPool getPool();

    protected abstract SkeletonResources getSkeleton();

    /**
     * Looping animation, read once the skeleton is set up.
     */
    protected abstract int getAnimationId();

    protected abstract String getCollisionLayer();

    /**
     * Hands out a free instance from the pool, growing it by one when all are in use, and puts it
     * in the map; null (with a message) when none can be had.
     */
    protected static <T extends PooledSpineBullet> T spawn(ObjectPool pool, Class<T> type, BulletData data) {
        // When obtain finds no free instance of this type, populate adds one and the second obtain
        // retries; only if that also fails is null returned.
        T bullet = type.cast(pool.obtain(type));
        if (bullet == null) {
            pool.populate(type, 1);
            bullet = type.cast(pool.obtain(type));
        }
        if (bullet == null) {
            showBulletPoolEmptyMsg(type.getSimpleName());
            return null;
        }
        bullet.initialize(data);
        // The bullet is registered in both the map's entity list and its gameObjects list on every
        // spawn, because a pooled instance was taken out of play when it was last destroyed.
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public void initialize(BulletData data) {
        // The base reset runs first so the data read below is not overwritten by it.
        initialize();
        // Built only once per instance and kept across reuse; later spawns just reset the pose and
        // restart the animation.
        if (animation == null) {
            animation = new SkeletonAnimation(this, getSkeleton(), true);
        }
        readBulletData(data);
        // The setup pose clears bone transforms left over from the last shot before the loop
        // restarts, and update applies the new pose so the bounds computed below match it.
        animation.spineSkeleton.skeleton.setToSetupPose();
        animation.setAnimation(getAnimationId(), true, -1);
        animation.update();
        // HP equals the damage value, so the bullet is spent by the first hit.
        maxHP = currentHP = damage;
        // Zero or negative speed in the data falls back to the default, e.g. movementSpeed 0 gives
        // 10, while 4 stays 4.
        movementSpeed = data.movementSpeed > 0 ? data.movementSpeed : DEFAULT_SPEED;
        if (collision == null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        }
        collision.setLayer(getCollisionLayer());
        // Clearing the remove flag and the damaged list undoes the previous life, so a reused
        // bullet is not dropped at once and can hit objects it already hit last time.
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        // Subclass extras are read after every base field is set, so they can replace values such
        // as the impact effect.
        readExtraData(data);
        postInitialize(data);
    }

    /**
     * Reads what only this kind of bullet takes from the data, just before postInitialize.
     */
    protected void readExtraData(BulletData data) {
    }

    @Override
    public void updateBullet() {
        // The root bone takes the bullet's scale and rotation before it moves, so the skeleton
        // that is drawn reflects them.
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
    public void animationStateComplete(int animationId) {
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
        ObjectPool pool = getPool();
        // After deallocatePool has nulled the subclass's pool, a destroyed bullet is simply
        // dropped instead of being returned.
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
     * Deallocates every pooled instance and empties the pool; the caller then drops its reference.
     */
    protected static void deallocatePool(ObjectPool pool) {
        if (pool != null) {
            // Walks every type's list in the pool, skips null slots, deallocates each instance,
            // then clears each list and finally the pool itself.
            Object[] lists = pool.entries.values();
            for (int i = 0; i < lists.length; i++) {
                ArrayList list = (ArrayList) lists[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null) {
                        ((PooledSpineBullet) list.get(j))._deallocateClass();
                    }
                }
                list.clear();
            }
            pool.clear();
        }
    }
}
