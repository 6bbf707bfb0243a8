/*
 * Runs a player drone with a turret that aims at the nearest targetable entity and fires rockets
 * at it while ammo lasts. update eases the turret bone toward the aim angle and mirrors it when
 * the drone faces left. The fly animation's completion switches to the shoot animation, whose
 * event 10 fires a rocket aimed straight at the target's position. Each rocket spends one ammo
 * unless the debug infinite-ammo flag is set, and the destruction animation's completion removes
 * the drone from its owner.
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
import com.taltavik.newgameproject.bullets.playerbullets.Rocket;
import com.taltavik.newgameproject.player.guns.RocketLauncher1;
import com.taltavik.platform.SpineSkeleton;

public class HeavyDrone extends Drone{
    /**
     * Passes a null owner, id 0 and the origin; the bones, aimPoint and loop counts are left unset
     * here.
     */
    protected HeavyDrone(){
        super(null,0,0,0);
    }

    public Entity target;
    /**
     * Latest angle in degrees from the muzzle to the target, written by update and fireRocket.
     */
    public float aimAngle;
    public Point aimPoint;
    public RocketLauncher1 rocketLauncher;
    public Bone turretBone, muzzleBone;
    public static ConfigrationAttributes heavyConfig;


    public boolean heavyDroneDeallocating;
    @Override
    public void _deallocateClass() {
        if (heavyDroneDeallocating) return;
        heavyDroneDeallocating = true;

        target = null;

        turretBone = muzzleBone = null;

        // aimPoint is pooled, so it is released before being dropped.
        if (aimPoint != null) aimPoint.release();
        aimPoint = null;

        super._deallocateClass();
        heavyDroneDeallocating = false;
    }

    /**
     * Releases the shared config; clearConfig drops it without releasing.
     */
    public static void _deallocateStatic(){
        if (heavyConfig != null) heavyConfig.release();
        heavyConfig = null;
    }
    public static void clearConfig() {
        heavyConfig = null;
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadHeavyDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.heavyDroneSkeleton, true);
    }

    @Override
    public void animationEvent(int type, float value, String eventName) {
        // events 60 and 70 drive the death explosions, 10 fires a rocket
        if (type == 60) {
            explosions.startExplosions();
        } else if (type == 70) {
            explosions.stopExplosions();
            explosions.clearExplosions();
        } else if (type == 10){
            fireRocket();
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // A finished destruction removes the drone; otherwise zero ammo starts destruction,
        // otherwise fly and shoot alternate.
        if (animationId == Constants.PlayerDrone.DESTROYED_2) {
            setRemove(true);
            owner.removeDrone(this);
        }
        else if (ammo <= 0) {
            animation.playAnimation(Constants.PlayerDrone.DESTROYED_2, false, 1);
        }
        else {
            if (animationId == Constants.PlayerDrone.HEAVY_DRONE_FLY) {
                // Shoots only with a target and no camera transition; otherwise it keeps flying.
                if (target != null && !isOutOfView()) animation.playAnimation(Constants.PlayerDrone.HEAVY_DRONE_SHOOT, false, attackloop);
                else animation.playAnimation(Constants.PlayerDrone.HEAVY_DRONE_FLY, true, standloop);
            }

            else if (animationId == Constants.PlayerDrone.HEAVY_DRONE_SHOOT) {
                animation.playAnimation(Constants.PlayerDrone.HEAVY_DRONE_FLY, false, standloop);
            }
        }
    }

    private void fireRocket() {
        if (target ==  null) return;
        // A fresh point at the muzzle's world position is the rocket's start.
        Point start = new Point(muzzleBone.getWorldX(), muzzleBone.getWorldY());
        // Unlike the chaser drones, the rocket is aimed at the target's position, and dx and dy
        // follow from that angle.
        aimAngle = (float) Utility.pointAngle(start, target.position);
        float xComponent = Utility.cosDeg(aimAngle);
        float yComponent = -Utility.sinDeg(aimAngle);

        if (rocketLauncher == null) rocketLauncher = (RocketLauncher1) RocketLauncher1.fromSupplies(owner);
        bulletData.hitVfx = rocketLauncher.bulletData.hitVfx;
        bulletData.bulletName = rocketLauncher.bulletData.bulletName;
        bulletData.effectName = rocketLauncher.bulletData.effectName;
        bulletData.animId = rocketLauncher.bulletData.animId;
        // The rocket is 70% of the drone's scale, turned half a turn from aimAngle, e.g. aim 30
        // gives -150, and drawn one layer above the drone.
        bulletData.setParams(start.x, start.y, xComponent,yComponent, getScaleX()*0.7f, getScaleY()*0.7f, aimAngle - 180, damage, false, drawOrder + 1f);
        bulletData.ownerEntity = this;
        Bullet rocket = Rocket.create(bulletData);
        if (rocket != null) rocket.hasRegisteredForAccuracy = true;
        // Ammo is spent only when Rocket.create returns a rocket and infinite ammo is off.
        if (rocket != null && !Debug.infiniteAmmo) ammo --;
    }

    @Override
    public void delayedUpdate() {
        // Nearest targetable entity within 5000 units, or none.
        target = PolygonMap.getInstance().getNearestTargetable(position, 5000, null);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset) {
        drawBody(polygonSpriteBatch, cameraOffset);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void update() {
        // Starts from aimAngle as it stood before this frame's recompute below.
        float angle = aimAngle;
        if (ammo <= 0) {
            animation.playAnimation(Constants.PlayerDrone.DESTROYED_2, false, 1);
        }
        else {
            if (target != null) {
                aimPoint.set(muzzleBone.getWorldX(), muzzleBone.getWorldY());
                aimAngle = (float) Utility.pointAngle(aimPoint, target.position);
                faceTarget(target);
                // The skeleton is mirrored when facing -1, so the turret angle is mirrored as
                // well: 150 becomes 30.
                if (facingDirection == -1) angle = 180 - angle;
            }
            else {
                animation.playAnimation(Constants.PlayerDrone.HEAVY_DRONE_FLY, false, standloop);
                faceOwner();
                // With no target the turret eases back to level.
                angle = 0;
            }
        }

        if (explosions != null) explosions.update();
        // Moves the turret 5% of the way toward angle each frame, so large changes settle over
        // many frames.
        float smoothRotate = Utility.lerpAngleWrap(turretBone.getRotation(), angle, 0.05f);
        turretBone.setRotation(smoothRotate);
        // Mirrors the skeleton when facing -1 and keeps the magnitude of scaleX.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 200 by 200 box centred on the drone.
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

    @Override
    public void playIdle() {
        // Loops the fly animation, with -1 passed as the count.
        animation.playAnimation(Constants.PlayerDrone.HEAVY_DRONE_FLY,true,-1);
    }

}
