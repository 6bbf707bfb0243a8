/*
 * Runs a player-owned turret drone that locks onto the nearest targetable entity, turns its gun
 * bones toward it and fires machine-gun bullets until its ammo runs out. The static droneConfig
 * must be loaded before construction. delayedUpdate refreshes target every 30 calls, and update()
 * uses it to aim. Animation callbacks drive the fly/shoot cycle and call fireFromBone, which
 * spends ammo. At zero ammo the destroyed animation plays, and its completion removes the drone
 * from its owner.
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
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerMachineGunBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class MachineGunDrone extends Drone {
    /**
     * Shared by all instances and read in the constructor, so it must be set before any drone is
     * built.
     */
    public static ConfigrationAttributes droneConfig;
    public boolean isDisposed = false;
    public Bone shootBone1, shootBone2, leftBone, rightBone;
    public Point scratchPoint;


    /**
     * In degrees: aimAngle is the last shot direction, targetAngle the drone-to-target angle, and
     * smoothedAngle the eased rotation put on the gun bones.
     */
    public float aimAngle, targetAngle, smoothedAngle;
    public Entity target;

    public final VFXData impactEffect;
    public VFXData energyImpactEffect;

    public MachineGunDrone(Player playerOwner, float x, float y) {
        // 86 is the drone id that create() checks for an existing instance.
        super(playerOwner, 86, x, y);
        // Ammo and damage come from shop labels 1 and 0 of "machineGunDrone"; a non-numeric label
        // throws NumberFormatException.
        setMaxAmmo(Integer.parseInt(InformationCenter.getAttributeLabel(1, "machineGunDrone")));
        callDelayedUpdateEvery(30);
        damage = Float.parseFloat(InformationCenter.getAttributeLabel(0, "machineGunDrone"));

        loadAnimationLoops();
        setupExplosions(droneConfig);

        shootBone1 = animation.spineSkeleton.skeleton.findBone("shoot1");
        shootBone2 = animation.spineSkeleton.skeleton.findBone("shoot2");
        leftBone = animation.spineSkeleton.skeleton.findBone("leftBone");
        rightBone = animation.spineSkeleton.skeleton.findBone("rightBone");

        // A 0.1 mix in both directions blends fly and shoot instead of snapping between them.
        animation.spineSkeleton.setMix(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, Constants.PlayerDrone.MACHINE_GUN_DRONE_SHOOT, 0.1f);
        animation.spineSkeleton.setMix(Constants.PlayerDrone.MACHINE_GUN_DRONE_SHOOT, Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, 0.1f);
        animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, false, standloop);

        scratchPoint = new Point();

        impactEffect = VFXData.parseDescriptorWithType("playerMachineGun_impact1", 2);
        energyImpactEffect = VFXData.parseDescriptorWithType("energyBall_impact75", 2);
    }

    /**
     * Frees the shared config before clearing it, unlike releaseConfig, which only drops the
     * reference.
     */
    public static void _deallocateStatic() {
        if (droneConfig != null) {
            droneConfig.deallocate();
        }
        droneConfig = null;
    }

    /**
     * One such drone per player: another pickup refills the existing one and returns null.
     */
    public static Drone create(Player playerOwner) {
        if (playerOwner.hasDroneWithId(86)) {
            playerOwner.refillDrone(86);
            return null;
        }
        MachineGunDrone machineGunDrone = new MachineGunDrone(playerOwner, playerOwner.position.x, playerOwner.position.y);
        Drone.register(playerOwner, machineGunDrone, "MachineGunDrone" + machineGunDrone.UID);
        return machineGunDrone;
    }

    public static void releaseConfig() {
        droneConfig = null;
    }

    private void loadAnimationLoops() {
        standloop = readIntAttribute(droneConfig, "standLoop");
        attackloop = readIntAttribute(droneConfig, "attackLoop");
    }

    @Override
    public void playIdle() {
        animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, true, -1);
    }

    @Override
    public void createAnimation() {
        BitmapCacher.loadMgDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.mgDroneSkeleton, true);
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void _deallocateClass() {
        // Blocks a nested call during super._deallocateClass from tearing down twice; the flag is
        // cleared afterwards so a later call runs again.
        if (isDisposed) {
            return;
        }
        isDisposed = true;

        target = null;
        shootBone1 = null;
        shootBone2 = null;
        leftBone = null;
        rightBone = null;
        if (scratchPoint != null) {
            scratchPoint.deallocate();
        }
        scratchPoint = null;
        super._deallocateClass();

        isDisposed = false;
    }

    @Override
    public void animationEvent(int eventId, float floatData, String stringData) {
        // Event 60 starts the explosion effect, 70 stops and resets it, and 10 and 9 fire from
        // shoot2 and shoot1, so the shoot animation's events set the fire rate.
        if (eventId == 60) {
            explosions.start();
        } else if (eventId == 70) {
            explosions.stop();
            explosions.reset();
        } else if (eventId == 10) {
            fireFromBone(shootBone2);
        } else if (eventId == 9) {
            fireFromBone(shootBone1);
        }
    }

    @Override
    public void animationStateComplete(int animationId) {
        // Fly ends in shoot only when there is a target and the drone is in view; shoot always
        // returns to fly; a finished destroyed animation removes the drone.
        if (animationId == Constants.PlayerDrone.DESTROYED) {
            setRemove(true);
            owner.removeDrone(this);
        } else if (animationId == Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY) {
            if (target != null && !isOutOfView()) {
                animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_SHOOT, false, attackloop);
            } else {
                animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, true, standloop);
            }
        } else if (animationId == Constants.PlayerDrone.MACHINE_GUN_DRONE_SHOOT) {
            animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, false, standloop);
        }

    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    public void setMaxAmmo(int i) {
        ammo = i;
        maxAmmo = i;
    }

    @Override
    public void delayedUpdate() {
        // Null when nothing targetable is within 5000, which sends update() into its idle branch.
        target = PolygonMap.getInstance().getNearestTargetable(position, 5000, null);
    }

    public final void fireFromBone(Bone bone) {
        if (target == null) return;
        float startPointX = bone.getWorldX();
        float startPointY = bone.getWorldY();

        aimAngle = (float) Utility.angleOfVector(startPointX, startPointY, target.position.x, target.position.y);

        // The y component is negated: aimAngle 0 gives (1, 0) and aimAngle 90 gives (0, -1).
        float currentMoveUnitX = Utility.cosDeg(aimAngle);
        float currentMoveUnitY = -Utility.sinDeg(aimAngle);

        // bulletData is refilled on every shot; the sprite rotation is aimAngle - 180 and its draw
        // order is one past the drone's.
        bulletData.hitVfx=energyImpactEffect;
        bulletData.animId=Constants.BulletState.DRONE_MACHINE_GUN;
        bulletData.setParams(startPointX, startPointY, currentMoveUnitX, currentMoveUnitY,
                getScaleX() * 1, getScaleY() * 1, aimAngle - 180, damage, false, drawOrder + 1);
        bulletData.ownerEntity = this;
        Bullet bullet = PlayerMachineGunBullet.create(bulletData);
        if (bullet != null) {
            bullet.hasRegisteredForAccuracy = true;
        }

        // Ammo drops only when a bullet was created and debug mode is off, so debug play never
        // empties the drone.
        if (bullet != null && !Debug.debugMode) {
            ammo -= 1;
        }
    }

    @Override
    public void update() {
        float angle = targetAngle;
        if (ammo <= 0) {
            animation.setAnimation(Constants.PlayerDrone.DESTROYED, false, 1);
        } else if (target != null) {//ai turreta
            scratchPoint.set(position);
            targetAngle = (float) Utility.pointAngle(scratchPoint, target.position);

            faceTarget(target);
            // Mirrors the angle when facing left, e.g. 30 becomes 150, to match the flipped
            // skeleton.
            angle = facingDirection == -1 ? 180 - angle : angle;
        } else {
            animation.setAnimation(Constants.PlayerDrone.MACHINE_GUN_DRONE_FLY, false, standloop);
            faceOwner();
            angle = 0f;
        }


        if (explosions != null) {
            explosions.update();
        }

        // Eases toward angle with factor 0.05 instead of jumping; both gun bones get that value
        // plus 6 degrees.
        smoothedAngle = Utility.lerpAngleWrap(smoothedAngle, angle, 0.05f);
        rightBone.setRotation(smoothedAngle - (-6f));
        leftBone.setRotation(smoothedAngle - (-6f));

        // abs keeps the scale's size, and only its sign follows facingDirection.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        drawBody(polygonSpriteBatch, point);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }


    @Override
    public void updateObjectBounds() {
        // Fixed 200 by 200 box centred on position.
        left = position.x - 100;
        right = position.x + 100;

        top = position.y - 100;
        bottom = position.y + 100;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // This and shouldUpdateObject return true, so the drone passes both checks for any rect.
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void resetGameObject() {
    }

}
