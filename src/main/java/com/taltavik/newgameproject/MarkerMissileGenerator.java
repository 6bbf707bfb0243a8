/*
 * Spawns marker missiles from a static pool through a lazily created singleton, allowing at most
 * 12 active at once. spawn() counts each missile it hands out, and release() lowers the count and
 * returns the missile to the pool. initPool() must run before spawn(), and deallocate() clears the
 * pool so a later initPool() builds a new one.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.bullets.Bullet;

public class MarkerMissileGenerator {

    public static int burstLimit = 5;
    public static int maxActive = 12;
    /**
     * Counts missiles taken from the pool and not yet released. It is kept per instance, while the
     * pool itself is static.
     */
    public int activeCount = 0;

    public static MarkerMissileGenerator instance;

    public static MarkerMissileGenerator getInstance()
    {
        if(instance == null) instance = new MarkerMissileGenerator();

        return instance;
    }

    public static ObjectPool missilePool;
    public void spawn(float x, float y, boolean forPlayer, float repeat)
    {
        // Once 12 missiles are active, further requests are dropped without any message.
        if(activeCount >= maxActive) return;

        MarkerMissle missle = (MarkerMissle)missilePool.getObject(MarkerMissle.class);
        // When the pool returns null, a pool-empty message is shown and the active count is left
        // unchanged.
        if (missle == null) {
            Bullet.showBulletPoolEmptyMsg("MarkerMissle");
        }else {
            activeCount++;
            missle.initialize();

            Point position = missle.position;
            position.x = x;
            position.y = y;
            missle.damage = 1.0f;
            missle.activate(forPlayer, repeat);

            // The missile is added to the map only after its position, damage and activation are
            // set.
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), missle, null, null);
        }
    }
    public void initPool()
    {
        BitmapCacher.loadMarkerMissile();

        try {
            // A pool that already exists is kept, so calling this again does not create another 15
            // missiles.
            if(missilePool == null) {
                missilePool = new ObjectPool();
                missilePool.createObjects(MarkerMissle.class, 15);

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void release(MarkerMissle p)
    {
        activeCount--;
        // The count never goes below 0, even if release() is called more times than spawn().
        if(activeCount < 0) activeCount = 0;

        missilePool.returnObject(p);
    }
    public void deallocate()
    {
        if(missilePool != null) missilePool.dispose();
        missilePool = null;
    }
}
