/*
 * Gives the pooled base its own static pool, the shared enemy bullet skeleton, the energyWave
 * animation and a non-destroyable enemy layer; spawn creates the pool lazily on first use.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.PooledSpineBullet;
import com.taltavik.platform.PlatformService;

/**
 * Enemy energy wave.
 */
public class EnergyWave extends PooledSpineBullet {

    public static ObjectPool pool;

    public EnergyWave() {
        super(610, 2);
    }

    public static EnergyWave spawn(BulletData data) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        return spawn(pool, EnergyWave.class, data);
    }

    @Override
    protected ObjectPool getPool() {
        return pool;
    }

    @Override
    protected SkeletonResources getSkeleton() {
        return BitmapCacher.enemyBulletsSkeleton;
    }

    @Override
    protected int getAnimationId() {
        // The animation name is hashed again on every initialize, not cached in a field.
        return PlatformService.hashAndStore("energyWave");
    }

    @Override
    protected String getCollisionLayer() {
        return "enemyBulletNonDestroyable";
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        // Pooled instances are deallocated before the reference is dropped, whereas _initStatic
        // only nulls the field and releases nothing.
        deallocatePool(pool);
        pool = null;
    }
}
