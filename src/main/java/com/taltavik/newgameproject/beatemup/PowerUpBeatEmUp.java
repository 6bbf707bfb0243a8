/*
 * A collectible power-up pickup that falls under gravity, shows a Spine skeleton chosen by its
 * type, and hands its type to PowerUpManager when touched. The constructor loads the shared
 * assets, builds the animation and AABB collision on layer "layerPowerUp", and reads the type from
 * the spawn attributes. Each update runs physics, swaps in the art for the purchased level and
 * refreshes animation and collision. On a qualifying collision it equips the power-up, spawns a
 * pickup effect near the player, and marks itself for removal.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUpBeatEmUp extends GameObject {

    public static final int powerUpId = PlatformService.stringToId("powerup");
    public String powerUpType;

    /**
     * BitmapCacher.loadPowerUp runs before BitmapCacher.powerUpSkeleton is read on the next lines.
     * A missing "powerUpType" attribute defaults to "throwingKnives".
     */
    public PowerUpBeatEmUp(EntityMapInfo spawnInfo) {
        super(112, spawnInfo);
        Bullet.initCustomBulletPool();
        BitmapCacher.loadPowerUp();
        SoundManager.loadLevelSounds();
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);
        animation.updateFrame();
        collision = new CollisionAABB(this);
        collision.setCollisionLayer("layerPowerUp");
        gravity = 1.0f;

        powerUpType = (String) spawnInfo.attributes.getOrDefault("powerUpType", "throwingKnives");

        // The spawn value "bazookaGun" is matched case-insensitively and renamed to "bazooka", so
        // the animation id, the attachment name and the PowerUpManager lookup all use the shorter
        // key.
        if (powerUpType.equalsIgnoreCase("bazookaGun"))
            powerUpType = "bazooka";

        int type = PlatformService.stringToId(powerUpType);
        animation.setAnimation(type, false, -1);
    }

    /**
     * Passing state true adds the current level's stock before equipping. The player argument is
     * not passed on, because PowerUpManager fetches the player itself.
     */
    public final void applyPowerUp(PlayerBeatEmUp player, boolean state) {
        PowerUpManager.equipPowerUp(powerUpType, state);
    }

    @Override
    public void animationEvent(int eventId, float value, String event) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public boolean onCollision(GameObject other) {
        // Only an object whose ID is 100 triggers the pickup. The method returns false in every
        // case.
        if (other.ID == 100) {
            // This switches the global CollisionManager layer setting rather than this object's
            // own layer.
            CollisionManager.setLayerCollision("ignoreCollisions");

            SoundManager.playSoundLooped(222, false);
            applyPowerUp(ViewGameplay.getBeatEmUpPlayer(), true);
            AdditiveVFX.createAdditiveVFX(PlatformService.stringToId("powerupTaken"), 0, 0, true, 1, 0, 1, false, 1, 1, 1, 1, 1, ViewGameplay.getPlayerJA4(), false, null, (int) (ViewGameplay.getPlayerJA4().drawOrder - 5));
            setRemove(true);
            if (BoosterManager.isActive(BoosterManager.doubleBulletBooster)) {
                // The text shows only while the double-bullet booster is active. It starts at the
                // top of the collision box (position.y minus half its height), drifts with x speed
                // -1 to 1 and y speed -4, lasts 1500, and uses scale 0.6 × 0.4 = 0.24.
                PolygonMap.getInstance().addFloatingTextWithScale("" + "Bullet X2", 1500, new Point(position.x, position.y - collision.getHeight() / 2.0f), new Point(PlatformService.nextIntInRange(-1, 1), -4), 255, 179, 19, 0.6f * 0.4f);
            }
        }
        return false;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos) {
        // The collision box is drawn first, so the skeleton renders on top of it.
        collision.paint(polygonSpriteBatch, cameraPos);
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, cameraPos);
    }

    @Override
    public void update() {
        GameObjectUtils.updatePhysics(this);

        // Swap the generic power-up attachment for the one matching the type and purchased level
        animation.spineSkeleton.skeleton.setAttachment("powerUp/" + "bazookaGun", "powerUp/" + powerUpType + PowerUpManager.getPurchasedLevel(powerUpType));

        // The attachment is swapped before updateFrame, so this frame's update already uses the
        // art for the current level.
        animation.updateFrame();
        collision.update();
    }
}
