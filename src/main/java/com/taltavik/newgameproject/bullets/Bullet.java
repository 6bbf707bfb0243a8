/*
 * Abstract base for pooled projectiles: it moves them, hits entities and terrain, plays impact
 * effects and removes them. Static init methods each build one subclass ObjectPool once. The first
 * constructor fills shared lookup tables once from enemy-bullet skeleton events and a camera-shake
 * CSV. A shot is set up by readBulletData, postInitialize and initialize. Each frame, update runs
 * the subclass movement, terrain probe, animation, collision and off-screen checks. A hit passes
 * through onCollision, damageObject, onDamageObject and killBullet, which plays the impact VFX,
 * stops the trail, applies shake, calls onBulletDie and marks the bullet for removal.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.EventData;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.ExplosionFrame;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ParticleFX;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXData;
import com.taltavik.newgameproject.beatemup.EnemyJA4;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWave;
import com.taltavik.newgameproject.bullets.enemybullets.EnergyWaveJumBoss;
import com.taltavik.newgameproject.bullets.enemybullets.SniperMarkerMissile;
import com.taltavik.newgameproject.bullets.enemybullets.WallMachineBossLaser;
import com.taltavik.newgameproject.bullets.playerbullets.Laser;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

/**
 * Subclasses supply movement, drawing and hit reactions through the abstract hooks. This class
 * owns the shared damage, impact, terrain and removal logic.
 */
public abstract class Bullet extends GameObject {

    /**
     * Hashed animation names listed in the skeleton's "vibrationList" event. Only the presence of
     * a key matters; the stored value is always 1.
     */
    private static  DictionaryKeyValue<Integer, Integer> vibrations;
    /**
     * Used in place of impactVFXData when the bullet is critical; playImpactVFX copies it over
     * impactVFXData at impact time.
     */
    public VFXData criticalImpactVfxData;
    public VFXData impactVFXData;
    /**
     * Pool sizes read by the init*Pool methods. _initStatic resets them all to zero, so a pool
     * built right after that reset is populated with zero objects.
     */
    public static int energyWavePool = 0;
    public static int energyWaveJumpPool = 0;
    public static int wallMachineLaserPool = 0;
    public static int customBulletPool = 0;
    public static int playerCustomBulletPool =0;
    public static int snipermarkermissilepool = 0;
    public Player player;
    /**
     * Static and shared by every bullet. _initStatic replaces it with an empty dictionary and
     * _deallocateStatic sets it to null.
     */
    public static DictionaryKeyValue<String, String> config;
    public float angle;
    public Entity owner;
    /**
     * Maps an entity UID to that entity. onCollision skips the damage step for any UID already
     * here. Entries are added only when damageObject returns true, which the base version never
     * does.
     */
    public DictionaryKeyValue<Integer, Entity> damagedObject = new DictionaryKeyValue<>();
    /**
     * If still set, it is released in _deallocateClass.
     */
    public Timer compulsoryStayAliveTimer;
    boolean blockDeallocation = false;
    /**
     * Shared rotating counter that readBulletData uses to give each type-1 bullet a distinct
     * two-digit fraction in its draw order.
     */
    public static int drawOrderHandler = 0;
    public boolean isPlayerBullet;
    public boolean hasRegisteredForAccuracy;
    public int gunType;

    /**
     * Set only through setFallingState, which onPlayerCollision calls for chaser or targeted
     * bullets when the gameplay view asks them to fall.
     */
    protected boolean isInFallingState;
    protected boolean killBulletOnPlayerCollision;
    public boolean isCritical;
    /**
     * When set, damageObject and takeDamage act only when the other entity is itself a critical
     * bullet.
     */
    private boolean takeCritDmgOnly;
    /**
     * Reset to zero in postInitialize and incremented at the start of every update.
     * resolveCollisionIntersection does nothing while it is below 3.
     */
    protected int framesExisted;
    /**
     * Set when damageObject measures real damage. killBullet reads it to decide whether a type-1
     * bullet counts as a hit for accuracy.
     */
    protected boolean hasDamagedObject;
    private VFXData muzzleVfxData;
    private VFXData waterImpactVfxData;
    private VFXData waterCriticalImpactVfxData;
    /**
     * Recorded only by the solid-polygon branch of checkForTerrain. It lets playImpactVFX attach
     * the impact effect to that polygon's parent object.
     */
    private CollisionPoly collisionPolyThatKilledBullet;
    public boolean applyVelocityBasedRotation;


    public boolean isDestroyable;
    public boolean sharedUpdateDisabled;
    /**
     * Additive VFX id, used by playImpactVFX only when impactVFXData is null.
     * setCommomConfigValues overwrites it only with a nonzero value.
     */
    public int bulletImpactVFX;
    /**
     * Once true, killBullet skips playImpactVFX. Silent removals set it beforehand so that
     * off-screen removals play no impact.
     */
    public boolean isImpactPlayed = false;
    public boolean avoidCollison;
    private Bone trailBone;
    private boolean isEnergyBall;
    private ParticleFX trailEffect;
    public boolean isMissile;
    private ArrayList<Integer> explosionSound;
    public boolean hide;
    /**
     * Hashed animation names from the "missleImpact" skeleton event. updateMissileFlag marks a
     * bullet as a missile when its current animation is in here.
     */
    private static  DictionaryKeyValue<Integer, Integer> missiles;

    private Entity vfx;
    private boolean vibrateOnDie;

    public ExplosionFrame explosionFrame;
    /**
     * readBulletData always sets this to true. It makes update, removal and sleep decisions follow
     * the owner.
     */
    private boolean keepIfOwnerIsInUpdateRect;

    /**
     * These three are static, yet the first constructor parses them again each time it runs. The
     * latest parse is shared by every bullet.
     */
    private static VFXData rocketImpactVFXData;
    private static VFXData rocketImpactVFXData2;
    private static VFXData waterRocketImpactVFXData;

    /**
     * Requires a non-null owner. onExternalEvent checks that before calling this.
     */
    public boolean isOwnerBossOrSemiBoss() {
        return Constants.isBoss(owner.ID) || Constants.isSemiBoss(owner.ID) || Constants.isMiniBoss(owner.ID);
    }

    /**
     * Counts a bullet inside the camera rect as approaching. Otherwise it compares the bullet's
     * velocity with the direction to the camera centre.
     */
    public boolean movingTowardsCamera() {
        Rect cameraBounds = CameraController.getRect();
        if (cameraBounds.contains(position)) {
            return true;
        }
        float left = cameraBounds.getLeft();
        float right = cameraBounds.getRight();
        float top = cameraBounds.getTop();
        float bottom = cameraBounds.getBottom();
        return isBulletMovingTowardsCamera(position.x, position.y, velocity.x, velocity.y, left, top, right, bottom);
    }
    /**
     * Takes the dot product of the velocity with the vector from the bullet to the camera centre.
     * Example: centre (100,50), bullet at (0,50), velocity (5,0) gives relative (100,0) and a dot
     * of 500, so the result is true. Velocity (-5,0) gives -500, and a perpendicular velocity
     * gives 0; both return false.
     */
    public boolean isBulletMovingTowardsCamera(float x, float y, float velX, float velY, float left, float top, float right, float bottom){
        float cpx = (left + right) / 2; //camera position x
        float cpy = (top + bottom) / 2; //camera position y

        //solve to find out if the bullet is approaching the camera or moving away from it
        float relativeX = cpx - x;
        float relativeY = cpy - y;
        float relativeZ = velX * relativeX + velY * relativeY;

        return relativeZ > 0;
    }

    /**
     * Subclasses override this. onPlayerCollision uses it to let chaser bullets fall instead of
     * dying.
     */
    public boolean isChaserBullet() {
        return false;
    }

    public boolean isTargettedBullet() {
        return false;
    }

    private static  DictionaryKeyValue<Integer, Integer> energyBalls;

    /**
     * Ignores stageName and sets only the custom-bullet pool size, to 100. The other pool sizes
     * keep their current values.
     */
    public static void loadBulletPools(String stageName) {
        customBulletPool = 100;
    }

    public static void showBulletPoolEmptyMsg(String poolName){
        Debug.printWithPriority( "bulletPoolEmpty: " + poolName ,(short)2);
    }

    /**
     * Builds the pool only while EnergyWave.pool is null. The field is assigned before populate,
     * so a failed populate still leaves a non-null pool and later calls return at once.
     */
    public static void initEnergyWavePool(){
        if (EnergyWave.pool != null) return;

        try {
            EnergyWave.pool = new ObjectPool();
            EnergyWave.pool.populate(EnergyWave.class, energyWavePool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for EnergyWave");
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as initEnergyWavePool, using energyWaveJumpPool as the count.
     */
    public static void initEnergyWaveJumBossPool(){
        if (EnergyWaveJumBoss.pool != null) return;

        try {
            EnergyWaveJumBoss.pool = new ObjectPool();
            EnergyWaveJumBoss.pool.populate(EnergyWaveJumBoss.class, energyWaveJumpPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for EnergyWave");
            e.printStackTrace();
        }
    }

    /**
     * Same pattern, sized by wallMachineLaserPool.
     */
    public static void initWallMachineBossLaserPool(){
        if (WallMachineBossLaser.pool != null) return;

        try {
            WallMachineBossLaser.pool = new ObjectPool();
            WallMachineBossLaser.pool.populate(WallMachineBossLaser.class, wallMachineLaserPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for WallMachineLaser");
            e.printStackTrace();
        }
    }

    /**
     * Returns without building anything when the power-up polygon map's first path contains
     * "playerGuns". That check needs mapPaths to have at least one entry. When a pool is built,
     * the spine collision table is set up right after populate.
     */
    public static void initCustomBulletPool(){
        PolygonMap map = BulletSpawnerPowerUpVariants.polygonMap;
        if(map != null && map.mapPaths[0].contains("playerGuns")){
            return;
        }

        if (CustomBullet.pool != null) return;

        try {
            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.populate(CustomBullet.class, customBulletPool);
            CustomBullet.initSpineCollisionTable();
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }
    /**
     * Same as the no-argument version, but the pool size comes from the argument instead of
     * customBulletPool.
     */
    public static void initCustomBulletPool(int pool){
        PolygonMap map = BulletSpawnerPowerUpVariants.polygonMap;
        if(map != null && map.mapPaths[0].contains("playerGuns")){
            return;
        }

        if (CustomBullet.pool != null) return;

        try {
            CustomBullet.pool = new ObjectPool();
            CustomBullet.pool.populate(CustomBullet.class, pool);
            CustomBullet.initSpineCollisionTable();
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Custom Bullets");
            e.printStackTrace();
        }
    }

    /**
     * Built once, with playerCustomBulletPool entries.
     */
    public static void initPlayerCustomBulletPool(){
        if (PlayerCustomBullet.pool != null) return;

        try {
            PlayerCustomBullet.pool = new ObjectPool();
            PlayerCustomBullet.pool.populate(PlayerCustomBullet.class, playerCustomBulletPool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Player Custom Bullets");
            e.printStackTrace();
        }
    }

    public static void initGeneralObjectPool(){
    }

    /**
     * Uses a fixed size of two Laser objects, not a static count.
     */
    public static void initLaserGunBulletPool(){
        if (Laser.pool != null) return;

        try {
            Laser.pool = new ObjectPool();
            Laser.pool.populate(Laser.class, 2);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Laser");
            e.printStackTrace();
        }
    }

    /**
     * Built once, with snipermarkermissilepool entries.
     */
    public static void initSniperMarkerMissilePool(){
        if (SniperMarkerMissile.pool != null) return;
        try {
            SniperMarkerMissile.pool = new ObjectPool();
            SniperMarkerMissile.pool.populate(SniperMarkerMissile.class, snipermarkermissilepool);
        } catch (Exception e) {
            Debug.print("Error creating bulletPool for Sniper Marker Missile");
            e.printStackTrace();
        }
    }

    /**
     * Leaves every pool count at zero and config as a new empty dictionary. The pool objects on
     * the subclasses are not touched, so pools that already exist survive the reset.
     */
    public static void _initStatic(){
        config = null;
        energyWavePool = 0;
        energyWaveJumpPool = 0;
        wallMachineLaserPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool =0;
        snipermarkermissilepool = 0;

        config = new DictionaryKeyValue<>();

        energyWavePool = 0;
        energyWaveJumpPool = 0;
        wallMachineLaserPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool =0;
        snipermarkermissilepool = 0;

        config = new DictionaryKeyValue<>();

        energyWavePool = 0;
        energyWaveJumpPool = 0;
        wallMachineLaserPool = 0;
        customBulletPool = 0;
        playerCustomBulletPool =0;
        snipermarkermissilepool = 0;

        config = new DictionaryKeyValue<>();

        energyWavePool = 0;
        energyWaveJumpPool = 0;
        wallMachineLaserPool = 0;
    }

    /**
     * In water mode this always returns the water impact. Otherwise a coin flip chooses between
     * the two air impacts, which the first constructor must already have parsed.
     */
    public static VFXData getRandomMissileImpact(){
        int stage = LevelInfo.isWaterMode() ? 2 : 0;
        if(stage == 2){
            return waterRocketImpactVFXData;
        }
        if(PlatformService.randomBoolean()){
            return rocketImpactVFXData2;
        }else{
            return rocketImpactVFXData;
        }
    }
    /**
     * Maps a hashed bullet animation name to the hashed camera-shake names listed in its CSV row.
     * pickCamShakeAnimation picks from this array.
     */
    public static  DictionaryKeyValue<Integer, Integer[]> impactCamShakes;

    /**
     * Leaves vibrations and impactCamShakes in place, so the next constructor does not rebuild
     * them. Missiles and energy balls are rebuilt on the next construction.
     */
    public static void _deallocateStatic(){
        rocketImpactVFXData2 = null;
        rocketImpactVFXData = null;
        waterRocketImpactVFXData = null;

        config = null;
        missiles = null;
        energyBalls = null;
   }

    /**
     * Full constructor for pooled bullets. It allocates the scratch points that the collision and
     * impact math reuse on every call. The static lookup tables are built only when they are null,
     * so only the first bullet pays that cost.
     */
    public Bullet(int id, int type) {
        super(id);
        // Default gravity; readBulletData replaces it only with a positive value from BulletData.
        gravity = 0.2f;
        this.type = type;
        ID = id;
        isBullet = true;
        explosionFrame = new ExplosionFrame();
        bullet = this;
        hide = false;

        rocketImpactVFXData = VFXData.parseDescriptor("timelineFX"+"/air/enemyChaserImpact");
        rocketImpactVFXData2 = VFXData.parseDescriptor("timelineFX"+"/air/enemyChaserImpact1");

        waterRocketImpactVFXData = VFXData.parseDescriptor("timelineFX/waterExplosion/water_chaserImpact");

        intersectionPt = new Point();
        collidingEdgePtA = new Point();
        collidingEdgePtB = new Point();
        oldFramePt = new Point();
        colliderCheckingPt = new Point();
        leftPt = new Point();
        rightPt = new Point();
        impactVFXPosition = new Point();

        // Scans the enemy-bullet skeleton's events and stops at the first one named
        // "missleImpact". Its string is split on commas, and each name is hashed with hashAndStore
        // so it can be compared with animation.currentAnimation. this.missiles refers to the
        // static table, not to the iterator of the same name.
        if (missiles == null) {
            missiles = new DictionaryKeyValue<>();
            Iterator<EventData> missiles = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (missiles.hasNext()) {
                EventData m = missiles.next();
                if (m.getName().equals("missleImpact")) {
                    String[] missileList = Utility.splitString(m.getString(), ",");
                    for (int i = 0; i < missileList.length; i++) {
                        Debug.print("missile: "+missileList[i]);
                        this.missiles.put(PlatformService.hashAndStore(missileList[i]) , 1);
                    }
                    break;
                }
            }
        }
        // Same scan for the "vibrationList" event. The result feeds updateVibrateOnDie.
        if (vibrations == null) {
            vibrations = new DictionaryKeyValue<>();
            Iterator<EventData> missiles = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (missiles.hasNext()) {
                EventData m = missiles.next();
                if (m.getName().equals("vibrationList")) {
                    String[] missileList = Utility.splitString(m.getString(), ",");
                    for (int i = 0; i < missileList.length; i++) {
                        Debug.print("vibrationList: "+missileList[i]);
                        vibrations.put(PlatformService.hashAndStore(missileList[i]), 1);
                    }
                    break;
                }
            }
        }

        // Same scan for the "energyBall" event. The result feeds updateEnergyBallFlag.
        if (energyBalls == null) {
            energyBalls = new DictionaryKeyValue<>();
            Iterator<EventData> spark = BitmapCacher.enemyBulletsSkeleton.skeletonData.getEvents().iterator();
            while (spark.hasNext()) {
                EventData m = spark.next();
                if (m.getName().equals("energyBall")) {
                    String[] missileList = Utility.splitString(m.getString(), ",");
                    for (int i = 0; i < missileList.length; i++) {
                        energyBalls.put(PlatformService.hashAndStore(missileList[i]), 1);
                    }
                    break;
                }
            }
        }

        // Each CSV row key is a bullet animation name and its value is a comma-separated list of
        // camera-shake names; both are hashed. The local config shadows the static field.
        if (impactCamShakes == null) {
            ConfigrationAttributes config = new ConfigrationAttributes("Configs/GameObjects/BulletImpactCamShake.csv");
            impactCamShakes = new DictionaryKeyValue<>();

            com.taltavik.platform.Iterator tagsIterator1 = config.values.keyIterator();

            while (tagsIterator1.hasNext()) {
                String key = (String) tagsIterator1.next();
                String configRow = (String) config.values.get(key);

                int bulletID = PlatformService.hashAndStore(key);
                String[] camShakes = Utility.splitString(configRow, ",");
                Integer[] shakes = new Integer[camShakes.length];
                for (int i = 0; i < camShakes.length; i++) {
                    shakes[i] = PlatformService.hashAndStore(camShakes[i]);
                }
                impactCamShakes.put(bulletID, shakes);
            }
        }
    }

    /**
     * Lighter constructor: it creates no explosion frame, impact data, scratch points or lookup
     * tables, and keeps the superclass gravity. With impactVFXPosition left null, getImpactVFXPos
     * falls back to position.
     */
    public Bullet(int id, int type, EntityMapInfo info) {
        super(id, info);
        this.type = type;
        ID = id;
        isBullet = true;
        bullet = this;
        hide = false;
    }

    /**
     * Resets the per-shot frame count and the -999 edge-angle sentinel. isGUIEntity is false only
     * for view ids 500 and 524.
     */
    public void postInitialize(BulletData data) {
        framesExisted = 0;
        colliderEdgeAngle = -999;
        int viewId = GameManager.currentView.viewId;
        isGUIEntity = viewId != 500 && viewId != 524;

        // Applies to whatever damage is set at this moment, so a later readBulletData would
        // overwrite the adjusted value.
        applyDamageDefaults();

        // Critical bullets use the critical trail when the data has one. A critical bullet without
        // a critical trail falls through to the normal trail branch. The water variant of each
        // trail is used in water mode.
        if((isCritical) && data != null && data.criticalTrailParticles!=null && Game.effectsEnabled){
            // Emits the trail from the "jet" bone and falls back to the root bone when the
            // skeleton has none.
            trailBone = this.animation.spineSkeleton.skeleton.findBone("jet");
            if(trailBone == null){
                trailBone = this.animation.spineSkeleton.skeleton.getRootBone();
            }
            ViewGameplay viewGameplay = ViewGameplay.getInstance();
            trailEffect = ParticleFX.create(LevelInfo.isWaterMode() ? data.waterCriticalTrailParticles:data.criticalTrailParticles,
                    trailBone.getWorldX(),trailBone.getWorldY(), true, -1, 0, trailBone.getScaleX() * this.getScaleX(), false,255f,255f,255f,255f,trailBone,this,false,false,true);
            // The small offset draws the trail just above the bullet's own draw order.
            trailEffect.drawOrder = drawOrder+0.001f;
        }else if(data != null && data.trailParticles!=null && Game.effectsEnabled){
            trailBone = this.animation.spineSkeleton.skeleton.findBone("jet");
            if(trailBone == null){
                trailBone = this.animation.spineSkeleton.skeleton.getRootBone();
            }
            ViewGameplay viewGameplay = ViewGameplay.getInstance();
            trailEffect = ParticleFX.create(LevelInfo.isWaterMode() ? data.waterTrailParticles:data.trailParticles,
                    trailBone.getWorldX(),trailBone.getWorldY(), true, -1, 0, trailBone.getScaleX() * this.getScaleX(), false,255f,255f,255f,255f,trailBone,this,false,false,true);
            trailEffect.drawOrder = drawOrder+0.001f;
        }

        // These read the current animation id. updateMissileFlag can replace impactVFXData with a
        // random missile impact for type-2 missiles. pickCamShakeAnimation keeps any shake already
        // chosen by readBulletData.
        updateMissileFlag();
        updateEnergyBallFlag();
        updateVibrateOnDie();
        pickCamShakeAnimation();
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entry into this bullet. The flag is cleared at the end so a later call
        // works.
        if (blockDeallocation) return;
        blockDeallocation = true;
        // Nulled after release so that a later deallocation pass does not release it again.
        if (compulsoryStayAliveTimer != null) compulsoryStayAliveTimer.deallocate();
        compulsoryStayAliveTimer = null;

        // Drops only the reference to the owner; the owner itself is not deallocated.
        owner = null;
        if(explosionFrame!=null) explosionFrame._deallocateClass();
        explosionFrame = null;
        impactVFXBone = null;
        blockDeallocation = false;
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
    }

    /**
     * Called first in every update, before the drift, terrain, animation and removal steps.
     */
    public abstract void updateBullet();

    /**
     * Called by killBullet after the impact and shake, right before the bullet is marked for
     * removal.
     */
    public abstract void onBulletDie();

    /**
     * Called only when damageObject returns true for an entity not yet in damagedObject.
     */
    public abstract void onCollisionFirstHit(GameObject bulletThatHit);

    /**
     * Called on every onCollision that passes the early rejections (zero damage, an immune or
     * jumped-over player, a protected EnemyJA4), even for entities already damaged.
     */
    public abstract void onCollisionBullet(GameObject bulletThatHit);

    /**
     * A zero damage becomes 1. Debug high-damage mode then multiplies by 40, so 2.5 becomes 100.
     */
    public final void applyDamageDefaults() {
        if(damage ==0) damage =1f;
        if(Debug.highDamageMode) damage*=40;
    }

    /**
     * Water-mode bonuses: 1.5 for type-2 missiles and 1.4 for ID 108, otherwise 1. In this class
     * it only scales the impact VFX.
     */
    public final float getDamageMultiplier(){
        if(isMissile && type ==2 && LevelInfo.isWaterMode()){
            return 1.5f;
        }
        if(ID == 108 && LevelInfo.isWaterMode()){
            return 1.4f;
        }
        return 1;
    }
    /**
     * Adds the SimpleObject's velocity each frame, so the bullet is carried along with that
     * object's motion.
     */
    public void updateWithSimpleObject(){
        if(SimpleObject.getInstance() != null){
            position.x += SimpleObject.getInstance().velocity.x;
            position.y += SimpleObject.getInstance().velocity.y;
        }

    }

    private Point impactVFXPosition;
    public Bone impactVFXBone;
    /**
     * Relies on impactVFXBone being set whenever impactVFXPosition exists. The scratch point is
     * reused, so callers must not keep the returned reference.
     */
    public Point getImpactVFXPos(){


        if(impactVFXPosition == null){
            return position;
        }
        impactVFXPosition.x =impactVFXBone.getWorldX();
        impactVFXPosition.y =impactVFXBone.getWorldY();
        return impactVFXPosition;
    }

    /**
     * Set in damageObject when it hits an enemy that does not mute bullet hits; killBullet clears
     * it.
     */
    private  boolean playBulletHit;
    @Override
    public boolean onCollision(GameObject entity) {

        // A zero-damage bullet ignores every contact, including the onCollisionBullet hook.
        if(damage==0) return false;

        if (damagedObject.get(entity.getUID()) == null) {

            // ID 100 is cast to Player. Hits are refused while the player is immune or not
            // vulnerable.
            if(entity.ID == 100){
                Player player = (Player) entity;
                if(player.isImmune || !player.isVulnerable())
                    return false;

                // Y grows downward. The player passes over when its bottom lies between the
                // bullet's top and that top plus the player's falling speed. Example: bullet top
                // at 200 and player bottom at 202 with velocity.y 5 gives 202 >= 200 and 202 <=
                // 205, so the hit is ignored if canJumpOver is set.
                boolean playerIsAboveEnemy = (entity.position.y + entity.distanceFromCenterToBottom) >= (this.position.y-this.distanceFromCenterToTop) && (entity.position.y + entity.distanceFromCenterToBottom) <= (this.position.y-this.distanceFromCenterToTop + entity.velocity.y) && entity.velocity.y > 0 && this.canJumpOver;
                if(playerIsAboveEnemy)
                {
                    return false;
                }

            }

            // ID 435 is cast to EnemyJA4 and may refuse bullet damage. ID 375 first runs the water
            // hook, then still takes damage.
            if (entity.ID==435){

                EnemyJA4 e =(EnemyJA4) entity;
                if(!e.canTakeBulletDamage())
                    return false;
            }
            else if(entity.ID == 375){
                onCollision_Water(entity);
            }

            if (damageObject(entity)) {
                addToDamagedObjectList(entity);
                onCollisionFirstHit(entity);
            }
        }
        onCollisionBullet(entity);
        return false;
    }

    /**
     * Measures damage by reading HP and shield before and after the entity handles event 10 with
     * this bullet. Negative results are clamped to zero. Example: HP 10 and shield 5 becoming 8
     * and 0 gives 2 + 5 = 7. HP 3 dropping to -4 counts as 3.
     */
    public boolean damageObject(GameObject entity) {
        //custom code for damaging the entity
        if (currentHP <= 0) return false;
        if (entity.currentHP <= 0) return false;
        if(takeCritDmgOnly && ! isCriticalBullet(entity)) return false;

        float health = entity.currentHP;
        float shieldHP = entity.shieldHP;
        entity.onExternalEvent(10, this);
        float finalHealth = entity.currentHP < 0 ? 0 : entity.currentHP;
        float finalShieldHP = entity.shieldHP < 0 ? 0: entity.shieldHP;
        float damageDealt = (health - finalHealth) + (shieldHP-finalShieldHP);


        // Assumes that an entity with isEnemy set has a non-null enemy.
        if(entity.isEnemy && !entity.enemy.muteBulletHit){
            playBulletHit = true;
        }
        if (damageDealt > 0) {
            hasDamagedObject = true;
            onDamageObject(damageDealt, entity);
        }

        return false;
    }

    public void addToDamagedObjectList(GameObject entity) {

        damagedObject.put(entity.getUID(), entity);
    }

    /**
     * Looks at the bullet field of the other entity, so it is true only when that entity is a
     * critical bullet.
     */
    public final boolean isCriticalBullet(Entity entity){
        if(entity != null && entity.bullet != null && entity.bullet.isCritical){
            return true;
        }
        return false;
    }

    /**
     * The bullet's own HP works as a piercing budget. Example: HP 5 dealing 3 leaves 2; a second
     * hit of 3 leaves -1, which is at most 0.2, so the bullet first sweeps onto the target's
     * collider to snap to the contact point, then dies.
     */
    public void onDamageObject(float damageDealt, GameObject entity) {
        currentHP -= damageDealt;
        if (currentHP <= 0.2f) {
            if (entity.collision != null) {
                checkCollisionSweep(entity);
            }
            killBullet(false);
        }
    }

    /**
     * Type-1 bullets that damaged something register one accuracy hit per use, except ID 115.
     * setHasRegisteredForAccuracy stops a repeat count, and initialize clears the flag.
     */
    public void killBullet(boolean silent) {
        currentHP = 0;
        if (type == 1 && hasDamagedObject) {
            if(!hasRegisteredForAccuracy && ID!=115){
                ScoreManager.accuracyTracker.registerHit(gunType);
                setHasRegisteredForAccuracy(true);
            }
            if(playBulletHit){
                playBulletHit =false;
            }
        }

        // Silent removals set isImpactPlayed beforehand, so they skip this step.
        if(!isImpactPlayed){
            playImpactVFX();
        }
        // The trail is stopped and detached from the bullet before removal so that it does not
        // keep following a pooled object.
        if(trailEffect != null){
            trailEffect.stopEffect();
            trailEffect.detach();
            trailEffect = null;
        }

        // Silent kills skip the timed shake from BulletData. The impact camera event in
        // playImpactVFX still fires whenever the impact plays.
        if (!silent) {
            applyCamShake();
        }


        onBulletDie();
        setRemove(true);
    }

    /**
     * Chooses one of three paths: the subclass custom effect, an additive VFX id when no VFXData
     * is set, or the VFXData effect.
     */
    public void playImpactVFX() {

        // This overwrites impactVFXData itself, so the critical choice persists for the rest of
        // the bullet's use.
        if(isCritical){
            impactVFXData = criticalImpactVfxData;
        }

        if(camShakeAnimation != 0){
            String impactCamShakeCaption = Debug.showCamShakeCaptions ? (this +" impact"): null;
            CameraController.sendCameraEvent(camShakeAnimation,impactCamShakeCaption);
        }

        int stage = LevelInfo.isWaterMode() ? 2 : 0;
        if(stage == 2){
            if(waterImpactVfxData !=null){
                impactVFXData = waterImpactVfxData;
            }
            if(waterCriticalImpactVfxData !=null){
                criticalImpactVfxData = waterCriticalImpactVfxData;
            }
        }
        if (hasCustomImpactVFX()) {
            playCustomImpactVFX();
        } else if (bulletImpactVFX != 0 &&  impactVFXData == null) {
            float vfxAngle = 0;
            vfxAngle = colliderEdgeAngle == -999 ? (float) Utility.angleOfVector(0, 0, velocity.x, -velocity.y) : colliderEdgeAngle;
            vfxAngle += 90;
            AdditiveVFX.createAdditiveVFX(bulletImpactVFX,getImpactVFXPos(), false, 1, vfxAngle,this.getScaleX() * 0.4f, false,this);
            if(vibrateOnDie){
                if(Utility.isInsideRect(this, PolygonMap.cameraRect)) PlatformService.vibrate(400);
            }
        } else if (impactVFXData != null) {

            // Off-screen impacts return here, so no sound plays and isImpactPlayed stays false.
            if(!Utility.isInsideRect(this, PolygonMap.cameraRect)) return;

            if(vibrateOnDie){
                PlatformService.vibrate(400);
            }

            float vfxAngle = 0;
            float scale = 1;
            if (impactVFXBone != null) {
                scale = impactVFXBone.getScaleX();
            }
            vfxAngle = colliderEdgeAngle == -999 ? (float) Utility.angleOfVector(0, 0, velocity.x, -velocity.y) + 90 : colliderEdgeAngle;

            // Scale is the bone scale times the bullet scale times the damage multiplier. Example:
            // 1.2 × 0.5 × 1.5 = 0.9.
            scale = scale * this.getScaleX();
            scale *= getDamageMultiplier();
            Entity vfx = null;
                try {
                    vfx = VFXData.createVFX(impactVFXData, getImpactVFXPos(), false, 1, vfxAngle, scale, false, this, false, null);
                    // When the polygon that stopped the bullet asks for it, the effect becomes a
                    // child of that polygon's parent object.
                    if(collisionPolyThatKilledBullet != null && collisionPolyThatKilledBullet.addsImpactVfxAsParent && collisionPolyThatKilledBullet.parentObject != null){
                        collisionPolyThatKilledBullet.parentObject.addChild(vfx);
                    }
                    if(vfx instanceof ParticleFX){
                        ((ParticleFX)vfx).setAngle(-vfxAngle);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
        }
        if (explosionSound != null) {
            // Picks one of the impact sounds uniformly at random.
            int soundIndex = PlatformService.random(explosionSound.size());
            SoundManager.playSoundLooped(explosionSound.get(soundIndex), false);
        }
        isImpactPlayed = true;
    }

    public boolean hasCustomImpactVFX() {
        return false;
    }

    public void playCustomImpactVFX() {

    }

    /**
     * Type-2 bullets take the frame's delta time. All other types use the player's delta-time
     * multiplier instead.
     */
    @Override
    public void setDeltaTime(float deltaTime) {
        if (type == 2)
            super.setDeltaTime(deltaTime);
        else
            super.setDeltaTime(Player.deltaTimeMultiplier);
    }

    @Override
    public void onExternalEvent(int eventID, Entity by) {
        super.onExternalEvent(eventID, by);

        // Event 619 only marks the bullet for removal, with no impact or hook, and does not stop
        // the checks below.
        if(eventID == 619) setRemove(true);

        // Event 12 first sweeps onto the sender's collider, when it has one, so the impact lands
        // at the contact point, then kills the bullet.
        if (eventID == 12) {
            if (by != null && by.gameObject.collision != null) {
                checkCollisionSweep(by.gameObject);
            }
            killBullet(false);

        }else if(eventID == 611){
            // Event 611 kills the bullet only when the owner is a boss, semi-boss or mini-boss, or
            // has killBulletsOnDie set.
            if(owner==null)return;
            if(this.isOwnerBossOrSemiBoss() || forceDieOnOwnerDeath())
                killBullet(false);
        }

    }

    public abstract void paintBullet(PolygonSpriteBatch cSpriteBatch, Point cameraOffset);

    @Override
    public void paint(PolygonSpriteBatch cSpriteBatch, Point cameraOffset) {
        // A hidden bullet skips only its own drawing; the collider and debug overlays still draw.
        // Additive animations are queued to AdditiveObjectManager layer 1 instead of being drawn
        // here.
        if(!hide) {
            if (bullet.isAdditiveAnim) {
                AdditiveObjectManager.addObject(1,this);

            } else
                paintBullet(cSpriteBatch, cameraOffset);
        }

        if (collision != null) {
            collision.paint(cSpriteBatch, cameraOffset);
        }

        if (Debug.showObjectNames) {
            Bitmap.drawStringScaledCentered(cSpriteBatch, this.toString(), position.x, position.y, cameraOffset,0.5f);
        }
        if (Debug.showEntityProperties){
            entityProperiesDebug.add("owner: " + owner);
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect camera) {
        //follow the owner's update state when it has one
        if (keepIfOwnerIsInUpdateRect && owner != null) {
            // While a bullet follows its owner, it updates only when the owner would.
            return owner.shouldUpdateObject(camera);
        }
        return true;

    }

    public boolean isRising() {
        // Y grows downward, so rising means y decreased since the last frame or upward velocity.
        return position.y < oldY || velocity.y < 0;
    }

    @Override
    public void update() {
        // Counts frames first, so resolveCollisionIntersection sees 1 on the first update.
        framesExisted++;
        updateBullet();
        updateWithSimpleObject();
        // The terrain probe uses the position after subclass movement and drift. A kill here still
        // lets the remaining steps of this frame run.
        checkForTerrain();
        updateAnimation();
        updateCollision();
        checkForRemove();
    }

    public void updateAnimation() {
        animation.update();
    }

    public void updateCollision() {
        if (collision != null) {
            collision.update();
        }
    }

    /**
     * -999 is the sentinel for "no edge recorded"; playImpactVFX then uses the velocity angle.
     */
    private float colliderEdgeAngle = -999f;

    private Point leftPt;
    private Point rightPt;

    // angle of the edge, turned by 180 when the point lies on its other side
    public final float computeColliderEdgeAngle(Point movement, Point pt1, Point pt2) {
        // Sorts the endpoints left to right, using y to break ties, so an edge gives the same base
        // angle whichever endpoint comes first.
        if (pt1.x < pt2.x) {
            leftPt.copyFrom(pt1);
            rightPt.copyFrom(pt2);
        } else if (pt1.x > pt2.x) {
            leftPt.copyFrom(pt2);
            rightPt.copyFrom(pt1);
        } else if (pt1.y < pt2.y) {
            leftPt.copyFrom(pt1);
            rightPt.copyFrom(pt2);
        } else {
            leftPt.copyFrom(pt2);
            rightPt.copyFrom(pt1);
        }

        float lineAngle = (float) Utility.pointAngle(leftPt, rightPt);

        lineAngle = Utility.normalizeAngle(lineAngle);
        // The cross product sign tells which side of the edge the movement point is on. Example:
        // edge (0,0) to (10,0) with point (5,-5) gives -50, so the line angle is kept. Point (5,5)
        // gives 50, so the angle is turned by 180.
        float check = (rightPt.x - leftPt.x) * (movement.y - leftPt.y) - (movement.x - leftPt.x) * (rightPt.y - leftPt.y);

        if (check > 0) return Utility.normalizeAngle(lineAngle + 180);
        return lineAngle;
    }

    private Point intersectionPt;
    private Point collidingEdgePtA;
    private Point collidingEdgePtB;
    private Point oldFramePt;
    private Point colliderCheckingPt;

    /**
     * A zero shake time skips the shake completely.
     */
    public final void applyCamShake(){
        int dt = camShakeTimeMS;
        if(camShakeTimeMS != 0){
            CameraController.shake(dt,camShakeForce,camShakeSleepTimeMS,false);
        }
    }
    private int camShakeAnimation;
    private int camShakeTimeMS;
    private int camShakeForce;
    private int camShakeSleepTimeMS;
    /**
     * Keeps a shake already picked from BulletData. Otherwise it picks a random entry from the CSV
     * list for the current animation, and leaves 0 when that animation has no row.
     */
    public final void pickCamShakeAnimation(){
        if(camShakeAnimation !=0) return;
        if(animation == null || animation.spineSkeleton == null ){
            return;
        }
        if(impactCamShakes == null) return;
        Integer[] pool = impactCamShakes.get(animation.currentAnimation);
        if ( pool != null )
        {
            int ok = pool.length;
            camShakeAnimation = pool[PlatformService.random( ok )];
        }
    }

    public final void checkCollisionSweep(GameObject obj){
        // sweepAngle holds the angle from the previous position to the next-frame
        // position. The probe point is pushed that far ahead by half the collider size. For
        // example, an angle of 0 with a width of 20 puts the probe 10 units past position +
        // velocity on x.
        float sweepAngle = (float) Utility.angleOfVector(oldX, oldY, position.x +velocity.x, position.y+velocity.y);
        float radiusX = 0;
        float radiusY = 0;

        // Width scales the x offset and height the y offset. With no collider, the probe is simply
        // position plus velocity.
        if(collision!=null){
             radiusX = collision.getHeight()/2;
             radiusY = collision.getWidth()/2;

        }
        // point ahead of the bullet along its path
        float checkingPtX_ = position.x +velocity.x+ radiusY*Utility.cos(sweepAngle);
        float checkingPtY_ = position.y+velocity.y - radiusX*Utility.sin(sweepAngle);
        resolveCollisionIntersection(obj.collision,checkingPtX_,checkingPtY_);
    }

    /**
     * Does nothing during the first two updates after postInitialize. From then on, it tests the
     * segment from last frame's position to the probe point against the collider.
     */
    public final void resolveCollisionIntersection(Collision coll, float checkingPtX_, float checkingPtY_){
        if(framesExisted < 3){
            return;
        }

        oldFramePt.set(oldX, oldY);
        colliderCheckingPt.set(checkingPtX_, checkingPtY_);

        // On a crossing, the bullet snaps to the intersection, and the edge angle is stored for
        // aiming the impact VFX.
        if (coll.findLineIntersection(oldFramePt, colliderCheckingPt, collidingEdgePtA, collidingEdgePtB, intersectionPt)) {
            this.position.x = intersectionPt.x;
            this.position.y = intersectionPt.y;

            colliderEdgeAngle = computeColliderEdgeAngle(oldFramePt, collidingEdgePtA, collidingEdgePtB);
        }
    }

    public void checkForTerrain() {
        float sweepAngle = (float) Utility.angleOfVector(oldX, oldY, position.x +velocity.x, position.y+velocity.y);
        float radiusX = 0;
        float radiusY = 0;
        if (collision != null) {
            radiusX = collision.getHeight()/2;
            radiusY = collision.getWidth()/2;
        }

        // point ahead of the bullet along its path
        float checkingPtX_ = position.x +velocity.x+radiusY*Utility.cos(sweepAngle);
        float checkingPtY_ = position.y+velocity.y -radiusX*Utility.sin(sweepAngle);

        // Type-2 bullets pass through polygons flagged to ignore enemy bullets; other types pass
        // through those flagged to ignore player bullets. Both pass through the general bullet
        // flag.
        int flagToIgnore = type == 2 ? CollisionPoly.FLAG_IGNORE_BULLETS | CollisionPoly.FLAG_IGNORE_ENEMY_BULLETS : CollisionPoly.FLAG_IGNORE_BULLETS | CollisionPoly.FLAG_IGNORE_PLAYER_BULLETS;
        CollisionPoly poly = PolygonMap.getInstance().getCollisionPolyWithMask(checkingPtX_, checkingPtY_, flagToIgnore);

        if (poly != null && !poly.ignoresBullets) {
            // A polygon with ignoresTop stops the bullet only when it is not rising, so bullets
            // going up pass through it.
            if(poly.ignoresTop) {
                if (!isRising()) {
                    resolveCollisionIntersection(poly, checkingPtX_, checkingPtY_);
                    killBullet(false);
                }
            }
            else {
                resolveCollisionIntersection(poly, checkingPtX_, checkingPtY_);
                collisionPolyThatKilledBullet = poly;
                killBullet(false);
            }
        }
    }

    public void checkForRemove() {
        // While an owner with ID 428 is alive, the bullet is removed silently only when that owner
        // has left the update area and the bullet is off camera. The method returns without
        // reaching the checks below.
        if (owner != null && owner.ID == 428 && !owner.shouldRemove()) {
            if (!owner.shouldUpdateObject(PolygonMap.cameraRect) && !Utility.isInsideRect(this, PolygonMap.cameraRect)) {
                isImpactPlayed = true;
                killBullet(true);
            }
            return;
        }
        // A bullet that follows its owner and is heading toward the camera survives until the
        // owner stops updating and the bullet is off camera. A bullet heading away falls through
        // to the type checks.
        if (keepIfOwnerIsInUpdateRect && movingTowardsCamera() && owner != null) {
            if (!owner.shouldUpdateObject(PolygonMap.cameraRect) && !Utility.isInsideRect(this, PolygonMap.cameraRect)) {
                isImpactPlayed = true;
                killBullet(true);
            }
        } else if(type == 1){
            if(ID != 509)
                if (!Utility.isInsideRect(this, PolygonMap.cameraRect)) {
                    isImpactPlayed = true;
                    killBullet(true);
                }
        }
        else{
            if(ID != 509)
                if (!Utility.isInsideRect(this, PolygonMap.cullRect)) {
                    isImpactPlayed = true;
                    killBullet(true);
                }
        }

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public float calculateDistFromCenterToBottomCollider() {

        // Spine-based or missing colliders defer to the superclass. Otherwise this is the distance
        // from the centre to the collider's bottom edge.
        if (collision == null || collision.spineCollision != null) {
            return super.calculateDistFromCenterToBottomCollider();
        }

        return Math.abs((collision.getBottom() - position.y));
    }

    @Override
    public float calculateDistFromCenterToTopCollider() {
        // Same rule as the bottom version, measured to the collider's top edge.
        if (collision == null || collision.spineCollision != null) {
            return super.calculateDistFromCenterToTopCollider();
        }

        return Math.abs((collision.getTop() - position.y));
    }

    /**
     * Resets the per-use state when a pooled bullet is reused. The animation goes back to index 0.
     */
    public void initialize() {
        Animation animation = this.animation;
        if (animation != null) {
            animation.currentAnimation = 0;
        }
        collisionPolyThatKilledBullet = null;
        this.setRemove(false);
        isImpactPlayed = false;
        setHasRegisteredForAccuracy(false);
        hasDamagedObject = false;

    }

    public static void deallocatePool(ObjectPool pool, Class classToDallocate) {
    }

    public void setFallingState(){

        isInFallingState = true;
    }

    @Override
    public void onSleep() {
        // Only bullets that follow their owner are removed when put to sleep.
        if (keepIfOwnerIsInUpdateRect) {
            setRemove(true);
        }

    }

    public void onPlayerCollision(VFXData vfxData) {
        // Chaser and targeted bullets may enter the falling state instead of dying, as the
        // gameplay view's flags decide. Any bullet dies on contact only when
        // killBulletOnPlayerCollision is set.
        if (isChaserBullet()) {
            if (ViewGameplay.getInstance().chaserBulletsFall) {
                setFallingState();
            } else {
                if(killBulletOnPlayerCollision)
                    killBullet(false);
            }
        } else if(isTargettedBullet()){
            if(ViewGameplay.getInstance().targettedBulletsFall){
                setFallingState();
            }else{
                if(killBulletOnPlayerCollision)
                    killBullet(false);
            }
        }else{
            if(killBulletOnPlayerCollision)
                killBullet(false);
        }
    }

    public void onPlayerJumpOver(){

    }

    public void onCollision_Water(GameObject entity) {
    }

    public void readBulletData(BulletData data) {
        player = data.player;
        killBulletOnPlayerCollision = data.killBulletOnPlayerCollision;
        applyVelocityBasedRotation = data.applyVelocityBasedRotation;
        impactVFXData = data.hitVfx;
        criticalImpactVfxData = data.criticalImpactVfxData;
        takeCritDmgOnly = data.takeCritDmgOnly;
        waterImpactVfxData = data.waterImpactVfxData;
        waterCriticalImpactVfxData = data.waterCriticalImpactVfxData;
        owner = data.ownerEntity;
        // Always true for bullets configured through BulletData.
        keepIfOwnerIsInUpdateRect = true;
        if (type == 1 ) {
            //two-digit fraction so later bullets draw above earlier ones
            drawOrderHandler %= 49;
            String decimal = drawOrderHandler > 9 ? (drawOrderHandler+"") : ("0"+drawOrderHandler);
            this.drawOrder = Float.parseFloat(((int) data.drawOrder) + "." + decimal);
            drawOrderHandler++;

        }else{
            drawOrder = data.drawOrder;
        }
        // Picks one shake at random. pickCamShakeAnimation later keeps this choice.
        if(data.camShakeAnimations != null){
            int i = PlatformService.random(data.camShakeAnimations.length);
            camShakeAnimation = data.camShakeAnimations[i];
        }
        // The z value uses the raw data.drawOrder, not the adjusted fraction.
        position.set(data.startX, data.startY, data.drawOrder);
        rotation = data.rotation;
        setScale(data.bulletScaleX,data.bulletScaleY);

        damage = data.damage;
        velocity.set(data.directionX, data.directionY);

        isCritical = data.isCritical;
        camShakeTimeMS = data.camShakeTimeMS;
        camShakeForce = data.camShakeForce;
        camShakeSleepTimeMS = data.camShakeSleepTimeMS;
        muzzleVfxData = data.muzzleVfx;
        explosionSound = data.impactSoundIds;
            float data_gravity = data.gravity;
           // Keeps the current gravity unless the data value is positive; NaN also fails the test.
           // Example: a data gravity of 0 keeps the 0.2 set by the full constructor.
           gravity = (!(data_gravity > 0)) ? gravity : data_gravity;

    }
    public void setCommomConfigValues(ConfigrationAttributes config) {
        // Only a nonzero id replaces the current impact effect.
        if(config.bulletImpactVFX!=0)
            bulletImpactVFX = config.bulletImpactVFX;
    }

    public boolean forceDieOnOwnerDeath(){
        if(owner!=null) return owner.killBulletsOnDie;
        return false;
    }

    public void setHasRegisteredForAccuracy(boolean hasRegisteredForAccuracy) {
        this.hasRegisteredForAccuracy = hasRegisteredForAccuracy;
    }

    @Override
    public void takeDamage(Entity damageShooter, float dmg) {
        // A crit-only bullet hit by a non-critical shooter takes no damage. It sends event 12
        // back, and a Bullet handles that event by sweeping and dying.
        if(takeCritDmgOnly && !isCriticalBullet(damageShooter)){
            damageShooter.onExternalEvent(12,this);
            return;
        }
        currentHP -= dmg;
        if (currentHP <= 0) {
            killBullet(false);
        }
    }

    /**
     * Checked only for additive animations; updateMissileFlag covers the non-additive ones.
     */
    public final void updateEnergyBallFlag() {
        if(animation!=null && animation.spineSkeleton != null && isAdditiveAnim) {
            isEnergyBall = energyBalls.get(animation.currentAnimation) != null;
        }
    }

    public void onPlayedBloodEffect(){
        isImpactPlayed = true;
    }

    public final void updateMissileFlag(){
        if (animation != null && animation.spineSkeleton != null && !isAdditiveAnim) {
            isMissile = missiles.get(animation.currentAnimation) != null;

            // Only type-2 missiles get the random rocket impact, which replaces the hit VFX from
            // BulletData.
            if(isMissile){
                if(type == 2){
                    impactVFXData = getRandomMissileImpact();
                }
            }
        }
    }

    /**
     * When there is no spine skeleton, the previous value is kept.
     */
    private void updateVibrateOnDie(){
        if (animation != null && animation.spineSkeleton != null ) {
            vibrateOnDie = vibrations.get(animation.currentAnimation) != null;
        }
    }

}
