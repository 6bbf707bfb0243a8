/*
 * Pickup entity built on Fruit that stands for one of five collectible types, chosen from a
 * numeric ID that also picks its animation frames. Both constructors run initComponents and then
 * setTypeFromId, size the sprite from a per-type scale config, and widen the collision box into an
 * attract range. Collection goes through tryCollect and collect, which grant the type's reward.
 * Magnets instead slide toward the player and shrink away in update. Optional lifespan timers from
 * initTimers make a drop blink and then remove itself, and a glow sprite is created and released
 * as the drop wakes, sleeps or becomes busy.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.hud.HUDContainerGems;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateSwim;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

import org.json.JSONException;

public class Collectible extends Fruit {

    // ── Type switch ───────────────────────────────────────────────────────────
    public enum types {
        magnet,
        health,
        gem,
        bunchOfGems,
        bunchOfBananas;

        /**
         * Returns a new array on each call, in declaration order, so callers can change it without
         * touching the enum.
         */
        public static types[] allValues() {
            return new types[]{magnet, health, gem, bunchOfGems, bunchOfBananas};
        }
    }

    // Pool of gem pickup sound ids
    public static NumberPool<Integer> gemSoundPool;

    /**
     * Set only by setTypeFromId, and stays null for any ID other than 357, 510, 511, 512 or 513.
     */
    public types type;

    // ── Lifespan timers, created by initTimers() ──────────────────────────────
    public Timer lifeTimer;      // null = permanent
    public Timer pickupTimer;
    public Timer blinkTimer;
    /**
     * Elapsed whole seconds at which the blink warning starts, equal to lifeTime minus
     * pickupTimerDuration; for example, lifeTime 10 and duration 3 give 7.
     */
    public float timerOffset;

    // ── Behaviour flags ───────────────────────────────────────────────────────
    public boolean collectibleVfxPlayed;      // true once playCollectVfx() fires
    public boolean isMagnetized;
    /**
     * Set by onSpawnHook; when true, collect also resets the player.
     */
    public boolean isConsumed2;
    /**
     * Read from the map attribute of the same name; when true, tryCollect also plays the bonus
     * sound, shows the bonus message and adds a score event.
     */
    public boolean isBonusAreaReward;

    /**
     * Number of banana coins a bunchOfBananas drop splits into; map-placed drops may override it
     * with the bananasToSpawn attribute.
     */
    public int bananasToSpawn = 6;

    /**
     * startMagnet calls end() on this timer. While it is running, a magnetized drop eases toward
     * 70% scale; once it stops, the drop shrinks to nothing and is removed.
     */
    public Timer delayTimer;
    /**
     * Default attract radius, applied as a negated AABB padding, so runtime drops get -130 on each
     * axis.
     */
    public final int attractRange = 130;

    // Glow effect
    public SpriteVFX glowVFX;

    // ==========================================================================
    // CONSTRUCTORS
    // ==========================================================================

    /**
     * Runtime drop constructor.
     */
    public Collectible(float x, float y, int id) {
        super(x, y);
        ID = id;

        // initComponents must run first, because setTypeFromId adds frames to the animation that
        // it creates.
        initComponents();
        setTypeFromId(id);

        delayTimer = new Timer(20f);
        // type must be set by this point, because an unrecognised ID leaves it null and
        // type.name() throws. The per-type scale is read from scaleConfig as a string and defaults
        // to "1f", which Float.parseFloat reads as 1.0.
        setScale(Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault(type.name(), "1f")));
        // baseScale keeps the configured size so that the magnet phase can shrink toward 70% of
        // it.
        baseScale = getScaleX();

        // Attract range around the pickup
        collision.aabb.paddingX = -attractRange;
        collision.aabb.paddingY = -attractRange;
    }

    /**
     * Map-placed constructor — reads EntityMapInfo attributes.
     */
    public Collectible(EntityMapInfo map, int id) {
        super(map, id);

        // Map-placed drops start at rest, with vertical speed capped at 30.
        isAtRest     = true;
        maxVelocityY = 30f;

        initComponents();
        setTypeFromId(id);

        delayTimer = new Timer(20f);
        // The map scale multiplies the per-type config scale; for example, a map scale of 0.5 with
        // a config value of "2" gives 1.0.
        setScale(map.scale[0] * Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault(type.name(), "1f")));

        // Attribute values are cast to String, so the map must supply them as strings. Missing
        // keys fall back to false and 6.
        isBonusAreaReward = Boolean.parseBoolean((String) map.attributes.getOrDefault("isBonusAreaReward", "false"));
        bananasToSpawn    = Integer.parseInt((String) map.attributes.getOrDefault("bananasToSpawn", "6"));

        baseScale = getScaleX();

        // Attract range around the pickup
        float attractRangeScaled = Float.parseFloat((String) map.attributes.getOrDefault("attractRangeScale", String.valueOf(attractRange)));
        // The attribute is parsed as a float and defaults to attractRange. Negating it and casting
        // to int gives the padding, so "150.7" becomes -150.
        collision.aabb.paddingX = (int) (attractRangeScaled * -1);
        collision.aabb.paddingY = (int) (attractRangeScaled * -1);
    }

    // ==========================================================================
    // FACTORY HELPERS
    // ==========================================================================

    public static void resetVariantPool() {
        // With the pool cleared, gem pickups need loadSounds to run again before playCollectVfx
        // can take a sound from it.
        gemSoundPool = null;
    }

    /**
     * @param typeName type name, e.g. "gem", "health", "magnet"
     * @return the ID that should be given to the Collectible constructor, or -999
     */
    public static int typeIdFromName(String typeName) {
        // valueOf is case-sensitive. A null or unknown name throws, the exception is caught, and
        // -999 is returned; every other returned ID is one that setTypeFromId recognises.
        types t;
        try {
            t = types.valueOf(typeName);
        } catch (Exception e) {
            return -999;
        }
        switch (t) {
            case health:          return 357;
            case gem:             return 510;
            case bunchOfGems:     return 512;
            case bunchOfBananas:  return 513;
            case magnet:          return 511;
            default:              return -999;
        }
    }

    /**
     * Registers each gem sound under its hashed path and pools the three handles, which
     * playCollectVfx draws from on every gem pickup.
     */
    public static void loadSounds() {
        String[] gemSoundPaths = {
            "audio/pickUps/gemTaken1.ogg",
            "audio/pickUps/gemTaken2.ogg",
            "audio/pickUps/gemTaken3.ogg"
        };

        Integer[] soundHandles = new Integer[gemSoundPaths.length];
        for (int i = 0; i < gemSoundPaths.length; i++) {
            soundHandles[i] = PlatformService.hashAndStore(gemSoundPaths[i]);
            SoundManager.registerSound(soundHandles[i], gemSoundPaths[i]);
        }
        gemSoundPool = new NumberPool<>(soundHandles);
    }

    // ==========================================================================
    // INIT
    // ==========================================================================

    public final void initComponents() {
        // Collectible bitmaps must be loaded before setTypeFromId reads the frame arrays from
        // BitmapCacher.
        BitmapCacher.loadCollectibles();
        animation = new FrameAnimation(this);

        collision = new CollisionAABB(this);
        // tryCollect and startMagnet later change this tag to ignoreCollisions.
        collision.setTag("layerPowerUp");
        // Starting lerp fraction for the magnet slide in update, which raises it a little on every
        // update.
        easeFactor = 0.08f;
    }

    public final void setTypeFromId(int id) {
        // Each ID picks a type and adds its frame set. An ID outside these five matches no case,
        // so type stays null and no animation is added.
        switch (id) {
            case 357:
                animation.addAnimation(BitmapCacher.healthFrames, 2000);
                type = types.health;
                break;
            case 511:
                type = types.magnet;
                animation.addAnimation(BitmapCacher.magnetFrames, 2000);
                break;
            case 510:
                type = types.gem;
                animation.addAnimation(BitmapCacher.gemFrames, 2000);
                break;
            case 512:
                type = types.bunchOfGems;
                animation.addAnimation(BitmapCacher.gemBunchFrames, 2000);
                break;
            case 513:
                type = types.bunchOfBananas;
                animation.addAnimation(BitmapCacher.bananaBunchFrames, 2000);
                break;
        }
    }

    @Override
    public void initAnimation(String animationName) {
        // Animations are assigned in setTypeFromId()
    }

    /* ==========================================================================
    * Initialize timers for collectibles with lifespans (-999 = no lifespan)
    * ========================================================================== */
    public void initTimers(float lifeTime, float pickupTimerDuration) {
        // Computed even for permanent drops, but only read by updateMagnet, which runs only when
        // timers exist.
        timerOffset = lifeTime - pickupTimerDuration;
        // -999 marks a permanent drop. No timers are built, so hasTimers stays false and update
        // skips expiry and blinking.
        if (lifeTime != -999f) {
            lifeTimer   = new Timer(lifeTime);
            pickupTimer = new Timer(pickupTimerDuration);
            // The 0.1 period sets how often hide flips during the warning window.
            blinkTimer  = new Timer(0.1f);
            lifeTimer.end();
        }
    }

    // ==========================================================================
    // LIFECYCLE HOOKS
    // ==========================================================================

    @Override
    public void onSpawnHook() {
        // Spawned drops set isConsumed2 so that collecting them also resets the player, and they
        // stop the inherited collectTimer.
        isConsumed2 = true;
        isLaunching = true;
        collectTimer.stop();
    }

    @Override
    public boolean tryCollect() {
        // playCollectVfx is guarded by a flag, so calling it here and again in collect plays the
        // effect only once.
        playCollectVfx();
        collision.setTag("ignoreCollisions");

        if (isBonusAreaReward) {
            SoundManager.playSoundLooped(338, false);
            onBonusCollected();
            ScoreManager.addEvent();
        }

        // Magnets return false, so the base collection is skipped; update then slides them into
        // the player and removes them.
        if (type == types.magnet) {
            startMagnet();
            return false;
        }

        // All other types collect immediately
        return super.tryCollect();
    }

    @Override
    public void collect(boolean collectedByPlayer) {
        stopTimers();
        isConsumed = true;
        playCollectVfx();

        switch (type) {
            case magnet:
                startMagnet();
                break;
            case health: {
                setRemove(true);
                // The heal amount defaults to the player's full maxHP. A healthSpawnHpRefillValue
                // config entry replaces it, and a missing key leaves the default in place.
                float healValue = ViewGameplay.getPlayerJA4().maxHP;
                try {
                    healValue = Game.configValues.getInt("healthSpawnHpRefillValue");
                } catch (JSONException ignored) {}
                // The player's state is refreshed before healing; refreshPlayerState decides which
                // states are left alone.
                refreshPlayerState();
                ViewGameplay.getPlayerJA4().heal(healValue);
                break;
            }
            case gem: {
                // Unlike the other reward types, a single gem is not flagged for removal here;
                // startBurst takes over instead.
                startBurst();
                HUDContainerGems.ensureShown();
                ScoreManager.addGems(1);
                PolygonMap.getInstance().addFloatingText("+1|", 1500,
                    new Point(position.x, position.y - 100), new Point(0, -2), 255, 255, 255);
                break;
            }
            case bunchOfGems: {
                // Bunches split into separate coin drops (3 gems, or bananasToSpawn bananas) and
                // remove themselves. The floating text shows the count, for example "+6~" with the
                // default banana count.
                generateCoins(3, "gem", moveWithPlayer);
                PolygonMap.getInstance().addFloatingText("+3|", 1500,
                    new Point(position.x, position.y - 100), new Point(0, -2), 255, 255, 255);
                setRemove(true);
                break;
            }
            case bunchOfBananas: {
                generateCoins(bananasToSpawn, "banana", moveWithPlayer);
                setRemove(true);
                PolygonMap.getInstance().addFloatingText("+" + bananasToSpawn + "~", 1500,
                    new Point(position.x, position.y - 100), new Point(0, -2), 255, 255, 255);
                break;
            }
        }

        // Only drops that went through onSpawnHook reset the player.
        if (isConsumed2) {
            ViewGameplay.getPlayerJA4().reset();
        }
    }

    // ==========================================================================
    // VFX / HUD
    // ==========================================================================

    @Override
    public void calculateHudTarget(Point targetPosition) {
        // Gem and health drops target fixed HUD spots given in screen space: 24 to the right of
        // the gem container, or (baseX + 67, 67) for health. Both are converted to world
        // coordinates.
        if (type == types.gem) {
            float targetX = HUDContainerGems.getInstance().x + 24;
            float targetY = HUDContainerGems.getInstance().y;
            // Convert HUD screen coordinates to world space
            targetPosition.x = Utility.screenToWorldX(targetX);
            targetPosition.y = Utility.screenToWorldY(targetY);
        } else if (type == types.health) {
            float targetX = HUDManagerJA4.baseX + 67;
            float targetY = 67;
            // Convert HUD screen coordinates to world space
            targetPosition.x = Utility.screenToWorldX(targetX);
            targetPosition.y = Utility.screenToWorldY(targetY);
        } else {
            super.calculateHudTarget(targetPosition); // Default behavior for other types
        }
    }

    @Override
    public void playCollectVfx() {
        if (!collectibleVfxPlayed) {
            // The effect is looked up by the hashed name "collect_" plus the type, for example
            // "collect_gem".
            VFX.createVFX(PlatformService.hashAndStore("collect_" + type.toString()), position, false, 1, this);
            collectibleVfxPlayed = true;

            // Gem pickups also play a sound
            if (type == types.gem) {
                // Needs gemSoundPool to have been filled by loadSounds; after resetVariantPool it
                // is null.
                SoundManager.playSoundLooped((Integer) gemSoundPool.take(), false);
            }
        }
    }

    // ==========================================================================
    // TIMERS
    // ==========================================================================

    public final boolean hasTimers() {
        // Only initTimers with a real lifetime builds lifeTimer, so null means the drop is
        // permanent.
        return lifeTimer != null;
    }

    /**
     * Drives the lifespan warning for timed drops of any type. Blinking starts when elapsed whole
     * seconds equal timerOffset, hide flips on each blinkTimer tick, and a pickupTimer tick makes
     * the sprite solid again.
     */
    public void updateMagnet() {
        // Start blinking once the elapsed lifetime reaches the warning window
        if (lifeTimer.getElapsedSecondsWhole() == timerOffset) {
            pickupTimer.end();
            blinkTimer.end();
        }

        // Blink warning ended → back to solid
        if (pickupTimer.tick()) {
            pickupTimer.stop();
            hide = false;
        }

        // Toggle blink during warning window
        if (blinkTimer != null && blinkTimer.tick()) {
            hide = !hide;
        }
    }

    public void removeIfExpired() {
        // Runs each update before updateMagnet. Once lifeTimer ticks, it is stopped and the drop
        // is flagged for removal.
        if (lifeTimer.tick()) {
            lifeTimer.stop();
            setRemove(true);
        }
    }

    private void stopTimers() {
        // initTimers builds all three timers together, so checking pickupTimer covers all of them.
        if (pickupTimer != null) {
            pickupTimer.stop();
            lifeTimer.stop();
            blinkTimer.stop();
        }
    }

    /* magnet collectables */
    public final void startMagnet() {
        // Collisions are set to be ignored before magnetizing; in update, delayTimer then bounds
        // the 70%-scale phase.
        collision.setTag("ignoreCollisions");
        isMagnetized = true;
        delayTimer.end();
    }

    // ==========================================================================
    // GLOW VFX
    // ==========================================================================

    public final int getGlowId(types type) {
        // Every enum value has a glow ID; -1 is returned only for a value outside the switch.
        switch (type) {
            case magnet:          return VFX.MAGNET_GLOW;
            case health:          return VFX.HEALTH_GLOW;
            case gem:             return VFX.GEM_GLOW;
            case bunchOfGems:     return VFX.BUNCH_OF_GEMS_GLOW;
            case bunchOfBananas:  return VFX.BUNCH_OF_BANANAS_GLOW;
            default:              return -1;
        }
    }

    public final void createGlow() {
        // Keeps an existing glow, so update can call this on every frame without building
        // duplicates.
        if (glowVFX != null) return;
        if (getGlowId(type) == -1) return;

        // Health drops use the glow2 sprite; all other types use glow1.
        if (type == types.health) {
            String path = Utility.normalizePath("Images/GameObjects/collectibles/glow2/glow2");
            glowVFX = SpriteVFX.createVFX(
                PlatformService.hashAndStore(path), position.x, position.y,
                false, -1, 0, 2f, false, this
            );
        } else {
            String path = Utility.normalizePath("Images/GameObjects/collectibles/glow1/glow1");
            glowVFX = SpriteVFX.createVFX(
                PlatformService.hashAndStore(path), position.x, position.y,
                false, -1, 0, 2f, false, this
            );
        }

        if (glowVFX != null) {
            // The glow starts hidden, and update copies the drop's hide flag onto it.
            glowVFX.hide = true;
        }
    }

    public final void releaseGlow() {
        // Flags the sprite for removal and clears the reference, so createGlow can build a new one
        // later.
        if (glowVFX != null) {
            glowVFX.setRemove(true);
            glowVFX = null;
        }
    }

    /**
     * The glow exists only while the drop is awake: it is created on wake and released on destroy
     * or sleep.
     */
    @Override public void onAwake()   { super.onAwake();   createGlow();   }
    @Override public void onDestroy() { super.onDestroy();  releaseGlow();  }
    @Override public void onSleep()   { super.onSleep();    releaseGlow();  }

    // ==========================================================================
    // PAINT
    // ==========================================================================

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPosition) {
        // The glow is painted before the drop so that it sits beneath it.
        if (glowVFX != null) glowVFX.paintSprite(polygonSpriteBatch, cameraPosition);
        super.paint(polygonSpriteBatch, cameraPosition);
    }

    // ==========================================================================
    // UPDATE
    // ==========================================================================

    @Override
    public void update() {
        super.update();

        if (autoMove) {
            // Auto-moving drops also shift by the player's autoMoveSpeed on every update, after
            // the base update.
            this.position.x += ViewGameplay.getPlayerJA4().autoMoveSpeed;
        }

        // Glow follows this drop
        if (isBusy()) releaseGlow();
        else createGlow();

        // A busy drop releases its glow and gets a new one once it is no longer busy. The glow's
        // rotation grows by 1.2 per update, its position tracks the drop, its drawOrder stays one
        // below, and it shares the drop's hide flag.
        if (glowVFX != null) {
            glowVFX.rotation += 1.2f;
            glowVFX.position.x = position.x;
            glowVFX.position.y = position.y;
            glowVFX.drawOrder  = drawOrder - 1f;
            glowVFX.hide       = hide;
        }

        // Magnet slide toward player
        if (isMagnetized) {
            // delayTimer is stopped once it ticks, which moves the drop into the shrink-and-remove
            // branch below.
            if (delayTimer.tick()) delayTimer.stop();

            // A dead player ends the magnet phase early. lerpSnapZero drives the scale toward 0;
            // once it reads exactly 0, the player's slide is released and the drop is removed.
            if (!delayTimer.isRunning() || ViewGameplay.getPlayerJA4().currentHP <= 0) {
                // Shrink and vanish
                setScale(Utility.lerpSnapZero(getScaleX(), 0.1f));
                if (getScaleX() == 0) {
                    ViewGameplay.getPlayerJA4().setSliding(false);
                    setRemove(true);
                }
            } else {
                // Shrink phase — only while magnet is live and player is alive
                setScale(Utility.lerp(getScaleX(), baseScale * 0.7f, 0.1f));

                // Lock player into slide when the drop reaches them
                if (Utility.pointDistance(position, ViewGameplay.getPlayerJA4().cameraFollowPoint) < 20f
                        && !ViewGameplay.getPlayerJA4().isSliding()
                        && !shouldRemove()) {
                    // Once the drop is within 20 units of cameraFollowPoint, this locks the
                    // player's slide. The slide is released when the drop has shrunk to 0.
                    ViewGameplay.getPlayerJA4().setSliding(true);
                }
            }

            // Slide position toward player cameraTarget
            position.x = Utility.lerp(position.x, ViewGameplay.getPlayerJA4().cameraFollowPoint.x, easeFactor);
            position.y = Utility.lerp(position.y, ViewGameplay.getPlayerJA4().cameraFollowPoint.y, easeFactor);
            // easeFactor rises by 0.001 per update from 0.08, so the chase tightens and reaches
            // the cap of 1 after 920 updates, when each lerp lands right on the follow point.
            easeFactor += 0.001f;
            if (easeFactor >= 1.0f) easeFactor = 1.0f;
        }

        // Expiry is checked before the blink step, and permanent drops skip both.
        if (hasTimers()) {
            removeIfExpired();
            updateMagnet();
        }
    }

    @Override
    public boolean shouldUpdateGridCell() {
        // Always false here, even for drops that slide or auto-move.
        return false;
    }


    // ==========================================================================
    // PLAYER STATE REFRESH
    // ==========================================================================

    public final void refreshPlayerState() {
        // Minecart players keep their current state.
        if (ViewGameplay.getPlayerJA4().playerType == PlayerJA4.PlayerType.MINECART) return;

        int stateId = ViewGameplay.getPlayerJA4().stateManager.currentState.stateId;
        // The listed state IDs are left as they are. ID 22 must be the swim state, because it is
        // cast to PlayerStateSwim to play its surface animation.
        switch (stateId) {
            case 11:
            case 14:
            case 17:
            case 29:
            case 19:
            case 20:
            case 23:
                break;
            case 22:
                PlayerStateSwim swimState = (PlayerStateSwim) ViewGameplay.getPlayerJA4().stateManager.currentState;
                swimState.playSurfaceAnimation();
                break;
            default:
                // Any other state falls back to the default state for the player type, unless the
                // player is attached to an entity.
                if (ViewGameplay.getPlayerJA4().stateManager != null && ViewGameplay.getPlayerJA4().attachedEntity == null) {
                    ViewGameplay.getPlayerJA4().stateManager.changeState(ViewGameplay.getPlayerJA4().stateManager.getDefaultStateForType());
                }
                break;
        }
    }

    /** Called when bonus area gem is collected. */
    public final void onBonusCollected() {
        ViewGameplay.showBonusMessage();
    }
}
