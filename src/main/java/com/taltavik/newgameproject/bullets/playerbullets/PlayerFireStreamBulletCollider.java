/*
 * Acts as a pooled, invisible damage area that moves at movementSpeed and removes itself when its
 * life timer runs out. create takes an instance from the shared pool, sets it up from BulletData
 * and registers it with PolygonMap both as an entity and as a game object. Each frame,
 * updateBullet ticks two timers: lifeTimer flags the bullet for removal, and damageTimer
 * periodically empties damagedObject. updateCollision fits the AABB around a 200 by 100 box turned
 * by angle, and updateObjectBounds copies the collision edges into left, right, top and bottom.
 * Painting draws only the collision shape and bounds.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;

public class PlayerFireStreamBulletCollider extends Bullet {
    public static ObjectPool pool;

    /**
     * UID of the instance most recently handed out by create; it is overwritten on every call.
     */
    public static int lastUID;

    public Timer lifeTimer;
    public Timer damageTimer;

    protected PlayerFireStreamBulletCollider() {
        super(0, 0);
    }

    public static PlayerFireStreamBulletCollider create(BulletData data) {
        PlayerFireStreamBulletCollider bullet = (PlayerFireStreamBulletCollider) pool.obtain(PlayerFireStreamBulletCollider.class);
        lastUID = bullet.UID;
        bullet.initialize(data);
        PolygonMap.getInstance().addEntity(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    @Override
    public void onDestroy() {
        // A timer still running when the bullet is destroyed is stopped, so the pooled instance
        // does not go back with a live timer.
        if (lifeTimer.isRunning()) lifeTimer.stop();
        pool.release(this);
    }

    public void initialize(BulletData data) {
        initialize();
        readBulletData(data);
        // Both HP values come from the data's bulletHP field, not from damage.
        maxHP = currentHP = data.bulletHP;
        setRemove(false);
        left = position.x - 100.0f;
        right = position.x + 100.0f;
        top = position.y - 100.0f;
        bottom = position.y + 100.0f;
        // With no vertical speed the angle is picked directly: 0 when moving right, 180 when
        // moving left or standing still. Otherwise Utility.atan2Deg gets x and negated y.
        angle = velocity.y == 0 ? (velocity.x > 0 ? 0 : 180) : Utility.atan2Deg(velocity.x, -velocity.y);
        damagedObject.clear();
        // Starting size only; updateCollision replaces it with the rotated-box size.
        collision.aabb.setSize(100, 100);
        // Bounds are taken from the collision shape, so this must come after the AABB size is set.
        updateObjectBounds();
        // Both timers are ended before postInitialize, so state from a previous pooled use does
        // not carry over.
        lifeTimer.end();
        damageTimer.end();
        postInitialize(data);
    }

    @Override
    public void paintBullet(PolygonSpriteBatch polygonSpriteBatch, Point drawPoint) {
        collision.paint(polygonSpriteBatch, drawPoint);
        drawBounds(polygonSpriteBatch, drawPoint);
    }

    @Override
    public void animationStateComplete(int indexOfAnimation) {

    }

    @Override
    public void animationEvent(int eventId, float value, String name) {

    }

    @Override
    public void updateAnimation() {
        //Empty as no animation
    }

    @Override
    public void updateBullet() {
        if (lifeTimer.tickBy(deltaTime)) {
            // The timer is stopped so the removal branch runs once rather than on every later
            // tick.
            lifeTimer.stop();
            setRemove(true);
        }

        if (damageTimer.tickBy(deltaTime)) {
            // Emptying damagedObject on each damageTimer expiry lets objects already hit be
            // counted again.
            damagedObject.clear();
        }

        BulletUtils.moveBulletAtSpeed(this, movementSpeed);
    }

    @Override
    public void onCollisionBullet(GameObject other) {
        //Empty
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {
        //Empty
    }

    @Override
    public void onBulletDie() {
        //Empty
    }

    @Override
    public void updateCollision() {
        // Axis-aligned size of a 200 x 100 box rotated by the bullet angle
        float angleInDegree = angle;
        // Examples: at 0 degrees the AABB is 200 by 100, at 90 it is 100 by 200, and at 45 both
        // sides are about 0.707 times 300, or 212.1.
        float newWidth = Math.abs(Utility.cosDeg(angleInDegree)) * 200.0f + Math.abs(Utility.sinDeg(angleInDegree)) * 100.0f;
        float newHeight = Math.abs(Utility.cosDeg(angleInDegree)) * 100.0f + Math.abs(Utility.sinDeg(angleInDegree)) * 200.0f;
        collision.aabb.setSize(Math.abs(newWidth), Math.abs(newHeight));
    }

    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }
}
