/*
 * Runs one playable character: it turns controller presses into input flags, moves the body
 * against the PolygonMap's collision polygons, and handles damage, immunity, extra lives and
 * respawn. It also drives ability effects (drones, bullet spawners, air strike, lightning on half
 * the enemies, a bullet shockwave) and shows the HP readout. Each frame update() ticks the timers,
 * advances the state manager and skeleton, refreshes collision and then runs the ability timers,
 * while the probe methods snap position and velocity to the ground, walls and ceiling. Damage
 * flows from takeDamage through applyDamage into reduceHP or handleDeath. The skeleton must be
 * built first with initAnimation, then initBones and then initCollision, because each step reads
 * what the one before it created.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugFreeScroller;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.SlowMoVisuals;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.controller.Controller;
import com.taltavik.gamemanager.controller.ControllerListener;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BombSite;
import com.taltavik.newgameproject.Boosters;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.CheckpointInfo;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.DecorationTruck;
import com.taltavik.newgameproject.DieExplosions;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LaserBooster;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LightingBoltWithLerp;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ShieldBooster;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.beatemup.HUDManagerBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearJA4;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.hud.HUDManagerOLD;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.drone.ChaserDroneUnlimited;
import com.taltavik.newgameproject.player.drone.Drone;
import com.taltavik.newgameproject.player.drone.MachineGunDroneUnlimited;
import com.taltavik.newgameproject.screens.ScreenSaveME;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.AboveGUIEntitiy;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.newgameproject.sf2.activeAbilities.ImmunityShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingBouncyShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingFireBalls;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingLaserShield;
import com.taltavik.newgameproject.sf2.activeAbilities.RotatingShield;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.platform.inputmapping.InputToGameMapper;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base player entity; implementing ControllerListener lets the input layer call onActionPressed,
 * onActionReleased and onCancel on it directly. Y grows downward throughout: the feet are at
 * position.y plus distanceFromCenterToBottom, and a negative velocity.y moves up.
 */
public class Player extends GameObject implements ControllerListener {
    /**
     * Movement tuning shared by every Player instance because it is static; onSwitchEvent
     * overwrites horizontalVelocity, runSpeed and flyUpwardVelocity at runtime, so the change
     * reaches all players at once.
     */
    public static float walkSpeed;
    public static float jumpSpeed;
    public static float airSpeed;
    public static float flyUpwardVelocity;
    public static float swimSpeed;
    public static float acceleration;
    public static float deceleration;
    public static float horizontalVelocity;
    public static float verticalVelocity;
    public static float immunityDuration;
    public static float throwVelocity;
    /**
     * Player tuning read as strings; onSwitchEvent parses its "maxVelocityY" entry when a switch
     * asks to restore the default fall cap. _deallocateStatic sets it to null, so that path needs
     * it loaded again first.
     */
    public static DictionaryKeyValue playerConfig;
    public static String skinName;
    /**
     * Gets every press and release before the allowedActions filter runs, so it also sees actions
     * the player itself ignores.
     */
    public static ButtonListener buttonListener;
    /** The open upgrades view, or null; set by the view while it is shown. */
    public static ViewUpgradesBeatEmUp upgradeView;
    /**
     * Base frame scale handed to GameObject.setDeltaTime; setDeltaTime multiplies it by 1.3 while
     * a charge is active.
     */
    public static float deltaTimeMultiplier = 1.0F;
    public static float runSpeed;
    public static float climbSpeed;
    public static float fallSpeed;
    public static float gravityScale;
    /** Cannon launch steering is capped at this speed either way. */
    public static float maxSteerSpeed;
    /** The jump speed used for boosted jumps and jumps without a set height. */
    public static float minJumpSpeed;
    /** The upward speed of a bounce, scaled by the poly's bounceMultiplier. */
    public static float bounceSpeed;
    /**
     * Screen-space horizontal centre, used as the anchor for the two side confetti effects.
     */
    public static final float halfScreenWidth = GameManager.designWidth / 2.0F;
    /**
     * Screen-space height of the side confetti: 40% of the design height, before spriteOffsetY is
     * subtracted.
     */
    public static final float confettiBaseY = GameManager.designHeight * 0.4F;
    public Bone bullet2Bone;
    public boolean defaultLookDown;
    public Slot meleeSlot;
    public Bone rightBone;
    public boolean isInvulnerable;
    public Slot heavyWeaponsSlot;
    public boolean airStrikePending;
    public Bone upBone;
    public Entity interactEntity;
    public int airStrikeMinEnemies;
    public Bone downBone;
    public Slot heavyWeapons2Slot;
    public Timer outOfBoundsTimer;
    public Point shockwavePosition;
    public Bone surfboardBone;
    public Slot heavyWeapons4Slot;
    public Entity respawnEntity;
    /**
     * Current shockwave ring radius in world units; update grows it by shockwaveSpeed each frame
     * while shockwaveActive and puts it back to 0 otherwise.
     */
    public int shockwaveRadius;
    public Bone weaponsFrontBone;
    public Slot heavyWeapons3Slot;
    /**
     * Frames counted since a respawn onto respawnEntity; updateRespawnEntity uses it to pin the
     * player to that entity for four frames.
     */
    public int respawnFrames;
    public Bone hammerGunShootBone;
    public boolean autoMoveEnabled;
    /**
     * Fourteen skeleton slots named Flare10 to Flare23, filled by initSlots; showChargeReady puts
     * the charge attachment on all of them and clearSlots empties them.
     */
    public Slot[] flareSlots;
    public Timer bulletAirStrikeTimer;
    public Bone extraBone;
    public float autoMoveValue;
    public Attachment chargeAttachment;
    public boolean shockwaveActive;
    public VFX attachedVfx;
    public Bone grenadeBone;
    public boolean bulletAirStrikePending;
    public Bone auxBone;
    public Slot shadowSlot;
    /**
     * Charge gauge, kept between 0 and 100 by updateChargeGauge and drainCharge.
     */
    public float chargeAmount;
    public boolean rightPressed;
    public Timer actionTimer;
    /**
     * Amount drainCharge takes from chargeAmount for each shot fired while charging.
     */
    public float chargeDrain;
    public float powerUpIntervalReduction;
    public boolean leftPressed;
    public Bone watchBone;
    public Bone hitEffectBone;
    public float baseMaxHP;
    public boolean upPressed;
    public boolean powerUpImmune;
    public Bone bullet3Bone;
    public Bitmap airStrikeBitmap;
    public boolean downPressed;
    public boolean shieldImmune;
    public Slot gatlingGunSlot;
    public Bitmap shockwaveBitmap;
    public boolean shootPressed;
    public Bone torsoBone;
    /**
     * While running, updateChargeGauge neither refills nor drains the gauge; drainCharge restarts
     * it on every charged shot, so refill waits until the shooting stops.
     */
    public Timer chargeRecoveryTimer;
    public boolean jumpPressed;
    public Timer fireTimer;
    public boolean autoMoveOnlyInAir;
    public boolean inputBlocked;
    public boolean throwPressed;
    public Timer throwTimer;
    public Point hitEffectPosition;
    public PlayerJA4 playerJA4;
    public boolean stopPressed;
    public int controllerIndex;
    public BulletData currentBulletData;
    public float autoMoveSpeed;
    /**
     * The shootPressed value from the previous update, compared with the current one in
     * updateAnimState to tell a new press from a release from a hold.
     */
    public boolean wasShootPressed;
    public PlayerConstants animConstants;
    public boolean chargePressed;
    public int autoMoveDirection;
    public boolean cameraEffectActive;
    public SlowMoVisuals slowMoVisuals;
    public boolean chargeDepleted;
    public boolean hasExited;
    public Point rootPosition;
    /**
     * Two trailing after-image recorders; initAnimation creates them and registers them as
     * skeleton state listeners, and update feeds them a frame each tick.
     */
    public PlayerGhost[] ghosts;
    public GameObject targetObject;
    public Timer immunityTimer;
    public boolean antiGravity;
    public GameObject pickedUpObject;
    public Timer blinkTimer;
    public Point targetPosition;
    /**
     * When non-null, only the listed actions are accepted on press and every release is ignored;
     * the first accepted press clears the list again through setAllowedActions(null).
     */
    public AG2Action[] allowedActions;
    public float knockbackForce;
    public Timer powerUpTimer;
    public CollisionPoly standingPoly;
    public boolean blankRounds;
    public float groundOffset;
    public Timer levelClearTimer;
    public CollisionPoly lastPoly;
    public Bitmap healthIcon;
    public Timer targetResetTimer;
    public boolean blinkHidden;
    public float groundY;
    /**
     * Random offset from -5 to 5 added to the HP percentage shown by paint; applyDamage rolls a
     * new one after each hit that leaves HP under 90% of max.
     */
    public int healthJitter;
    /**
     * HP kept by healToFull so that restoreSavedHP can put it back.
     */
    public float savedHP;
    public boolean isVisible;
    public Bone hudBone;
    public boolean pushedBySolid;
    public Entity lockedTarget;
    public SpriteVFX leftSideVfx;
    public Bone spareBone;
    public boolean onPlatform;
    public SpriteVFX rightSideVfx;
    public String label;
    /**
     * Jumps made since the last landing; tryJump compares it with maxJumps, and every landing path
     * resets it to 0.
     */
    public int jumpCount;
    public int hitCount;
    public VFX centerVfx;
    public float targetBottomDistance;
    public boolean forceStop;
    public int comboCount;
    public boolean playHitSound;
    public ArrayList drones;
    public boolean clampToCameraX;
    public int extraLives;
    public GameObject heldObject;
    public ArrayList droneOffsets;
    public boolean clampToCameraY;
    public Bone boundingBoxBone;
    public Bone weaponBone;
    public HoverBoard hoverBoard;
    public DieExplosions dieExplosions;
    public float hitBoxReduction;
    public boolean isEnabled;
    public boolean onHoverBoard;
    public boolean collisionsDisabled;
    public float lifeStealHealPercent;
    public Bone gunBone;
    public boolean canShoot;
    public boolean heavyWeaponHidden;
    public float itemPickUpRangeIncrement;
    public Bone handBone;
    public boolean onSwitch;
    public boolean immuneToTargetingBullets;
    public Switch_v2 touchedSwitch;
    public ArrayList halfEnemiesTargets;
    public boolean immuneToChaserBullets;
    public int score;
    public boolean onBombSite;
    public Point hudPosition;
    public ArrayList struckEnemies;
    public boolean specialState;
    public float moveSpeed;
    public BombSite bombSite;
    public Bone bulletBone;
    public Timer attackSpeedTimer;
    public int enemiesToPassThrough;
    public float jumpHeight;
    public Point previousPosition;
    public Bone fireBone;
    public Timer attackSpeedCooldownTimer;
    public float slideSpeed;
    /**
     * Ring buffer of [x, y] rows written by recordPosition; both of its indices wrap at the number
     * of rows.
     */
    public float[][] positionHistory;
    public boolean shootHeld;
    public float attackSpeedBonus;
    /**
     * Pool of offset slots for drone pairs; getDroneOffset claims the first free slot and
     * droneStatus.release frees it again.
     */
    public droneOffsetPosition[] droneOffsetSlots;
    public Point spawnPosition;
    public int historyWriteIndex;
    public Bone up45Bone;
    public Bone shieldBone;
    public boolean isReady;
    public int historyReadIndex;
    public Bone down45Bone;
    public boolean bulletSpawnersActive;
    public VFXData hitVfxData;
    public Point lastCheckpoint;
    public Bone rootBone;
    public int lifeStealEnemyInterval;
    public PlayerStateManager stateManager;
    /**
     * 1 land, 2 water, 3 air, as set by setLandMode, setWaterMode and setAirMode; the collision
     * probes and getAimAngle branch on it.
     */
    public int movementMode;
    public CollisionPoly ignoredPoly;
    public int deathNovaEnemyInterval;
    public float groundAngle;
    public Bone weapons2Bone;
    public GameObject platformObject;
    public boolean halfEnemiesPending;
    /**
     * Scales gravity in applyGravity; enableAntiGravity sets it to 0 and disableAntiGravity back
     * to 1.
     */
    public float gravityMultiplier = 1.0F;
    public Parachute parachute;
    public GameObject ignoredPlatform;
    public int halfEnemiesMinEnemies;
    public boolean stateUpdateBlocked;
    public Entity attachedEntity;
    public Timer ignoreResetTimer;
    public PlayerClass playerClass;
    public FireVFX fireVfx;
    public Point airStrikePosition;
    public Bone skeletonRootBone;
    public boolean canUpdateState;
    public Slot handGunRightSlot;
    public int airStrikeRadius;
    public Bone leftBone;
    public boolean defaultLookUp;
    public Slot handGunLeftSlot;
    public boolean airStrikeActive;
    /**
     * Fraction of the remaining gap to targetPosition covered by each moveTowardTarget call.
     */
    public float lerpSpeed = 0.4F;
    public final int typeId;
    public int maxAmmo;
    public ArrayList spawnPoints;
    public int maxJumps;
    public BulletData bulletData;
    public Timer hudRefreshTimer;
    public int boundingBoxIndex;
    public ArrayList debugPoints;
    public boolean isRespawning;
    public boolean isDeallocating;
    public Point tempPoint;
    public Rect boundsRect;
    public ColorRGBA tintRGBA;
    public ColorRGBA outlineRGBA;
    /**
     * Number of save-me offers shown so far; showSaveMe uses it as the index into the level's cost
     * and rewarded arrays.
     */
    public int saveMeCount;
    public Timer hitCountResetTimer;
    public Timer halfEnemiesIntervalTimer;
    public Timer airStrikeTimer;
    public float airStrikeSpeed;
    public float shockwaveSpeed;
    /**
     * Least number of live custom bullets needed before a pending bullet air strike starts its
     * shockwave.
     */
    public int minimumBullets;
    public Timer shockwaveDelayTimer;
    public float spriteOffsetX;
    public float spriteOffsetY;
    public ArrayList spawnerModifiers;
    public ArrayList modifiedSpawners;
    /**
     * Extra fraction of incoming damage; applyDamage adds damage times this value, and
     * modifyAttribute adds to it each time "damageTaken" is applied.
     */
    public float damageTakenIncrease;
    /**
     * Maps a drone ability id to an absolute HP value; while HP is at or below it and above 0,
     * update activates that drone pair each frame.
     */
    public DictionaryKeyValue droneHealthThresholds;
    public droneStatus chaserDrones;
    public droneStatus laserDrones;
    public droneStatus targetingDrones;
    public droneStatus machineGunDrones;
    public float fullRotation;

    /**
     * Sets defaults for the fields created here; fields that are not set here, such as blinkTimer,
     * immunityTimer, fireTimer, stateManager, animation and collision, stay null until assigned,
     * and update and updateTimers dereference them.
     */
    public Player(EntityMapInfo info) {
        super(100);
        typeId = 100;
        maxAmmo = 12;
        spawnPoints = new ArrayList<>();
        maxJumps = 2;
        bulletData = new BulletData();
        hudRefreshTimer = new Timer(1.0F);
        boundingBoxIndex = 0;
        debugPoints = new ArrayList<>();
        isRespawning = false;
        isDeallocating = false;
        tempPoint = new Point();
        boundsRect = new Rect();
        tintRGBA = new ColorRGBA(0, 0, 0, 255);
        outlineRGBA = new ColorRGBA(0, 0, 0, 255);
        saveMeCount = 0;
        // Once this timer reports completion, update sets hitCount back to 0.
        hitCountResetTimer = new Timer(15.0F);
        halfEnemiesIntervalTimer = new Timer(1.0F);
        airStrikeTimer = new Timer(10.0F);
        airStrikeSpeed = 50.0F;
        shockwaveSpeed = 50.0F;
        minimumBullets = 5;
        // Delay between a bullet air strike being triggered and its shockwave starting at the
        // player's position.
        shockwaveDelayTimer = new Timer(0.35F);
        // Horizontal screen offset of the side confetti: the left effect sits at halfScreenWidth
        // minus -320, which is 320 right of centre, and the right effect at 320 left of centre.
        spriteOffsetX = -320.0F;
        spriteOffsetY = -150.0F;
        spawnerModifiers = new ArrayList<>();
        modifiedSpawners = new ArrayList<>();
        damageTakenIncrease = 0.0F;
        droneHealthThresholds = new DictionaryKeyValue<>();
        chaserDrones = new droneStatus();
        laserDrones = new droneStatus();
        targetingDrones = new droneStatus();
        machineGunDrones = new droneStatus();
        fullRotation = 360.0F;
    }

    /**
     * Aim directions in degrees, with 0 to the right, 90 up, 180 left and 270 down, matching the
     * straight values that getAimAngle returns.
     */
    public static int getAngleDownLeft() {
        return 215;
    }

    public static int getAngleDownRight() {
        return 325;
    }

    public static int getAngleUpLeft() {
        return 140;
    }

    public static int getAngleUpRight() {
        return 40;
    }

    public static void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    /**
     * Clears only the shared config; the other static tuning fields keep their values.
     */
    public static void _deallocateStatic() {
        playerConfig = null;
    }

    // Probes the map in front of the bounding box; returns false when a wall stops the player.
    private boolean checkHorizontalMove(float direction) {
        Collision boundingBox = this.collision.collisionSpineAABB.getCollision(boundingBoxIndex);
        float width = boundingBox.getWidth();
        // Bottom minus top, because y grows downward; half of it is the vertical spacing the extra
        // probes are measured from.
        float halfHeight = (boundingBox.getBottom() - boundingBox.getTop()) / 2.0F;
        float x = position.x;
        // Carries the sign of direction, so the one expression reaches the right edge (direction
        // 1) or the left edge (direction -1).
        float halfWidth = width / 2.0F * direction;
        // The probe sits at the leading edge plus one frame of horizontal travel, so a wall is
        // found before the body enters it.
        float probeX = x + halfWidth + velocity.x * direction;
        float probeY = boundingBox.getTop() + halfHeight + velocity.y;
        PolygonMap map = PolygonMap.getInstance();
        int mask = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = map.getCollisionPolyWithMask(probeX, probeY, mask);
        int mode = this.movementMode;
        // On land, off a ladder, the probe is repeated at 0.8 half-heights above and 0.55
        // half-heights below centre whenever the previous one finds nothing, so low steps and
        // overhangs are caught; with halfHeight 50 the probes are probeY, probeY - 40 and probeY +
        // 27.5. Water and air use the centre probe alone.
        if (mode != 2 && mode != 3 && !isOnLadder()) {
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, probeY - halfHeight * 0.8F, mask);
            }
            // Debug points are recorded for every candidate height even when an earlier probe
            // already found a poly.
            addDebugPoint(probeX, probeY - 0.8F * halfHeight);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, halfHeight * 0.55F + probeY, mask);
            }
            addDebugPoint(probeX, halfHeight * 0.55F + probeY);
        } else {
            poly = PolygonMap.getInstance().getCollisionPolyWithMask(probeX, probeY, mask);
        }
        addDebugPoint(probeX, probeY);
        // One-way polys, underwater surf, polys that ignore the player, death polys and
        // no-collision hurt polys never block sideways movement.
        if (poly != null && !poly.ignoresTopAndSide && !poly.isSurfUnderwater && !poly.ignoresPlayer) {
            if (!poly.isDeath && !poly.isHurtNoCollision) {
                // Secret areas and switch activators are triggered through activate() and let the
                // player through.
                if (!poly.isSecretArea && !poly.isSwitchActivator) {
                    // The poly's own queryY is the height where the hit was found; its nearest
                    // horizontal crossing to the player's x is the wall face.
                    float nearestX = Utility.nearestValue(poly.getHorizontalIntersections(poly.queryY), position.x);
                    // Both sides are multiplied by direction so one comparison serves both ways.
                    // Moving left with x 100, halfWidth -20, |velocity.x| 5 and wall at 78: (100 -
                    // 20 - 5) * -1 = -75 > -78, so the player snaps to x = 78 + 20 = 98.
                    if ((position.x + halfWidth + Math.abs(velocity.x) * direction) * direction > direction * nearestX) {
                        position.x = nearestX - halfWidth;
                        if (poly.isHurt) {
                            // A hurt wall also deals its damage, as type 2 when it is a shock poly
                            // and type 1 otherwise; the player is blocked either way.
                            applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
                        }
                        return false;
                    }
                    return true;
                }
                poly.activate();
                return true;
            }
            // A no-collision hurt poly deals damage but never blocks; a death poly neither blocks
            // nor damages here.
            if (poly.isHurtNoCollision) {
                applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
            }
        }
        return true;
    }

    public void stopGhostPlayback() {
        for (int i = 0; i < ghosts.length; i++) {
            ghosts[i].stopPlayback();
        }
    }

    /**
     * Linear scan; callers check allowedActions for null first, since this method does not.
     */
    public final boolean isActionAllowed(AG2Action action) {
        for (int i = 0; i < allowedActions.length; i++) {
            if (allowedActions[i] == action) {
                return true;
            }
        }
        return false;
    }

    public void removeDrone(Drone drone) {
        drones.remove(drone);
    }

    /**
     * blinkHidden flips each time blinkTimer reports a completed period, which makes paint flash
     * the player; the immunity period ending calls endImmunity, which stops the blink and shows
     * the player again.
     */
    public void updateImmunityBlink() {
        if (blinkTimer.tickBy(deltaTime)) {
            blinkHidden ^= true;
        }
        if (immunityTimer.tickBy(deltaTime)) {
            endImmunity();
        }
    }

    /**
     * Children with ID 353 are cast to BulletSpawner; the flag is cleared only if at least one
     * such child exists.
     */
    public void deactivateBulletSpawners() {
        ArrayList<Entity> children = this.childrenList;
        if (children != null) {
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Entity entity = (Entity) iterator.next();
                if (entity != null && entity.ID == 353) {
                    ((BulletSpawner) entity).setActive(false);
                    bulletSpawnersActive = false;
                }
            }
        }
    }

    /**
     * Damage is zeroed by applyDamage whenever the current view is not gameplay (view id 500);
     * with no current view this returns false, so damage applies.
     */
    public final boolean isOutsideGameplayView() {
        GameView view = GameManager.currentView;
        return view != null && view.viewId != 500;
    }

    public void onPlayerReset() {}

    public final void updateChargeRecoveryTimer() {
        if (chargeRecoveryTimer.tickBy(deltaTime)) {
            chargeRecoveryTimer.stop();
        }
    }

    /**
     * force skips the immunity check. With extra lives left, one is spent and the player is
     * revived instead of dying; only when none remain does the state manager play the death.
     */
    public void handleDeath(Entity source, int damageType, boolean force, boolean instant) {
        if (!force && (isImmune || isInvulnerable)) {
            return;
        }
        int lives = this.extraLives;
        if (lives > 0) {
            lives--;
            this.extraLives = lives;
            if (lives <= 0) {
                this.extraLives = 0;
            }
            // useExtraLife runs respawnEnd on every player, which sets HP to max; the next line
            // then lowers it, so the revive ends at half HP, for example 5 of 10.
            useExtraLife();
            currentHP = maxHP / 2.0F;
            return;
        }
        stateManager.die();
    }

    public final boolean isMoveAimAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.moveAimShootAnim || current == constants.moveAimAnim;
    }

    public void onAnimEventName(String eventName) {}

    /**
     * Each drone eases 10% of the way toward the player plus the offset at the same index each
     * frame; from x 0 toward 100 it reaches 10, then 19. droneOffsets must hold at least as many
     * entries as drones.
     */
    public void updateDronePositions() {
        PlayerStateManager manager = this.stateManager;
        if (manager != null && manager.isPaused()) {
            return;
        }
        int count = drones.size();
        for (int i = 0; i < count; i++) {
            Drone drone = (Drone) drones.get(i);
            Point dronePosition = drone.position;
            float currentX = dronePosition.x;
            float currentY = dronePosition.y;
            float targetX = this.position.x + ((Point) droneOffsets.get(i)).x;
            float targetY = this.position.y + ((Point) droneOffsets.get(i)).y;
            drone.setPosition(Utility.lerp(currentX, targetX, 0.1F), Utility.lerp(currentY, targetY, 0.1F));
        }
    }

    public final void stopDrones() {
        ArrayList droneList = this.drones;
        if (droneList != null) {
            int count = droneList.size();
            for (int i = 0; i < count; i++) {
                ((Drone) this.drones.get(i)).stop();
            }
        }
    }

    /**
     * Only a non-null entity with zero damage counts as harmless, so environment damage with a
     * null source always passes this check.
     */
    public boolean isHarmless(Entity entity) {
        return entity != null && entity.damage == 0.0F;
    }

    /**
     * Called every update after the timers, this wipes per-frame contact state (switch, bomb site,
     * hover board, platform); the collision callbacks set it again while the contact lasts.
     * Leaving an interact entity puts the controller back to mode 1.
     */
    public void resetInteractions() {
        touchedSwitch = null;
        bombSite = null;
        onSwitch = false;
        onBombSite = false;
        hoverBoard = null;
        onPlatform = false;
        stateUpdateBlocked = false;
        if (platformObject != null) {
            platformObject = null;
        }
        if (interactEntity != null) {
            Controller.setMode(1);
        }
        interactEntity = null;
    }

    /**
     * With the recovery timer stopped, the gauge refills by 0.0926 per call, about 1080 calls from
     * empty to full. Holding charge without being depleted also takes 0.1926, a net loss of 0.1
     * per call, so 50 becomes 49.9.
     */
    public final void updateChargeGauge() {
        if (!chargeRecoveryTimer.isRunning()) {
            // Passing 100 clears the depleted flag and clamps to 100; if shoot and charge are both
            // held at that moment, the charge-ready effect is shown again.
            if ((chargeAmount += 0.09259259F) > 100.0F) {
                if (shootPressed && chargePressed) {
                    showChargeReady();
                }
                chargeDepleted = false;
                chargeAmount = 100.0F;
            }
            if (chargePressed && !chargeDepleted && (chargeAmount -= 0.19259259F) < 0.0F) {
                chargeAmount = 0.0F;
            }
        }
    }

    /**
     * Runs per shot: only while isChargingNow, it takes chargeDrain and restarts the recovery
     * timer, which blocks refill.
     */
    public final void drainCharge() {
        if (isChargingNow()) {
            chargeAmount -= chargeDrain;
            chargeRecoveryTimer.start();
            // When the gauge runs empty, shootPressed is restored from the raw held state and the
            // charge visuals and sound end.
            if (chargeAmount <= 0.0F) {
                chargeDepleted = true;
                shootPressed = shootHeld;
                chargeAmount = 0.0F;
                endCharge();
            }
        }
    }

    /**
     * Only custom bullets (ID 610) qualify; chaser and player-targeting bullets are each ignored
     * only when the matching immunity flag is set.
     */
    public final boolean isImmuneToBullet(Entity entity) {
        return entity != null && (immuneToChaserBullets && entity.ID == 610 && ((CustomBullet) entity).isChaser()
                || immuneToTargetingBullets && entity.ID == 610 && ((CustomBullet) entity).isTargetPlayer());
    }

    /**
     * Removes this player from the poly's riders before forgetting it; checkGroundCollision calls
     * this first each frame and snapToGround registers again on a hit.
     */
    public void leaveStandingPoly() {
        CollisionPoly poly = standingPoly;
        if (poly != null) {
            poly.playersOnTop.remove(this);
            standingPoly = null;
        }
    }

    public void updateTargetResetTimer() {
        if (targetResetTimer.update()) {
            targetResetTimer.stop();
            lockedTarget = null;
        }
    }

    /**
     * Applies damageTakenMultiplier just as reduceHP does. Note that applyDamage has already added
     * damageTakenIncrease, so both factors stack. With HP 3, damage 2 and multiplier 1.5, 3 - 3 =
     * 0 counts as a kill.
     */
    public boolean wouldKill(float damage) {
        float adjustedDamage = damage * damageTakenMultiplier;
        return currentHP - adjustedDamage <= 0.0F;
    }

    public boolean isStatePaused() {
        PlayerStateManager manager = this.stateManager;
        return manager != null && manager.isPaused();
    }

    public void resetJumpCount() {
        jumpCount = 0;
    }

    public void updateLevelClearTimer() {
        if (levelClearTimer.tickBy(deltaTime)) {
            playLevelClear();
            levelClearTimer.stop();
        }
    }

    public void stopGhostEffects() {
        stopGhostPlayback();
        slowMoVisuals.startSlowMo(false);
    }

    public boolean isOnRideable() {
        return false;
    }

    /**
     * The respawn animation is set on the main player skeleton before and again after initStates,
     * so it is the one playing once the states are reset. The final position always comes from the
     * camera, 30% of the viewport height below its y, whatever the caller set before.
     */
    public void respawnEnd() {
        if (cameraEffectActive) {
            cameraEffectActive = false;
            CameraController.stopShake();
        }
        try {
            // A failure while resetting the pose is printed and ignored, so the respawn still
            // completes.
            animation.spineSkeleton.skeleton.setToSetupPose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SpineSkeleton playerSkeleton = ViewGameplay.getPlayerJA4().animation.spineSkeleton;
        int respawnAnim = Constants.SF2.PLAYER_ANIMS.RESPAWN;
        playerSkeleton.setAnimationLooped(respawnAnim, false);
        makeImmune();
        stateManager.initStates();
        ViewGameplay.getPlayerJA4().animation.spineSkeleton.setAnimationLooped(respawnAnim, false);
        currentHP = maxHP;
        isRespawning = false;
        targetPosition.x = CameraController.getCameraX();
        targetPosition.y = CameraController.getCameraY() + CameraController.getViewportHeight() * 0.3F;
        position.set(targetPosition);
        hudPosition.set(targetPosition);
    }

    public void updateFireTimer() {
        if (fireTimer.tickBy(deltaTime)) {
            fireTimer.stop();
        }
    }

    /**
     * These effects are placed in screen terms, so their world positions are worked out again each
     * frame as the camera moves; each reference is dropped once its effect reports it should be
     * removed.
     */
    public void updateVFXPositions() {
        SpriteVFX leftVfx = this.leftSideVfx;
        if (leftVfx != null) {
            if (leftVfx.shouldRemove()) {
                this.leftSideVfx = null;
            } else {
                this.leftSideVfx.position.x = Utility.screenToWorldX(halfScreenWidth - spriteOffsetX);
                this.leftSideVfx.position.y = Utility.screenToWorldY(confettiBaseY - spriteOffsetY);
            }
        }
        SpriteVFX rightVfx = this.rightSideVfx;
        if (rightVfx != null) {
            if (rightVfx.shouldRemove()) {
                this.rightSideVfx = null;
            } else {
                this.rightSideVfx.position.x = Utility.screenToWorldX(halfScreenWidth + spriteOffsetX);
                this.rightSideVfx.position.y = Utility.screenToWorldY(confettiBaseY - spriteOffsetY);
            }
        }
        VFX middleVfx = this.centerVfx;
        if (middleVfx != null) {
            if (middleVfx.shouldRemove()) {
                this.centerVfx = null;
            } else {
                this.centerVfx.position.x = Utility.screenToWorldX(GameManager.designWidth / 2);
                this.centerVfx.position.y = Utility.screenToWorldY(GameManager.designHeight / 2);
            }
        }
    }

    public boolean isClimbing() {
        return false;
    }

    /**
     * HP is reset first. The entity path is taken only when the spawn point has an entity and
     * SimpleObject exists with a non-zero offsetX.
     */
    public void respawnAt(Respawner.SpawnPointInfo info, boolean instant) {
        resetHP(maxHP);
        if ((respawnEntity = info.spawnEntity) != null && SimpleObject.getInstance() != null
                && SimpleObject.getInstance().offsetX != 0.0F) {
            respawnAtEntity(respawnEntity);
            return;
        }
        // Five extra units of immunity on top of the usual amount cover the respawn effect.
        startImmunity(immunityDuration + 5.0F);
        blinkHidden = false;
        // The player appears at the camera's horizontal centre and bottom; respawnEnd follows
        // later, from onAdditiveVFXComplete, when the respawn effect finishes.
        respawnWithVFX(CameraController.getCameraX(), CameraController.getBottom());
    }

    /**
     * When the timer reports completion, the poly and platform the player was allowed through
     * become solid to it again; the timer is stopped only if one of them was set.
     */
    public void resetTempFlags() {
        if (ignoreResetTimer.tickBy(deltaTime)) {
            if (ignoredPoly != null) {
                ignoreResetTimer.stop();
                ignoredPoly.ignoresPlayer = false;
                ignoredPoly = null;
            }
            if (ignoredPlatform != null) {
                ignoreResetTimer.stop();
                ignoredPlatform.platform_ignorePlayer = false;
                ignoredPlatform = null;
            }
        }
    }

    public float getDamageScale() {
        return 1.0F;
    }

    public boolean isAirStrikeActive() {
        return airStrikeActive;
    }

    public final void respawnAtEntity(Entity entity) {
        position.copyFrom(entity.position);
        Debug.log("Respawn Pos = " + position.x + "  " + position.y);
        blinkHidden = false;
        respawnEnd();
    }

    public final void updateThrowTimer() {
        if (throwTimer.tickBy(deltaTime)) {
            throwTimer.stop();
        }
    }

    /**
     * Checked in priority order: explicit up or down aim, jump and move-aim animations, then
     * diagonal or straight bones while moving, then the default look. For example, a move
     * animation with up and right held returns the 45-up bone.
     */
    public Bone getAimBone() {
        if (upPressed && isUpAnim()) {
            return upBone;
        }
        if (downPressed && isDownAnim()) {
            return downBone;
        }
        if (isJumpAnim()) {
            return getBulletBone();
        }
        if (isMoveAimAnim()) {
            return getBulletBone();
        }
        if (isMoveAnim()) {
            boolean moving = rightPressed || leftPressed;
            if (upPressed) {
                return moving ? getUp45Bone() : upBone;
            }
            if (downPressed) {
                return moving ? getDown45Bone() : downBone;
            }
            if (moving) {
                return rightBone;
            }
        }
        if (defaultLookDown && (isDownAnim() || isMoveAnim())) {
            return downBone;
        }
        if (defaultLookUp && (isUpAnim() || isMoveAnim())) {
            return upBone;
        }
        return rightBone;
    }

    public boolean isShockwaveActive() {
        return shockwaveActive;
    }

    // Keeps the player on the respawn entity for a few frames after respawning.
    public final void updateRespawnEntity() {
        Entity entity = respawnEntity;
        if (entity == null) {
            return;
        }
        // The player is copied onto the entity for calls 1 to 4; the fifth call clears the counter
        // and the entity.
        if (++respawnFrames < 5) {
            position.copyFrom(entity.position);
        } else {
            respawnFrames = 0;
            respawnEntity = null;
        }
    }

    /**
     * The order matters: immunity ends before power-up expiry checks isImmunityRunning, and the
     * hudRefreshTimer acts once, refreshing the HUD and then stopping.
     */
    public void updateTimers() {
        updateImmunityBlink();
        resetTempFlags();
        updateFireTimer();
        updateLevelClearTimer();
        updatePowerUpTimer();
        updateThrowTimer();
        updateChargeRecoveryTimer();
        if (hudRefreshTimer.tickBy(deltaTime)) {
            hudRefreshTimer.stop();
            ViewGameplay.getInstance().refreshHud();
        }
    }

    public float getBoundingBoxWidth() {
        return collision.collisionSpineAABB.getCollision(boundingBoxIndex).getWidth();
    }

    public boolean isMoveAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.moveAnim || current == constants.moveShootAnim
                || current == constants.moveBackAnim || current == constants.moveBackShootAnim
                || current == constants.moveAimAnim || current == constants.moveAimShootAnim;
    }

    /**
     * Spends one life from the profile: the HUD is reset, input mapping is turned off, and every
     * player is hidden for the blink and put through respawnEnd, with one animation step so the
     * new pose shows at once.
     */
    public final void useExtraLife() {
        HUDManagerOLD.resetState();
        InputToGameMapper.setEnabled(false);
        Iterator iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player player = (Player) iterator.next();
            player.blinkHidden = true;
            player.respawnEnd();
            player.animation.update();
        }
        PlayerProfile.addLives(-1);
    }

    public void onPreUpdate() {}

    public int getMaxJumps(boolean hasJumped) {
        return 1;
    }

    public boolean isSpecialAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.specialAirAnim || current == constants.specialBackAnim
                || current == constants.specialLoopAnim || current == constants.specialAnim
                || current == constants.specialEndAnim || current == constants.specialStartAnim;
    }

    /** Respawns at a point; subclasses name it respawnAt or respawnAtPosition. */
    public void respawnAt(float x, float y) {
        respawnAtPosition(x, y);
    }

    public void respawnAtPosition(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
        Debug.log("Respawn Pos = " + this.position.x + "  " + this.position.y);
        blinkHidden = false;
        respawnEnd();
    }

    /**
     * Runs after the frame's movement and collision, so the camera follows the settled position.
     */
    public void onPostUpdate() {
        updateCameraFollow();
    }

    /**
     * Moves the camera's follow point after the frame's movement; subclasses that track one
     * override it.
     */
    public void updateCameraFollow() {}

    public int getBonusDamage(int level) {
        return 0;
    }

    public final boolean isJumpAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.jumpShootAnim || current == constants.jumpUpShootAnim
                || current == constants.jumpDownShootAnim || current == constants.jumpAnim;
    }

    /**
     * Only places the player and starts the respawn animation and effect; the effect's completion
     * callback finishes the respawn.
     */
    public void respawnWithVFX(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
        ViewGameplay.getPlayerJA4().animation.spineSkeleton.setAnimationLooped(Constants.SF2.PLAYER_ANIMS.RESPAWN, false);
        int respawnVfx = AdditiveVFX.RESPAWN_VFX;
        Point current = this.position;
        // The effect is spawned at the player's feet, centre y plus distanceFromCenterToBottom,
        // with the remaining arguments passed as given.
        AdditiveVFX.createAdditiveVFX(respawnVfx, current.x, current.y + distanceFromCenterToBottom, false, 1, rotation,
                3.0F, this);
        Debug.log("Respawn Pos = " + this.position.x + "  " + this.position.y);
    }

    public int getBonusAmmo(int level) {
        return 0;
    }

    public boolean isOnLadder() {
        return false;
    }

    /**
     * Counts as landing when the feet lie between the object's top and that top plus
     * max(velocity.y, 5), so slow falls still land. With top 200 and velocity.y 8, feet from 200
     * to 208 land.
     */
    public void collideWithSolid(GameObject object) {
        float bottom = position.y + distanceFromCenterToBottom;
        float objectTop = object.position.y - object.distanceFromCenterToTop;
        boolean landing = bottom >= objectTop && bottom <= objectTop + Math.max(velocity.y, 5.0F);
        float side;
        if (position.x > object.position.x) {
            side = -1.0F;
        } else {
            side = 1.0F;
        }
        if (landing) {
            landOnCollision(object.collision);
        } else if (isCollisionInList() && (collision.getLeft() < object.collision.getLeft()
                || collision.getRight() > object.collision.getRight())) {
            // Otherwise, when the bounding box overlaps and sticks out past a side, the player is
            // pushed to the nearer side, ending one unit inside it; with left edge 300 and width
            // 40 from the left, x becomes 300 - 20 + 1 = 281.
            float edge = side == 1.0F ? object.collision.getLeft() : object.collision.getRight();
            position.x = edge - getBoundingBoxWidth() / 2.0F * side + side * 1.0F;
            pushedBySolid = true;
        }
    }

    public final void setAllSlotAttachments(Attachment attachment) {
        for (Slot slot : flareSlots) {
            if (slot != null) {
                slot.setAttachment(attachment);
            }
        }
    }

    public float getChargeAmount() {
        return chargeAmount;
    }

    public final boolean isLookDownAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.lookDownAnim || current == constants.lookDownShootAnim;
    }

    public void collideWithSolidDamaging(GameObject object) {
        Point position = this.position;
        float bottom = position.y + distanceFromCenterToBottom;
        Point objectPosition = object.position;
        float objectTop = objectPosition.y - object.distanceFromCenterToTop;
        // Unlike collideWithSolid there is no minimum window, so a rising or motionless player
        // never counts as landing here.
        boolean landing = bottom >= objectTop && bottom <= objectTop + velocity.y;
        float side;
        if (position.x > objectPosition.x) {
            side = -1.0F;
        } else {
            side = 1.0F;
        }
        if (landing) {
            landOnObject(object, object.collision.collisionSpineAABB);
        } else if (isCollisionInList() && (collision.getLeft() < object.collision.getLeft()
                || collision.getRight() > object.collision.getRight())) {
            float edge = side == 1.0F ? object.collision.getLeft() : object.collision.getRight();
            this.position.x = edge - getBoundingBoxWidth() / 2.0F * side + side * 1.0F;
            pushedBySolid = true;
        }
        // Contact damage applies only to side or underside hits, and only when canDamageOnContact
        // allows it (false in this class).
        if (!landing && canDamageOnContact(object)) {
            object.takeDamage(this, getAttackDamage());
            addTouchedObject(object);
            onContactDamage(object, getAttackDamage(), this.position.x);
        }
    }

    public void enableAntiGravity() {
        gravityMultiplier = 0.0F;
        isOnGround = false;
        antiGravity = true;
    }

    public float getDeathNovaInterval() {
        return deathNovaEnemyInterval;
    }

    public final boolean isLookUpAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.lookUpAnim || current == constants.lookUpShootAnim;
    }

    // Stores the current position in a ring buffer.
    public void recordPosition() {
        int next = historyReadIndex + 1;
        float[][] history = this.positionHistory;
        historyReadIndex = next % history.length;
        float[] entry = history[historyWriteIndex = (historyWriteIndex + 1) % history.length];
        Point position = this.position;
        entry[0] = position.x;
        entry[1] = position.y;
    }

    public void enableBlankRounds() {
        blankRounds = true;
    }

    public boolean isOnPlatform() {
        return onPlatform;
    }

    /**
     * Event 11 tells the entity that hit the player that the hit landed.
     */
    public void notifyHitSource(Entity entity) {
        if (entity != null) {
            entity.onExternalEvent(11, this);
        }
    }

    public void makeImmune() {
        startImmunity(immunityDuration);
    }

    public boolean isBlocking() {
        return false;
    }

    /**
     * Sends the current state exactly one of: a new shoot press, a shoot release, or a plain
     * update. It does nothing while stateUpdateBlocked is set or canUpdateState is clear.
     */
    public final void updateAnimState() {
        if (!stateUpdateBlocked && canUpdateState) {
            boolean shooting = shootPressed;
            if (shooting && !wasShootPressed) {
                stateManager.currentState.onShootPressed();
            } else if (!shooting && wasShootPressed) {
                stateManager.currentState.onShootReleased();
            } else {
                stateManager.currentState.onUpdate();
            }
        }
    }

    /**
     * Each call restarts both timers, so overlapping calls extend rather than add up; the last
     * duration given wins.
     */
    public void startImmunity(float duration) {
        isImmune = true;
        immunityTimer.setDuration(duration);
        immunityTimer.start();
        blinkTimer.start();
    }

    /**
     * A facingDirection of 0, or an object at the same x, gives false.
     */
    public boolean isFacing(GameObject object) {
        int facingDirection = this.facingDirection;
        return facingDirection == 1 && object.position.x > position.x
                || facingDirection == -1 && object.position.x < position.x;
    }

    public void lookDown() {
        defaultLookDown = true;
    }

    public final void startShockwaveDelay() {
        shockwaveDelayTimer.start();
    }

    public boolean isLockedTarget(GameObject object) {
        Entity target = this.lockedTarget;
        return target != null && object.UID == target.UID;
    }

    public void lookUp() {
        defaultLookUp = true;
    }

    /**
     * Spawns a mirrored drone pair, at -offset.x and +offset.x, for the named ability in the next
     * free offset slot. If the pair is already active or no slot is free, nothing spawns. update
     * calls this every frame while HP is under the threshold, so the active check keeps duplicates
     * from spawning.
     */
    public final void activateDrones(String ability) {
        switch (ability) {
            case "chaserDrones":
                if (!chaserDrones.isActive()) {
                    droneOffsetPosition slot = getDroneOffset();
                    if (slot != null) {
                        Point offset = slot.offset;
                        chaserDrones.leftBooster = Boosters.spawnDrone("chaserDroneLeft", -offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(chaserDrones.leftBooster);
                        chaserDrones.rightBooster = Boosters.spawnDrone("chaserDroneRight", offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(chaserDrones.rightBooster);
                        chaserDrones.offsetPosition = slot;
                    }
                }
                break;
            case "machineGunDrones":
                if (!machineGunDrones.isActive()) {
                    droneOffsetPosition slot = getDroneOffset();
                    if (slot != null) {
                        Point offset = slot.offset;
                        machineGunDrones.leftBooster = Boosters.spawnDrone("machineGunDroneLeft", -offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(machineGunDrones.leftBooster);
                        machineGunDrones.rightBooster = Boosters.spawnDrone("machineGunDroneRight", offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(machineGunDrones.rightBooster);
                        machineGunDrones.offsetPosition = slot;
                    }
                }
                break;
            case "laserDrones":
                if (!laserDrones.isActive()) {
                    droneOffsetPosition slot = getDroneOffset();
                    if (slot != null) {
                        Point offset = slot.offset;
                        laserDrones.leftBooster = Boosters.spawnDrone("laserDroneLeft", -offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(laserDrones.leftBooster);
                        laserDrones.rightBooster = Boosters.spawnDrone("laserDroneRight", offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(laserDrones.rightBooster);
                        laserDrones.offsetPosition = slot;
                    }
                }
                break;
            case "targetingDrones":
                if (!targetingDrones.isActive()) {
                    droneOffsetPosition slot = getDroneOffset();
                    if (slot != null) {
                        Point offset = slot.offset;
                        targetingDrones.leftBooster = Boosters.spawnDrone("targetingDroneLeft", -offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(targetingDrones.leftBooster);
                        targetingDrones.rightBooster = Boosters.spawnDrone("targetingDroneRight", offset.x, offset.y);
                        PolygonMap.getInstance().addEntity(targetingDrones.rightBooster);
                        targetingDrones.offsetPosition = slot;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Claims the first free slot, marking it taken; returns null when all are in use.
     */
    public droneOffsetPosition getDroneOffset() {
        for (int i = 0; i < droneOffsetSlots.length; i++) {
            droneOffsetPosition slot = droneOffsetSlots[i];
            if (slot.isAvailable) {
                slot.isAvailable = false;
                return slot;
            }
        }
        return null;
    }

    public boolean canClampX() {
        return clampToCameraX && !CameraController.isTransitioning();
    }

    public void setSlotPlacement(Slot slot, String placement) {}

    public void startTargetResetTimer() {
        targetResetTimer.start();
    }

    public float getEnemiesToPassThrough() {
        return enemiesToPassThrough;
    }

    public boolean canClampY() {
        return clampToCameraY && !CameraController.isTransitioning();
    }

    public void setAutoMove(boolean enabled) {
        autoMoveEnabled = enabled;
    }

    /**
     * Skips spawners that are still in their activation timer, that have no parent bone, or any
     * spawner at all while the laser booster is active.
     */
    public void activateBulletSpawners() {
        ArrayList<Entity> children = this.childrenList;
        if (children != null) {
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Entity entity = (Entity) iterator.next();
                if (entity != null && entity.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    if (!spawner.activationTimer.isRunning() && !LaserBooster.isActive && spawner.parentBone != null) {
                        spawner.activate();
                        bulletSpawnersActive = true;
                    }
                }
            }
        }
    }

    public Bone getFireBone() {
        return fireBone;
    }

    public boolean isShootAnim() {
        int current = animation.currentAnimation;
        PlayerConstants constants = animConstants;
        return current == constants.shootAnim || current == constants.shootIdleAnim
                || current == constants.shootRunAnim || current == constants.shootWalkAnim
                || current == constants.lookUpShootAnim || current == constants.lookDownShootAnim
                || current == constants.shootCrouchAnim || current == constants.shootAirAnim
                || current == constants.shootFallAnim || current == constants.shootLandAnim
                || current == constants.shootHoverAnim || current == constants.aimDownAnim
                || current == constants.aimUpAnim || current == constants.jumpUpShootAnim
                || current == constants.jumpDownShootAnim || current == constants.jumpShootAnim
                || shootPressed && isMoveAnim();
    }

    public void setAutoMoveParams(float value, boolean onlyInAir) {
        autoMoveValue = value;
        autoMoveOnlyInAir = onlyInAir;
    }

    public void attachBulletSpawners(ArrayList spawners) {
        ArrayList<Entity> children = this.childrenList;
        if (children != null) {
            // Walks backwards so removeAt does not skip the element that shifts into the freed
            // index.
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity entity = this.childrenList.get(i);
                if (entity != null && entity.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    // Old spawners are dropped when they are mid-activation or while a live laser
                    // booster is active.
                    if (spawner.activationTimer.isRunning() || LaserBooster.isActive && LaserBooster.instance != null) {
                        spawner.setActive(false);
                        spawner.setRemove(true);
                        this.childrenList.removeAt(i);
                    }
                }
            }
        }
        // New spawners join the map and the main player's children. Attribute modifiers are
        // applied to each spawner only once, as tracked by modifiedSpawners, so attaching it again
        // does not stack them.
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            if (spawner != null) {
                PolygonMap.getInstance().addEntity(spawner);
                ViewGameplay.getPlayerJA4().addChild(spawner);
                spawner.createdAllObjects();
                spawner.setRemove(false);
                if (!LaserBooster.isActive && spawner.parentBone != null) {
                    if (!isSpawnerModified(spawner)) {
                        spawner.applyAttributeOverrides(spawnerModifiers);
                    }
                    spawner.activate();
                    markSpawnerModified(spawner);
                }
            }
        }
    }

    public int getJumpCount() {
        return jumpCount;
    }

    public boolean isDownAnim() {
        if (!isLookDownAnim()) {
            int current = animation.currentAnimation;
            PlayerConstants constants = animConstants;
            if (current != constants.aimDownAnim && current != constants.crouchAnim) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like attachBulletSpawners, but it does not add a spawner the map already holds, and it
     * clears the remove flag, updates bounds and marks the spawner attached only when it will
     * really activate.
     */
    public void reattachBulletSpawners(ArrayList spawners) {
        ArrayList<Entity> children = this.childrenList;
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                Entity entity = this.childrenList.get(i);
                if (entity != null && entity.ID == 353) {
                    BulletSpawner spawner = (BulletSpawner) entity;
                    if (spawner.activationTimer.isRunning() || LaserBooster.isActive && LaserBooster.instance != null) {
                        spawner.setActive(false);
                        spawner.setRemove(true);
                        this.childrenList.removeAt(i);
                    }
                }
            }
        }
        for (int i = 0; i < spawners.size(); i++) {
            BulletSpawner spawner = (BulletSpawner) spawners.get(i);
            if (spawner != null) {
                if (!PolygonMap.getInstance().entities.contains(spawner)) {
                    PolygonMap.getInstance().addEntity(spawner);
                }
                ViewGameplay.getPlayerJA4().addChild(spawner);
                spawner.createdAllObjects();
                if (!LaserBooster.isActive && spawner.parentBone != null) {
                    spawner.setRemove(false);
                    spawner.updateObjectBounds();
                    spawner.attachedToPlayer = true;
                    if (!isSpawnerModified(spawner)) {
                        spawner.applyAttributeOverrides(spawnerModifiers);
                    }
                    spawner.activate();
                    markSpawnerModified(spawner);
                }
            }
        }
    }

    /**
     * Without a state manager the diagonal bones are not used, and aiming falls back to the
     * straight right bone.
     */
    public Bone getDown45Bone() {
        if (hasStateManager()) {
            return down45Bone;
        }
        return rightBone;
    }

    public final boolean isUpAnim() {
        return isLookUpAnim() || animation.currentAnimation == animConstants.aimUpAnim;
    }

    /**
     * Builds the collision from the skeleton's attachments and finds the index of the one named
     * "boundingbox"; every probe and landing check measures that box, so initAnimation must run
     * first.
     */
    public void initCollision() {
        boundingBoxIndex = (collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this)).collisionSpineAABB
                .findIndex("boundingbox");
        collision.setTag("playerLayer");
    }

    /**
     * Points are allocated only while the debug flag is on; update clears the list each frame.
     */
    public void addDebugPoint(float x, float y) {
        if (Debug.showDebugPoints) {
            debugPoints.add(new Point(x, y));
        }
    }

    public Bone getUp45Bone() {
        if (hasStateManager()) {
            return up45Bone;
        }
        return rightBone;
    }

    public boolean isShooting() {
        return shootPressed && isShootAnim();
    }

    public void onWeaponChanged(int weaponId, boolean equipped) {}

    /**
     * isDeallocating blocks re-entry while teardown is running and is cleared at the end.
     * Referenced world objects are deallocated here as well, not just dereferenced: the ignored
     * platform, parachute, interact entity and respawn entity.
     */
    @Override
    public void _deallocateClass() {
        if (isDeallocating) {
            return;
        }
        // The guard is set before any work, so callbacks reached from the deallocations below
        // return at once instead of running the teardown again.
        isDeallocating = true;
        PlayerStateManager manager = this.stateManager;
        if (manager != null) {
            manager.deallocate();
        }
        this.stateManager = null;
        if (spawnPoints != null) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                if (spawnPoints.get(i) != null) {
                    ((Point) spawnPoints.get(i)).deallocate();
                }
            }
            spawnPoints.clear();
        }
        spawnPoints = null;
        skeletonRootBone = null;
        leftBone = null;
        setBulletBone(null);
        bullet2Bone = null;
        rightBone = null;
        upBone = null;
        currentBulletData = null;
        downBone = null;
        surfboardBone = null;
        weaponsFrontBone = null;
        hammerGunShootBone = null;
        extraBone = null;
        VFX vfx = attachedVfx;
        if (vfx != null) {
            vfx._deallocateClass();
        }
        attachedVfx = null;
        Point root = rootPosition;
        if (root != null) {
            root.deallocate();
        }
        rootPosition = null;
        Timer immunity = immunityTimer;
        if (immunity != null) {
            immunity.deallocate();
        }
        immunityTimer = null;
        Timer blink = blinkTimer;
        if (blink != null) {
            blink.deallocate();
        }
        blinkTimer = null;
        Timer powerUp = powerUpTimer;
        if (powerUp != null) {
            powerUp.deallocate();
        }
        powerUpTimer = null;
        Timer levelClear = levelClearTimer;
        if (levelClear != null) {
            levelClear.deallocate();
        }
        levelClearTimer = null;
        BulletData data = this.bulletData;
        if (data != null) {
            data.release();
        }
        this.bulletData = null;
        if (drones != null) {
            for (int i = 0; i < drones.size(); i++) {
                if (drones.get(i) != null) {
                    ((Drone) drones.get(i))._deallocateClass();
                }
            }
            drones.clear();
        }
        drones = null;
        if (droneOffsets != null) {
            for (int i = 0; i < droneOffsets.size(); i++) {
                if (droneOffsets.get(i) != null) {
                    ((Point) droneOffsets.get(i)).deallocate();
                }
            }
            droneOffsets.clear();
        }
        droneOffsets = null;
        this.hoverBoard = null;
        this.touchedSwitch = null;
        this.bombSite = null;
        Point previous = this.previousPosition;
        if (previous != null) {
            previous.deallocate();
        }
        this.previousPosition = null;
        positionHistory = null;
        Point checkpoint = this.lastCheckpoint;
        if (checkpoint != null) {
            checkpoint.deallocate();
        }
        this.lastCheckpoint = null;
        weapons2Bone = null;
        Parachute chute = this.parachute;
        if (chute != null) {
            chute._deallocateClass();
        }
        this.parachute = null;
        Entity attached = this.attachedEntity;
        if (attached != null) {
            attached._deallocateClass();
        }
        this.attachedEntity = null;
        PlayerClass currentClass = this.playerClass;
        if (currentClass != null) {
            currentClass.deallocate();
        }
        this.playerClass = null;
        Entity interact = interactEntity;
        if (interact != null) {
            interact._deallocateClass();
        }
        interactEntity = null;
        heavyWeapons2Slot = null;
        heavyWeapons3Slot = null;
        Timer hudTimer = hudRefreshTimer;
        if (hudTimer != null) {
            hudTimer.deallocate();
        }
        hudRefreshTimer = null;
        shadowSlot = null;
        Timer action = actionTimer;
        if (action != null) {
            action.deallocate();
        }
        actionTimer = null;
        watchBone = null;
        torsoBone = null;
        // The player is taken off the standing poly's rider list so the poly keeps no reference to
        // it.
        CollisionPoly poly = standingPoly;
        if (poly != null) {
            poly.playersOnTop.remove(this);
        }
        standingPoly = null;
        if (debugPoints != null) {
            for (int i = 0; i < debugPoints.size(); i++) {
                if (debugPoints.get(i) != null) {
                    ((Point) debugPoints.get(i)).deallocate();
                }
            }
            debugPoints.clear();
        }
        debugPoints = null;
        DieExplosions explosions = this.dieExplosions;
        if (explosions != null) {
            explosions.deallocate();
        }
        this.dieExplosions = null;
        up45Bone = null;
        down45Bone = null;
        rootBone = null;
        CollisionPoly ignored = this.ignoredPoly;
        if (ignored != null) {
            ignored.deallocate();
        }
        this.ignoredPoly = null;
        this.platformObject = null;
        GameObject ignoredObject = this.ignoredPlatform;
        if (ignoredObject != null) {
            ignoredObject._deallocateClass();
        }
        this.ignoredPlatform = null;
        Timer ignoreTimer = this.ignoreResetTimer;
        if (ignoreTimer != null) {
            ignoreTimer.deallocate();
        }
        this.ignoreResetTimer = null;
        Timer fire = fireTimer;
        if (fire != null) {
            fire.deallocate();
        }
        fireTimer = null;
        FireVFX fireEffect = this.fireVfx;
        if (fireEffect != null) {
            fireEffect._deallocateClass();
        }
        this.fireVfx = null;
        handGunRightSlot = null;
        handGunLeftSlot = null;
        meleeSlot = null;
        heavyWeaponsSlot = null;
        Rect rect = boundsRect;
        if (rect != null) {
            rect.deallocate();
        }
        boundsRect = null;
        Timer outOfBounds = outOfBoundsTimer;
        if (outOfBounds != null) {
            outOfBounds.deallocate();
        }
        outOfBoundsTimer = null;
        Entity respawn = respawnEntity;
        if (respawn != null) {
            respawn._deallocateClass();
        }
        respawnEntity = null;
        flareSlots = null;
        chargeAttachment = null;
        ArrayList modified = this.modifiedSpawners;
        if (modified != null) {
            modified.clear();
        }
        this.modifiedSpawners = null;
        // The base teardown runs last, after all player-owned objects are released, and the guard
        // is cleared only after it.
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void onActionPressed(AG2Action action) {
        ButtonListener listener = buttonListener;
        if (listener != null) {
            listener.onButtonPressed(action);
        }
        if (allowedActions != null) {
            if (!isActionAllowed(action)) {
                return;
            }
            // The first accepted press lifts the restriction; passing null does not release the
            // held actions.
            setAllowedActions(null);
        }
        switch (action) {
            case RIGHT:
                rightPressed = true;
                break;
            case LEFT:
                leftPressed = true;
                break;
            case UP:
                upPressed = true;
                break;
            case DOWN:
                downPressed = true;
                break;
            case SHOOT:
                shootPressed = true;
                shootHeld = true;
                break;
            // onJumpPressed runs before jumpPressed is set, because it jumps only when the flag is
            // still false, so a repeated press without a release cannot jump again.
            case JUMP:
                onJumpPressed();
                jumpPressed = true;
                break;
            case THROW:
                onThrowPressed();
                throwPressed = true;
                break;
            case STOP_PLAYER:
                stopPressed = true;
                break;
            case CHARGE_GUN:
                // Shows the charge-ready effect only on the first press, and only when the gauge
                // holds some charge and is not depleted.
                if (!chargePressed) {
                    chargePressed = true;
                    if (!chargeDepleted && chargeAmount > 0.0F) {
                        showChargeReady();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Whether hits can hurt the player at all (false while isInvulnerable is set).
     */
    public boolean isVulnerable() {
        return !isInvulnerable;
    }

    /** Number of this player; PlayerQuery keys players by it and takes number 1 as the main one. */
    public int playerNumber = 1;
    /** The on-screen controller driving this player, or null when it has none (keys or pad). */
    public Controller touchControls;
    /** The player the input is bound to; ScreenLoading clears it when it reloads gameplay. */
    public static Player controlledPlayer;
    /** Variant name that random power-up draws skip (the one chosen on the power-up screen). */
    public static String reservedPowerUpVariant;
    /** Movement mode a respawn puts the player in (1 land, 2 water, 3 air); kept until the next mode change. */
    public static final int RESPAWN_MODE = 4;
    /** Set by the save-me screen just before revive(). */
    public boolean revived;
    public boolean isInBonusState;
    public boolean primaryFlag, secondaryFlag;
    /** Whether the player moved since its last update (a subclass sets it each update). */
    public boolean isMoving;
    /** Enemy bullets within attractRadius of targetPosition fall toward it at attractSpeed; 0 keeps it off. */
    public float attractRadius, attractSpeed;
    /** An entity trailing the player; a teleport removes it and calls resetFollower. */
    public Entity follower;
    public float followerOffset;
    /** The point collected fruit fly to and the magnet point that draws them in. */
    public final PlayerCompanion companion = new PlayerCompanion(this);
    /** Older callers reach the companion through companionManager.companion. */
    public final Player companionManager = this;

    public static void setActivePlayer(Player player) {
        controlledPlayer = player;
    }

    /**
     * False while HP is zero or below, and during a respawn started by revive, which respawnEnd
     * clears.
     */
    public boolean isActive() {
        return currentHP > 0 && !isRespawning;
    }

    public void setPrimaryFlag(boolean flag) {
        primaryFlag = flag;
    }

    public void setSecondaryFlag(boolean flag) {
        secondaryFlag = flag;
    }

    /** Brings pose and collision up to date (before a slow-motion change). */
    public void refresh() {
        animation.update();
        refreshCollision();
    }

    public void setPlayerMode(int mode) {
        movementMode = mode;
    }

    /** A horizontal speed pushed from outside; add keeps the current speed and adds to it. */
    public void setVelocityX(float speed, boolean add) {
        velocity.x = add ? velocity.x + speed : speed;
    }

    /** Puts the player back at its spawn point with full health, as the save-me screens do. */
    public void revive() {
        isRespawning = true;
        respawnAt(Respawner.computeSpawnInfo(this), true);
        animation.reset();
    }

    /** The player is held while a boss warning plays (a reading of the warning screen). */
    public void onWarningStart() {
        inputBlocked = true;
    }

    public void onWarningEnd() {
        inputBlocked = false;
    }

    /** Holds the player still while the bonus message shows (the camera stays at cameraPosition). */
    public void enterBonusState(Point cameraPosition) {
        isInBonusState = true;
        // inputBlocked stays set until resumeAfterBonus; exitBonusState only clears the velocity
        // again.
        inputBlocked = true;
        velocity.set(0, 0);
    }

    public void exitBonusState() {
        velocity.set(0, 0);
    }

    public void resumeAfterBonus() {
        inputBlocked = false;
    }

    /**
     * The attract effect counts as on whenever attractRadius is positive.
     */
    public boolean isFallingEnabled() {
        return attractRadius > 0;
    }

    public void resetFollower(float offset) {
        follower = null;
        followerOffset = offset;
    }

    /** A climbable explosive object is solid to the player until it explodes. */
    public void onExplosiveObjectCollision(ExplosiveObject object) {
        if (object.allowClimbing && !object.exploded) {
            collideWithSolid(object);
        }
    }

    public void addDrone(Drone drone) {
        drones.add(drone);
    }

    /**
     * A second pickup of a drone the player already has fills that drone's ammo again.
     */
    public void refillDrone(int droneId) {
        for (int i = 0; i < drones.size(); i++) {
            Drone drone = (Drone) drones.get(i);
            if (drone != null && drone.ID == droneId) drone.resetAmmo();
        }
    }

    public float getLifeStealInterval() {
        return lifeStealEnemyInterval;
    }

    /** The jump request of a press; subclasses that jump differently override it. */
    public void jump() {
        tryJump();
    }

    /**
     * A cinematic blocks jumping entirely; an interact entity in range takes the press instead of
     * a jump; otherwise a ground jump is allowed while jumpCount is below maxJumps, or always in
     * debug infinite-jump mode.
     */
    public void tryJump() {
        if (isCinematicPlaying) {
            return;
        }
        Entity entity = interactEntity;
        if (entity != null) {
            interact(entity);
        } else if (jumpCount < maxJumps || Debug.infiniteJumps) {
            stateManager.jumpFromGround();
        }
    }

    /**
     * Three fixed offsets beside the player: x -50, -200 and 100, with y -80 in water and -130
     * otherwise, since water starts from 0 and the other modes from -50.
     */
    public final void initDroneOffsets() {
        float baseY = movementMode == 2 ? 0.0F : -50.0F;
        droneOffsets.clear();
        float offsetY = baseY - 80.0F;
        droneOffsets.add(new Point(-50.0F, offsetY));
        droneOffsets.add(new Point(-200.0F, offsetY));
        droneOffsets.add(new Point(100.0F, offsetY));
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        if (eventName.contains("playerExit")) {
            int exitVfx = PlatformService.getId("playerExit");
            Point position = this.position;
            AdditiveVFX.createAdditiveVFX(exitVfx, position.x, position.y, true, 1, 0.0F, 1.0F, false, 1.0F, 1.0F, 1.0F,
                    1.0F, 1, this, true, animation.spineSkeleton.skeleton.findBone("body"), false);
            return;
        }
        if (eventName.contains("saveMe")) {
            showSaveMe();
            return;
        }
        if (eventId == 47) {
            heavyWeapons3Slot.setAttachment(null);
            heavyWeaponHidden = true;
        } else {
            stateManager.onAnimationEventData(eventId, value, eventName);
        }
    }

    @Override
    public void animationStateComplete(int animId) {
        // The animation named "exit" ends the level (music stops, progress saves, the end screen
        // shows); finishing respawn or entry turns the spawners back on, loops idle and shows the
        // HUD. Every completion is also forwarded to the state manager.
        if (PlatformService.getStringFromId(animId).equalsIgnoreCase("exit")) {
            MusicManager.stopMusic();
            ViewGameplay.getInstance().saveProgress();
            ViewGameplay.showLevelEndScreen();
        } else if (animId == Constants.SF2.PLAYER_ANIMS.RESPAWN || animId == Constants.SF2.PLAYER_ANIMS.ENTRY) {
            activateBulletSpawners();
            animation.spineSkeleton.setAnimationLooped(Constants.SF2.PLAYER_ANIMS.IDLE, true);
            HUDManagerOLD.show();
        }
        PlayerStateManager manager = this.stateManager;
        if (manager != null) {
            manager.onAnimationEvent(animId);
        }
    }

    public void onObjectCollision(GameObject object) {}

    public int getShotCount() {
        return 1;
    }

    public void levelClear(boolean delayed) {
        stopDrones();
        // A delayed clear waits on levelClearTimer, which updateLevelClearTimer checks each frame
        // before calling playLevelClear.
        if (delayed) {
            levelClearTimer.start();
        } else {
            playLevelClear();
        }
    }

    public void setFireBone(Bone fireBone) {
        this.fireBone = fireBone;
    }

    public final boolean isSpawnerModified(BulletSpawner spawner) {
        return modifiedSpawners.contains(spawner);
    }

    public float getBulletLevel() {
        return 1;
    }

    /**
     * Heals a percentage of max HP; with maxHP 200 and 5 percent that is 10.
     */
    public void lifeStealHeal() {
        heal(maxHP * (lifeStealHealPercent / 100.0F));
    }

    public void setGravityMultiplier(float gravityMultiplier) {
        this.gravityMultiplier = gravityMultiplier;
    }

    @Override
    public float calculateDistFromCenterToBottomCollider() {
        // Positive for a box below the centre, because y grows downward.
        return collision.collisionSpineAABB.getCollision(boundingBoxIndex).getBottom() - position.y;
    }

    @Override
    public float calculateDistFromCenterToTopCollider() {
        float top = collision.collisionSpineAABB.getCollision(boundingBoxIndex).getTop();
        return position.y - top;
    }

    /**
     * On a poly that moved vertically last frame, velocity.y is added without dt or gravity, so
     * the player rides the moving surface.
     */
    public void applyGravity(float dt) {
        CollisionPoly poly = standingPoly;
        if (poly != null && poly.lastDeltaY != 0.0F) {
            position.y += this.velocity.y;
            return;
        }
        // Gravity applies only when airborne, off platforms and pathways, out of water, outside
        // state 11 and alive. With gravity 0.5, dt 1, velocity.y 9.8 and a cap of 10, the speed
        // becomes 10.3 and is clamped to 10.
        if (!isOnGround && !onPlatform && pathWay == null && !playerJA4.inWater && !stateManager.isInState(11)
                && !(currentHP <= 0.0F)) {
            Point velocity = this.velocity;
            float velocityY = velocity.y += gravity * gravityMultiplier * dt;
            float maxVelocityY = this.maxVelocityY;
            if (velocityY > maxVelocityY) {
                velocity.y = maxVelocityY;
            }
            position.y += velocity.y * dt;
        }
    }

    public Bone getBulletBone() {
        return bulletBone;
    }

    public void disableController() {
        ControllerManager.disable(controllerIndex);
    }

    /**
     * Setting a restriction releases everything first. Because the list is already set,
     * onActionReleased returns early, so it is the direct flag resets at the end of
     * releaseAllActions that clear the held input.
     */
    public void setAllowedActions(AG2Action[] actions) {
        allowedActions = actions;
        if (actions != null) {
            releaseAllActions();
        }
    }

    @Override
    public void deallocateGameObject() {
        Animation animation = this.animation;
        if (animation != null) {
            animation.deallocate();
        }
        collision = null;
        flareSlots = null;
        chargeAttachment = null;
        super.deallocateGameObject();
        // The respawner drops its data for this player after the base object is torn down.
        Respawner.resetForPlayer(this);
    }

    @Override
    public void delayedUpdate() {
        // Snapshot taken after the frame, so previousPosition holds where the player ended the
        // last frame.
        Point previous = this.previousPosition;
        Point position = this.position;
        previous.x = position.x;
        previous.y = position.y;
    }

    @Override
    public void onActionReleased(AG2Action action) {
        ButtonListener listener = buttonListener;
        if (listener != null) {
            listener.onButtonReleased(action);
        }
        // While a restriction is active, releases are ignored completely (the listener was already
        // told), so held flags stay set until releaseAllActions clears them.
        if (allowedActions != null) {
            return;
        }
        // Cases are matched by enum ordinal, so they depend on AG2Action's declaration order;
        // ordinal 13 opens the pause screen.
        switch (action.ordinal()) {
            case 13:
                ViewGameplay.showPauseScreen();
                break;
            case 0:
                rightPressed = false;
                break;
            case 1:
                leftPressed = false;
                break;
            case 2:
                upPressed = false;
                break;
            case 3:
                downPressed = false;
                break;
            case 4:
                shootPressed = false;
                shootHeld = false;
                break;
            case 5:
                jumpPressed = false;
                break;
            case 6:
                throwPressed = false;
                break;
            case 7:
                stopPressed = false;
                break;
            case 8:
                // Letting go of charge while it still has fuel ends the charge sound and visuals;
                // a depleted charge ended them already in drainCharge.
                if (chargePressed && !chargeDepleted && chargeAmount > 0.0F) {
                    endCharge();
                }
                chargePressed = false;
                break;
            default:
                break;
        }
    }

    public void snapToTarget() {
        // Moves the body so its bottom distance matches the target; with target 60 and current 50
        // the player moves up by 10.
        float delta = targetBottomDistance - distanceFromCenterToBottom;
        position.y -= delta;
    }

    // Shooting angle in degrees from movement mode, facing and pressed directions.
    public int getAimAngle() {
        int mode = this.movementMode;
        // In water a diagonal needs up or down plus the facing direction or stop; in air any
        // horizontal key works. Otherwise the angle is straight ahead, 0 or 180.
        if (mode == 2) {
            if (facingDirection == 1) {
                if (upPressed && (rightPressed || stopPressed)) {
                    return getAngleUpRight();
                }
                if (downPressed && (rightPressed || stopPressed)) {
                    return getAngleDownRight();
                }
                return 0;
            }
            if (upPressed && (leftPressed || stopPressed)) {
                return getAngleUpLeft();
            }
            if (downPressed && (leftPressed || stopPressed)) {
                return getAngleDownLeft();
            }
            return 180;
        }
        if (mode == 3) {
            if (facingDirection == 1) {
                if (upPressed && (rightPressed || leftPressed || stopPressed)) {
                    return getAngleUpRight();
                }
                if (downPressed && (rightPressed || leftPressed || stopPressed)) {
                    return getAngleDownRight();
                }
                return 0;
            }
            if (upPressed && (rightPressed || leftPressed || stopPressed)) {
                return getAngleUpLeft();
            }
            if (downPressed && (rightPressed || leftPressed || stopPressed)) {
                return getAngleDownLeft();
            }
            return 180;
        }
        // A vertical-aim animation returns 90 because this up test runs before the down test.
        if (upPressed && isUpAnim() || animation.currentAnimation == animConstants.aimVerticalAnim) {
            return 90;
        }
        if (downPressed && isDownAnim() || animation.currentAnimation == animConstants.aimVerticalAnim) {
            return 270;
        }
        if (downPressed && isOnLadder()) {
            return facingDirection == 1 ? 0 : 180;
        }
        // Standing or other still animations allow a diagonal only when the held horizontal key
        // matches the facing; for example, facing right in idle with up and right held gives 40.
        if (!isMoveAnim() && !isJumpAnim()) {
            if (defaultLookUp && isUpAnim()) {
                return 90;
            }
            if (defaultLookDown && isDownAnim()) {
                return 270;
            }
            if (facingDirection == 1) {
                if (upPressed && rightPressed) {
                    return getAngleUpRight();
                }
                if (downPressed && rightPressed) {
                    return getAngleDownRight();
                }
                return 0;
            }
            if (upPressed && leftPressed) {
                return getAngleUpLeft();
            }
            if (downPressed && leftPressed) {
                return getAngleDownLeft();
            }
            return 180;
        }
        // In move or jump animations, up or down alone aims straight vertical, and default looks
        // apply only when no horizontal key is held.
        boolean up = upPressed;
        if (up && !rightPressed && !leftPressed) {
            return 90;
        }
        boolean down = downPressed;
        if (down && !rightPressed && !leftPressed) {
            return 270;
        }
        if (defaultLookUp && !rightPressed && !leftPressed && !down) {
            return 90;
        }
        if (defaultLookDown && !rightPressed && !leftPressed) {
            return 270;
        }
        if (facingDirection == 1) {
            if (up && rightPressed) {
                return getAngleUpRight();
            }
            if (down && rightPressed) {
                return getAngleDownRight();
            }
            return 0;
        }
        if (up && leftPressed) {
            return getAngleUpLeft();
        }
        if (down && leftPressed) {
            return getAngleDownLeft();
        }
        return 180;
    }

    public final void markSpawnerModified(BulletSpawner spawner) {
        if (!modifiedSpawners.contains(spawner)) {
            modifiedSpawners.add(spawner);
        }
    }

    /**
     * Ends play for a level clear: spawners and laser stop, the exit animation starts, input is
     * disabled, collisions are turned off on the main player, and laser beams are removed. The
     * level-end screen follows when the exit animation completes.
     */
    public void playLevelClear() {
        bulletSpawnersActive = false;
        MusicManager.stopMusic();
        BulletSpawner.deactivateAll();
        velocity.y = 0.0F;
        SoundManager.playSoundSimple(333, 1.0F, false);
        animation.spineSkeleton.setAnimationLooped(Constants.SF2.PLAYER_ANIMS.EXIT, false);
        ControllerManager.disable(controllerIndex);
        ViewGameplay.getPlayerJA4().collision.setTag("ignoreCollisions");
        ViewGameplay.levelCompleted = true;
        if (LaserBooster.isActive) {
            LaserBooster laser = LaserBooster.instance;
            if (laser != null) {
                laser.deactivate();
            }
        }
        ArrayList<Entity> children = ViewGameplay.getPlayerJA4().childrenList;
        if (children != null) {
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Entity entity = (Entity) iterator.next();
                if (entity != null && entity.ID == 353) {
                    Entity beam = ((BulletSpawner) entity).laserBeam;
                    if (beam != null) {
                        beam.setRemove(true);
                    }
                }
            }
        }
    }

    /**
     * Auto-move shifts x first, only while airborne when autoMoveOnlyInAir is set; then both axes
     * ease toward targetPosition, so with lerpSpeed 0.4 an x of 0 aiming at 100 becomes 40.
     * movingDirection keeps its old value when velocity.x is 0.
     */
    public void moveTowardTarget() {
        if (autoMoveEnabled) {
            boolean onlyInAir = autoMoveOnlyInAir;
            if (onlyInAir && !isOnGround) {
                this.position.x += autoMoveSpeed * deltaTime * autoMoveDirection;
            } else if (!onlyInAir) {
                this.position.x += autoMoveSpeed * deltaTime * autoMoveDirection;
            }
        }
        Point position = this.position;
        position.x = Utility.lerp(position.x, targetPosition.x, this.lerpSpeed);
        position.y = Utility.lerp(position.y, targetPosition.y, this.lerpSpeed);
        float velocityX = velocity.x;
        if (velocityX > 0.0F) {
            movingDirection = 1;
        } else if (velocityX < 0.0F) {
            movingDirection = -1;
        }
    }

    public int getFireRateLevel(boolean boosted) {
        return 1;
    }

    public final void endCharge() {
        SoundManager.playSoundLooped(1552, false);
        clearSlots();
    }

    /**
     * Same shutdown as playLevelClear, but it records the result for the clear screen, throws any
     * held object upward and shows the level-end screen at once, without the exit animation.
     */
    public void finishLevel(boolean passed) {
        ScreenLevelClearJA4.victoryActive = passed;
        bulletSpawnersActive = false;
        BulletSpawner.deactivateAll();
        velocity.y = 0.0F;
        ControllerManager.disable(controllerIndex);
        ViewGameplay.getPlayerJA4().collision.setTag("ignoreCollisions");
        ViewGameplay.levelCompleted = true;
        throwObjectVertical(-5.0F);
        if (LaserBooster.isActive) {
            LaserBooster laser = LaserBooster.instance;
            if (laser != null) {
                laser.deactivate();
            }
        }
        ArrayList<Entity> children = ViewGameplay.getPlayerJA4().childrenList;
        if (children != null) {
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                Entity entity = (Entity) iterator.next();
                if (entity != null && entity.ID == 353) {
                    Entity beam = ((BulletSpawner) entity).laserBeam;
                    if (beam != null) {
                        beam.setRemove(true);
                    }
                }
            }
        }
        ViewGameplay.showLevelEndScreen();
    }

    /**
     * Assumes a parachute is attached; the player also leaves its parent and drops its map info.
     */
    public void detachParachute() {
        parachute.playExitAnimation();
        breakFromParent();
        parachute = null;
        entityMapInfo = null;
    }

    /**
     * The bonus applies only to spawners parented to this player, with the ability unlocked and
     * its duration timer running.
     */
    public float getAttackSpeedBonus(BulletSpawner spawner) {
        if (spawner.parent.equals(this) && AbilityManager.isAbilityUnlocked("timedAttackSpeedIncrease")
                && attackSpeedTimer.isRunning()) {
            return attackSpeedBonus;
        }
        return 0.0F;
    }

    public final void showChargeReady() {
        setAllSlotAttachments(chargeAttachment);
        SoundManager.playSoundLooped(1551, false);
    }

    public void resetLook() {
        defaultLookUp = false;
        defaultLookDown = false;
    }

    public float[] getTopIntersections(Collision collision) {
        return collision.getYIntersections(position.x);
    }

    public boolean hasSpecialState() {
        return specialState;
    }

    /**
     * Keeps the current HP so that restoreSavedHP can undo a temporary full heal.
     */
    public void healToFull() {
        savedHP = currentHP;
        currentHP = maxHP;
    }

    public void setControllerIndex(int index) {
        controllerIndex = index;
    }

    public boolean canDamageOnContact(GameObject object) {
        return false;
    }

    /**
     * Clamps at max HP; above 2 HP the low-health red overlay stops.
     */
    public void heal(float amount) {
        float hp = currentHP += amount;
        float maxHP = this.maxHP;
        if (hp > maxHP) {
            currentHP = maxHP;
        }
        if (currentHP > 2.0F) {
            ViewGameplay.getInstance().redEffectBack.stop();
        }
    }

    public void restoreSavedHP() {
        movingDirection = 1;
        facingDirection = 1;
        blinkHidden = false;
        currentHP = savedHP;
    }

    public boolean snapToGround(CollisionPoly poly, float probeY) {
        // The value at the nearest index is the surface height at queryX, and the value right
        // after it is read as the slope in degrees.
        float[] intersections = poly.getVerticalIntersections(poly.queryX);
        int index = Utility.nearestIndex(intersections, probeY);
        float groundLevel = intersections[index];
        addDebugPoint(poly.queryX, groundLevel);
        float slope = -intersections[index + 1];
        float angle;
        // A reading of 90 means flat ground; other slopes are mirrored by movingDirection so the
        // tilt follows the walking direction. For example, a reading of -20 while moving left
        // gives -20.
        if (slope == 90.0F) {
            angle = 0.0F;
        } else {
            angle = slope * movingDirection;
        }
        // Moves the angle by a full turn when it sits more than 180 away from the current
        // rotation; past 70 degrees either way the surface counts as a wall and the player is not
        // grounded.
        if (Math.abs(rotation - angle) > 180.0F) {
            angle -= 360.0F;
        }
        if (Math.abs(angle) > 70.0F) {
            isOnGround = false;
            return false;
        }
        poly.playersOnTop.add(this);
        standingPoly = poly;
        Point position = this.position;
        float offset;
        // In a side-scroller the body height and flyUpwardVelocity are taken off the ground level;
        // elsewhere the offset is at least 66. The result is rounded up to a whole unit.
        if (LevelInfo.isSideScroller()) {
            groundLevel -= distanceFromCenterToBottom;
            offset = flyUpwardVelocity;
        } else {
            offset = Math.max(66.0F, distanceFromCenterToBottom);
        }
        position.y = (float) Math.ceil(groundLevel - offset);
        groundY = this.position.y;
        groundAngle = angle;
        return true;
    }

    /**
     * The object leaves the ground and is told it was picked up; the throw methods release it.
     */
    public void pickUp(GameObject object) {
        pickedUpObject = object;
        object.isOnGround = false;
        object.onPlayerPickUp();
    }

    public void takeMinorDamage() {
        if (!isImmune && !isInvulnerable) {
            applyDamage(null, 1.0F, 1);
        }
    }

    /**
     * Lands only when the feet are within 20 units of the platform top and the player is not
     * rising, setting the feet 3 units into the top; velocity.y 1 keeps the contact from frame to
     * frame.
     */
    public final void landOnPlatform(GameObject platform, Collision platformCollision) {
        float[] tops = getTopIntersections(platformCollision);
        if (tops != null) {
            float bottom = position.y + distanceFromCenterToBottom;
            float top = Utility.minOfArray(tops);
            if (Math.abs(top - bottom) < 20.0F) {
                Point velocity = this.velocity;
                if (velocity.y < 0.0F) {
                    return;
                }
                position.y = top - distanceFromCenterToBottom + 3.0F;
                onPlatform = true;
                isOnGround = true;
                velocity.y = 1.0F;
                resetJumpCount();
                this.platformObject = platform;
            }
        }
    }

    public void syncParachute() {
        Point chutePosition = parachute.position;
        Point position = this.position;
        chutePosition.x = position.x;
        chutePosition.y = position.y;
    }

    @Override
    public boolean canHold() {
        return hasStateManager();
    }

    /**
     * Air mode uses controller mode 6, resets the states, and swaps the current drones for a fresh
     * unlimited chaser drone before the offsets are rebuilt.
     */
    public void setAirMode() {
        movementMode = 3;
        if (stateManager != null) {
            Controller.setMode(6);
            stateManager.initStates();
        }
        removeAllDrones();
        ChaserDroneUnlimited.spawn(this);
        initDroneOffsets();
    }

    public void applyDamage(Entity source, float damage, int damageType) {
        // No damage while immune, against a harmless source, while the state is paused, during a
        // camera transition, or while cinematics are queued.
        if (!isImmune && !isInvulnerable && !isHarmless(source) && !isStatePaused()
                && !CameraController.isTransitioning() && ViewGameplay.cinematicQueue.size() <= 0) {
            // Counts every hit that passes the gates, even ones that god mode or bullet immunity
            // then reduce to zero.
            hitCount++;
            if (Debug.godMode || isOutsideGameplayView() || isImmuneToBullet(source)) {
                damage = 0.0F;
            }
            // With damage 10 and damageTakenIncrease 0.25 the total is 12.5, before reduceHP also
            // applies damageTakenMultiplier.
            float totalDamage = damage + damageTakenIncrease * damage;
            if (totalDamage > 0.0F) {
                if (wouldKill(totalDamage)) {
                    currentHP = 0.0F;
                    handleDeath(source, damageType, false, false);
                } else {
                    reduceHP(totalDamage, source);
                    notifyHitSource(source);
                    // A block with the hit sound flag set plays the block sound; otherwise the
                    // player is knocked back. Either way a surviving hit grants the usual
                    // immunity.
                    if (playHitSound && isBlocking()) {
                        SoundManager.playSoundLooped(363, false);
                    } else {
                        stateManager.enterKnockback();
                    }
                    makeImmune();
                }
            }
            if (currentHP < maxHP * 0.9F) {
                healthJitter = PlatformService.getRandomInt(-5, 5);
            }
            if (totalDamage > 0.0F) {
                PlatformService.vibrate(200);
            }
        }
    }

    /**
     * From above the site is a platform unless it ignores the player; from the side, while sites
     * accept interaction, it becomes the interaction target and the controller switches to mode 3.
     */
    public void collideWithBombSite(GameObject object, boolean fromAbove) {
        if (!isCollisionInList()) {
            return;
        }
        if (fromAbove && !object.platform_ignorePlayer) {
            landOnPlatform(object, object.collision);
        } else {
            BombSite site = (BombSite) object;
            if (BombSite.canInteract) {
                onBombSite = true;
                bombSite = site;
                Controller.setMode(3);
            }
        }
    }

    public void setClampX(boolean clampToCameraX) {
        this.clampToCameraX = clampToCameraX;
    }

    @Override
    public void onCancel() {
        releaseAllActions();
    }

    /**
     * The individual releases notify the button listener and run the per-action release logic; the
     * direct resets after them clear the flags even when a restriction blocks those releases.
     */
    public void releaseAllActions() {
        onActionReleased(AG2Action.RIGHT);
        onActionReleased(AG2Action.LEFT);
        onActionReleased(AG2Action.UP);
        onActionReleased(AG2Action.DOWN);
        onActionReleased(AG2Action.SHOOT);
        onActionReleased(AG2Action.JUMP);
        onActionReleased(AG2Action.THROW);
        onActionReleased(AG2Action.STOP_PLAYER);
        onActionReleased(AG2Action.CHARGE_GUN);
        rightPressed = false;
        leftPressed = false;
        upPressed = false;
        downPressed = false;
        shootPressed = false;
        jumpPressed = false;
        shootHeld = false;
        throwPressed = false;
        stopPressed = false;
        chargePressed = false;
    }

    /**
     * Land mode sets level mode 33 and controller mode 1, and it removes all drones without
     * spawning new ones.
     */
    public void setLandMode() {
        movementMode = 1;
        LevelInfo.currentMode = 33;
        Controller.setMode(1);
        PlayerStateManager manager = this.stateManager;
        if (manager != null) {
            manager.initStates();
        }
        removeAllDrones();
        initDroneOffsets();
    }

    /**
     * Missing Flare slots stay null, which setAllSlotAttachments and clearSlots both skip over.
     */
    public void initSlots() {
        flareSlots = new Slot[14];
        int flareIndex = 10;
        for (int i = 0; i < flareSlots.length; i++) {
            flareSlots[i] = animation.spineSkeleton.skeleton.findSlot("Flare" + flareIndex);
            flareIndex++;
        }
    }

    /**
     * Same rules as landOnCollision: a 25-unit window and the feet set 1 unit into the top.
     */
    public final void landOnObject(GameObject object, CollisionSpineAABB aabb) {
        if (aabb == null) {
            return;
        }
        float[] tops = getTopIntersections(aabb);
        if (tops != null) {
            float bottom = position.y + distanceFromCenterToBottom;
            float top = Utility.minOfArray(tops);
            if (Math.abs(top - bottom) < 25.0F) {
                position.y = top - distanceFromCenterToBottom + 1.0F;
                onPlatform = true;
                isOnGround = true;
                velocity.y = 1.0F;
                resetJumpCount();
            }
        }
    }

    public void setClampY(boolean clampToCameraY) {
        this.clampToCameraY = clampToCameraY;
    }

    /**
     * Water mode sets level mode 11 and controller mode 6, and adds an unlimited machine-gun
     * drone; unlike land and air mode, it keeps the drones already present.
     */
    public void setWaterMode() {
        movementMode = 2;
        LevelInfo.currentMode = 11;
        Controller.setMode(6);
        PlayerStateManager manager = this.stateManager;
        if (manager != null) {
            manager.initStates();
        }
        MachineGunDroneUnlimited.create(this);
        initDroneOffsets();
    }

    public final void initAnimation() {
        // The skeleton comes from the shared cache; the two ghosts record 16 and 8 frames in
        // translucent red. Listeners are cleared first so that loading a new skeleton mid-level
        // does not add the ghosts a second time.
        animation = new SkeletonAnimation(this, BitmapCacher.playerSkeleton);
        ghosts = new PlayerGhost[2];
        ghosts[0] = new PlayerGhost(16, new Color(1.0F, 0.0F, 0.0F, 0.3F));
        ghosts[1] = new PlayerGhost(8, new Color(1.0F, 0.0F, 0.0F, 0.5F));
        animation.spineSkeleton.clearStateListeners();
        animation.spineSkeleton.addStateListener(ghosts[0]);
        animation.spineSkeleton.addStateListener(ghosts[1]);
        healthIcon = new Bitmap("Images/GUI/GamePlayView/HUD/health.png");
        hudPosition = new Point(position.x, position.y);
    }

    public final void landOnTruck(GameObject object) {
        if (velocity.y < 0.0F) {
            return;
        }
        DecorationTruck truck = (DecorationTruck) object;
        Collision playerBox = this.collision.collisionSpineAABB.getCollision(boundingBoxIndex);
        Collision truckBox = truck.collision.collisionSpineAABB.getCollision(truck.boundingBoxIndex);
        boolean frontSide = truck.isFrontSide();
        // On the front side, a player overlapping the truck's left edge is pushed left until clear
        // of it.
        if (frontSide && playerBox.getRight() > truckBox.getLeft()) {
            position.x = truckBox.getLeft() - animation.getWidth() / 2;
        }
        Bone topBone;
        if (frontSide) {
            topBone = truck.frontTopBone;
        } else {
            topBone = truck.backTopBone;
        }
        // Lands once the feet pass the top bone of the side being touched, setting them 10 units
        // into it; a rising player is never landed.
        if (position.y + distanceFromCenterToBottom > topBone.getWorldY()) {
            position.y = topBone.getWorldY() - distanceFromCenterToBottom + 10.0F;
            onPlatform = true;
            isOnGround = true;
            velocity.y = 1.0F;
            resetJumpCount();
        }
    }

    public void setPosition(float x, float y) {
        Point position = this.position;
        position.x = x;
        position.y = y;
    }

    @Override
    public void modifyAttribute(AbilityInfo info, String attribute, String value) {
        // Removes any "*" before parsing, so "0.5*" is read as 0.5.
        if (value.contains("*")) {
            value = value.replace("*", "");
        }
        switch (attribute) {
            case "lifeStealEnemyInterval":
                lifeStealEnemyInterval = Integer.parseInt(value);
                break;
            case "itemPickUpRangeIncrement":
                itemPickUpRangeIncrement = Float.parseFloat(value);
                break;
            case "airStrikeInterval":
                (airStrikeTimer = new Timer(Float.parseFloat(value))).start();
                break;
            case "intervalTimer":
                halfEnemiesIntervalTimer.setDuration(Float.parseFloat(value));
                break;
            case "minimumBullets":
                minimumBullets = Integer.parseInt(value);
                break;
            // Raises max HP by a fraction of its current value and fills HP to the new max; from
            // 100 with 0.5, both become 150. Each call compounds on the last.
            case "maxHP": {
                float maxHP = this.maxHP;
                baseMaxHP = maxHP;
                currentHP = this.maxHP = maxHP + Float.parseFloat(value) * maxHP;
                break;
            }
            // Sets or extends the active duration of the ability named by info.id; the
            // attack-speed ability gets a new timer.
            case "durationTimer":
                if (info.id.equals("timedAttackSpeedIncrease")) {
                    attackSpeedTimer = new Timer(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("timedInvincibility")) {
                    ImmunityShield.getInstance().extendActiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingBouncyShields")) {
                    RotatingBouncyShield.getInstance().extendActiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingLaserShields")) {
                    RotatingLaserShield.getInstance().extendActiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingShields")) {
                    RotatingShield.getInstance().extendActiveTime(Float.parseFloat(value));
                }
                break;
            // Stores an absolute HP value worked out from max HP at this moment (200 * 0.3 = 60),
            // so later max HP changes do not move it.
            case "healthThreshold":
                switch (info.id) {
                    case "chaserDrones":
                        droneHealthThresholds.put("chaserDrones", this.maxHP * Float.parseFloat(value));
                        break;
                    case "machineGunDrones":
                        droneHealthThresholds.put("machineGunDrones", this.maxHP * Float.parseFloat(value));
                        break;
                    case "laserDrones":
                        droneHealthThresholds.put("laserDrones", this.maxHP * Float.parseFloat(value));
                        break;
                    case "targetingDrones":
                        droneHealthThresholds.put("targetingDrones", this.maxHP * Float.parseFloat(value));
                        break;
                    default:
                        break;
                }
                break;
            case "enemiesToPassThrough":
                enemiesToPassThrough = Integer.parseInt(value);
                break;
            // Adds to what is already there, so several sources stack.
            case "damageTaken":
                damageTakenIncrease += Float.parseFloat(value);
                break;
            case "hitBoxReduction":
                hitBoxReduction = Float.parseFloat(value);
                break;
            case "powerUpIntervalReduction":
                powerUpIntervalReduction = Float.parseFloat(value);
                break;
            case "lifeStealHealPercent":
                lifeStealHealPercent = Float.parseFloat(value);
                break;
            case "deathNovaEnemyInterval":
                deathNovaEnemyInterval = Integer.parseInt(value);
                break;
            case "airStrikeForBulletsInterval":
                (bulletAirStrikeTimer = new Timer(Float.parseFloat(value))).start();
                break;
            case "spawnInterval":
                attackSpeedBonus = Float.parseFloat(value);
                break;
            case "minimumEnemies":
                if (info.id.equals("airStrike")) {
                    airStrikeMinEnemies = Integer.parseInt(value);
                    break;
                }
                if (info.id.equals("destroyHalfEnemies")) {
                    halfEnemiesMinEnemies = Integer.parseInt(value);
                }
                break;
            case "fireOrbsDamage":
                RotatingFireBalls.getInstance().setDamage(Float.parseFloat(value));
                break;
            // Sets the cooldown of the named ability; the attack-speed cooldown timer is started
            // at once.
            case "cooldownTimer":
                if (info.id.equals("timedAttackSpeedIncrease")) {
                    (attackSpeedCooldownTimer = new Timer(Float.parseFloat(value))).start();
                    break;
                }
                if (info.id.equals("timedInvincibility")) {
                    ImmunityShield.getInstance().extendInactiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingBouncyShields")) {
                    RotatingBouncyShield.getInstance().extendInactiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingLaserShields")) {
                    RotatingLaserShield.getInstance().extendInactiveTime(Float.parseFloat(value));
                    break;
                }
                if (info.id.equals("rotatingShields")) {
                    RotatingShield.getInstance().extendInactiveTime(Float.parseFloat(value));
                }
                break;
            // An unknown attribute changes nothing and shows a five-second debug message.
            default:
                DebugScreenDisplay.showMessage(
                        "Trying to modify attribute which does not exist " + attribute + " For entity " + name, 5000);
                break;
        }
    }

    public void interact(Entity entity) {}

    /**
     * Any bone or slot missing from the current skeleton is stored as null; the flare slots and
     * weapon placements are set up after the lookups.
     */
    public final void initBones() {
        rootBone = animation.spineSkeleton.skeleton.findBone("root");
        setBulletBone(animation.spineSkeleton.skeleton.findBone("bullet"));
        setFireBone(animation.spineSkeleton.skeleton.findBone("fireBone"));
        rightBone = animation.spineSkeleton.skeleton.findBone("right");
        upBone = animation.spineSkeleton.skeleton.findBone("up");
        downBone = animation.spineSkeleton.skeleton.findBone("down");
        up45Bone = animation.spineSkeleton.skeleton.findBone("45Up");
        down45Bone = animation.spineSkeleton.skeleton.findBone("45Down");
        bullet2Bone = animation.spineSkeleton.skeleton.findBone("bullet2");
        surfboardBone = animation.spineSkeleton.skeleton.findBone("surfboard");
        weaponsFrontBone = animation.spineSkeleton.skeleton.findBone("weaponsFront");
        weapons2Bone = animation.spineSkeleton.skeleton.findBone("weapons2");
        hammerGunShootBone = animation.spineSkeleton.skeleton.findBone("hammerGunShoot");
        watchBone = animation.spineSkeleton.skeleton.findBone("watch");
        skeletonRootBone = animation.spineSkeleton.skeleton.getRootBone();
        handGunRightSlot = animation.spineSkeleton.skeleton.findSlot("handGun.R");
        handGunLeftSlot = animation.spineSkeleton.skeleton.findSlot("handGun.L");
        meleeSlot = animation.spineSkeleton.skeleton.findSlot("maleePlacement.L");
        gatlingGunSlot = animation.spineSkeleton.skeleton.findSlot("gatlingGun");
        heavyWeaponsSlot = animation.spineSkeleton.skeleton.findSlot("heavyWeapons");
        heavyWeapons2Slot = animation.spineSkeleton.skeleton.findSlot("heavyWeapons2");
        heavyWeapons3Slot = animation.spineSkeleton.skeleton.findSlot("heavyWeapons3");
        heavyWeapons4Slot = animation.spineSkeleton.skeleton.findSlot("heavyWeapons4");
        shadowSlot = animation.spineSkeleton.skeleton.findSlot("shadow");
        torsoBone = animation.spineSkeleton.skeleton.findBone("torso1");
        grenadeBone = animation.spineSkeleton.skeleton.findBone("grenade");
        hitEffectBone = animation.spineSkeleton.skeleton.findBone("bone8");
        bullet3Bone = animation.spineSkeleton.skeleton.findBone("bullet3");
        boundingBoxBone = animation.spineSkeleton.skeleton.findBone("boundingbox");
        initSlots();
        initSlotPlacements();
    }

    /**
     * Lands on the highest top crossing at the player's x when the feet are within 25 units of it,
     * setting them 1 unit into it.
     */
    public final void landOnCollision(Collision collision) {
        if (collision == null) {
            return;
        }
        float[] tops = getTopIntersections(collision);
        if (tops != null) {
            float bottom = position.y + distanceFromCenterToBottom;
            float top = Utility.minOfArray(tops);
            if (Math.abs(top - bottom) < 25.0F) {
                position.y = top - distanceFromCenterToBottom + 1.0F;
                onPlatform = true;
                isOnGround = true;
                velocity.y = 1.0F;
                resetJumpCount();
            }
        }
    }

    public void setBulletBone(Bone bulletBone) {
        this.bulletBone = bulletBone;
    }

    /**
     * Needs the charge input with fuel left; isChargingNow also requires shoot to be held.
     */
    public boolean isChargeActive() {
        return chargePressed && chargeAmount > 0.0F && !chargeDepleted;
    }

    /**
     * The map loader's entry point; subclasses name the loading loadFromMapInfo or
     * initFromMapInfo.
     */
    public void loadFromMapInfo(EntityMapInfo entityMapInfo, boolean placeOnMap) {
        initFromMapInfo(entityMapInfo, placeOnMap);
    }

    public void initFromMapInfo(EntityMapInfo entityMapInfo, boolean placeOnMap) {
        this.entityMapInfo = entityMapInfo;
        name = entityMapInfo.name;
        // A saved checkpoint overrides the map position; the sign of the map's x scale gives the
        // facing, and its absolute value becomes the scale.
        if (placeOnMap) {
            float[] mapPosition = entityMapInfo.position;
            float x = mapPosition[0];
            float y = mapPosition[1];
            CheckpointInfo checkpoint = ViewGameplay.checkpointInfo;
            if (checkpoint != null) {
                x = checkpoint.getX();
                y = ViewGameplay.checkpointInfo.getY();
            }
            setPosition(x, y);
            position.z = entityMapInfo.position[2];
            facingDirection = Utility.sign(entityMapInfo.scale[0]);
            setCinematicUpdateType(entityMapInfo);
            animation.update();
            collision.update();
        }
        setScale(Math.abs(entityMapInfo.scale[0]), entityMapInfo.scale[1]);
        // Defaults to land; a playerType value other than air, swim or land leaves the current
        // mode unchanged.
        String playerType = (String) entityMapInfo.attributes.getOrDefault("playerType", "land");
        if (playerType.equalsIgnoreCase("air")) {
            setAirMode();
        } else if (playerType.equalsIgnoreCase("swim")) {
            setWaterMode();
        } else if (playerType.equalsIgnoreCase("land")) {
            setLandMode();
        }
        String defaultLook = (String) entityMapInfo.attributes.getOrDefault("defaultLook", "normal");
        if (defaultLook.equalsIgnoreCase("up")) {
            lookUp();
        } else if (defaultLook.equalsIgnoreCase("down")) {
            lookDown();
        } else {
            resetLook();
        }
        refreshCollision();
    }

    /**
     * The first contact takes the board and draws it just behind the player; it attaches and
     * grounds the player only while falling and while the player is active.
     */
    public final void mountHoverBoard(GameObject object) {
        if (hoverBoard == null) {
            HoverBoard board = (HoverBoard) object;
            hoverBoard = board;
            board.isRiding = true;
            board.drawOrder = drawOrder - 1.0F;
            onHoverBoard = true;
        }
        if (velocity.y > 0.0F && ViewGameplay.playerQuery.isPlayerActive(this)) {
            hoverBoard.attachToPlayer(this);
            onPlatform = true;
            isOnGround = true;
            velocity.y = 1.0F;
            resetJumpCount();
        }
    }

    // Reads the save-me cost and reward flag for the current attempt from the remote config.
    public void showSaveMe() {
        JSONObject remoteConfig = Game.configValues;
        String cost = "100-1";
        boolean rewarded = false;
        boolean canShowSaveMe = false;
        if (remoteConfig != null) {
            boolean isRewarded = false;
            try {
                canShowSaveMe = true;
                JSONObject config = LevelInfo.getCurrentLevel().configJson;
                JSONArray costs = config.getJSONArray("cost");
                if (config.has("rewarded")) {
                    // Each offer uses the entry at saveMeCount; past the end of an array its last
                    // entry is reused.
                    JSONArray rewardedList = config.getJSONArray("rewarded");
                    isRewarded = this.saveMeCount < rewardedList.length()
                            ? rewardedList.getInt(this.saveMeCount) == 1
                            : rewardedList.getInt(rewardedList.length() - 1) == 1;
                } else {
                    isRewarded = false;
                }
                int length = costs.length();
                // maxShow defaults to the number of costs. With costs ["50-1","100-1"], maxShow 3
                // and count 2, the cost is "100-1" and the offer is shown.
                int maxShow = config.has("maxShow") ? config.getInt("maxShow") : length;
                int count = this.saveMeCount;
                if (maxShow > count) {
                    cost = count < costs.length() ? costs.getString(this.saveMeCount)
                            : costs.getString(costs.length() - 1);
                    canShowSaveMe = true;
                } else {
                    canShowSaveMe = false;
                    cost = costs.getString(costs.length() - 1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            rewarded = isRewarded;
        } else {
            canShowSaveMe = true;
        }
        ScreenSaveME.parseCosts(cost, rewarded);
        if (canShowSaveMe) {
            // The count moves on only when the save-me screen is shown; otherwise the game-over
            // screen appears.
            this.saveMeCount++;
            ViewGameplay.showScreen(ViewGameplay.screenSaveMe);
            return;
        }
        ViewGameplay.showScreen(ViewGameplay.screenGameOver);
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX vfx, int id) {
        if (id == AdditiveVFX.RESPAWN_VFX) {
            respawnEnd();
        }
    }

    @Override
    public void onCinematicEvent(String event, String[] params, Cinematic cinematic) {
        super.onCinematicEvent(event, params, cinematic);
        if (event.equals("deltaTime")) {
            // The parameter looks like "start-end" or "start-end-duration", for example
            // "1-0.3-0.5"; with no third part the duration is 0.2.
            String[] values = Utility.split(params[1], "-");
            float startValue = Float.parseFloat(values[0]);
            float endValue = Float.parseFloat(values[1]);
            float duration = values.length > 2 ? Float.parseFloat(values[2]) : 0.2F;
            ViewGameplay.playerQuery.refreshAll();
            ViewGameplay.startSlowMotion(startValue, endValue, duration);
        } else if (event.equals("autoMoveInAir")) {
            setAutoMoveParams(-10.5F, true);
        }
    }

    @Override
    public boolean onCollision(GameObject object) {
        if (object.isEnemy && !object.enemy.isAware && isFacing(object)) {
            object.enemy.becomeAware();
        }
        handleSolidCollision(object);
        // Counts the hit as from above when the feet are less than maxVelocityY + 5 below the
        // object's top.
        boolean fromAbove = position.y + distanceFromCenterToBottom < object.collision.getTop() + maxVelocityY + 5.0F;
        if (object.ID == 9992) {
            collideWithSwitch(object);
        }
        // Bomb sites, hover boards, trucks and fire objects are told apart by ID. Except for bomb
        // sites, they react only to the bounding box, and the fire effect is created only once,
        // until its completion callback clears it.
        int id = object.ID;
        if (id == 350) {
            collideWithBombSite(object, fromAbove);
        } else if (id == 310 && isCollisionInList()) {
            mountHoverBoard(object);
        } else if (object.ID == 9001 && isCollisionInList()) {
            landOnTruck(object);
        } else if (object.ID == 425 && isCollisionInList() && fireVfx == null) {
            fireVfx = FireVFX.createFireVFX(FireVFX.FIRE_SMALL, rootBone, true, 1, this);
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        ViewGameplay.playerQuery.remove(this);
    }

    @Override
    public void onExternalEvent(int eventId, Entity entity) {
        super.onExternalEvent(eventId, entity);
        // Event 612 schedules a delayed level clear; event 617 resets the player states.
        if (eventId == 612) {
            levelClear(true);
        } else if (eventId == 617) {
            PlayerStateManager manager = this.stateManager;
            if (manager != null) {
                manager.initStates();
            }
        }
    }

    @Override
    public void onFireVFXComplete(FireVFX vfx, int id) {
        fireVfx = null;
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, float value) {
        if (eventName.equalsIgnoreCase("setParachuteState") || eventName.equalsIgnoreCase("playerShootGUI")
                || eventName.equalsIgnoreCase("goToRifleSelect")) {
            return;
        }
        if (eventName.equalsIgnoreCase("maxDownwardVelocity")) {
            // A value of -1 restores the configured fall cap; any other value sets the cap
            // directly.
            if (value == -1.0F) {
                this.maxVelocityY = Float.parseFloat((String) playerConfig.get("maxVelocityY"));
            } else {
                this.maxVelocityY = value;
            }
        } else if (eventName.equalsIgnoreCase("autoMove")) {
            // 0 turns auto-move off; otherwise the magnitude is the speed and the sign the
            // direction, so -3 moves left at 3.
            if (value == 0.0F) {
                setAutoMove(false);
            } else {
                setAutoMove(true);
                autoMoveSpeed = Math.abs(value);
                autoMoveDirection = Utility.sign(value);
            }
        } else if (eventName.equalsIgnoreCase("lock")) {
            if (value == 1.0F) {
                disableController();
            } else {
                enableController();
            }
        } else if (eventName.equalsIgnoreCase("horizontalVelocity")) {
            horizontalVelocity = value;
        } else if (eventName.equalsIgnoreCase("runSpeed")) {
            runSpeed = value;
        } else if (eventName.equalsIgnoreCase("facingDirection")) {
            // Only 1 or -1 is accepted as a facing; other values are ignored.
            if (value == 1.0F || value == -1.0F) {
                facingDirection = (int) value;
            }
        } else if (eventName.equalsIgnoreCase("levelClear")) {
            if (value == 1.0F) {
                levelClear(false);
            }
        } else if (eventName.equalsIgnoreCase("visible")) {
            isVisible = value == 1.0F;
        } else if (eventName.equalsIgnoreCase("blankRounds")) {
            if (value == 1.0F) {
                enableBlankRounds();
            } else {
                disableBlankRounds();
            }
        } else if (eventName.equalsIgnoreCase("antiGravity")) {
            if (value == 1.0F) {
                enableAntiGravity();
            } else {
                disableAntiGravity();
            }
        } else if (eventName.equalsIgnoreCase("flyUpwardVelocity")) {
            flyUpwardVelocity = value;
        } else if (eventName.equalsIgnoreCase("showFightText")) {
            if (value == 1.0F) {
                HUDManagerBeatEmUp.showFightText();
            }
        } else if (eventName.equalsIgnoreCase("showSecretAreaText") && value == 1.0F) {
            HUDManagerBeatEmUp.showSecretArea();
        }
    }

    // Kills the player after the camera's out-of-bounds time when outside the playable area.
    public void updateOutOfBoundsTimer() {
        // An out-of-bounds time of -999 turns this check off.
        if (CameraController.getOutOfBoundsTime() != -999 && !Utility.isInsideRect(this, PolygonMap.getInstance().mapBounds)) {
            int time = CameraController.getOutOfBoundsTime();
            // Values under 500 are treated as seconds and turned into milliseconds, so 3 and 3000
            // both give a 3-unit timer and 1500 gives 1.5.
            if (time < 500) {
                time *= 1000;
            }
            Timer timer = outOfBoundsTimer;
            if (timer == null) {
                // Leaving the bounds strips immunity so the kill cannot be blocked; returning
                // inside drops the timer, and the next exit starts a fresh countdown.
                isImmune = false;
                endImmunity();
                (outOfBoundsTimer = new Timer(time / 1000.0F)).start();
            } else if (timer.tickBy(deltaTime)) {
                outOfBoundsTimer.stop();
                outOfBoundsTimer = null;
                handleDeath(null, 1, false, false);
            }
        } else if (outOfBoundsTimer != null) {
            outOfBoundsTimer = null;
        }
    }

    public void initSlotPlacements() {
        setSlotPlacement(handGunRightSlot, "hgPlacement");
        setSlotPlacement(handGunLeftSlot, "hgPlacement");
        setSlotPlacement(heavyWeaponsSlot, "gunPlacement");
        setSlotPlacement(gatlingGunSlot, "gunPlacement");
        setSlotPlacement(meleeSlot, "maleePlacement");
    }

    /**
     * The switch hears event 603 on every bounding-box contact; the player takes it as an
     * interaction only when it is waiting for a player action and the player is off a ladder.
     */
    public void collideWithSwitch(GameObject object) {
        if (isCollisionInList()) {
            Switch_v2 touched = (Switch_v2) object;
            touched.onExternalEvent(603, this);
            if (touched.isPlayerActionPending() && !isOnLadder()) {
                onSwitch = true;
                touchedSwitch = touched;
                Controller.setMode(3);
            }
        }
    }

    public void onGunChanged(int gunId, boolean equipped) {}

    @Override
    public void paint(PolygonSpriteBatch batch, Point offset) {
        // Blinking or hidden players skip the skeleton and the ability rings, but the collision
        // debug and the HP readout still draw.
        if (!blinkHidden && isVisible) {
            SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, offset);
            Color tintColor = this.tintColor;
            if (tintColor != null) {
                animation.spineSkeleton.skeleton.setColor(tintColor);
            }
            float halfWidth = airStrikeBitmap.getWidth() / 2.0F;
            // The ring is scaled so its half width matches the radius; with a 200-wide bitmap and
            // radius 300 the scale is 3. The air-strike bitmap is read before the position check,
            // so it must be loaded.
            float airStrikeScale = airStrikeRadius * 1.0F / halfWidth;
            Point strikePosition = this.airStrikePosition;
            if (strikePosition != null) {
                Bitmap bitmap = airStrikeBitmap;
                Bitmap.drawTransformed(batch, bitmap, strikePosition.x - bitmap.getWidth() / 2.0F - offset.x,
                        this.airStrikePosition.y - airStrikeBitmap.getHeight() / 2.0F - offset.y,
                        airStrikeBitmap.getWidth() / 2.0F, airStrikeBitmap.getHeight() / 2.0F, 0.0F, airStrikeScale,
                        airStrikeScale);
                if (Debug.showDebugPoints) {
                    Bitmap.drawCircleRelative(batch, this.airStrikePosition, airStrikeRadius, 5, 25, 255, 0, 0, 255,
                            offset);
                }
            }
            float shockwaveScale = shockwaveRadius * 1.0F / halfWidth;
            Point shockPosition = shockwavePosition;
            if (shockPosition != null) {
                Bitmap bitmap = shockwaveBitmap;
                Bitmap.drawTransformed(batch, bitmap, shockPosition.x - bitmap.getWidth() / 2.0F - offset.x,
                        shockwavePosition.y - shockwaveBitmap.getHeight() / 2.0F - offset.y,
                        shockwaveBitmap.getWidth() / 2.0F, shockwaveBitmap.getHeight() / 2.0F, 0.0F, shockwaveScale,
                        shockwaveScale);
                if (Debug.showDebugPoints) {
                    Bitmap.drawCircleRelative(batch, shockwavePosition, shockwaveRadius, 5, 25, 255, 255, 0, 255,
                            offset);
                }
            }
        }
        collision.paint(batch, offset);
        // HP as a whole percent plus jitter, capped at 100; 45 of 60 gives 75, and jitter 3 makes
        // it 78%.
        int percent = (int) (currentHP / maxHP * 100.0F) + healthJitter;
        String hpText = (percent > 100 ? 100 : percent) + "%";
        Point hud = this.hudPosition;
        // The readout eases 20% toward the HUD bone each paint and is drawn only while blinking or
        // when HP is 2 or below.
        hud.x = MathUtils.lerp(hud.x, hudBone.getWorldX(), 0.2F);
        Point hudTarget = this.hudPosition;
        hudTarget.y = MathUtils.lerp(hudTarget.y, hudBone.getWorldY(), 0.2F);
        if (blinkTimer.isRunning() || currentHP <= 2.0F) {
            GameFont font = Game.hudFont;
            font.drawString(batch, hpText, this.hudPosition.x - font.stringWidth(hpText) / 2.0F - offset.x,
                    this.hudPosition.y - Game.hudFont.lineHeight() / 2.0F - offset.y, hudBone.getScaleX(), hudBone.getScaleY());
            Bitmap.drawBitmapScaledUniform(batch, healthIcon,
                    this.hudPosition.x + Game.hudFont.stringWidth(hpText) - healthIcon.getWidth() / 4.0F - offset.x,
                    this.hudPosition.y - Game.hudFont.lineHeight() / 3.0F - offset.y, 0.2F);
        }
        PlayerStateManager manager = this.stateManager;
        if (manager != null) {
            PlayerState state = manager.currentState;
        }
    }

    @Override
    public void paintDebug(PolygonSpriteBatch batch, Point offset) {
        drawPosition(batch, offset);
        DebugScreenDisplay.watch("pos: ", position);
        if (Debug.showSpawnPoints) {
            for (int i = 0; i < spawnPoints.size(); i++) {
                Point spawnPoint = (Point) spawnPoints.get(i);
                Collision collision = PolygonMap.getInstance().getCollisionPolyAt(spawnPoint.x, spawnPoint.y + 10.0F);
                if (collision != null) {
                    Bitmap.drawText(batch, collision.name, ((Point) spawnPoints.get(i)).x - offset.x + 20.0F,
                            ((Point) spawnPoints.get(i)).y - offset.y + 20.0F);
                }
                Bitmap.drawPoint(batch, (Point) spawnPoints.get(i), offset);
                Bitmap.drawText(batch, "Spawn Point", ((Point) spawnPoints.get(i)).x - offset.x + 20.0F,
                        ((Point) spawnPoints.get(i)).y - offset.y + 40.0F);
                Vector2 vector = new Vector2();
                vector.x = ((Point) spawnPoints.get(i)).x - offset.x;
                vector.y = ((Point) spawnPoints.get(i)).y - offset.y - 100.0F;
                // Spawn markers: red when the spawn is not valid, blue for the closest valid spawn
                // (with the list printed), green for the rest.
                if (!Respawner.isValidSpawn((Point) spawnPoints.get(i), false)) {
                    Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 255, 0, 0, 255);
                } else if (Respawner.findClosestIndex(this, spawnPoints) == i) {
                    Bitmap.drawText(batch, " " + spawnPoints.toString(), ((Point) spawnPoints.get(i)).x - offset.x + 20.0F,
                            ((Point) spawnPoints.get(i)).y - offset.y + 20.0F);
                    Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 0, 0, 255, 255);
                } else {
                    Bitmap.drawCircle(batch, vector, 100.0F, 10, 50, 0, 255, 0, 255);
                }
            }
        }
    }

    /**
     * Solid bodies block only when the player is not allowed to pass them.
     */
    public void handleSolidCollision(GameObject object) {
        if (object.isSolidBody && !object.canPlayerIgnore) {
            collideWithSolid(object);
        }
    }

    public void onJumpPressed() {
        // Jumping is suppressed while the key is already down and during anti-gravity.
        if (!jumpPressed && !antiGravity) {
            jump();
        }
    }

    /**
     * Resets the shared player data, then dismisses each drone pair and frees its offset slot.
     */
    public void releaseDrones() {
        PlayerDataManager.reset();
        droneStatus chaser = this.chaserDrones;
        if (chaser != null) {
            chaser.release();
        }
        droneStatus laser = this.laserDrones;
        if (laser != null) {
            laser.release();
        }
        droneStatus machineGun = this.machineGunDrones;
        if (machineGun != null) {
            machineGun.release();
        }
        droneStatus targeting = this.targetingDrones;
        if (targeting != null) {
            targeting.release();
        }
    }

    public void updateRootPosition() {
        rootPosition.x = rootBone.getWorldX();
        rootPosition.y = rootBone.getWorldY();
    }

    public void checkCeilingCollision() {
        if (this.collisionsDisabled) {
            return;
        }
        Point position = this.position;
        float x = position.x;
        // Probes the head plus one frame of vertical travel, so a rising player meets the ceiling
        // before entering it.
        float probeY = position.y - calculateDistFromCenterToTopCollider() + velocity.y;
        float sideOffset = collision.getWidth() / 2.0F * 0.37F;
        PolygonMap map = PolygonMap.getInstance();
        int mask = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = map.getCollisionPolyWithMask(x, probeY, mask);
        // In water the centre result is replaced by probes 0.37 half-widths ahead and then behind;
        // with width 100 that is 18.5 units either side.
        if (this.movementMode == 2) {
            poly = PolygonMap.getInstance().getCollisionPolyWithMask(movingDirection * sideOffset + x, probeY, mask);
            addDebugPoint(x + sideOffset, probeY);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPolyWithMask(x - movingDirection * sideOffset, probeY, mask);
            }
            addDebugPoint(x - sideOffset, probeY);
        } else {
            addDebugPoint(x, probeY);
        }
        // One-way polys and grills never stop upward movement.
        if (poly != null && !poly.ignoresTopAndSide && !poly.ignoresTop && !poly.ignoresPlayer && !poly.isSurfUnderwater
                && !poly.isDeath && !poly.isHurtNoCollision && !poly.isGrill) {
            // The player is pushed below the ceiling by at least 78; outside water velocity.y
            // becomes 4, so the player starts falling right away.
            if (!poly.isSecretArea && !poly.isSwitchActivator) {
                float ceilingY = Utility.nearestValue(poly.getVerticalIntersections(poly.queryX), probeY);
                this.position.y = ceilingY + Math.max(78.0F, distanceFromCenterToBottom);
                if (this.movementMode != 2) {
                    velocity.y = 4.0F;
                }
                if (poly.isHurt) {
                    applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
                }
                return;
            }
            // Secret areas and switch activators are triggered and let the player pass.
            poly.activate();
            return;
        }
        if (poly != null && poly.isHurtNoCollision) {
            applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
        }
    }

    public void onThrowPressed() {
        throwTimer.isRunning();
    }

    public void onContactDamage(GameObject object, float damage, float hitX) {}

    /**
     * Records an object hit by a contact attack, so subclasses that keep a touched list do not hit
     * it again in the same attack.
     */
    public void addTouchedObject(GameObject object) {}

    /** The damage of the current attack; contact hits deal getDamageScale(). */
    public float getAttackDamage() {
        return getDamageScale();
    }

    /** Called when the ground probe lands the player (true) or loses the ground (false). */
    public void onGroundChanged(boolean grounded) {}

    public static void setUpgradeView(ViewUpgradesBeatEmUp view) {
        upgradeView = view;
    }

    /**
     * Only a cooldown and the charge drain here; with blank rounds set, shots are not counted and
     * the fire timer does not start.
     */
    public void fireFrom(float x, float y, boolean fromBone, Bone bone) {
        if (!fireTimer.isRunning()) {
            if (blankRounds) {
                return;
            }
            fireTimer.start();
            drainCharge();
        }
    }

    @Override
    public void resetHP(float hp) {
        // Resetting HP also clears the low-health red overlay.
        super.resetHP(hp);
        ViewGameplay.getInstance().redEffectBack.stop();
    }

    public void checkGroundCollision() {
        // Kept so onGroundChanged fires only when the grounded state actually changes.
        boolean wasOnGround = isOnGround;
        // The old poly is released before the probe, so a player stays registered only on a poly
        // it is still standing on.
        leaveStandingPoly();
        if (this.collisionsDisabled) {
            return;
        }
        groundAngle = 0.0F;
        Point position = this.position;
        float x = position.x;
        float probeY = position.y + distanceFromCenterToBottom + velocity.y;
        PolygonMap map = PolygonMap.getInstance();
        float currentX = this.position.x;
        int mask = CollisionPoly.FLAG_IGNORE_PLAYER;
        CollisionPoly poly = map.getCollisionPolyWithMask(currentX, probeY, mask);
        addDebugPoint(x, probeY);
        addDebugPoint(this.position.x + 40.5F, probeY);
        addDebugPoint(this.position.x - 40.5F, probeY);
        if (poly == null) {
            // When the centre finds nothing, probes 22.5 units right and then left are used; the
            // debug marks at 40.5 do not match these probes.
            poly = PolygonMap.getInstance().getCollisionPolyWithMask(this.position.x + 22.5F, probeY, mask);
            if (poly == null) {
                poly = PolygonMap.getInstance().getCollisionPolyWithMask(this.position.x - 22.5F, probeY, mask);
            }
        }
        if (poly != null) {
            float velocityY = velocity.y;
            // The ground is handled only while falling or in water, and only on polys that do not
            // ignore the player; a rising player passes through.
            if ((!(velocityY <= 0.0F) || movementMode == 2) && !poly.ignoresPlayer) {
                float conveyor = poly.lastDeltaX;
                // A moving poly carries the player sideways by its last horizontal shift.
                if (conveyor != 0.0F) {
                    this.position.x += conveyor;
                }
                // Death polys kill through immunity (force); no-collision hurt polys damage but
                // leave the player airborne.
                if (poly.isDeath) {
                    handleDeath(null, poly.isShock ? 2 : 1, true, true);
                    return;
                }
                if (poly.isHurtNoCollision) {
                    isOnGround = false;
                    applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
                    return;
                }
                if (!poly.isSecretArea && !poly.isSwitchActivator) {
                    if (!snapToGround(poly, probeY)) {
                        if (isOnGround != wasOnGround) {
                            onGroundChanged(isOnGround);
                        }
                        return;
                    }
                    resetJumpCount();
                    // A downward speed of 6 keeps the player pressed onto slopes, except in water
                    // and in state 14.
                    if (movementMode != 2 && !stateManager.isInState(14)) {
                        velocity.y = 6.0F;
                    }
                    isOnGround = true;
                    if (poly.isHurt) {
                        applyDamage(null, poly.damage, poly.isShock ? 2 : 1);
                    }
                    // Anti-gravity still snaps to the surface but keeps the player counted as
                    // airborne.
                    if (antiGravity) {
                        isOnGround = false;
                    }
                    if (isOnGround != wasOnGround) {
                        onGroundChanged(isOnGround);
                    }
                    return;
                }
                // Secret areas and switch activators are triggered; grounding then comes only from
                // a platform.
                isOnGround = onPlatform;
                poly.activate();
                return;
            }
        }
        isOnGround = onPlatform;
        if (isOnGround != wasOnGround) {
            onGroundChanged(isOnGround);
        }
    }

    public final void updateDroneStatuses() {
        chaserDrones.update();
        laserDrones.update();
        targetingDrones.update();
        machineGunDrones.update();
    }

    /**
     * Bullets handle their own hit effect; special enemies spawn the hit effect at the hit bone,
     * turned 180 degrees when the enemy is to the right.
     */
    public void onBulletOrEnemyHit(Entity source) {
        if (source != null && source.isBullet) {
            source.bullet.onPlayerCollision(this.hitVfxData);
        } else if (source != null && Enemy.isSpecialEnemyId(source.ID)) {
            boolean flip = source.position.x > position.x;
            hitEffectPosition.set(hitEffectBone.getWorldX(), hitEffectBone.getWorldY());
            VFXData data = this.hitVfxData;
            Point point = hitEffectPosition;
            Entity effect = VFXData.spawn(data, point.x, point.y, false, 1, 0.0F, 0.7F, false, this, false, null);
            if (effect != null) {
                ((ParticleFX) effect).animation.timelineFX.setRotation(flip ? 180.0F : 0.0F);
            }
        }
    }

    public void fireFromBone(Bone bone) {
        fireFrom(bone.getWorldX(), bone.getWorldY(), true, bone);
    }

    @Override
    public void setDeltaTime(float deltaTime) {
        // Hands the base the shared multiplier, times 1.3 while a charge is active; with 1.0 the
        // base gets 1.3.
        float chargeMultiplier = isChargeActive() ? 1.3F : 1.0F;
        super.setDeltaTime(deltaTimeMultiplier * chargeMultiplier);
    }

    public void checkHorizontalCollision() {
        if (collisionsDisabled) {
            return;
        }
        // The backward probe runs for its snapping and damage side effects only; just the forward
        // result decides whether the player can move on.
        checkHorizontalMove(-movingDirection);
        if (!(canMoveForward = checkHorizontalMove(movingDirection)) || forceStop) {
            stopHorizontal();
        }
        // forceStop stops the player for one frame and is then cleared.
        forceStop = false;
    }

    public boolean isBlankRounds() {
        return blankRounds;
    }

    public void showConfetti() {
        SoundManager.playSoundLooped(224, false);
        int confettiId = PlatformService.getId("sideConfetti/1");
        // The left effect sits 320 right of centre and the right effect 320 left, both tilted (340
        // and 20) and drawn above the GUI; draw orders 100 and 101 keep the right one on top.
        float centerX = halfScreenWidth;
        float leftX = Utility.screenToWorldX(centerX - spriteOffsetX);
        float baseY = confettiBaseY;
        this.leftSideVfx = SpriteVFX.createVFX(confettiId, leftX, Utility.screenToWorldY(baseY - spriteOffsetY), false,
                1, 340.0F, 2.8F, true, AboveGUIEntitiy.getInstance());
        SpriteVFX vfx = SpriteVFX.createVFX(confettiId, Utility.screenToWorldX(centerX + spriteOffsetX),
                Utility.screenToWorldY(baseY - spriteOffsetY), false, 1, 20.0F, 2.8F, false,
                AboveGUIEntitiy.getInstance());
        rightSideVfx = vfx;
        Entity leftVfx = this.leftSideVfx;
        if (leftVfx != null) {
            leftVfx.drawOrder = 100.0F;
        }
        if (vfx != null) {
            vfx.drawOrder = 101.0F;
        }
    }

    public void stopHorizontal() {
        velocity.x = 0.0F;
    }

    /**
     * An active shield booster blocks all damage and hit effects. The source must be non-null,
     * because its shock flag is read.
     */
    @Override
    public void takeDamage(Entity source, float damage) {
        Timer shieldTimer = ShieldBooster.durationTimer;
        if (shieldTimer == null || !shieldTimer.isRunning()) {
            applyDamage(source, damage, source.doesShockDamage ? 2 : 1);
            onBulletOrEnemyHit(source);
        }
    }

    public boolean isImmunityRunning() {
        return immunityTimer.isRunning();
    }

    public void fireDrones(int droneId) {
        Iterator iterator = drones.iterator();
        while (iterator.hasNext()) {
            Drone drone = (Drone) iterator.next();
            if (drone.ID == droneId) {
                drone.fire();
            }
        }
    }

    /**
     * Other sources of immunity, a power-up or a shield, keep isImmune set after the timed
     * immunity ends.
     */
    public void endImmunity() {
        blinkTimer.stop();
        immunityTimer.stop();
        blinkHidden = false;
        if (!powerUpImmune && !shieldImmune) {
            isImmune = false;
        }
    }

    @Override
    public void update() {
        // The smaller hit box is applied again every frame by scaling the bounding-box bone.
        if (AbilityManager.isAbilityUnlocked("smallerHitBox")) {
            boundingBoxBone.setScale(hitBoxReduction);
        }
        // Attack-speed boost: when the duration ends the cooldown starts, and when the cooldown
        // ends the duration starts again, looping for as long as both timers exist.
        Timer durationTimer = this.attackSpeedTimer;
        if (durationTimer != null && durationTimer.update()) {
            this.attackSpeedTimer.stop();
            this.attackSpeedCooldownTimer.start();
        }
        Timer cooldownTimer = this.attackSpeedCooldownTimer;
        if (cooldownTimer != null && cooldownTimer.update()) {
            this.attackSpeedCooldownTimer.stop();
            this.attackSpeedTimer.start();
        }
        if (hitCountResetTimer.update()) {
            hitCount = 0;
        }
        // Debug points are cleared before this frame's probes add new ones.
        if (debugPoints.size() > 0) {
            debugPoints.clear();
        }
        if (Debug.showSpawnPoints) {
            Respawner.debugUpdate(this);
        }
        updateOutOfBoundsTimer();
        clampToCameraBounds();
        stateManager.resumeState();
        updateAnimState();
        // Facing left negates the skeleton's x scale while keeping its size, flipping the drawing.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * ((facingDirection == -1) ? -1 : 1));
        updateRootPosition();
        Bone skeletonRoot = this.skeletonRootBone;
        if (skeletonRoot != null) {
            skeletonRoot.setScaleX(getScaleX());
            this.skeletonRootBone.setScaleY(getScaleY());
        }
        animation.update();
        for (int i = 0; i < ghosts.length; i++) {
            PlayerGhost ghost = ghosts[i];
            Point position = this.position;
            // Each ghost records the pose after the animation update, with a flag for whether the
            // skeleton is flipped.
            ghost.recordFrame(position.x, position.y, rotation, animation.spineSkeleton.skeleton.getScaleX() < 0, deltaTime);
            ghosts[i].update();
        }
        collision.update();
        updateTimers();
        resetInteractions();
        updateDronePositions();
        recordPosition();
        updateChargeGauge();
        // The bottom distance is measured again after the animation and collision updates, since
        // the probes and landings read it.
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
        // Stored after updateAnimState so the next frame can detect the press or release edge.
        wasShootPressed = shootPressed;
        updateRespawnEntity();
        // Each threshold is checked every frame, so a drone pair that was lost spawns again while
        // HP stays low and above zero.
        Object[] droneKeys = droneHealthThresholds.getAllKeys();
        for (int i = 0; i < droneKeys.length; i++) {
            if (currentHP <= (Float) droneHealthThresholds.get((String) droneKeys[i]) && currentHP > 0.0F) {
                activateDrones((String) droneKeys[i]);
            }
        }
        updateDroneStatuses();
        if (struckEnemies == null) {
            struckEnemies = new ArrayList<>();
        }
        // Destroy-half-enemies ability: lightning strikes half of the remaining enemies.
        if (halfEnemiesIntervalTimer.update()) {
            halfEnemiesPending = true;
            halfEnemiesIntervalTimer.stop();
            airStrikeTimer.pause();
        }
        if (halfEnemiesPending && (airStrikeTimer.isPaused() || !airStrikeTimer.isRunning())) {
            Collections.shuffle((this.halfEnemiesTargets = PolygonMap.getInstance().getEnemiesNotIn(struckEnemies)).list);
            // Needs half the shuffled targets to exceed the minimum. With 9 targets and a minimum
            // of 4, 4.5 > 4, so indices 0 to 4 are struck (5 enemies) and the list is trimmed to
            // 4. Too few enemies leaves the strike pending, to be tried again next frame.
            if (this.halfEnemiesTargets.size() / 2.0F > halfEnemiesMinEnemies) {
                for (int i = 0; i < this.halfEnemiesTargets.size() / 2.0F; i++) {
                    GameObject enemy = (GameObject) this.halfEnemiesTargets.get(i);
                    if (enemy != null) {
                        struckEnemies.add(enemy);
                        LightingBoltWithLerp bolt = new LightingBoltWithLerp();
                        bolt.activate(this, enemy, "halfEnemies", VFXData.parseDescriptor("impact_blue1"), 0.4F, 0.12F);
                        PolygonMap.getInstance().entities.add(bolt);
                    }
                }
                int half = this.halfEnemiesTargets.size() / 2;
                while (half < this.halfEnemiesTargets.size()) {
                    this.halfEnemiesTargets.removeAt(half);
                }
                halfEnemiesPending = false;
            }
        }
        // Enemies that are dead or marked for removal are dropped; once all are gone the interval
        // restarts and the air strike resumes.
        if (struckEnemies != null) {
            for (int i = 0; i < struckEnemies.size(); i++) {
                if (((GameObject) struckEnemies.get(i)).shouldRemove()
                        || ((GameObject) struckEnemies.get(i)).currentHP <= 0.0F) {
                    struckEnemies.removeAt(i);
                    i--;
                }
            }
        }
        if (struckEnemies.size() == 0 && !halfEnemiesPending && !halfEnemiesIntervalTimer.isRunning()
                && AbilityManager.isAbilityUnlocked("destroyHalfEnemies")) {
            halfEnemiesIntervalTimer.start();
            airStrikeTimer.resume();
        }
        // Air strike ability: an expanding blast once enough enemies are on screen.
        if (airStrikeTimer.update()) {
            airStrikePending = true;
            airStrikeTimer.stop();
            halfEnemiesIntervalTimer.pause();
        }
        if (airStrikePending && (halfEnemiesIntervalTimer.isPaused() || !halfEnemiesIntervalTimer.isRunning())) {
            ArrayList emptyList = new ArrayList<>();
            PolygonMap map = PolygonMap.getInstance();
            ArrayList excluded = this.halfEnemiesTargets;
            ArrayList targets = map.getEnemiesInRange(excluded != null ? excluded : emptyList, 1.0F);
            airStrikePosition = new Point(this.position);
            airStrikeRadius = 0;
            // Fires only with enough enemies in range; until then the position and radius are set
            // again each frame while it waits.
            if (targets.size() >= airStrikeMinEnemies) {
                airStrikeActive = true;
                airStrikeTimer.start();
                halfEnemiesIntervalTimer.resume();
                airStrikePending = false;
            }
        }
        if (airStrikeActive) {
            // The radius grows by airStrikeSpeed per frame until it reaches 1.5 viewport heights;
            // with speed 50 and height 720 it stops at 1100, after 22 frames.
            if ((airStrikeRadius = (int) (airStrikeRadius + airStrikeSpeed)) >= CameraController.getViewportHeight() * 1.5F) {
                airStrikeActive = false;
            }
        } else {
            airStrikeRadius = 0;
        }
        Timer bulletTimer = bulletAirStrikeTimer;
        if (bulletTimer != null && bulletTimer.update()) {
            bulletAirStrikePending = true;
            bulletAirStrikeTimer.stop();
        }
        // A bullet air strike waits for enough live bullets, then a short delay, then a shockwave
        // at the player; the bullet timer starts again at that moment.
        if (bulletAirStrikePending && CustomBulletManager.getInstance().getEntityList().size() >= minimumBullets) {
            bulletAirStrikePending = false;
            startShockwaveDelay();
        }
        if (shockwaveDelayTimer.update()) {
            shockwaveDelayTimer.stop();
            shockwavePosition = new Point(this.position);
            shockwaveActive = true;
            bulletAirStrikeTimer.start();
        }
        if (shockwaveActive) {
            if ((shockwaveRadius = (int) (shockwaveRadius + shockwaveSpeed)) >= CameraController.getViewportHeight() * 1.5F) {
                shockwaveActive = false;
            }
        } else {
            shockwaveRadius = 0;
        }
        updateTargetResetTimer();
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        updateDronePositions();
    }

    /**
     * Keeps both the body and its move target inside the camera, less twice the camera offset and
     * width / 2.5. With camera right 1000, offset 10 and width 50, x is capped at 960. The body
     * uses the collision width and the target the animation width.
     */
    public void clampToCameraBounds() {
        if (!isStatePaused() && !DebugFreeScroller.active) {
            if (canClampX()) {
                float maxRight = CameraController.getRight() - GameManager.cameraOffsetX * 2.0F - collision.getWidth() / 2.5F;
                float maxLeft = CameraController.getLeft() + GameManager.cameraOffsetX * 2.0F + collision.getWidth() / 2.5F;
                Point position = this.position;
                float x = position.x;
                if (x > maxRight) {
                    position.x = maxRight;
                } else if (x < maxLeft) {
                    position.x = maxLeft;
                }
            }
            if (canClampY()) {
                float maxY = CameraController.getBottom() - collision.getHeight() / 2.5F;
                float minY = CameraController.getTop() + collision.getHeight() / 2.5F;
                Point position = this.position;
                float y = position.y;
                if (y > maxY) {
                    position.y = maxY;
                } else if (y < minY) {
                    position.y = minY;
                    Point velocity = this.velocity;
                    if (velocity.y < 0.0F) {
                        velocity.y = 0.0F;
                    }
                }
            }
            if (canClampX()) {
                float maxRight = CameraController.getRight() - GameManager.cameraOffsetX * 2.0F - animation.getWidth() / 2.5F;
                float maxLeft = CameraController.getLeft() + GameManager.cameraOffsetX * 2.0F + animation.getWidth() / 2.5F;
                Point target = targetPosition;
                float x = target.x;
                if (x > maxRight) {
                    target.x = maxRight;
                } else if (x < maxLeft) {
                    target.x = maxLeft;
                }
            }
            if (canClampY()) {
                float maxY = CameraController.getBottom() - collision.getHeight() / 2.5F;
                float minY = CameraController.getTop() + collision.getHeight() / 2.5F;
                Point target = targetPosition;
                float y = target.y;
                if (y > maxY) {
                    target.y = maxY;
                } else if (y < minY) {
                    target.y = minY;
                }
            }
        }
    }

    /**
     * True only when the bounding box itself is among the overlapping colliders; the object
     * interactions use it so that other attachments do not trigger them.
     */
    public boolean isCollisionInList() {
        Collision boundingBox = this.collision.collisionSpineAABB.getCollision(boundingBoxIndex);
        java.util.Iterator iterator = this.collision.collisionSpineAABB.overlapping.iterator();
        while (iterator.hasNext()) {
            if (((Collision) iterator.next()).id == boundingBox.id) {
                return true;
            }
        }
        return false;
    }

    public void throwObjectVertical(float velocityY) {
        throwObject(0.0F, velocityY);
    }

    /**
     * Applies damageTakenMultiplier and clamps at 0. Below 2 HP the red back overlay starts; the
     * front overlay starts on every hit. Both get false for custom bullets (ID 610) and true
     * otherwise.
     */
    public void reduceHP(float amount, Entity source) {
        float damage = amount * damageTakenMultiplier;
        if ((this.currentHP -= damage) < 0.0F) {
            this.currentHP = 0.0F;
        }
        if (this.currentHP < 2.0F) {
            ViewGameplay.getInstance().redEffectBack.start(source == null || source.ID != 610);
        }
        ViewGameplay.getInstance().redEffectFront.start(!(source != null && source.ID == 610));
    }

    /**
     * Takes off the power-up immunity and flare visuals; isImmune drops only when no shield and no
     * timed immunity remain.
     */
    public final void endPowerUp() {
        powerUpTimer.stop();
        powerUpImmune = false;
        clearSlots();
        if (!shieldImmune && !immunityTimer.isRunning()) {
            isImmune = false;
        }
    }

    public boolean isCharging() {
        return isChargingNow();
    }

    /**
     * Sets both velocity parts before notifying the object; throwObjectWithForce sets only y and
     * leaves x to the object.
     */
    public void throwObject(float velocityX, float velocityY) {
        GameObject object = pickedUpObject;
        if (object != null) {
            Point velocity = object.velocity;
            velocity.x = velocityX;
            velocity.y = velocityY;
            object.onThrownByPlayer(velocityX, velocityY, 1);
        }
        pickedUpObject = null;
    }

    public void takeEnvironmentDamage(float damage) {
        applyDamage(null, damage, 1);
    }

    public final void clearSlots() {
        for (Slot slot : flareSlots) {
            if (slot != null) {
                slot.setAttachment(null);
            }
        }
    }

    public boolean hasStateManager() {
        return stateManager != null;
    }

    public void throwObjectWithForce(float velocityX, float velocityY, int direction) {
        GameObject object = pickedUpObject;
        if (object != null) {
            object.velocity.y = velocityY;
            object.onThrownByPlayer(velocityX, velocityY, direction);
        }
        pickedUpObject = null;
    }

    public void enableController() {
        ControllerManager.enableInput();
    }

    public void disableAntiGravity() {
        antiGravity = false;
        gravityMultiplier = 1.0F;
    }

    public boolean hasDroneWithId(int droneId) {
        Iterator iterator = drones.iterator();
        while (iterator.hasNext()) {
            if (((Drone) iterator.next()).ID == droneId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Differs from isChargeActive only in also needing shoot held; drainCharge and isCharging use
     * it.
     */
    public final boolean isChargingNow() {
        return chargePressed && chargeAmount > 0.0F && shootPressed && !chargeDepleted;
    }

    public void updatePowerUpTimer() {
        if (powerUpTimer.tickBy(deltaTime)) {
            endPowerUp();
        }
        // In the last 180 frames of a power-up, immunity is restarted for 3 whenever it lapses, so
        // the player blinks as a warning. With 600 frames this starts after frame 420.
        if (powerUpTimer.isRunning() && !isImmunityRunning()
                && powerUpTimer.getElapsedFrames() > powerUpTimer.getDurationFrames() - 180) {
            startImmunity(3);
        }
    }

    public void disableBlankRounds() {
        blankRounds = false;
    }

    /**
     * A press against the facing direction counts as backward movement.
     */
    public boolean isMovingBackward() {
        return leftPressed && facingDirection == 1 || rightPressed && facingDirection == -1;
    }

    /**
     * Marks every drone for removal before clearing the list, so the map removes them too.
     */
    public void removeAllDrones() {
        for (int i = 0; i < drones.size(); i++) {
            ((Drone) drones.get(i)).setRemove(true);
        }
        drones.clear();
    }

    public void refreshCollision() {
        // The animation is advanced twice before the collision reads the pose; the bottom distance
        // is then measured again.
        animation.update();
        animation.update();
        collision.update();
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
    }

    @Override
    public void onSwitchEvent(Switch_v2 switchObject, String eventName, String value) {
        if (eventName.equalsIgnoreCase("setTutorial")) {
            // Tutorial prompts: "jump" sends JUMP, "attack" and "specialAttack" send SHOOT,
            // "shoot" sends THROW, and "null" sends no action.
            if (value.equalsIgnoreCase("jump")) {
                ControllerManager.sendAction(AG2Action.JUMP, value);
            } else if (!value.equalsIgnoreCase("attack") && !value.equalsIgnoreCase("specialAttack")) {
                if (value.equalsIgnoreCase("shoot")) {
                    ControllerManager.sendAction(AG2Action.THROW, value);
                } else if (value.equalsIgnoreCase("null")) {
                    ControllerManager.sendAction(null, value);
                }
            } else {
                ControllerManager.sendAction(AG2Action.SHOOT, value);
            }
        } else if (eventName.equalsIgnoreCase("autoMove")) {
            // "0" turns auto-move off; any other number sets speed from its magnitude and
            // direction from its sign.
            if (value.equals("0")) {
                setAutoMove(false);
                autoMoveSpeed = Float.parseFloat(value);
            } else {
                setAutoMove(true);
                float speed = Float.parseFloat(value);
                autoMoveSpeed = Math.abs(speed);
                autoMoveDirection = Utility.sign(speed);
            }
        } else if (eventName.equalsIgnoreCase("playerType")) {
            // A mode change swaps the cached skeleton and rebuilds animation, then bones, then
            // collision, in that order, since each reads the one before; nothing happens when the
            // player is already in that mode.
            if (value.equalsIgnoreCase("land")) {
                if (movementMode != 1) {
                    BitmapCacher.disposePlayerSkeleton();
                    BitmapCacher.loadPlayerDefaultSkeleton();
                    initAnimation();
                    initBones();
                    initCollision();
                    collision.setTag("playerLayer");
                    setLandMode();
                    refreshCollision();
                }
            } else if (value.equalsIgnoreCase("water")) {
                if (movementMode != 2) {
                    BitmapCacher.disposePlayerSkeleton();
                    BitmapCacher.loadPlayerWaterSkeleton();
                    initAnimation();
                    initBones();
                    initCollision();
                    collision.setTag("playerLayer");
                    setWaterMode();
                    refreshCollision();
                }
            } else if (value.equalsIgnoreCase("air") && movementMode != 3) {
                BitmapCacher.disposePlayerSkeleton();
                BitmapCacher.loadPlayerAirSkeleton();
                initAnimation();
                initBones();
                initCollision();
                collision.setTag("playerLayer");
                setAirMode();
                refreshCollision();
            }
        } else if (eventName.equalsIgnoreCase("deltaTime")) {
            String[] values = Utility.split(value, "-");
            float startValue = Float.parseFloat(values[0]);
            float endValue = Float.parseFloat(values[1]);
            float duration = values.length > 2 ? Float.parseFloat(values[2]) : 0.2F;
            ViewGameplay.playerQuery.refreshAll();
            ViewGameplay.startSlowMotion(startValue, endValue, duration);
        }
        // Handled by separate checks, apart from the chain above; only one of them can match,
        // since the names differ.
        if (eventName.equalsIgnoreCase("defaultLook")) {
            if (value.equalsIgnoreCase("up")) {
                lookUp();
            } else if (value.equalsIgnoreCase("down")) {
                lookDown();
            } else {
                resetLook();
            }
        }
        if (eventName.equalsIgnoreCase("blankRounds")) {
            if (value.equalsIgnoreCase("true")) {
                enableBlankRounds();
            } else {
                disableBlankRounds();
            }
        }
    }

    /**
     * The player counts as always on screen and always updates, so culling never skips it.
     */
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void resetGameObject() {}

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    /**
     * One active drone ability: a left and right booster pair plus the offset slot they took.
     * release dismisses both and frees the slot for the next activation.
     */
    public class droneStatus {
        public DroneBooster leftBooster;
        public DroneBooster rightBooster;
        public droneOffsetPosition offsetPosition;

        public void release() {
            DroneBooster left = this.leftBooster;
            if (left != null) {
                left.dismiss();
            }
            DroneBooster right = this.rightBooster;
            if (right != null) {
                right.dismiss();
            }
            this.leftBooster = null;
            this.rightBooster = null;
            droneOffsetPosition offset = this.offsetPosition;
            if (offset != null) {
                offset.isAvailable = true;
            }
            this.offsetPosition = null;
        }

        public boolean isActive() {
            return leftBooster != null || rightBooster != null;
        }

        public final boolean isEmpty() {
            return leftBooster == null && rightBooster == null;
        }

        /**
         * Boosters marked for removal are dropped; when both are gone the pair releases its slot,
         * and activateDrones can then spawn it again.
         */
        public void update() {
            if (isActive()) {
                Entity left = this.leftBooster;
                if (left != null && left.shouldRemove()) {
                    this.leftBooster = null;
                }
                Entity right = this.rightBooster;
                if (right != null && right.shouldRemove()) {
                    this.rightBooster = null;
                }
                if (isEmpty()) {
                    release();
                }
            }
        }
    }

    /**
     * Animation ids that the is-anim checks compare against animation.currentAnimation; an id
     * equal to another shared value matches both checks.
     */
    public class PlayerConstants {
        public int exitAnim;
        public int specialLoopAnim;
        public int jumpShootAnim;
        public int jumpUpShootAnim;
        public int jumpDownShootAnim;
        public int jumpAnim;
        public int shootWalkAnim;
        public int shootRunAnim;
        public int lookUpShootAnim;
        public int lookUpAnim;
        public int respawnAnim;
        public int shootCrouchAnim;
        public int specialEndAnim;
        public int shootAirAnim;
        public int shootFallAnim;
        public int deathAnim;
        public int shootLandAnim;
        public int specialStartAnim;
        public int shootHoverAnim;
        public int saveMeAnim;
        public int idleAnim;
        public int walkAnim;
        public int fallAnim;
        public int landAnim;
        public int throwAnim;
        public int aimVerticalAnim;
        public int moveShootAnim;
        public int moveAnim;
        public int moveAimAnim;
        public int moveAimShootAnim;
        public int moveBackShootAnim;
        public int moveBackAnim;
        public int specialAnim;
        public int specialAirAnim;
        public int specialBackAnim;
        public int crouchAnim;
        public int shootIdleAnim;
        public int lookDownAnim;
        public int lookDownShootAnim;
        public int reloadAnim;
        public int swapAnim;
        public int victoryAnim;
        public int spawnAnim;
        public int shootAnim;
        public int aimUpAnim;
        public int aimDownAnim;

        public class GunAnimRelation {}
    }

    /**
     * An offset held by a drone pair; isAvailable is cleared by getDroneOffset and set again by
     * droneStatus.release.
     */
    public class droneOffsetPosition {
        public Point offset;
        public boolean isAvailable;
    }
}
