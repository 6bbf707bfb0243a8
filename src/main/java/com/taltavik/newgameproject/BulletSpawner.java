/*
 * Fires configured bullets from a placed map entity, reading every setting from the entity's own
 * attributes first and from the shared BulletSpawner CSV second. The constructor loads the shared
 * configs and presets and computes bounds; then loadAttributes and createBulletData fill one
 * reusable BulletData template. onCreatedAllObjects later resolves linked spawners, the speed and
 * angular schedules and optional power-ups, once every map object exists. Each update moves the
 * spawner (camera, path, parent bone) and ticks the activation, delay, anticipation and spawn
 * timers. On each spawn tick, shoot fires simultaneousBullets bullets through fireBullet, which
 * refills the template and creates a bullet, fruit bomb or mine; tracked bullets in spawnedBullets
 * feed the link timer, the die-linked spawner, the speed schedule and delayed removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.beatemup.ExplosiveMine;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.enemies.EnemyUtils;
import com.taltavik.newgameproject.ja4.gameobjects.FruitBomb;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.sf2.TargetedThunder;
import com.taltavik.newgameproject.sf2.TetherPowerUp;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;

import java.util.TreeSet;

public class BulletSpawner extends GameObject implements CameraEventListerner {
    /**
     * Offset modes for the horizontal spread: NORMAL walks the slot index up and wraps to 0,
     * REVERSE bounces it back and forth between the end slots (see advanceOffset).
     */
    public static int OFFSET_NORMAL = 1;
    public static int OFFSET_REVERSE = 2;
    /**
     * Shared across all spawners and loaded once by loadConstantsFromConfig; bulletConfig holds
     * the per-key defaults that getConfigString falls back to, and impactConfig maps animation
     * names to impact, muzzle and sound entries.
     */
    public static ConfigrationAttributes bulletConfig;
    public static ConfigrationAttributes impactConfig;
    /**
     * Both dictionaries are keyed by bullet animation name and built once by initBulletPresets;
     * presets hold "a-b-c" integer triples, overrides hold Float damage values.
     */
    public static DictionaryKeyValue bulletPresets;
    public static DictionaryKeyValue bulletDamageOverrides;
    public Rect bounds = new Rect();
    public boolean deallocated = false;
    /**
     * -1 when either map scale component is negative, set in setBoundsFromInfo; it swaps the left
     * and right bounds and flips the bullets' X scale.
     */
    public int facingSign = 1;
    /**
     * Lower limit used for player bullets in update: the spawn timer may never advance faster than
     * its duration divided by spawnSpeedFactor * 60 (0.085 * 60 = 5.1) per update.
     */
    public float spawnSpeedFactor = 0.085f;
    /**
     * Keys are cumulative delays since the schedule start, values are velocity multipliers; the
     * same delays sit in speedChangeTimes, sorted, and are removed as they are consumed.
     */
    public DictionaryKeyValue speedChanges;
    public MultiValueList speedRange;
    public DictionaryKeyValue angularChanges;
    public TreeSet speedChangeTimes;
    public TreeSet angularChangeTimes;
    /**
     * Only created when a link, a die link or a speed schedule needs to reach the bullets after
     * they are fired; otherwise it stays null and fireBullet skips tracking.
     */
    public ArrayList spawnedBullets;
    public LaserBeam laserBeam;


    public ChainLightiningManager chainLightning;
    public Bone shootAnimBone;
    public SkeletonAnimation skeletonAnimation;
    public Bone shootBone;
    public int shootAnimId;
    public boolean targetNearestEnemy;
    public boolean pendingRemoval;
    public TargetedThunder targetedThunder;
    public TetherPowerUp tetherPowerUp;
    public float damagePerSecond;
    public boolean angleInitialized;

    public String impactCustomAnimName;
    public float impactCustomTime;
    public Timer spawnTimer;
    public Timer activationTimer;
    public MultiValueList angleRangeList;
    /**
     * Counted only when maxBullets is not -1; shoot compares it against maxBullets to end a burst.
     */
    public int bulletsFired;
    /**
     * -1 means an unlimited burst; any other value stops firing after that many bullets until the
     * activation timer restarts the cycle.
     */
    public int maxBullets;
    public boolean removeOnFinish;
    public boolean forwardParentBone;
    public boolean rotateWithParentBone;
    public float cameraOffsetY;

    public float cameraOffsetX;

    public int jumpOverAnim;
    public boolean jumpOver;
    public float decelerationX;

    public float critDamageProbability;
    public int critDamageAnim;

    public int rotationBoneOffset;


    public int currentAnimId;
    public BulletData bulletData;
    public boolean painted;
    public boolean useWorldRotation;

    public VFXData impactVFX, critImpactVFX;
    public VFXData[] bulletVFXs;
    /**
     * Current slot in the horizontal spread; getOffsetX reads it, moves it by offsetStep, and
     * advanceOffset keeps it inside 0..offsetBulletCount-1.
     */
    public int offsetIndex;

    public float offsetXGap;
    public float offsetXRange;
    public float initialCameraHeight;
    public float initialCameraWidth;
    public boolean followCamera;
    public int offsetBulletCount;
    /**
     * One hashed id per comma-separated name in the "animation" setting; bullets cycle through
     * them by bulletIndex.
     */
    public int[] animIds;
    public int offsetMode;
    public int offsetStep;
    public Timer activationDelayTimer;
    public float laserLength = 800f;
    public int boundsWidth, boundsHeight;
    public boolean addSelfRotation;
    public boolean shootOnEvent;
    public Timer shootAfterAnticipationTimer;
    public VFXData anticipationVFX;
    public Entity anticipationEffect;
    public Entity linkedEntity;
    public boolean warningAtPlayer;
    public float damageMultiplier;
    public boolean destroyBulletsOnDie;
    public int soundId;
    public boolean useMuzzleAnimName;
    public VFXData muzzleVFX;
    public String muzzleBoneName, nameSuffix="";
    public Bone muzzleBone;
    public ArrayList impactSoundIds;
    /**
     * Holds the muzzle VFX spawned by shoot so only one plays at a time; the VFX callbacks clear
     * it when their reference UID matches.
     */
    public Entity activeImpactVFX;
    public Timer spawnerLinkTimer;
    public BulletSpawner linkedSpawner, dieLinkedSpawner;
    public Timer speedChangeTimer, angularChangeTimer;
    /**
     * The cumulative delay of the schedule entry now being timed, used as the lookup key into
     * speedChanges when the timer fires.
     */
    private float speedChangeKey;
    private float angularChangeKey;
    public MultiValueList angleOffsetList;
    public boolean isProjectile;

    public boolean omnidirectional;
    public boolean spawnChainLightning;
    public String lightningAnim, lightningImpact;
    public float lightningBoltTime, nextBoltTime;
    public int maxBounces;

    public boolean rotateWithParent;

    public boolean playerBullets;
    public boolean keepIfOwnerInRect;

    /**
     * Started by shoot when chain lightning is on; update starts a chain on the nearest enemy each
     * time it ticks.
     */
    public Timer chainLightningTimer = new Timer(1);
    public int simultaneousBullets;
    public boolean targetPlayer;
    /** Set by Player when it takes this spawner as its own gun. */
    public boolean attachedToPlayer;
    public String bulletTag;
    public Bone[] bulletBones;
    public int bulletVariant;
    public int bulletGroup;
    public boolean spawnFruitBomb, spawnMine;

    public boolean ignoreVelocityRotation;
    public int warningLoopCount;
    /**
     * Increases by one per bullet in shoot and selects both the animation id and, in fireBullet,
     * the hit VFX, so each bullet's VFX matches its animation.
     */
    public int bulletIndex;
    public boolean ignoreTerrain;

    public ArrayList activeBullets;
    public SkeletonResources skeletonResources;
    /**
     * Added to rotation on every update before normalization; switch events and the angular
     * schedule replace it.
     */
    public float angularVelocity = 0.0F;
    public boolean animationPlaying = true;
    /**
     * Reused each shot to hold the muzzle position (spawner position, or the muzzle bone's world
     * position when one was found).
     */
    public Point muzzlePoint = new Point();

    /**
     * Order matters: presets and the shared CSVs must exist before loadAttributes reads them, and
     * setBoundsFromInfo must run first because loadAttributes derives boundsWidth and boundsHeight
     * from the bounds it sets.
     */
    public BulletSpawner(SkeletonResources s, EntityMapInfo entityMapInfo) {
        super(353, entityMapInfo);
        initBulletPresets();
        loadConstantsFromConfig();

        setBoundsFromInfo(entityMapInfo);
        loadAttributes(entityMapInfo.attributes, s);


        BitmapCacher.loadShootAnims();
        skeletonAnimation = new SkeletonAnimation(this, BitmapCacher.shootAnimsSkeleton);
        // shootAnimBone is the bone of the shared shoot animation whose transform update copies
        // onto shootBone while that animation plays.
        shootAnimBone = skeletonAnimation.spineSkeleton.skeleton.findBone("shootAnimBone");
    }

    /**
     * Walks the player's child list and turns off each child with this class's entity ID (353)
     * whose spawn timer is running; idle spawners and those waiting on delay or anticipation are
     * left alone.
     */
    public static void deactivateAll(){
        ArrayList<Entity> childArray = ViewGameplay.getPlayerJA4().childrenList;
        if(childArray!=null){
            Iterator iterator = childArray.iterator();
            while (iterator.hasNext()) {
                Entity e = (Entity) iterator.next();
                if(e!=null && e.ID == 353){
                    BulletSpawner bs = (BulletSpawner) e;
                    if(bs.spawnTimer.isRunning()) {
                        bs.setActive(false);
                    }
                }
            }
        }
    }
    /**
     * The path returns a direction, stored as velocity, and the step scales it by movementSpeed,
     * the frame delta and the path's own speed factor.
     */
    private void moveAlongPath() {
        Point p = pathWay.advance(position, velocity, movementSpeed, pathType);
        velocity = p;
        position.x = position.x + p.x * movementSpeed * deltaTime * pathWay.speedFactor;
        position.y = position.y + p.y * movementSpeed * deltaTime * pathWay.speedFactor;
    }

    /**
     * Only bulletPresets is reset here; the next constructor's initBulletPresets then rebuilds
     * both preset dictionaries.
     */
    public static void clearPresets() {
        bulletPresets = null;
    }

    /**
     * The entity's own attribute wins; the CSV default is used only when the key is absent from
     * the map attributes.
     */
    private String getConfigString(String id) {
        return (String) entityMapInfo.attributes.getOrDefault(id, bulletConfig.values.get(id));
    }

    /**
     * The custom bullet pool initializer runs on every construction, while the two CSV files are
     * loaded only the first time, guarded by bulletConfig.
     */
    public static void loadConstantsFromConfig() {
        Bullet.initCustomBulletPool();
        if (bulletConfig != null) return;
        bulletConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawner.csv");
        impactConfig = new ConfigrationAttributes("Configs/GameObjects/BulletSpawnerImpacts.csv");
    }

    /**
     * Same lookup as getConfigString, parsed as float; a key missing from both sources gives a
     * null string and the parse throws.
     */
    private float getConfigFloat(String id) {
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(id, bulletConfig.values.get(id)));
    }


    /**
     * Captures the camera size and the camera-to-spawner offset once, on the first update with
     * followCamera on; a zero field means "not captured yet".
     */
    private void captureCameraReference() {
        if (initialCameraHeight == 0) {
            initialCameraHeight = CameraController.getHeight();
            cameraOffsetY = CameraController.getY() - position.y;
        }

        if (initialCameraWidth == 0) {
            initialCameraWidth = CameraController.getWidth();
            cameraOffsetX = CameraController.getX() - position.x;
        }
    }

    /**
     * Rebuilds the laser's collision quad each update: a rectangle from the spawner to a point
     * laserLength ahead along rotation, with vertices relative to the spawner and the poly offset
     * set to its position.
     */
    private void updateCollision() {
        if (laserBeam == null) return;
        if(LaserBooster.isActive) {
            laserBeam.hide = true;
            return;
        }
        laserBeam.hide = false;

        float x1, y1, x2, y2;
        // The end point is (position.x + laserLength, position.y) rotated about the spawner by the
        // current rotation.
        x2 = Utility.rotatedOffsetX(position.x, position.y, position.x + laserLength, position.y, rotation);
        y2 = Utility.rotatedOffsetY(position.x, position.y, position.x + laserLength, position.y, rotation);

        // For a parent with entity ID 100 the beam's end is pulled vertically to the camera bottom
        // instead.
        if (parent.ID == 100) {
            y2 = CameraController.getBottom();
        }
        CollisionPoly poly = laserBeam.collision.collisionPoly;
        // Half-width of the beam: integer frame count times Y scale, cast to int, then
        // integer-divided by 4; 10 frames at scale 1.5 gives 15 / 4 = 3.
        float width = ((int) (laserBeam.animation.getTotalFrames() * entityMapInfo.scale[1])) / 4;

        float xCordChange, yCordChange, angle;
        // The beam direction angle, from which the perpendicular offsets (width * sin, width *
        // cos) are taken so the quad's sides run parallel to the beam.
        angle = Utility.atanDeg((position.y - y2) / (position.x - x2));
        xCordChange = width * Utility.sinDeg(angle);
        yCordChange = width * Utility.cosDeg(angle);

        x1 = 0;
        y1 = 0;

        x2 = x2 - position.x;
        y2 = y2 - position.y;

        // Vertices 0 and 1 straddle the spawner and vertices 2 and 3 straddle the end point, in
        // that winding order.
        poly.vertices[0].x = x1 - xCordChange;
        poly.vertices[0].y = y1 + yCordChange;

        poly.vertices[1].x = x1 + xCordChange;
        poly.vertices[1].y = y1 - yCordChange;

        poly.vertices[2].x = x2 + xCordChange;
        poly.vertices[2].y = y2 - yCordChange;

        poly.vertices[3].x = x2 - xCordChange;
        poly.vertices[3].y = y2 + yCordChange;

        poly.offset[0] = position.x;
        poly.offset[1] = position.y;

        laserBeam.updateObjectBounds();
    }
    /**
     * Fills the shared bulletData template for one bullet and spawns it; shoot calls this once per
     * simultaneous bullet after picking currentAnimId.
     */
    private void fireBullet() {

        // Reading the X offset also advances the spread slot, so each call moves the next bullet
        // to the next slot.
        float offsetX = getOffsetX(position.x);

        bulletData.jumpOverAnim = jumpOverAnim;
        bulletData.animId = currentAnimId;
        if(bulletVFXs !=null && bulletVFXs.length>0) {
            // bulletVFXs has one entry per animation name, so indexing by bulletIndex pairs each
            // bullet's hit VFX with the animation shoot chose for it.
            bulletData.hitVfx = bulletVFXs[bulletIndex % bulletVFXs.length];
        }else {
            bulletData.hitVfx = impactVFX;
        }
        bulletData.muzzleVfx = muzzleVFX;
        bulletData.impactSoundIds= impactSoundIds;
        bulletData.startX = offsetX;
        bulletData.startY = position.y;
        bulletData.drawOrder = drawOrder;
        bulletData.bone = (forwardParentBone ? parentBone : null);
        bulletData.rotateWithParentBone = rotateWithParentBone;

        // The angle is chosen in stages, each later stage overriding or adjusting the earlier
        // ones: own rotation, angle range, aim at player, angle offset, nearest enemy, then the
        // parent's facing flip.
        float spread = rotation;

        if (angleRangeList != null) {
            spread = angleRangeList.nextValue() + (addSelfRotation ? rotation : 0);
        }
        if (targetPlayer) {
            // For a parent with entity ID 435 that has aim bones, the first aim bone's negated
            // world rotation is used instead of the computed angle to the player.
            if (parent.ID == 435) {
                if (((EnemyJA4) parent).aimBones != null) {
                    spread = - ((EnemyJA4) parent).aimBones[0].getWorldRotationX();
                }else {
                    spread = EnemyUtils.angleToPlayer(offsetX, position.y, ViewGameplay.getPlayerJA4());
                }
            }else {
                spread = EnemyUtils.angleToPlayer(offsetX, position.y, ViewGameplay.getPlayerJA4());
            }
        }

        // The offset list is walked in step with the shots, so with offsets -10, 0, 10 three
        // consecutive bullets fan out around the base angle.
        if (angleOffsetList != null)
            spread = spread + angleOffsetList.nextValue() + (addSelfRotation ? rotation : 0);
        // The nearest targetable is looked up on every shot, even when targetNearestEnemy is off;
        // 50*50 is passed as the search value.
        Entity nearestEnemy = PolygonMap.getInstance().getNearestTargetable(position, 50*50, null);

        if(targetNearestEnemy && nearestEnemy!=null){
            spread = (float)Utility.pointAngle(position, nearestEnemy.position);
        }

       // For parents with entity ID 435 or 100 facing left, untargeted shots are turned by 180
       // degrees, e.g. 30 becomes 210.
       if (parent.ID == 435 || parent.ID == 100 ) {
              GameObject bulletParent = (GameObject) parent;
              if(!targetPlayer ) {
                  spread += (bulletParent.facingDirection == -1) ? 180f : 0;
              }
           bulletData.flipYBasedOnDirection = true;
        }

        if(!ignoreVelocityRotation){
            // The sprite rotation is the firing angle minus 180, so an angle of 90 gives a
            // rotation of -90.
            bulletData.rotation = spread -180f ;
        }

        // Each bullet draws its own speed; a range entry gives a new random value per shot, a
        // single value is repeated.
        bulletData.movementSpeed = speedRange.nextValue();
        if (isProjectile) {
            if (parent.ID == 435) {
                EnemyJA4 enemy = (EnemyJA4) parent;
                // Both state branches give the same fixed 45-degree launch scaled by 20, which the
                // facing direction then mirrors in X.
                if (enemy.stateManager.currentState.stateId == 23) {
                    velocity.x = Utility.cosDeg(45);
                    velocity.y = -Utility.sinDeg(45);
                    velocity.x *= 20;
                    velocity.y *= 20;
                }
                else{
                    velocity.x = Utility.cosDeg(45);
                    velocity.y = -Utility.sinDeg(45);
                    velocity.x *= 20;
                    velocity.y *= 20;
                }
                bulletData.directionX = velocity.x * enemy.facingDirection;
                bulletData.directionY = velocity.y;
            }
        } else {
            // The Y component is negated, so screen Y grows downward: angle 90 gives direction (0,
            // -1), straight up.
            bulletData.directionX = Utility.cosDeg(spread);
            bulletData.directionY = -Utility.sinDeg(spread);
        }



        // A uniform draw below critDamageProbability makes the shot critical; probability 0 never
        // crits and 1 always does.
        boolean isCritDamage = PlatformService.nextFloatInRange(0, 1) < critDamageProbability;
        bulletData.isCritical = isCritDamage;

        if (isCritDamage) {
            // A critical shot swaps both the animation and the hit VFX set just above.
            bulletData.animId = critDamageAnim;
            bulletData.hitVfx = critImpactVFX;
        }
        bulletData.unusedStringU = bulletTag;
        bulletData.bones = bulletBones;
        bulletData.unusedIntW = bulletGroup;
        bulletData.unusedIntV = bulletVariant;
        bulletData.unusedFlagT2 = false;
        bulletData.isPlayerBullet = playerBullets;
        bulletData.isProjectile = isProjectile;
        bulletData.unusedFlagE0 = keepIfOwnerInRect;

        if (spawnFruitBomb) {
            bulletData.unusedStringF0 = getConfigString("fruitBombType");
            // Fruit bombs read their type and active time straight from config on each shot.
            bulletData.activeTime = Float.parseFloat(getConfigString("activeTime"));
            FruitBomb.spawn(bulletData);
        } else if (spawnMine) {
            // Mines take the bullet's scale and its direction times speed as their initial
            // velocity, with a fixed gravity of 0.2.
            ExplosiveMine mine = new ExplosiveMine(offsetX, position.y);
            mine.name = "mine";
            mine.setScale(bulletData.bulletScaleX, bulletData.bulletScaleY);
            mine.velocity.x = bulletData.directionX * bulletData.movementSpeed;
            mine.velocity.y = bulletData.directionY * bulletData.movementSpeed;
            mine.gravity = 0.2f;
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), mine, mine.name, null);
        } else {
            CustomBullet b = CustomBullet.generateBullet(bulletData);
            if (b != null) {

                b.ignoreTerrain = ignoreTerrain;
                b.dieBulletSpawnerToActivate = dieLinkedSpawner;
                if(playerBullets){
                    b.setPlayerType();
                    // Player bullet damage is the level multiplier times the template damage,
                    // doubled while the double-damage booster is active; with multiplier 1.5 and
                    // damage 4 that is 6, or 12 boosted.
                    b.damage = damageMultiplier * bulletData.bulletDamage * ((BoosterManager.isActive(BoosterManager.doubleBulletDamageBooster))? 2 : 1);
                    if(Debug.debugDamage){
                        b.damage = b.damage*10;
                    }
                }

                // Tracked bullets are what the link timer, the die-linked spawner and the speed
                // schedule act on later in update.
                if (spawnedBullets != null)
                    spawnedBullets.add(b);
            }
        }


        // Counting only when a limit exists keeps bulletsFired at 0 for unlimited spawners.
        if (maxBullets != -1) {
            bulletsFired += 1;
        }
    }

    public final void setTrailEffect(String effect) {
    }

    /**
     * The id is not used; linked spawners call this with the caller's name to fire at the position
     * just set on them.
     */
    public void triggerShoot(String id) {
        shoot();
    }

    /**
     * Resets the burst count and stops the spawn and anticipation timers, then ends the delay
     * timer; update's delay-timer branch then shows the anticipation VFX or starts the spawn
     * timer.
     */
    public void activate() {
        bulletsFired = 0;
        if(shootAfterAnticipationTimer!=null)
            shootAfterAnticipationTimer.stop();
        spawnTimer.stop();
        activationDelayTimer.end();
    }


    /**
     * Each list entry is a key-to-string map whose pairs are applied in order through
     * applyAttributeOverride, so a later entry for the same key applies on top of the earlier one.
     */
    public void applyAttributeOverrides(ArrayList array) {
        for (int i = 0; i < array.size(); i++) {
            DictionaryKeyValue attrMap = (DictionaryKeyValue) array.get(i);
            Object[] keys = attrMap.keys();
            for (int j = 0; j < keys.length; j++) {
                String key = (String) keys[j];
                applyAttributeOverride(key, (String) attrMap.get(key));
            }
        }
        Debug.log("Done..");
    }

    /**
     * Splits damagePerSecond over the shots of one interval: interval 0.5, 20 DPS and 2
     * simultaneous bullets give 0.5 * 20 / 2 = 5 damage and 5 HP per bullet.
     */
    public final void updateDamage(boolean forceDefaults, float interval) {
        int bullets = simultaneousBullets;

        // With forceDefaults, a zero interval or bullet count is treated as 1 so the split can
        // still run.
        if (forceDefaults) {
            if(interval == 0){
                interval = 1;
            }
            if (bullets == 0) {
                bullets = 1;
            }
        }

        if (interval != 0 && bullets != 0 && damagePerSecond > 0) {

            float damage = (interval * damagePerSecond) / bullets;
            bulletData.bulletDamage = damage;
            bulletData.bulletHP = damage ;
            // The computed damage is written back into the attributes so later reads of
            // "bulletDamage" and "*" overrides see it.
            entityMapInfo.attributes.put("bulletDamage", "" + bulletData.bulletDamage);
            if (linkedSpawner != null) {
                // The linked spawner receives this bullet's damage as a rate over the same
                // interval (5 damage every 0.5 gives 10 DPS) and splits it over its own
                // simultaneous bullets.
                linkedSpawner.setDamagePerSecond(damage * (1 / interval));
                linkedSpawner.updateDamage(true, interval);
            }
        } else if (laserBeam != null) {
            // Lasers with no per-bullet split take damagePerSecond spread over 60 updates as their
            // damage.
            laserBeam.damage = damagePerSecond / 60f;
        } else if (damagePerSecond == 0 && !nameSuffix.equals("")) {
            Debug.log("no DPS assigned!!");
        }
    }

    /**
     * With shootOnEvent, firing waits for the anticipation VFX to send event 125; only the effect
     * whose UID matches the stored anticipation effect triggers the shot.
     */
    public final void clearAnticipationIfMatch(int id, int eventId) {
        if (eventId == 125 && shootOnEvent) {
            if (anticipationEffect != null && id == anticipationEffect.UID) {
                anticipationEffect = null;
                shoot();
            }
        }
    }

    /**
     * Bounds override results before they are parsed: "spawnInterval" is passed to clamp with the
     * smaller of the current duration and 0.1 and the current duration as its bounds, and "scale"
     * never goes below 0.1.
     */
    public final String adjustAttributeValue(String key, float value) {
        switch (key) {
            case "spawnInterval":
                float min = spawnTimer.getDurationSeconds();
                float minF = Math.min(min, 0.1f);
                value = Utility.clamp(minF, min, value);
                break;
            case "scale":
                value = Math.max(0.1f, value);
                break;
        }
        return "" + value;
    }

    /**
     * Builds numberOfBullets evenly spaced angles starting at one step, using integer division: 4
     * gives 90, 180, 270, 360 and 7 gives 51 up to 357. numberOfBullets must be positive, since 0
     * divides by zero.
     */
    public final MultiValueList createEvenSpread(int numberOfBullets) {
        MultiValueList spread = new MultiValueList();
        int angle = 360 / numberOfBullets;
        int total = angle;
        for (int i = 0; i < numberOfBullets; i++) {
            spread.add(new SingleFloat(total));
            total += angle;
        }
        return spread;
    }

    /**
     * true ends the activation timer so update restarts the cycle on its next tick; false stops
     * it. Both stop the delay, spawn and anticipation timers, so any shot in progress is
     * cancelled.
     */
    public void setActive(boolean value) {
        if (value) {
            activationTimer.end();
        } else {
            activationTimer.stop();
        }
        activationDelayTimer.stop();
        spawnTimer.stop();
        if(shootAfterAnticipationTimer!=null)
        shootAfterAnticipationTimer.stop();
    }

    public final void destroyAllBullets() {
        // The flag is set before the event goes out, and the local active list is emptied.
        killBulletsOnDie = true;
        activeBullets.clear();
        // The map's full bullet list is walked, so every custom bullet receives the event, not
        // only this spawner's.
        ArrayList customBullets = PolygonMap.getInstance().getCustomBullets();
        for (int i = 0; i < customBullets.size(); i++) {
            CustomBullet b = (CustomBullet) customBullets.get(i);
            b.onExternalEvent(611, this);
        }
    }


    public final void drawDirection(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        float x1 = position.x;
        float y1 = position.y;
        float x2 = (position.x + 100);
        float y2 = (position.y);
        float rotatedX = Utility.rotatedOffsetX(x1, y1, x2, y2, rotation);
        float rotatedY = Utility.rotatedOffsetY(x1, y1, x2, y2, rotation);
        Bitmap.drawLineWithOffset(polygonSpriteBatch, x1, y1, rotatedX, rotatedY, 2, 255, 0, 255, 255, point);
    }

    @Override
    public void _deallocateClass() {
        if (deallocated) return;
        deallocated = true;
        if (spawnTimer != null) spawnTimer.cancel();
        spawnTimer = null;
        if (linkedEntity != null) {
            linkedEntity._deallocateClass();
        }
        linkedEntity = null;
        if (bounds != null) bounds.dispose();
        bounds = null;

        super._deallocateClass();
        deallocated = false;
    }

    @Override
    public void animationStateComplete(int animationId) {
        animationPlaying = false;
    }

    @Override
    public void setRemove(boolean remove) {
        if (laserBeam != null)
            laserBeam.setRemove(remove);
        if (chainLightning != null)
            chainLightning.destroyAllBolts();
        if (spawnedBullets != null && spawnedBullets.size() != 0 && (speedChangeTimer!=null || spawnerLinkTimer!=null)) {
            Debug.log("Delayed removal...");
            spawnTimer.stop();
            activationDelayTimer.stop();
            activationTimer.stop();
            pendingRemoval = true;
            if (destroyBulletsOnDie) {
                killBulletsOnDie = true;
            }
        } else {
            super.setRemove(remove);
        }
    }

    /**
     * Removes the object without the delayed-removal check in setRemove; update uses it to finish
     * a pending removal.
     */
    public void setRemoveSuper(boolean remove){
        super.setRemove(remove);
    }
    /**
     * Spreads bullets across offsetXRange centered on x: gap 10 with 5 bullets gives range 40 and
     * slots x-20, x-10, x, x+10, x+20. A count of 0 or 1 leaves the range at 0, and x comes back
     * unchanged.
     */
    public final float getOffsetX(float x) {
        if (offsetXRange == 0) return x;
        float finalX = x - (offsetXRange / 2) + (offsetIndex * (offsetXRange / (offsetBulletCount - 1)));
        offsetIndex += offsetStep;
        advanceOffset();
        return finalX;
    }

    /**
     * bounds[0..3] are left, top, right and bottom offsets from the position; a mirrored entity
     * swaps left and right so left stays the smaller X.
     */
    public final void setBoundsFromInfo(EntityMapInfo entityMapInfo) {
        if ((entityMapInfo.scale[0] < 0) || (entityMapInfo.scale[1] < 0)) {
            facingSign = -1;
        }
        if (facingSign == -1) {
            left = position.x + entityMapInfo.bounds[2];
            right = position.x + entityMapInfo.bounds[0];
        } else {
            left = position.x + entityMapInfo.bounds[0];
            right = position.x + entityMapInfo.bounds[2];
        }
        bottom = position.y + entityMapInfo.bounds[3];
        top = position.y + entityMapInfo.bounds[1];
    }

    @Override
    public void onCameraUpdate() {
        if (followCamera && !CameraController.isSuspended() && initialCameraWidth != 0 && initialCameraHeight != 0) {
            {
                // Example: captured width 800 and offset 100; at width 1600 the offset scales to
                // 200, so x becomes camera X - 200.
                float scaleX = (CameraController.getWidth() / this.initialCameraWidth);
                float changeX = this.cameraOffsetX * scaleX;
                if (this.position == null) {
                    this.position = new Point();
                }
                this.position.x = CameraController.getX() - changeX;

                float scaleY = CameraController.getHeight() / this.initialCameraHeight;
                float changeY = this.cameraOffsetY * scaleY;
                this.position.y = CameraController.getY() - changeY;

                // The bounds here are a fixed 100 by 100 square around the new position, not the
                // configured bounds size.
                this.top = this.position.y - 50;
                this.bottom = this.position.y + 50;
                this.right = this.position.x + 50;
                this.left = this.position.x - 50;
            }
        }
    }

    /**
     * A value of "*b" multiplies the current attribute by (1 + b) instead of replacing it; an
     * unknown key only raises an on-screen warning and still goes through the switch.
     */
    public void applyAttributeOverride(String key, String value) {

        if (!bulletConfig.values.containsKey(key)) {
            DebugScreenDisplay.showWarning("Trying to modify attribute which does not exist " + key + " For entity " + name, 5000);
        }
        float buff = 0;
        if (value.contains("*")) {
            value = value.replace("*", "");
            // buff keeps the parsed factor so the damage branch below can scale laser, tether and
            // thunder damage by the same amount; without "*" it stays 0 and those lines change
            // nothing.
            buff = Float.parseFloat(value);
            try {
                //when buff is an integer
                int unbuffedValue = Integer.parseInt(getAttribute(key));
                int buffedValue = unbuffedValue + (int) (unbuffedValue * buff);
                value = adjustAttributeValue(key, buffedValue) + "";
            } catch (Exception e) {
                //when buff is a float
                try {
                    float unbuffedValue = getAttributeFloat(key);
                    float buffAmount = Float.parseFloat(value);
                    float buffedValue = unbuffedValue + buffAmount * unbuffedValue;
                    value = adjustAttributeValue(key, buffedValue) + "";
                } catch (Exception e2) {
                    DebugScreenDisplay.showWarning("Trying to multiply non numeric value " + value + " for attribute " + key + " For entity " + name, 5000);
                }
            }
        }

        // Only these three keys act on the spawner directly; the others are validated and computed
        // above but not applied.
        switch (key) {

            case "bulletDamage":
                bulletData.bulletDamage = Float.parseFloat(value);
                if (laserBeam != null) {
                    laserBeam.damage = laserBeam.damage + laserBeam.damage * buff;
                }

                if (tetherPowerUp != null) {
                    tetherPowerUp.damage += tetherPowerUp.damage * buff;
                }

                if (targetedThunder != null) {
                    targetedThunder.damage += targetedThunder.damage * buff;
                }

                break;
            case "spawnInterval":
                // Changing the duration also changes the interval updateDamage splits damage over,
                // but damage is not recomputed here.
                spawnTimer.resetDuration(Float.parseFloat(value));
                break;
            case "bulletHitBoxReduction":
                bulletHitBoxReduction = Float.parseFloat(value);
                break;
        }
    }

    public final boolean hasAnticipationVFX() {
        return (anticipationVFX != null);
    }

    /**
     * Starts the shoot animation and any idle link, speed and angular timers, plays the sound and
     * muzzle VFX, then fires one bullet per simultaneousBullets, cycling the animation list by
     * bulletIndex.
     */
    public final void shoot() {

        animationPlaying = true;
        skeletonAnimation.play(shootAnimId, true, 1);

        // Each schedule timer is started only when idle, so rapid shots do not restart a schedule
        // already in progress.
        if(spawnChainLightning && !chainLightningTimer.isRunning()){
            chainLightningTimer.end();
        }

        if (spawnerLinkTimer != null && !spawnerLinkTimer.isRunning())
            spawnerLinkTimer.end();

        if (speedChangeTimer != null && !speedChangeTimer.isRunning())
            speedChangeTimer.end();

        if (angularChangeTimer != null && !angularChangeTimer.isRunning())
            angularChangeTimer.end();



        if(soundId != -1){
            SoundManager.playSoundSimple(soundId, volume, false);
        }

        muzzlePoint.set(position);
        if(muzzleBone != null)
            muzzlePoint.set(muzzleBone.getWorldX(), muzzleBone.getWorldY());
        // Only one muzzle effect at a time: a new one is created only after the VFX callbacks have
        // cleared the previous one.
        if (muzzleVFX != null && activeImpactVFX == null) {
            // Enemy spawners without a CSV muzzle name pick a fixed additive effect by spawn
            // style; the others spawn the configured muzzle VFX, attached to the owner's parent
            // bone when it has one.
            if (!((BulletSpawner)bulletData.ownerEntity).playerBullets &&!useMuzzleAnimName){
                if(((BulletSpawner)bulletData.ownerEntity).omnidirectional) {
                    activeImpactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("impact_red10"), muzzlePoint.x, muzzlePoint.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null, false);
                }else if(((BulletSpawner)bulletData.ownerEntity).simultaneousBullets > 1) {
                    activeImpactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("impact_red6"), muzzlePoint.x, muzzlePoint.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null, false);
                }else if(((BulletSpawner)bulletData.ownerEntity).targetPlayer) {
                    activeImpactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("impact_red8"), muzzlePoint.x, muzzlePoint.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null, false);
                }else{
                    activeImpactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("impact_red8"), muzzlePoint.x, muzzlePoint.y, true, 1, 0, 1f, false, 1, 1, 1, 1, 1, this, false, null, false);
                }
            } else if (bulletData.ownerEntity.parentBone != null) {
                activeImpactVFX = VFXData.spawnAtPoint(muzzleVFX, muzzlePoint, false, 1, bulletData.ownerEntity.parentBone.getRotation(), 1, false, this, true, bulletData.ownerEntity.parentBone);
            } else {
                activeImpactVFX = VFXData.spawnAtPoint(muzzleVFX, muzzlePoint, false, 1, 0, 1, false, this, false, null);
            }
        }

        for (int i = 0; i < simultaneousBullets; i++) {
            // With animations A and B and three simultaneous bullets, the shots use A, B, A, and
            // the next shot starts at B.
            currentAnimId = animIds[bulletIndex % animIds.length];
            fireBullet();
            bulletIndex++;
        }



        // At the burst limit the spawner is removed if configured, and setActive(true) stops the
        // spawn timer and ends the activation timer so the next cycle waits on it.
        if (maxBullets != -1 && bulletsFired >= maxBullets) {
            if (removeOnFinish) {
                setRemove(true);
            }
            setActive(true);
        }
    }

    /**
     * Forgets the stored muzzle VFX when the finished or signalling entity is the same one, which
     * lets shoot spawn a new one.
     */
    public final void clearImpactVFXIfMatch(Entity matchEntity) {
        if (activeImpactVFX != null && matchEntity.UID == activeImpactVFX.UID)
            activeImpactVFX = null;
    }

    /**
     * Reads every per-instance setting, then builds the bullet template; createBulletData must
     * come after these fields because it copies warningLoopCount, jumpOver, decelerationX, the
     * impact custom fields and skeletonResources, and uses simultaneousBullets and maxBullets.
     */
    public final void loadAttributes(DictionaryKeyValue attributes, SkeletonResources s) {

        ignoreVelocityRotation = Boolean.parseBoolean(getConfigString("ignoreVelocityBasedRotation"));
        // followCamera and speed are read only from the map attributes, with fixed defaults, not
        // from the CSV.
        followCamera = Boolean.parseBoolean((String) attributes.getOrDefault("followCamera", "false"));
        if (followCamera) {
            CameraController.addListener(this);
        }



        this.skeletonResources = s;
        useMuzzleAnimName = Boolean.parseBoolean(getConfigString("useMuzzleAnimNameFromCSV"));
        ignoreTerrain = Boolean.parseBoolean(getConfigString("ignoreTerrain"));
        jumpOver = Boolean.parseBoolean(getConfigString("jumpOver"));

        spawnTimer = new Timer(getConfigFloat("spawnInterval"));

        activationDelayTimer = new Timer(getConfigFloat("activationDelayTimer"));

        activationTimer = new Timer(getConfigFloat("activationTimer"));

        movementSpeed = Float.parseFloat((String) attributes.getOrDefault("speed", "2"));

        maxBullets = Integer.parseInt(getConfigString("maxNoOfBullets"));

        removeOnFinish = Boolean.parseBoolean(getConfigString("removeOnFinish"));

        // The CSV stores negated flags, so "dontRotateWithParent" false means the spawner rotates
        // with its parent.
        rotateWithParent = !Boolean.parseBoolean(getConfigString("dontRotateWithParent"));

        targetPlayer = Boolean.parseBoolean(getConfigString("targetPlayer"));

        targetNearestEnemy = Boolean.parseBoolean(getConfigString("targetNearestEnemy"));

        rotateWithParentBone = !Boolean.parseBoolean(getConfigString("dontRotateWithParentBone"));

        forwardParentBone = Boolean.parseBoolean(getConfigString("forwardParentBoneToBullet"));

        addSelfRotation = Boolean.parseBoolean(getConfigString("addSelfRotationToAngleRange"));

        destroyBulletsOnDie = Boolean.parseBoolean(getConfigString("destroyBulletsOnDie"));

        useWorldRotation = Boolean.parseBoolean(getConfigString("useWorldRotation"));

        rotationBoneOffset = Integer.parseInt(getConfigString("rotationBoneOffset"));

        simultaneousBullets = Integer.parseInt(getConfigString("simultaneousBullets"));
        critDamageProbability = getConfigFloat("critDmgOnlyProbability");
        playerBullets = Boolean.parseBoolean(getConfigString("playerBullets"));
        keepIfOwnerInRect = Boolean.parseBoolean(getConfigString("keepIfOwnerIsInUpdateRect"));

        offsetBulletCount = Integer.parseInt(getConfigString("offsetXNoOfBullets"));
        offsetXGap = getConfigFloat("offsetXGap");
        decelerationX = getConfigFloat("decelerationX");
        if (attributes.containsKey("impactCustomVFXAnimName")) {
            impactCustomAnimName = (String) attributes.getOrDefault("impactCustomVFXAnimName", "true");
        }

        impactCustomTime = Float.parseFloat((String) attributes.getOrDefault("impactCustomVFXTime", "0"));

        setTrailEffect(getConfigString("trailEffect"));

        spawnChainLightning = Boolean.parseBoolean(getConfigString("spawnChainlightning"));

        lightningAnim = getConfigString("lightningAnim");

        lightningImpact = getConfigString("lightningImpact");

        lightningBoltTime = Float.parseFloat(getConfigString("lightningBoltTime"));

        nextBoltTime = Float.parseFloat(getConfigString("nextBoltTime"));

        maxBounces = Integer.parseInt(getConfigString("maxBounces"));

        isProjectile = Boolean.parseBoolean(getConfigString("isProjectile"));

         warningAtPlayer = Boolean.parseBoolean(getConfigString("showWarningIndicatorAtPlayerPos"));

        // The warning loop count is read only when some warning indicator is on; otherwise it
        // stays 0.
        if (Boolean.parseBoolean(getConfigString("showWarningIndicator")) || warningAtPlayer) {
            warningLoopCount = (int)getConfigFloat("WarningLoopCount");
        }


        if (spawnChainLightning) {
            chainLightning = new ChainLightiningManager(lightningAnim, lightningImpact, lightningBoltTime, nextBoltTime, maxBounces);
        }

        String offsetDirCSV = getConfigString("offsetXDirectionChange");
        // Any value other than "reverse" selects the wrap-around mode; both modes start stepping
        // forward.
        if (offsetDirCSV.equals("reverse")) {
            offsetMode = OFFSET_REVERSE;
            offsetStep = 1;
        } else {
            offsetMode = OFFSET_NORMAL;
            offsetStep = 1;
        }

        // The range spans the gaps between slots: 5 bullets with gap 10 span 4 * 10 = 40.
        if (offsetBulletCount > 0) {
            offsetXRange = (offsetXGap * (offsetBulletCount - 1));
            offsetIndex = 0;
        }

        String muzzleBoneNameCSV = getConfigString("muzzleVFXBone");
        // "---" in the CSV means no muzzle bone.
        if (muzzleBoneNameCSV != null && !muzzleBoneNameCSV.equals("---")) {
            muzzleBoneName = muzzleBoneNameCSV;
        }

        bulletsFired = 0;
        soundId = -1;
        final String soundPathCSV = getConfigString("soundPath");
        // The sound path is hashed and registered, and the hash becomes soundId; -1 means no sound
        // and shoot skips playback.
        if (soundPathCSV != null) {
            int id = PlatformService.hashAndStore(soundPathCSV);
            SoundManager.registerSound(id, soundPathCSV);
            soundId = id;
        }
        // The size comes from the bounds set earlier and is later recentered on the position by
        // updateObjectBounds.
        boundsWidth = (int) (right - left);
        boundsHeight = (int) (bottom - top);

        createBulletData();
        damageMultiplier = 1;
        // Player spawners scale damage by the current level's multiplier; enemy spawners keep 1.
        if (playerBullets) {
            damageMultiplier = LevelInfo.getCurrentLevel().bulletSpawnerDmgMultiplier;
        }
        // Player spawners never self-activate from config; enemy spawners configured with
        // "activate" start their cycle here.
        if (getConfigString("activate").equalsIgnoreCase("true") && !playerBullets) {
            activate();
        }
        activeBullets = new ArrayList<>();

        angularVelocity = Float.parseFloat(getConfigString("angularVelocity"));

        // The namespace becomes nameSuffix, appended to linked spawner names in
        // onCreatedAllObjects and drawn in debug mode.
        String namespace = (String)attributes.get("namespace");
        if(namespace!=null){
            nameSuffix = namespace;
        }

        shootAnimId = PlatformService.hashAndStore(getConfigString("shootAnimToSet"));
    }

    /**
     * Builds the single BulletData template that fireBullet refills per shot, plus the
     * per-animation VFX list, speed, angle-range and angle-offset lists, and crit, muzzle and
     * sound lookups keyed by animation name.
     */
    public final void createBulletData() {
        bulletData = new BulletData();
        boolean additiveSpine = false;
        String animName = getConfigString("animation");
        // The "additive2Spine/" prefix is stripped from the names and instead forces additive
        // rendering on the template.
        if (animName.contains("additive2Spine/")) {
            additiveSpine = true;
            animName = animName.replaceAll("additive2Spine/", "");
        }
        String[] animNames = animName.split(",");

        animIds = new int[animNames.length];
        bulletVFXs = new VFXData[animNames.length];
        String vfxOverride = getConfigString("defaultImpactVFX");

        // Each animation gets a random pick from its "a-b-c" impact entry; an animation with no
        // entry reuses the previous pick, or the default impact VFX for the first one.
        for (int i = 0; i < animNames.length; i++) {
            animIds[i] = PlatformService.hashAndStore(animNames[i]);

            String temp = (String) impactConfig.values.get(animNames[i]);
            if (temp != null) {
                String[] vfxNames = temp.split("-");
                vfxOverride = vfxNames[PlatformService.nextIntBelow(vfxNames.length)];
            }
            bulletVFXs[i] = VFXData.parseDescriptor(vfxOverride);
        }
        currentAnimId = animIds[0];

        bulletData.isAdditiveAnim = Boolean.parseBoolean(getConfigString("isAdditiveAnim"));
        bulletData.additiveSpine = additiveSpine;
        if (additiveSpine) {
            bulletData.isAdditiveAnim = true;
        }
        bulletData.bulletScaleX = getScaleX() * facingSign;
        bulletData.bulletScaleY = getScaleY();

        bulletData.directionX = Utility.cosDeg(rotation);
        bulletData.directionY = -Utility.sinDeg(rotation);

        bulletData.ownerEntity = this;
        bulletData.skeletonResources = skeletonResources;
        bulletData.canJumpOver = jumpOver;
        bulletData.decelerationX = decelerationX;
        bulletData.warningIndicatorLoop = warningLoopCount;
        bulletData.warningAtPlayer = warningAtPlayer;
        bulletData.randomRotationDirection = Boolean.parseBoolean(getConfigString("randomRotationDirection"));

        bulletData.impactCustomAnimName = impactCustomAnimName;
        bulletData.impactCustomTime = impactCustomTime;

        speedRange = parseRangeList("bulletSpeedRange");

        // angleRange is read only when the entity itself sets it; the CSV default is not consulted
        // for this key.
        if (entityMapInfo.attributes.containsKey("angleRange")) {
            angleRangeList = parseRangeList("angleRange");
        }

        if (entityMapInfo.attributes.containsKey("angleOffset")) {
            // Builds a fan centered on 0: for 3 bullets and gap 10, mid is 1, the start is -10
            // (normalized), and the offsets are -10, 0, 10 after normalization. For 4 bullets the
            // even count shifts the start to -15, giving -15, -5, 5, 15.
            float angleGap = Float.parseFloat((String) entityMapInfo.attributes.get("angleOffset"));
            // The fan size is simultaneousBullets when above 1, otherwise the burst size, or 1 for
            // unlimited bursts.
            int totalBullets = (simultaneousBullets > 1) ? simultaneousBullets : ((maxBullets == -1) ? 1 : maxBullets);
            float mid = totalBullets / 2;
            float returnValue = Utility.normalizeAngle(0 - ((totalBullets % 2 == 0) ? mid - 0.5f : mid) * angleGap);
            angleOffsetList = new MultiValueList();
            for (int i = 0; i < totalBullets; i++) {
                angleOffsetList.add(new SingleFloat(Utility.normalizeAngle(i * angleGap + returnValue)));
            }

        }

        // Omnidirectional spawners replace any angle range with evenly spaced angles, one per
        // simultaneous bullet.
        if (((String) entityMapInfo.attributes.getOrDefault("omnidirectionalShoot", "false")).equals("true")) {
            omnidirectional = true;
            angleRangeList = createEvenSpread(simultaneousBullets);
        }

        bulletData.bulletDamage = getConfigFloat("bulletDamage");
        bulletData.lifeTimerDuration = this.getConfigFloat("lifeTime");
        bulletData.isChaser = Boolean.parseBoolean(getConfigString("isChaser"));
        bulletData.bulletHP = this.getConfigFloat("bulletHP");
        bulletData.applyGravity = Boolean.parseBoolean(getConfigString("applyGravity"));
        // Destroyable bullets get mode 1, all others mode 2.
        bulletData.destroyableMode = Boolean.parseBoolean(getConfigString("isBulletDestroyable")) ? 1 : 2;
        bulletData.chasingTime = getConfigFloat("chasingTimer");
        bulletData.killBulletOnPlayerCollision = Boolean.parseBoolean(getConfigString("killBulletOnPlayerCollision"));
        bulletData.applyVelocityBasedRotation = Boolean.parseBoolean(getConfigString("applyVelocityBasedRotation"));

        bulletData.gravity = getConfigFloat("gravity");

        bulletData.generateRipple = Boolean.parseBoolean(getConfigString("generateRipple"));
        String splash = getConfigString("inSplash");
        // "---" means no splash; a set splash frame is loaded now and its normalized path hashed
        // into the template.
        if (!splash.equals("---")) {
            String normalizePath = Utility.normalizePath(splash);
            SpriteVFX.loadSpriteFrame(normalizePath);
            bulletData.inSplashVfxId = PlatformService.hashAndStore(normalizePath);
        }
        splash = getConfigString("outSplash");
        if (!splash.equals("---")) {
            String normalizePath = Utility.normalizePath(splash);
            SpriteVFX.loadSpriteFrame(normalizePath);
            bulletData.outSplashVfxId = PlatformService.hashAndStore(normalizePath);
        }
        String anticipationString = getConfigString("anticipationVFX");

        if (!anticipationString.equals("---")) {
            anticipationVFX = VFXData.parseDescriptor(anticipationString);
            String anticipationTimeString = getConfigString("shootAfterAnticipationVFXTime");
            // "onEvent" makes firing wait for the anticipation VFX's event; any other value is a
            // duration parsed into the anticipation timer, which update starts as soon as the
            // effect is spawned.
            if (anticipationTimeString.equals("onEvent")) {
                shootOnEvent = true;
            } else {
                shootAfterAnticipationTimer = new Timer(Float.parseFloat(anticipationTimeString));
            }
        }
        String jumpAnim = getConfigString("jumpOverAnimation");
        // "NA" and a missing value both leave the jump-over animation at 0.
        if (jumpAnim != null && !jumpAnim.equals("NA")) {
            jumpOverAnim = PlatformService.hashAndStore(jumpAnim);
        }else{
            jumpOverAnim = 0;
        }

        String critDamageAnimCSV = getConfigString("critDmgOnlyAnimation");
        critDamageAnim = PlatformService.hashAndStore(critDamageAnimCSV);

        // The full animation string, commas included, is also looked up as a whole; a hit replaces
        // the impact VFX used when no per-animation list exists.
        String tempVFX = (String) impactConfig.values.get(animName);
        if (tempVFX != null) {
            String[] vfxNames = tempVFX.split("-");
            vfxOverride = vfxNames[PlatformService.nextIntBelow(vfxNames.length)];
        }
        impactVFX = VFXData.parseDescriptor(vfxOverride);

        String critDmgOnlyImpactVFXName = getConfigString("critDmgOnlyImpactVFX");
        // When the crit animation has no impact entry of its own, the configured crit-only impact
        // VFX name is used for critical hits.
        if (impactConfig.values.get(critDamageAnimCSV) == null) {
            tempVFX = critDmgOnlyImpactVFXName;
        }

        // Muzzle and sound entries are found under the animation name plus "Muzzle" or "Sound".
        String muzzle = (String) impactConfig.values.get(animName + "Muzzle");
        if (muzzle != null) {
            muzzleVFX = VFXData.parseDescriptor(muzzle);
        }
        if (animName.equals("saw")) {
            System.out.println("");
        }
        String sound = (String) impactConfig.values.get(animName + "Sound");
        if (sound != null) {
            impactSoundIds = new ArrayList();
            // Each "-" separated sound name is registered from the explosion audio folder under
            // its hash, and the hash is added to the list carried by bullets.
            String[] sounds = sound.split("-");
            for (int i = 0; i < sounds.length; i++) {
                SoundManager.registerSound(PlatformService.hashAndStore(sounds[i]), "audio/explosion/" + sounds[i] + ".ogg");
                impactSoundIds.add(PlatformService.hashAndStore(sounds[i]));
            }
        }
        critImpactVFX = VFXData.parseDescriptor(tempVFX);

        // A preset "30-50-30" is split into three integers, the first becoming the impact VFX id.
        String defaultValues = (String) bulletPresets.get(animName);
        if (defaultValues != null) {
            String[] values = defaultValues.split("-");
            bulletData.bulletImpactVFXId = Integer.parseInt(values[0]);
            bulletData.unusedIntO2 = Integer.parseInt(values[1]);
            bulletData.unusedIntP = Integer.parseInt(values[2]);
        }
        // The damage override replaces any configured bulletDamage for that animation name; later
        // updateDamage or overrides can still change it.
        Float dmageOverride = (Float) bulletDamageOverrides.get(animName);
        if (dmageOverride != null) {
            bulletData.bulletDamage = dmageOverride;
        }

        bulletData.flipYBasedOnDirection = Boolean.parseBoolean(getConfigString("flipYBasedOnDirection"));

        String impactCamShakeAnim = getConfigString("impactCamShakeAnim");
        // Comma-separated camera shake names become an array of hashes on the template.
        if (impactCamShakeAnim != null) {
            String[] camAnims = impactCamShakeAnim.split(",");
            int frames[] = new int[camAnims.length];
            for (int i = 0; i < camAnims.length; i++) {
                frames[i] = PlatformService.hashAndStore(camAnims[i]);
            }
            bulletData.camShakeAnimations = frames;
        }
        spawnFruitBomb = Boolean.parseBoolean(getConfigString("spawnFruitBomb"));
        spawnMine = Boolean.parseBoolean(getConfigString("spawnMine"));

    }

    /**
     * Same lookup as getConfigString, used by applyAttributeOverride to read the current value
     * before applying a "*" factor.
     */
    public final String getAttribute(String key) {
        return (String) entityMapInfo.attributes.getOrDefault(key, bulletConfig.values.get(key));
    }

    public final float getAttributeFloat(String key) {
        // "scale" is read from the live object instead of the attributes, so factors apply to the
        // current scale.
        switch (key) {
            case "scale":
                return getScaleX();
        }
        return Float.parseFloat((String) entityMapInfo.attributes.getOrDefault(key, bulletConfig.values.get(key)));
    }

    @Override
    public void onAdditiveVFXComplete(AdditiveVFX reference, int animId) {
        clearImpactVFXIfMatch(reference);
    }

    @Override
    public void onAdditiveVFXEvent(AdditiveVFX reference, int eventId, float value, String hitBox) {
        clearImpactVFXIfMatch(reference);
        clearAnticipationIfMatch(reference.UID, eventId);
    }

    @Override
    public void onCinematicEvent(String event, String[] parameters, Cinematic sender) {
        super.onCinematicEvent(event, parameters, sender);
        if (event.equalsIgnoreCase("activate")) {
            activate();
        } else if (event.equalsIgnoreCase("deactivate")) {
            setActive(false);
        } else if (event.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.resetDuration(Float.parseFloat(parameters[1]));
        } else if (event.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = Boolean.parseBoolean(parameters[1]);
        } else if (event.equalsIgnoreCase("followCamera")) {
            this.followCamera = parameters[1].equals("true");
        } else if (event.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        String spawnerForNextStage = getConfigString("bulletSpawnerToActivate");
        // Format "delay-name", for example "0.5-burst": after the delay, the spawner "burst" plus
        // nameSuffix fires once at each tracked bullet's position. A name of "null" disables the
        // link.
        String[] args = Utility.splitBy(spawnerForNextStage, "-");
        if (!args[1].equals("null")) {
            spawnedBullets = new ArrayList();
            float delay = Float.parseFloat(args[0]);
            spawnerLinkTimer = new Timer(delay);
            linkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(args[1]+nameSuffix);
            if (linkedSpawner == null) {
                linkedSpawner = (BulletSpawner) PolygonMap.bulletSpawnerMap.get(args[1]+nameSuffix);
            }
        }

        // The die-linked spawner is looked up only in the entity map and without the name suffix.
        String dieBulletSpawnerToActivate = (String) entityMapInfo.attributes.getOrDefault("dieBulletSpawnerToActivate", null);
        if (dieBulletSpawnerToActivate != null) {
            spawnedBullets = new ArrayList();
            dieLinkedSpawner = (BulletSpawner) PolygonMap.entityMap.get(dieBulletSpawnerToActivate);
        }
        String changeSpeed = getConfigString("changeSpeed");
        if (changeSpeed != null) {
            speedChanges = new DictionaryKeyValue();
            speedChangeTimes = new TreeSet();
            // Tracking spawned bullets is only enabled when a link, die link or speed schedule needs
            // them.
            spawnedBullets = new ArrayList();
            // Each entry is "delay|speed", or "delay-speed" when no "|" is present; delays add up,
            // so "1|2,0.5|0.5" schedules a factor of 2 at 1 and 0.5 at 1.5. Entries with speed
            // "null" are skipped.
            String[] changes = Utility.splitBy(changeSpeed, ",");
            float totalDelay = 0;
            for (int i = 0; i < changes.length; i++) {
                String[] nuggets = Utility.splitBy(changes[i], "\\|");
                if (nuggets.length == 1) {
                    nuggets = Utility.splitBy(changes[i], "-");
                }
                if (!nuggets[1].equals("null")) {
                    totalDelay += Float.parseFloat(nuggets[0]);
                    float newSpeed = Float.parseFloat(nuggets[1]);
                    // Delays of 0 produce the same total; the set keeps one time and the
                    // dictionary keeps the last factor for it.
                    speedChangeTimes.add(totalDelay);
                    speedChanges.put(totalDelay, newSpeed);
                }
            }
            // The first entry is moved out of the sorted set into the timer and the current key;
            // update consumes the rest.
            if (speedChangeTimes.size() > 0) {
                speedChangeKey = (Float) speedChangeTimes.first();
                speedChangeTimer = new Timer((Float) speedChangeTimes.first());
                speedChangeTimes.remove(speedChangeTimes.first());
            }

        }

        // Same format and handling as the speed schedule, but the values replace angularVelocity
        // instead of multiplying bullet velocity.
        String changeAngularSpeed = getConfigString("changeAngularSpeed");
        if (changeAngularSpeed != null) {
            angularChanges = new DictionaryKeyValue();
            angularChangeTimes = new TreeSet();
            String[] changes = Utility.splitBy(changeAngularSpeed, ",");
            float totalDelay = 0;
            for (int i = 0; i < changes.length; i++) {
                String[] nuggets = Utility.splitBy(changes[i], "\\|");
                if (nuggets.length == 1) {
                    nuggets = Utility.splitBy(changes[i], "-");
                }
                if (!nuggets[1].equals("null")) {
                    totalDelay += Float.parseFloat(nuggets[0]);
                    float newSpeed = Float.parseFloat(nuggets[1]);
                    angularChangeTimes.add(totalDelay);
                    angularChanges.put(totalDelay, newSpeed);
                }
            }
            if (angularChangeTimes.size() > 0) {
                angularChangeKey = (Float) angularChangeTimes.first();
                angularChangeTimer = new Timer((Float) angularChangeTimes.first());
                angularChangeTimes.remove(angularChangeTimes.first());
            }

        }

        // The muzzle bone is searched in the parent's skeleton, so it only resolves when the
        // parent has a spine animation.
        if (muzzleBoneName != null && parent != null && parent.animation != null && parent.animation.spineSkeleton != null) {
            muzzleBone = parent.animation.spineSkeleton.skeleton.findBone(muzzleBoneName);
        }

        // The thunder and tether settings are parsed even when the feature is off, so their CSV
        // values must be numeric in every case.
        boolean spawnTargetedThunder = Boolean.parseBoolean(getConfigString("spawnTargetedThunder"));
        int thunderZone = Integer.parseInt(getConfigString("targetedThunderRadius"));
        int thunderDamage = Integer.parseInt(getConfigString("targetedThunderDamage"));
        String thunderAnim = getConfigString("targetedThunderAnim");
        String thunderImpact = getConfigString("targetedThunderImpact");
        float thunderCooldown = getConfigFloat("targetedThunderCooldown");
        if (spawnTargetedThunder) {
            targetedThunder = new TargetedThunder(thunderZone, thunderDamage, TargetedThunder.types.valueOf(getConfigString("targetedThunderType")), thunderAnim, thunderImpact, thunderCooldown);
        }


        boolean spawnTetherPowerUp = Boolean.parseBoolean(getConfigString("spawnTetherPowerUp"));
        int tetherRadius = Integer.parseInt(getConfigString("tetherTargetRadius"));
        int damage = Integer.parseInt(getConfigString("tetherDamagePerSecond"));
        String tetherAnimName = getConfigString("tetherAnim");
        String tetherBulletAnimName = getConfigString("tetherBulletAnim");
        float desiredDistance = getConfigFloat("tetherCooldown");
        float tetherAttackDuration = getConfigFloat("tetherAttackDuration");
        if (spawnTetherPowerUp) {
            BitmapCacher.loadTether();
            tetherPowerUp = new TetherPowerUp(this, tetherRadius, damage, tetherAnimName, tetherBulletAnimName, TetherPowerUp.types.valueOf(getConfigString("tetherPowerUpType")), desiredDistance, tetherAttackDuration);
            PolygonMap.getInstance().addEntity(tetherPowerUp);
        }

        // Damage is split over the spawn interval only now, after every override and link is in
        // place; the linked spawner's damage is set by the same call.
        updateDamage(false, spawnTimer.getDurationSeconds());
        // Flags the parent while this spawner aims at the player.
        if(parent!=null&& targetPlayer){
            parent.spawnerTargettingPlayer = true;
        }
    }

    @Override
    public void onDestroy() {
        // With destroyBulletsOnDie, every custom bullet receives the destroy event before the
        // parent class runs its own teardown.
        if (destroyBulletsOnDie) {
            destroyAllBullets();
        }
        super.onDestroy();
    }

    @Override
    public void onExternalEvent(int eventId, Entity sender) {
        super.onExternalEvent(eventId, sender);
    }

    @Override
    public void onFireVFXComplete(FireVFX reference, int animId) {
        clearImpactVFXIfMatch(reference);
    }

    @Override
    public void onFireVFXEvent(FireVFX reference, int eventId, float value, String hitBox) {
        clearImpactVFXIfMatch(reference);
    }

    @Override
    public void onParentBoneInitialized() {
        super.onParentBoneInitialized();
        if (parentBone.toString().toLowerCase().contains("shootanimbone")) {
            shootBone = parentBone;
        } else {
            Bone b = parentBone;
            boolean found = false;
            while (b.getParent() != null && !found) {
                Bone temp = b.getParent();
                if (temp.toString().toLowerCase().contains("shootanimbone")) {
                    found = true;
                    shootBone = temp;
                    break;
                }
                b = temp;
            }
        }
        Debug.log("Done..");
    }

    @Override
    public void onSpriteVFXComplete(SpriteVFX reference, int animId) {
        clearImpactVFXIfMatch(reference);
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String activatorID, float value) {
        if (activatorID.equals("angularVelocity")) {
            angularVelocity = value;
        }
        if (activatorID.equalsIgnoreCase("activate")) {
            if (value == 1) {
                activate();
            } else {
                setActive(false);
            }
        }

        if (activatorID.equalsIgnoreCase("activationTimer")) {
            // A value of exactly 1 is ignored for the activation timer; any other value replaces
            // the duration, and a running timer is ended again afterwards.
            if (value != 1 && activationTimer != null) {
                boolean running = activationTimer.isRunning();
                activationTimer.resetDuration(value);
                if (running) {
                    activationTimer.end();
                }
            }
        }

        if (activatorID.equalsIgnoreCase("spawnInterval")) {
            spawnTimer.resetDuration(value);
        } else if (activatorID.equalsIgnoreCase("targetPlayer")) {
            this.targetPlayer = value == 1;
        } else if (activatorID.equalsIgnoreCase("destroyAllBullets")) {
            destroyAllBullets();
        }
    }

    @Override
    public void onVFXComplete(VFX reference, int animId) {
        clearImpactVFXIfMatch(reference);
    }

    @Override
    public void onVFXEvent(VFX reference, int eventId, float value, String hitBox) {
        clearImpactVFXIfMatch(reference);
        clearAnticipationIfMatch(reference.UID, eventId);
    }

    /**
     * Parses a comma list where "a-b" is a range and a bare number is a fixed value: "2-5,8" gives
     * an integer range 2..5 and 8. An "f" in either bound gives a float range, and Java's parser
     * accepts that suffix. Returns null when the key is in neither source.
     */
    public final MultiValueList parseRangeList(final String key) {
        MultiValueList list = new MultiValueList();
        String listOrig = (String) entityMapInfo.attributes.getOrDefault(key, bulletConfig.values.get(key));
        if (listOrig == null) {
            return null;
        }
        String[] values = listOrig.split(",");
        for (int i = 0; i < values.length; i++) {
            String temp = values[i];
            // "-" is the range separator, so a single negative number such as "-5" splits into an
            // empty first bound and fails to parse.
            if (temp.contains("-")) {
                String[] parts = temp.split("-");
                if (parts[0].toLowerCase().contains("F".toLowerCase()) || parts[1].toLowerCase().contains("F".toLowerCase())) {
                    list.add(new RangeFloat(parts[0], parts[1]));
                } else {
                    list.add(new RangeInt(parts[0], parts[1]));
                }
            } else {
                list.add(new SingleFloat(temp));
            }
        }
        return list;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        // Set each paint and cleared at the end of update, so it reports whether a paint has run
        // since the last update.
        painted = true;

        if (spawnChainLightning) {
            chainLightning.paintBolts(polygonSpriteBatch, point);
        }

        if (Debug.debugDraw) {
            drawBounds(polygonSpriteBatch, point);
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 25, position.y - point.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixel(polygonSpriteBatch, position.x - point.x - 3, position.y - point.y - 3, 6, 6, 255, 0, 255, 255);
            if (pathWay != null) {
                pathWay.debugDraw(polygonSpriteBatch, point);
            }

            drawDirection(polygonSpriteBatch, point);
            if(!nameSuffix.equals("")){
                Bitmap.drawStringOffset(polygonSpriteBatch, ""+nameSuffix, this.position.x, this.position.y, point);
            }
        }

        if (targetedThunder != null) {
            targetedThunder.paint(polygonSpriteBatch, point);
        }


    }

    /**
     * NORMAL mode: index 5 of 5 slots wraps to 0. REVERSE mode bounces: the index sequence
     * 0,1,2,3,4 is followed by 4,3,2,1,0 then 0,1,..., so each end slot is used twice in a row.
     */
    public final void advanceOffset() {
        if (offsetMode == OFFSET_NORMAL) {
            if (offsetIndex == offsetBulletCount) {
                offsetIndex = 0;
            }
        } else {
            if (offsetIndex == -1) {
                offsetStep = 1;
                offsetIndex = 0;
            } else if (offsetIndex == (offsetBulletCount)) {
                offsetStep = -1;
                offsetIndex = offsetBulletCount - 1;
            }
        }
    }

    public void setDamagePerSecond(float damagePerSecond) {
        this.damagePerSecond = damagePerSecond;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // The spawner marks itself global before deferring to the parent class's update check.
        isGlobalEntity = true;
        return super.shouldUpdateObject(rect);
    }

    @Override
    public boolean onCollision(final GameObject other) {
        return false;
    }

    @Override
    public void animationEvent(int eventId, float value, String hitBoxId) {

    }

    @Override
    public void reset() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void updateObjectBounds() {
        try {
            left = position.x - boundsWidth / 2;
            right = position.x + boundsWidth / 2;
            top = position.y - boundsHeight / 2;
            bottom = position.y + boundsHeight / 2;
        }catch (Exception e){
            Debug.log("ID ................ "+ID);
            e.printStackTrace();
        }
    }

    /**
     * Runs once, on the first update, to tell the parent where this spawner aims; parents with
     * entity ID 100 are skipped and omnidirectional spawners report 270.
     */
    public final void updateSpawnAngle() {
        if (parent.ID == 100) {
            return;
        }
        if (omnidirectional) {
            parent.spawnerTargetAngle = 270;
            return;
        }
        if (simultaneousBullets < 2) {
            // Single-bullet spawners preview with the alternate read cursors, so the firing
            // sequence read by nextValue is not advanced.
            float mid = 0;
            if (angleRangeList != null) {
                mid = angleRangeList.nextAltValue() + (addSelfRotation ? rotation : 0);
            }

            if (angleOffsetList != null) {
                mid = mid + angleOffsetList.nextAltValue() + ((addSelfRotation) ? rotation : 0f);
            }

            parent.spawnerTargetAngle = mid;
        } else {
            float mid = 0f;
            // Multi-bullet spawners report the middle of the angle range; the angle offset fan is
            // centered on 0, so it adds only the self rotation.
            if (angleRangeList != null) {
                mid = angleRangeList.getMiddleValue() + ((addSelfRotation) ? rotation : 0);
            }
            if (angleOffsetList != null) {
                mid = mid + 0 + ((addSelfRotation) ? rotation : 0f);
            }

            mid = Utility.normalizeAngle(mid);

            parent.spawnerTargetAngle = mid;
        }
    }

    /**
     * Builds the static preset and damage-override tables the first time any spawner is
     * constructed; later constructions reuse them until clearPresets.
     */
    public final void initBulletPresets() {
        if (bulletPresets == null) {
            bulletPresets = new DictionaryKeyValue();
            bulletPresets.put("enemyMachineGun", "30-50-30");
            bulletPresets.put("enemyMachineGun1", "30-50-30");
            bulletPresets.put("enemyMachineGun2", "30-50-30");
            bulletPresets.put("enemyMachineGun3", "30-50-30");
            bulletPresets.put("enemyMachineGun4", "30-50-30");

            bulletPresets.put("enemyRocketLauncher", "80-50-50");
            bulletPresets.put("enemyRocketLauncher1", "80-50-50");
            bulletPresets.put("enemyRocketLauncher2", "80-50-50");
            bulletPresets.put("enemyRocketLauncher3", "80-50-50");
            bulletPresets.put("enemyRocketLauncher4", "80-50-50");


            bulletPresets.put("playerbazooka1", "100-80-50");
            bulletPresets.put("playerbazooka2", "100-80-50");
            bulletPresets.put("playerbazooka3", "100-80-50");

            bulletPresets.put("playerGatlingGun1", "50-50-50");
            bulletPresets.put("playerGatlingGun2", "50-50-50");
            bulletPresets.put("playerGatlingGun3", "50-50-50");

            bulletPresets.put("playerKnife1", "30-30-30");
            bulletPresets.put("playerKnife2", "30-30-30");
            bulletPresets.put("playerKnife3", "30-30-30");

            bulletPresets.put("playerMachineGun1", "50-30-50");
            bulletPresets.put("playerMachineGun2", "50-30-50");
            bulletPresets.put("playerMachineGun3", "50-30-50");

            bulletPresets.put("playerRocketLauncher1", "100-80-50");
            bulletPresets.put("playerRocketLauncher2", "100-80-50");
            bulletPresets.put("playerRocketLauncher3", "100-80-50");

            bulletDamageOverrides = new DictionaryKeyValue();
            bulletDamageOverrides.put("enemyMachineGun", 2f);
            bulletDamageOverrides.put("enemyMachineGun1", 2f);
            bulletDamageOverrides.put("enemyMachineGun2", 2f);
            bulletDamageOverrides.put("enemyMachineGun3", 2f);
        }
    }

    @Override
    public void update() {
        if(spawnChainLightning) {
            chainLightning.updateChain();

            if(chainLightningTimer.tick()){
               GameObject enemy = PolygonMap.getInstance().getNearestEnemy(ViewGameplay.getPlayerJA4(), null);
               if(enemy!= null){
                   chainLightning.startChain(enemy);
               }
            }
        }

        if (targetedThunder != null) {
            targetedThunder.position.x = position.x;
            targetedThunder.position.y = position.y;
            targetedThunder.update();
        }

        updateCollision();
        saveOldParameters();

        // angularVelocity 2 turns the spawner by 2 degrees per update, normalized after each step.
        rotation += angularVelocity;
        rotation = Utility.normalizeAngle(rotation);
        // Captured on first use, then applied each update with the same math as onCameraUpdate.
        if (followCamera) {
            captureCameraReference();
            float scaleX = (CameraController.getWidth() / initialCameraWidth);
            float changeX = this.cameraOffsetX * scaleX;
            position.x = CameraController.getX() - changeX;

            float scaleY = CameraController.getHeight() / initialCameraHeight;
            float changeY = this.cameraOffsetY * scaleY;
            position.y = CameraController.getY() - changeY;
        }

        if (pathWay != null) {
            moveAlongPath();
        }

        // A parent bone overrides the camera and path placement; rotation follows the bone's world
        // or local rotation, offset by rotationBoneOffset.
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {

                if(useWorldRotation)
                rotation = rotationBoneOffset - parentBone.getWorldRotationX();
                else
                rotation = rotationBoneOffset - parentBone.getRotation();
            }
        }

        // Player spawners tick faster with the player's attack speed bonus, capped so one shot
        // takes at least spawnSpeedFactor * 60 updates: a 30-frame interval with a step of 10 is
        // capped to 30 / 5.1, about 5.88 per update.
        float timeDelta = this.deltaTime + ViewGameplay.getPlayerJA4().getAttackSpeedBonus(this);
        if(playerBullets) {
            if (spawnTimer.getDurationFrames() / timeDelta < (spawnSpeedFactor * 60)) {
                timeDelta = spawnTimer.getDurationFrames() / (spawnSpeedFactor * 60);
            }
        }else{
            // Enemy spawner timers advance by exactly 1 per update, ignoring the frame delta and
            // the attack bonus.
            timeDelta = 1;
        }
        // After a timed anticipation VFX, the anticipation timer hands over to the spawn timer.
        if (shootAfterAnticipationTimer != null && shootAfterAnticipationTimer.tickBy(timeDelta)) {
            shootAfterAnticipationTimer.stop();
            spawnTimer.start(true);
        }


        if (spawnTimer.tickBy(timeDelta)) {
            shoot();
        }

        updateChildren();
        if (linkedSpawner != null && spawnerLinkTimer != null) {
            // When the link timer fires, the linked spawner is moved to each tracked bullet in
            // turn and fires there once.
            if (spawnerLinkTimer.tick()) {
                for (int i = 0; i < spawnedBullets.size(); i++) {
                    CustomBullet customBullet = (CustomBullet) spawnedBullets.get(i);
                    Point bulletPosition = customBullet.position;
                    linkedSpawner.position.x = bulletPosition.x;
                    linkedSpawner.position.y = bulletPosition.y;
                    linkedSpawner.triggerShoot(name);
                }
                spawnerLinkTimer.stop();
                // The tracked list is cleared, and any pending removal finished, only when the
                // speed schedule is absent or has already run at least as long; otherwise the
                // speed branch does it later.
                if (speedChangeTimer == null || spawnerLinkTimer.getElapsedFrames() >= speedChangeTimer.getElapsedFrames()) {
                    spawnedBullets.clear();
                    if (pendingRemoval) {
                        setRemoveSuper(true);
                    }
                }
            }
        }

        if (dieLinkedSpawner != null) {
            ArrayList temp = new ArrayList();
            for (int i = 0; i < spawnedBullets.size(); i++) {

                CustomBullet customBullet = (CustomBullet) spawnedBullets.get(i);

                // Bullets about to be removed make the die-linked spawner fire at their last
                // position, then leave the tracked list.
                if (customBullet.shouldRemove()) {
                    temp.add(spawnedBullets.get(i));
                    // The linked spawner is moved to the bullet's position.
                    dieLinkedSpawner.position.set(customBullet.position);
                    dieLinkedSpawner.triggerShoot(name);
                }

                spawnedBullets.removeAll(temp);
            }
        }

        // Each tick multiplies every tracked bullet's velocity by the factor stored for the
        // current cumulative time.
        if (speedChangeTimer != null && speedChangeTimer.tick()) {
            for (int i = 0; i < spawnedBullets.size(); i++) {
                CustomBullet customBullet = (CustomBullet) spawnedBullets.get(i);
                // speedChangeKey is the lookup key into speedChanges. It must stay the exact
                // float that was stored, or the get returns null and unboxing throws.
                customBullet.velocity.x *= (Float) speedChanges.get(speedChangeKey);
                customBullet.velocity.y *= (Float) speedChanges.get(speedChangeKey);
            }

            if (speedChangeTimes.size() > 0) {
                float nextTime = (Float) speedChangeTimes.first();
                // Continuing the "1|2,0.5|0.5" example: after the tick at 1, the timer is reset to
                // 1.5 - 1 = 0.5 and the key becomes 1.5.
                speedChangeTimes.remove(speedChangeTimes.first());
                // The next duration is the gap to the next cumulative total, which becomes the
                // new dictionary key.
                speedChangeTimer.resetDuration(nextTime - speedChangeKey);
                speedChangeKey = nextTime;
            } else {
                speedChangeTimer.stop();
                // When the schedule ends, the tracked list is cleared and a pending removal
                // finished only if no link timer exists or the schedule ran longer.
                if (spawnerLinkTimer == null || speedChangeTimer.getElapsedFrames() > spawnerLinkTimer.getElapsedFrames()) {
                    spawnedBullets.clear();
                    if (pendingRemoval) {
                        setRemoveSuper(true);
                    }
                }
            }
        }

        if (angularChangeTimer != null && angularChangeTimer.tick()) {
            // Each tick replaces angularVelocity with the value stored for the current cumulative
            // time, then times the gap to the next entry.
            angularVelocity = (Float) angularChanges.get(angularChangeKey);

            if (angularChangeTimes.size() > 0) {
                float nextTime = (Float) angularChangeTimes.first();
                angularChangeTimes.remove(angularChangeTimes.first());
                angularChangeTimer.resetDuration(nextTime - angularChangeKey);
                angularChangeKey = nextTime;
            } else {
                angularChangeTimer.stop();
            }
        }

        // While the shoot animation plays, its bone's position and scale are copied onto the
        // parent's shoot bone, so the parent's rig shows the recoil.
        if (shootBone != null && animationPlaying) {
            skeletonAnimation.update();

            shootBone.setX(shootAnimBone.getX());

            shootBone.setY(shootAnimBone.getY());

            shootBone.setScale(shootAnimBone.getScaleX(), shootAnimBone.getScaleY());
        }

        // A finished activation period restarts the burst, showing the anticipation VFX first when
        // configured; when spawning the VFX returns null, firing starts at once.
        if (activationTimer.tick() && !spawnTimer.isRunning() && !activationDelayTimer.isRunning()) {
            bulletsFired = 0;
            if (hasAnticipationVFX()) {

                VFXData vfx = anticipationVFX;
                anticipationEffect = VFXData.spawn(vfx, position.x, position.y, true, 1, rotation, 1.0f, false, this, false, null);
                if (anticipationEffect == null) {
                    spawnTimer.start(true);
                } else if (!shootOnEvent) {
                    shootAfterAnticipationTimer.end();
                }

            } else {
                spawnTimer.start(true);
            }
        }

        // Same handover as above for the delay timer that activate ends, stopped first so it fires
        // only once.
        if (activationDelayTimer.tick()) {
            activationDelayTimer.stop();
            if (hasAnticipationVFX()) {

                VFXData vfx = anticipationVFX;
                anticipationEffect = VFXData.spawn(vfx, position.x, position.y, true, 1, rotation, 1.0f, false, this, false, null);
                if (anticipationEffect == null) {
                    spawnTimer.start(true);
                } else if (!shootOnEvent) {
                    shootAfterAnticipationTimer.end();
                }

            } else {
                spawnTimer.start(true);
            }
        }
        painted = false;
        // Deferred to the first update so the angle lists and parent links set up earlier are
        // already in place.
        if (!angleInitialized) {
            angleInitialized = true;
            updateSpawnAngle();
        }
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        if (dtheta == 0 && dy == 0 && dx == 0) return;
        if (parentBone != null) return;
        saveOldParameters();
        float tempx, tempy;
        position.x += dx;
        position.y += dy;
        // The affine result minus the translated position is the extra shift caused by the
        // rotation, added on the lines below.
        tempx = Utility.affineX(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        tempy = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
        dx = tempx - position.x;
        dy = tempy - position.y;

        if (rotateWithParent) {
            rotation = rotation + dtheta;
        }

        position.x += dx;
        position.y += dy;
        if (PolygonMap.getInstance() != null && gameObject != null) {
            PolygonMap.getInstance().updateEntityBounds(this);
        }
        updateChildren();
    }

    @Override
    public void onSwitchEvent(Switch_v2 sender, String activatorID, String value) {
        if (activatorID.equalsIgnoreCase("followCamera")) {
            this.followCamera = value.equals("true");
        }
    }

    @Override
    public void delayedUpdate() {

    }

    /**
     * A fixed value in a MultiValueList, returned unchanged on every read.
     */
    public class SingleFloat implements MultiValueElement {

        public float value;

        public SingleFloat(float angle) {
            this.value = angle;
        }

        public SingleFloat(String part) {
            this.value = Float.parseFloat(part);
        }

        @Override
        public float getValue() {
            return value;
        }

    }

    /**
     * A random float between min and max; the upper bound passed is max + 0.1.
     */
    public class RangeFloat implements MultiValueElement {
        public float min, max;

        public RangeFloat(String first, String second) {
            min = Float.parseFloat(first);
            max = Float.parseFloat(second);
        }

        @Override
        public float getValue() {
            return PlatformService.nextFloatInRange(min, max + 0.1f);
        }
    }

    /**
     * A random integer between min and max; the upper bound passed is max + 1.
     */
    public class RangeInt implements MultiValueElement {
        public int min, max;

        public RangeInt(String first, String second) {
            min = Integer.parseInt(first);
            max = Integer.parseInt(second);
        }

        @Override
        public float getValue() {
            return PlatformService.nextIntInRange(min, max + 1);
        }
    }

    public interface MultiValueElement {
        float getValue();
    }

    /**
     * An ordered list of value sources read round-robin by two independent cursors: readIndex for
     * firing and altReadIndex for previews, so previews do not shift the shot sequence.
     */
    public class MultiValueList {
        public ArrayList elements;
        public int readIndex, altReadIndex;

        public void add(MultiValueElement value) {
            if (elements == null) {
                elements = new ArrayList();
            }
            elements.add(value);
        }

        /**
         * For an even count, the two middle values are averaged, with the lower one shifted by
         * -360 when above 270, so 350 and 10 average to 0 instead of 180. For an odd count, the
         * middle value is returned directly.
         */
        public float getMiddleValue() {
            if (elements.size() % 2 == 0) {
                int mid = elements.size() / 2 - 1;
                int upperMid = elements.size() / 2;
                float start = ((MultiValueElement) elements.get(mid)).getValue();
                start = start > 270 ? start - 360 : start;
                float end = ((MultiValueElement) elements.get(upperMid)).getValue();
                return Utility.normalizeAngle((start + end) / 2);
            } else {
                return ((MultiValueElement) elements.get(elements.size() / 2)).getValue();
            }
        }

        /**
         * Returns the current element's value and wraps the cursor after the last, so with three
         * elements the reads go 0, 1, 2, 0.
         */
        public float nextValue() {
            MultiValueElement element = (MultiValueElement) this.elements.get(this.readIndex);
            this.readIndex++;
            if (this.readIndex >= this.elements.size()) {
                this.readIndex = 0;
            }
            return element.getValue();
        }

        public float nextAltValue() {
            MultiValueElement element = (MultiValueElement) this.elements.get(this.altReadIndex);
            this.altReadIndex++;
            if (this.altReadIndex >= this.elements.size()) {
                this.altReadIndex = 0;
            }
            return element.getValue();
        }
    }
}
