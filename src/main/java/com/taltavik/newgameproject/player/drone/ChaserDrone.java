/*
 * Runs a player drone that hovers beside its owner and fires homing bullets at the nearest
 * targetable entity while it has ammo. delayedUpdate picks the target, update turns the drone
 * toward it, the fly animation's completion switches to the attack animation, and that animation's
 * event 10 calls fireBullet. Each shot spends one ammo unless the debug infinite-ammo flag is set.
 * At zero ammo the destruction animation plays, and its completion removes the drone from its
 * owner.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.HomingBullet;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDrone extends Drone{
    /**
     * Passes a null owner, id 0 and the origin to Drone, so ammo, gunBone and attackAnimation keep
     * their defaults; Drone's constructor still calls createAnimation.
     */
    protected ChaserDrone(){
        super(null, 0,0,0);
    }

    public int attackAnimation;
    public Entity target;
    public Bone gunBone;
    /**
     * Shared by every chaser drone; _deallocateStatic releases it before dropping it, while
     * clearConfig only drops the reference.
     */
    public static ConfigrationAttributes chaserConfig;
    public HomingGun homingGun;

    @Override
    public void playIdle() {
        animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY,true,-1);
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadChaserDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    /**
     * Re-entry guard: a nested call made while the super chain runs returns at once, and the flag
     * is cleared afterwards so a later call works again.
     */
    public boolean chaserDroneDeallocating = false;
    @Override
    public void _deallocateClass() {
        if (chaserDroneDeallocating) return;
        chaserDroneDeallocating = true;

        gunBone = null;

        target = null;

        super._deallocateClass();
        chaserDroneDeallocating = false;
    }

    public static void _deallocateStatic(){
        if (chaserConfig != null) chaserConfig.release();
        chaserConfig = null;
    }
    public static void clearConfig() {
        chaserConfig = null;
    }

    @Override
    public void animationEvent(int type, float value, String eventName) {
        // Event 60 starts the death explosions, 70 stops and clears them, and 10 fires one bullet;
        // other types are ignored.
        if (type == 60) {
            explosions.startExplosions();
        } else if (type == 70) {
            explosions.stopExplosions();
            explosions.clearExplosions();
        } else if (type == 10){
            fireBullet();
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // The checks run in this order: a finished destruction animation removes the drone,
        // otherwise an empty drone starts destruction, otherwise fly and attack alternate.
        if (animationId == Constants.PlayerDrone.DESTROYED_3) {
            setRemove(true);
            owner.removeDrone(this);
        }
        else if (ammo <= 0) {
            animation.playAnimation(Constants.PlayerDrone.DESTROYED_3, false, 1);
        }
        else {
            if (animationId == Constants.PlayerDrone.HEALER_DRONE_FLY) {
                // Attacks only when a target exists and the camera is not transitioning; otherwise
                // it keeps flying with standloop.
                if (target != null && !isOutOfView()) animation.playAnimation(attackAnimation, false, attackloop);
                else animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, true, standloop);
            }

            else if (animationId == attackAnimation) {
                animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, false, standloop);
            }
        }
    }

    public final void fireBullet() {
        if (target ==  null) return;
        float startX = gunBone.getWorldX();
        float startY = gunBone.getWorldY();
        // Shots leave straight ahead: facing 1 gives angle 0, dx 1, dy 0, and facing -1 gives
        // angle 180 with dx -1.
        float angle = facingDirection == 1 ? 0 : 180;
        float dir = facingDirection;
        float dx = Utility.cosDeg(angle);
        float dy = -Utility.sinDeg(angle);
        float x = 0, y = 0;
        if (angle == 90) { dir = -dir; x = 10 * dir; }
        else if (angle == 270) x = 10 * dir;

        startX += x;
        startY += angle == 0 || angle == 180? -10 : y;
        // The sprite angle is half a turn from the travel angle, e.g. travel 0 gives
        // normalizeAngle(180).
        float bulletAngle = Utility.normalizeAngle(angle + 180);

        bulletData.ownerEntity = this;
        // The homing gun is fetched from the owner's supplies on the first shot and reused, and it
        // supplies the bullet's look and hit effect.
        if (homingGun == null) homingGun = (HomingGun) HomingGun.fromSupplies(owner);
        bulletData.hitVfx = homingGun.bulletData.hitVfx;
        bulletData.bulletName = homingGun.bulletData.bulletName;
        bulletData.effectName = homingGun.bulletData.effectName;
        bulletData.animId = homingGun.bulletData.animId;
        // The bullet is 70% of the drone's scale, carries its damage and draws one layer below it.
        bulletData.setParams(startX,startY,dx,dy,getScaleX()*0.7f, getScaleY()*0.7f, bulletAngle,damage,false,drawOrder - 1);

        Bullet bullet = HomingBullet.spawn(bulletData);
        // Ammo is spent only when HomingBullet.spawn returns a bullet.
        if (bullet != null && !Debug.infiniteAmmo) ammo --;
        if (bullet != null) bullet.hasRegisteredForAccuracy = true;
    }

    @Override
    public void delayedUpdate() {
        // Looks for the nearest targetable entity within 5000 units. update and fireBullet both
        // check for a null result.
        target = PolygonMap.getInstance().getNearestTargetable(position, 5000, null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        drawBody(polygonSpriteBatch, cameraOffset);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void update() {
        if (ammo <= 0) {
            animation.playAnimation(Constants.PlayerDrone.DESTROYED_3, false, 1);
        }
        else {
            if (target != null) faceTarget(target);
            else {
                animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, false, standloop);
                faceOwner();
            }
        }

        if (explosions != null) explosions.update();
        // Sets the sign of scaleX from facingDirection and keeps its size: -1 mirrors the
        // skeleton, and any other value draws it unmirrored.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the drone's position.
        left = position.x - 100;
        right = position.x + 100;
        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void resetGameObject() {

    }
}
