/*
 * Runs a homing-bullet drone whose shots never spend ammo, so it stays active until its ammo drops
 * to zero. Its ammo count and damage come from the shop attributes, and its loop counts come from
 * the shared unlimitedConfig. spawn either refills an existing drone with id 881 or creates and
 * registers a new one at the owner. As in the other drones, delayedUpdate picks the target, update
 * faces it, and the attack animation's event 10 fires through fireBullet.
 */
package com.taltavik.newgameproject.player.drone;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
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
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.guns.HomingGun;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.SpineSkeleton;

public class ChaserDroneUnlimited extends Drone{
    public Entity target;
    public Bone gunBone;
    /**
     * Must be loaded before construction: the constructor reads standLoop and attackLoop from it
     * through loadAnimationLoops.
     */
    public static ConfigrationAttributes unlimitedConfig;
    public HomingGun homingGun;

    /**
     * The shoot animation doubles as the attack animation; this initialiser runs after Drone's
     * constructor, before the rest of this constructor.
     */
    public int attackAnimation = Constants.PlayerDrone.HEALER_DRONE_SHOOT;
    public ChaserDroneUnlimited(Player owner, float x, float y) {
        super(owner, 881, x, y);
        // Attribute 1 of chaserDrones gives the ammo and attribute 0 gives the damage; a
        // non-numeric label throws NumberFormatException.
        maxAmmo = ammo = Integer.parseInt(InformationCenter.getAttributeLabel(1,"chaserDrones"));
        damage = Float.parseFloat(InformationCenter.getAttributeLabel(0,"chaserDrones"));
        // Shots start from this bone's world position.
        gunBone = animation.spineSkeleton.skeleton.findBone("bone13");
        loadAnimationLoops();
        setupExplosions(unlimitedConfig);
        // Crossfades fly and attack in both directions over 0.1 seconds so the switch in
        // animationStateComplete does not snap.
        animation.spineSkeleton.setMix(Constants.PlayerDrone.HEALER_DRONE_FLY, attackAnimation, 0.1f);
        animation.spineSkeleton.setMix(attackAnimation, Constants.PlayerDrone.HEALER_DRONE_FLY, 0.1f);
        // Starts in flight; its completion is what first checks for a target.
        animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, false, standloop);
    }

    public static boolean spawn(Player owner) {
        // Only one drone with id 881 exists per owner: a second spawn refills the existing one and
        // returns false instead of adding a duplicate.
        if (owner.hasDroneWithId(881)){
            owner.refillDrone(881);
            return false;
        };
        ChaserDroneUnlimited drone = new ChaserDroneUnlimited(owner, owner.position.x, owner.position.y);
        // The registered name adds the drone's UID, e.g. UID 7 gives ChaserDroneUnlimited7.
        register(owner,drone,"ChaserDroneUnlimited"+drone.UID);
        return true;
    }

    @Override
    public void playIdle() {
        animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY,true,-1);
    }

    @Override
    public void drawAmmo(PolygonSpriteBatch polygonSpriteBatch, Point cameraOffset, float y, float ammoX) {
        GameFont font = HUDManagerOLD.font;
        // Draws a fixed one-character string in place of the ammo count, because this drone never
        // spends its ammo.
        font.drawString("`",polygonSpriteBatch, ammoX - cameraOffset.x, y - cameraOffset.y - font.lineHeight / 2 - 5, 255,255,255,255,1.5f);
    }



    @Override
    public void createAnimation() {
        BitmapCacher.loadChaserDrone();
        animation = new SkeletonAnimation(this, BitmapCacher.chaserDroneSkeleton, true);
    }

    /**
     * Re-entry guard, with the same pattern as Drone's deallocating flag, kept separate for this
     * class's own fields.
     */
    public boolean chaserDroneUnlimitedDeallocating = false;
    @Override
    public void _deallocateClass() {
        if (chaserDroneUnlimitedDeallocating) return;
        chaserDroneUnlimitedDeallocating = true;

        gunBone = null;

        target = null;

        super._deallocateClass();
        chaserDroneUnlimitedDeallocating = false;
    }

    @Override
    public void animationEvent(int type, float value, String eventName) {
        // Event 60 starts the death explosions, 70 stops and clears them, and 10 fires.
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
        // A finished destruction removes the drone; otherwise zero ammo starts destruction,
        // otherwise fly and attack alternate.
        if (animationId == Constants.PlayerDrone.DESTROYED_3) {
            setRemove(true);
            owner.removeDrone(this);
        }
        else if (ammo <= 0) {
            animation.playAnimation(Constants.PlayerDrone.DESTROYED_3, false, 1);
        }
        else {
            if (animationId == Constants.PlayerDrone.HEALER_DRONE_FLY) {
                // Attacks only with a target and no camera transition.
                if (target != null && !isOutOfView()) animation.playAnimation(attackAnimation, false, attackloop);
                else animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, true, standloop);
            }

            else if (animationId == attackAnimation) {
                animation.playAnimation(Constants.PlayerDrone.HEALER_DRONE_FLY, false, standloop);
            }
        }
    }

    private void fireBullet() {
        if (target ==  null) return;
        float startX = gunBone.getWorldX();
        float startY = gunBone.getWorldY();
        // Travel follows facing only: facing 1 gives dx 1, dy 0, and facing -1 gives dx -1; homing
        // steers the bullet afterwards.
        float angle = facingDirection == 1 ? 0 : 180;
        float dir = facingDirection;
        float dx = Utility.cosDeg(angle);
        float dy = -Utility.sinDeg(angle);
        float x = 0, y = 0;
        if (angle == 90) { dir = -dir; x = 10 * dir; }
        else if (angle == 270) x = 10 * dir;

        startX += x;
        // Both possible angles shift the start y by -10 from the gun bone.
        startY += angle == 0 || angle == 180? -10 : y;
        float bulletAngle = Utility.normalizeAngle(angle + 180);

        bulletData.ownerEntity = this;
        // The owner's homing gun is looked up once and then reused for the look and hit effect of
        // every shot.
        if (homingGun == null) homingGun = (HomingGun) HomingGun.fromSupplies(owner);
        bulletData.hitVfx = homingGun.bulletData.hitVfx;
        bulletData.bulletName = homingGun.bulletData.bulletName;
        bulletData.effectName = homingGun.bulletData.effectName;
        bulletData.animId = homingGun.bulletData.animId;
        // The bullet is 70% of the drone's scale and draws one layer below it.
        bulletData.setParams(startX,startY,dx,dy,getScaleX()*0.7f, getScaleY()*0.7f, bulletAngle,damage,false,drawOrder - 1);

        Bullet bullet = HomingBullet.spawn(bulletData);
        // Unlike ChaserDrone, this does not decrement ammo after a successful spawn.
        if (bullet != null) bullet.hasRegisteredForAccuracy = true;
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
        // Ammo comes from the constructor and refills; a value of zero or less here starts the
        // destruction animation.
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
        // Mirrors the skeleton when facing -1 and keeps the magnitude of scaleX.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
        animation.update();
    }

    @Override
    public void updateObjectBounds() {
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


    //specially for chaser drone
    public final void loadAnimationLoops() {
        // Both keys must hold integer strings in unlimitedConfig, or readIntAttribute throws.
        standloop = readIntAttribute(unlimitedConfig, "standLoop");
        attackloop = readIntAttribute(unlimitedConfig, "attackLoop");
    }
}
