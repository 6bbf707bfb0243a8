/*
 * Player bullet that flies straight for a short delay, then steers toward a living enemy and
 * retargets when that enemy dies. spawn takes an instance from the static pool, fills it from
 * BulletData through initialize and registers it with the map. updateBullet then moves or steers
 * it each frame, delayedUpdate swaps a dead target for the nearest other one, and onDestroy
 * returns the instance to the pool. The static config must be set before spawn, because initialize
 * reads the speeds, turn rates and timeout from it.
 */
package com.taltavik.newgameproject.bullets.playerbullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class HomingBullet extends Bullet {

    public static ConfigrationAttributes config;
    public Entity target;
    public float turnRate = 0;
    /**
     * Straight-flight delay: while it runs, updateBullet only moves the bullet along its current
     * velocity and does not steer.
     */
    public Timer homingTimer;
    /**
     * UIDs excluded from retargeting; it is rebuilt on each retarget to hold only the target that
     * just died.
     */
    public ArrayList ignoredUIDs;
    public static ObjectPool pool;
    /**
     * Null unless config.homingTimeout is non-zero; while the bullet is steering, the bullet is
     * killed when this timer fires.
     */
    public Timer timeoutTimer;

    protected HomingBullet() {
        super(0, 0);
        homingTimer = new Timer(0.25f);
        ignoredUIDs = new ArrayList();
    }

    /**
     * Returns null after showing the empty-pool message when no HomingBullet is free, so callers
     * must check the result.
     */
    public static HomingBullet spawn(BulletData bulletData) {
        HomingBullet bullet = (HomingBullet) pool.obtain(HomingBullet.class);
        if (bullet == null) {
            Bullet.showBulletPoolEmptyMsg("HomingBullet");
            return null;
        }
        bullet.initialize(bulletData);
        PolygonMap.getInstance().entities.add(bullet);
        PolygonMap.getInstance().gameObjects.add(bullet);
        return bullet;
    }

    public static void _initStatic() {
        HomingBullet.config = null;
        HomingBullet.pool = null;
    }

    public static void _deallocateStatic() {
        if (HomingBullet.config != null) {
            HomingBullet.config.release();
        }
        HomingBullet.config = null;
        if (HomingBullet.pool != null) {
            // The pool keeps one list per class; each non-null pooled instance is deallocated
            // before the lists and the pool are cleared.
            Object[] arr = HomingBullet.pool.entries.values();

            for (int i = 0; i < HomingBullet.pool.entries.size(); i++) {
                ArrayList va = ((ArrayList) arr[i]);
                for (int k = 0; k < va.size(); k++) {
                    if (va.get(k) != null) {
                        ((HomingBullet) va.get(k))._deallocateClass();
                    }
                }
                va.clear();
            }
            HomingBullet.pool.clear();
        }
        HomingBullet.pool = null;
    }

    public boolean deallocating = false;

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while fields are being torn down; the flag is reset once the
        // base class has finished.
        if (deallocating) return;
        deallocating = true;
        if (target != null) {
            target._deallocateClass();
        }
        target = null;
        if (homingTimer != null) {
            homingTimer.cancel();
        }
        homingTimer = null;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;
        if (ignoredUIDs != null) {
            ignoredUIDs.clear();
        }
        ignoredUIDs = null;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void checkForTerrain() {
        // Probes the point the bullet will reach after this frame's velocity, not its current
        // position.
        float tempX = position.x + velocity.x;
        float tempY = position.y + velocity.y;
        // Bullets of type 2 also match polygons flagged to ignore enemy bullets; other types match
        // only death polygons.
        int flag = type == 2 ? CollisionPoly.FLAG_DEATH | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS : CollisionPoly.FLAG_DEATH;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(tempX, tempY, flag);

        // The bullet dies only on a polygon that does not ignore bullets and has
        // forcesChaserHammer set.
        if (poly != null && !poly.ignoresBullets && poly.forcesChaserHammer) {
            killBullet(false);
        }
    }

    @Override
    public void delayedUpdate() {
        // target is never null here, because initialize and the retarget below fall back to
        // InvalidEntity.
        if (target.currentHP <= 0) {
            ignoredUIDs.clear();
            ignoredUIDs.add(target.UID);
            // Critical bullets take the nearest enemy from the grid; other bullets take the
            // nearest targetable within 2000 of the bullet's position.
            if (isCritical)
                target = PolygonMap.getInstance().getNearestEnemyFromGrid(ignoredUIDs);
            else {
                target = PolygonMap.getInstance().getNearestTargetable(position, 2000, ignoredUIDs);
            }
            if (target == null) target = InvalidEntity.getInstance();
        }
    }

    public void initialize(BulletData bulletData) {
        initialize();
        bulletData.inUse = true;
        readBulletData(bulletData);
        animation.play(isCritical ? bulletData.criticalAnimId : bulletData.animId, true, -1);
        animation.update();
        maxHP = currentHP = damage;
        // Homing bullets take the homing speed and turn rate from config; other bullets take the
        // plain speed and turn rate.
        movementSpeed = bulletData.isHoming ? config.homingSpeed : config.speed;
        if (bulletData.isHoming) {
            turnRate = config.homingTurnRate;
        } else {
            turnRate = config.turnRate;
            // The delay timer is ended here, whereas homing bullets have it reset to 0.25 seconds
            // at the end of initialize.
            homingTimer.end();
        }
        if (config.homingTimeout != 0) {
            timeoutTimer = new Timer(config.homingTimeout);
            timeoutTimer.end();
        }
        setScale(bulletData.bulletScaleX, bulletData.bulletScaleY);
        target = InvalidEntity.getInstance();
        setRemove(false);
        damagedObject.clear();
        updateObjectBounds();
        hide = false;
        // A fresh collider on the player-bullet layer is made each time the pooled instance is
        // reused.
        collision = new CollisionAABB(this, 0, 0);
        collision.setLayer("playerBullet");
        postInitialize(bulletData);
        this.owner = bulletData.ownerEntity;
        if (bulletData.isHoming) {
            homingTimer.resetDuration(0.25f);
        }
    }

    @Override
    public void onDamageObject(float damageDealt, GameObject object) {
        super.onDamageObject(damageDealt, object);
        // Damage follows the HP that remains: if currentHP has dropped from 30 to 10 by now, the
        // next hit deals 10.
        damage = currentHP;
    }

    @Override
    public void updateBullet() {
        // Once the delay elapses the timer is stopped, so isRunning turns false and steering
        // begins.
        if (homingTimer.tickBy(deltaTime))
            homingTimer.stop();
        if (homingTimer.isRunning()) {
            BulletUtils.moveBullet(this);
            return;
        }
        // With a dead or untargetable target the bullet flies straight along its rotation:
        // rotation 0 gives velocity (-1, 0), and rotation 90 gives (0, 1).
        if (target.currentHP <= 0 || !target.targetable) {
            velocity.x = -Utility.cosDeg(rotation);
            velocity.y = Utility.sinDeg(rotation);
            BulletUtils.moveBullet(this);
        } else {
            // The timeout only counts down while the bullet is steering, and the homing step below
            // still runs on the frame the bullet is killed.
            if (timeoutTimer != null && timeoutTimer.tickBy(deltaTime)) {
                killBullet(false);
            }
            BulletUtils.homeTowardEntity(this, target, turnRate);
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        }
    }


    @Override
    public void paintBullet(PolygonSpriteBatch gl, Point cameraOffset) {
        SpineSkeleton.renderAtPoint(gl, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch gl, Point point) {
        // The line starts at the target, which may be the placeholder entity, and ends at the
        // bullet; the rotation is printed at the bullet.
        if (target != null) {
            Bitmap.drawLine(gl, target.position.x - point.x, target.position.y - point.y, position.x - point.x, position.y - point.y, 1, 255, 255, 255, 255);
        }
        Bitmap.drawStringBetween(gl, rotation + "", position, point);
    }

    @Override
    public void onBulletDie() {

    }

    @Override
    public void onCollisionBullet(GameObject other) {
    }

    @Override
    public void onCollisionFirstHit(GameObject other) {
    }


    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void onPlayedBloodEffect() {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void onDestroy() {
        pool.release(this);
    }

}
