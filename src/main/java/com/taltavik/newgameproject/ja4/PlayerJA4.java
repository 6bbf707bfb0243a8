/*
 * Player entity for this game mode: the constructor loads tuning from a shared key-value config,
 * builds the skin skeleton, jump-animation pools, timers and chasing slots, and update then runs
 * one frame. Each frame reads the controller and handles leaving water and recoil. It then runs a
 * probe sequence chosen by playerType (gravity, then ceiling, ground and wall polygons from
 * PolygonMap), checks for crushing, lets PlayerStateManager resume, and ends with animation,
 * timers, level-clear and health-pickup logic. Contacts arrive through onCollision, which sorts
 * entities by ID and hands most of them to handlers that switch states. The static activePlayer is
 * set on construction, and several methods read it in place of this.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.gamemanager.ChasingSlot;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.NumberPool;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.SwingingVine;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraAutoScroll;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.controller.DpadController;
import com.taltavik.gamemanager.decorations.DecorationPolygonMoving;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Fruit;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.PlatformGameObject;
import com.taltavik.newgameproject.beatemup.PlatformGameObjectSpine;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ja4.gameobjects.Cannon;
import com.taltavik.newgameproject.ja4.gameobjects.SwingObject;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateCannonInside;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateHurt;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateShootOnPathAbstract;
import com.taltavik.newgameproject.player.ButtonListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.sf2.RemoteConfigJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.HashSet;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerJA4 extends Player {
    /** When true, the player is drawn and cannot jump while on a vine. */
    public static boolean vineLock;
    /** Set while the player leaves a bonus area; entities freeze meanwhile (Entity reads it). */
    public static boolean isExitingBonusArea;
    /**
     * Read in loadConfig from the map attribute of the same name; false when the attribute is
     * missing, as is respawnInCenterOfScreen below.
     */
    public boolean keepConstantSpeed;
    public boolean respawnInCenterOfScreen;
    /**
     * Set only through setSliding and read by isSliding; paintDebug draws slideLookPoint while it
     * is true.
     */
    public boolean sliding;
    public boolean minecartWaterMode;
    /**
     * While true, walls still stop the player but probeWall does not push it out, the ground check
     * and solid-ceiling handling are skipped, grills and platforms are ignored, and damaging water
     * is handled without swimming. The float "lock" switch event sets it only for a value of
     * exactly 1.
     */
    public boolean movementLocked;
    /**
     * Minecart-on-water flag: false once the cart settles on the surface line in update, true
     * while it is rising toward that line.
     */
    public boolean minecartInAir;
    /**
     * Set by pickUpBoulder only for an unbroken boulder; the breakBoulder switch event
     * dereferences it, so it must be set before that event arrives.
     */
    public PlayerBoulder heldBoulder;
    public boolean specialMovement;
    /**
     * Slide speed of the wall found by probeSlideWall: the poly's own wallSlideSpeed, or the
     * config wallSlideSpeed when the poly holds -999.
     */
    public float currentWallSlideSpeed;
    /**
     * While true and no recoil is active, update moves the player in x toward the EnemyCustomAnim
     * recoil point at a speed that decays 3% per frame from 9, and clears the flag once that speed
     * is 0.1 or less.
     */
    public boolean recoiling;
    /**
     * Wall found by probeSlideWall; the player is added to its playersOnTop and removed at the
     * start of the next probe, so the list holds the player only for the current wall.
     */
    public CollisionPoly wallPoly;
    public boolean canSwimForward;
    public float recoilSpeed;
    /**
     * Y recorded on landing: centre plus half the collision height in checkGroundCollision, the
     * new centre alone when landing on a platform object.
     */
    public float lastGroundY;
    public boolean cycleGunsPressed;
    /**
     * Set by updateSurroundings out of water, from probes 10 px above the head, 10 px below the
     * feet and 5 px past the half width in the moving direction; updateGrillState needs
     * ceilingAbove before it takes a grill.
     */
    public boolean ceilingAbove;
    public VFX chargeVFX;
    public boolean groundBelow;
    public boolean wallAhead;
    /**
     * Floor angle from snapToGround before the moving direction is applied; applyJumpVelocity
     * turns it into a downward speed along a slope.
     */
    public float rawGroundAngle;
    /**
     * Cleared at the start of each checkCeilingCollision and set only for a solid ceiling the head
     * was placed under.
     */
    public CollisionPoly ceilingPoly;
    public boolean jumpedOverEnemy;
    /**
     * Walls probeWall met on the right and left this frame; checkHorizontalCollision clears both
     * first, and both crush checks need the two at once.
     */
    public CollisionPoly rightWallPoly;
    public float savedVelocityX;
    public CollisionPoly leftWallPoly;
    public int spareCounter;
    /**
     * Vine ceiling the player hangs from, set by checkCeilingCollision together with ledgeAngle
     * (its angle, 90 stored as 0).
     */
    public CollisionPoly hangPoly;
    public boolean wallSlideReady;
    public boolean hangingFromCeiling;
    public boolean autoShootEnabled;
    public boolean movingAlongCeiling;
    public float ledgeAngle;
    public boolean onMovingSurface;
    public boolean crushed;
    public float vineSpeed;
    public boolean ceilingGrabCooldown;
    public boolean touchingEnemy;
    /**
     * Two speeds parsed from a comma list such as "5,5"; swimSpeeds, flySpeeds and
     * swimSprintSpeeds below are filled the same way.
     */
    public float[] grillSpeeds;
    public boolean onSpecialSurface;
    /**
     * Updates since lastSafePosition was last saved; it keeps counting past safePositionInterval
     * while saving is not allowed, so the first allowed update saves at once.
     */
    public int safePositionCounter;
    public float[] swimSpeeds;
    public float surfaceMaxSpeed;
    public float[] swimSprintSpeeds;
    public int headProbeOffset;
    public float[] flySpeeds;
    public Timer ceilingGrabCooldownTimer;
    public boolean surfing;
    public Timer swingTimer;
    /**
     * Spawn info kept when respawnAt uses a spawn point whose spawnEntity has ID 9991.
     */
    public Respawner.SpawnPointInfo pendingSpawn;
    public boolean surfingOnWave;
    public Timer cannonTimer;
    /**
     * Point 110 px ahead of the player along its velocity while in water; updateSurroundings sets
     * it and paintDebug draws a line to it.
     */
    public float swimProbeX;
    /**
     * Most negative vertical speed (the upward limit, as y grows downward here) that the surf
     * branch of applyGravity allows while jump is held.
     */
    public float maxSurfUpwardSpeed;
    public float surfaceSpeed;
    public float swimProbeY;
    public boolean inWater;
    public float surfaceAcceleration;
    public boolean isFlying;
    public SwingObject currentSwing;
    public boolean spareFlag;
    public Cannon currentCannon;
    /**
     * Health pickup spawned by update; while it exists no other is spawned, and its removal
     * restarts healthSpawnTimer.
     */
    public Fruit healthPickup;
    public float wallJumpSpeed;
    public WaterGameObject currentWater;
    public boolean squashed;
    /**
     * A plain float from the config key wallJumpRestrictTimer, not a Timer.
     */
    public float wallJumpRestrictTimer;
    public SwingingVine currentVine;
    /**
     * maxVelocityY as loadSpeedConfig left it, scaled by the player's x scale.
     */
    public float baseMaxVelocityY;
    public float wallJumpInertia;
    /**
     * In the surf branch of applyGravity, gravityFactorUp scales the downward pull when jump is
     * not held, gravityFactorDown the upward push while it is.
     */
    public float gravityFactorUp;
    public float wallJumpHeight;
    public float gravityFactorDown;
    public float wallSlideSpeed;
    public Timer stunCooldownTimer;
    /**
     * Separate skeleton drawn behind the player while surfing; its six bones follow waterTrailRoot
     * with lagging heights.
     */
    public SpineSkeleton waterTrailSkeleton;
    public float jumpOverDamage;
    public boolean attackLocked;
    public Bone waterTrailRoot;
    public float jumpHeightWater;
    public float pathSpeed;
    public Bone[] waterBones;
    public float surfWaveJumpHeight;
    /**
     * True between startWaterTrail and stopWaterTrail; updateWaterTrail switches it from isSurfing
     * every update.
     */
    public boolean waterTrailActive;
    public float glideGravityFactor;
    /**
     * canHit opens on animation event 10 and update closes it after 8 counted frames or whenever
     * the player is outside state 7; hitFrameCounter counts those frames and holds -999 once the
     * window has closed.
     */
    public boolean canHit;
    public float[] waterTrailY;
    public float glideStartSpeedThreshold;
    public int hitFrameCounter;
    public Timer waterTrailTimer;
    public float glideTimeToReachUpwardSpeed;
    /**
     * Hashed ids of skeleton animations whose names contain standJump, runJump, doubleJump,
     * surf_ground_jump or surf_water_jump, built by initJumpPools; the get...JumpAnim methods take
     * from them.
     */
    public NumberPool standJumpPool;
    /**
     * getScaleX() raised to 0.6; loadSpeedConfig multiplies both jump heights by it, so a scale of
     * 2 raises jumps by about 1.52 rather than 2.
     */
    public float jumpScaleFactor;
    public float glideMaxUpwardSpeed;
    public NumberPool runJumpPool;
    /**
     * Scale that update eases toward by 10% per frame; the float setScale switch event changes it.
     */
    public float targetScale;
    public float glideDuration;
    public NumberPool doubleJumpPool;
    /**
     * While it runs, updateGrillState only releases the grill, so no grill can be taken; pauseFor
     * sets its length.
     */
    public Timer leaveGrillTimer;
    public float spareValue;
    public NumberPool surfGroundJumpPool;
    public boolean isFloating;
    public NumberPool surfWaterJumpPool;
    /**
     * Fraction taken from or added to minecartSpeed for speed segments 1 and 2 in
     * getMinecartSpeed.
     */
    public float minecartSpeedingFactor;
    public boolean forceSprint;
    public int speedSegment;
    public boolean hasSurfboard;
    public boolean respawnOnCameraSquash;
    public boolean sprintInput = false;
    /**
     * Multiplies the vertical speed of a non-NORMAL player when it first enters water.
     */
    public float minecartWaterBounce = 1.2F;
    /**
     * Step and target of velocity.y while the minecart rises back to the water surface line in
     * update.
     */
    public float minecartWaterRiseSpeed = 0.8F;
    public float minecartWaterRiseTarget = -10.0F;
    /**
     * Multiplies the minecart movementSpeed while inWater.
     */
    public float waterSpeedFactor = 0.7F;
    /**
     * Runs for 0.1 s after leaving water; meanwhile onCollision_Water ignores water and
     * checkHorizontalCollision skips wall probes.
     */
    public Timer waterExitTimer = new Timer(0.1F);
    /**
     * -999 means no override; onCollision_Water saves drawOrder here once before drawing the
     * player behind the water, and clearDrawOrderOverride restores it.
     */
    public float savedDrawOrder = -999.0F;
    /**
     * Started by playDeathMusic; when it ends after 8 s, update resumes the paused music.
     */
    public Timer musicResumeTimer = new Timer(8.0F);
    public Enemy lastDefeatedEnemy = null;
    /**
     * Updates between saves of lastSafePosition.
     */
    public int safePositionInterval = 20;
    /**
     * Bounce strength handed to the knockback state, written just before enterKnockback; -999
     * until a hurt floor or water sets it.
     */
    public float knockbackForce = -999.0F;
    /**
     * Started by each water entry; the exit splash in update is skipped while it runs, so a quick
     * in-and-out gives a single splash.
     */
    public Timer splashTimer = new Timer(0.2F);
    /**
     * Cooldown after a health pickup is removed; the constructor replaces both defaults with the
     * level's healthSpawnCooldownInSeconds and healthSpawnMinHP.
     */
    public Timer healthSpawnTimer = new Timer(11.0F);
    public float healthSpawnThreshold = 2.0F;
    /**
     * Scratch vectors reused by the recoil code in update.
     */
    public Vector2 playerVector = new Vector2();
    public Vector2 recoilVector = new Vector2();
    /**
     * Per-call rotation change while floating: minus 0.08 times |velocity.x| plus 0.01 times
     * velocity.y.
     */
    public float floatRotationFactorX = 0.08F;
    public float floatRotationFactorY = 0.01F;
    /**
     * Selects the physics branch in update; changed by the setType and zeroGFloating switch
     * events.
     */
    public PlayerType playerType = PlayerType.NORMAL;
    /**
     * Scratch list refilled by each getFreeChasingSlot call.
     */
    public ArrayList freeChasingSlots = new ArrayList<>();
    /**
     * Direction input, with components of ±0.7 or 0 from buttons, or dpad values; update may make
     * it the dpad's own Point, after which writes to it reach that Point.
     */
    public Point inputDirection;
    /**
     * While it runs, snapToGround refuses floors and checkCeilingCollision ignores solid ceilings.
     */
    public Timer groundIgnoreTimer;
    /**
     * While it runs, the surf branch of applyGravity treats jump as released.
     */
    public Timer jumpBlockTimer;
    /**
     * Started when the player is squashed; when it ends, updateTimers respawns a living player and
     * clears squashed and ignoreCollisions.
     */
    public Timer squashRespawnTimer;
    /**
     * Screen-fixed position in world units, set by the screenPosition switch events; -999 means
     * unused.
     */
    public float screenPositionX;
    public float screenPositionY;
    /**
     * Probe points of probeSlideWall for paintDebug, cleared every update.
     */
    public ArrayList wallProbePoints;
    /**
     * Objects already hit by contact in the current attack; canDamageOnContact refuses them until
     * clearTouchedObjects.
     */
    public ArrayList touchedObjects;
    /**
     * Debug trail: a position is appended each update while Debug.recordTrail is set, and pressing
     * DOWN clears both lists.
     */
    public ArrayList trailPoints;
    public ArrayList extraTrailPoints;
    /**
     * Offset of the four fixed chasing slots, and the half side of the square in which extra slots
     * are placed.
     */
    public final int chasingSlotDistance;
    public final Bone vfxBone;
    public final Bone vfxBone2;
    /**
     * Point eased 10% per frame toward 100 px behind the facing and 100 px above the player;
     * paintDebug draws it while sliding.
     */
    public Point slideLookPoint;
    /**
     * VFX id used for sliding, switched between land and water versions by the setSlidingVFX
     * event.
     */
    public int slidingVFX;
    /** The player being updated; set when a player is built. */
    public static PlayerJA4 activePlayer;
    /** Values read from the player config by loadFromMapInfo and the jump setup. */
    public static float sprintSpeed;
    /**
     * Falls back to Player.runSpeed as it stands when loadConfig runs if the config lacks
     * minecartSpeed.
     */
    public static float minecartSpeed;
    public static float minecartMaxVelocityY;
    public static float minecartGravity;
    public static float blinkCounterTime;
    public static float hurtBlinkTime;
    public static float idleTime;
    public static float secondJumpHeight;
    /**
     * Floor found by snapToGround; only polys with isGroundCollider are kept, and resetGroundState
     * clears it at each ground check.
     */
    public CollisionPoly groundPoly;
    /**
     * Grill the player is on, set by updateGrillState; isOnLadder reports it.
     */
    public CollisionPoly grillPoly;
    /**
     * Point the camera follows; it is created in initFromMapInfo, so code that moves it needs that
     * call first.
     */
    public Point cameraFollowPoint;
    /**
     * Respawn fallback saved by updateIdleState, 100 px below the centre at the time (y grows
     * downward).
     */
    public Point lastSafePosition;
    public Point startPosition;
    public Bone pickUpBone;
    public Bone impactBone;
    public GameObject pickableObject;
    public EnemyJA4 pickedUpEnemy;
    public Timer pickUpTimer;
    public Timer hurtBlinkTimer;
    /**
     * Set by onPlatformCollision and landOnBoundingBox and cleared near the end of each update;
     * checkGroundCollision falls back to it for isOnGround.
     */
    public boolean onPlatformObject;
    /**
     * While true, the ceiling, ground and wall checks return at once; set while squashed.
     */
    public boolean ignoreCollisions;
    /**
     * Set by levelClear; update acts on it and clears it once the player's state lets the clear go
     * ahead.
     */
    public boolean levelCleared;
    public boolean levelActive;
    public boolean nearPickable;
    public boolean touchingSwitch;
    public boolean onVine;
    /**
     * True until the first update, which calls saveOldParameters once and clears it.
     */
    public boolean shouldSaveOldParameters = true;
    public boolean useLastTouchedSpawnPoint;
    public boolean readyToLaunch;
    public boolean boostedJump;
    public boolean jumpHeld;
    public boolean wallJumping;
    public boolean diedOnPlatform;
    public boolean wasDiedOnPlatform;
    public boolean isInsideBoulder;
    /** Whether the player stays on the grill when hurt there (map attribute). */
    public boolean stickToGrillDuringHurt = true;
    public boolean isProtected;
    /**
     * From the level's playerLives in view 500, or 1 when the level gives -999.
     */
    public int lives;
    public int slideDirection;
    public float slopeAngle;
    public float vineClimbSpeed;
    public float throwSpeed;
    public float throwHeight;
    public float cameraFollowSpeed;
    /**
     * Recomputed each update with computeJumpOffset: the first jump's height, and the first plus
     * the second.
     */
    public float firstJumpHeight;
    public float totalJumpHeight;
    public float maxFallSpeed;
    /** Scales the vertical speed of a wall jump; 1 leaves it unchanged. */
    public float boostJumpMultiplier = 1.0f;
    /** Jump multiplier of a launch (cannon, spring); -999 when the next jump is not a launch. */
    public float launchJumpMultiplier = -999f;

    /**
     * Order matters: loadConfig sets the static blink times that initialize turns into timers, and
     * initSkinAnimation must come before initCollision and the bone lookups, which read its
     * skeleton.
     */
    public PlayerJA4(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        this.entityMapInfo = entityMapInfo;
        // Set first, so any method reached during construction that reads activePlayer sees this
        // player.
        activePlayer = this;
        playerJA4 = this;
        inputDirection = new Point();
        // Idle until started; snapToGround and the ceiling check consult it.
        groundIgnoreTimer = new Timer(Timer.toSeconds(10.0F));
        jumpBlockTimer = new Timer(0.2F);
        squashRespawnTimer = new Timer(0.2F);
        loadConfig(entityMapInfo);
        initialize();
        initSkinAnimation();
        animation.setSpeed(1.0F);
        initCollision();
        collision.setCollisionTag("playerLayer");
        screenPositionX = -999.0F;
        screenPositionY = -999.0F;
        // Only in view 500 are HP and lives taken from the level, where -999 means unset. A
        // playerHp of 3 gives currentHP and maxHP of 3; an unset value or an exception while
        // reading gives 5.
        if (GameManager.currentView.viewId == 500) {
            try {
                int hp = LevelInfo.getCurrentLevel().playerHp;
                if (hp != -999) {
                    currentHP = maxHP = hp;
                } else {
                    currentHP = 5.0F;
                    maxHP = 5.0F;
                }
            } catch (Exception e) {
                currentHP = 5.0F;
                maxHP = 5.0F;
                e.printStackTrace();
            }
            // Lives come from the level's playerLives, or 1 when it is -999.
            try {
                int levelLives = LevelInfo.getCurrentLevel().playerLives;
                if (levelLives != -999) {
                    lives = levelLives;
                } else {
                    lives = 1;
                }
            } catch (Exception e) {
                currentHP = 1.0F;
                maxHP = 1.0F;
                e.printStackTrace();
            }
        }
        // initialize does not allocate this point, and onInitialized and updateIdleState write
        // into it.
        lastSafePosition = new Point();
        stateManager = new PlayerStateManager(this);
        wallProbePoints = new ArrayList<>();
        touchedObjects = new ArrayList<>();
        trailPoints = new ArrayList<>();
        extraTrailPoints = new ArrayList<>();
        // The first slot, at offset 0, is the only one marked active and is what
        // getPrimaryChasingSlot returns while it has no target; four more sit 200 px above, below,
        // left and right.
        chasingSlotArrayList = new ArrayList<>();
        ChasingSlot slot = new ChasingSlot(0.0F, 0.0F, this);
        slot.active = true;
        chasingSlotArrayList.add(slot);
        chasingSlotDistance = 200;
        chasingSlotArrayList.add(new ChasingSlot(0.0F, -200, this));
        chasingSlotArrayList.add(new ChasingSlot(0.0F, 200, this));
        chasingSlotArrayList.add(new ChasingSlot(-200, 0.0F, this));
        chasingSlotArrayList.add(new ChasingSlot(200, 0.0F, this));
        // Skin bones found by name: pickUp anchors carried objects, impact gives the melee VFX
        // height, and vfxCode anchors spawnBoltVFX.
        pickUpBone = animation.spineSkeleton.skeleton.findBone("pickUp");
        impactBone = animation.spineSkeleton.skeleton.findBone("impact");
        vfxBone = animation.spineSkeleton.skeleton.findBone("vfxCode");
        vfxBone2 = animation.spineSkeleton.skeleton.findBone("vfxCode2");
        pickUpTimer = new Timer(0.5F);
        readLightAttributes();
        // Starts at the current position; update then eases it each frame.
        slideLookPoint = new Point(position.x, position.y);
        slidingVFX = Constants.VFX.PLAYER_SLIDE;
        Lights.enableRuntimeLight(this);
        targetable = true;
        // Level values replace the field defaults of 2 HP and 11 s.
        healthSpawnThreshold = LevelInfo.getCurrentLevel().healthSpawnMinHP;
        healthSpawnTimer = new Timer(LevelInfo.getCurrentLevel().healthSpawnCooldownInSeconds);
    }

    /**
     * Loads the current profile skin at BitmapCacher.playerScale, makes swimRotation the
     * animation's target bone, starts STAND, then builds the jump pools and mixing rules, which
     * both need the skeleton. A separate water-trail skeleton at 0.3 scale loops idle, and its
     * bones water1 to water6 are stored in order for updateWaterTrail.
     */
    private void initSkinAnimation() {
        VFXData.loadParticleEffect("sideConfetti/1");
        SkeletonResources resources = new SkeletonResources("Images/GameObjects/Player/Skin/" + PlayerProfile.getCurrentSkinName(),
                BitmapCacher.playerScale);
        // The root bone is scaled each update to the player's x scale.
        rootBone = (this.animation = new SkeletonAnimation(this, resources)).spineSkeleton.skeleton.getRootBone();
        boundingBoxBone = this.animation.spineSkeleton.skeleton.findBone("boundingbox");
        ((SkeletonAnimation) this.animation).setTargetBone("swimRotation");
        int idleAnimation = Constants.playerConstants.STAND;
        animation.setAnimation(idleAnimation, false, -1);
        initJumpPools();
        loadAnimationMixing();
        (waterTrailSkeleton = new SpineSkeleton(null,
                new SkeletonResources("Images/GameObjects/Player/Skin/P1/skeleton_waterTrail", 0.3F))).setAnimationByNameLooped("idle", true);
        // Bone of the player skeleton on which the trail skeleton is placed.
        waterTrailRoot = this.animation.spineSkeleton.skeleton.findBone("waterTrail");
        waterBones = new Bone[6];
        waterTrailY = new float[6];
        for (int i = 0; i < waterBones.length; i++) {
            Skeleton skeleton = waterTrailSkeleton.skeleton;
            waterBones[i] = skeleton.findBone("water" + (i + 1));
        }
        waterTrailTimer = new Timer(0.01F);
    }

    /**
     * Puts each skeleton animation into one category, by the first of these substrings its name
     * contains, in this order: standJump, runJump, doubleJump, surf_water_jump, surf_ground_jump;
     * a name such as runJump_2 goes to the run pool. Names are hashed and stored through
     * PlatformService.hashAndStore, copied into Integer arrays and wrapped in NumberPools. A
     * category with no matching animation gets a pool over an empty array.
     */
    private void initJumpPools() {
        ArrayList standJumps = new ArrayList<>();
        ArrayList runJumps = new ArrayList<>();
        ArrayList doubleJumps = new ArrayList<>();
        ArrayList surfWaterJumps = new ArrayList<>();
        ArrayList surfGroundJumps = new ArrayList<>();
        Array animations = animation.spineSkeleton.skeleton.getData().getAnimations();
        for (int i = 0; i < animations.size; i++) {
            com.esotericsoftware.spine.Animation spineAnimation = (com.esotericsoftware.spine.Animation) animations.get(i);
            String name = spineAnimation.getName();
            if (name.contains("standJump")) {
                standJumps.add(PlatformService.hashAndStore(spineAnimation.getName()));
            } else if (name.contains("runJump")) {
                runJumps.add(PlatformService.hashAndStore(spineAnimation.getName()));
            } else if (name.contains("doubleJump")) {
                doubleJumps.add(PlatformService.hashAndStore(spineAnimation.getName()));
            } else if (name.contains("surf_water_jump")) {
                surfWaterJumps.add(PlatformService.hashAndStore(spineAnimation.getName()));
            } else if (name.contains("surf_ground_jump")) {
                surfGroundJumps.add(PlatformService.hashAndStore(spineAnimation.getName()));
            }
        }
        // Each list is copied into an array because the NumberPool constructor is given an array.
        Integer[] standJumpIds = new Integer[standJumps.size()];
        for (int i = 0; i < standJumpIds.length; i++) {
            standJumpIds[i] = (Integer) standJumps.get(i);
        }
        Integer[] runJumpIds = new Integer[runJumps.size()];
        for (int i = 0; i < runJumpIds.length; i++) {
            runJumpIds[i] = (Integer) runJumps.get(i);
        }
        Integer[] doubleJumpIds = new Integer[doubleJumps.size()];
        for (int i = 0; i < doubleJumpIds.length; i++) {
            doubleJumpIds[i] = (Integer) doubleJumps.get(i);
        }
        Integer[] surfGroundJumpIds = new Integer[surfGroundJumps.size()];
        for (int i = 0; i < surfGroundJumpIds.length; i++) {
            surfGroundJumpIds[i] = (Integer) surfGroundJumps.get(i);
        }
        Integer[] surfWaterJumpIds = new Integer[surfWaterJumps.size()];
        for (int i = 0; i < surfWaterJumpIds.length; i++) {
            surfWaterJumpIds[i] = (Integer) surfWaterJumps.get(i);
        }
        standJumpPool = new NumberPool<>(standJumpIds);
        runJumpPool = new NumberPool<>(runJumpIds);
        doubleJumpPool = new NumberPool<>(doubleJumpIds);
        surfWaterJumpPool = new NumberPool<>(surfWaterJumpIds);
        surfGroundJumpPool = new NumberPool<>(surfGroundJumpIds);
    }

    /**
     * Starts the front red flash (passing false only for a source with ID 610), lowers currentHP
     * unless Debug.godMode is on, and clamps at 0, so 1 HP hit for 2.5 ends at 0. The
     * three-argument calls elsewhere reach a different overload.
     */
    private void applyDamage(float amount, Entity source) {
        ViewGameplay.getInstance().redEffectFront.start(source == null || source.ID != 610);
        if (!Debug.godMode) {
            currentHP -= amount;
        }
        if (currentHP < 0.0F) {
            currentHP = 0.0F;
        }
    }

    /**
     * Returns the player to its map position: HP to maxHP when asked, states reinitialised,
     * horizontal speed stopped, a small downward speed of 1 so the next ground probe reaches below
     * the feet, grounded unless surfing, and held controller input cancelled. Does nothing while
     * stateManager, position or entityMapInfo is null.
     */
    private void resetPosition(boolean restoreHealth) {
        if (stateManager != null && this.position != null && entityMapInfo != null) {
            if (restoreHealth) {
                currentHP = maxHP;
            }
            stateManager.initStates();
            float[] mapPosition = entityMapInfo.position;
            position.x = mapPosition[0];
            position.y = mapPosition[1];
            stopHorizontal();
            velocity.y = 1.0F;
            if (!surfing && !surfingOnWave) {
                isOnGround = true;
            }
            ControllerManager.cancelAll();
        }
    }

    /**
     * Handles contact with a WaterGameObject. Harmless water is ignored while its top lies more
     * than 50 px below the player's top (y grows downward): with the player's top at 100, a pool
     * whose top is at 160 is skipped and one at 140 is entered. Nothing happens during
     * waterExitTimer or at 0 HP.
     */
    private void onCollision_Water(GameObject object) {
        if ((!(object.top - top > 50.0F) || object.damage != 0.0F) && !waterExitTimer.isRunning() && !(currentHP <= 0.0F)) {
            // Touching the same water again on later frames does nothing.
            if (currentWater != null && object.UID == currentWater.UID) {
                return;
            }
            if (savedDrawOrder == -999.0F) {
                savedDrawOrder = drawOrder;
            }
            // Drawn one step behind the water so the water covers the player.
            drawOrder = object.drawOrder - 1.0F;
            // Only the first entry from outside water splashes, pushes the player and chooses swim
            // or bounce; damaging water goes to handleWaterDamage and returns before inWater or
            // currentWater is set.
            if (currentWater == null) {
                if (!isImmune) {
                    ((WaterGameObject) object).applySplashVelocity(this);
                }
                if (movementLocked) {
                    if (object.damage > 0.0F) {
                        handleWaterDamage((WaterGameObject) object);
                        return;
                    }
                } else if (!isFlying && !stateManager.isBusy()) {
                    // A flying or busy player is recorded in currentWater but does not swim, and
                    // inWater stays false.
                    if (object.damage > 0.0F) {
                        handleWaterDamage((WaterGameObject) object);
                        return;
                    }
                    // NORMAL players swim; other types have their vertical speed scaled by
                    // minecartWaterBounce (1.2 by default).
                    if (playerType == PlayerType.NORMAL) {
                        stateManager.enterSwim();
                    } else {
                        velocity.y *= minecartWaterBounce;
                    }
                    inWater = true;
                }
                splashTimer.start(false);
                VFX.createVFX(Constants.VFX.WATER_SPLASH, position.x, object.top, false, 1, this);
                SoundManager.play(335, false);
            }
            // Recorded even when swimming did not start, so later frames return early above.
            this.currentWater = (WaterGameObject) object;
        }
    }

    /**
     * Checks for a wall on side dir (1 right, -1 left) just beyond the collision box and resolves
     * it. The probe sits half the body width plus 3 px out, or 20 px in the moving direction when
     * sprinting or in a minecart, and out of water at the height velocity.y is about to carry the
     * centre to. With no hit out of water it retries above and below by blend times the body
     * height, for example 0.35 × 200 = 70 px. It returns false only for a blocking wall met while
     * movementLocked; otherwise a wall moves the player out and true is returned.
     */
    private boolean probeWall(float dir) {
        float width = collision.collisionSpineAABB.getCollision(boundingBoxIndex).getWidth();
        float sideOffset = dir == movingDirection && (playerType == PlayerType.MINECART || sprintInput) ? 20.0F : 3.0F;
        float probeY = position.y + (inWater ? 0.0F : velocity.y);
        float probeX = position.x + (width / 2.0F + sideOffset) * dir;
        float blend = !inWater && !this.isFlying ? 0.35F : 0.25F;
        if (playerType == PlayerType.MINECART) {
            blend = 0.15F;
        }
        float height = collision.getHeight();
        int flags = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPoly(probeX, probeY, flags);
        addDebugPoint(probeX, probeY);
        if (poly == null && !this.inWater) {
            float offset = blend * height;
            float upperY = probeY - offset;
            poly = PolygonMap.getInstance().getCollisionPoly(probeX, upperY, flags);
            addDebugPoint(probeX, upperY);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPoly(probeX, probeY + offset, flags);
            }
            addDebugPoint(probeX, probeY + offset);
        }
        // Grills, side-ignoring, pass-through and player-ignoring polys never count as walls.
        if (poly != null && !poly.isGrill && !poly.ignoresTopAndSide && !poly.isPassThroughSides && !poly.ignoresPlayer) {
            // Death and hurt-without-collision polys do not block; the latter damages.
            if (!poly.isDeath && !poly.isHurtNoCollision) {
                // Secret areas and switch activators are activated rather than blocking.
                if (!poly.isSecretArea && !poly.isSwitchActivator) {
                    // A hurt wall damages (shock walls with the second hurt type) and still
                    // blocks.
                    if (poly.isHurt) {
                        applyDamage(null, poly.damage, !poly.isShock ? 1 : 2);
                    }
                    if (movementLocked) {
                        return false;
                    }
                    // Nearest x crossing of the poly at its query row to the player's x; a
                    // crossing more than 150 px from the probe leaves the player where it is.
                    float wallX = Utility.nearestValue(poly.getXIntersections(poly.queryY), this.position.x);
                    float distance = Math.abs(probeX - this.position.x);
                    if (Math.abs(wallX - probeX) > 150.0F) {
                        return true;
                    }
                    // Places the player so the probe sits exactly on the wall: moving right with x
                    // 500, probe 543 and the wall at 540, x becomes 497.
                    this.position.x = wallX - distance * dir;
                    if (dir == 1.0F) {
                        rightWallPoly = poly;
                    } else {
                        leftWallPoly = poly;
                    }
                    // Speed is cut only when the wall is in the moving direction; a floating
                    // player loses it only while pushing toward the wall, and path or water
                    // movement keeps it.
                    if (dir == movingDirection) {
                        if (isFloating) {
                            if (dir == 1.0F && rightPressed || dir == -1.0F && leftPressed) {
                                velocity.x = 0.0F;
                            }
                        } else if (pathWay == null && !this.inWater) {
                            velocity.x = 0.0F;
                        }
                    }
                    return true;
                }
                poly.activate();
                return true;
            }
            if (poly.isHurtNoCollision) {
                applyDamage(null, poly.damage, !poly.isShock ? 1 : 2);
            }
        }
        return true;
    }

    public boolean isSliding() {
        return sliding;
    }

    public boolean isSwimming() {
        return inWater || isFlying;
    }

    /**
     * True only when the poly has a moving decoration whose movementSpeed is not zero.
     */
    public final boolean isOnMovingPoly(CollisionPoly poly) {
        DecorationPolygonMoving decoration = poly.movingDecoration;
        if (decoration == null) {
            return false;
        }
        return decoration.movementSpeed != 0.0F;
    }

    /**
     * Judges by the sign of the decoration's movementSpeed against the side of its centre the
     * player is on: right of the centre a positive speed counts, left of it a negative one. A poly
     * without a moving decoration gives false.
     */
    public final boolean isPlatformDescending(CollisionPoly poly) {
        DecorationPolygonMoving decoration = poly.movingDecoration;
        if (decoration == null) {
            return false;
        }
        if (position.x > decoration.position.x) {
            return decoration.movementSpeed > 0.0F;
        }
        return decoration.movementSpeed < 0.0F;
    }

    /**
     * Used by the leaveGrill switch event: for the given seconds updateGrillState drops grills and
     * takes none.
     */
    public final void pauseFor(float duration) {
        leaveGrillTimer.setDurationSeconds(duration);
        leaveGrillTimer.start(false);
    }

    @Override
    public void resetJumpCount() {
        super.resetJumpCount();
    }

    /**
     * Stops music and bullet spawners, disables this player's controller, retags the gameplay
     * player's collision as ignoreCollisions, then shows the end screen.
     */
    public void exitLevel() {
        levelActive = false;
        MusicManager.stop();
        BulletSpawner.deactivateAll();
        ControllerManager.disable(controllerIndex);
        ViewGameplay.getPlayer().collision.setCollisionTag("ignoreCollisions");
        ViewGameplay.showLevelEndScreen();
    }

    /**
     * Restarts immunity for hurtBlinkTime, teleports, and clears any cannon so its cooldown does
     * not block re-entry. A spawn point owned by an entity with ID 506 also passes the new
     * position to that SwingingVine's setCustomPositionForChild.
     */
    @Override
    public void respawnAt(Respawner.SpawnPointInfo spawnPoint, boolean restoreHealth) {
        startImmunity(PlayerJA4.hurtBlinkTime);
        onVine = false;
        ignoreCollisions = false;
        Point spawnPosition = spawnPoint.position;
        float x = spawnPosition.x;
        // Unless forceRespawn is set, the respawn is raised by getHitRange (1.8x the
        // centre-to-feet distance), so the feet do not spawn inside the floor.
        float y = spawnPosition.y - getHitRange();
        if (spawnPoint.forceRespawn) {
            Point exactPosition = spawnPoint.position;
            x = exactPosition.x;
            y = exactPosition.y;
        }
        teleportTo(x, y, restoreHealth);
        cannonTimer.stop();
        currentCannon = null;
        Entity parent = spawnPoint.spawnEntity;
        if (parent != null && parent.ID == 506) {
            ((SwingingVine) parent).setCustomPositionForChild(position);
        }
        Entity spawnParent = spawnPoint.spawnEntity;
        if (spawnParent != null && spawnParent.ID == 9991) {
            this.pendingSpawn = spawnPoint;
        }
        // The respawn here is instant (no respawn VFX, so respawnEnd is not reached).
        isRespawning = false;
    }

    /**
     * Fills tuning fields from the key-value player config. The file is read once into the static
     * Player.playerConfig, shared by every player, and a remote config replaces it whenever one
     * exists. Float.parseFloat accepts forms such as "0.2f"; keys read with get and no default
     * (jumpHeightWater, minecartGravity, and secondJumpHeight in loadSpeedConfig) must be present,
     * since parsing null throws. The map attributes of info give the per-instance flags.
     */
    public void loadConfig(EntityMapInfo info) {
        if (Player.playerConfig == null) {
            Player.playerConfig = LoadResources.loadKeyValueFile("Configs/GameObjects/Player/PlayerConfig.csv");
        }
        if (RemoteConfigJA4.getPlayerConfig() != null) {
            Player.playerConfig = RemoteConfigJA4.getPlayerConfig();
        }
        useEntityScaleForAnimEventVFX = true;
        respawnInCenterOfScreen = Boolean.parseBoolean((String) info.attributes.getOrDefault("respawnInCenterOfScreen", "false"));
        keepConstantSpeed = Boolean.parseBoolean((String) info.attributes.getOrDefault("keepConstantSpeed", "false"));
        PlayerJA4.sprintSpeed = Player.playerConfig.containsKey("sprintSpeed") ? Float.parseFloat((String) Player.playerConfig.get("sprintSpeed")) : 0.0F;
        PlayerJA4.minecartSpeed = Player.playerConfig.containsKey("minecartSpeed")
                ? Float.parseFloat((String) Player.playerConfig.get("minecartSpeed")) : Player.runSpeed;
        jumpHeightWater = Float.parseFloat((String) Player.playerConfig.get("jumpHeightWater"));
        surfWaveJumpHeight = Float.parseFloat((String) Player.playerConfig.getOrDefault("surfWaveJumpHeight", "30"));
        stickToGrillDuringHurt = Boolean.parseBoolean((String) info.attributes.getOrDefault("stickToGrillDuringHurt", "true"));
        vineClimbSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("vineClimbSpeed", "4"));
        PlayerJA4.minecartMaxVelocityY = Player.playerConfig.containsKey("minecartMaxVelocityY")
                ? Float.parseFloat((String) Player.playerConfig.get("minecartMaxVelocityY")) : 0.0F;
        PlayerJA4.minecartGravity = Float.parseFloat((String) Player.playerConfig.get("minecartGravity"));
        PlayerJA4.blinkCounterTime = Player.playerConfig.containsKey("blinkCounterTime")
                ? Float.parseFloat((String) Player.playerConfig.get("blinkCounterTime")) : 0.0F;
        PlayerJA4.hurtBlinkTime = Player.playerConfig.containsKey("hurtBlinkTime") ? Float.parseFloat((String) Player.playerConfig.get("hurtBlinkTime")) : 0.0F;
        PlayerJA4.idleTime = Player.playerConfig.containsKey("idleTime") ? Float.parseFloat((String) Player.playerConfig.get("idleTime")) : 0.0F;
        wallJumpSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("wallJumpSpeed", "0"));
        wallJumpRestrictTimer = Float.parseFloat((String) Player.playerConfig.getOrDefault("wallJumpRestrictTimer", "0"));
        wallJumpInertia = Float.parseFloat((String) Player.playerConfig.getOrDefault("wallJumpInertia", "0"));
        wallJumpHeight = Float.parseFloat((String) Player.playerConfig.getOrDefault("wallJumpHeight", "0"));
        wallSlideSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("wallSlideSpeed", "0"));
        jumpOverDamage = Float.parseFloat((String) Player.playerConfig.getOrDefault("jumpOverDamage", "5"));
        vineSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("vineSpeed", "0"));
        Player.minJumpSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("minJumpSpeed", "0"));
        Player.maxSteerSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("maxSteerSpeed", "0"));
        Player.bounceSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("bounceSpeed", "0"));
        grillSpeeds = new float[2];
        // Comma lists fill the two-element arrays in order: "4,6" gives 4 and 6, and a single
        // value fills the first slot and leaves the second at 0.
        String[] grillValues = ((String) Player.playerConfig.getOrDefault("grillSpeed", "5,5")).split(",");
        for (int i = 0; i < grillValues.length; i++) {
            grillSpeeds[i] = Float.parseFloat(grillValues[i]);
        }
        swimSpeeds = new float[2];
        String[] swimValues = ((String) Player.playerConfig.getOrDefault("swimSpeed", "5,5")).split(",");
        for (int i = 0; i < swimValues.length; i++) {
            swimSpeeds[i] = Float.parseFloat(swimValues[i]);
        }
        flySpeeds = new float[2];
        String[] flyValues = ((String) Player.playerConfig.getOrDefault("flySpeed", "5,5")).split(",");
        for (int i = 0; i < flyValues.length; i++) {
            flySpeeds[i] = Float.parseFloat(flyValues[i]);
        }
        swimSprintSpeeds = new float[2];
        String[] swimSprintValues = ((String) Player.playerConfig.getOrDefault("swimSprintSpeed", "8,8")).split(",");
        for (int i = 0; i < swimSprintValues.length; i++) {
            swimSprintSpeeds[i] = Float.parseFloat(swimSprintValues[i]);
        }
        glideGravityFactor = Float.parseFloat((String) Player.playerConfig.getOrDefault("glideGravityFactor", "0.2f"));
        glideStartSpeedThreshold = Float.parseFloat((String) Player.playerConfig.getOrDefault("glideStartSpeedThreshold", "4f"));
        glideMaxUpwardSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("glideMaxUpwardSpeed", "-5"));
        glideTimeToReachUpwardSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("glideTimeToReachUpwardSpeed", "1f"));
        glideDuration = Float.parseFloat((String) Player.playerConfig.getOrDefault("glideDuration", "0.5f"));
        minecartSpeedingFactor = Float.parseFloat((String) Player.playerConfig.getOrDefault("minecartSpeedingFactor", "0.15f"));
        throwSpeed = Float.parseFloat((String) Player.playerConfig.getOrDefault("throwSpeed", "0"));
        throwHeight = Float.parseFloat((String) Player.playerConfig.getOrDefault("throwHeight", "0"));
        // Taking the current scale as the target keeps update from easing the scale right after
        // loading.
        targetScale = getScaleX();
        // Last, so speeds and jump heights are scaled by the scale as it stands.
        loadSpeedConfig();
    }

    /**
     * 100 under Debug.maxBulletLevel, else the level's player bullet level as a float.
     */
    @Override
    public float getBulletLevel() {
        if (Debug.maxBulletLevel) {
            return 100.0F;
        }
        return LevelInfo.getCurrentLevel().getPlayerBulletLevel() * 1.0F;
    }

    /**
     * Advances the skeleton by 0.2 s, then reads Configs/playerMixing.csv, one rule per CRLF line
     * in the form from;to-duration, so "idle;run-0.2" mixes idle into run over 0.2. A line without
     * ';' or '-' or with a bad number ends the loop in the outer catch and later rules are
     * skipped; an animation name the skeleton lacks skips only its own line.
     */
    public final void loadAnimationMixing() {
        animation.spineSkeleton.advanceTime(0.2F);
        try {
            String[] lines = LoadResources.readAssetText("Configs/playerMixing.csv").split("\r\n");
            for (int i = 0; i < lines.length; i++) {
                String[] parts = lines[i].split(";");
                String from = parts[0];
                String[] mix = parts[1].split("-");
                String to = mix[0];
                float duration = Float.parseFloat(mix[1]);
                try {
                    animation.spineSkeleton.setMixByName(from, to, duration);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks the player's one-shot timers after Player's own and stops each that reports done; the
     * squash respawn therefore happens after the frame's physics.
     */
    @Override
    public void updateTimers() {
        super.updateTimers();
        if (splashTimer.tick()) {
            splashTimer.stop();
        }
        if (groundIgnoreTimer.tick()) {
            groundIgnoreTimer.stop();
        }
        if (jumpBlockTimer.tick()) {
            jumpBlockTimer.stop();
        }
        if (leaveGrillTimer.tick()) {
            leaveGrillTimer.stop();
        }
        // When the squash delay ends, a living player gets a 4× respawn VFX in front of it and is
        // respawned at the computed spawn without healing; a dead one is only unflagged.
        if (squashRespawnTimer.tick()) {
            if (currentHP > 0.0F) {
                Entity vfx = VFX.createVFX(Constants.VFX.RESPAWN, position.x, position.y, false, 1, this);
                if (vfx != null) {
                    vfx.setScale(4.0F);
                    vfx.drawOrder = drawOrder + 1.0F;
                }
                respawnAt(Respawner.computeSpawnInfo(this), false);
            }
            squashed = false;
            ignoreCollisions = false;
            squashRespawnTimer.stop();
        }
        if (ceilingGrabCooldown && ceilingGrabCooldownTimer.tick()) {
            ceilingGrabCooldown = false;
        }
        // Clearing currentSwing and currentCannon when their timers end lets the same object be
        // entered again.
        if (currentSwing != null && swingTimer.tick()) {
            swingTimer.stop();
            currentSwing = null;
        }
        if (currentCannon != null && cannonTimer.tick()) {
            cannonTimer.stop();
            currentCannon = null;
        }
        // Ends the lock set by lockAttack.
        if (stunCooldownTimer.tick()) {
            stunCooldownTimer.stop();
            attackLocked = false;
        }
        updateImmunityBlink();
    }

    /**
     * Broken boulders cannot be held; otherwise the boulder state takes over.
     */
    public final void pickUpBoulder(PlayerBoulder boulder) {
        if (!boulder.isBroken) {
            heldBoulder = boulder;
            stateManager.enterBoulder();
        }
    }

    /**
     * Hidden cannons are ignored, and so is the cannon stored by enterCannon until cannonTimer
     * clears it; any other cannon ends that cooldown and is entered.
     */
    public final void onCannonCollision(GameObject object) {
        if (object.hide) {
            return;
        }
        if (currentCannon != null && object.UID == currentCannon.UID) {
            return;
        }
        cannonTimer.stop();
        this.currentCannon = null;
        if (stateManager != null) {
            stateManager.enterCannon((Cannon) object);
        }
    }

    /**
     * The swing stored by grabSwing is ignored until swingTimer clears it.
     */
    public final void onSwingCollision(GameObject object) {
        if (currentSwing != null && object.UID == currentSwing.UID) {
            return;
        }
        if (stateManager != null) {
            stateManager.enterSwingOld((SwingObject) object);
        }
    }

    @Override
    public void respawnAtPosition(float x, float y) {
        teleportTo(x, y, true);
    }

    public void refresh() {}

    public final void onVineCollision(GameObject object) {}

    /**
     * Segment 1 is slower and segment 2 faster by minecartSpeedingFactor: with a speed of 10 and
     * 0.15 they give 8.5 and 11.5; any other segment gives 10.
     */
    public final float getMinecartSpeed(int segment) {
        if (segment == 1) {
            float speed = PlayerJA4.minecartSpeed;
            return speed - minecartSpeedingFactor * speed;
        }
        if (segment == 2) {
            float speed = PlayerJA4.minecartSpeed;
            return speed + minecartSpeedingFactor * speed;
        }
        return PlayerJA4.minecartSpeed;
    }

    /**
     * Marks an object as the current pickable while out of water; updateIdleState clears the mark
     * each update, so contact must set it again each frame.
     */
    public final void onChasingTarget(GameObject object) {
        if (!inWater && isTargetValid(object)) {
            nearPickable = true;
            pickableObject = object;
        }
    }

    /**
     * Generates three gems at the screen point 50% across and 40% down, and shows a floating "+3"
     * text there drifting upward.
     */
    public final void spawnCoinReward() {
        Point point = new Point();
        point.x = Utility.screenToWorldX(GameManager.designWidth / 2);
        point.y = Utility.screenToWorldY(GameManager.designHeight * 0.4F);
        generateCoins(3, "gem", moveWithPlayer, point);
        PolygonMap.getInstance().addFloatingText("+3|", 1500, point, new Point(0.0F, -2.0F), 255, 255, 255);
    }

    /** Index of the named box in the bounds, or -1 (SkeletonBounds has no lookup by name). */
    private static int boundingBoxIndex(SkeletonBounds bounds, String name) {
        Array<BoundingBoxAttachment> boxes = bounds.getBoundingBoxes();
        for (int i = 0; i < boxes.size; i++) {
            if (boxes.get(i).getName().equals(name)) return i;
        }
        return -1;
    }

    /** The box at index when its polygon contains (x, y), else null. */
    private static BoundingBoxAttachment boundingBoxAt(SkeletonBounds bounds, float x, float y, int index) {
        if (index < 0 || index >= bounds.getPolygons().size) return null;
        return bounds.containsPoint(bounds.getPolygons().get(index), x, y) ? bounds.getBoundingBoxes().get(index) : null;
    }

    /**
     * Lands on, or is pushed off, a platform entity (ID 374) unless swimming, flying or locked.
     * Type 6 platforms are shaped by skeleton bounding boxes; other types use the object's
     * centre-to-top and centre-to-bottom distances.
     */
    public final void onPlatformCollision(GameObject object) {
        if (!inWater && !isFlying && !movementLocked) {
            int id = object.ID;
            if (id == 374 && object.type == 6) {
                PlatformGameObject platform = (PlatformGameObject) object;
                if (platform.isDisabled()) {
                    return;
                }
                // Picks the first hit attachment whose name does not contain "boundingbox" and
                // that has an index in the bounds; if the only hit is such a boundingbox
                // attachment the contact is ignored, and if none qualifies index 0 is used.
                float feetY = position.y + distanceFromCenterToBottom;
                HashSet boundingBoxNames = object.collision.spineCollision.hitNames;
                Iterator iterator = boundingBoxNames.iterator();
                int attachmentIndex;
                while (true) {
                    if (!iterator.hasNext()) {
                        attachmentIndex = 0;
                        break;
                    }
                    String name = (String) iterator.next();
                    if (name.toLowerCase().contains("boundingbox")) {
                        if (boundingBoxNames.size() == 1) {
                            return;
                        }
                        continue;
                    }
                    attachmentIndex = boundingBoxIndex(object.collision.spineCollision.bounds, name);
                    if (attachmentIndex != -1) {
                        break;
                    }
                }
                BoundingBoxAttachment attachment = boundingBoxAt(object.collision.spineCollision.bounds, position.x, feetY, attachmentIndex);
                // Landing needs the feet inside the chosen box, a falling player and
                // landOnBoundingBox accepting the slope; after a landing, or on a platform without
                // side collision, nothing more is done.
                if (attachment != null && velocity.y > 0.0F && landOnBoundingBox(object, feetY, attachmentIndex, attachment) || !platform.checkSideCollision) {
                    return;
                }
                // Side probes 3 px past each side of the body at centre height push the player out
                // of the box, first in front, then behind.
                Collision body = this.collision.collisionSpineAABB.getCollision(boundingBoxIndex);
                float frontX = position.x + (body.getWidth() / 2.0F + 3.0F) * movingDirection;
                BoundingBoxAttachment frontAttachment = boundingBoxAt(object.collision.spineCollision.bounds, frontX, position.y, attachmentIndex);
                if (frontAttachment != null) {
                    pushOffWall(object, frontX, movingDirection, attachmentIndex, frontAttachment);
                }
                float backX = position.x + (body.getWidth() / 2.0F + 3.0F) * -movingDirection;
                BoundingBoxAttachment backAttachment = boundingBoxAt(object.collision.spineCollision.bounds, backX, position.y, attachmentIndex);
                if (backAttachment != null) {
                    pushOffWall(object, backX, -movingDirection, attachmentIndex, backAttachment);
                }
                return;
            }
            // Other platform types: feet between the object's top and bottom while falling count
            // as landing.
            if (id == 374) {
                float feetY = position.y + distanceFromCenterToBottom;
                float objectY = object.position.y;
                float objectTop = objectY - object.distanceFromCenterToTop;
                float objectBottom = objectY + object.distanceFromCenterToBottom;
                boolean landing = feetY >= objectTop && feetY <= objectBottom && velocity.y > 0.0F;
                boolean onPathState = object.type == 4 && stateManager.isInState(20, 23);
                // A type 4 platform on a path holds the player whatever the feet height: jumps
                // reset and onPlayerLanded is called on each contact.
                if (object.type == 4 && object.pathWay != null) {
                    PlatformGameObject platform = (PlatformGameObject) object;
                    if (platform.isDisabled()) {
                        return;
                    }
                    resetJumpCount();
                    onPlatformObject = true;
                    isOnGround = true;
                    platform.onPlayerLanded();
                } else if (landing) {
                    PlatformGameObject platform = (PlatformGameObject) object;
                    if (platform.isDisabled()) {
                        return;
                    }
                    // A landing puts the feet 10 px below the platform top when the platform is
                    // type 4 or the feet are within maxVelocityY + 10 of the top; with top 500 and
                    // centre-to-bottom 60 the centre goes to 450, and a downward speed of 6 keeps
                    // contact next frame.
                    boolean nearTop = Math.abs(objectTop - feetY) < maxVelocityY + 10.0F;
                    if (object.type == 4 || nearTop) {
                        resetJumpCount();
                        float landedY = position.y = objectTop - distanceFromCenterToBottom + 10.0F;
                        onPlatformObject = true;
                        isOnGround = true;
                        lastGroundY = landedY;
                        velocity.y = 6.0F;
                        platform.onPlayerLanded();
                    }
                } else if (onPathState) {
                    // In states 20 or 23 a type 4 platform only gets onPlayerLanded.
                    PlatformGameObject platform = (PlatformGameObject) object;
                    if (platform.isDisabled()) {
                        return;
                    }
                    platform.onPlayerLanded();
                }
            }
        }
    }

    /**
     * Sum of a rise that starts at height and loses gravity per step: ceil(height / gravity) steps
     * times (height - 1) / 2, times scale. With height 20 and gravity 1 this is 20 × 19 / 2 = 190;
     * update and paintDebug use it for the jump heights.
     */
    public float computeJumpOffset(float scale, float height) {
        return (float) Math.ceil(height / gravity) * (height - 1.0F) / 2.0F * scale;
    }

    /**
     * Dust at the feet, drawn 50 steps in front of the player.
     */
    public void spawnFeetVFX() {
        Entity vfx = VFX.createVFX(Constants.VFX.FEET_DUST, position.x, distanceFromCenterToBottom + position.y, false, 1, this);
        if (vfx != null) {
            vfx.drawOrder = drawOrder + 50.0F;
        }
    }

    /**
     * Non-enemies are always valid; enemies only when isPickable.
     */
    public final boolean isTargetValid(GameObject object) {
        if (!object.isEnemy) {
            return true;
        }
        return object.enemy.isPickable();
    }

    /**
     * Pauses music, starts musicResumeTimer (8 s), which update ticks to resume it, and plays
     * sound 333.
     */
    public final void playDeathMusic() {
        MusicManager.pause();
        musicResumeTimer.start(false);
        SoundManager.play(333, false);
    }

    /**
     * A grill counts as a ladder; takeDamage uses this together with stickToGrillDuringHurt.
     */
    @Override
    public boolean isOnLadder() {
        return grillPoly != null;
    }

    /**
     * Without ground the speed is left as is. On ground, except in the slope-slide animation,
     * velocity.y becomes surfaceSpeed times -sin(rawGroundAngle) floored at 0, so speed 5 on a
     * -30° floor gives 2.5 and never an upward speed; the slope slide uses a fixed 6.
     */
    public void applyJumpVelocity() {
        if (groundPoly != null) {
            if (animation.currentAnimation != Constants.playerConstants.SLOPE_SLIDE) {
                velocity.y = Math.max(0.0F, activePlayer.surfaceSpeed * -Utility.sinDeg(rawGroundAngle));
            } else {
                velocity.y = 6.0F;
            }
        }
    }

    /**
     * jumpPressed follows whether the dpad is active, replacing the button state.
     */
    public void pollController() {
        jumpPressed = ControllerManager.isDpadActive();
    }

    public final void resetSpeedSegment() {
        speedSegment = 0;
    }

    /**
     * Routes the contacts onCollision does not handle itself, by entity ID: platform, water,
     * swing, cannon, vine, boulder and chasing target; any other ID is ignored.
     */
    public final void dispatchCollision(GameObject object) {
        switch (object.ID) {
            case 374:
                onPlatformCollision(object);
                break;
            case 375:
                onCollision_Water(object);
                break;
            case 502:
                onSwingCollision(object);
                break;
            case 503:
                onCannonCollision(object);
                break;
            case 506:
                onVineCollision(object);
                break;
            case 507:
                pickUpBoulder((PlayerBoulder) object);
                break;
            case 509:
                onChasingTarget(object);
                break;
            default:
                break;
        }
    }

    /**
     * Holds shoot down while isAutoShooting and releases it otherwise, each time it is called.
     */
    public final void updateAutoShooting() {
        if (isAutoShooting()) {
            shoot();
        } else {
            stopShooting();
        }
    }

    /**
     * Adds amount and caps at maxHP: with 4 of 5 HP, healing 3 gives 5.
     */
    public void heal(float amount) {
        float hp = currentHP += amount;
        if (hp > maxHP) {
            currentHP = maxHP;
        }
    }

    /**
     * Kills the player when it is squeezed between two different walls found this frame, at least
     * one flagged isSquashCollider, while the left one moves right or the right one moves left;
     * immunity and protection are cleared first so the 999 damage lands. With
     * respawnOnCameraSquash set, a right wall while x - 100 is left of the camera's left edge also
     * squashes the player and restarts squashRespawnTimer.
     */
    public final void checkWallCrush() {
        CollisionPoly leftWall = leftWallPoly;
        if (leftWall != null) {
            CollisionPoly rightWall = rightWallPoly;
            if (rightWall != null && (rightWall.isSquashCollider || leftWall.isSquashCollider) && rightWall != leftWall
                    && (leftWall.getPlatformVelocityX() > 0.0F || rightWallPoly.getPlatformVelocityX() < 0.0F)) {
                isImmune = false;
                isProtected = false;
                crushed = true;
                takeDamage(null, 999.0F);
            }
        }
        if (respawnOnCameraSquash) {
            float x = position.x - 100.0F;
            if (rightWallPoly != null && x < CameraController.getLeft()) {
                onSquashed();
                squashRespawnTimer.start(true);
            }
        }
    }

    /**
     * Frees slots whose target is dead or marked for removal.
     */
    public void cleanupChasingSlots() {
        for (int i = 0; i < chasingSlotArrayList.size(); i++) {
            ChasingSlot slot = chasingSlotArrayList.get(i);
            Entity occupant = slot.target;
            if (occupant != null && (occupant.currentHP <= 0.0F || occupant.shouldRemove())) {
                slot.clearTarget();
            }
        }
    }

    /** Detects being squashed between moving ceiling/ground or wall polygons. */
    public final void checkPlatformHazard() {
        // Vertical squash needs a ceiling and a ground, neither ignoring squash, with the ceiling
        // moving down or the ground up (y grows downward); horizontal squash needs both walls,
        // with the left moving right or the right moving left. Unlike checkWallCrush no
        // squash-collider flag is needed and the player is not killed: collisions are ignored
        // until squashRespawnTimer respawns it.
        CollisionPoly ceiling = ceilingPoly;
        boolean verticalSquash = ceiling != null && !ceiling.ignoresPlayerSquash && groundPoly != null && !groundPoly.ignoresPlayerSquash
                && (ceiling.getPlatformVelocityY() > 0.0F || groundPoly.getPlatformVelocityY() < 0.0F);
        boolean horizontalSquash = false;
        CollisionPoly leftWall = leftWallPoly;
        if (leftWall != null && !leftWall.ignoresPlayerSquash) {
            CollisionPoly rightWall = rightWallPoly;
            if (rightWall != null && !rightWall.ignoresPlayerSquash && (leftWall.getPlatformVelocityX() > 0.0F || rightWallPoly.getPlatformVelocityX() < 0.0F)) {
                horizontalSquash = true;
            }
        }
        if (verticalSquash || horizontalSquash) {
            ignoreCollisions = true;
            squashed = true;
            squashRespawnTimer.start(false);
            onSquashed();
        }
    }

    /**
     * Re-reads the config, a remote one included, and the mixing file.
     */
    public void reloadConfig() {
        loadConfig(entityMapInfo);
        loadAnimationMixing();
    }

    /**
     * Works only with a surfboard. A player not yet surfing starts the check only while falling
     * and when no ground collider lies 250 px below the next feet position; otherwise both flags
     * stay clear. The check looks for a FLAG_SURF poly at the next feet position and, with no
     * groundPoly, sets surfing for an isSurfUnderwater poly and surfingOnWave for any other.
     */
    public final void updateSurfState() {
        if (!hasSurfboard) {
            return;
        }
        if (!surfing && !surfingOnWave) {
            if (velocity.y <= 0.0F) {
                return;
            }
            CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMaskAndFlag(position.x,
                    position.y + distanceFromCenterToBottom + velocity.y + 250.0F,
                    CollisionPoly.FLAG_IGNORE_PLAYER, 1);
            if (poly != null && poly.isGroundCollider) {
                return;
            }
        }
        surfing = false;
        surfingOnWave = false;
        if (hasSurfboard) {
            CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyMatchingMask(position.x, position.y + distanceFromCenterToBottom + velocity.y,
                    CollisionPoly.FLAG_SURF);
            if (poly != null && groundPoly == null) {
                if (!poly.isSurfUnderwater) {
                    surfingOnWave = true;
                } else {
                    surfing = true;
                }
            }
        }
    }

    /**
     * Kills the player when a ceiling and a different ground, one of them a squash collider, meet
     * while the ceiling moves down, the ground moves up, or isPlatformDescending is false for the
     * ceiling. That last test is true for a ceiling without a moving decoration, so a static
     * squash ceiling and a ground touched together are enough.
     */
    public final void checkCeilingCrush() {
        CollisionPoly ceiling = ceilingPoly;
        if (ceiling != null) {
            CollisionPoly ground = groundPoly;
            if (ground != null && (ceiling.isSquashCollider || ground.isSquashCollider) && ceiling != ground
                    && (ceiling.getPlatformVelocityY() > 0.0F || groundPoly.getPlatformVelocityY() < 0.0F || !isPlatformDescending(ceilingPoly))) {
                isImmune = false;
                isProtected = false;
                crushed = true;
                takeDamage(null, 999.0F);
            }
        }
    }

    /**
     * Pins the carried object to the pickUp bone, raised by 40% of its collision height, with no
     * speed and off the ground, and refreshes its collision at the new place.
     */
    public void updateCarriedPosition() {
        Entity carried = pickedUpObject;
        if (carried != null) {
            carried.playerIsCarrying = true;
            carried.isOnGround = false;
            carried.position.x = pickUpBone.getWorldX();
            pickedUpObject.position.y = pickUpBone.getWorldY() - pickedUpObject.collision.getHeight() * 0.4F;
            GameObject object = pickedUpObject;
            Point carriedVelocity = object.velocity;
            carriedVelocity.y = 0.0F;
            carriedVelocity.x = 0.0F;
            if (object != null) {
                Collision carriedCollision = object.collision;
                if (carriedCollision != null) {
                    carriedCollision.update();
                }
            }
        }
    }

    /**
     * Places the player on a skeleton bounding box: getYIntersectionsWithAngles gives y and angle
     * pairs at the player's x, and the even index chosen by minEvenIndex is the surface. A surface
     * within 25 px of the feet is taken unless its slope, signed by facing and wrapped as in
     * snapToGround, exceeds 55°. The feet then sit 10 px below it, velocity.y is 6, jumps reset
     * and the platform tracks the hit bone.
     */
    public final boolean landOnBoundingBox(GameObject object, float feetY, int attachmentIndex, BoundingBoxAttachment attachment) {
        float[] intersections = object.collision.spineCollision.getYIntersectionsWithAngles(position.x, attachmentIndex);
        int index = Utility.minEvenIndex(intersections);
        float surfaceY = intersections[index];
        if (Math.abs(surfaceY - feetY) < 25.0F) {
            float angle = -intersections[index + 1];
            float targetRotation;
            if (angle == 90.0F) {
                targetRotation = 0.0F;
            } else {
                targetRotation = facingDirection * angle;
            }
            // This uses the same 180-degree wrap as snapToGround, and the same 55-degree limit.
            if (Math.abs(!inWater && !isFlying ? rotation - targetRotation : 0.0F) > 180.0F) {
                targetRotation -= 360.0F;
            }
            if (Math.abs(targetRotation) > 55.0F) {
                return false;
            }
            resetJumpCount();
            lastGroundY = position.y = surfaceY - distanceFromCenterToBottom + 10.0F;
            rotation = targetRotation;
            onPlatformObject = true;
            isOnGround = true;
            velocity.y = 6.0F;
            ((PlatformGameObjectSpine) object).trackBone(attachment.getName());
            return true;
        }
        return false;
    }

    /**
     * Restores the draw order saved on water entry and resets the -999 sentinel so the next entry
     * saves again.
     */
    public final void clearDrawOrderOverride() {
        float saved = savedDrawOrder;
        if (saved != -999.0F) {
            drawOrder = saved;
            savedDrawOrder = -999.0F;
        }
    }

    /**
     * Records held inputs, forwarding each press to the button listener first and to the tutorial
     * last.
     */
    @Override
    public void onActionPressed(AG2Action action) {
        ButtonListener listener = Player.buttonListener;
        if (listener != null) {
            listener.onButtonPressed(action);
        }
        switch (action) {
            case UP:
                upPressed = true;
                break;
            case RIGHT:
                rightPressed = true;
                break;
            case LEFT:
                leftPressed = true;
                break;
            case SHOOT:
                shootPressed = true;
                // Shoot lets the state manager react in the same frame.
                stateManager.updateStateTransitions();
                break;
            case JUMP:
                // onJumpPressed runs before jumpPressed is set, so it sees the held state from
                // before this press.
                onJumpPressed();
                jumpPressed = true;
                break;
            case DOWN:
                downPressed = true;
                // Pressing down also clears the debug trails.
                trailPoints.clear();
                extraTrailPoints.clear();
                break;
            case CYCLE_GUNS:
                cycleGunsPressed = true;
                break;
            default:
                break;
        }
        TutorialManagerJA4.onPlayerAction(action);
    }

    /**
     * Moves the player sideways out of a skeleton box: the x crossing picked by minEvenIndex at
     * the player's y must be within 50 px of the probe, then the player is placed so the probe
     * sits on it and horizontal speed stops. Returns whether it pushed.
     */
    public final boolean pushOffWall(GameObject object, float probeX, int direction, int attachmentIndex, BoundingBoxAttachment attachment) {
        float[] intersections = object.collision.spineCollision.getXIntersectionsWithAngles(position.y, attachmentIndex);
        int index = Utility.minEvenIndex(intersections);
        float wallX = intersections[index];
        if (Math.abs(wallX - probeX) < 50.0F) {
            float angle = -intersections[index + 1];
            float targetRotation = angle == 90.0F ? 0.0F : facingDirection * angle;
            Math.abs(!inWater && !isFlying ? rotation - targetRotation : 0.0F);
            float distance = Math.abs(probeX - position.x);
            position.x = wallX - direction * distance;
            velocity.x = 0.0F;
            return true;
        }
        return false;
    }

    /**
     * End-of-update bookkeeping. Every safePositionInterval updates, while input is allowed,
     * nothing is held, no enemy is touched, the player is alive and none of its four contact polys
     * hurts, the position is saved as lastSafePosition, 100 px lower. Then the contact flags that
     * collision callbacks set each frame are cleared.
     */
    public void updateIdleState() {
        safePositionCounter++;
        if (!inputBlocked && !isHoldingObject() && !touchingEnemy && currentHP > 0.0F && safePositionCounter >= safePositionInterval) {
            CollisionPoly rightWall = rightWallPoly;
            if (rightWall == null || !rightWall.isHurt) {
                CollisionPoly leftWall = leftWallPoly;
                if (leftWall == null || !leftWall.isHurt) {
                    CollisionPoly ceiling = ceilingPoly;
                    if (ceiling == null || !ceiling.isHurt) {
                        CollisionPoly ground = groundPoly;
                        if (ground == null || !ground.isHurt) {
                            safePositionCounter = 0;
                            lastSafePosition.x = position.x;
                            lastSafePosition.y = position.y + 100.0F;
                        }
                    }
                }
            }
        }
        touchingEnemy = false;
        touchingSwitch = false;
        touchedSwitch = null;
        nearPickable = false;
        pickableObject = null;
        // currentVine survives only in state 29.
        if (!stateManager.isInState(29)) {
            currentVine = null;
        }
    }

    /**
     * Event 10 opens the contact-hit window that update closes after 8 frames; every event then
     * goes to the state manager.
     */
    @Override
    public void animationEvent(int event, float value, String name) {
        if (event == 10) {
            hitFrameCounter = 0;
            canHit = true;
        }
        stateManager.onAnimationEventData(event, value, name);
    }

    @Override
    public void animationStateComplete(int state) {
        stateManager.onAnimationEvent(state);
    }

    /**
     * Keeps each object once, so one attack damages it once.
     */
    @Override
    public void addTouchedObject(GameObject object) {
        if (!touchedObjects.contains(object)) {
            touchedObjects.add(object);
        }
    }

    /**
     * The argument is not read; update handles the clear.
     */
    @Override
    public void levelClear(boolean cleared) {
        levelCleared = true;
    }

    /**
     * Finds the grill at the player each frame. While swimming, flying, locked or during
     * leaveGrillTimer the grill is dropped. Otherwise the player leaves the previous grill's
     * playersOnTop and polys are probed at the centre, then 25 px above, then 25 px below; a grill
     * counts only while airborne and with a ceiling above (from updateSurroundings) or already in
     * state 11.
     */
    public final void updateGrillState() {
        if (!inWater && !isFlying && !movementLocked && !leaveGrillTimer.isRunning()) {
            CollisionPoly previousGrill = grillPoly;
            if (previousGrill != null) {
                previousGrill.playersOnTop.remove(activePlayer);
            }
            int flags = CollisionPoly.FLAG_IGNORE_PLAYER;
            CollisionPoly poly = PolygonMap.getInstance().getCollisionPoly(position.x, position.y, flags);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPoly(position.x, position.y - 25.0F, flags);
                if (poly == null) {
                    poly = PolygonMap.getInstance().getCollisionPoly(position.x, position.y + 25.0F, flags);
                }
            }
            if (poly != null && poly.isGrill && !isOnGround && (ceilingAbove || stateManager.isInState(11))) {
                grillPoly = poly;
                poly.playersOnTop.add(activePlayer);
            } else {
                grillPoly = null;
            }
            return;
        }
        CollisionPoly previousGrill = grillPoly;
        if (previousGrill != null) {
            previousGrill.playersOnTop.remove(activePlayer);
        }
        grillPoly = null;
    }

    /**
     * resetPosition moves the player to its map position and resets states; the given position
     * then overrides it, and animation, collision and bounds are refreshed so probes see the new
     * place. Water is left only when the new point is outside it for a NORMAL player, and always
     * in minecart water mode. Flying snaps the camera, facing becomes right, and a remembered
     * power-up is activated again.
     */
    public void teleportTo(float x, float y, boolean restoreHealth) {
        resetPosition(restoreHealth);
        position.x = x;
        position.y = y;
        animation.update();
        collision.update();
        updateObjectBounds();
        if (autoMoveEnabled) {
            velocity.x = autoMoveSpeed;
        }
        if (currentWater != null) {
            if (!Utility.entityContainsPoint(currentWater, x, y) && playerType == PlayerType.NORMAL) {
                clearDrawOrderOverride();
                this.currentWater = null;
                inWater = false;
            }
        } else {
            clearDrawOrderOverride();
        }
        if (minecartWaterMode) {
            inWater = false;
            this.currentWater = null;
        }
        if (isFlying) {
            PlayerJA4 player = activePlayer;
            Point followPoint = player.cameraFollowPoint;
            Point playerPosition = player.position;
            followPoint.x = playerPosition.x;
            followPoint.y = playerPosition.y;
            ViewGameplay.getInstance().snapCamera(0, 0);
        }
        animation.update();
        animation.update();
        collision.update();
        updateObjectBounds();
        movingDirection = 1;
        facingDirection = 1;
        if (activePowerUp != null) {
            PowerUpManager.activate(activePowerUp, false);
        }
    }

    public final void updateWallSlideReady() {
        // Set when airborne, out of water, not flying, and a wall slide should start
        // (probeSlideWall returned false).
        wallSlideReady = !isOnGround && !inWater && !isFlying && !probeSlideWall(facingDirection);
    }

    /**
     * Sets the controller mode: 6 while flying, 4 inside an aiming cannon in state 19 (other
     * state-19 cases keep the current mode), 3 at a switch, 1 with nothing held or near, 5
     * otherwise.
     */
    public final void updateControllerState() {
        if (isFlying) {
            Controller.setMode(6);
        } else {
            if (stateManager.currentState.stateId == 19) {
                Cannon cannon = ((PlayerStateCannonInside) stateManager.getState(19)).cannon;
                if (cannon != null && cannon.aiming) {
                    Controller.setMode(4);
                }
            } else if (touchingSwitch) {
                Controller.setMode(3);
            } else if (pickedUpObject == null && !nearPickable) {
                Controller.setMode(1);
            } else {
                Controller.setMode(5);
            }
        }
    }

    /**
     * Three regimes. Floating: each held direction adds 0.4 × delta, no input damps both speeds by
     * 1% per call, the speed is capped at 9 ((9, 6) has length about 10.8 and is scaled back to
     * 9), and position and rotation are moved here. Without surfing: conveyor ground or ordinary
     * gravity in the air. Surfing: holding jump pushes up and releasing it falls.
     */
    @Override
    public void applyGravity(float delta) {
        PlayerJA4 player = activePlayer;
        float accelerationY = 0.0F;
        if (!player.surfing && !player.surfingOnWave) {
            if (isFloating) {
                boolean right = rightPressed;
                float accelerationX;
                if (right) {
                    accelerationX = 0.4F;
                } else {
                    accelerationX = 0.0F;
                }
                boolean left = leftPressed;
                if (left) {
                    accelerationX -= 0.4F;
                }
                boolean up = upPressed;
                if (up) {
                    accelerationY = -0.4F;
                }
                boolean down = downPressed;
                if (down) {
                    accelerationY += 0.4F;
                }
                if (!right && !left && !up && !down) {
                    velocity.x *= 0.99F;
                    velocity.y *= 0.99F;
                }
                velocity.x += accelerationX * delta;
                velocity.y += accelerationY * delta;
                if (velocity.length() > 9.0F) {
                    velocity.normalize().scale(9.0F);
                }
                position.x += velocity.x * delta;
                position.y += velocity.y * delta;
                // Rotation changes by the two factors on every call and is not clamped here.
                rotation = rotation - Math.abs(floatRotationFactorX * velocity.x) + floatRotationFactorY * velocity.y;
                return;
            }
            CollisionPoly ground = groundPoly;
            // On a conveyor ground poly, gravity is skipped and the current vertical speed is
            // added without delta. Vertical placement is then left to the floor snap in
            // snapToGround.
            if (ground != null && ground.slideSpeed != 0.0F) {
                position.y += velocity.y;
                return;
            }
            // Gravity applies only in the air, off platforms and paths, out of water and outside
            // state 11; the minecart uses its own gravity and cap.
            if (!isOnGround && !onPlatformObject && pathWay == null && !player.inWater && !stateManager.isInState(11)
                    && (!(currentHP <= 0.0F) || !inWater)) {
                if (playerType == PlayerType.MINECART) {
                    float velocityY = velocity.y += PlayerJA4.minecartGravity * gravityMultiplier * delta;
                    float maxY = PlayerJA4.minecartMaxVelocityY;
                    if (velocityY > maxY) {
                        velocity.y = maxY;
                    }
                } else {
                    // velocity.y grows by gravity × multiplier × delta, is capped at maxVelocityY,
                    // and then moves the position.
                    float velocityY = velocity.y += gravity * gravityMultiplier * delta;
                    float maxY = this.maxVelocityY;
                    if (velocityY > maxY) {
                        velocity.y = maxY;
                    }
                }
                position.y += velocity.y * delta;
            }
            return;
        }
        // A surfer at exactly 0 HP is left where it is.
        if (currentHP == 0.0F) {
            return;
        }
        boolean holdingJump = jumpPressed;
        if (holdingJump && jumpBlockTimer.isRunning()) {
            holdingJump = false;
        }
        // This local multiplier is separate from the gravityMultiplier field used above. With jump
        // held it is 10 while falling, 2 while rising faster than 0.8 × maxSurfUpwardSpeed, else
        // 1.
        float gravityMultiplier;
        if (holdingJump) {
            float velocityY = activePlayer.velocity.y;
            if (velocityY > 0.0F) {
                gravityMultiplier = 10.0F;
            } else if (velocityY < maxSurfUpwardSpeed * 0.8F) {
                gravityMultiplier = 2.0F;
            } else {
                gravityMultiplier = 1.0F;
            }
        } else {
            gravityMultiplier = 1.0F;
        }
        entityProperiesDebug.add("gM:" + gravityMultiplier);
        if (holdingJump) {
            // Held jump pushes up: with gravity 1, gravityFactorDown 0.5, delta 1 and a fall speed
            // of 4, the speed becomes 4 - 0.5 × 10 = -1, and it never goes below
            // maxSurfUpwardSpeed.
            float velocityY = velocity.y -= gravity * gravityFactorDown * delta * gravityMultiplier;
            float limit = maxSurfUpwardSpeed;
            if (velocityY < limit) {
                velocity.y = limit;
            }
        } else {
            float velocityY = velocity.y += gravity * gravityFactorUp * delta * gravityMultiplier;
            float maxY = this.maxVelocityY;
            if (velocityY > maxY) {
                velocity.y = maxY;
            }
        }
        position.y += velocity.y * delta;
    }

    /** Probes for a wall in the given direction for wall sliding; returns false when sliding should start. */
    public final boolean probeSlideWall(int direction) {
        // Leaves the previous wall's playersOnTop before probing again.
        CollisionPoly previousWall = wallPoly;
        if (previousWall != null) {
            previousWall.playersOnTop.remove(activePlayer);
            wallPoly = null;
        }
        // Uses collision box 0 and probes 25 px beyond its side on a grid with step = 0.4 × half
        // height: with half height 100 the probes are 120 px above, 60 above, 60 below and 120
        // below the centre the player reaches after velocity.y.
        Collision body = this.collision.collisionSpineAABB.getCollision(0);
        float width = body.getWidth();
        float halfHeight = (body.getBottom() - body.getTop()) / 2.0F;
        float x = position.x;
        float dir = direction;
        float halfWidthOffset = width / 2.0F * dir;
        float probeOffset = 25.0F * dir;
        float probeX = x + halfWidthOffset + probeOffset;
        float centerY = body.getTop() + halfHeight + velocity.y;
        float step = halfHeight * 0.4F;
        float highOffset = 3.0F * step;
        float highY = centerY - highOffset;
        int flags = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPoly(probeX, highY, flags);
        wallProbePoints.add(new Point(probeX, highY));
        // A hit at the upper probe that is not wall-slidable
        // marks the wall as blocked, and the probe is retried at mid-upper height with normal
        // flags.
        boolean blocked = poly != null && !poly.allowsSlide;
        if (blocked) {
            float probeY = centerY - step * 1.5F;
            poly = PolygonMap.getInstance().getCollisionPoly(probeX, probeY, flags);
            wallProbePoints.add(new Point(probeX, probeY));
        }
        // Without a non-slidable hit at the top, blocked means anything at the lowest probe
        // instead; the wall itself is then taken from 60 px below, and only if it allows sliding.
        if (!blocked) {
            float lowY = highOffset + centerY;
            CollisionPoly lowPoly = PolygonMap.getInstance().getCollisionPoly(probeX, lowY, flags);
            wallProbePoints.add(new Point(probeX, lowY));
            blocked = lowPoly != null;
            float probeY = centerY + step * 1.5F;
            poly = PolygonMap.getInstance().getCollisionPoly(probeX, probeY, flags);
            wallProbePoints.add(new Point(probeX, probeY));
            if (poly != null && !poly.allowsSlide) {
                poly = null;
            }
        }
        // Same exclusions as probeWall, plus polys that forbid sliding or hurt; the ceiling or
        // ground poly found this frame is never taken as a wall.
        if (poly != null && !poly.ignoresTopAndSide && !poly.isPassThroughSides && !poly.ignoresPlayer) {
            if (!poly.isDeath && !poly.isHurtNoCollision && !poly.doesNotSlide && !poly.isHurt) {
                if (!poly.isSecretArea && !poly.isSwitchActivator) {
                    if (!poly.equals(ceilingPoly) && !poly.equals(groundPoly)) {
                        wallPoly = poly;
                        poly.playersOnTop.add(activePlayer);
                        float[] intersections = poly.getHorizontalIntersections(poly.queryY);
                        int index = Utility.nearestEvenIndex(intersections, position.x);
                        float wallX = intersections[index];
                        float wallAngle = intersections[index + 1];
                        float frontX = position.x + halfWidthOffset + probeOffset;
                        float polySlideSpeed = poly.wallSlideSpeed;
                        if (polySlideSpeed != -999.0F) {
                            currentWallSlideSpeed = polySlideSpeed;
                        } else {
                            currentWallSlideSpeed = wallSlideSpeed;
                        }
                        // Only when the probe reaches past the wall's crossing. A wall steeper
                        // than 70° pulls the player against it: at wall x 600 with half width 40
                        // going right, cos 90° = 0 and scale 1, x becomes 600 - 40 + 2 = 562.
                        if (frontX * dir > wallX * dir) {
                            if (Math.abs(wallAngle) >= 70.0F) {
                                position.x = wallX - halfWidthOffset + dir * Utility.cosDeg(wallAngle) * movementSpeed + direction * 2 / getScaleX();
                            }
                            if (poly.isHurt) {
                                applyDamage(null, poly.damage, -1);
                            }
                            // False, meaning slide, when blocked and the player is falling, level,
                            // or on a path; every other outcome returns true.
                            return !blocked || !(velocity.y >= 0.0F) && pathWay == null;
                        }
                    }
                    return true;
                }
                poly.activate();
                return true;
            }
            if (poly.isHurtNoCollision) {
                applyDamage(null, poly.damage, -1);
            }
        }
        return true;
    }

    /**
     * Mirrors the skeleton by setting the sign of its x scale from facingDirection, inverted in
     * state 13, but not during the FLIP and TURN_BACK animations.
     */
    public final void updateFacingDirection() {
        int currentAnimation = animation.currentAnimation;
        if (currentAnimation != Constants.playerConstants.FLIP && currentAnimation != Constants.playerConstants.TURN_BACK) {
            if (stateManager.isInState(13)) {
                animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == 1) ? -1 : 1));
            } else {
                animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
            }
        }
    }

    /**
     * Clears held inputs after forwarding the release to the button listener; releases are not
     * sent to the tutorial.
     */
    @Override
    public void onActionReleased(AG2Action action) {
        ButtonListener listener = Player.buttonListener;
        if (listener != null) {
            listener.onButtonReleased(action);
        }
        switch (action) {
            case UP:
                upPressed = false;
                break;
            case RIGHT:
                rightPressed = false;
                break;
            case LEFT:
                leftPressed = false;
                break;
            case SHOOT:
                shootPressed = false;
                break;
            case JUMP:
                jumpPressed = false;
                break;
            case THROW:
                throwPressed = false;
                break;
            case DOWN:
                downPressed = false;
                break;
            case CYCLE_GUNS:
                cycleGunsPressed = false;
                break;
            default:
                break;
        }
    }

    public void clearTouchedObjects() {
        touchedObjects.clear();
    }

    public void setGravityFactorUp(float gravityFactorUp) {
        this.gravityFactorUp = gravityFactorUp;
    }

    /**
     * With auto-move, the follow point also advances by autoMoveSpeed × deltaTime in
     * autoMoveDirection: every frame, or with autoMoveOnlyInAir only while airborne.
     */
    @Override
    public void updateCameraFollow() {
        super.updateCameraFollow();
        if (autoMoveEnabled) {
            boolean onlyInAir = autoMoveOnlyInAir;
            if (onlyInAir && !isOnGround) {
                cameraFollowPoint.x += autoMoveSpeed * deltaTime * autoMoveDirection;
            } else if (!onlyInAir) {
                cameraFollowPoint.x += autoMoveSpeed * deltaTime * autoMoveDirection;
            }
        }
    }

    /**
     * Maps held directions to a vector of 0.7 per axis, checking up+right, up+left, down+left,
     * down+right, then single directions. With nothing held it writes nothing, so update zeroes
     * inputDirection before calling it.
     */
    public final void updateFlyInput() {
        boolean up = upPressed;
        if (up && rightPressed) {
            inputDirection.x = 0.7F;
            inputDirection.y = -0.7F;
        } else if (up && leftPressed) {
            inputDirection.x = -0.7F;
            inputDirection.y = -0.7F;
        } else {
            boolean down = downPressed;
            if (down && leftPressed) {
                inputDirection.x = -0.7F;
                inputDirection.y = 0.7F;
            } else if (down && rightPressed) {
                inputDirection.x = 0.7F;
                inputDirection.y = 0.7F;
            } else if (down) {
                inputDirection.x = 0.0F;
                inputDirection.y = 0.7F;
            } else if (up) {
                inputDirection.x = 0.0F;
                inputDirection.y = -0.7F;
            } else if (rightPressed) {
                inputDirection.x = 0.7F;
                inputDirection.y = 0.0F;
            } else if (leftPressed) {
                inputDirection.x = -0.7F;
                inputDirection.y = 0.0F;
            }
        }
    }

    /** Gravity on (1) or off (0) for the states; the multiplier applyGravity uses. */
    public void setGravityFactor(float factor) {
        setGravityMultiplier(factor);
    }

    public void setGravityScale(float scale) {
        setGravityMultiplier(scale);
    }

    /** Sends the player up (negative) or down with this vertical speed and off the ground. */
    public void bounce(float velocityY) {
        velocity.y = velocityY;
        isOnGround = false;
    }

    public void applyVerticalOffset(float dy) {
        position.y += dy;
    }

    public void applyOffset(float dx, float dy) {
        position.x += dx;
        position.y += dy;
    }

    /** The power-up re-equipped after a teleport; cleared when PowerUpManager reports it used up. */
    public String activePowerUp;

    /**
     * Forgets the remembered power-up only when the ended one matches it.
     */
    public void onPowerUpEnded(String type) {
        if (type.equals(activePowerUp)) {
            activePowerUp = null;
        }
    }

    /** Stops all movement, e.g. on entering a grill, a boulder or a cannon. */
    public void resetMovement() {
        velocity.set(0.0F, 0.0F);
    }

    /** Held input is dropped as the player is taken into a cannon. */
    public void enterCannonState() {
        releaseAllActions();
    }

    /** Grabbing a vine: no speed is carried over and the jumps are given back. */
    public void prepareForVine() {
        resetMovement();
        resetJumpCount();
    }

    /** Standing: no horizontal speed or tilt is carried over. */
    public void prepareStand() {
        stopHorizontal();
        rotation = 0.0F;
    }

    /** True while the player stands still on the ground without input. */
    public boolean canIdle() {
        return isOnGround && !leftPressed && !rightPressed && !jumpPressed && isAlive();
    }

    /** After a throw the carried enemy is let go. */
    public void releaseCarried() {
        pickedUpEnemy = null;
    }

    /** Clears the ground found last frame before the feet are probed again. */
    public void resetGroundState() {
        if (groundPoly != null) {
            groundPoly.playersOnTop.remove(this);
        }
        groundPoly = null;
        isOnGround = false;
    }

    /** The grill found by updateGrillState is taken into the grill traversal state (11). */
    public void grabGrill() {
        if (grillPoly != null && !stateManager.isInState(11)) {
            stateManager.changeState(stateManager.getState(11));
        }
    }

    /** A squashed player stops at once; updateTimers respawns them when squashRespawnTimer ends. */
    public void onSquashed() {
        resetMovement();
    }

    /** A hit drops the charge effect before the damage is applied. */
    public void onBeforeDamage() {
        removeChargeVFX();
    }

    /** The map position is the start and first safe position (resetPosition returns here). */
    public void onInitialized() {
        startPosition.set(position);
        lastSafePosition.set(position.x, position.y);
    }

    /** The clear sequence takes over from input before the victory state starts. */
    public void onLevelCleared() {
        releaseAllActions();
        inputBlocked = true;
    }

    /** Auto-shoot while flying holds the shoot input down. */
    public void shoot() {
        shootPressed = true;
    }

    public void stopShooting() {
        shootPressed = false;
    }

    /** True while the attack state (7) runs. */
    public boolean isAttacking() {
        return stateManager.isInState(7);
    }

    public float getAttackDamage() {
        return damage;
    }

    /** Carries a defeated enemy that can be picked up. */
    public void pickUpEnemy(EnemyJA4 enemy) {
        pickedUpEnemy = enemy;
        pickUp(enemy);
    }

    public boolean isAlive() {
        return currentHP > 0.0F;
    }

    public boolean isHoldingObject() {
        return pickedUpObject != null;
    }

    public void setHorizontalSpeed(float speed) {
        velocity.x = speed;
    }

    public void setGravityFactorDown(float gravityFactorDown) {
        this.gravityFactorDown = gravityFactorDown;
    }

    /**
     * A gem-bunch enemy spawns one bunch at its gemBone and collects it at once; other enemies
     * play the award reveal at the point 50% across and 40% down the screen, and the coins follow
     * in onVFXComplete, or at once when that VFX cannot be created.
     */
    public void onEnemyDefeated(Enemy enemy) {
        lastDefeatedEnemy = enemy;
        if (enemy.dropsGemBunch) {
            EnemyCustomAnim customEnemy = (EnemyCustomAnim) enemy;
            Point point = new Point();
            point.x = customEnemy.gemBone.getWorldX();
            point.y = customEnemy.gemBone.getWorldY();
            ArrayList<Fruit> coins = generateCoins(1, "bunchOfGems", false, point);
            ScoreManager.onBunchOfGemsCollected();
            coins.get(0).collect(false);
        } else {
            Point point = new Point();
            point.x = Utility.screenToWorldX(GameManager.designWidth / 2);
            point.y = Utility.screenToWorldY(GameManager.designHeight * 0.4F);
            if (VFX.createVFX(VFX.AWARD_REVEAL, point, false, 1, this) == null) {
                spawnCoinReward();
            }
        }
    }

    public void setVFXRotation(int rotation) {
        Entity vfx = chargeVFX;
        if (vfx != null) {
            vfx.rotation = rotation;
        }
    }

    /**
     * Returns both roots of x² - x + 2f = 0, (1 ± √(1 - 8f)) / 2, larger first: f = 0.1 gives
     * about 0.724 and 0.276. For f above 0.125 the square root is of a negative number and both
     * are NaN.
     */
    public Point computeJumpArc(float f) {
        double one = 1.0F;
        double discriminant = 1.0F - 4.0F * (f * 2.0F);
        double plusRoot = Math.sqrt(discriminant) + one;
        double two = 2.0F;
        float minusRoot = (float) ((one - Math.sqrt(discriminant)) / two);
        return new Point((float) (plusRoot / two), minusRoot);
    }

    public void setSliding(boolean sliding) {
        this.sliding = sliding;
    }

    /**
     * True inside the hit window for objects not yet hit in it.
     */
    @Override
    public boolean canDamageOnContact(GameObject object) {
        return canHit && !touchedObjects.contains(object);
    }

    /**
     * Places the feet on a floor poly. Crossings come as y and angle pairs at the poly's query
     * column, and the pair nearest y is used. While groundIgnoreTimer runs, no floor is taken.
     */
    @Override
    public boolean snapToGround(CollisionPoly poly, float y) {
        if (groundIgnoreTimer.isRunning()) {
            return false;
        }
        float[] intersections = poly.getVerticalIntersections(poly.queryX);
        int index = Utility.nearestEvenIndex(intersections, y);
        float floorY = intersections[index];
        addDebugPoint(poly.queryX, floorY);
        // The angle is negated; 90 means flat, and any other angle is signed by the moving
        // direction.
        float angle = -intersections[index + 1];
        rawGroundAngle = angle;
        float targetRotation;
        if (angle == 90.0F) {
            targetRotation = 0.0F;
        } else {
            targetRotation = movingDirection * angle;
        }
        // A difference from the current rotation over 180° wraps the target by 360 (except while
        // swimming, flying or floating); a slope steeper than 55° or a floor more than 150 px from
        // the probe is refused and clears isOnGround.
        if (Math.abs(!inWater && !isFlying && !isFloating ? rotation - targetRotation : 0.0F) > 180.0F) {
            targetRotation -= 360.0F;
        }
        if (!(Math.abs(targetRotation) > 55.0F) && !(Math.abs(floorY - y) > 150.0F)) {
            // Any accepted poly records the player in playersOnTop, but only ground colliders
            // become groundPoly.
            poly.playersOnTop.add(this);
            if (poly.isGroundCollider) {
                groundPoly = poly;
            }
            // The centre goes to ceil(floor - centre-to-bottom), so floor 700.4 and distance 60
            // give 641; in water the current velocity.y is also subtracted.
            position.y = (float) (inWater ? Math.ceil(floorY - distanceFromCenterToBottom - velocity.y)
                    : Math.ceil(floorY - distanceFromCenterToBottom));
            groundY = position.y;
            slopeAngle = targetRotation;
            // Rotation follows the slope only in state 14 (at once when facing against the
            // movement, else 8% per call) and for the minecart (30%).
            if (!isFloating) {
                if (stateManager.isInState(14)) {
                    float lerpFactor = facingDirection != movingDirection ? 1.0F : 0.08F;
                    rotation = Utility.lerp(rotation, targetRotation, lerpFactor);
                } else if (playerType == PlayerType.MINECART) {
                    rotation = Utility.lerp(rotation, targetRotation, 0.3F);
                }
            }
            return true;
        }
        isOnGround = false;
        return false;
    }

    /**
     * Keeps the player at a fixed screen spot during auto-scroll: each stored coordinate moves by
     * the scroll delta every frame and becomes the camera follow point, with a slow 0.01 follow
     * speed once x is set.
     */
    public final void updateScreenFixedPos() {
        float x = screenPositionX;
        if (x != -999.0F) {
            float scrolledX = screenPositionX = x - CameraAutoScroll.deltaX;
            cameraFollowPoint.x = scrolledX;
            cameraFollowSpeed = 0.01F;
        }
        float y = screenPositionY;
        if (y != -999.0F) {
            float scrolledY = screenPositionY = y - CameraAutoScroll.deltaY;
            cameraFollowPoint.y = scrolledY;
        }
    }

    /**
     * Starts path movement from the static PlayerStateShootOnPathAbstract.pathTarget, which must
     * be set first. A cannon (ID 503) replaces position with its aim position and gives its shoot
     * speed; a PlatformGameObject attaches the path to the player; an EnemyJA4 saves the current x
     * speed and attaches it too. The path then restarts at startIndex heading for lastTargetIndex,
     * and velocity becomes the unit direction to that vertex.
     */
    public void enterPath(PathWay pathWay) {
        this.pathWay = pathWay;
        Entity target = PlayerStateShootOnPathAbstract.pathTarget;
        if (target.ID == 503) {
            position = ((Cannon) target).getAimPosition();
            pathSpeed = ((Cannon) PlayerStateShootOnPathAbstract.pathTarget).shootSpeed;
        } else if (target instanceof PlatformGameObject) {
            pathWay.attachToEntity(this);
            pathSpeed = ((PlatformGameObject) PlayerStateShootOnPathAbstract.pathTarget).movementSpeed;
        } else if (target instanceof EnemyJA4) {
            pathSpeed = ((EnemyJA4) target).movementSpeed;
            savedVelocityX = velocity.x;
            pathWay.attachTo(this, -1);
        }
        PathWay path = this.pathWay;
        path.currentIndex = path.startIndex;
        path.nextIndex = path.lastTargetIndex;
        float[] nextPoint = path.vertices[path.nextIndex];
        Point direction = Utility.normalizedDirection(position.x, position.y, nextPoint[0], nextPoint[1]);
        velocity.set(direction);
    }

    /**
     * Runs in the constructor after loadConfig, so the blink timers get the configured times.
     */
    public void initialize() {
        hurtBlinkTimer = new Timer(PlayerJA4.hurtBlinkTime);
        blinkTimer = new Timer(PlayerJA4.blinkCounterTime);
        // The timers that Player.updateTimers ticks and Player's constructor leaves unset.
        immunityTimer = new Timer(1.0F);
        ignoreResetTimer = new Timer(1.0F);
        fireTimer = new Timer(1.0F);
        levelClearTimer = new Timer(1.0F);
        powerUpTimer = new Timer(1.0F);
        throwTimer = new Timer(1.0F);
        chargeRecoveryTimer = new Timer(1.0F);
        previousPosition = new Point(position);
        ceilingGrabCooldownTimer = new Timer(0.2F);
        leaveGrillTimer = new Timer(1.0F);
        cannonTimer = new Timer(1.0F);
        swingTimer = new Timer(0.2F);
        stunCooldownTimer = new Timer(1.0F);
        startPosition = new Point(position);
    }

    /**
     * Collects slots that are inactive and have no target, so the primary slot never qualifies.
     * When none is free, a slot at a random offset within ±200 on each axis is added to the list
     * for good. One free slot is returned at random.
     */
    public ChasingSlot getFreeChasingSlot() {
        freeChasingSlots.clear();
        for (int i = 0; i < chasingSlotArrayList.size(); i++) {
            ChasingSlot slot = chasingSlotArrayList.get(i);
            if (!slot.active && !slot.hasTarget()) {
                freeChasingSlots.add(slot);
            }
        }
        if (freeChasingSlots.size() == 0) {
            int distance = chasingSlotDistance;
            float offsetX = PlatformService.randomFloat(-distance, distance);
            float offsetY = PlatformService.randomFloat(-distance, distance);
            ChasingSlot slot = new ChasingSlot(offsetX, offsetY, this);
            chasingSlotArrayList.add(slot);
            freeChasingSlots.add(slot);
        }
        int index = PlatformService.randomInt(freeChasingSlots.size());
        return (ChasingSlot) freeChasingSlots.get(index);
    }

    public void setVineLock(boolean locked) {
        vineLock = locked;
    }

    /**
     * Leaves the current water with its splash push; does nothing when there is no current water.
     */
    public void releaseWater() {
        if (currentWater != null) {
            currentWater.applySplashVelocity(this);
            this.currentWater = null;
            inWater = false;
        }
    }

    /**
     * In water, canSwimForward turns false when a solid poly lies at a point 110 px ahead, found
     * by rotating a point 110 px to the right by the velocity angle atan2(vx, -vy). Out of water
     * it sets wallAhead, ceilingAbove and groundBelow from any poly at three probe points.
     */
    public final void updateSurroundings() {
        if (inWater) {
            canSwimForward = true;
            float angle = Utility.atan2Deg(velocity.x, -velocity.y);
            float x = position.x;
            float y = position.y;
            swimProbeX = Utility.rotatedOffsetX(x, y, x + 110.0F, y, angle);
            swimProbeY = Utility.rotatedOffsetY(x, y, 110.0F + x, y, angle);
            CollisionPoly poly = PolygonMap.getInstance().getCollisionPoly(swimProbeX, swimProbeY,
                    CollisionPoly.FLAG_IGNORE_PLAYER);
            if (poly != null && !poly.isGrill && !poly.ignoresTopAndSide && !poly.isPassThroughSides && !poly.ignoresPlayer && !poly.isDeath
                    && !poly.isHurtNoCollision && !poly.isSecretArea && !poly.isSwitchActivator && !poly.isHurt) {
                canSwimForward = false;
            }
        } else {
            int flags = CollisionPoly.FLAG_IGNORE_PLAYER;
            float frontX = position.x + activePlayer.movingDirection * (collision.getHalfWidth() + 5.0F);
            wallAhead = PolygonMap.getInstance().getCollisionPoly(frontX, position.y, flags) != null;
            ceilingAbove = PolygonMap.getInstance().getCollisionPoly(position.x, position.y - distanceFromCenterToTop - 10.0F, flags) != null;
            groundBelow = PolygonMap.getInstance().getCollisionPoly(position.x, position.y + distanceFromCenterToBottom + 10.0F, flags) != null;
        }
    }

    /**
     * The first active slot without a target, or null when it is taken.
     */
    public ChasingSlot getPrimaryChasingSlot() {
        for (int i = 0; i < chasingSlotArrayList.size(); i++) {
            ChasingSlot slot = chasingSlotArrayList.get(i);
            if (slot.active && !slot.hasTarget()) {
                return slot;
            }
        }
        return null;
    }

    /**
     * A poly with non-zero slideSpeed sets the moving-surface speed, acceleration (climbSpeed) and
     * maximum (playerSlidingSpeed); update clears onMovingSurface each frame before the checks.
     * onSpecialSurface follows isIceSlip on every call.
     */
    public void applyPolyMovement(CollisionPoly poly) {
        float speed = poly.slideSpeed;
        if (speed != 0.0F) {
            onMovingSurface = true;
            surfaceSpeed = speed;
            surfaceAcceleration = poly.climbSpeed;
            surfaceMaxSpeed = poly.playerSlidingSpeed;
        }
        onSpecialSurface = poly.isIceSlip;
    }

    public int getDoubleJumpAnim() {
        return (Integer) doubleJumpPool.take();
    }

    public void setHeadProbeOffset(int offset) {
        headProbeOffset = offset;
    }

    /**
     * From the second jump on, a double-jump animation is used.
     */
    public int getRunJumpAnim() {
        if (jumpCount > 1) {
            return getDoubleJumpAnim();
        }
        return (Integer) runJumpPool.take();
    }

    public boolean isAutoShooting() {
        return isFlying && currentHP > 0.0F && autoShootEnabled;
    }

    /**
     * Places the player from map data, or at the checkpoint when ViewGameplay has one; facing
     * follows the sign of the map x scale. blackTint darkens the skeleton and empties the listed
     * slots, each of which must exist in the skin, since findSlot returns null for a missing name.
     * onInitialized then records the start and safe positions, the map is given its player, and a
     * new camera follow point starts at the position.
     */
    @Override
    public void initFromMapInfo(EntityMapInfo entityMapInfo, boolean setPosition) {
        this.entityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        if (setPosition) {
            float[] mapPosition = entityMapInfo.position;
            float x = mapPosition[0];
            float y = mapPosition[1];
            CheckpointInfo checkpoint = ViewGameplay.checkpointInfo;
            if (checkpoint != null) {
                x = checkpoint.getX();
                y = ViewGameplay.checkpointInfo.getY();
            }
            setPosition(x, y);
            this.position.z = entityMapInfo.position[2];
            facingDirection = Utility.sign(entityMapInfo.scale[0]);
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
            if (Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("blackTint", "false"))) {
                Skeleton skeleton = animation.spineSkeleton.skeleton;
                skeleton.setColor(new Color(0.1F, 0.1F, 0.1F, 1.0F));
                skeleton.findSlot("skullHeadgear").setAttachment(null);
                skeleton.findSlot("wristBand").setAttachment(null);
                skeleton.findSlot("wristBand2").setAttachment(null);
                skeleton.findSlot("anklet").setAttachment(null);
                skeleton.findSlot("anklet2").setAttachment(null);
                skeleton.findSlot("costumePart_1").setAttachment(null);
                skeleton.findSlot("costumePart_2").setAttachment(null);
                skeleton.findSlot("costumePart_3").setAttachment(null);
                skeleton.findSlot("idleProp1").setAttachment(null);
                skeleton.findSlot("idleProp2").setAttachment(null);
                skeleton.findSlot("idleProp3").setAttachment(null);
                skeleton.findSlot("slash/swordFx/1").setAttachment(null);
                skeleton.findSlot("drum").setAttachment(null);
                skeleton.findSlot("flute").setAttachment(null);
                skeleton.findSlot("1").setAttachment(null);
                skeleton.findSlot("2").setAttachment(null);
                skeleton.findSlot("3").setAttachment(null);
                skeleton.findSlot("4").setAttachment(null);
            }
        }
        onInitialized();
        PolygonMap.getInstance().setPlayer(this);
        Point point = new Point();
        cameraFollowPoint = point;
        point.x = position.x;
        point.y = position.y;
    }

    public int getJumpAnim() {
        return getRunJumpAnim();
    }

    /**
     * The animation id is not read; only the surfing flag counts, not surfingOnWave.
     */
    public boolean isSurfing(int animation) {
        if (surfing) {
            return true;
        }
        return false;
    }

    /**
     * Handles every contact: switches, enemies and bullets here, the rest through
     * dispatchCollision. It always returns false.
     */
    @Override
    public boolean onCollision(GameObject object) {
        if (object.ID == 9992) {
            collideWithSwitch(object);
            return false;
        }
        // landingOnTop: feet at or below the object's top by at most this frame's fall speed, so
        // top 400, feet 405 and velocity.y 8 qualify; in state 23 the fall speed is scaled by
        // pathSpeed.
        float feetY = position.y + distanceFromCenterToBottom;
        float objectTop = object.position.y - object.distanceFromCenterToTop;
        boolean landingOnTop;
        if (feetY >= objectTop) {
            float velocityY = velocity.y;
            landingOnTop = feetY <= objectTop + velocityY && velocityY > 0.0F;
        } else {
            landingOnTop = false;
        }
        if (stateManager.isInState(23)) {
            if (feetY >= objectTop) {
                float velocityY = velocity.y;
                landingOnTop = feetY <= objectTop + velocityY * pathSpeed && velocityY * pathSpeed > 0.0F;
            } else {
                landingOnTop = false;
            }
        }
        int id = object.ID;
        // EnemyJA4 contact: a pickable enemy becomes the pickable target, harmless ones are
        // skipped, and an attacking enemy that can hurt damages the player unless it is immune.
        if (id == 435 && !object.hide) {
            touchingEnemy = true;
            if (currentHP > 0.0F) {
                EnemyJA4 enemy = (EnemyJA4) object;
                if (enemy.canPlayerPickUp()) {
                    onChasingTarget(enemy);
                } else {
                    if (isHarmless(object)) {
                        return false;
                    }
                    if (enemy.isAttacking() && enemy.canHurtPlayer() && enemy.currentHP > 0.0F) {
                        if (isImmune) {
                            return false;
                        }
                        enemy.onHitPlayer();
                        enemy.onPlayerContact();
                        takeDamage(object, object.damage);
                    } else if (!isFlying && landingOnTop && object.canJumpOver && !inWater && enemy.currentHP > 0.0F) {
                        // Landing on a jump-over enemy damages it by jumpOverDamage, bounces the
                        // player by its multiplier (or rides its path when it has one and does not
                        // move), plays a sound only if it survives, and puts the effect just in
                        // front of it.
                        enemy.onPlayerContact();
                        object.takeDamage(this, jumpOverDamage);
                        if (enemy.stateManager.currentState.stateId != 26) {
                            enemy.jumpedOn = true;
                            enemy.onJumpedOn();
                        }
                        jumpedOverEnemy = true;
                        PathWay enemyPath = object.pathWay;
                        if (enemyPath != null && object.movementSpeed == 0.0F) {
                            stateManager.enterShootOnPath(object, enemyPath);
                        } else {
                            stateManager.startJump(object.jumpOverBounceMultiplier);
                        }
                        if (object.currentHP > 0.0F) {
                            SoundManager.play(334, false);
                        }
                        Entity vfx = VFX.createVFX(Constants.VFX.PLAYER_JUMP_OVER, position.x, object.top, false, 1, this);
                        if (vfx != null) {
                            vfx.drawOrder = object.drawOrder + 1.0F;
                        }
                    } else if (object.isAcidBody && enemy.currentHP > 0.0F) {
                        // Acid-bodied enemies hurt on overlap, except while the player is in state
                        // 7.
                        if (isImmune) {
                            return false;
                        }
                        if (!isInAttackState()) {
                            boolean overlapping = enemy.isCollisionWith(collision);
                            if (object.currentHP > 0.0F && overlapping && isAlive()) {
                                enemy.onPlayerContact();
                                takeDamage(object, enemy.contactDamage);
                            }
                        }
                    }
                }
            }
        } else if (id == 432) {
            // EnemyCustomAnim contact (ID 432): when the enemy's startingZ is not -999, damage
            // needs draw orders within 1 of each other; otherwise solid bodies block first and
            // contact damage follows.
            touchingEnemy = true;
            if (object.enemy.ignoresPlayer) {
                return false;
            }
            if (isAlive() && object.isAcidBody) {
                if (object.startingZ != -999.0F) {
                    if (Utility.distance(object.drawOrder, drawOrder) < 1.0F) {
                        takeDamage(this, ((EnemyCustomAnim) object).contactDamage);
                    }
                } else {
                    if (object.isSolidBody && !object.canPlayerIgnore) {
                        collideWithSolid(object);
                    }
                    takeDamage(object, ((EnemyCustomAnim) object).contactDamage);
                }
            }
        } else if (id == 610) {
            // A bullet (ID 610) that allows it can be landed on for a bounce.
            if (!isFlying && landingOnTop && object.bullet.canJumpOver && !inWater) {
                stateManager.startJump(object.jumpOverBounceMultiplier);
                object.bullet.onPlayerJumpOver();
            }
        } else {
            dispatchCollision(object);
        }
        return false;
    }

    /**
     * With the different-guns booster active, the selected booster is activated as a power-up once
     * all objects exist.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String tutorialSwitch = (String) entityMapInfo.attributes.get("tutorialSwitchToActivate");
        if (BoosterManager.isActive(BoosterManager.differentGunsBooster)) {
            String powerUp = BoosterManager.selectedBooster;
            if (powerUp != null) {
                PowerUpManager.activate(powerUp, true);
            }
        }
    }

    /**
     * Numeric switch events: sprint speed, leaveGrill pause, level clear, lock (1 locks, any other
     * value unlocks), a fixed screen position given in screen units and converted to world once,
     * and a target scale.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String event, float value) {
        super.onSwitchEvent(switch_v2, event, value);
        if (event.equals("sprintSpeed")) {
            PlayerJA4.sprintSpeed = value;
        } else if (event.equals("leaveGrill")) {
            pauseFor(value);
        } else if (event.equals("levelClearTransition")) {
            levelClear(true);
        } else if (event.equalsIgnoreCase("lock")) {
            if (value == 1.0F) {
                movementLocked = true;
            } else {
                movementLocked = false;
            }
        } else if (event.equalsIgnoreCase("screenPositionX")) {
            screenPositionX = Utility.screenToWorldX(value);
        } else if (event.equalsIgnoreCase("screenPositionY")) {
            screenPositionY = Utility.screenToWorldY(value);
        } else if (event.equalsIgnoreCase("setScale")) {
            targetScale = value;
        }
    }

    /**
     * The end of the award reveal pays out the coin reward.
     */
    @Override
    public void onVFXComplete(VFX vfx, int id) {
        super.onVFXComplete(vfx, id);
        if (id == VFX.AWARD_REVEAL) {
            spawnCoinReward();
        }
    }

    /**
     * Sends event 603 to the switch; if it waits for a player action and state 21 is not running,
     * it becomes touchedSwitch and the controller switches to mode 3. updateIdleState clears the
     * touch each update.
     */
    @Override
    public void collideWithSwitch(GameObject object) {
        if (isAlive()) {
            Switch_v2 touched = (Switch_v2) object;
            touched.onExternalEvent(603, this);
            if (touched.isPlayerActionPending() && !stateManager.isInState(21)) {
                touchingSwitch = true;
                touchedSwitch = touched;
                Controller.setMode(3);
            }
        }
    }

    public int getSurfGroundJumpAnim() {
        return (Integer) surfGroundJumpPool.take();
    }

    /**
     * Creates the charge VFX on vfxCode once; while one exists, calls do nothing until
     * removeChargeVFX. Its draw order is one below the player plus a random hundredths fraction
     * from nextIntInRange(10, 99), which spreads the orders of separate effects.
     */
    public void spawnBoltVFX(int index) {
        if (chargeVFX == null) {
            VFX vfx = VFX.createVFX(index, vfxBone, true, -1, facingDirection == -1, this);
            chargeVFX = vfx;
            if (vfx != null) {
                vfx.drawOrder = (vfx.drawOrder = drawOrder - 1.0F) + PlatformService.nextIntInRange(10, 99) / 100.0F;
            }
        }
    }

    /**
     * On a vine without vineLock only the vine's paint runs; otherwise the water trail is drawn
     * before the player so it sits behind. Debug trails and bounds follow.
     */
    @Override
    public void paint(PolygonSpriteBatch batch, Point point) {
        if (onVine && !vineLock) {
            if (currentVine != null) {
                currentVine.paint(batch, point);
            }
        } else {
            if (waterTrailActive) {
                SpineSkeleton.renderAtPoint(batch, waterTrailSkeleton.skeleton, point);
            }
            SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, point);
        }
        if (Debug.showTrail) {
            for (int i = 0; i < trailPoints.size(); i++) {
                Bitmap.drawPoint(batch, (Point) trailPoints.get(i), point, ColorRGBA.GREEN);
            }
            for (int i = 0; i < extraTrailPoints.size(); i++) {
                Bitmap.drawPoint(batch, (Point) extraTrailPoints.get(i), point, ColorRGBA.RED);
            }
        }
        drawBounds(batch, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point point) {
        if (inWater) {
            Bitmap.drawLineWithOffset(batch, position.x, position.y, swimProbeX, swimProbeY, 2, 100, 100, 255, 255, point);
        }
        if (isSliding()) {
            Bitmap.drawPointLine(batch, slideLookPoint, 1000.0F, 5, 10, 0, 255, 255, 255, point);
        }
        collision.paint(batch, point);
        for (int i = 0; i < debugPoints.size(); i++) {
            Bitmap.drawDotColored(batch, ((Point) debugPoints.get(i)).x - point.x, ((Point) debugPoints.get(i)).y - point.y, ColorRGBA.RED);
        }
        for (int i = 0; i < wallProbePoints.size(); i++) {
            Bitmap.drawDotColored(batch, ((Point) wallProbePoints.get(i)).x - point.x, ((Point) wallProbePoints.get(i)).y - point.y, ColorRGBA.RED);
        }
        // Respawn points: red for invalid ones, blue with its text for the one findClosestIndex
        // picks, green for the rest.
        if (Debug.showRespawnPoints) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                Point respawnPoint = (Point) spawnPoints.get(i);
                PolygonMap.getInstance().getCollisionPolyAt(respawnPoint.x, respawnPoint.y + 10.0F);
                Bitmap.drawSpawnPoint(batch, respawnPoint, point);
                Vector2 vector = new Vector2();
                vector.x = respawnPoint.x - point.x;
                vector.y = respawnPoint.y - point.y - 100.0F;
                if (!Respawner.isValidSpawn(respawnPoint, false)) {
                    Bitmap.drawVector(batch, vector, 100.0F, 10, 50, 255, 0, 0, 255);
                } else if (Respawner.findClosestIndex(this, spawnPoints) == i) {
                    Bitmap.drawString(batch, " " + respawnPoint.toString(), respawnPoint.x - point.x + 20.0F,
                            respawnPoint.y - point.y + 20.0F);
                    Bitmap.drawVector(batch, vector, 100.0F, 10, 50, 0, 0, 255, 255);
                } else {
                    Bitmap.drawVector(batch, vector, 100.0F, 10, 50, 0, 255, 0, 255);
                }
            }
        }
        if (stateManager != null && stateManager.currentState != null && !Debug.hideStateInfo) {
            Bitmap.drawStringScaledCentered(batch, "" + this.stateManager.currentState.getClass().getSimpleName(), position.x, top - 160.0F, point, 1.0F);
            Bitmap.drawStringScaledCentered(batch, "" + PlatformService.getHashedString(animation.currentAnimation), position.x, top - 140.0F, point, 1.0F);
            if (canHit) {
                Bitmap.drawStringScaledCentered(batch, "canHit: " + canHit, position.x, top - 100.0F, point, 1.0F);
            }
        }
        // Two lines mark the heights of the first jump and of both jumps above groundY.
        float firstJumpY = groundY - computeJumpOffset(1.0F, jumpHeight);
        Bitmap.drawRect(batch, position.x - 25.0F, firstJumpY, 0.0F, 50.0F, point);
        Bitmap.drawRect(batch, position.x - 25.0F, firstJumpY - computeJumpOffset(1.0F, PlayerJA4.secondJumpHeight), 0.0F, 50.0F, point);
    }

    /**
     * Decides whether a press starts a jump: never while surfing or as AIR; a minecart only in
     * states 2 or 8 and never in 19 (Debug.infiniteJumps lifts the state rule); then only when
     * input is allowed, the jump count is below maxJumps or infinite jumps are on, and vineLock is
     * off.
     */
    @Override
    public void onJumpPressed() {
        if (activePlayer.surfing) {
            return;
        }
        PlayerType type = playerType;
        if (type == PlayerType.MINECART) {
            if (stateManager.isInState(19)) {
                return;
            }
            if (!stateManager.isInState(2) && !stateManager.isInState(8) && !Debug.infiniteJumps) {
                return;
            }
        } else if (type == PlayerType.AIR) {
            return;
        }
        if (!inputBlocked && (jumpCount < maxJumps || Debug.infiniteJumps) && !vineLock) {
            stateManager.jumpFromGround();
        }
    }

    public int getSurfWaterJumpAnim() {
        return (Integer) surfWaterJumpPool.take();
    }

    /**
     * As spawnBoltVFX, on a chosen bone.
     */
    public void spawnVFXAtBone(int index, Bone bone) {
        if (chargeVFX == null) {
            VFX vfx = VFX.createVFX(index, bone, true, -1, facingDirection == -1, this);
            chargeVFX = vfx;
            if (vfx != null) {
                vfx.drawOrder = (vfx.drawOrder = drawOrder - 1.0F) + PlatformService.nextIntInRange(10, 99) / 100.0F;
            }
        }
    }

    /**
     * Resolves the head against ceilings each frame, clearing last frame's ceiling and hang state
     * first; skipped while collisions are ignored or at 0 HP.
     */
    @Override
    public void checkCeilingCollision() {
        ceilingPoly = null;
        hangingFromCeiling = false;
        movingAlongCeiling = false;
        if (ignoreCollisions) {
            return;
        }
        if (currentHP <= 0.0F) {
            return;
        }
        float x = position.x;
        // headProbeOffset is subtracted from the head probe height. update resets it to 0 each NORMAL
        // frame after the ceiling check, so a non-zero value set by states affects only the next
        // check.
        float headY = position.y - distanceFromCenterToTop + velocity.y - headProbeOffset;
        addDebugPoint(x, headY);
        CollisionPoly poly;
        // In water the probe shifts right by 0.35 of the half width.
        if (inWater) {
            poly = PolygonMap.getInstance().getCollisionPoly(position.x + collision.getHalfWidth() * 0.35F, headY,
                    CollisionPoly.FLAG_IGNORE_PLAYER);
        } else {
            poly = PolygonMap.getInstance().getCollisionPoly(x, headY, CollisionPoly.FLAG_IGNORE_PLAYER);
        }
        // Same solid filter as for walls, with grills excluded too.
        if (poly != null && !poly.ignoresTopAndSide && !poly.ignoresTop && !poly.ignoresPlayer && !poly.isPassThroughSides && !poly.isDeath
                && !poly.isHurtNoCollision && !poly.ignoresTop && !poly.isGrill) {
            if (!poly.isSecretArea && !poly.isSwitchActivator) {
                if (poly.isHurt) {
                    applyDamage(null, poly.damage, !poly.isShock ? 1 : 2);
                }
                // A vine ceiling catches a player who is not rising, airborne, out of water, not
                // flying and past the ledge cooldown, and only when no poly lies one jump height
                // below the head.
                boolean hangable = poly.isVines;
                if (hangable && velocity.y >= 0.0F && !isOnGround && !ceilingGrabCooldown && !inWater && !isFlying) {
                    CollisionPoly below = PolygonMap.getInstance().getCollisionPolyAt(x, Math.abs(jumpHeight) + headY);
                    addDebugPoint(x, Math.abs(jumpHeight) + headY);
                    if (below == null) {
                        float[] intersections = poly.getVerticalIntersections(poly.queryX);
                        int index = Utility.nearestEvenIndex(intersections, headY);
                        float ceilingY = intersections[index];
                        float angle = -intersections[index + 1];
                        if (angle == 90.0F) {
                            angle = 0.0F;
                        }
                        // The head is placed 5 px into the vine ceiling; on an auto-move ceiling
                        // the player faces the sign of autoMoveSpeed.
                        position.y = ceilingY + distanceFromCenterToTop - 5.0F;
                        if (poly.autoMove) {
                            movingAlongCeiling = true;
                            float speed = poly.autoMoveSpeed;
                            int direction;
                            if (speed > 0.0F) {
                                direction = 1;
                            } else {
                                direction = -1;
                            }
                            movingDirection = direction;
                            facingDirection = direction;
                            // On a conveyor ceiling, the sign of autoMoveSpeed sets the facing. The
                            // horizontal speed is the magnitude projected along the ceiling angle.
                            velocity.x = Math.abs(speed) * Utility.cosDeg(angle);
                            velocity.y = 0.0F;
                        } else {
                            velocity.y = 0.0F;
                        }
                        hangingFromCeiling = true;
                        poly.playersOnTop.add(this);
                        hangPoly = poly;
                        ledgeAngle = angle;
                    }
                } else if (!hangable) {
                    if (movementLocked) {
                        return;
                    }
                    if (groundIgnoreTimer.isRunning()) {
                        return;
                    }
                    float[] intersections = poly.getVerticalIntersections(poly.queryX);
                    int index = Utility.nearestEvenIndex(intersections, position.y);
                    float ceilingY = intersections[index];
                    float angle = Utility.normalizeAngle(intersections[index + 1]);
                    // On the normalised angle, ceilings between 45° and 135° or between 205° and
                    // 335° are steep and apply only while airborne and out of water.
                    boolean flatCeiling = (angle < 205 || angle > 335) && (angle < 45.0F || angle > 135.0F);
                    if (flatCeiling || !isOnGround && !inWater) {
                        // A crossing more than 150 px from the head is ignored.
                        if (Math.abs(ceilingY - headY) > 150.0F) {
                            return;
                        }
                        float belowCeilingY = ceilingY + distanceFromCenterToTop;
                        // The head goes just under the ceiling (in water offset by -velocity.y),
                        // and a fall speed is forced: 5 under a moving ceiling, at least 2
                        // otherwise, except when carrying something under a moving ceiling.
                        position.y = belowCeilingY + (inWater ? -velocity.y : 0.0F);
                        ceilingPoly = poly;
                        // A floating player stops vertically unless pressing down.
                        if (isFloating) {
                            if (!downPressed) {
                                velocity.y = 0.0F;
                            }
                        } else if (!inWater) {
                            if (isHoldingObject() && isOnMovingPoly(poly)) {
                                return;
                            }
                            if (isOnMovingPoly(poly)) {
                                velocity.y = 5.0F;
                            } else if (velocity.y < 2.0F) {
                                velocity.y = 2.0F;
                            }
                        }
                    }
                }
                return;
            }
            poly.activate();
            return;
        }
        if (poly != null && poly.isHurtNoCollision) {
            applyDamage(null, poly.damage, !poly.isShock ? 1 : 2);
        }
    }

    /**
     * Melee VFX at the hit x and the impact bone's height, mirrored when the object is left of the
     * player; drawn at order 99 when the level asks for hit effects on top.
     */
    @Override
    public void onContactDamage(GameObject object, float damage, float x) {
        Entity vfx = VFX.createVFX(Constants.VFX.PLAYER_MELEE, x, impactBone.getWorldY(), false, 1, 0.0F, 1.0F, object.position.x < position.x,
                object);
        if (vfx != null && LevelInfo.getCurrentLevel().drawHitVfxOnTop) {
            vfx.drawOrder = 99.0F;
        }
    }

    /**
     * 1.8 times centre-to-bottom; respawnAt raises spawns by it, so with 60 the player appears 108
     * px above the point.
     */
    public float getHitRange() {
        return distanceFromCenterToBottom * 1.8F;
    }

    /**
     * Places the trail skeleton at its root bone, updates it twice, starts all six trail heights
     * at the root's y with bones 40 px apart toward -x, then starts the timer that shifts them.
     */
    public final void startWaterTrail() {
        waterTrailActive = true;
        waterTrailSkeleton.skeleton.setX(waterTrailRoot.getWorldX());
        waterTrailSkeleton.skeleton.setY(waterTrailRoot.getWorldY());
        waterTrailSkeleton.update();
        waterTrailSkeleton.update();
        float rootY = waterTrailRoot.getWorldY();
        for (int i = 0; i < waterTrailY.length; i++) {
            waterTrailY[i] = rootY;
        }
        for (int i = 0; i < waterTrailY.length; i++) {
            waterBones[i].setPosition(waterTrailRoot.getWorldX() - (i + 1) * 40, waterTrailY[i]);
        }
        waterTrailTimer.start(false);
    }

    @Override
    public void reset() {
        resetPosition(true);
    }

    /**
     * Finds the floor under next frame's feet. Out of water one probe is at the centre; flying or
     * swimming probes 0.35 half widths ahead first, and when flying also behind and at the centre.
     */
    @Override
    public void checkGroundCollision() {
        resetGroundState();
        if (!ignoreCollisions && !movementLocked) {
            slopeAngle = 0.0F;
            rawGroundAngle = 0.0F;
            float x = position.x;
            float feetY = position.y + distanceFromCenterToBottom + velocity.y;
            addDebugPoint(x, feetY);
            if (isFlying) {
                addDebugPoint(position.x + collision.getHalfWidth() * 0.35F, feetY);
                addDebugPoint(position.x - collision.getHalfWidth() * 0.35F, feetY);
            }
            int flags = CollisionPoly.FLAG_IGNORE_PLAYER;
            CollisionPoly poly;
            if (!inWater && !isFlying) {
                poly = PolygonMap.getInstance().getCollisionPolyWithMaskAndFlag(position.x, feetY, flags, 1);
            } else {
                poly = PolygonMap.getInstance().getCollisionPolyWithMaskAndFlag(
                        position.x + activePlayer.movingDirection * (collision.getHalfWidth() * 0.35F), feetY, flags, 1);
                if (poly == null && !inWater) {
                    poly = PolygonMap.getInstance().getCollisionPolyWithMaskAndFlag(
                            position.x - activePlayer.movingDirection * collision.getHalfWidth() * 0.35F, feetY, flags, 1);
                }
                if (poly == null && !inWater) {
                    poly = PolygonMap.getInstance().getCollisionPolyWithMaskAndFlag(position.x, feetY, flags, 1);
                }
            }
            if (poly != null) {
                float velocityY = velocity.y;
                // A floor is accepted only while moving down or not moving vertically, unless
                // movementMode is 2. This lets a jump rise through a floor poly without
                // snapping back onto it.
                if ((!(velocityY < 0.0F) || movementMode == 2) && !poly.ignoresPlayer) {
                    // A grill is not stood on; it is grabbed only when the player's centre is
                    // above its top.
                    if (poly.isGrill) {
                        if (position.y < poly.minY) {
                            grabGrill();
                        }
                        return;
                    }
                    // A poly's autoMoveSpeed carries the player in x.
                    float push = poly.autoMoveSpeed;
                    if (push != 0.0F) {
                        position.x += push;
                    }
                    if (poly.isDeath) {
                        handleDeath(null, !poly.isShock ? 1 : 2, true, true);
                        return;
                    }
                    // Hurt-without-collision floors (except in state 19) damage and drop the
                    // player; a hurtBounce floor knocks a survivor back with bounceMultiplier,
                    // with one jump already counted.
                    if (poly.isHurtNoCollision && !stateManager.isInState(19)) {
                        isOnGround = false;
                        applyDamage(null, poly.damage, !poly.isShock ? 1 : 2);
                        if (poly.hurtBounce) {
                            float force = poly.bounceMultiplier;
                            if (currentHP > 0.0F) {
                                isOnGround = false;
                                resetJumpCount();
                                addJumpCount(1);
                                knockbackForce = force;
                                stateManager.enterKnockback();
                            }
                        }
                        return;
                    }
                    if (!poly.isSecretArea && !poly.isSwitchActivator) {
                        // A poly that ignores top and side is only stood on near its top: with
                        // minY 100 and maxY 200, a bottom at 180 is 80% of the height from the top
                        // and falls through, while one at 120 lands.
                        if (poly.ignoresTopAndSide) {
                            float distanceToBottom = Utility.distance(bottom, poly.maxY);
                            float distanceToTop = Utility.distance(bottom, poly.minY);
                            float height = Math.abs(poly.maxY - poly.minY);
                            if (distanceToTop > distanceToBottom && distanceToTop / height > 0.57F) {
                                isOnGround = false;
                                return;
                            }
                        }
                        if (!snapToGround(poly, feetY)) {
                            return;
                        }
                        lastGroundY = position.y + collision.getHeight() / 2.0F;
                        applyPolyMovement(poly);
                        resetJumpCount();
                        // After a landing, a descending moving poly overlapping the feet takes
                        // over as the floor.
                        CollisionPoly overlapping = PolygonMap.getInstance().getMovingCollisionPolyAt(x, feetY);
                        if (overlapping != null && !overlapping.isHurtNoCollision && isPlatformDescending(overlapping)) {
                            resetGroundState();
                            if (!snapToGround(overlapping, feetY)) {
                                return;
                            }
                            applyPolyMovement(poly);
                        }
                        // The vertical speed assigned here is a downward "stick" value that keeps
                        // the player pressed onto slopes. A non-ground poly gets 1 only if the
                        // player is falling without holding jump. Floating gets 1 unless up is
                        // held. movementMode 2 uses 1 instead of 6.
                        if (!stateManager.isInState(14) && currentWater == null) {
                            if (!poly.isGroundCollider) {
                                if (velocity.y > 0.0F && !jumpPressed) {
                                    velocity.y = 1.0F;
                                }
                            } else if (isFloating) {
                                if (!upPressed) {
                                    velocity.y = 1.0F;
                                }
                            } else if (movementMode != 2) {
                                velocity.y = 6.0F;
                            } else {
                                velocity.y = 1.0F;
                            }
                        }
                        // Only ground colliders set isOnGround, floating players never stand, and
                        // hurt floors damage while stood on.
                        if (!poly.isGroundCollider) {
                            return;
                        }
                        if (isFloating) {
                            return;
                        }
                        isOnGround = true;
                        if (poly.isHurt) {
                            applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
                        }
                        return;
                    }
                    // Secret areas and switch activators are activated; standing on them then
                    // depends only on a platform contact.
                    isOnGround = onPlatformObject;
                    poly.activate();
                    return;
                }
            }
            // With no usable floor, ground comes only from a platform contact.
            isOnGround = onPlatformObject;
        }
    }

    /**
     * Damaging water: the draw order is restored, damage is taken, and a survivor is knocked back
     * when the water has bounceHurt.
     */
    public final void handleWaterDamage(WaterGameObject water) {
        clearDrawOrderOverride();
        takeDamage(water, water.damage);
        float force = water.bounceMultiplier;
        if (currentHP > 0.0F && water.bounceHurt) {
            knockbackForce = force;
            stateManager.enterKnockback();
        }
    }

    /**
     * Marks the charge VFX for removal and forgets it, so the next spawn call can create one.
     */
    public void removeChargeVFX() {
        Entity vfx = chargeVFX;
        if (vfx != null) {
            vfx.setRemove(true);
        }
        chargeVFX = null;
    }

    /**
     * Clears last frame's walls, runs the wall-slide test on land, and probes the back wall, then
     * the front; only the front decides canMoveForward. During waterExitTimer it returns before
     * clearing, and while squashed walls are not probed. Horizontal speed stops when the front is
     * blocked or forceStop was set, and forceStop lasts one frame.
     */
    @Override
    public void checkHorizontalCollision() {
        if (waterExitTimer.isRunning()) {
            return;
        }
        rightWallPoly = null;
        leftWallPoly = null;
        if (ignoreCollisions) {
            return;
        }
        if (currentHP <= 0.0F) {
            return;
        }
        if (!inWater && !isFlying && !movementLocked && !isFloating) {
            updateWallSlideReady();
        }
        if (squashed) {
            canMoveForward = true;
        } else {
            probeWall(-movingDirection);
            canMoveForward = probeWall(movingDirection);
        }
        if (!canMoveForward || forceStop) {
            stopHorizontal();
        }
        forceStop = false;
    }

    /**
     * Remembers the cannon for its cooldown, so onCannonCollision ignores it until cannonTimer
     * ends.
     */
    public void enterCannon(Cannon cannon) {
        cannonTimer.setDurationSeconds(cannon.cooldown * 1.0F);
        cannonTimer.start(false);
        this.currentCannon = cannon;
    }

    public final void stopWaterTrail() {
        waterTrailActive = false;
    }

    /**
     * Ignores bullets (ID 610) in state 4. While immune, water with bounceHurt still knocks back
     * without damage. Otherwise the charge VFX goes, damage times damageTakenMultiplier is
     * applied, and the player reacts: only a sound on a grill when stickToGrillDuringHurt is set,
     * knockback for water, onHit for other sources, or death at 0 HP.
     */
    @Override
    public void takeDamage(Entity entity, float damage) {
        if (entity != null && entity.ID == 610 && stateManager.isInState(4)) {
            return;
        }
        if (isImmune) {
            if (entity != null && entity.ID == 375) {
                WaterGameObject water = (WaterGameObject) entity;
                if (currentHP > 0.0F && water.bounceHurt) {
                    PlayerStateHurt.setHitSource(entity, damage);
                    stateManager.enterKnockback();
                }
            }
            return;
        }
        onBeforeDamage();
        applyDamage(damageTakenMultiplier * damage, entity);
        if (currentHP > 0.0F) {
            if (stickToGrillDuringHurt && isOnLadder()) {
                SoundManager.play(363, false);
            } else {
                if (damage > 0.0F) {
                    PlayerStateHurt.setHitSource(entity, damage);
                }
                if (entity != null && entity.ID == 375) {
                    stateManager.enterKnockback();
                } else {
                    stateManager.onHit(entity);
                }
            }
        } else {
            stateManager.die();
        }
        // Set after the state change the hit caused, so the state it led to sees it.
        hitReceived = true;
    }

    /**
     * Keeps the swing for 0.2 s so onSwingCollision ignores it meanwhile.
     */
    public void grabSwing(SwingObject swing) {
        swingTimer.setDurationSeconds(0.2F);
        swingTimer.start(false);
        this.currentSwing = swing;
    }

    /**
     * Minecart speed, skipped on a path or in state 20. speedSegment is reset to 0 just before
     * getMinecartSpeed reads it, so the base is minecartSpeed. The target adds -sin(rotation) × 8:
     * at -30° with base 10 it is 14.
     */
    public void updateMovementSpeed() {
        if (pathWay == null && !stateManager.isInState(20)) {
            resetSpeedSegment();
            float baseSpeed = getMinecartSpeed(speedSegment);
            float targetSpeed = -Utility.sinDeg(rotation) * 8.0F + baseSpeed;
            float lerpFactor;
            float normalizedRotation = Utility.normalizeAngle(rotation);
            // Tilted more than 10° from level, movementSpeed only rises to the target; near level
            // it takes the target and velocity.x eases toward it slowly (1% per call at base
            // speed). In water movementSpeed is then multiplied by waterSpeedFactor.
            if (Utility.distance(normalizedRotation, 0.0F) > 10.0F && Utility.distance(normalizedRotation, 360.0F) > 10.0F) {
                if (targetSpeed > movementSpeed || baseSpeed != PlayerJA4.minecartSpeed) {
                    movementSpeed = targetSpeed;
                }
                lerpFactor = 0.1F;
            } else {
                movementSpeed = targetSpeed;
                if (baseSpeed == PlayerJA4.minecartSpeed) {
                    lerpFactor = 0.01F;
                } else {
                    lerpFactor = 0.1F;
                }
            }
            if (inWater) {
                movementSpeed *= waterSpeedFactor;
            }
            velocity.x = Utility.lerp(velocity.x, movementSpeed, lerpFactor);
        }
    }

    /**
     * One frame of the player; the order of the steps below matters.
     */
    @Override
    public void update() {
        // moveByX is the x movement since the previous update, taken before this frame's physics.
        moveByX = position.x - lastUpdateX;
        lastUpdateX = position.x;
        isMoving = moveByX != 0.0F;
        if (Debug.godMode) {
            isImmune = true;
        }
        // Debug free scrolling while flying moves the camera point 15 px per frame with the
        // arrows.
        if (isFlying && DebugFreeScroller.active) {
            if (rightPressed) {
                cameraFollowPoint.x += 15.0F;
            }
            if (leftPressed) {
                cameraFollowPoint.x -= 15.0F;
            }
            if (upPressed) {
                cameraFollowPoint.y -= 15.0F;
            }
            if (downPressed) {
                cameraFollowPoint.y += 15.0F;
            }
        }
        // Controller mode and the screen-fixed position use last frame's flags and run before
        // physics.
        updateControllerState();
        updateScreenFixedPos();
        float waterRiseFactor = 1.0F;
        // Jump heights from the current jumpHeight, drawn by paintDebug.
        totalJumpHeight = (firstJumpHeight = computeJumpOffset(1.0F, jumpHeight)) + computeJumpOffset(1.0F, PlayerJA4.secondJumpHeight);
        onPreUpdate();
        // While an EnemyCustomAnim recoil is active the player is pushed 9 px per frame in x along
        // the unit vector toward the recoil point, and recoilSpeed is primed to 9.
        if (EnemyCustomAnim.recoilActive) {
            playerVector.set(position.x, position.y);
            recoilVector.set(EnemyCustomAnim.recoilX, EnemyCustomAnim.recoilY);
            recoilVector.x = recoilVector.x - playerVector.x;
            recoilVector.y = recoilVector.y - playerVector.y;
            recoilVector.nor();
            recoilVector.scl(9.0F);
            position.x += recoilVector.x;
            recoilSpeed = 9.0F;
            recoiling = false;
        } else if (recoiling) {
            // Otherwise, with recoiling set, the same push decays by 3% of its speed per frame
            // until 0.1 or less.
            recoilSpeed = Utility.lerp(recoilSpeed, 0.0F, 0.03F);
            playerVector.set(position.x, position.y);
            recoilVector.set(EnemyCustomAnim.recoilX, EnemyCustomAnim.recoilY);
            recoilVector.x = recoilVector.x - playerVector.x;
            recoilVector.y = recoilVector.y - playerVector.y;
            recoilVector.nor();
            recoilVector.scl(recoilSpeed);
            position.x += recoilVector.x;
            if (recoilSpeed <= 0.1F) {
                recoiling = false;
            }
        }
        Controller controller = ControllerManager.getPrimaryController();
        // Dpad controller (type 2): without touch the buttons give the direction; with touch, a
        // non-AIR player out of water takes the dpad's directionPoint object itself, and others
        // use the dpad angle. Sprint holds when the drag is within 5 px of the dpad radius or
        // cycle-guns is held.
        if (controller.type == 2) {
            DpadController dpad = (DpadController) controller;
            float dragDistance = Utility.distance(dpad.dragOffset.x, dpad.dragOffset.y, 0.0F, 0.0F);
            if (!dpad.dpadTouchActive) {
                inputDirection.set(0.0F, 0.0F);
                updateFlyInput();
            } else if (playerType != PlayerType.AIR && !activePlayer.inWater) {
                inputDirection = dpad.directionPoint;
            } else {
                inputDirection.x = Utility.cosDeg(dpad.currentAngle);
                inputDirection.y = -Utility.sinDeg(dpad.currentAngle);
            }
            sprintInput = Utility.distance(dragDistance, dpad.dpadRadius) < 5.0F || cycleGunsPressed;
        }
        if (Debug.showRespawnPoints) {
            Respawner.computeSpawnInfo(this);
        }
        // Debug points are cleared before this frame's probes add new ones.
        debugPoints.clear();
        wallProbePoints.clear();
        cleanupChasingSlots();
        // A NORMAL, living player whose top is more than 50 px above the water's top or whose
        // bottom is more than 50 px below its bottom leaves the water.
        if (currentWater != null && (top < currentWater.collision.getTop() - 50.0F || bottom > currentWater.collision.getBottom() + 50.0F)
                && playerType == PlayerType.NORMAL && currentHP > 0.0F) {
            // Within 1000 px this is an ordinary exit: a splash and sound unless splashTimer runs,
            // waterExitTimer, and knockback when not busy and off the ground; in state 29 only the
            // timer starts. Further away the water is left without any of this.
            if (!(top < currentWater.collision.getTop() - 1000.0F) && !(bottom > currentWater.collision.getBottom() + 1000.0F)) {
                if (stateManager.isInState(29)) {
                    waterExitTimer.start(false);
                } else {
                    if (!splashTimer.isRunning()) {
                        splashTimer.start(false);
                        VFX.createVFX(Constants.VFX.WATER_SPLASH_EXIT, position.x, currentWater.top, false, 1, this);
                        SoundManager.play(335, false);
                    }
                    waterExitTimer.start(false);
                    if (!stateManager.isBusy() && groundPoly == null) {
                        stateManager.enterKnockback();
                    }
                }
            }
            resetJumpCount();
            clearDrawOrderOverride();
            releaseWater();
        }
        // waterExitTimer is ticked here rather than in updateTimers.
        if (waterExitTimer.tick()) {
            waterExitTimer.stop();
        }
        // The hit window counts frames except in state 13; at 8 it closes and the counter holds
        // -999, and canHit is also false outside state 7, so an opened window lasts at most 7
        // updates.
        if (canHit && stateManager.currentState.stateId != 13) {
            hitFrameCounter++;
        }
        if (hitFrameCounter >= 8) {
            hitFrameCounter = -999;
            canHit = false;
        }
        int frames = hitFrameCounter;
        canHit = frames < 8 && frames != -999 && stateManager.isInState(7);
        if (stateManager.isInState(6) || stateManager.isInState(13) || stateManager.isInState(9)) {
            animation.setSpeed(1.0F);
        }
        // Cleared so only this frame's ground poly can set it again through applyPolyMovement.
        activePlayer.onMovingSurface = false;
        // Probes the surroundings before physics; updateGrillState reads ceilingAbove from it.
        updateSurroundings();
        PlayerType type = playerType;
        PlayerType minecart = PlayerType.MINECART;
        // Minecart order: gravity, ground, ceiling, walls, then speed.
        if (type == minecart) {
            applyGravity(deltaTime);
            checkGroundCollision();
            checkCeilingCollision();
            checkHorizontalCollision();
            updateMovementSpeed();
            if (currentWater != null) {
                if (groundPoly == null) {
                    float surfaceY = currentWater.top - distanceFromCenterToBottom * 0.75F;
                    floatOnWater: {
                        // When not rising and either more than 10 px above that line or within 10
                        // px of it, the cart snaps onto the line and counts as grounded; otherwise
                        // velocity.y moves toward minecartWaterRiseTarget by
                        // minecartWaterRiseSpeed each frame, applied 1.5× while jump is held and
                        // rising. With the line at 500, a cart at 495 snaps to 500 and one at 520
                        // rises.
                        if (velocity.y <= 0.0F) {
                            float y = position.y;
                            if ((surfaceY - y > 10.0F || Utility.distance(surfaceY, y) < 10.0F) && !isOnGround) {
                                minecartInAir = false;
                                resetJumpCount();
                                position.y = surfaceY;
                                isOnGround = true;
                                velocity.y = 0.0F;
                                break floatOnWater;
                            }
                        }
                        minecartInAir = true;
                        isOnGround = false;
                        velocity.y = Utility.moveTowards(velocity.y, minecartWaterRiseTarget, minecartWaterRiseSpeed);
                        float factor = activePlayer.jumpPressed && velocity.y < 0.0F ? 1.5F : waterRiseFactor;
                        position.y += velocity.y * factor;
                    }
                    rotation = 0.0F;
                } else {
                    // Touching ground ends water mode for the cart.
                    this.currentWater = null;
                    inWater = false;
                }
            } else if (stateManager.isInState(2, 8, 7) && isOnGround) {
                // Grounded on a slope in states 2, 8 or 7, the cart is pressed down by at least 6,
                // or by |vx| × -sin(slopeAngle) when that is larger.
                velocity.y = Math.max(6.0F, Math.abs(velocity.x) * -Utility.sinDeg(slopeAngle));
                position.y += velocity.y;
            }
        } else if (type == PlayerType.NORMAL) {
            // NORMAL: grill, gravity, ceiling before ground, then walls, whose slide probe
            // excludes both polys just found, then surf state and the ceiling crush check.
            updateGrillState();
            applyGravity(deltaTime);
            checkCeilingCollision();
            checkGroundCollision();
            checkHorizontalCollision();
            updateSurfState();
            setHeadProbeOffset(0);
            checkCeilingCrush();
        } else if (type == PlayerType.FLOAT) {
            // FLOAT faces where it moves; AIR takes none of these branches, so no gravity or
            // polygon checks run here for it.
            movingDirection = Utility.sign(velocity.x);
            updateGrillState();
            applyGravity(deltaTime);
            checkCeilingCollision();
            checkGroundCollision();
            checkHorizontalCollision();
        }
        // Both squash checks run after every type's physics.
        checkWallCrush();
        checkPlatformHazard();
        onPostUpdate();
        updateFacingDirection();
        updateAutoShooting();
        // States resume after physics so they see this frame's contacts.
        stateManager.resumeState();
        specialMovement = stateManager.isInState(22, 11, 29) || inWater || isFloating;
        // Scale eases 10% per frame toward targetScale; within 0.1 it snaps and loadSpeedConfig
        // rescales speeds and jumps. From 1 to 2: 1.1, 1.19, 1.271 and so on.
        if (getScaleX() != targetScale) {
            float newScale = Utility.lerp(getScaleX(), targetScale, 0.1F);
            if (Math.abs(newScale - targetScale) <= 0.1F) {
                newScale = targetScale;
                setScale(newScale);
                loadSpeedConfig();
            }
            setScale(newScale);
        }
        // The root bone carries the scale into the skeleton before animation and collision are
        // refreshed.
        rootBone.setScale(getScaleX());
        animation.update();
        collision.update();
        updateWaterTrail();
        updateTimers();
        // Platform contact must be reported again before the next ground check.
        onPlatformObject = false;
        // Level clear: states 4, 17 or 3, or a minecart, exit at once; a flying player wins at
        // once; a grounded NORMAL player wins unless in state 25. In every other case the flag
        // stays set and is retried next frame.
        if (levelCleared) {
            PlayerType currentType;
            if (!stateManager.isInState(4) && !stateManager.isInState(17) && !stateManager.isInState(3) && (currentType = playerType) != minecart) {
                if (activePlayer.isFlying) {
                    levelCleared = false;
                    playDeathMusic();
                    onLevelCleared();
                    stateManager.enterVictory();
                } else {
                    if (isOnGround && currentType == PlayerType.NORMAL) {
                        // A grounded NORMAL player finishes the level unless in state 25. The
                        // state-5 check can only pass here because isOnGround is already true.
                        if ((stateManager.currentState.stateId != 5 || !isOnGround) && !stateManager.isInState(25)) {
                            levelCleared = false;
                            playDeathMusic();
                            onLevelCleared();
                            this.stateManager.enterVictory();
                        }
                    }
                }
            } else {
                levelCleared = false;
                playDeathMusic();
                exitLevel();
            }
        }
        if (musicResumeTimer.tick()) {
            musicResumeTimer.stop();
            MusicManager.resume();
        }
        updateChildren();
        // Collider distances are recomputed after animation so next frame's probes use the new
        // pose.
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
        distanceFromCenterToTop = calculateDistFromCenterToTopCollider();
        // updateIdleState clears the frame's contact flags, so it runs after everything that reads
        // them.
        updateCarriedPosition();
        updateIdleState();
        if (shouldSaveOldParameters) {
            saveOldParameters();
        }
        shouldSaveOldParameters = false;
        if (Debug.recordTrail) {
            trailPoints.add(new Point(position.x, position.y));
        }
        slideLookPoint.x = Utility.lerp(slideLookPoint.x, position.x - facingDirection * 100, 0.1F);
        slideLookPoint.y = Utility.lerp(slideLookPoint.y, position.y - 100.0F, 0.1F);
        // A health pickup spawns when HP is at or below the threshold, the cooldown is idle, none
        // exists, and the player is grounded or in a mode without ground (AIR, FLOAT, surfing,
        // water). It appears 300 px above, or 300 px below when above would fall within the top 1%
        // of the camera: top 0, height 1000 and y 250 give 550.
        if (currentHP <= healthSpawnThreshold && !healthSpawnTimer.isRunning() && healthPickup == null) {
            PlayerType currentType;
            if (isOnGround || (currentType = playerType) == PlayerType.AIR || currentType == PlayerType.FLOAT || surfing || inWater) {
                float aboveY = position.y - 300.0F;
                float spawnY = aboveY < CameraController.getTop() + CameraController.getHeight() * 0.01F ? position.y + 300.0F : aboveY;
                healthPickup = generateHealth(new Point(position.x, spawnY));
            }
        } else if (healthPickup == null && healthSpawnTimer.tick()) {
            // The cooldown ticks only while no pickup exists; removing a pickup restarts it.
            healthSpawnTimer.stop();
        }
        Entity pickup = healthPickup;
        if (pickup != null && pickup.shouldRemove()) {
            healthSpawnTimer.start(false);
            healthPickup = null;
        }
    }

    /**
     * Bounds come from the collision box, so collision must be updated first.
     */
    @Override
    public void updateObjectBounds() {
        left = collision.getLeft();
        right = collision.getRight();
        top = collision.getTop();
        bottom = collision.getBottom();
    }

    /**
     * Blocks vine-ceiling hangs until ceilingGrabCooldownTimer (0.2 s) ends.
     */
    public void startLedgeCooldown() {
        ceilingGrabCooldown = true;
        ceilingGrabCooldownTimer.start(false);
    }

    /**
     * Follows isSurfing: starts or stops the trail, keeps the trail skeleton at its root, and
     * every 0.01 s shifts heights one bone back so each bone takes the previous one's old height,
     * giving a lagging wave. Bones stay 40 px apart in x.
     */
    public final void updateWaterTrail() {
        if (isSurfing(animation.currentAnimation)) {
            if (!waterTrailActive) {
                startWaterTrail();
            }
        } else if (waterTrailActive) {
            stopWaterTrail();
        }
        if (waterTrailActive) {
            waterTrailSkeleton.skeleton.setX(waterTrailRoot.getWorldX());
            waterTrailSkeleton.skeleton.setY(waterTrailRoot.getWorldY());
            waterTrailSkeleton.update();
            if (waterTrailTimer.tick()) {
                // shift the trail heights back by one bone
                float previous = waterTrailRoot.getWorldY();
                for (int i = 0; i < waterTrailY.length; i++) {
                    float current = waterTrailY[i];
                    waterTrailY[i] = previous;
                    previous = current;
                }
            }
            for (int i = 0; i < waterTrailY.length; i++) {
                waterBones[i].setPosition(waterTrailRoot.getWorldX() - (i + 1) * 40, waterTrailY[i]);
            }
        }
    }

    /**
     * Sets attackLocked for 1 s; updateTimers clears it when stunCooldownTimer ends.
     */
    public void lockAttack() {
        stunCooldownTimer.setDurationSeconds(1.0F);
        stunCooldownTimer.start(false);
        attackLocked = true;
    }

    public void addJumpCount(int count) {
        jumpCount += count;
    }

    /**
     * Reads speeds scaled to the current size: runSpeed and maxVelocityY by the x scale,
     * jumpHeight and secondJumpHeight by scale^0.6, gravity unscaled. At scale 2, a runSpeed of 6
     * becomes 12 and a jumpHeight of 20 about 30.3. Missing keys give 0, except secondJumpHeight,
     * which must exist.
     */
    public void loadSpeedConfig() {
        boolean hasRunSpeed = Player.playerConfig.containsKey("runSpeed");
        float maxVelocity = 0.0F;
        float runSpeed;
        if (hasRunSpeed) {
            runSpeed = Float.parseFloat((String) Player.playerConfig.get("runSpeed"));
        } else {
            runSpeed = 0.0F;
        }
        Player.runSpeed = runSpeed;
        Player.runSpeed = runSpeed * getScaleX();
        jumpHeight = Player.playerConfig.containsKey("jumpHeight") ? Float.parseFloat((String) Player.playerConfig.get("jumpHeight")) : 0.0F;
        float scaleFactor = jumpScaleFactor = (float) Math.pow(getScaleX(), 0.6F);
        jumpHeight *= scaleFactor;
        Player.jumpSpeed = jumpHeight;
        PlayerJA4.secondJumpHeight = Float.parseFloat((String) Player.playerConfig.get("secondJumpHeight")) * jumpScaleFactor;
        gravity = Player.playerConfig.containsKey("gravity") ? Float.parseFloat((String) Player.playerConfig.get("gravity")) : 0.0F;
        if (Player.playerConfig.containsKey("maxVelocityY")) {
            maxVelocity = Float.parseFloat((String) Player.playerConfig.get("maxVelocityY"));
        }
        maxVelocityY = maxVelocity;
        baseMaxVelocityY = maxVelocityY = maxVelocity * getScaleX();
    }

    public boolean isInAttackState() {
        return stateManager.isInState(7);
    }

    /**
     * String events: the value splits on '_' into argument (first part) and modifier (second), so
     * "minecart_water" gives minecart and water.
     */
    @Override
    public void onSwitchEvent(Switch_v2 switch_v2, String event, String value) {
        super.onSwitchEvent(switch_v2, event, value);
        String[] parts = value.split("_");
        String modifier;
        if (parts.length > 1) {
            modifier = parts[1];
        } else {
            modifier = null;
        }
        String argument = parts[0];
        switch (event) {
            // zeroGFloating enters state 128 and floating with no speed, only if not already
            // FLOAT.
            case "zeroGFloating":
                {
                    if (playerType != PlayerType.FLOAT) {
                        playerType = PlayerType.FLOAT;
                        stateManager.changeState(stateManager.getState(128));
                        isFloating = true;
                        velocity.set(0.0F, 0.0F);
                    }
                    break;
                }
            // breakBoulder needs heldBoulder set; the player keeps half the boulder's x speed and
            // is knocked back.
            case "breakBoulder":
                heldBoulder.breakApart();
                velocity.x = heldBoulder.velocity.x / 2.0F;
                stateManager.enterKnockback();
                break;
            case "stopTutorial":
                TutorialManagerJA4.hideTutorial();
                break;
            case "flipControls":
                ControllerManager.getPrimaryController().setFlipped(Boolean.parseBoolean(argument));
                break;
            // autoShoot sets the flag and falls through into showTutorial, which does nothing
            // unless the argument contains '-'.
            case "autoShoot":
                autoShootEnabled = Boolean.parseBoolean(argument);
                // falls through
            case "showTutorial":
                {
                    // A value such as "3-vine" gives index 3 and name vine; vine tutorials start
                    // only in state 29, and a non-numeric index throws.
                    String[] tutorial = argument.split("-");
                    if (tutorial.length > 1) {
                        if (tutorial[1].contains("vine") && !stateManager.isInState(29)) {
                            return;
                        }
                        TutorialManagerJA4.startTutorial(Integer.parseInt(tutorial[0]), tutorial[1]);
                    }
                    break;
                }
            case "deactivateAllLightningBoltWithLerpInScreen":
                if (Boolean.parseBoolean(argument)) {
                    LightingBoltWithLerp.removeAllBolts();
                }
                break;
            case "giveSurfboard":
                {
                    // Giving a board to a grounded player enters state 31; taking it away only
                    // clears the flag.
                    boolean give = Boolean.parseBoolean(argument);
                    if (give && !hasSurfboard) {
                        hasSurfboard = true;
                        if (isOnGround) {
                            stateManager.changeState(stateManager.getState(31));
                        }
                        break;
                    }
                    if (!give && hasSurfboard) {
                        hasSurfboard = false;
                    }
                    break;
                }
            case "deactivateAllCustomVFXInScreen":
                if (Boolean.parseBoolean(argument)) {
                    CustomVFX.deactivateAll();
                }
                break;
            case "useLastTouchedSpawnPoint":
                useLastTouchedSpawnPoint = Boolean.parseBoolean(argument);
                break;
            case "setSlidingVFX":
                if (argument.equalsIgnoreCase("water")) {
                    slidingVFX = Constants.VFX.PLAYER_SLIDE_WATER;
                    break;
                }
                if (argument.equalsIgnoreCase("land")) {
                    slidingVFX = Constants.VFX.PLAYER_SLIDE;
                }
                break;
            case "destroyAllEnemyBulletsInScreen":
                if (Boolean.parseBoolean(argument)) {
                    // Every custom bullet receives external event 12.
                    ArrayList bullets = PolygonMap.getInstance().getCustomBullets();
                    for (int i = 0; i < bullets.size(); i++) {
                        ((CustomBullet) bullets.get(i)).onExternalEvent(12, this);
                    }
                }
                break;
            case "respawnOnCameraSquash":
                respawnOnCameraSquash = Boolean.parseBoolean(argument);
                break;
            case "forceSprintAnim":
                forceSprint = Boolean.parseBoolean(argument);
                break;
            case "setType":
                {
                    // valueOf throws for a name that is not a PlayerType.
                    PlayerType type = PlayerType.valueOf(argument.toUpperCase());
                    if (type == PlayerType.FLOAT && playerType != PlayerType.FLOAT) {
                        playerType = PlayerType.FLOAT;
                        stateManager.changeState(stateManager.getState(128));
                        break;
                    }
                    // Becoming AIR: a grounded player enters state 27; an airborne one snaps the
                    // camera, gets a 3× effect in front and enters state 2. Either way isFlying is
                    // set.
                    if (type == PlayerType.AIR && playerType != PlayerType.AIR) {
                        playerType = PlayerType.AIR;
                        if (isOnGround) {
                            stateManager.changeState(stateManager.getState(27));
                        } else {
                            PlayerJA4 player = activePlayer;
                            Point followPoint = player.cameraFollowPoint;
                            Point playerPosition = player.position;
                            followPoint.x = playerPosition.x;
                            followPoint.y = playerPosition.y;
                            ViewGameplay.getInstance().snapCamera(0, 0);
                            Entity vfx = VFX.createVFX(Constants.VFX.PLAYER_JUMP_OVER, position.x, position.y, false, 1, this);
                            if (vfx != null) {
                                vfx.setScale(3.0F);
                                vfx.drawOrder = drawOrder + 1.0F;
                            }
                            stateManager.changeState(stateManager.getState(2));
                        }
                        isFlying = true;
                        break;
                    }
                    // MINECART: state 24 only when switching from another type without a modifier;
                    // water mode follows the modifier, and the controller switches to minecart on
                    // every call.
                    if (type == PlayerType.MINECART) {
                        if (playerType != PlayerType.MINECART && modifier == null) {
                            playerType = PlayerType.MINECART;
                            stateManager.changeState(stateManager.getState(24));
                        }
                        if (modifier != null && modifier.equals("water")) {
                            minecartWaterMode = true;
                        } else {
                            minecartWaterMode = false;
                        }
                        playerType = PlayerType.MINECART;
                        ControllerManager.switchToMinecart();
                        break;
                    }
                    // Back to NORMAL: from MINECART enter state 25, from AIR enter state 28 and
                    // stop flying; leaving FLOAT only changes the type here.
                    if (type == PlayerType.NORMAL) {
                        PlayerType previousType = playerType;
                        if (previousType != PlayerType.NORMAL) {
                            minecartWaterMode = false;
                            switch (previousType) {
                                case MINECART:
                                    stateManager.changeState(stateManager.getState(25));
                                    break;
                                case AIR:
                                    stateManager.changeState(stateManager.getState(28));
                                    isFlying = false;
                                    break;
                                default:
                                    break;
                            }
                            playerType = PlayerType.NORMAL;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /** How far the player moved in x since the last update, and whether it moved (MessageQueue shifts messages by it). */
    public float moveByX;
    public boolean isMoving;
    private float lastUpdateX;
    /** Set when a hit reaches the player; cleared at the next state change. */
    public boolean hitReceived;
    /** Swim flags PlayerStateMoveAbstract.updateVelocity reads; nothing in this version sets them (a guess: false keeps swimming to the input directions). */
    public boolean isFastFalling;
    public boolean isOverPit;

    /**
     * False when the object has no collision.
     */
    public boolean isCollidingWith(GameObject object) {
        return object.collision != null && collision.isIntersecting(object.collision);
    }

    /** The bonus message screen opened: the bonus-area entry state (the camera is moved by that state, so the given camera point is not kept). */
    public void enterBonusState(Point cameraPosition) {
        stateManager.enterBonusArea();
    }

    /** Hook the special attack calls when its charge starts during the tutorial intro; this player has nothing to add there. */
    public void onTutorialSpecialAttackCharge() {
    }

    /** Depth in a pseudo-3D stage, 0 to 1 (PowerUps sets its collision depth from it); this player moves in one plane, at 0. */
    public float depth;

    /** Set by prepareTeleport when a teleport node starts; the node clears it once the player is placed. */
    public boolean isTeleportPending;

    /**
     * Flags the teleport and disables the controller until setTeleporting(false).
     */
    public void prepareTeleport() {
        isTeleportPending = true;
        setTeleporting(true);
    }

    /** The player takes no input while a teleport moves it, as with the "lock" switch event. */
    public void setTeleporting(boolean teleporting) {
        if (teleporting) {
            disableController();
        } else {
            enableController();
        }
    }

    /** Holds the player's states until resumed (see PlayerStateManager.isPaused). */
    public void pause() {
        stateManager.onPause();
    }

    /**
     * Physics mode that update switches on: NORMAL full platforming, MINECART automatic cart
     * speed, AIR flying with none of update's physics branches, FLOAT zero-gravity drift.
     */
    public enum PlayerType {
        NORMAL,
        MINECART,
        AIR,
        FLOAT
    }
}
