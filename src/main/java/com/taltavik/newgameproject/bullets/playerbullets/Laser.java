/*
 * Player laser on the pooled base: its own pool, the shared bullet skeleton, the laser animation
 * and the player bullet layer. Besides the usual spawn and teardown, it has resetLasers, which
 * walks its own pool to take every live beam out of play at once and then calls releaseAll on the
 * pool.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.PooledSpineBullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * Beam shot of the laser gun (LaserGun.laserBeam); the pool that Bullet fills holds two.
 */
public class Laser extends PooledSpineBullet {

    public static ObjectPool pool;

    public Laser() {
        super(0, 1);
    }

    public static Laser spawn(BulletData data) {
        if (pool == null) {
            pool = new ObjectPool();
        }
        return spawn(pool, Laser.class, data);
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
        return PlatformService.hashAndStore("laser");
    }

    @Override
    protected String getCollisionLayer() {
        return "playerBullet";
    }

    /**
     * Takes every laser out of play on a restart: each one still live is removed without its
     * impact, and comes back to the pool when the map destroys it (onDestroy).
     */
    public static void resetLasers() {
        // No laser has spawned since the pool was last nulled, so there is nothing to reset.
        if (pool == null) return;
        Object[] lists = pool.entries.values();
        for (int i = 0; i < lists.length; i++) {
            ArrayList list = (ArrayList) lists[i];
            for (int j = 0; j < list.size(); j++) {
                Laser laser = (Laser) list.get(j);
                // Null slots and lasers already marked for removal are skipped, so each live beam
                // is flagged only once.
                if (laser != null && !laser.shouldRemove()) {
                    // Marking the impact as already played is what keeps the removal from showing
                    // an impact.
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
        // Instances are deallocated before the field is nulled; _initStatic only nulls it.
        deallocatePool(pool);
        pool = null;
    }
}
