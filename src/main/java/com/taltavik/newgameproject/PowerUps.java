/*
 * A collectible pickup that reads its tuning from entity attributes, falling back to a shared CSV
 * config, and plays an idle skeleton animation. It either bounces inside the camera view or falls
 * under gravity onto slopes, and its life timers run on the ground or while bouncing. A touch from
 * a collider with ID 100 whose player is active collects it in one of two ways. Ad power-ups go
 * through collect, which may show a rewarded video. Others set pendingCollect and are pulled
 * toward the player until close enough to activate, which attaches bullet spawners. Ad callbacks
 * either dismiss the pickup or spawn a flying copy as the reward.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class PowerUps extends GameObject implements AdEventListener {
    public static final String[] variantNames = {
            "PowerUpVariant1", "PowerUpVariant2", "PowerUpVariant3",
            "PowerUpVariant4", "PowerUpVariant5"
    };
    /**
     * pickRandomVariant draws from this list; with a single entry it always returns
     * "PowerUpChaserGun".
     */
    public static final String[] chaserGunNames = {"PowerUpChaserGun",};
    public static final int powerupId = PlatformService.hashAndStore("powerup");
    /**
     * Played by initAnimation through playAnimation.
     */
    public static final int idleAnimationId = PlatformService.hashAndStore("powerupIdle");
    /**
     * Loaded once and shared by every instance; _initStatic and _deallocateStatic reset it, so the
     * next instance reads the CSV again.
     */
    public static ConfigrationAttributes config;
    /**
     * Raised by activate while it is at most 5, so it stops at 6.
     */
    public static int pickupCount = 1;

    /**
     * Set on touch for non-ad pickups; update then pulls the object toward the player.
     */
    public boolean pendingCollect;
    public Timer cycleTimer;
    public Timer lifeTimer;
    public boolean isRandomVariant;
    public boolean removeOnTimeout;
    public boolean moveWithinScreen;
    public float flySpeed;
    public boolean wasPainted;
    public boolean isAdPowerUp;
    public String variantName;
    public String lastActivatedName = "";
    public boolean isDeallocating=false;
    /**
     * Lerp factor for the pull toward the player, growing by 0.01 each frame: 0.3, 0.31, 0.32 and
     * so on.
     */
    public float attractSpeed=0.3f;
    public boolean launched;

    public PowerUps(EntityMapInfo eei) {
        this(eei, false);
    }

    /**
     * initialize runs first, so jumpSpeedY already holds the configured jump height when it sets
     * the upward launch velocity.
     */
    public PowerUps(EntityMapInfo eei, boolean flyIn) {
        super(112, eei);
        initialize();
        if (flyIn) {
            velocity.y = -jumpSpeedY;
        }
        launched = flyIn;
    }

    public static void _deallocateStatic() {
        if (config != null) {
            config.deallocate();
        }
        config = null;
    }

    public static void _initStatic() {
        config=null;

    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry while the timers are stopped and the base class is torn down.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;
        if (cycleTimer != null) {
            cycleTimer.stop();
        }
        cycleTimer = null;
        if (lifeTimer != null) {
            lifeTimer.stop();
        }
        lifeTimer = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void resetGameObject() {

    }

    private void loadConstantsFromConfig() {
        if (config == null) {
            config = new ConfigrationAttributes("Configs/GameObjects/powerUps.csv");
        }
        // Each instance gets its own timers, built from the shared cycle and life times.
        cycleTimer = new Timer(config.cycleTime);
        lifeTimer = new Timer(config.lifeTime);
    }

    private void loadParameters() {
        // A key missing from both the attributes and the config gives parseFloat a null, which
        // throws.
        currentHP = maxHP = Float.parseFloat(getConfigValue("HP"));
        gravity = Float.parseFloat(getConfigValue("gravity"));
        maxVelocityY = Float.parseFloat(getConfigValue("maxDownwardVelocity"));
        flySpeed = Float.parseFloat(getConfigValue("flySpeed"));
        isRandomVariant = Boolean.parseBoolean(getConfigValue("isRandom"));
        removeOnTimeout = Boolean.parseBoolean(getConfigValue("removeOnTimer"));
        jumpSpeedY = Float.parseFloat(getConfigValue("jumpHeight"));
        jumpSpeedX = Float.parseFloat(getConfigValue("jumpSpeed"));
        moveWithinScreen = Boolean.parseBoolean(getConfigValue("moveInScreen"));
        if (name.contains("Ad")) {
            // Ad-specific gravity and fall speed come only from the config and cannot be
            // overridden by attributes.
            gravity = Float.parseFloat((String) config.values.get("adGravity"));
            maxVelocityY = Float.parseFloat((String) config.values.get("adMaxDownwardVelocity"));
            currentHP = maxHP = Float.parseFloat(getConfigValue("HPAdPowerUp"));
            isAdPowerUp = true;
            if(entityMapInfo.attributes.containsKey("powerUpList")){
               // For a list of "A,B,C", one of the three names is chosen uniformly as the variant.
               String[] list=Utility.splitBy((String) entityMapInfo.attributes.get("powerUpList"),",");
               variantName=list[PlatformService.nextIntBelow(list.length)];
            }else{
                variantName = pickRandomVariant();
            }
        }
    }

    private void updateWithSimpleObject() {
        if (SimpleObject.getInstance()!= null) {
            position.x -= SimpleObject.getInstance().velocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().velocity.y * deltaTime;
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // An object flagged for removal keeps being updated even when the base check would skip
        // it.
        return shouldRemove() || super.shouldUpdateObject(rect);
    }

    public void onAwake() {
    }

    @Override
    public boolean onCollision(GameObject player) {
        // Flagged pickups and colliders whose ID is not 100 are ignored.
        if (shouldRemove() || player.ID != 100) return false;
        if (ViewGameplay.playerQuery.isPlayerActive(player)) {
            if (isAdPowerUp) collect();
            else pendingCollect = true;
        }
        // Returns false in every case.
        return false;
    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onDestroy() {

        // Only pickups that belong to a wave report 607, which onExternalEvent passes to that
        // wave.
        if (parentWave != null) {
            onExternalEvent(607, this);

        }

    }

    @Override
    public void createParachuteObject() {
        super.createParachuteObject();
    }

    public final void playAnimation(int id) {
        animation.play(id, false, -1);
        if (removeOnTimeout) {
            // With removeOnTimeout, the cycle timer is ended here, and updateLifetime then ticks
            // it.
            cycleTimer.end();
        }
    }

    public final String pickRandomVariant() {

        return chaserGunNames[PlatformService.nextIntBelow(chaserGunNames.length)];
    }

    private void updateLifetime() {
        // The timers run in sequence. When the cycle timer fires it is stopped and the life timer
        // is ended. When the life timer fires, the pickup is flagged for removal.
        if (cycleTimer.tickBy(deltaTime)) {
            cycleTimer.stop();
            lifeTimer.end();
        }
        if (lifeTimer.tickBy(deltaTime)) {
            setRemove(true);
        }
    }

    public final void updateCollisionLayer() {
        // The horizontal jump speed applies only while airborne.
        if (!isOnGround) {
            position.x += jumpSpeedX * deltaTime;
        }

        // While rising (negative y velocity) the pickup sits on the ignoreCollisions layer; it
        // returns to layerPowerUp once it falls or rests.
        if (velocity.y < 0) {
            collision.setCollisionLayer("ignoreCollisions");
        } else {
            collision.setCollisionLayer("layerPowerUp");
        }
    }


    public final void paintSkeleton(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, position);
    }

    public void initialize() {
        BitmapCacher.loadPowerUp();
        SoundManager.loadLevelSounds();
        loadConstantsFromConfig();
        loadParameters();
        initAnimation();
        targetable = false;
    }

    @Override
    public void setKeepAlive() {
        // A missing attribute counts as "true", so pickups are kept alive and registered by name
        // unless the attribute says otherwise.
        keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive) {
            PolygonMap.getInstance().addEntityName(this);
        }
    }

    public final void bounceInCamera() {
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // The margin is 5% of the camera width. With a right edge of 1000 and a width of 800, the
        // pickup is clamped at 960 and its x velocity is reversed.
        if (position.x > CameraController.getRight() - CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getRight() - CameraController.getWidth() * 0.05f;
        } else if (position.x < CameraController.getLeft() + CameraController.getWidth() * 0.05) {
            velocity.x = -velocity.x;
            position.x = CameraController.getLeft() + CameraController.getWidth() * 0.05f;
        }

        // Y grows downward here, so bottom is the larger edge; the same 5% margin and reflection
        // apply vertically.
        if (position.y > CameraController.getBottom() - CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getBottom() - CameraController.getHeight() * 0.05f;
        } else if (position.y < CameraController.getTop() + CameraController.getHeight() * 0.05) {
            velocity.y = -velocity.y;
            position.y = CameraController.getTop() + CameraController.getHeight() * 0.05f;
        }
    }

    @Override
    public void update() {
        // Drawn just behind the player.
        drawOrder = (ViewGameplay.getPlayerJA4().drawOrder - 0.1f);

        // With the camera suspended, only the animation advances: no movement, timers or
        // collection.
        if (CameraController.isSuspended()) {
            animation.update();
            return;
        }
        if (Game.noAdsDebug && isAdPowerUp) setRemove(true);
        if (moveWithinScreen) {
            updateLifetime();
            bounceInCamera();
        } else {

            GameObjectUtils.applyGravity(gameObject);
            // Falling or resting pickups snap to slopes, skipping polygons flagged as death or as
            // ignoring power-ups; rising ones are treated as airborne.
            if (velocity.y >= 0) {
                GameObjectUtils.snapToSlope(gameObject, CollisionPoly.FLAG_DEATH| CollisionPoly.FLAG_IGNORE_POWER_UPS);
                if(isOnGround){
                    // A landed pickup whose parent has ID 111 breaks away from it.
                    if(parent.ID == 111){
                        breakFromParent();
                    }
                    // On the ground, lifetime only counts and the world shift only applies while
                    // the pickup rests.
                    updateLifetime();
                    updateWithSimpleObject();
                }
            } else {
                isOnGround = false;
            }

        }

        if(launched){
            updateCollisionLayer();
        }
        if(pendingCollect&&ViewGameplay.getPlayerJA4().isAlive()) {
            // The distance is taken before this frame's pull. From 1000 units away: 1000, then 700
            // at a factor of 0.3, then 483 at 0.31, then about 328 at 0.32. The check on that
            // fourth frame passes and activates the pickup.
            float dist=Utility.pointDistance(ViewGameplay.getPlayerJA4().position,position);
            position.x=Utility.lerp(position.x, ViewGameplay.getPlayerJA4().position.x,attractSpeed);
            position.y=Utility.lerp(position.y, ViewGameplay.getPlayerJA4().position.y,attractSpeed);
            attractSpeed+=0.01f;
            if(dist<400) {
                SoundManager.playSoundSimple(222, 1, false);
                activate(ViewGameplay.getPlayerJA4());
                AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("powerupTaken"), 0, 0, true, 1, 0f, 1f, false, 1.0f, 1.0f, 1.0f, 1.0f, 1, ViewGameplay.getPlayerJA4(), false, null, (int) (ViewGameplay.getPlayerJA4().drawOrder - 5));
                setRemove(true);
            }
        }
        // Near and far get the same value from the player's depth; a depth of 0.5 gives -(1000 +
        // 2000) = -3000.
        collision.depthRange.near= (int) -((ViewGameplay.getPlayerJA4().depth*2000)+2000);
        collision.depthRange.far= (int) -((ViewGameplay.getPlayerJA4().depth*2000)+2000);
        animation.update();
        collision.update();


    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void updateObjectBounds() {
        if (collision != null) {
            // The bounds are centred on the position and sized by the collision box times the
            // object's scale.
            left = position.x - collision.getWidth() * getScaleX() / 2;
            right = position.x + collision.getWidth() * getScaleX() / 2;
            top = position.y - collision.getHeight() * getScaleY() / 2;
            bottom = position.y + collision.getHeight() * getScaleY() / 2;
        }
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point position) {
        paintSkeleton(polygonSpriteBatch, position);
        drawBounds(polygonSpriteBatch, position);
        wasPainted = true;
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polygonSpriteBatch, Point position) {

        collision.paint(polygonSpriteBatch, position);
        drawBounds(polygonSpriteBatch, position);

    }

    @Override
    public void onSleep() {
        super.onSleep();
        // On sleep, a pickup is removed only if it was painted at least once; one never drawn
        // stays.
        setRemove(wasPainted);
    }

    public void animationStateComplete(int animationID) {

    }

    public void animationEvent(int eventId, float value, String animationName) {

    }

    public void initAnimation() {
        animation = new SkeletonAnimation(this, BitmapCacher.powerUpSkeleton);

        String animationName = isRandomVariant ? pickRandomVariant() : name;
        if (animationName.contains("."))
            animationName = animationName.substring(0, animationName.indexOf("."));
        if (moveWithinScreen) {
            // Screen-bound pickups start moving diagonally at flySpeed on both axes.
            velocity.set(flySpeed, flySpeed);
        }
        // The variant is fixed at creation; activate later attaches that variant's bullet
        // spawners.
        lastActivatedName = BulletSpawnerPowerUpVariants.nextVariantName();
        playAnimation(idleAnimationId);
        animation.update();

        collision = new CollisionAABB(this);
        collision.setCollisionLayer("layerPowerUp");
    }

    public String getConfigValue(String key) {
        // An entity attribute overrides the config value for the same key.
        return (String) entityMapInfo.attributes.getOrDefault(key, config.values.get(key));
    }

    public final void spawnFlyingCopy() {
        // variantName is set only for ad pickups in loadParameters.
        spawn(variantName, position);
    }

    public void activate(Player player){
        ViewGameplay.getPlayerJA4();
        System.out.println("Last known activated.." +lastActivatedName);
            // A variant with no spawner list attaches nothing.
            ArrayList bullets = BulletSpawnerPowerUpVariants.getVariants(lastActivatedName);
            if(bullets!= null) player.attachBulletSpawners(bullets);

        if (pickupCount <= 5) pickupCount++;
    }
    public static void spawn(String type, Point point) {
        // Adds a random suffix from 0 to 99, such as "PowerUpChaserGun.42", to make the entity
        // name distinct.
        String tt = type + "." + PlatformService.nextIntBelow(100);
        EntityMapInfo entityMapInfo = new EntityMapInfo();
        float[] position = new float[3];
        float[] rotation = new float[3];
        float[] scale = new float[3];
        float[] color = {1, 1, 1, 1};

        position[0] = point.x;
        position[1] = point.y;
        position[2] = point.z;
        rotation[0] = rotation[1] = rotation[2] = 0;
        scale[0] = scale[1] = scale[2] = 1;
        DictionaryKeyValue<String,String> attributes=new DictionaryKeyValue<>();
        entityMapInfo.setValues(tt, position, rotation, scale, color, attributes);
        // These attributes override the config for the copy: no random variant, and timed removal,
        // so playAnimation ends its cycle timer at once.
        entityMapInfo.attributes.put("hasBox","false");
        entityMapInfo.attributes.put("isRandom","false");
        entityMapInfo.attributes.put("isFlying","true");
        entityMapInfo.attributes.put("removeOnTimer","true");
        PowerUps go = new PowerUps(entityMapInfo, true);
        EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), go, entityMapInfo.name, attributes);


    }

    public final void collect() {
        // The ad is shown only when ads are not removed, the build is not an editor build and
        // noAdsDebug is off; otherwise the reward is given at once.
        if(!InformationCenter.isAvailable("removeAds")&&!Game.isEditorBuild&&!Game.noAdsDebug){
            ViewGameplay.showPauseScreen();
            // This pickup is passed in as the ad listener, so the callbacks below finish the flow.
            Game.showRewardedVideo(null, this, "PowerUp");
        }else{
            spawnFlyingCopy();
            setRemove(true);
        }
    }

    @Override
    public void onAdClosed() {
        // Closing or failing the ad removes the pickup; the reward comes only through
        // onAdRewarded.
        ScreenPause.onExitAnimComplete();
        dismiss();
    }

    @Override
    public void onAdFailed() {
        ScreenPause.onExitAnimComplete();
        dismiss();
    }

    @Override
    public void onAdRewarded() {
        Debug.log("//** Giving In Game reward");
        grantInGameReward();
    }

    public void dismiss() {
        setRemove(true);
    }

    @Override
    public void onExternalEvent(int eventType, Entity entity) {
        super.onExternalEvent(eventType, entity);
        // Events 606 and 607 are relayed to the parent wave, with the wave itself as the entity,
        // so parentWave must be set when either arrives.
        switch (eventType) {
            case 606:
                Wave parent = this.parentWave;
                parent.onExternalEvent(606, parent);
                break;
            case 607:
                Wave parent1 = this.parentWave;
                parent1.onExternalEvent(607, parent1);
                break;

        }
    }

    public void grantInGameReward() {
        SoundManager.playSoundLooped(153, false);
        // The reward is the same as collecting without an ad: a flying copy, then removal of this
        // pickup.
        spawnFlyingCopy();
        setRemove(true);
    }
}
