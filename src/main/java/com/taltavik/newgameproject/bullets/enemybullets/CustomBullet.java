/*
 * A pooled, data-driven bullet whose behaviour is set by a BulletData record. generateBullet takes
 * an instance from the static pool, initialize resets it and copies the record, then registers it
 * with the enemy or player bullet list. Each update picks one movement mode: falling, bouncing,
 * chasing, projectile, or straight or bone-attached. It then applies rotation, terrain checks,
 * Y-flip, skeleton refresh, collision, life timer, warning indicator and player attraction. State
 * shared between instances lives in the static pool, configAttributes, the Spine-collision table
 * and CustomBulletManager's caches. initSpineCollisionTable must run before initialize, and
 * onDestroy returns the bullet and its trails to their pools.
 */
package com.taltavik.newgameproject.bullets.enemybullets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.bullets.BitmapTrail;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.newgameproject.bullets.BulletTrailMetaData;
import com.taltavik.newgameproject.bullets.BulletTrailPool;
import com.taltavik.newgameproject.bullets.BulletUtils;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class CustomBullet extends Bullet {
    public static final int SAW_LEFT = PlatformService.hashString("saw_left");
    public static final int SAW_RIGHT = PlatformService.hashString("saw_right");
    /**
     * Both thresholds are used by updateWaterCollisionVariables. Leaving the water box by more
     * than 50 px ends water contact. Leaving it by more than 1000 px ends contact without the exit
     * splash and sound.
     */
    private static final float OUT_SIDE_WATER_THRESHOLD_HUGE = 1000;
    private static final float OUT_SIDE_WATER_THRESHOLD = 50;
    public static final int BULLET_11 = PlatformService.hashString("enemyBullet11");
    /**
     * Loaded once by loadConstantsFromConfig and shared by all instances. It supplies the chaser
     * angular velocities and the values passed to setCommomConfigValues.
     */
    public static ConfigrationAttributes configAttributes;
    /**
     * Scratch buffer shared by every instance in paintFromCache. Cached vertex data is copied in,
     * and the x,y of each 5-float vertex is transformed in place before drawing.
     */
    private static float[] vertices = new float[100];
    /**
     * Filled from generateBullet via obtain, refilled by onDestroy via release, and emptied and
     * nulled by _deallocateStatic. It must be assigned again before generateBullet is used.
     */
    public static ObjectPool pool;
    /**
     * Keyed by hashed animation id; only the presence of a key matters. initialize reads it
     * without a null check, so initSpineCollisionTable has to have run first.
     */
    public static DictionaryKeyValue<Integer, Integer> needExactCollisionFromSpineTable;
    /**
     * Passed to every animation.refresh call in update; initialize sets it true only when the
     * animation id equals the energyBall3 hash.
     */
    public boolean dontApplyTimeLines;
    public boolean applyGravity = false;
    public BulletSpawner dieBulletSpawnerToActivate;
    /**
     * Scale snapshot taken at the end of initialize and during skeleton caching. It is used as the
     * width multiplier when trails are built in animationEvent.
     */
    private float oldScale;
    public boolean ignoreTerrain;
    /**
     * Holds the real world position while update poses the skeleton at the origin for caching, so
     * a trail built during that refresh can start at the right place.
     */
    Point oldPos = new Point();
    /**
     * Re-entry guard: a call to _deallocateClass that arrives while one is in progress returns
     * immediately.
     */
    boolean blockDeallocation = false;
    int hashForenergyBall3 = PlatformService.hashString("energyBall3");
    /**
     * Default length of a chaser's straight initial push, used when BulletData gives none.
     * chaserCurrentTime grows by deltaTime*16 per update, so with deltaTime 1 the push lasts
     * 300/16, about 19 updates.
     */
    private int INITIAL_FORCE_TIME_MS = 300;
    /**
     * Default initial push speed, used when BulletData.initialForceSpeed is 0.
     */
    private int INITIAL_FORCE_SPEED = 10;
    private boolean doFlipY = true;
    private BulletTrailMetaData metaData;
    private BitmapTrail trail;
    /**
     * One trail per listed bone for player bullets, built from trailEffect events. All are
     * updated, drawn and released alongside the single enemy trail.
     */
    private ArrayList<BitmapTrail> playerBulletTrails = new ArrayList<>();
    /**
     * Glow attachment and slot pairs toggled in update by the active abilities; update only
     * touches a slot that is non-null.
     */
    private Attachment glow1;
    private Slot glowSlot1;
    private Attachment glow2;
    private Slot glowSlot2;
    private Attachment glow3;
    private Slot glowSlot3;
    private Attachment glow4;
    private Slot glowSlot4;
    private Attachment glowAdditive1;
    private Slot glowSlotAdditive1;
    /**
     * The same BulletData object passed to initialize, not a copy. initializeChaser and
     * animationEvent write fields back into it (force speed and time, trail name, bones, point
     * count, drawOrder).
     */
    private BulletData bulletData;
    float rotationLastFrame = 0;
    private VFX markerVFX;
    /**
     * Separate skeleton drawn alongside the bullet; its completion callback hides it.
     */
    private SpineSkeleton warningIndicator;
    private boolean warningIndicatorPositionSet;
    /**
     * Grows by decelerationX/10 each update and is the step used to move velocity.x toward zero;
     * initialize resets it to 0.
     */
    private float lerpVelXToZero = 0;
    private float decelerationX = 0;
    /**
     * Null when lifeTimerDuration is negative; otherwise the bullet is killed when it expires.
     */
    private Timer bulletLifeTimer;
    private Timer chaserRandomTargetTimer;
    private Timer chaseTimer;
    /**
     * Integer time counter for the chaser's initial push; the int cast truncates each increment
     * (deltaTime 0.5 adds 8).
     */
    private int chaserCurrentTime;
    private Entity chaserTarget;
    /**
     * Camera point picked when the chase timer expires; the bullet then turns toward it until the
     * random target timer ends.
     */
    private Point chaserRandomTargetPoint;
    /**
     * Cruising speed restored after the initial push, because chaseTarget overwrites movementSpeed
     * with initialForceSpeed during the push.
     */
    private float temp_movementSpeed;
    private float chaserAngularVelocity;
    private Timer fallingDestroyTimer;
    /**
     * Makes a trailEffect event build trails only once per use; onDestroy clears it.
     */
    private boolean trailActive;
    private boolean showWarningIndicator;
    /**
     * Reused by delayedUpdate to pass the UIDs that retargeting must skip, so no list is allocated
     * per call.
     */
    private ArrayList<Integer> excludeList;
    private boolean isBouncing;
    /**
     * A ground polygon the bullet rides vertically. update adds its lastDeltaY and drops it once
     * the bullet's x leaves the polygon's x range.
     */
    private CollisionPoly ownerGroundCollider;
    /**
     * Running after the bullet leaves water, so onCollision_Water ignores water for its duration.
     */
    private Timer waterIgnoreTimer = new Timer(0.25f);
    /**
     * Limits splash effects and sound to one per 0.5 timer period for both entering and leaving
     * water.
     */
    private Timer waterSplashIgnoreTimer = new Timer(0.5f);
    private WaterGameObject currentWater;
    private boolean isInWater;
    /**
     * Chosen at random per use when randomRotationDirection is set. It makes applyRotation use
     * lerpAngleShortest instead of lerpAngleWrap.
     */
    private boolean lerpAngleWithLongerDelta;
    /**
     * The default non-additive animation, built once in the constructor. initialize can return to
     * it after a use with the additive or a custom skeleton, and _deallocateClass disposes it.
     */
    private Animation nonVFXAnim;

    public CustomBullet() {
        super(610, 2);

        // Both animations are built once per pooled instance; initialize only switches between
        // them, except for custom skeleton resources.
        additiveAnimation = new SkeletonAnimation(this, BitmapCacher.customBulletAdditiveResources, true);
        animation = new SkeletonAnimation(this, BitmapCacher.customBulletResources, true);
        nonVFXAnim = animation;

        warningIndicator = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
            }

            @Override
            public void animationEventOfSkeleton(int eventId, float value, String stringEvent) {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int animationId) {

                // Fires only for non-looped indicators. A looped indicator (loop -1) stays until
                // paint or paintFromCache hides it.
                showWarningIndicator = false;
            }
        }, BitmapCacher.warningIndicatorResources);
        // Must come before setCommomConfigValues, which receives configAttributes and would
        // otherwise get null on first construction.
        loadConstantsFromConfig();
        excludeList = new ArrayList<>();
        setCommomConfigValues(configAttributes);
        loadGlowSlotsAndAttachments();
    }

    /**
     * Calls _deallocateClass on every non-null pooled bullet in each list of pool.entries, clears
     * each list and the pool, then drops the pool.
     */
    public static void _deallocateStatic() {
        if (pool != null) {
            Object[] keys = pool.entries.values();
            // Bounded by entries.size() rather than the length of the values array.
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList list = (ArrayList) keys[i];
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j) != null)
                        ((CustomBullet) list.get(j))._deallocateClass();
                }
                list.clear();
            }
            pool.clear();
        }
        pool = null;
    }

    /**
     * Resets only the pool and the collision table; configAttributes stays loaded across calls.
     */
    public static void _initStatic() {
        pool = null;
        needExactCollisionFromSpineTable = null;
    }

    private void applyGravityForProjectile() {
        // Adds 1.2 per unit of deltaTime, so ten updates at deltaTime 1 add 12 to velocity.y.
        velocity.y += deltaTime * 1.2f;
    }

    private void applyRotation() {
        if (applyVelocityBasedRotation) {
            float vyDb = velocity.y;

            // Heading in degrees, offset by 180 to match the movement convention where rotation 0
            // moves toward -x. Velocity (-1,0) gives -180+180 = 0; velocity (1,0) gives 180.
            float targetAngle = -MathUtils.atan2(vyDb, velocity.x) * (57.295776f) + 180;

            if (lerpAngleWithLongerDelta) {
                // Both branches ease toward the target by deltaTime*0.05 per update; they differ
                // only in which angle helper picks the turning path.
                rotation = Utility.normalizeAngle(Utility.lerpAngleShortest(rotation, targetAngle, deltaTime * 0.05f));
            } else {
                rotation = Utility.normalizeAngle(Utility.lerpAngleWrap(rotation, targetAngle, deltaTime * 0.05f));
            }
        }
    }

    private void chaseTarget() {
        // Phase one is a straight push along the current rotation at initialForceSpeed. Afterwards
        // the bullet homes on its target, flies straight if the target is dead or untargetable, or
        // turns toward a random camera point after the chase timer expires.
        chaserCurrentTime = (int) (chaserCurrentTime + deltaTime * 16);
        if (chaserCurrentTime < this.bulletData.initialForceTime) {
            movementSpeed = this.bulletData.initialForceSpeed;
            // Rotation 0 moves toward -x and rotation 90 toward +y, the same convention used by
            // applyRotation and bounceBullet.
            position.x += -movementSpeed * Utility.cosDeg(rotation) * deltaTime;
            position.y += movementSpeed * Utility.sinDeg(rotation) * deltaTime;
        } else {

            movementSpeed = temp_movementSpeed;
            if (chaserTarget.currentHP <= 0 || !chaserTarget.targetable) {
                // A dead or untargetable target freezes steering: velocity becomes the unit
                // direction of the current rotation and the bullet moves straight.
                velocity.x = -Utility.cosDeg(rotation);
                velocity.y = Utility.sinDeg(rotation);
                BulletUtils.moveBullet(this);
            } else {
                if (chaseTimer != null && chaseTimer.isRunning()) {
                    // When the chase time runs out, a camera point becomes the new goal and end()
                    // is called on the random target timer, so the next branch takes over.
                    if (chaseTimer.tickBy(deltaTime)) {
                        chaserRandomTargetPoint = Utility.cameraPoint();
                        chaseTimer.stop();
                        chaserRandomTargetTimer.end();
                    }
                    BulletUtils.homeTowardEntity(this, chaserTarget, chaserAngularVelocity);
                } else if (chaserRandomTargetTimer.isRunning()) {
                    // Expiry of the random target timer kills the bullet without animation.
                    if (chaserRandomTargetTimer.tickBy(deltaTime)) {
                        chaserRandomTargetTimer.stop();
                        killBullet(false);
                    }
                    BulletUtils.turnTowardPoint(this, chaserRandomTargetPoint, chaserAngularVelocity);
                } else {
                    BulletUtils.homeTowardEntity(this, chaserTarget, chaserAngularVelocity);
                }

            }
        }
    }

    private void checkForFlipY_postUpdate() {
        // Undoes the negation made by checkForFlipY_preUpdate. Both negate under the same
        // condition (skeleton scaleY not negative), so rotation is mirrored only while the
        // skeleton is refreshed between the two calls.
        if (doFlipY && !(animation.spineSkeleton.skeleton.getScaleY() < 0)) {
            rotation = -rotation;
        }
    }

    private void checkForFlipY_preUpdate() {
        if (doFlipY) {

            // Moving left makes scaleY negative so the art is mirrored. velocity.x of exactly 0
            // counts as not flipped.
            boolean isFlipped = velocity.x < 0;
            animation.spineSkeleton.skeleton.setScaleY(Math.abs(animation.spineSkeleton.skeleton.getScaleY()) * (isFlipped ? -1 : 1));
            if (!isFlipped) {
                rotation = -rotation;
            }
        }
    }

    public static CustomBullet generateBullet(BulletData bullet) {
        // Returns null after showing the pool-empty message when no instance is free, so callers
        // must check the result.
        CustomBullet bulletPooled = (CustomBullet) pool.obtain(CustomBullet.class);
        if (bulletPooled == null) {
            Bullet.showBulletPoolEmptyMsg("CustomBullet");
            return null;
        }
        bulletPooled.initialize(bullet);

        // Runs after initialize because isPlayerBullet is copied from the BulletData there.
        if (!bulletPooled.isPlayerBullet)
            EntityCreatorAlphaGuns2.addElementToCustomBulletList(CustomBulletManager.getInstance(), bulletPooled, null);
        else
            EntityCreatorAlphaGuns2.addToPlayerCustomBulletList(PolygonMap.getInstance(), bulletPooled, null);
        return bulletPooled;
    }

    private DictionaryKeyValue<String, String> getAttributesForImpactCustomVFXToCreate(String animationName) {
        DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
        attributes.put("impactName", "null");
        attributes.put("activate", "true");
        attributes.put("animationName", animationName);
        attributes.put("isSpawnedByEnemy", "true");
        attributes.put("damage", "" + this.damage);
        attributes.put("gravity", "0");
        attributes.put("isAdditiveAnim", "true");
        // A positive impactCustomTime keeps the effect alive for that time with endless looping
        // (-1). Otherwise it plays once and is removed.
        if (bulletData.impactCustomTime > 0) {
            attributes.put("stayAliveTime", "" + bulletData.impactCustomTime);
            attributes.put("loopCount", "-1");
        } else {
            attributes.put("removeOnFinish", "true");
            attributes.put("loopCount", "1");
        }
        return attributes;
    }

    public static void initSpineCollisionTable() {
        // Replaces any earlier table. Every value is 1, because initialize only checks for a
        // non-null lookup.
        needExactCollisionFromSpineTable = new DictionaryKeyValue<Integer, Integer>();
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet"), 1);

        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet1"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("playerBullet2"), 1);

        needExactCollisionFromSpineTable.put(PlatformService.hashString("birdBossSpiral1"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("birdBossSpiral2"), 1);

        needExactCollisionFromSpineTable.put(PlatformService.hashString("octaTargettedBullet"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("poisonousFireball"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("fireball2"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("dragonStraightShoot"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("lionBounceBullet"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("downEntry1"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("downEntry2"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("downEntry3"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("entry1"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("entry2"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("entry3"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("fireBall_4_2"), 1);
        needExactCollisionFromSpineTable.put(PlatformService.hashString("fireBall_4_2a"), 1);
    }

    private void initializeChaser(BulletData bullet) {
        chaserCurrentTime = 0;
        targetable = true;
        // Defaults are written back into the shared BulletData: a speed of 0 becomes 10, and a
        // time of 0 or less becomes 300.
        this.bulletData.initialForceSpeed = (bullet.initialForceSpeed == 0) ? INITIAL_FORCE_SPEED : bullet.initialForceSpeed;
        this.bulletData.initialForceTime = (bullet.initialForceTime > 0) ? bullet.initialForceTime : INITIAL_FORCE_TIME_MS;
        this.temp_movementSpeed = bullet.movementSpeed;
        chaserAngularVelocity = configAttributes.enemyAngularVelocity;
        // Type 1 is the player side set by setPlayerType, which steers with playerAngularVelocity
        // instead of enemyAngularVelocity.
        if (type == 1) {
            chaserAngularVelocity = configAttributes.playerAngularVelocity;
        }
        // Without a positive chasingTime no chase timer is created here, and chaseTarget homes on
        // the target until it dies.
        if (bullet.chasingTime > 0) {
            chaseTimer = new Timer(bullet.chasingTime);
            chaseTimer.end();
        }
        // Duration drawn from PlatformService.randomInt(1, 12); it only starts counting once the
        // chase timer expires.
        chaserRandomTargetTimer = new Timer(PlatformService.randomInt(1, 12));
        chaserTarget = ViewGameplay.getPlayer();
    }

    public static void loadConstantsFromConfig() {
        // Lazy, so the CSV is read only on the first construction.
        if (configAttributes == null)
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/Bullets/EnemyBullets/CustomBullet.csv");
    }

    private void loadGlowSlotsAndAttachments() {
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    private void resetWaterVar() {
        // Called from initialize so a pooled bullet never starts inside the water it left last
        // time.
        currentWater = null;
        waterIgnoreTimer.stop();
        waterSplashIgnoreTimer.stop();
        isInWater = false;
    }

    private void updateBounceState() {
        // Moves by velocity times movementSpeed without deltaTime. With speed 2 from bounceBullet
        // and velocity (0.5,-1), each update moves (1,-2).
        this.position.x += this.movementSpeed * this.velocity.x;
        this.position.y += this.movementSpeed * this.velocity.y;
    }

    private void updateProjectileBullet() {
        // Projectile velocity is used unscaled, because initialize skips the movementSpeed
        // multiplication when isProjectile is set; gravity is added after the move.
        position.x += this.velocity.x;
        position.y += this.velocity.y;
        if (applyGravity) applyGravityForProjectile();
    }

    private void updateWaterCollisionVariables() {
        // Each timer is stopped as soon as tick reports expiry, which makes isRunning false for
        // the water checks.
        if (waterSplashIgnoreTimer.tick()) {
            waterSplashIgnoreTimer.stop();
        }
        if (waterIgnoreTimer.tick()) {
            waterIgnoreTimer.stop();
        }

        // Coordinates grow downward: top above minY-50 or bottom below maxY+50 means the bullet
        // has left the water. Example: water minY 500, bullet top 440 is under 450, so contact
        // ends; top -600 is also beyond -500, so no splash plays.
        if (currentWater != null && (top < currentWater.collision.getMinY() - OUT_SIDE_WATER_THRESHOLD || bottom > currentWater.collision.getMaxY() + OUT_SIDE_WATER_THRESHOLD)
                && currentHP > 0) {
            if (top < currentWater.collision.getMinY() - OUT_SIDE_WATER_THRESHOLD_HUGE || bottom > currentWater.collision.getMaxY() + OUT_SIDE_WATER_THRESHOLD_HUGE) {
                //do nothing
            } else {
                if (!waterSplashIgnoreTimer.isRunning()) {
                    // end() on the splash timer blocks a second splash, whether entry or exit,
                    // until that timer expires.
                    waterSplashIgnoreTimer.end();
                    if (bulletData.outSplashVfxId != 0) {
                        SpriteVFX vfx = SpriteVFX.createVFX(bulletData.outSplashVfxId, position.x, currentWater.top, false, 1, this);
                        if (vfx != null) vfx.setOrigin(.5, .8);
                    }
                    SoundManager.playSoundLooped(335, false);
                }
                // Ignoring water briefly stops the bullet from re-entering the same water right
                // after leaving.
                waterIgnoreTimer.end();
            }
            if (currentWater != null) {
                // The water receives an impact of 10 on every exit, even when the splash is
                // skipped.
                currentWater.applyImpact(this, 10);
                currentWater = null;
                isInWater = false;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        // The flag is cleared only after super._deallocateClass returns, so nested calls during it
        // are skipped.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (nonVFXAnim != null) nonVFXAnim.dispose();
        nonVFXAnim = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String stringEvent) {
        // Expected form: trailEffect,<bones joined by ->,<trail name>[,<width>,<point
        // count>[,<draw order offset>]]. For example, trailEffect,boneA-boneB,trailX,40,12,2 gives
        // two bones, width 40*oldScale, 12 points and drawOrder +2.
        if (stringEvent.contains("trailEffect")) {
            if (!trailActive) {
                String[] values = stringEvent.split(",");
                bulletData.trailName = values[2];
                String[] boneValues = values[1].split("-");
                bulletData.bones = new Bone[boneValues.length];
                for (int i = 0; i < bulletData.bones.length; i++) {
                    bulletData.bones[i] = animation.spineSkeleton.skeleton.findBone(boneValues[i]);
                }
                // If metaData is not found for bullet, create BitmapTrail for bullet

                int width = (int) (((animation.getWidth() * oldScale) / 2) * getScaleX());
                // The default width is half the animation width times oldScale and scaleX. An
                // explicit width in the event replaces it, scaled only by oldScale.
                if (values.length >= 5) {
                    width = (int) (Integer.parseInt(values[3]) * oldScale);
                    this.bulletData.trailPointCount = Integer.parseInt(values[4]);
                }
                trailActive = true;
                if (values.length > 5) {
                    this.bulletData.drawOrder += Integer.parseInt(values[5]);
                }
                boolean isPlayer = bulletData.isChaser;
                // Enemy bullets share one BulletTrailMetaData per animId in CustomBulletManager,
                // with 5 points. It is created once and updated on later events, and this bullet
                // gets a trail only if it has none yet.
                if (!bulletData.isPlayerBullet) {
                    BulletTrailMetaData existingMetaData = CustomBulletManager.getInstance().metaDataByKey.get(this.bulletData.animId);
                    if (existingMetaData == null) {
                        BulletTrailMetaData bulletTrailMetaData = new BulletTrailMetaData(this.bulletData.trailName, 5, null, width, 255);
                        CustomBulletManager.getInstance().metaDataByKey.put(this.bulletData.animId, bulletTrailMetaData);
                    } else {
                        existingMetaData.setValues(this.bulletData.trailName, 5, null, width, 255);
                        CustomBulletManager.getInstance().metaDataByKey.put(this.bulletData.animId, existingMetaData);
                    }
                    if (trail == null) {
                        metaData = CustomBulletManager.getInstance().metaDataByKey.get(this.bulletData.animId);
                        if (metaData != null) {
                            // When the event fires during the caching refresh in update, position
                            // is temporarily ZERO and oldPos holds the real spot. The trail is
                            // created there and position is put back to ZERO for the rest of the
                            // refresh. Either coordinate being 0 skips this.
                            if (oldPos.x != 0f && oldPos.y != 0f) {
                                this.position.set(oldPos); //Use Actual Position ref while creating trail
                            }
                            trail = BulletTrailPool.obtain(metaData, this);
                            if (oldPos.x != 0f && oldPos.y != 0f) {
                                this.position.set(Point.ZERO);
                            }
                        }
                    }
                } else {

                    int numOfPoints = bulletData.trailPointCount;
                    // A point count of 0 means the event gave none; player trails then use 8
                    // points.
                    if (numOfPoints == 0) {
                        numOfPoints = 8;
                    }
                    // Player bullets get a separate trail per listed bone, each with its own
                    // metadata. Pool misses (null) are skipped.
                    for (int i = 0; i < bulletData.bones.length; i++) {
                        BulletTrailMetaData bulletTrailMetaData = new BulletTrailMetaData(bulletData.trailName, numOfPoints, bulletData.bones[i], width, 255);
                        BitmapTrail pTrail = BulletTrailPool.obtain(bulletTrailMetaData, this);
                        if (pTrail != null) {
                            if (playerBulletTrails == null) {
                                playerBulletTrails = new ArrayList<>();
                            }
                            playerBulletTrails.add(pTrail);
                        }
                    }
                }
            }
        } else if (eventId == 37) {
            // Event 37 places an anticipation marker at the player's current position, and event
            // 38 removes it. killBullet also removes any marker left.
            markerVFX = VFX.createVFX(VFX.ANTICIPATION_MARKER, ViewGameplay.getPlayer().position, false, -1, 0.0f, 3.0f, this);
        } else if (eventId == 38) {
            if (markerVFX != null) markerVFX.setRemove(true);
            markerVFX = null;
        } else if (eventId == 663) {
            killBullet(false);
        }
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect camera) {
        // While the warning indicator shows, the bullet counts as inside the gameplay camera even
        // when it is off screen.
        if (showWarningIndicator && camera.id == PolygonMap.cameraRect.id) {
            return true;
        }
        return super.areObjectBoundsInsideRect(camera);
    }

    public void bounceBullet() {
        // Only an enemy bullet can bounce; after this it is a player bullet, so a second call does
        // nothing. Chasers keep their speed, while others use 2 in updateBounceState.
        if (!isPlayerBullet) {
            if (!isChaser()) movementSpeed = 2;
            velocity.y = -velocity.y;

            isPlayerBullet = true;
            collision.setCollisionLayer("playerBullet");
            // Same heading formula as applyRotation with -180 instead of +180, which names the
            // same angle modulo 360.
            rotation = (-57.295776f) * MathUtils.atan2(velocity.y, velocity.x) - 180;
            isBouncing = true;
            CustomBulletManager.reflectedBullets.add(this);
        }

    }

    @Override
    public void cachePaint(PolygonSpriteBatch pbp) {
        if (!sharedUpdateDisabled) {
            SpineSkeleton.renderWithEntity(pbp, animation.spineSkeleton.skeleton, this);
        }
    }

    @Override
    public void delayedUpdate() {
        // Only player-side chasers retarget, when their target has died. The old target and the
        // player are excluded, the nearest enemy within 4000 is chosen, and InvalidEntity is the
        // fallback when none is found.
        if (type == 1 && chaserTarget.currentHP <= 0 && bulletData.isChaser) {
            this.excludeList.clear();
            this.excludeList.add(chaserTarget.UID);
            this.excludeList.add(ViewGameplay.getPlayer().UID);
            chaserTarget = PolygonMap.getInstance().getNearestEnemyInRange(this.position, 4000, this.excludeList);
            if (chaserTarget == null) {
                chaserTarget = InvalidEntity.getInstance();
            }
        }

    }

    @Override
    public boolean hasCustomImpactVFX() {
        return bulletData.impactCustomAnimName != null;
    }

    public void initialize(BulletData bulletData) {
        // Every per-use flag is reset before the new data is read, because instances come back
        // from the pool with state from their previous use.
        isInFallingState = false;
        isBouncing = false;
        showWarningIndicator = false;
        resetWaterVar();
        initialize();
        // Set Bullet Details
        this.bulletData = bulletData;
        decelerationX = bulletData.decelerationX;
        lerpVelXToZero = 0;
        doFlipY = bulletData.flipYBasedOnDirection;
        ownerGroundCollider = null;
        // Player bullets ride the player's groundPoly. Enemy bullets ride the owner's parent
        // belowCollisionPoly only when each link in that chain is non-null.
        if (bulletData.isPlayerBullet) {
            ownerGroundCollider = ViewGameplay.getPlayer().groundPoly;
        } else {
            if (bulletData.ownerEntity != null) {
                if (bulletData.ownerEntity.parent != null) {
                    if (bulletData.ownerEntity.parent.belowCollisionPoly != null)
                        ownerGroundCollider = bulletData.ownerEntity.parent.belowCollisionPoly;
                }
            }
        }
        // A loop value of -1 loops the indicator until paint hides it. Any other nonzero value is
        // passed as the play count, and completion then hides it.
        if (bulletData.warningIndicatorLoop != 0) {
            warningIndicatorPositionSet = false;
            showWarningIndicator = true;
            warningIndicator.skeleton.setToSetupPose();
            if (bulletData.warningIndicatorLoop == -1) {
                warningIndicator.setAnimationByNameLooped("missileIndicator", true);
            } else {
                warningIndicator.setAnimationByName("missileIndicator", bulletData.warningIndicatorLoop);
            }
        }
        if (bulletData.randomRotationDirection) {
            lerpAngleWithLongerDelta = PlatformService.randomBoolean();
        } else {
            lerpAngleWithLongerDelta = false;
        }
        if (bulletData.isChaser) {
            initializeChaser(bulletData);
        }

        canJumpOver = bulletData.canJumpOver;
        // A duration of 0 still creates a timer; only negative values disable the lifetime.
        if (bulletData.lifeTimerDuration >= 0) {
            bulletLifeTimer = new Timer(bulletData.lifeTimerDuration);
            bulletLifeTimer.end();
        } else {
            bulletLifeTimer = null;
        }
        // Custom skeleton resources get a fresh non-additive SkeletonAnimation on every use.
        // Otherwise either additive flag picks the shared additive animation, and the default is
        // nonVFXAnim.
        if (bulletData.skeletonResources != null) {
            isAdditiveAnim = false;
            animation = new SkeletonAnimation(this, bulletData.skeletonResources);
        } else {
            if (bulletData.isAdditiveAnim) {
                animation = additiveAnimation;
                isAdditiveAnim = true;
            } else {
                if (bulletData.additiveSpine) {
                    animation = additiveAnimation;
                    isAdditiveAnim = true;
                } else {
                    animation = nonVFXAnim;
                    isAdditiveAnim = false;
                }
            }
        }

        if (animation.spineSkeleton != null)
            impactVFXBone = animation.spineSkeleton.skeleton.findBone("bloodBone");
        animation.spineSkeleton.skeleton.setToSetupPose();
        readBulletData(bulletData);
        // temp_movementSpeed keeps the cruising speed for chaseTarget, which overwrites
        // movementSpeed during the initial push.
        temp_movementSpeed = this.movementSpeed = bulletData.movementSpeed;
        owner = bulletData.ownerEntity;
        currentHP = bulletData.bulletHP;
        animation.play(bulletData.animId, false, -1);
        bulletImpactVFX = bulletData.bulletImpactVFXId;
        maxHP = currentHP;
        dontApplyTimeLines = bulletData.animId == hashForenergyBall3;
        applyGravity = bulletData.applyGravity;
        // Mode 0 leaves isDestroyable as it was, 1 sets it true, and any other value sets it
        // false.
        if (bulletData.destroyableMode != 0) {
            isDestroyable = (bulletData.destroyableMode == 1);
        }

        maxVelocityY = 10;
        // Velocity is scaled by speed once here, so updateBullet can move at factor 1.0. Direction
        // (0.6,0.8) at speed 5 becomes (3,4).
        if (!bulletData.isProjectile) {
            velocity.x = this.velocity.x * this.movementSpeed;
            velocity.y = this.velocity.y * this.movementSpeed;
        }

        this.setRemove(false);
        hide = false;
        damagedObject.clear();
        isPlayerBullet = bulletData.isPlayerBullet;


        // Animations listed in the table use a collider taken from the Spine skeleton. Others get
        // a square box of side 65+35*bulletHitBoxReduction: reduction 0 gives 65, 1 gives 100, and
        // 0.5 gives 82 after the int cast.
        if (needExactCollisionFromSpineTable.get(animation.currentAnimation) != null) {
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);

        } else {
            collision = new CollisionAABB(this, (int) (65 + (35) * (owner.bulletHitBoxReduction)), (int) (65 + (35) * (owner.bulletHitBoxReduction)));
        }
        // Updated first because the top and bottom distances below are measured from the collider.
        collision.update();
        distanceFromCenterToTop = calculateDistFromCenterToTopCollider();
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();

        updateObjectBounds();
        // Every use starts as type 2; setPlayerType can change it to 1 afterwards.
        type = 2;
        if (isDestroyable) {

            collision.setCollisionLayer("enemyBulletDestroyable");
        } else {
            // Non-destroyable bullets cannot be targeted and use their own collision layer.
            targetable = false;
            collision.setCollisionLayer("enemyBulletNonDestroyable");
        }

        // Initial sign: negative scaleY when doFlipY is off, positive when on.
        // checkForFlipY_preUpdate then sets it from the horizontal direction each update.
        animation.spineSkeleton.skeleton.setScaleY(Math.abs(animation.spineSkeleton.skeleton.getScaleY()) * ((!(doFlipY)) ? -1 : 1));
        postInitialize(bulletData);
        // Always true after initialize, so update takes the per-instance refresh branch and
        // paintFromCache skips the cached-mesh path.
        sharedUpdateDisabled = true;
        if (isPlayerBullet) {

            // Under the player's special state, non-chasing player bullets scale their HP (and
            // maxHP) by the player's damage scale.
            if (ViewGameplay.getPlayer().hasSpecialState() && !isChaser()) {
                currentHP = maxHP = bulletData.bulletHP * ViewGameplay.getPlayer().getDamageScale();
            }
        } else {
            // Enemy bullets reuse trail metadata stored under their animId, so a trail appears
            // from the first frame once any bullet with that animation has sent a trailEffect
            // event.
            metaData = CustomBulletManager.getInstance().metaDataByKey.get(bulletData.animId);
            if (metaData != null) {
                trail = BulletTrailPool.obtain(metaData, this);
            }
        }
        if (sharedUpdateDisabled) {
            // The entity's scale is applied to the root bone before the first refresh.
            animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
            animation.refresh(false);
        } else {
            animation.spineSkeleton.skeleton.getRootBone().setScale(1, 1);
            animation.refresh(false);
        }
        oldScale = getScaleX();
    }

    public boolean isChaser() {
        return bulletData.isChaser;
    }

    @Override
    public boolean isChaserBullet() {
        return isChaser();
    }

    public boolean isTargetPlayer() {
        // Casts the owner, so it only works when ownerEntity is a BulletSpawner; other owners
        // throw ClassCastException.
        return ((BulletSpawner) bulletData.ownerEntity).targetPlayer;
    }

    @Override
    public boolean isTargettedBullet() {
        return isTargetPlayer();
    }

    @Override
    public void killBullet(boolean withAnimation) {
        super.killBullet(withAnimation);
        // Stopping the falling timer keeps update from killing the bullet a second time.
        if (fallingDestroyTimer != null) {
            fallingDestroyTimer.stop();
        }
        if (markerVFX != null) markerVFX.setRemove(true);
        markerVFX = null;
    }

    @Override
    public void onBulletDie() {

        collision = null;
        hide = true;
    }

    @Override
    public void onCollision_Water(GameObject water) {

        /**
         * if we are above harmless water by more than some pixels, are ignoring water, or are dead, return
         */
        if (((water.top - top > OUT_SIDE_WATER_THRESHOLD) && (water.damage == 0)) || waterIgnoreTimer.isRunning() || currentHP <= 0) {
            return;
        }
        /**
         * if already colliding with it, return
         */
        if (currentWater != null && water.UID == currentWater.UID) {
            return;
        }

        // Only the first contact with a new water reacts. The water gets splash velocity, and
        // unless splashes are suppressed, the entry VFX and sound play and the bullet is killed
        // without animation.
        if (currentWater == null) {
            // Play slpash VFX
            ((WaterGameObject) water).applySplashVelocity(this);
            if (!waterSplashIgnoreTimer.isRunning()) {

                if (bulletData.inSplashVfxId != 0) {
                    SpriteVFX vfx = SpriteVFX.createVFX(bulletData.inSplashVfxId, position.x, water.top, false, 1, this);
                    if (vfx != null) vfx.setOrigin(0.5, 0.8f);
                }
                SoundManager.playSoundLooped(335, false);
                waterSplashIgnoreTimer.end();
                isImpactPlayed = true;
                killBullet(false);
            }
        }
        // Remembered even after the kill, so later calls for the same water return early and
        // updateWaterCollisionVariables can detect the exit.
        currentWater = (WaterGameObject) water;

    }

    @Override
    public void onCollisionBullet(GameObject bulet) {

    }

    @Override
    public void onCollisionFirstHit(GameObject source) {

    }

    @Override
    public void onDamageObject(float damage, GameObject impacted) {
        super.onDamageObject(damage, impacted);
    }

    @Override
    public void onDestroy() {
        // Returns the instance to the pool, then releases every trail. trailActive is cleared so
        // the next use can build trails again.
        pool.release(this);
        if (trail != null) {
            BulletTrailPool.release(trail);
            trail = null;
        }
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            BulletTrailPool.release(playerBulletTrails.get(i));
        }
        playerBulletTrails.clear();
        trailActive = false;
    }

    public void onGroundCollision(Collision groundCollider) {

    }


    public void onObstacleCollision(GameObject source) {
    }

    @Override
    public void onPlayerJumpOver() {
        // Jumped-over bullets become harmless: rotation is reset, an optional animation plays,
        // gravity is switched on, damage drops to 0 and collisions are ignored.
        rotation = 0;
        if (bulletData.jumpOverAnim != 0) {
            animation.spineSkeleton.setAnimationLooped(bulletData.jumpOverAnim, false);
        }
        applyGravity = true;
        damage = 0;
        collision.setCollisionLayer("ignoreCollisions");
    }

    @Override
    public void paint(PolygonSpriteBatch pbp, Point point) {
        // While the indicator shows, the bullet itself is drawn only when it is outside the
        // current camera and the indicator loops. An off-camera non-looped indicator is hidden
        // instead.
        if (showWarningIndicator) {
            boolean isIndecatorOnly = !super.areObjectBoundsInsideRect(CameraController.currentRect);
            boolean isLooped = warningIndicator.loopCount == -1;
            SpineSkeleton.renderAtPoint(pbp, warningIndicator.skeleton, point);
            if (isIndecatorOnly) {
                if (isLooped) {
                    super.paint(pbp, point);
                } else {
                    showWarningIndicator = false;
                }
            }
        } else {
            showWarningIndicator = false;
            super.paint(pbp, point);
        }
    }

    @Override
    public void paintBullet(PolygonSpriteBatch pbp, Point point) {
        // Draws the skeleton, then bounds, then the collider outline in debug builds.
        SpineSkeleton.renderAtPoint(pbp, animation.spineSkeleton.skeleton, point);
        this.drawBounds(pbp, point);
        if (Debug.enabled) collision.debugDraw(pbp, point);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch pbp, Point point) {

        collision.debugDraw(pbp, point);
    }

    @Override
    public void paintFromCache(PolygonSpriteBatch pbp, Point point) {
        // Cached path: for each draw-order index with cached mesh data, the vertices are copied
        // into the scratch buffer and transformed. Each cached x,y is treated as an offset from
        // position, rotated and scaled about position, shifted by the camera point, then drawn
        // with the cached texture and indices.
        if (!sharedUpdateDisabled) {
            Array order = animation.spineSkeleton.skeleton.getDrawOrder();
            DictionaryKeyValue<Integer, float[]> vertexCache = CustomBulletManager.getInstance().vertexCache.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, short[]> indexCache = CustomBulletManager.getInstance().indexCache.get(animation.currentAnimation);
            DictionaryKeyValue<Integer, Texture> textureCache = CustomBulletManager.getInstance().textureCache.get(animation.currentAnimation);
            int size = order.size;
            for (int i = 0; i < size; i++) {
                int index = i;
                float[] vertex = vertexCache.get(index);
                if (vertex == null) continue;
                short[] indices = indexCache.get(index);
                System.arraycopy(vertex, 0, vertices, 0, vertex.length);
                int vLength = vertices.length;
                for (int j = 0; j < vLength; j += 5) {
                    float vx = vertices[j];
                    float vy = vertices[j + 1];
                    float rx = this.position.x;
                    float ry = this.position.y;
                    float r = this.rotation;
                    float sx = this.getScaleX();
                    float sy = this.getScaleY();
                    vertices[j] = Utility.rotatedPointX(rx, ry, vx + rx, vy + ry, r, sx, sy) - point.x;
                    vertices[j + 1] = Utility.rotatedPointY(rx, ry, vx + rx, vy + ry, this.rotation, getScaleX(), getScaleY()) - point.y;

                }
                pbp.draw(textureCache.get(index), vertices, 0, vertex.length, indices, 0, indices.length);
            }
        } else if (bullet.isAdditiveAnim) {
            AdditiveObjectManager.addEntity(1, this);
        } else {
            SpineSkeleton.renderAtPoint(pbp, animation.spineSkeleton.skeleton, point);
        }

        if (showWarningIndicator) {
            boolean isIndecatorOnly = !super.areObjectBoundsInsideRect(CameraController.currentRect);
            boolean isLooped = warningIndicator.loopCount == -1;
            SpineSkeleton.renderAtPoint(pbp, warningIndicator.skeleton, point);
            // Same visibility rule as paint: an off-camera non-looped indicator is hidden.
            if (isIndecatorOnly && !isLooped) {
                showWarningIndicator = false;
            }
        } else {
            showWarningIndicator = false;
        }

        if (Debug.enabled) {
            this.drawBounds(pbp, point);
            collision.debugDraw(pbp, point);
        }
    }

    @Override
    public void paintTrail(PolygonSpriteBatch pbp, Point point) {
        if (trail != null) {
            // The enemy trail and all player bone trails are drawn in one pass.
            trail.draw(pbp, point);
        }
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            playerBulletTrails.get(i).draw(pbp, point);
        }
    }

    @Override
    public void playCustomImpactVFX() {
        // impactCustomAnimName may list several animations separated by commas, and each gets its
        // own CustomVFX.
        String[] animations = bulletData.impactCustomAnimName.split(",");
        for (int i = 0; i < animations.length; i++) {
            DictionaryKeyValue<String, String> attributesForImpactCustomVFXToCreate = getAttributesForImpactCustomVFXToCreate(animations[i]);
            CustomVFX impactVFX = new CustomVFX(position.x, position.y, attributesForImpactCustomVFXToCreate);
            // Scale is the bloodBone's X scale (1 without that bone) times the bullet's scale; the
            // effect is drawn one layer above the bullet.
            float boneScale = this.impactVFXBone != null ? this.impactVFXBone.getScaleX() : 1;
            impactVFX.setScale(boneScale * this.getScaleX());
            impactVFX.drawOrder = this.drawOrder + 1;

            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), impactVFX, "customVFX", attributesForImpactCustomVFXToCreate);
        }
    }

    public boolean requiresCollisionWithWater() {
        return bulletData.generateRipple;
    }

    @Override
    public void setFallingState() {
        super.setFallingState();
        // A live bullet falls for 0.5 timer period with velocity (0, 3.5) at speed 1, spinning in
        // update. It switches to the player side and the reflected list until the timer kills it.
        if (currentHP > 0) {
            fallingDestroyTimer = new Timer(0.5f);
            fallingDestroyTimer.end();
            this.velocity.x = 0;
            this.velocity.y = 3.5f;
            movementSpeed = 1;
            CustomBulletManager.reflectedBullets.add(this);
            isPlayerBullet = true;
            if (collision != null) {
                collision.setCollisionLayer("playerBullet");
            }
        }

    }

    public void setPlayerType() {
        collision.setCollisionLayer("playerBullet");
        type = 1;
        // Player chasers get delayedUpdate every 30 so they can retarget. Their target starts as
        // InvalidEntity.
        if (bulletData.isChaser) {
            callDelayedUpdateEvery(30);
        }
        chaserTarget = InvalidEntity.getInstance();
        targetable = false;
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        // Marks the bullet as global on every visibility check before the base class decides.
        isGlobalEntity = true;
        return super.shouldUpdateObject(camera);
    }

    @Override
    public String toString() {
        // Requires a non-null owner.
        return super.toString() + " owner [" + owner.getClass().getSimpleName() + "]";
    }

    @Override
    public void update() {
        framesExisted++;
        // Capped at 4, so it only tells the first few frames apart.
        if (framesExisted > 4) framesExisted = 4;
        boolean isAbilitySet = false;
        // Any of these three abilities shows the glow attachments on player bullets; otherwise
        // they are cleared each update.
        if (AbilityManager.isAbilityActive("increaseMaxHPAndDamage") || AbilityManager.isAbilityActive("increaseDamage") || AbilityManager.isAbilityActive("lowHPDamageBoost")) {
            isAbilitySet = true;
        }
        if (isPlayerBullet) {
            if (isAbilitySet) {
                if (glowSlot1 != null) glowSlot1.setAttachment(glow1);
                if (glowSlot2 != null) glowSlot2.setAttachment(glow2);
                if (glowSlot3 != null) glowSlot3.setAttachment(glow3);
                if (glowSlot4 != null) glowSlot4.setAttachment(glow4);
                if (glowSlotAdditive1 != null) glowSlotAdditive1.setAttachment(glowAdditive1);
            } else {
                if (glowSlot1 != null) glowSlot1.setAttachment(null);
                if (glowSlot2 != null) glowSlot2.setAttachment(null);
                if (glowSlot3 != null) glowSlot3.setAttachment(null);
                if (glowSlot4 != null) glowSlot4.setAttachment(null);
                if (glowSlotAdditive1 != null) glowSlotAdditive1.setAttachment(null);
            }

        }

        // Water state is checked before movement, so an exit is detected from last update's
        // bounds.
        updateWaterCollisionVariables();
        if (ownerGroundCollider != null) {
            // Moves with the ground polygon's latest vertical change until the bullet's x leaves
            // [minX, maxX].
            this.position.y += ownerGroundCollider.lastDeltaY;
            if (this.position.x > ownerGroundCollider.maxX || this.position.x < ownerGroundCollider.minX) {
                ownerGroundCollider = null;
            }
        }


        if (bulletData != null) {
            if (bulletData.isChaser && !bulletData.isPlayerBullet) {
                // Global counters on PolygonMap are incremented on every update of an enemy chaser
                // or of a bullet from a player-targeting spawner.
                PolygonMap.spawnCount++;
            }

            if (bulletData.ownerEntity instanceof BulletSpawner) {
                if (((BulletSpawner) bulletData.ownerEntity).targetPlayer) {
                    PolygonMap.removeCount++;
                }
            }
        }
        /*
        Updating all trails for bullet
         */
        if (trail != null) {
            trail.update();
        }
        for (int i = 0; i < playerBulletTrails.size(); i++) {
            playerBulletTrails.get(i).update();
        }
        if (this.decelerationX != 0) {
            // Deceleration builds up. With decelerationX 1, the step toward zero is 0.1, then 0.2,
            // 0.3 and so on each frame. lerpVelXToZero is reset in initialize, so it only grows
            // within one use.
            lerpVelXToZero += decelerationX / 10;
            velocity.x = Utility.moveTowards(velocity.x, 0, lerpVelXToZero);
        }


        // Movement mode priority: falling, then bouncing, then chasing, then projectile, and
        // otherwise straight or bone-attached. A falling bullet drops its enemy trail.
        if (isInFallingState) {
            if (trail != null) {
                BulletTrailPool.release(trail);
                trail = null;
            }
            this.position.x += this.velocity.x * this.movementSpeed;
            this.position.y += this.velocity.y * this.movementSpeed;
            // Spins 3.5 degrees per update while falling.
            this.rotation += 3.5f;
            if (fallingDestroyTimer.tick()) {
                fallingDestroyTimer.stop();
                killBullet(false);
            }
        } else if (isBouncing) {
            updateBounceState();
        } else if (this.bulletData.isChaser) {
            chaseTarget();
        } else {
            if (bulletData.isProjectile) {
                updateProjectileBullet();
            } else {
                updateBullet();
            }

        }
        updateWithSimpleObject();
        applyRotation();
        // Terrain, rotation and flip are applied after movement so they see the new position and
        // velocity.
        if (!ignoreTerrain) {
            checkForTerrain();
        }
        checkForFlipY_preUpdate();
        //Add skeleton for caching
        CustomBulletManager skm = CustomBulletManager.getInstance();
        // The first bullet of each animation is refreshed at the origin with scale 1 and rotation
        // 0 and stored in savedSkeletons, then its transform is restored. Later bullets of that
        // animation skip the refresh and only make sure they have a trail.
        if (!sharedUpdateDisabled) {
            if (!skm.savedSkeletons.containsKey(animation.currentAnimation)) {
                oldPos.set(position);
                position.set(Point.ZERO);
                oldScale = getScaleX();
                float r = rotation;
                setScale(1);
                rotation = 0;
                skm.savedSkeletons.put(animation.currentAnimation, this);
                animation.refresh(dontApplyTimeLines);
                rotation = r;
                position.set(oldPos);
                setScale(oldScale);

            } else {
                if (Debug.enabled) {
                    DebugScreenDisplay.setDebugValue("SavedSkeletonUpdates", ++PolygonMap.debugCount);
                }
                if (trail == null) {
                    metaData = CustomBulletManager.getInstance().metaDataByKey.get(this.bulletData.animId);
                    if (metaData != null) {
                        trail = BulletTrailPool.obtain(metaData, this);
                    }
                }
            }
        } else {
            // Shown code always reaches this branch, because initialize sets sharedUpdateDisabled:
            // the root bone takes the entity scale and the skeleton is refreshed for this
            // instance.
            animation.spineSkeleton.skeleton.getRootBone().setScale(this.getScaleX(), this.getScaleY());

            animation.refresh(dontApplyTimeLines);
        }

        // Must follow the refresh to restore rotation negated by checkForFlipY_preUpdate.
        checkForFlipY_postUpdate();
        updateCollision();
        checkForRemove();
        if (bulletLifeTimer != null && bulletLifeTimer.tickBy(deltaTime)) {
            bulletLifeTimer.stop();
            killBullet(false);
        }
        if (showWarningIndicator) {
            // The indicator is positioned once per use, either on the player or at the bullet
            // position clamped 10% inside each camera edge. With camera left 0 and width 1000, x
            // is held in [100, 900], so a bullet at -300 shows at 100.
            if (!warningIndicatorPositionSet) {
                warningIndicatorPositionSet = true;


                float xPos = position.x;
                float yPos = position.y;

                if (this.bulletData.warningAtPlayer) {
                    xPos = ViewGameplay.getPlayer().position.x;
                    yPos = ViewGameplay.getPlayer().position.y;
                } else {
                    float minX = CameraController.getLeft() + (CameraController.getWidth() * 0.1f);
                    float maxX = CameraController.getRight() - (CameraController.getWidth() * 0.1f);
                    // Coordinates grow downward, so top plus 10% is the smaller and bottom minus
                    // 10% the larger Y bound.
                    float minY = CameraController.getTop() + (CameraController.getHeight() * 0.1f);
                    float maxY = CameraController.getBottom() - (CameraController.getHeight() * 0.1f);

                    xPos = Utility.clamp(minX, maxX, xPos);
                    yPos = Utility.clamp(minY, maxY, yPos);
                }


                warningIndicator.skeleton.setPosition(xPos, yPos);

            }
            warningIndicator.update();
        }
        // Enemy bullets inside the player's attract radius fall toward the player. Squared
        // distances avoid a square root, so a radius of 200 compares against 40000.
        if (!isPlayerBullet && ViewGameplay.getPlayer().isFallingEnabled()) {
            Player plt = ViewGameplay.getPlayer();
            float dstSq = Utility.pointDistanceSquared(position, plt.targetPosition);
            if (dstSq < (plt.attractRadius * plt.attractRadius)) {
                setFallingState();
                // Overrides the falling velocity and speed set by setFallingState with a unit
                // vector between the player's targetPosition and the bullet, moving at
                // attractSpeed.
                velocity = Utility.unitVector(plt.targetPosition, position);
                this.movementSpeed = plt.attractSpeed;
            }
        }
    }

    @Override
    public void updateBullet() {
        // Bone-attached bullets copy the bone's world position and optionally its negated
        // rotation, ignoring velocity. Others apply optional gravity and move at factor 1.0, since
        // speed was folded into velocity by initialize.
        if (bulletData.bone != null) {
            position.x = bulletData.bone.getWorldX();
            position.y = bulletData.bone.getWorldY();
            if (bulletData.rotateWithParentBone) {
                rotation = -(bulletData.bone.getRotation());
            }
        } else {
            if (applyGravity) applyGravityForProjectile();
            BulletUtils.moveBulletAtSpeed(this.bullet, 1.0f);
        }
    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }


}
