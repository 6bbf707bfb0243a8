/*
 * Gives the pooled base its own pool, the marker missile skeleton and a destroyable enemy layer.
 * Unlike the other pooled shots, spawn also takes the owner, speed and HP, writes the first two
 * into the data before the shared spawn reads it, and replaces the damage-based HP afterwards.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.PooledSpineBullet;
import com.taltavik.platform.PlatformService;

/**
 * Missile that a sniper marker fires once its shoot animation ends.
 */
public class SniperMarkerMissile extends PooledSpineBullet {

    public static ObjectPool pool;

    public SniperMarkerMissile() {
        super(610, 2);
    }

    public static SniperMarkerMissile spawn(BulletData data, Entity owner, float speed, float hp) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        // These writes change the caller's BulletData object itself, so the owner and speed stay
        // set in it after this call.
        data.ownerEntity = owner;
        data.movementSpeed = speed;
        SniperMarkerMissile bullet = spawn(pool, SniperMarkerMissile.class, data);
        // The marker's HP, not the damage, decides how much the missile can take.
        if (bullet != null) {
            // Runs only after the shared spawn, because initialize would otherwise reset the HP to
            // the damage value.
            bullet.maxHP = bullet.currentHP = hp;
        }
        return bullet;
    }

    @Override
    protected ObjectPool getPool() {
        return pool;
    }

    @Override
    protected SkeletonResources getSkeleton() {
        return BitmapCacher.markerMissileSkeleton;
    }

    /**
     * This reads the animation field, which initialize builds before asking for the id, so it must
     * not be called any earlier.
     */
    @Override
    protected int getAnimationId() {
        // The missile skeleton holds the missile's own animation first.
        return PlatformService.hashAndStore(animation.spineSkeleton.skeleton.getData().getAnimations().first().getName());
    }

    @Override
    protected String getCollisionLayer() {
        // The layer is destroyable, so the HP set in spawn governs how much the missile can take.
        return "enemyBulletDestroyable";
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        // Instances are deallocated before the field is nulled; _initStatic only nulls it.
        deallocatePool(pool);
        pool = null;
    }
}
