/*
 * Implements a collectible fruit that is placed from map data or spawned in code, moves by
 * hovering, travelling, launching, gravity or a path, and on pickup is pulled to the player's
 * companion or flown toward the fruit HUD counter. Each update picks its work from flags in a
 * fixed order: remove timer, launch arc, spawn timer, collect timer, fly-to, travel or burst (both
 * end the update early), then homing or magnet pickup, gravity, and plain movement. Pickup runs
 * through tryCollect, which marks the fruit for homing, and collect, which scores, plays a sound,
 * then removes the fruit or starts a burst toward the HUD. Static fields hold state shared by all
 * fruits: the hover angle, one banana animation whose frames most fruits follow, a sound throttle
 * timer and a pool of sound variants, which the static update methods advance.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionManager;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.beatemup.Collectible;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.hud.HUDContainerFruits;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;
import com.taltavik.riextensions.recorder.RIGamePlayRecorder;

public class Fruit extends GameObject {
    /**
     * Both ids come from the same string, so they are equal; animationStateComplete reacts to this
     * id by setting the same state again, which loops it.
     */
    public static final int animationCompleteEventId = PlatformService.stringToId("coin");
    public static final int coinAnimationStateId = PlatformService.stringToId("coin");
    /**
     * Created once by the first initAnimation call and shared by every fruit; paint reads its
     * current animation and frame index, so fruits without a type animation show the same frame at
     * the same time.
     */
    public static FrameAnimation bananaAnimation;
    /**
     * Read as the vertical velocity by hovering fruits in the plain movement branch;
     * updateHoverAnimation sets it to 0 on every call.
     */
    public static float hoverVelocityY;
    /**
     * Forced into animation.frameIndex after each update for fruits with useSingleFrame; it is
     * static, so every such fruit shows the same frame.
     */
    public static int singleFrameIndex;
    /**
     * Advanced by hoverAngleSpeed degrees per updateHoverAnimation call and wrapped once it passes
     * 360, e.g. 357.0 + 5.1 = 362.1 becomes 2.1.
     */
    public static float hoverAngle;
    public static float hoverAngleSpeed = 5.1f;
    public static float hoverAmount = 0.5f;
    /**
     * Throttles the collect sound: collect plays a sound only while this timer is not running, and
     * updateHoverAnimation stops it once it ticks, so pickups that land while it runs make no
     * extra sound.
     */
    public static Timer collectSoundTimer;
    /**
     * Source of the variant numbers 1 to 4 for getSoundId; resetVariantPool clears it, and the
     * next map-built fruit rebuilds it together with collectSoundTimer.
     */
    public static NumberPool variantPool;
    /**
     * startTravel stores the current position here; startFlyingTo stores its target here instead,
     * and updateFlyTo interpolates from this point toward the live position.
     */
    public float startX;
    public float startY;
    /**
     * Travel destination; isTraveling treats a zero in either coordinate as no travel, and the
     * spawn timer zeroes both to end one.
     */
    public float travelX;
    public float travelY;
    /**
     * Duration for travel and fly-to, counted as 60 steps per unit: progress grows by 1 /
     * (moveDuration * 60) per update, so 0.15 gives 1/9 per step and finishes in 9 updates.
     */
    public float moveDuration = 0.15f;
    /**
     * Multiplier on velocity in every movement mode; startBurst sets it to 50 and the launch sets
     * 3.05, so it also carries the speed of those phases.
     */
    public float moveSpeed = 1.0f;
    public String fruitType;
    /**
     * Drawn position during a fly-to; paint uses it in place of position while isLerpingToTarget
     * is set.
     */
    public Point flyPosition = new Point();
    /**
     * Lerp factor for homing: 0.08 from initAnimation or 0.01 when magnet homing starts, growing
     * by 0.009 every homing update so the pull speeds up.
     */
    public float easeFactor;
    public float burstDuration = 0.5f;
    /**
     * Moving point the burst chases: startBurst places it away from the fruit and updateBurst
     * walks it toward the HUD each step.
     */
    public Point burstTarget = new Point();
    /**
     * Cleared at the end of every update, so it only affects the gravity step of the update in
     * which it was set.
     */
    public boolean hasBounced;
    /**
     * Half extents used by updateObjectBounds; computed once on the first update that finds
     * halfWidth still 0.
     */
    public float halfWidth;
    public float halfHeight;
    public Point hudTarget = new Point();
    public boolean isHovering;
    public boolean isActive = true;
    public boolean isBursting;
    public boolean isConsumed;
    public float burstProgress = 0.0f;
    public DictionaryKeyValue animationIdByType;
    public DictionaryKeyValue offsetXByType;
    public DictionaryKeyValue offsetYByType;
    public DictionaryKeyValue scaleByType;
    public boolean isLaunching;
    /**
     * Holds the launch origin; an x of 0 marks the launch as not yet aimed, so the first launching
     * update fills it and solves the velocity.
     */
    public Point launchTarget = new Point();
    public boolean canUseGravity = true;
    /**
     * Started when a travel ends; when it ticks, update spawns a pickup effect and calls
     * collect(false), which leads to the burst.
     */
    public Timer collectTimer = new Timer(0.25f);
    /**
     * Set by tryCollect or by the spawn timer ending; while set, the homing branch of update pulls
     * the fruit onto the companion.
     */
    public boolean isCollected;
    /**
     * Runs after a launch lands; while running the fruit skips movement, and when it ticks the
     * fruit is marked collected.
     */
    public Timer spawnTimer = new Timer(3.0f);
    /**
     * Reused by every paint call to hold the draw position plus offsets, leaving position
     * untouched.
     */
    public Point paintPosition = new Point();
    public float baseY;
    /**
     * Scale after setup; updateBurst shrinks from it and parseAnimToSet multiplies it by the
     * per-animation scale.
     */
    public float baseScale;
    /**
     * Map attribute (default 60) turned into negative padding on the collision box; fruits made in
     * code leave it at 0.
     */
    public float attractRangeScale;
    public boolean useSingleFrame;
    public boolean hasTypeAnimation;
    /**
     * Drawing offsets filled by parseAnimToSet and added to the paint position only.
     */
    public int xOffset;
    public int yOffset;
    /**
     * Exists only when the map gives removeTime; onAwake starts it and update removes the fruit
     * when it ticks.
     */
    public Timer removeTimer;
    /**
     * Shared progress of travel and fly-to, 0 to 1 and clamped to exactly 1 on arrival.
     */
    public float moveProgress;
    public boolean isLerpingToTarget;
    public boolean isHomingToPlayer;
    /**
     * Burst step length: starts at moveSpeed / 5 and is eased toward moveSpeed by burst progress.
     */
    public float smoothedSpeed;
    public Timer delayTimer;
    /**
     * Start value for the trail size argument and for trail alpha, which paint fades from it to
     * 50.
     */
    public int trailStartSize;
    public BitmapTrail trail;
    public boolean collectVfxPlayed;
    /**
     * Map attribute multiplied into velocity.x every plain movement step; the default 1 keeps the
     * speed, 0.9 would cut it by a tenth per step.
     */
    public float damping;
    /**
     * Set when magnet homing starts; it stops gravity and all velocity and path movement so only
     * the homing lerp moves the fruit.
     */
    public boolean isPhysicsSuspended;
    public boolean isAtRest;

    /**
     * baseScale is read before initAnimation applies the type scale, so for code-built fruits it
     * holds the scale the object had before its type was applied.
     */
    public Fruit(float x, float y, String type) {
        // Fixed object ID for fruits made in code; startBurst and update compare ID against other
        // values to choose trails and homing.
        super(359);
        position.set(x, y);
        baseY = position.y;
        baseScale = getScaleX();
        initAnimation(type);
    }

    public Fruit(float x, float y) {
        this(x, y, "apple");
    }

    /**
     * Velocity becomes a unit vector at a random whole-degree angle, e.g. 90 gives (0, 1), and the
     * speed lives separately in moveSpeed, drawn from the given range.
     */
    public Fruit(float x, float y, int velXMin, int velXMax) {
        this(x, y);
        float randomAngle = PlatformService.randomInt(0, 360);

        float vx = Utility.cosDeg(randomAngle);
        float vy = Utility.sinDeg(randomAngle);
        velocity.set(vx, vy);

        moveSpeed = PlatformService.randomFloat(velXMin, velXMax);
    }

    /**
     * Reads optional string attributes from the map entry; each fallback string is parsed the same
     * way as a real value, so a missing speed yields 0 and a missing useHoverAnim yields true.
     */
    public Fruit(EntityMapInfo entityMapInfo, int ID) {
        super(ID, entityMapInfo);
        isAtRest = true;
        baseY = position.y;

        moveSpeed = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("speed", "0")));
        isHovering = Boolean.parseBoolean(((String) entityMapInfo.attributes.getOrDefault("useHoverAnim", "true")));
        attractRangeScale = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("attractRangeScale", "60"));
        useSingleFrame = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("useSingleFrame", "false"));
        delayTimer = new Timer(3f);

        String type = "apple";
        // The passed "apple" is only a fallback: initAnimation replaces it with the map's type
        // attribute when there is one.
        initAnimation(type);
        // Read after initAnimation, so it already includes the type scale and the map scale.
        baseScale = getScaleX();

        if (entityMapInfo.attributes.containsKey("gravity")) {
            // parseRange gives a minimum and maximum, and one gravity value is drawn from that
            // range per fruit.
            float[] gConfig = Utility.parseRange((String) entityMapInfo.attributes.get("gravity"));
            gravity = PlatformService.randomFloat(gConfig[0], gConfig[1]);
        }

        if (entityMapInfo.attributes.containsKey("moveVelocityX")) {
            float[] vConfig = Utility.parseRange((String) entityMapInfo.attributes.get("moveVelocityX"));
            // A given horizontal velocity range overrides the speed attribute, and moveSpeed is
            // reset to 1 so the drawn value alone sets the step before direction and deltaTime
            // apply.
            velocity.x = PlatformService.randomFloat(vConfig[0], vConfig[1]);
            moveSpeed = 1.0f;
        }

        movingDirection = Integer.parseInt(((String) entityMapInfo.attributes.getOrDefault("direction", "1")));
        damping = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("damping", "1")));

        // -999 means no removeTime was given; only a real value creates removeTimer.
        float val = Float.parseFloat(((String) entityMapInfo.attributes.getOrDefault("removeTime", "-999")));
        if (val != -999) {
            removeTimer = new Timer(val);
        }
        // The first map-built fruit after a reset creates the shared sound timer and pool; until
        // then getSoundId returns 111 and collect plays no sound, because it checks that the timer
        // exists.
        if (variantPool == null) {
            collectSoundTimer = new Timer(0.02f);
            variantPool = new NumberPool(new Integer[]{1, 2, 3, 4});
        }
        lightScale = 1.5f;
    }

    /**
     * Spawns a randomInt(40, 50) number of code-built fruits at one point, each with a random
     * direction and a speed from 10 to 20, drawn 5 orders above the player.
     */
    public static void spawnBurst(Point p) {
        int totalCollect = PlatformService.randomInt(40, 50);
        Fruit[] coinArr = new Fruit[totalCollect];

        for (int i = 0; i < coinArr.length; i++) {
            coinArr[i] = new Fruit(p.x, p.y, 10, 20);
            PolygonMap.getInstance().addEntity(coinArr[i]);

            coinArr[i].drawOrder = ViewGameplay.getPlayerJA4().drawOrder + 5;

        }
    }

    public static Fruit createFruitOrCollectible(float x, float y, String id) {
        // -999 means the name is not a Collectible type, so the name becomes the fruit type; any
        // other result makes a Collectible instead.
        if (Collectible.typeIdFromName(id) == -999) {
            Fruit collectible = new Fruit(x, y, id);
            PolygonMap.getInstance().addEntity(collectible);

            return collectible;
        } else {
            return createCollectible(x, y, id);
        }
    }

    public static Collectible createCollectible(float x, float y, String id) {
        Collectible collectible = new Collectible(x, y, Collectible.typeIdFromName(id));
        PolygonMap.getInstance().addEntity(collectible);
        return collectible;
    }

    /**
     * After clearing, getSoundId returns 111 and collect plays no sound until a map-built fruit
     * rebuilds the pool and the timer.
     */
    public static void resetVariantPool() {
        variantPool = null;
    }

    public static void updateBananaAnimation() {
        if (bananaAnimation != null)
            bananaAnimation.update();
    }

    public static void updateHoverAnimation() {
        // Stops the shared sound throttle once it ticks, which lets the next collect play a sound
        // again.
        if (collectSoundTimer != null && collectSoundTimer.tick()) {
            collectSoundTimer.stop();
        }

        // Reset on every call, so hovering fruits get a vertical velocity of 0 from the plain
        // movement branch.
        hoverVelocityY = 0.0f;

        if ((hoverAngle += hoverAngleSpeed) > 360.0f) {
            hoverAngle -= 360.0f;
        }
    }

    /**
     * Collisions stay off during the fly-to; updateFlyTo switches the power-up layer back on when
     * progress reaches 1.
     */
    public void startFlyingTo(float tx, float ty) {
        startX = tx;
        startY = ty;
        isLerpingToTarget = true;
        hide = false;
        collision.setLayer("ignoreCollisions");
    }

    /**
     * Reads the next number from the shared variant pool, which holds only 1 to 4; 2, 3 and 4 map
     * to the matching loaded sounds and anything else, or a cleared pool, falls back to the first.
     */
    public final int getSoundId() {
        if (variantPool == null) {
            return 111;
        }
        // The cast relies on the pool holding only the Integers it was built with.
        int nextVariant = ((Integer) variantPool.take()).intValue();

        switch (nextVariant) {
            case 2:

                return 112;
            case 3:

                return 113;
            case 4:

                return 114;
        }

        return 111;
    }

    /**
     * Moving from the current position to (tx, ty) happens over moveDuration through updateTravel,
     * with collisions off; a target with a zero coordinate never counts as travelling.
     */
    public void startTravel(float tx, float ty) {
        startX = position.x;
        startY = position.y;
        travelX = tx;
        travelY = ty;
        collision.setLayer("ignoreCollisions");
    }

    /**
     * Covers every timed or moving pickup phase; ignoreBonusAreaExitFreeze returns this value.
     */
    public boolean isBusy() {
        return isBursting ||
                collectTimer.isRunning() ||
                isCollected ||
                isLerpingToTarget ||
                isTraveling();
    }

    public final boolean isTraveling() {
        // Progress is compared to exactly 1.0, which works because updateTravel clamps it to 1.0
        // on arrival.
        if (travelX == 0.0f || travelY == 0.0f || moveProgress == 1.0f)
            return false;

        return true;
    }

    /**
     * Runs from every constructor, and the map's type attribute overrides the passed type.
     * Animations are added in order: the type's frames first, then the two musicFruit clips, whose
     * ids 1 and 2 are stored in animationIdByType for parseAnimToSet.
     */
    public void initAnimation(String type) {
        maxVelocityY = 30;
        BitmapCacher.loadFruitAnim();
        animation = new FrameAnimation(this);

        if (entityMapInfo != null) {
            type = (String) entityMapInfo.attributes.getOrDefault("type", type);
        }

        fruitType = type;

        SpriteFrame[] frames = BitmapCacher.getFruitFrames(type);
        animation.addAnimation(frames, 2000);

        // A type missing from scaleConfig gives "1f", which Float.parseFloat reads as 1.
        setScale(Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault(type, "1f")));

        if (entityMapInfo != null) {
            // The map scale multiplies the type scale, e.g. 1.2 from config times 0.5 from the map
            // gives 0.6.
            setScale(getScaleX() * entityMapInfo.scale[0]);
        }

        // Only the first fruit to run initAnimation builds the shared banana animation, and it is
        // bound to that fruit.
        if (bananaAnimation == null) {
            bananaAnimation = new FrameAnimation(this);
            bananaAnimation.addAnimation(BitmapCacher.getFruitFrames("banana"), 2000);
        }

        // Per-fruit lookups keyed by animation path; a name missing from animationIdByType makes
        // parseAnimToSet do nothing.
        animationIdByType = new DictionaryKeyValue();
        scaleByType = new DictionaryKeyValue();
        offsetXByType = new DictionaryKeyValue();
        offsetYByType = new DictionaryKeyValue();

        SpriteFrame[] dodoATK = BitmapCacher.getFrames("Images/GameObjects/collectibles/fruits/musicFruit/dodo/dodo");
        animation.addAnimation(dodoATK, 2866);
        animationIdByType.put("musicFruit/dodo/dodo", 1);
        scaleByType.put("musicFruit/dodo/dodo", 1.2f);
        offsetXByType.put("musicFruit/dodo/dodo", 0);
        offsetYByType.put("musicFruit/dodo/dodo", 0);

        SpriteFrame[] dodo2ATK = BitmapCacher.getFrames("Images/GameObjects/collectibles/fruits/musicFruit/dodo2/dodo2");
        animation.addAnimation(dodo2ATK, 2533);
        animationIdByType.put("musicFruit/dodo2/dodo2", 2);
        scaleByType.put("musicFruit/dodo2/dodo2", 1.3f);
        offsetXByType.put("musicFruit/dodo2/dodo2", -35);
        offsetYByType.put("musicFruit/dodo2/dodo2", -20);

        collision = new CollisionAABB(this);
        collision.setLayer("layerPowerUp");
        // With the map default of 60, both paddings become -60; a code-built fruit gets 0 padding.
        collision.aabb.paddingX = (int) (-1 * attractRangeScale);
        collision.aabb.paddingY = (int) (-1 * attractRangeScale);
        easeFactor = 0.08f;

        // Registers the four sound ids that getSoundId returns; this repeats for every fruit
        // created.
        SoundManager.registerSound(111, "audio/player/coinCollected1.ogg");
        SoundManager.registerSound(112, "audio/player/coinCollected2.ogg");
        SoundManager.registerSound(113, "audio/player/coinCollected3.ogg");
        SoundManager.registerSound(114, "audio/player/coinCollected4.ogg");
    }

    /**
     * Returns true without doing anything while a fruit with a real startingZ has not finished its
     * velocity move and its scale is at most 0.76; otherwise it turns collisions off, plays the
     * effect once, detaches from the parent and marks it collected for homing. Callers shown here
     * ignore the result.
     */
    public boolean tryCollect() {
        if (startingZ != -999 && !finishedMoveWithVelocity && !(getScaleX() > 0.76f)) {
            return true;
        }

        collision.setLayer("ignoreCollisions");
        playCollectVfx();

        isCollected = true;
        breakFromParent();
        isHovering = false;

        return false;
    }

    /**
     * Final step of pickup. instant=true comes from homing and removes the fruit at once with a
     * single point; instant=false comes from the collect timer, adds a second point when
     * doubleCoins is active, and starts the burst toward the HUD.
     */
    public void collect(boolean instant) {

        isConsumed = true;

        playCollectVfx();
        collision.setLayer("ignoreCollisions");
        HUDContainerFruits.ensureShown();

        ScoreManager.addFruit();

        if (AbilityManager.isAbilityActive("doubleCoins") && !instant) {
            ScoreManager.addFruit();
        }


        // The throttle lets only one pickup sound start until updateHoverAnimation stops the
        // timer.
        if (collectSoundTimer != null && !collectSoundTimer.isRunning()) {
            collectSoundTimer.start(false);
            SoundManager.play(getSoundId(), false);
        }


        if (instant) {
            setRemove(true);
        } else {
            startBurst();
        }
    }

    /**
     * Guarded by collectVfxPlayed, so each fruit shows this effect at most once across tryCollect
     * and collect; the effect path ends in a random variant from randomInt(1, 3).
     */
    public void playCollectVfx() {
        if (!collectVfxPlayed) {

            int imgId = PlatformService.stringToId(Utility.normalizePath("Images/GameObjects/collectibles/collectVFX/fruitCollect" + PlatformService.randomInt(1, 3)));
            Entity vfx = SpriteVFX.createVFX(imgId, position.x, position.y, false, 1, 0.0f, 1.2f, false, this);
            if (vfx != null) {
                // Drawn 5 orders below the player.
                vfx.drawOrder = ViewGameplay.getPlayerJA4().drawOrder - 5;
            }
            collectVfxPlayed = true;
        }
    }

    @Override
    public void animationStateComplete(int stateId) {
        if (stateId == animationCompleteEventId) {
            animation.setAnimation(coinAnimationStateId, true, -1);
        }
    }

    /**
     * Only fruits belonging to a wave are removed, and only while moving left and more than 100
     * units past the camera's left edge.
     */
    public void removeIfOffscreen() {

        if (parentWave != null && velocity.x < 0 && position.x < CameraController.getLeft() - 100) {
            setRemove(true);
        }
    }

    public void onSpawnHook() {
    }

    @Override
    public void resetGameObject() {

    }

    /**
     * The target starts 500 to 1000 units ahead in x and up to 500 units either way in y;
     * updateBurst then walks that target toward the HUD while the fruit chases it.
     */
    public void startBurst() {

        isBursting = true;

        burstTarget = new Point();
        burstTarget.x = position.x + PlatformService.randomInt(500, 1000);
        burstTarget.y = position.y - PlatformService.randomInt(-500, 500);

        // With moveSpeed 50 the chase starts at 50 / 5 = 10 per step.
        moveSpeed = 50;
        smoothedSpeed = moveSpeed / 5.0f;
        breakFromParent();

        trailStartSize = 180;
        // IDs 510 and 357 get a 0.7 burst (42 steps at 60 per unit) and their own trail key with
        // half the frame height; all others keep 0.5 (30 steps) and use 35% of the frame height.
        if (ID == 510) {
            burstDuration = 0.7f;
            trail = new BitmapTrail();
            BulletTrailMetaData trailMetaData = new BulletTrailMetaData("t6", 8, null, animation.getFrameHeight() / 2, 25, trailStartSize);
            trail.setup(trailMetaData, this);
        } else if (ID == 357) {
            burstDuration = 0.7f;
            trail = new BitmapTrail();
            BulletTrailMetaData trailMetaData = new BulletTrailMetaData("t4", 8, null, animation.getFrameHeight() / 2, 25, trailStartSize);
            trail.setup(trailMetaData, this);

        } else {
            trail = new BitmapTrail();
            BulletTrailMetaData trailMetaData = new BulletTrailMetaData("t3", 8, null, (int) (animation.getFrameHeight() * 0.35f), 25, trailStartSize);
            trail.setup(trailMetaData, this);
        }
    }

    /**
     * Converts the HUD container position, shifted 24 screen units right, into world coordinates,
     * so the target follows the camera each update.
     */
    public void calculateHudTarget(Point out) {
        float screenTargetX = HUDContainerFruits.getInstance().x + 24;
        float screenTargetY = HUDContainerFruits.getInstance().y;

        out.x = Utility.screenToWorldX(screenTargetX);
        out.y = Utility.screenToWorldY(screenTargetY);
    }

    public void setMoveDuration(float duration) {
        moveDuration = duration;
    }

    public final void updateTravel() {
        float dx = 0;
        if (moveWithPlayer) {
            // When moveWithPlayer is set, the player's last x step is added to the destination, so
            // the fruit keeps its place relative to a moving player.
            dx = -(ViewGameplay.getPlayerJA4().oldX - ViewGameplay.getPlayerJA4().position.x);
        }
        travelX += dx;

        position.x = Utility.interpolateSimple(startX, travelX, moveProgress);
        position.y = Utility.interpolateSimple(startY, travelY, moveProgress);

        // Example: moveDuration 0.15 adds 1/9 per update, reaching 1 after 9 updates.
        moveProgress += (1.0f / (moveDuration * 60));

        // On arrival the fruit hovers and starts the collect timer unless the spawn timer or a
        // launch already controls it; clamping to exactly 1.0 is what makes isTraveling report
        // false from then on.
        if (moveProgress >= 1.0f) {

            isHovering = true;
            if (!collectTimer.isRunning() && !spawnTimer.isRunning() && !isLaunching) {
                collectTimer.start(false);
            }

            moveProgress = 1.0f;
        }
    }

    /**
     * Only the drawn flyPosition moves here; position is unchanged, so collision and physics keep
     * acting on the real spot.
     */
    public final void updateFlyTo() {

        flyPosition.x = Utility.interpolate(startX, position.x, moveProgress);
        flyPosition.y = Utility.interpolate(startY, position.y, moveProgress);

        moveProgress += (1.0f / (moveDuration * 60));

        if (moveProgress >= 1.0f) {

            isLerpingToTarget = false;
            isHovering = true;
            moveProgress = 1.0f;
            collision.setLayer("layerPowerUp");
        }
    }

    @Override
    public boolean ignoreBonusAreaExitFreeze() {
        return isBusy();
    }

    /**
     * Each step aims at the HUD, advances the moving target, eases speed, shrinks and fades the
     * fruit, moves it toward the target, and removes it near the HUD.
     */
    public final void updateBurst() {
        calculateHudTarget(hudTarget);

        Point unit = Utility.normalizedDirection(burstTarget.x, burstTarget.y, hudTarget.x, hudTarget.y);

        // The target moves moveSpeed units per step toward the HUD and stops once it is within 18
        // of it.
        if (Utility.pointDistance(burstTarget, hudTarget) > 18) {
            burstTarget.x = burstTarget.x + unit.x * moveSpeed;
            burstTarget.y = burstTarget.y + unit.y * moveSpeed;
        }

        // Progress grows by 1 / (burstDuration * 60), e.g. 1/30 per step for 0.5, and is capped at
        // 1.
        burstProgress += (1.0f / (burstDuration * 60));
        if (burstProgress > 1.0f) {
            burstProgress = 1.0f;
        }

        Point dir = Utility.unitVector(position, burstTarget);

        // Once progress reaches 1 the step equals moveSpeed, 50 after startBurst.
        smoothedSpeed = Utility.interpolateSimple(smoothedSpeed, moveSpeed, burstProgress);
        setScale(Utility.swingInterpolate(baseScale, 0.5f, burstProgress));

        tintColor.a = Utility.interpolateSmooth(1, 0.4f, burstProgress);

        if (trail != null) {
            // The trail width shrinks from half the scaled frame height to a quarter of the
            // unscaled height as progress reaches 1.
            trail.halfWidth = (int) Utility.interpolateSimple((baseScale * animation.getFrameHeight()) / 2.0f, ((animation.getFrameHeight() * 0.5f) / 2.0f), burstProgress);
        }

        position.x += dir.x * smoothedSpeed;
        position.y += dir.y * smoothedSpeed;

        // Removal depends on the fruit reaching within 50 units of the HUD point, not on progress.
        if (Utility.pointDistance(position, hudTarget) <= 50) {
            setRemove(true);
        }

        if (trail != null)
            trail.update();

        animation.update();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int eventID, float value, String stringID) {
    }

    /**
     * Starts the map-defined remove timer on wake unless it is already running.
     */
    @Override
    public void onAwake() {
        super.onAwake();
        if (removeTimer == null)
            return;
        if (!removeTimer.isRunning()) {
            removeTimer.start(false);
        }
    }

    /**
     * Always returns false. Consumed or hidden fruits ignore contacts; contact with an active
     * player (ID 100) or an object with ID 507 calls tryCollect.
     */
    @Override
    public boolean onCollision(GameObject other) {
        if (isConsumed || hide) {
            return false;
        }
        if (other.ID == 100 && ViewGameplay.playerQuery.isPlayerActive(other)) {
            tryCollect();
            return false;
        }
        if (507 == other.ID) {
            tryCollect();
            return false;
        }
        return false;
    }

    @Override
    public boolean onCollisionBodyToBody(GameObject other) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwards event 607 to the wave before clearing the link, because onExternalEvent
        // dereferences parentWave for that event.
        if (parentWave != null) {
            onExternalEvent(607, this);
            parentWave = null;
        }
    }

    /**
     * Event 623 runs tryCollect; 606 and 607 are passed to parentWave, so those two need a parent
     * wave set.
     */
    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);
        switch (eventId) {
            case 623:
                tryCollect();
                break;

            case 606:
                parentWave.onExternalEvent(606, parentWave);
                break;

            case 607:
                parentWave.onExternalEvent(607, parentWave);
                break;
        }
    }

    /**
     * Switches can change moveSpeed or gravity by property name; other names are ignored.
     */
    @Override
    public void onSwitchEvent(Switch_v2 hook, String property, float f) {
        if (property.equals("speed")) {
            moveSpeed = f;
        } else if (property.equals("gravity")) {
            gravity = f;
        }
    }

    /**
     * Draws the trail first, then the fruit frame at position, or at flyPosition during a fly-to,
     * plus the type offsets, then records the draw and paints the collision and path overlays.
     */
    @Override
    public void paint(PolygonSpriteBatch pSBatch, Point cameraPoint) {
        if (hide) {
            return;
        }
        if (trail != null) {
            // Trail alpha fades from 180 to 50 as burst progress goes from 0 to 1.
            trail.alpha = (int) Utility.interpolateSimple((float) trailStartSize, (float) 50, burstProgress);
            trail.draw(pSBatch, cameraPoint);
        }


        if (Debug.enabled) {
            Bitmap.drawDotOffset(pSBatch, burstTarget.x, burstTarget.y, cameraPoint);
        }
        paintPosition.copyFrom(position);

        if (isLerpingToTarget) {
            paintPosition.copyFrom(flyPosition);
        }
        // point is the same object as paintPosition, so the offsets change paintPosition too, and
        // the later paintPosition.y already includes yOffset.
        Point point = paintPosition;
        point.y += yOffset;
        point.x += xOffset;

        // A type animation draws its own current frame; a single-frame fruit on state 0, or any
        // fruit while no banana animation exists, draws its own frame; every other fruit takes the
        // banana's state and frame.
        if (hasTypeAnimation) {
            Bitmap.drawFrameScaledOffsetAlpha(pSBatch, animation.frames[animation.currentAnimation][animation.frameIndex], point.x - (animation.getFrameWidth() / 2.0f), paintPosition.y - (animation.getFrameHeight() / 2.0f), animation.getFrameHeight() / 2, animation.getFrameWidth() / 2, 0.0f, BitmapCacher.fruitScale * getScaleX(), BitmapCacher.fruitScale * getScaleY(), cameraPoint, (int) (tintColor.a * 255.0f));

        } else if (useSingleFrame && animation.currentAnimation == 0 || bananaAnimation == null) {
            Bitmap.drawFrameScaledOffsetAlpha(pSBatch, animation.frames[animation.currentAnimation][animation.frameIndex], point.x - (animation.getFrameWidth() / 2.0f), paintPosition.y - (animation.getFrameHeight() / 2.0f), animation.getFrameHeight() / 2, animation.getFrameWidth() / 2, 0.0f, BitmapCacher.fruitScale * getScaleX(), BitmapCacher.fruitScale * getScaleY(), cameraPoint, (int) (tintColor.a * 255.0f));

        } else {
            // frame indices follow the shared banana animation so all fruits animate in step
            SpriteFrame[] firstRow = animation.frames[0];
            // Both indices are reduced modulo the length of this fruit's first row, e.g. a banana
            // frame 10 with 8 frames selects frame 2.
            Bitmap.drawFrameScaledOffsetAlpha(pSBatch, animation.frames[bananaAnimation.currentAnimation % firstRow.length][bananaAnimation.frameIndex % firstRow.length],
                    point.x - (animation.getFrameWidth() / 2.0f), paintPosition.y - (animation.getFrameHeight() / 2.0f), animation.getFrameHeight() / 2, animation.getFrameWidth() / 2, 0.0f,
                    BitmapCacher.fruitScale * getScaleX(), BitmapCacher.fruitScale * getScaleY(), cameraPoint, (int) (tintColor.a * 255.0f));
        }
        // Records the unshifted position and collision size, not the offset paint position.
        RIGamePlayRecorder.recordBitmap(Bitmap.lastDrawn.path, position.x - animation.getFrameWidth() / 2.0f, position.y - animation.getFrameHeight() / 2.0f, collision.getWidth(), collision.getHeight(), rotation, Bitmap.lastDrawn.getWidth() / 2, Bitmap.lastDrawn.getHeight() / 2);
        collision.paint(pSBatch, cameraPoint);

        if (pathWay != null) {
            pathWay.debugDraw(pSBatch, cameraPoint);
        }

    }

    /**
     * Looks up an animation by path; without the dictionaries it defers to the base class, and
     * unknown names are ignored.
     */
    @Override
    public void parseAnimToSet(String animName) {

        if (animationIdByType == null) {
            super.parseAnimToSet(animName);
            return;
        }
        Integer id = (Integer) animationIdByType.get(animName);
        if (id == null) {
            return;
        }

        Float scale = (Float) scaleByType.get(animName);
        // The scale is relative to baseScale, e.g. base 0.5 with dodo's 1.2 gives 0.6.
        if (scale != null) setScale(baseScale * scale);

        // The value under offsetXByType goes to yOffset and offsetYByType to xOffset; for dodo2
        // that gives yOffset -35 and xOffset -20.
        Integer yOff = (Integer) offsetXByType.get(animName);
        if (yOff != null) yOffset = yOff;

        Integer xOff = (Integer) offsetYByType.get(animName);
        if (xOff != null) xOffset = xOff;

        // hasTypeAnimation makes paint draw this animation's own frames, and clearing
        // useSingleFrame stops the frame index being forced.
        hasTypeAnimation = true;
        useSingleFrame = false;
        animation.setAnimation(id, true, -1);

    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public boolean removeWithParent() {
        return false;
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {

        // Fruits on a path update only while their path lies inside the rectangle.
        if (pathWay != null)
            return isPathInRect(r);


        return super.shouldUpdateObject(r);
    }

    @Override
    public void update() {

        // Removal ends the update at once, before any movement or collision registration.
        if (removeTimer != null && removeTimer.tick()) {
            setRemove(true);
            removeTimer.stop();
            return;
        }
        // Registers with CollisionManager only when within 500 units of the player in x, so
        // distant fruits cannot be picked up.
        if (Utility.magnitudeDiff(position.x, ViewGameplay.getPlayerJA4().position.x) < 500) {
            CollisionManager.addFruit(this);
        }
        // While the collect timer runs, the fruit is shifted by the player's last x step to keep
        // its place relative to the player.
        if (collectTimer.isRunning()) {
            float dx = 0;
            if (moveWithPlayer) {
                dx = -(ViewGameplay.getPlayerJA4().oldX - ViewGameplay.getPlayerJA4().position.x);
            }
            position.x = position.x + dx;
        }

        if (isLaunching) {

            canUseGravity = false;
            // Aiming happens once, on the first launching update, from the current position with
            // gravity 0.05 and speed 3.05.
            if (launchTarget.x == 0) {
                launchTarget.x = position.x;
                launchTarget.y = position.y;
                gravity = 0.05f;
                moveSpeed = 3.05f;
                // The launch target is built from the design width and height scaled by fixed
                // factors and mapped from screen to world; one specific world and level uses a
                // lower height.
                float randXOnCam = GameManager.designWidth * 0.5f;
                float randYTopOfCam = GameManager.designHeight * 0.75f;

                float targetX = Utility.screenToWorldX(randXOnCam);
                float targetY = Utility.screenToWorldY(randYTopOfCam);
                // World index 1 with variant 3 aims at 40% of the design height; otherwise a start
                // within 200 units of the center x aims at 20%, and all others at 75%.
                if ((LevelInfo.getCurrentLevel().getWorldIndex() == 1 && LevelInfo.getCurrentLevel().variantNumber == 3)) {
                    targetX = Utility.screenToWorldX(GameManager.designWidth * 0.5f);
                    targetY = Utility.screenToWorldY(GameManager.designHeight * 0.4f);
                } else if (Math.abs(launchTarget.x - targetX) < 200) {
                    targetX = Utility.screenToWorldX(GameManager.designWidth * 0.5f);
                    targetY = Utility.screenToWorldY(GameManager.designHeight * 0.2f);
                }

                // The solved velocity's x sign is then forced toward the target in case the solver
                // chose the other side.
                velocity = BulletUtils.solveLaunchPoint(targetX, targetY, launchTarget.x, launchTarget.y, moveSpeed, gravity);

                if (targetX >= launchTarget.x) velocity.x = Math.abs(velocity.x);
                else velocity.x = -Math.abs(velocity.x);

            }

            // Velocity grows by 0.05 * 3.05 = 0.1525 per step and is capped at 10, so one step
            // moves at most 30.5 units in y.
            velocity.y += gravity * moveSpeed;
            if (velocity.y > 10) {
                velocity.y = 10;
            }

            position.x += velocity.x * moveSpeed;
            position.y += velocity.y * moveSpeed;
            applyCameraAutoScrollCompensation();


            // The landing point is recomputed each step and is not the aim point: 75% of the
            // design height, or 50% for world 1 variant 3. The launch ends within 150 units of it
            // once velocity.y is no longer negative, and then the spawn timer starts.
            float targetX = Utility.screenToWorldX(GameManager.designWidth * 0.5f);
            float targetY = Utility.screenToWorldY(GameManager.designHeight * 0.75f);
            if ((LevelInfo.getCurrentLevel().getWorldIndex() == 1 && LevelInfo.getCurrentLevel().variantNumber == 3)) {
                targetX = Utility.screenToWorldX(GameManager.designWidth * 0.5f);
                targetY = Utility.screenToWorldY(GameManager.designHeight * 0.5f);
            }
            if ((Utility.distance(position.x, position.y, targetX, targetY) < 150) && (velocity.y >= 0)) {
                isLaunching = false;

                spawnTimer.start(false);
                collision.setLayer("layerPowerUp");
            }
        }

        // When the spawn timer ends, the travel target is zeroed and the fruit is marked
        // collected, which hands it to the homing branch.
        if (spawnTimer.isRunning()) {
            applyCameraAutoScrollCompensation();
            if (spawnTimer.tick()) {
                travelX = 0;
                travelY = 0;
                spawnTimer.stop();
                isCollected = true;
            }
        }


        if (collectTimer.tick()) {
            // Spawns a pickup effect directly, then collect(false) runs playCollectVfx, which adds
            // its own effect only if none was played yet.
            int id = PlatformService.stringToId(Utility.normalizePath("Images/GameObjects/collectibles/collectVFX/fruitCollect" + PlatformService.randomInt(1, 3)));
            Entity vfx = SpriteVFX.createVFX(id, position.x, position.y, false, 1, 0.0f, 1.2f, false, this);
            if (vfx != null) {
                vfx.drawOrder = ViewGameplay.getPlayerJA4().drawOrder - 5;
            }
            collectTimer.stop();
            collect(false);
        }


        // Fly-to runs alongside the later stages, since only the drawn position changes.
        if (isLerpingToTarget) {
            updateFlyTo();
        }

        // Travel and burst each end the update here, skipping homing, physics and the collision
        // update.
        if (isTraveling()) {
            updateTravel();
            return;
        } else if (isBursting) {
            updateBurst();
            return;
        }

        Player player = ViewGameplay.getPlayerJA4();
        // The companion's magnet being off, ID 511 or a homing already started leads to direct
        // pulling; otherwise a nearby on-screen fruit starts magnet homing.
        if (!player.companion.isMagnetActive() || ID == 511 || isHomingToPlayer) {
            if (isCollected) {

                // The distance is measured before this step's lerp, and 3600 is 60 squared, so
                // collection happens once the fruit was within 60 units.
                float distSq = Utility.pointDistanceSquared(player.companion.position, position);
                position.x = Utility.lerp(position.x, player.companion.position.x, easeFactor);
                position.y = Utility.lerp(position.y, player.companion.position.y, easeFactor);
                // Scale eases toward 0.4 as the fruit is pulled in.
                setScale(Utility.lerp(getScaleX(), 0.4f, easeFactor));
                // Example: from 0.08 the factor reaches 0.17 after 10 updates.
                easeFactor += 0.009f;
                if (distSq < 3600) {
                    collect(true);
                }
            } else if (isHomingToPlayer) {
                float distSq = Utility.pointDistanceSquared(player.companion.magnetPoint, position);
                position.x = Utility.lerp(position.x, player.companion.magnetPoint.x, easeFactor);
                position.y = Utility.lerp(position.y, player.companion.magnetPoint.y, easeFactor);


                easeFactor += 0.009f;
                if (distSq < 3600) {
                    collect(true);
                }
            } else {
                PolygonMap.debugCount++;

            }
        } else if (Utility.pointDistanceSquared(position, player.companion.magnetPoint) < 1000000 && Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            easeFactor = 0.01f;
            isHomingToPlayer = true;

            collision.setLayer("ignoreCollisions");
            isPhysicsSuspended = true;
            breakFromParent();
            isHovering = false;
            drawOrder = 50;

        }
        // Gravity applies only to fruits with non-zero gravity that are neither homing nor
        // launching.
        if (gravity != 0 && !isPhysicsSuspended && canUseGravity) {
            // The probe uses the previous distanceFromCenterToBottom plus this step's velocity;
            // hitting a collision poly sets velocity.y to 2.
            float probeY = position.y - distanceFromCenterToBottom + velocity.y;
            if (PolygonMap.getInstance().getCollisionPolyWithMask(position.x, probeY, CollisionPoly.FLAG_IGNORE_ENEMY) != null) {
                velocity.y = 2f;
            }

            // Set to 65 before landOnPoly, so landing uses 65 even though the probe above used the
            // previous value.
            distanceFromCenterToBottom = 65;
            GameObjectUtils.landOnPoly(this);
            if (!hasBounced) {
                GameObjectUtils.handleWallCollision(this);
            }
            if (!canMoveForward) {
                movingDirection = -movingDirection;
            }

            if (!isOnGround && !hasBounced) {
                velocity.y += gravity;
            }
            // On ground or after a bounce the two blocks run in order: velocity.y ends at 2, and
            // velocity.x is multiplied by 0.7 then by 0.7 again, e.g. 10 becomes 4.9.
            if (isOnGround || hasBounced) {
                velocity.y = -(velocity.y * 0.7f);
                velocity.x *= 0.7f;
            }
            if (isOnGround || hasBounced) {
                velocity.y = 2f;
                velocity.x -= (velocity.x * 0.30f);
            }
            // Check if the object is moving very slowly
            if (Utility.magnitudeDiff(0, velocity.x) < 0.5 && Utility.magnitudeDiff(0, velocity.y) < 2) {

                velocity.x = 0;
                isAtRest = true;
            }


            // A wider test than the one above: both speeds under 4 also mark rest, without zeroing
            // velocity.x.
            if (Utility.magnitudeDiff(0, velocity.x) < 4 && Utility.magnitudeDiff(0, velocity.y) < 4) {
                isAtRest = true;
            }

        }
        // Homing, launching and the spawn wait all skip the movement modes below.
        if (isPhysicsSuspended || isLaunching || spawnTimer.isRunning()) {
        } else {
            if (shouldMoveWithVelocity) {
                moveWithVelocity();
                removeIfOffscreen();
            } else if (pathWay != null) {
                Point newVel = pathWay.advance(position, velocity, moveSpeed, pathType);
                velocity = newVel;

                float speed = moveSpeed;
                float factor = pathWay.speedFactor;

                // The path speed factor is applied squared, e.g. a factor of 0.5 moves at a
                // quarter of moveSpeed.
                float dx = speed * newVel.x * factor * factor;
                float dy = speed * newVel.y * factor * factor;

                position.x += dx;
                position.y += dy;
            } else {
                position.x += velocity.x * moveSpeed * movingDirection * deltaTime;
                velocity.x *= damping;
                if (!hasBounced) {
                    if (isHovering) {
                        // Hovering replaces velocity.y with the shared hover velocity before
                        // moving.
                        position.y += ((velocity.y = hoverVelocityY)) * deltaTime;
                    } else {
                        position.y += velocity.y * moveSpeed * deltaTime;
                    }
                }

                position.z += velocity.z * moveSpeed * deltaTime;
            }

            // Reads startingZ from parent, so this branch requires a parent.
            if (parent.startingZ != -999) {
                applyZScalingFromParent();
            }

        }
        animation.update();
        collision.update();
        // Applied after animation.update so the forced frame wins over the animation's advance.
        if (useSingleFrame)
            animation.frameIndex = singleFrameIndex;
        hasBounced = false;
        // Both halves come from the frame width times scale, e.g. width 100 at scale 0.8 gives 40
        // for each.
        if (halfWidth == 0) {
            halfWidth = ((animation.getFrameWidth() * getScaleX()) / 2.0f);
            halfHeight = ((animation.getFrameWidth() * getScaleX()) / 2.0f);
        }
    }

    /**
     * Before the first update sets the half extents they are 0, so the bounds collapse to the
     * position.
     */
    @Override
    public void updateObjectBounds() {
        left = position.x - halfWidth;
        right = position.x + halfWidth;
        top = position.y - halfHeight;
        bottom = position.y + halfHeight;
    }

}
