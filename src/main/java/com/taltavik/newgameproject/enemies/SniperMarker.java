/*
 * Map object that shows a marker skeleton and, each time its shoot animation completes, spawns a
 * SniperMarkerMissile near the current paint rectangle. Construction loads the shared skeleton,
 * reads settings with per-entity attributes overriding a shared CSV config, then places the
 * marker: type 1 lands at a random offset from the player and starts active, other types use the
 * map position and wait for an activate event. While inactive it neither updates its animation nor
 * paints.
 */
package com.taltavik.newgameproject.enemies;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SniperMarker extends GameObject {

    /**
     * Guards _deallocateClass against re-entry while the parent teardown runs.
     */
    public boolean deallocating = false;
    public boolean activated;
    /**
     * Offset bounds from the player, used only to place a type 1 marker.
     */
    public float rightRange;
    public float bottomRange;
    public float leftRange;
    public float topRange;
    public float explosionScale;

    public SniperMarker(int type, EntityMapInfo entityMapInfo) {

        super(315, entityMapInfo);
        this.type = type;
        BitmapCacher.loadMarkerMissile();
        animation = new SkeletonAnimation(this, BitmapCacher.markerMissileSkeleton);
        loadConfig();
        initialize();
    }

    private void playShootAnimation() {
        // The root bone is scaled to a third of the object's x scale before the shoot animation
        // starts.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX() / 3.0f);
        animation.playAnimation(Constants.BulletState.SHOOT_ANIM, true, 1);
    }

    private void fireMissile() {
        BulletData data = new BulletData();

        data.setParams(PolygonMap.paintRect.getCenterX(), PolygonMap.paintRect.getCenterY(), velocity.x, velocity.y, 2, 2, 0, damage, false, drawOrder + 1);
        // After setParams, startX is overwritten with a random integer from nextIntInRange over
        // two paint rectangle values and startY with the rectangle's centre y.
        data.startX = PlatformService.nextIntInRange((int) PolygonMap.paintRect.x, (int) PolygonMap.paintRect.y);
        data.startY = PolygonMap.paintRect.getCenterY();

        // The marker's movementSpeed and maxHP are handed to the missile at spawn.
        SniperMarkerMissile.spawn(data, this, movementSpeed, maxHP);
    }

    /**
     * Shared by all markers: loaded by the first loadConfig, disposed by _deallocateStatic;
     * _initStatic only drops the reference without disposing it.
     */
    public static ConfigrationAttributes config;

    public static void _deallocateStatic() {
        if (config != null) config.dispose();
        config = null;
    }

    public static void _initStatic() {
        config = null;
    }

    public void loadConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/SniperMarkerMissile.csv");
        }

        // Each setting uses the entity attribute when its key is present, else the config default;
        // a non-numeric attribute makes the parse throw NumberFormatException.
        currentHP = maxHP = (entityMapInfo.attributes.containsKey("HP") ? Integer.parseInt((String) entityMapInfo.attributes.get("HP")) : config.defaultHP);;
        damage = (entityMapInfo.attributes.containsKey("damage") ? Float.parseFloat((String) entityMapInfo.attributes.get("damage")) : config.defaultDamage);
        movementSpeed = (entityMapInfo.attributes.containsKey("speed") ? Float.parseFloat((String) entityMapInfo.attributes.get("speed")) : config.defaultSpeed);
        range = (entityMapInfo.attributes.containsKey("range") ? Float.parseFloat((String) entityMapInfo.attributes.get("range")) : config.defaultRange);
        rangeY = (entityMapInfo.attributes.containsKey("rangeY") ? Float.parseFloat((String) entityMapInfo.attributes.get("rangeY")) : config.defaultRangeY);
        explosionScale = (entityMapInfo.attributes.containsKey("explosionScale") ? Float.parseFloat((String) entityMapInfo.attributes.get("explosionScale")) : config.defaultExplosionScale);

        // Missing edge attributes default to minus and plus range or rangeY, so range 300 gives
        // -300 and 300.
        leftRange = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("leftRange", -range + ""));
        rightRange = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("rightRange", range + ""));
        topRange = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("topRange", -rangeY + ""));
        bottomRange = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("bottomRange", rangeY + ""));
        // Equal bounds are widened by one so the two ends of the random range differ, e.g. both 0
        // become -1 and 0.
        if(leftRange == rightRange) leftRange -= 1;
        if(topRange == bottomRange) topRange -= 1;
    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();

        deallocating = false;
    }

    @Override
    public void animationStateComplete(int stateIndex) {
        // A missile is fired on every completion of the shoot animation.
        if (stateIndex == Constants.BulletState.SHOOT_ANIM) fireMissile();
    }

    @Override
    public void deallocate() {

    }

    public void initialize() {
        if (type == 1) {
            // The player is looked up for this position and the marker is dropped at a random
            // offset within the range bounds; player x 1000 with bounds -300 and 300 lands around
            // 700 to 1300.
            Entity player = ViewGameplay.playerQuery.getPlayer(position);
            position.x = player.position.x + PlatformService.nextIntInRange((int) leftRange, (int) rightRange);
            position.y = player.position.y + PlatformService.nextIntInRange((int) topRange, (int) bottomRange);
            activated = true;
        } else {
            position.x = entityMapInfo.position[0];
            position.y = entityMapInfo.position[1];
        }

        playShootAnimation();
    }

    @Override
    public void onCinematicEvent(String name, String[] event, Cinematic cinematic) {
        super.onCinematicEvent(name, event, cinematic);
        // The parent handles the cinematic event first; only "activate" and "deactivate" change
        // the flag.
        if (name.equals("activate")) activated = true;
        else if (name.equals("deactivate")) activated = false;
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String registeredEvent, float state) {
        if(registeredEvent.equals("activate")){
            // Only a state of exactly 1 activates; any other value on the "activate" event
            // deactivates.
            activated = state == 1;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // An inactive marker draws nothing.
        if(!activated) return;
        SpineSkeleton.renderAtPoint(polyBatch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // Skipping the animation update while inactive freezes the shoot animation.
        if(!activated) return;
        animation.update();
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject obj) {
        // The marker reports no collision with any object.
        return false;
    }
}
