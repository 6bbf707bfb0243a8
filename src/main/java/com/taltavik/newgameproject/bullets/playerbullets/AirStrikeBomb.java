/*
 * Player bomb built on the pooled base: its own pool, the shared bullet skeleton, a fixed
 * animation constant and the player bullet layer. It differs from the plain pooled shots only in
 * readExtraData, which lets the dropping code choose the impact effect.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.PooledSpineBullet;

/**
 * Bomb that the air strike plane drops toward the ground.
 */
public class AirStrikeBomb extends PooledSpineBullet {

    public static ObjectPool pool;

    public AirStrikeBomb() {
        super(0, 1);
    }

    public static AirStrikeBomb spawn(BulletData data) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        return spawn(pool, AirStrikeBomb.class, data);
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
        // A stored constant is used here, so unlike most kinds no name is hashed when the bomb
        // spawns.
        return Constants.BulletState.AIR_STRIKE1_1;
    }

    @Override
    protected String getCollisionLayer() {
        return "playerBullet";
    }

    @Override
    protected void readExtraData(BulletData data) {
        // The plane hands over the blast it wants on impact.
        if (data.hitVfx != null) {
            // When hitVfx is null, the impact effect stays whatever readBulletData left.
            impactVFXData = data.hitVfx;
        }
    }

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        // Instances are deallocated before the field is nulled, so none of them outlives teardown.
        deallocatePool(pool);
        pool = null;
    }
}
