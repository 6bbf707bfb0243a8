/*
 * Runs one configurable beat-'em-up enemy on a Spine skeleton, driven by map attributes and an
 * EnemyStateManager. The constructor reads the attributes through loadConfig, picks a collider,
 * builds animation pools and creates the state manager, in that order. Each frame updateBehaviour
 * moves the enemy, probes walls and ground, advances the state, releases slots held beside the
 * player and fires marker-missile bursts. Damage goes through applyDamage and applyDamageFrom,
 * which lower HP, choose a hurt, knock-back, stuck-in or die state and fire HP-threshold switches.
 * Two static caches, the mixing table and the per-skeleton damage table, are shared by every
 * instance until clearStaticCaches drops them.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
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
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionBlender;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.GameObjectUtils;
import com.taltavik.newgameproject.MarkerMissileGenerator;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.beatemup.Water.WaterGameObject;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyState;
import com.taltavik.newgameproject.beatemup.enemyStates.EnemyStateStuckIn;
import com.taltavik.newgameproject.beatemup.gui.PlayerHelpViewController;
import com.taltavik.newgameproject.beatemup.gui.PlayerUpgradeViewController;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.enemies.EnemyCustomAnim;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class EnemyJA4 extends EnemyCustomAnim{

    /**
     * Filled by buildAnimationPools with hashed animation names from the skeleton;
     * nextDieAnimation, nextHurtAnimation, nextIdleAnimation and chooseIdleAnimation draw from
     * them.
     */
    public NumberPool dieAnimPool;
    public NumberPool hurtAnimPool;
    public NumberPool idleAnimPool;

    /**
     * Created near the end of the constructor. Most methods read stateManager.currentState without
     * a null check, so they must not run before construction has finished.
     */
    public EnemyStateManager stateManager;

    /**
     * When set, updateFromParent shifts it by the parent's movement, as it does patrolCenter.
     */
    public Point parentOffsetPoint;
    /**
     * Once set, updateBehaviour clears it, together with the matching slot on PlayerBeatEmUp, the
     * first frame the player is more than 250 units away and the state is not 3.
     */
    public boolean holdsLeftSide;
    public boolean holdsRightSide;
    public boolean unusedFlagR;
    public boolean unusedFlagS;

    public boolean useFallState;
    public boolean useCollisionSpine;
    public String meleeAnimName;
    public String shootAnimName;
    public boolean allowStandInPatrol;
    /**
     * Read from the isRollingEnemy attribute. It decides whether the constructor creates
     * rollingTimer, and which side slots on the player get freed.
     */
    public boolean isRollingEnemy=false;

    public boolean shouldFacePlayer;
    public boolean useJumpCharge;
    public Timer rollingTimer;
    /**
     * Outside states 26 and 27, updateBehaviour narrows the AABB body box by this factor about its
     * centre each frame. For example, a width of 100 and a scale of 0.6 move each side in by (1 -
     * 0.6) * 100 / 2 = 20, leaving 60.
     */
    public float jumpOverScaleX;
    public boolean isWeaponDroppingEnemy;
    public MeleeWeapons meleeWeapon;
    /**
     * Records the raw damage of the latest applyDamageFrom call, before damageTakenMultiplier is
     * applied.
     */
    public float lastDamage=0f;
    public float dashSpeed;
    public float chargeSpeed;
    public Bone laughBone;
    /**
     * Holds the absolute x scale of laughBone, captured on the first frame it reads 0, so the name
     * holds a scale. Each frame the bone is then scaled to twice this value, with y mirrored by
     * facingDirection.
     */
    public float laughBoneBaseAngle;
    public String entryAnimName;
    public boolean dropExplosiveMine;
    public Boomerang boomerang;
    public boolean isBoomerangEnemy;
    public float breakRadius;

    public boolean isBombDroppingEntry;
    /**
     * Set in paint: 2500 for an unobstructed ray, otherwise the distance to the nearest wall or
     * player hit. The warning strip drawn at the start of paint uses the value left from the
     * previous frame.
     */
    public int laserLength;
    public boolean isLaserActive;
    public boolean hasLaserHit;
    public boolean isJumpShooter;

    public boolean isBreakableObjectEntry;

    /**
     * Offsets for scattered marker missiles. Each follow-up shot in a burst adds one x value to
     * the burst's first target and subtracts one y value from it.
     */
    public static Float[] offsetXValues;
    public static Float[] offsetYValues;
    public static NumberPool offsetXPool;
    public static NumberPool offsetYPool;

    static {
        offsetXValues = new Float[]{-500f, -300f, 0f, 300f, 500f};
        offsetYValues = new Float[]{0f, 300f, 400f, 500f, 600f};
        // The pools are built once when the class loads and are shared by every instance, so the
        // order of offsets continues across enemies.
        offsetXPool = new NumberPool<Float>(offsetXValues);
        offsetYPool = new NumberPool<Float>(offsetYValues);
    }

    /**
     * Runs 0.4 s after onHitPlayer. While it runs canHurtPlayer is false, and updateBehaviour
     * stops it when it ticks.
     */
    public Timer hitCooldownTimer;
    public ArrayList spawnedObjects;

    public Timer acidCooldownTimer;
    /**
     * Acid bodies that have already hurt this enemy. onCollision ignores a body in this list, and
     * the list is cleared whenever acidCooldownTimer (1.5 s) ticks.
     */
    public ArrayList acidBodies;
    /**
     * Paces marker missiles at 0.15 s per shot once started. resetMarkerTimer calls end() on it,
     * and updateBehaviour stops it after burstLimit shots.
     */
    public Timer attackTimer;
    public Point laserHitPoint;

    public String entryBulletSpawnerName;
    public boolean unusedFlagA;
    public Rect attackRect;
    public Rect chaseRect;
    public Rect rangeRect;
    public Rect shootRangeRect;
    public boolean isFlying=false;
    public float chargeRangeValue;
    public float shootRange;
    public float attackRange;
    public float explodeRange;
    public float chaseRange;
    public int attackBehaviourIndex=0;
    public int chargeBehaviourIndex=0;
    public int shootBehaviourIndex=0;
    public int lastBehaviourType=0; //0 attack  1 charge 2 shoot  3 skips behaviour matching
    public boolean hasShield;
    public Enemy.Range sightRange;
    public Enemy.Range coneAttackRange;
    public boolean useConeRange;

    /**
     * Filled by loadConfig from "name*count" lists. Each list is walked in a cycle by its own
     * index (attackBehaviourIndex, chargeBehaviourIndex, shootBehaviourIndex).
     */
    public ArrayList attackBehaviours;
    public ArrayList chargeBehaviours;
    public ArrayList shootBehaviours;

    public float coneRangeAngle;
    /**
     * Set by paint. isPlayerInRangeX refuses range checks for an enemy that lies inside
     * PolygonMap.paintRect but has not been drawn yet.
     */
    public boolean wasPainted;
    public float patrolRange;

    public float chasingSpeed;
    public boolean autoMove;
    public float chasingTimer;
    public float strafeSpeed;
    public boolean isAiPaused;
    public float initialPatrolSpeed;
    public float knockBackSpeed;
    public float knockBackSpeedY;
    public float shootSpeed;
    public float angularVelocity;
    public boolean isJumpOverZState;
    public boolean hasShootBehaviour;
    public boolean hasBulletSpawnerChild=false;
    public boolean isAttackHitting=false;
    public boolean isTouchingPlayer;
    public boolean isBreakableDisabled;
    public boolean isDashing;

    /**
     * Shots fired so far in the current marker burst. 0 means the next shot targets the player
     * directly and records the target in lastMarkerPoint.
     */
    public int markerCount=0;
    public Point lastMarkerPoint=new Point();
    /**
     * Lower-cased names from the updateInSequence attribute. isUpdateAllowed matches the current
     * help or upgrade GUI action against them, and that gates update, paint, touch and collision
     * handling.
     */
    public ArrayList updateNames;
    public boolean unusedFlagZ = false;
    public Timer removeTimer;
    /**
     * Scratch vectors for the suction pull in updateBehaviour, reused each frame so no new vector
     * is allocated.
     */
    public Vector2 tempPositionVector = new Vector2();
    public Vector2 tempDirectionVector = new Vector2();
    public boolean hasKnockBackAnim;
    /**
     * The draw order before a pick-up. onPlayerPickUp saves it and onThrownByPlayer restores it.
     */
    public float savedDrawOrder;

    /**
     * Both tables are static and built lazily by the first instance; each later instance reuses
     * them until clearStaticCaches sets them to null.
     */
    public static DictionaryKeyValue mixingConfigs;
    public static DictionaryKeyValue skeletonDamageConfigs;

    /** Spawn point copy; patrol limits and the way back are measured from it. */
    public Point patrolCenter;
    /** The facing that the map gave the enemy (sign of its x scale). */
    public int initialFacingDirection = facingDirection;
    /** False when there is no ground one step ahead; flying or gravity-free enemies always have it. */
    public boolean hasGroundAhead = true;
    /**
     * Makes applyDamage and applyDamageFrom show a floating red "-damage" text above the enemy.
     */
    public boolean isBoss;
    public boolean isSniper;
    public boolean canPickUp;
    /** Hits a rolling enemy still takes before it dies. */
    public int rollHits;
    public boolean aimAtPlayer;
    /**
     * The "shoot" bone; the laser ray and its warning strip start at its world position.
     */
    public Bone shootBone;
    /** Bones that aim at the player; the first one gives the laser's and the spawners' angle. */
    public Bone[] aimBones;
    public Bitmap warningBitmap;
    public Slot shadowSlot;
    public Attachment shadowAttachment;
    /** HP values, highest first, at which the switches in hpSwitches fire. */
    public ArrayList hpSwitchThresholds;
    /**
     * Switches keyed by the same Float objects held in hpSwitchThresholds; triggerHpSwitches looks
     * each one up by its threshold.
     */
    public DictionaryKeyValue hpSwitches;
    /** Coin type to count, dropped on death. */
    public DictionaryKeyValue coinDrops = new DictionaryKeyValue();
    public boolean onLeftSide;
    public Point defaultVelocity = new Point();
    public boolean wideFlyOffset;
    public boolean shortKnockBack;
    public boolean isBlockedByObject;
    /** Set for a hit that plays the full hurt animation; the hurt state consumes it. */
    public boolean heavyHit;
    public boolean turnWhenEngaged;
    public boolean attacksWhileEngaged;
    /** Set once the patrolling enemy has been on camera and can stand or fall. */
    public boolean isActivated;
    public boolean isJumping;
    public boolean isInsideArena = true;
    public boolean isAtBoundary;
    public boolean removeWhenOutOfView;
    public boolean staysShooting;
    public boolean jumpedOn;

    @Override
    public void onSwitchEvent(Switch_v2 origin, String switchId, String data){
        if(switchId.equals("setPatrolDanceState")){
            if(stateManager != null) stateManager.triggerPatrolEvent(data);
        }else if(switchId.equals("setDanceState")){
            if(stateManager != null) stateManager.enterDance();
        }else{
            super.onSwitchEvent(origin,switchId,data);
        }
    }

    public EnemyJA4(SkeletonResources p,EntityMapInfo entityMapInfo){
        super(p, entityMapInfo);
        // 435 is the ID that onCollisionBodyToBody checks before casting another entity to
        // EnemyJA4.
        ID = 435;
        // Defaults only: loadConfig overwrites gravity from the "gravity" attribute and sets it to
        // 0 when chaseRange is non-zero.
        gravity=1;
        maxVelocityY = 30;
        initSkeletonDamageConfigs();
        // Config must load before the collider type, bones, shadow slot and melee weapon are
        // chosen below, because each reads flags it sets. The damage table must exist before it,
        // since loadConfig reads it.
        loadConfig(entityMapInfo.attributes);
        loadEnemyMixingConfig();
        // A copy, so later movement of position leaves the patrol anchor in place.
        // updateFromParent, onExternalEvent 604 and paintDebug rely on it.
        patrolCenter=new Point(position);

        attackRect=new Rect();
        chaseRect=new Rect();
        rangeRect=new Rect();
        shootRangeRect=new Rect();
        // useCollisionSpine comes from loadConfig. The spine collider uses the skeleton's own
        // shapes, while the AABB variant provides the boxes that getBodyCollision, isBodyTouched
        // and canCollideWith index.
        if(useCollisionSpine){
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
        }else{
            collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton,this);
        }
        collision.setLayer("enemyLayer");

        // Must follow loadConfig, because the shadow slot is looked up only when canPickUp has
        // been read as true.
        initAnimationBones();
        hitCooldownTimer=new Timer(0.4f);
        spawnedObjects=new ArrayList();
        PolygonMap.getInstance().addEntityName(this);
        acidCooldownTimer=new Timer(1.5f);
        acidBodies=new ArrayList();
        // The animation pools and the initial facing are set before the state manager is built.
        buildAnimationPools();
        resetFacingDirection();
        stateManager=new EnemyStateManager(this);
        attackTimer=new Timer(0.15f);

        // The weapon is created at the enemy's position and attached as a child, so it follows the
        // enemy until removeMeleeWeapon detaches it.
        if(isWeaponDroppingEnemy){
            createMeleeWeapon();
        }
        if(isRollingEnemy){
            // Only rolling enemies get this 5-second timer; updateBehaviour checks isRollingEnemy
            // before it touches the timer.
            rollingTimer=new Timer(5f);
        }
    }

    public final void resetFacingDirection() {
        // Sets both the facing and the movement direction back to the spawn facing.
        facingDirection = movingDirection = initialFacingDirection;
    }

    public boolean isRemoveTimerRunning() {
        // True only when a remove timer exists and has stopped, which updateBehaviour does when it
        // ticks. Without a removeTimer attribute the result is always false, so checkForRemove
        // never removes.
        if(removeTimer!=null && !removeTimer.isRunning())return true;
        return false;
    }


    public boolean isInIgnoredState() {
        // State 12 turns off body-to-body contact, isBodyTouched and the hitbox used by player
        // attacks.
        return stateManager.currentState.stateId==12;
    }

    public static void clearStaticCaches(){
        // The next enemy constructed reloads the mixing CSV and rebuilds the damage table.
        mixingConfigs = null;
        skeletonDamageConfigs = null;
    }

    public void pauseAi() {
        // The current state gets onInterrupted, and isAttackReady reports false until resumeAi
        // clears the flag.
        isAiPaused=true;
        stateManager.currentState.onInterrupted();
    }

    public void runStateAction() {
        stateManager.currentState.onReset();
    }

    /**
     * Sorts the skeleton's animations by name. A name containing "idle" or "hurt" counts only if
     * it is at most 5 characters long, while "die" counts at any length, and the else-if chain
     * puts each name in one pool at most. For example, "idle", "idle2", "hurt", "die" and
     * "die_fall" give 2 idle, 1 hurt and 2 die entries, and "idle_long" is skipped. The knockBack
     * check is separate, so any name containing "knockBack" enables knock-back reactions.
     */
    public final void buildAnimationPools() {
        ArrayList hurtAnims = new ArrayList();
        ArrayList idleAnims = new ArrayList();
        ArrayList dieAnims = new ArrayList();

        Array<Animation> allAnims = animation.spineSkeleton.skeleton.getData().getAnimations();
        int count = allAnims.size;
        for(int i = 0 ;i < count ;i++){
            String animName = allAnims.get(i).getName();
            if(animName.contains("idle")&& animName.length()<=5){
                idleAnims.add(PlatformService.hashAndStore(animName));
            }else if(animName.contains("hurt")&& animName.length()<=5){
                hurtAnims.add(PlatformService.hashAndStore(animName));
            }else if(animName.contains("die")){
                dieAnims.add(PlatformService.hashAndStore(animName));
            }
            if(animName.contains("knockBack")){
                hasKnockBackAnim=true;
            }
        }

        // The lists are copied into Integer arrays because NumberPool is built from an array; an
        // empty list gives an empty pool.
        Integer[] hurts = new Integer[hurtAnims.size()];
        for (int i = 0 ; i < hurts.length ; i++) {
            hurts[i] =(Integer) hurtAnims.get(i);
        }

        Integer[] idles = new Integer[idleAnims.size()];
        for (int i = 0 ; i < idles.length ; i++) {
            idles[i] = (Integer) idleAnims.get(i);
        }

        Integer[] dies = new Integer[dieAnims.size()];
        for (int i = 0 ; i < dies.length ; i++) {
            dies[i] = (Integer) dieAnims.get(i);
        }

        hurtAnimPool = new NumberPool<Integer>(hurts);
        idleAnimPool = new NumberPool<Integer>(idles);
        dieAnimPool = new NumberPool<Integer>(dies);
    }

    @Override
    public void onTouch(GameObject other) {

        // Touches are ignored while this enemy is not part of the current update sequence.
        if(!isUpdateAllowed())return;

        super.onTouch(other);
    }

    /**
     * The damage table is keyed by the last segment of the skeleton's basePath. A value is
     * "damage" or "damage-dashDamage", and loadConfig lets it override the damage attributes. For
     * example, "10-10" sets both values to 10.
     */
    public final void initSkeletonDamageConfigs(){
        if(skeletonDamageConfigs != null) return;

        skeletonDamageConfigs = new DictionaryKeyValue();

        skeletonDamageConfigs.put("airstrikeCallingEnemy_skeleton","5");
        skeletonDamageConfigs.put("basicEnemy_skeleton","5");
        skeletonDamageConfigs.put("basicEnemy2_skeleton","5");
        skeletonDamageConfigs.put("basicEnemy3_skeleton","5");
        skeletonDamageConfigs.put("basicEnemy4_skeleton","5");
        skeletonDamageConfigs.put("basicJumpingEnemy_skeleton","5");
        skeletonDamageConfigs.put("machineGunJumpingEnemy_skeleton","5");
        skeletonDamageConfigs.put("basicJumpingEnemy2_skeleton","5");
        skeletonDamageConfigs.put("basicShieldEnemy_skeleton","10-10");
        skeletonDamageConfigs.put("basicShieldEnemy2_skeleton","10-10");
        skeletonDamageConfigs.put("basicBigGuyEnemy_skeleton","15-15");
        skeletonDamageConfigs.put("basicBigGuyEnemy2_skeleton","15-15");
        skeletonDamageConfigs.put("basicBigGuyShieldEnemy_skeleton","15-15");
        skeletonDamageConfigs.put("bigGuyMachineGunEnemy_skeleton","15-15");
        skeletonDamageConfigs.put("bigGuyMachineGunEnemy2_skeleton","15-15");
        skeletonDamageConfigs.put("bigGuyMachineGunEnemy2_skeleton","15-15");
        skeletonDamageConfigs.put("bigGuyShotGunEnemy_skeleton","15");
        skeletonDamageConfigs.put("bombDroppingEnemy_skeleton","5");
        skeletonDamageConfigs.put("boomerrangEnemy_skeleton","5");
        skeletonDamageConfigs.put("chaserBigGuyEnemy_skeleton","15");
        skeletonDamageConfigs.put("chaserEnemy_skeleton","5");
        skeletonDamageConfigs.put("dandaDroppingEnemy_skeleton","5");
        skeletonDamageConfigs.put("fireEnemy_skeleton","5");
        skeletonDamageConfigs.put("grenadeLauncherEnemy_skeleton","5");
        skeletonDamageConfigs.put("jumpShootingNinjaEnemy_skeleton","5");
        skeletonDamageConfigs.put("rollingEnemy_skeleton","5");
        skeletonDamageConfigs.put("sniperTargettingBigGuyEnemy_skeleton","15");
        skeletonDamageConfigs.put("sniperTargettingEnemy_skeleton","15");
    }

    public void resumeAi() {
        isAiPaused=false;
    }

    /**
     * The knock-back threshold grows with the player's combo level: 5 * (level - 1) + 15. Level 1
     * needs 15 damage and level 3 needs 25. Without a knock-back animation every surviving hit
     * enters hurt.
     */
    public void chooseHitReaction(float damage) {
        if(hasKnockBackAnim){
            if(damage>=5*(ViewGameplay.getBeatEmUpPlayer().getComboLevel(true)-1)+15f){
                stateManager.enterKnockBack();
                return;
            }
        }
        stateManager.enterHurt();
    }

    public void triggerHurtState() {
        stateManager.enterHurt();
    }

    @Override
    public void resetMarkerTimer() {
        // Calls end() on the marker burst timer.
        attackTimer.end();
    }

    /**
     * Each CSV value is "animation-seconds". The key, with every '*' removed, is passed to
     * setMixByName along with that animation and time, so "walk*" mapped to "idle-0.2" sets a 0.2
     * s mix between walk and idle. Only setMixByName errors are caught and printed; a value with
     * no '-' or a bad number throws during parsing, before the try.
     */
    public final void loadEnemyMixingConfig() {
        if(mixingConfigs==null){
            mixingConfigs = LoadResources.loadKeyValueFile("Configs/enemyMixing.csv");
        }
        Object[] mixes = mixingConfigs.keys();

        for (int i = 0 ; i < mixes.length ; i++) {
            String key = (String)mixes[i];
            String[] mixing = ((String)mixingConfigs.get(key)).split("-");
            String animName = mixing[0];
            float mixTime = Float.parseFloat(mixing[1]);
            try {
                key = key.replace("*","");
                this.animation.spineSkeleton.setMixByName(key,animName,mixTime);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public final void enterStunState() {
        stateManager.enterStunned();
    }

    public final void createMeleeWeapon() {
        meleeWeapon = new MeleeWeapons(this.position.x,this.position.y);
        PolygonMap.getInstance().addEntity(meleeWeapon);
        addChild(meleeWeapon);
    }

    public void stopHorizontalMovement(){
        // Enemies moved by autoMove or by velocity-driven movement keep their x velocity; only the
        // others are stopped.
        if(!autoMove && !shouldMoveWithVelocity) velocity.x = 0;
    }

    /**
     * A shield filters only the player's attacks. The player's state 9 always gets through, and so
     * does a hit when the enemy faces the same way as the player. Otherwise, outside states 17 and
     * 10 the enemy is stunned and takes no damage. In those two states it is hurt in state 10 or
     * when the player stands behind it, and stunned otherwise. Hits from other entities always
     * apply.
     */
    @Override
    public void applyDamage(Entity e,float amount) {
        if(hasShield){
            if(e.ID==100){
                // Player state 9 (the special attack) bypasses the shield entirely.
                if(ViewGameplay.getPlayerJA4().stateManager.isInState(9)){
                    applyDamageFrom(e,amount);
                }else if(facingDirection == ((GameObject) e).facingDirection){
                    applyDamageFrom(e,amount);
                }else{
                    int currentStateId=this.stateManager.currentState.stateId;
                    if(currentStateId!=17&&currentStateId!=10){
                        enterStunState();
                    }else{
                        if((facingDirection==-1&&e.position.x>position.x)||(facingDirection==1&&e.position.x<position.x) || currentStateId==10){
                            applyDamageFrom(e,amount);
                        }else{
                            enterStunState();
                        }
                    }
                }
            }else{
                applyDamageFrom(e,amount);
            }
        }else{
            applyDamageFrom(e,amount);
        }
        // Runs after every branch, including a stun with no HP change, so any thresholds already
        // crossed still fire.
        triggerHpSwitches();
    }

    @Override
    public void updateBehaviour() {

        // Suction pulls the enemy 5 units per frame toward the suck point. From (0,0) toward
        // (30,40) the unit direction is (0.6,0.8), so the step is (3,4). At the suck point itself
        // the zero vector stays zero after nor().
        if(EnemyCustomAnim.isSucking){
            tempPositionVector.set(position.x,position.y);
            tempDirectionVector.set(EnemyCustomAnim.suckX,EnemyCustomAnim.suckY);
            tempDirectionVector.x-=tempPositionVector.x;
            tempDirectionVector.y-=tempPositionVector.y;

            tempDirectionVector.nor();
            tempDirectionVector.scl(5);
            position.x+=tempDirectionVector.x;
            position.y+=tempDirectionVector.y;
        }
        // These collider measurements and the rolling timer run even on frames the update gate
        // blocks.
        checkForAppliedOffsetAndMoveToOriginalPosition();
        distanceFromCenterToTop = calculateDistFromCenterToTopCollider();
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();
        if(isRollingEnemy && rollingTimer.isRunning() && rollingTimer.tick()){
            rollingTimer.stop();
        }
        // Everything below, including movement, state changes and missile bursts, is skipped while
        // this enemy is not in the current sequence.
        if(!isUpdateAllowed())return;
        isAttackHitting=false;
        if(enemy.pathWay ==null){
            // Without a path, the skeleton's x scale sign follows facing: facingDirection 1 gives
            // a negative scale and -1 a positive one.
            this.animation.spineSkeleton.skeleton.setScaleX(Math.abs(this.animation.spineSkeleton.skeleton.getScaleX()) * (facingDirection == 1 ? -1 : 1));
        }

        // The animation is advanced before the collider update, so the boxes follow this frame's
        // pose.
        this.animation.update();

        collision.update();

        // With no spine collider, the AABB body box is narrowed by jumpOverScaleX and its bounds
        // recomputed, except in states 26 and 27.
        if (collision.spineCollision == null){
            Collision baseCol = getBodyCollision();
            int stateID = stateManager.currentState.stateId;

            if (stateID != 26 && stateID != 27){
                baseCol.aabb.left = (int)(baseCol.aabb.left + (1f -  jumpOverScaleX) * (int)(baseCol.getWidth())/2f);
                baseCol.aabb.right = (int)(baseCol.aabb.right - (1f -  jumpOverScaleX) * (int)(baseCol.getWidth())/2f);
                collision.collisionSpineAABB.recomputeBounds();
            }
        }
        if(laughBone!=null){
            if(laughBoneBaseAngle == 0f){
                laughBoneBaseAngle = Math.abs(laughBone.getScaleX());
            }
            laughBone.setScaleY(laughBoneBaseAngle * facingDirection * 2f);
            laughBone.setScaleX(Math.abs(laughBoneBaseAngle * 2f));
        }
        // Computed again because the box may have been narrowed above.
        distanceFromCenterToBottom = calculateDistFromCenterToBottomCollider();

        // An enemy held by the player, in state 11 or 27, or with no gravity does not step here.
        // The wall probe runs only for patrolling enemies (non-zero patrolRange) or thrown ones.
        if(!isCarriedByPlayer()){
            int stateId=stateManager.currentState.stateId;
            if(stateId!=11 && stateId!=27 && gravity!=0){
                if(patrolRange!=0||isThrownByPlayer()){
                    moveWithCollisionCheck();
                }
                GameObjectUtils.stepMovement(this);
            }
        }

        if(isOnGround){
            //keep pushing downwards while grounded
            velocity.y=6;
        }

        // Fliers and gravity-free enemies are always allowed forward and always treated as having
        // ground ahead.
        if(!isFlying && gravity != 0f){
            hasGroundAhead = GameObjectUtils.canStepAhead(this);
        }else{
            canMoveForward = true;
            hasGroundAhead = true;
        }

        // While grounded and not in state 18, contact with the player blocks forward movement.
        // isTouchingPlayer comes from the body-to-body callback since the last clear below.
        if(isOnGround && stateManager.currentState.stateId != 18){
            canMoveForward = canMoveForward && !isTouchingPlayer;
        }


        // The state transition runs after the movement flags for this frame are settled, so states
        // read current values of canMoveForward and hasGroundAhead.
        stateManager.enterNextState();

        // Velocity-driven enemies move through the shared mover. Otherwise only depth changes
        // here: z velocity eases toward targetVelocity.z by velocityLerp and the depth scale is
        // applied.
        if(shouldMoveWithVelocity && !hasOnlyZMovement){
            enemy.moveWithVelocity();
        }else{
            velocity.z=Utility.lerp(velocity.z,targetVelocity.z,velocityLerp);
            position.z+=velocity.z;
            enemy.applyZScaling();
        }
        // Cleared after the state has used it, so only contacts reported before the next update
        // count.
        isTouchingPlayer=false;
        // When holdsLeftSide is set and the state is not 3, the first frame the player is more than 250
        // units away clears the flag and frees that side for the enemy's kind. Which flag depends on
        // whether the enemy is rolling, flying, or neither. The block below does the same for the
        // right side (holdsRightSide).
        if(holdsLeftSide && stateManager.currentState.stateId!=3){
            PlayerBeatEmUp playerBeatEmUp=ViewGameplay.getBeatEmUpPlayer();
            if(Utility.pointDistance(position,ViewGameplay.getPlayerJA4().position)>250){
                holdsLeftSide=false;
                if(isRollingEnemy){
                    playerBeatEmUp.freeRollerLeftSide();
                }else if(isFlying){
                    playerBeatEmUp.freeFlyerLeftSide();
                }else{
                    playerBeatEmUp.freeWalkerLeftSide();
                }
            }
        }
        if(holdsRightSide && stateManager.currentState.stateId!=3){
            PlayerBeatEmUp playerBeatEmUp=ViewGameplay.getBeatEmUpPlayer();
            if(Utility.pointDistance(position,ViewGameplay.getPlayerJA4().position)>250){
                holdsRightSide=false;
                if(isRollingEnemy){
                    playerBeatEmUp.freeRollerRightSide();
                }else if(isFlying){
                    playerBeatEmUp.freeFlyerRightSide();
                }else{
                    playerBeatEmUp.freeWalkerRightSide();
                }
            }
        }

        if(hitCooldownTimer.tick())hitCooldownTimer.stop();
        // Clearing the list lets every acid body hurt this enemy again.
        if(acidCooldownTimer.tick()){
            acidBodies.clear();
        }
        // A flier follows the moving platform under the player by that platform's movement since
        // its last frame.
        if(isFlying && ViewGameplay.getPlayerJA4().standingPoly !=null){
            CollisionPoly poly=ViewGameplay.getPlayerJA4().standingPoly;
            if(poly.ignoresEdgeSpawn){
                enemy.position.x+=poly.movingDecoration.position.x-poly.movingDecoration.oldX;
                enemy.position.y+=poly.movingDecoration.position.y-poly.movingDecoration.oldY;
            }
        }

        // Read again because enterNextState may have changed the state. Listed states and carried
        // enemies keep their current rotation.
        int stateId=stateManager.currentState.stateId;


        //flipEnemy by rotating it so that graphics look proper
        if(stateId!=21 && stateId!=16 && stateId!=11 && stateId!=9 && stateId!=15 && stateId!=13 && !isCarriedByPlayer()) enemy.setRotation(facingDirection ==-1?180:0);

        // Marker targets are kept inside the camera, inset by twice cameraOffsetX on each side. A
        // target outside a limit is mirrored back in: with leftEdge 100, x = 40 becomes 100 + 60 =
        // 160.
        float rightEdge=CameraController.getRight()-GameManager.cameraOffsetX*2f;
        float leftEdge=CameraController.getLeft()+GameManager.cameraOffsetX*2f;

        float topEdge=CameraController.getBottom();
        float bottomEdge=CameraController.getTop();

        // The first shot of a burst hits the player's position and stores it. Each later shot
        // scatters from that stored point: with (1000,800), an x offset of -500 and a y offset of
        // 300 give (500,500) before the edges are applied. At burstLimit the counter resets and
        // the timer stops.
        if(attackTimer.tick()){
            float x,y;
            if(markerCount>0){
                x=lastMarkerPoint.x+(Float)offsetXPool.take();
                y=lastMarkerPoint.y-(Float)offsetYPool.take();
                if(x<leftEdge){
                    x=leftEdge + Math.abs(x-leftEdge);
                }else if(x>rightEdge){
                    x=rightEdge - Math.abs(x-rightEdge);
                }
                if(y<bottomEdge){
                    y=bottomEdge + Math.abs(y-bottomEdge);
                }else if(y>topEdge){
                    y=topEdge - Math.abs(y-topEdge);
                }
                MarkerMissileGenerator.getInstance().spawn(x,y,false,0f);

            }else{
                lastMarkerPoint.x=ViewGameplay.getPlayerJA4().position.x;
                lastMarkerPoint.y=ViewGameplay.getPlayerJA4().position.y;
                MarkerMissileGenerator.getInstance().spawn(ViewGameplay.getPlayerJA4().position.x,ViewGameplay.getPlayerJA4().position.y,false,0f);
            }
            markerCount++;
            if(markerCount>=MarkerMissileGenerator.burstLimit){
                markerCount=0;
                attackTimer.stop();
            }
        }
        // Stopping the timer on its tick is what makes isRemoveTimerRunning return true.
        if(removeTimer!=null){
            if(removeTimer.tick())removeTimer.stop();
        }

        if(autoMove){
            adjustMovementSpeed();
        }

        // A pick-up enemy shows its shadow attachment only while grounded with HP left; in the air
        // or dead the slot is emptied.
        if(enemy.canPickUp){
            if(isOnGround && currentHP >0){
                shadowSlot.setAttachment(shadowAttachment);
            }
            else {
                shadowSlot.setAttachment(null);
            }
        }
    }

    public void resetRemoveTimer() {
        if(  removeTimer !=null){
            removeTimer.end();
        }
    }

    public boolean isAttackReady() {

        if (isAttackHitting == true && !isAiPaused) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matching ignores case on both sides. For example, updateInSequence "Intro,Fight" stores
     * "intro" and "fight", and a help action "FIGHT" then allows updates.
     */
    public boolean isUpdateAllowed() {
        String mode = PlayerHelpViewController.getCurrentAction();
        String action = PlayerUpgradeViewController.getCurrentAction();

        if(updateNames.contains(mode.toLowerCase()) || updateNames.contains(action.toLowerCase())) return true;

        return false;
    }

    public boolean canCollideWith(Collision otherColl) {
        // With a single box or no AABB collider every collision is accepted; otherwise only one
        // that overlaps the body box at index 1.
        if(collision.collisionSpineAABB==null || collision.collisionSpineAABB.collisions.count()<=1){
            return true;
        }else{
            return otherColl.isIntersecting(collision.collisionSpineAABB.getCollision(1));
        }
    }

    /**
     * The weapon is launched and detached, then the field is nulled, so a second call does
     * nothing.
     */
    public void removeMeleeWeapon() {
        if(meleeWeapon!=null){
            meleeWeapon.launch();
            meleeWeapon.breakFromParent();
            meleeWeapon.attached=false;
            meleeWeapon=null;
        }
    }

    /**
     * Thresholds are checked from the highest down, and the loop stops at the first one still
     * above HP. For example, with [75, 50, 25] and HP falling from 80 to 45, the switches at 75
     * and 50 fire and are removed, and 25 waits.
     */
    public final void triggerHpSwitches() {
        if(hpSwitchThresholds==null)return;
        Iterator iterator = hpSwitchThresholds.iterator();
        while (iterator.hasNext() ){
            Float hpForSwitch = (Float) iterator.next();
            if(currentHP<=hpForSwitch.floatValue()){
                ((Switch_v2)hpSwitches.get(hpForSwitch)).activate();
                iterator.remove();//remove the hp node so that it does not get activated again
            }else{
                break;
            }
        }

    }

    /**
     * The backward probe's result is discarded, but it can still push the enemy out of a wall
     * behind it. The forward probe sets canMoveForward.
     */
    public void moveWithCollisionCheck(){
        canMoveInDirection(-movingDirection);
        canMoveForward = canMoveInDirection(movingDirection);

        if(!canMoveForward){
            stopHorizontalMovement();
        }
    }

    /**
     * The parameter hides the facingDirection field. The probe point is the box's leading edge
     * plus this frame's x velocity, at mid-height plus y velocity, and if no polygon is found
     * there it retries 0.8 leg above and 0.55 leg below. For a box from 100 to 200, leg is 50 and,
     * at rest, the probes are at 150, 110 and 177.5.
     */
    public final boolean canMoveInDirection(float facingDirection){

        Collision baseSideColl = getSideCollision();

        float collWidth = baseSideColl.getWidth();
        float leg = (baseSideColl.getBottom() - baseSideColl.getTop())/2;

        float xPoint = this.position.x + collWidth/2 * facingDirection + velocity.x * facingDirection;
        float yPoint = baseSideColl.getTop() + leg + velocity.y ;


        CollisionPoly coll = PolygonMap.getInstance().getCollisionPolyWithMask(xPoint,yPoint, CollisionPoly.FLAG_IGNORE_PLAYER);
        if(coll == null) coll = PolygonMap.getInstance().getCollisionPolyWithMask(xPoint,yPoint-leg*0.8f, CollisionPoly.FLAG_IGNORE_PLAYER);
        if(coll == null) coll = PolygonMap.getInstance().getCollisionPolyWithMask(xPoint,yPoint+leg*0.55f,CollisionPoly.FLAG_IGNORE_PLAYER);



        // Polygons flagged to ignore sides, the player or enemy sides, and death, hurt, secret or
        // switch areas never block.
        if(coll != null  &&  !coll.ignoresTopAndSide && !coll.ignoresPlayer && (coll.collisionFlags & CollisionPoly.FLAG_IGNORE_ENEMY_SIDE) == 0 && !coll.isDeath && !coll.isHurtNoCollision && !coll.isSecretArea && !coll.isSwitchActivator ) {
            float[] inTGS = coll.getHorizontalIntersections(coll.queryY);
            float maxOffsetValue;

            int ind = Utility.nearestEvenIndex(inTGS, this.position.x);
            maxOffsetValue = inTGS[ind] ;

            // The intersections come in pairs, and the even index nearest the enemy is the wall
            // edge used. When the next value is below 20 in magnitude the probe reports free.
            if(Math.abs(inTGS[ind+1] ) < 20) return true;

            // When the leading edge has passed the wall, the enemy is snapped back against it.
            // Facing 1 with width 60, position 480 and the wall at 500, the edge at 510 is past
            // it, so position becomes 470 and the result is false.
            if( (position.x + collWidth / 2 * facingDirection) * facingDirection > maxOffsetValue * facingDirection){
               position.x = maxOffsetValue - collWidth/2 * facingDirection;
               return false;
            }
        }
        return true;
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {
        super.animationEvent(eventId, value, eventName);
        // The current state sees every animation event before the hit-frame flag is set.
        stateManager.currentState.onAnimationEvent(eventId, value, eventName);
        //event 10 marks the hit frame of an attack
        if(eventId==10){
            isAttackHitting=true;
        }
    }

    @Override
    public boolean onCollision(GameObject other) {
        // An immune enemy, a flier touched by anything but its "boundingbox" shape, or a rolling
        // one returns false at once, skipping the state callback and the superclass.
        if(other.ID == 100){

            if(isImmune){
                return false;
            }
            if(isFlying &&collision!=null && collision.spineCollision!=null && collision.spineCollision.lastHitName!=null && collision.spineCollision.lastHitName.equalsIgnoreCase("boundingbox")==false){
                return false;
            }
            if(isRolling){
                return false;
            }
            if(currentHP>0 && isUpdateAllowed()){
                PlayerJA4 player = (PlayerJA4)other;
                float x = enemy.position.x;
                if(collision != null){
                    // The collider's horizontal centre is passed to onContactDamage as the contact
                    // x; the position is used only without a collider.
                    x = collision.getLeft() + (collision.getRight() - collision.getLeft())/2;
                }

                if (player.isAttacking() && player.canDamageOnContact(this) && isHitboxEnabled() ) {

                    // The enemy is recorded as touched before the damage is applied, and only
                    // while the player attacks, may hurt it, and its hitbox is enabled.
                    player.addTouchedObject(this);

                    applyDamage(other,ViewGameplay.getPlayerJA4().getAttackDamage());

                    ViewGameplay.getPlayerJA4().onContactDamage(this,ViewGameplay.getPlayerJA4().getAttackDamage(),x);

                }
            }
        }else if(other.ID == 432){
            // Acid damage hits ground enemies once per acidCooldownTimer window per body.
            if(other.isAcidBody && !isFlying){
                if(other.acidicBodyDamageToEnemy != 0){
                    if(acidBodies.contains(other)) return false;
                    acidCooldownTimer.end();
                    acidBodies.add(other);
                    applyDamage(other,other.acidicBodyDamageToEnemy);
                }
            }
        }else if(other.ID == 507){
            applyDamage(other,999);
        }else if (other.ID == 375){
            int stateId = stateManager.currentState.stateId;
            // Water kills only in states 26 to 29; the enemy gets the splash velocity first.
            if(stateId == 27 || stateId == 26 || stateId == 28 || stateId == 29){
                ((WaterGameObject)other).applySplashVelocity(this);
                takeDamage(other, 9999);
            }
        }
        stateManager.currentState.onCollision(other);

        return super.onCollision(other);
    }

    @Override
    public boolean onCollisionBodyToBody(GameObject other) {
        // Ignored states and enemies outside the update sequence get no body contact; the method
        // always returns false.
        if(isInIgnoredState())return false;
        if(!isUpdateAllowed())return false;

        if(other.ID==100){
            isTouchingPlayer=true;
        }else if(other.ID==435){
            EnemyJA4 enemy=(EnemyJA4)other;
            // Another EnemyJA4 in state 9, the state isThrownByPlayer checks, shakes the camera
            // and deals 5 damage, unless this enemy is in state 10 or 15.
            if(enemy.stateManager.currentState.stateId==9){
                int stateId=stateManager.currentState.stateId;
                if(stateId!=10 && stateId!=15){
                    CameraController.shake(200,50f,50);
                    applyDamage(other,5);
                }
            }
        }else if(other.ID==375){
            if(isImmune)return false;
            ((WaterGameObject)other).applySplashVelocity(this);
            // Negative y is upward here. The float overload takes exactly 999 without combo credit
            // or boss text, and the die state is entered here because that overload does not
            // choose one. An enemy already dead in state 11 is not hit again.
            velocity.y = -20;
            if( !(currentHP <= 0 && stateManager.currentState.stateId == 11) ){
                applyDamage(999);
                if(currentHP <= 0){
                    currentHP = 0;
                    stateManager.enterDie();
                }
            }
        }
        return false;
    }


    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        super.updateFromParent(dx, dy, dtheta, sin, cos);
        // The patrol anchor rides with the parent unless the enemy uses jump charge.
        if(!useJumpCharge){
            patrolCenter.x+=dx;
            patrolCenter.y+=dy;
        }


        if(parentOffsetPoint!=null){
            parentOffsetPoint.x+=dx;
            parentOffsetPoint.y+=dy;
        }
    }


    @Override
    public boolean canPlayerPickUp() {
        int id=stateManager.currentState.stateId;
        // Only a state 26 enemy, or a state 27 one at rest horizontally, can be picked up.
        if(id==26){
            return true;
        }else if(id==27&&velocity.x==0){
            return true;
        }
        return false;
    }

    @Override
    public void changeDrawOrderOnZChange() {
        // Enemies that move only in depth keep their draw order.
        if(!hasOnlyZMovement){
            super.changeDrawOrderOnZChange();
        }
    }

    @Override
    public void onExternalEvent(int eventID, Entity parameter){
        super.onExternalEvent(eventID, parameter);

        // Event 604 re-anchors the patrol at the current position and restores the spawn facing.
        if (eventID == 604){
            resetFacingDirection();
            patrolCenter = new Point(position.x, position.y);
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();

        // The state is refreshed once all map objects exist. A path, if any, restarts at its start
        // index, with a unit velocity toward the vertex at lastTargetIndex.
        stateManager.refreshState();

        if(pathWay != null){
            pathWay.currentIndex = pathWay.startIndex;
            pathWay.nextIndex = pathWay.lastTargetIndex;
            float[] p = pathWay.vertices[pathWay.nextIndex];
            Point velocityValue = Utility.unitVector(position,new Point(p[0],p[1]));
            velocity.set(velocityValue);
        }
        if(childrenList==null)return;
        int childrenCount=childrenList.size();
        for (int i = 0; i <childrenCount ; i++) {
            Entity child= childrenList.get(i);

            // ID 353 children are BulletSpawners. One whose bullets have killBulletOnPlayerCollision set
            // is enough to count as a ranged source in canAttackPlayer.
            if(child.ID==353){
                BulletSpawner spawner=(BulletSpawner)child;
                if(spawner.bulletData.killBulletOnPlayerCollision){
                    hasBulletSpawnerChild=true;
                    break;
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ScoreManager.onEnemyKilled(enemy, null);
    }

    @Override
    public void onThrownByPlayer(float xVel, float yVel, int direction) {
        // The draw order is put back to its value before the pick-up. A throw with no x speed
        // leaves the enemy stuck in place; any other throw rolls it.
        drawOrder = savedDrawOrder;
        movingDirection = direction;
        velocity.x = xVel;
        velocity.y = yVel;
        isOnGround = false;


        if(xVel==0)stateManager.enterStuckIn();
        else{
                stateManager.enterRoll();
        }
    }

    @Override
    public void onPlayerPickUp() {
        super.onPlayerPickUp();
        // Stops the stuck-in revive timer so the enemy does not revive while held, then draws it
        // 0.1 under the player's draw order.
        if(stateManager.currentState.stateId == 26){
            EnemyStateStuckIn state = (EnemyStateStuckIn) stateManager.getStateById(26);
            state.reviveTimer.stop();
        }
        savedDrawOrder = drawOrder;
        drawOrder = ViewGameplay.getPlayerJA4().drawOrder -0.1f;
    }

    /**
     * Confirms that the state about to run is the one the last-used list expects next, and only
     * then advances that list. Lists are chosen by lastBehaviourType, and type 3 always returns
     * false.
     */
    public boolean advanceIfStateMatches(EnemyState state) {
        if(lastBehaviourType==3)return false;
        ArrayList behaviours;
        int index;
        if(lastBehaviourType==0){
            behaviours=attackBehaviours;
            index=attackBehaviourIndex;
        }else if(lastBehaviourType==1){
            behaviours=chargeBehaviours;
            index=chargeBehaviourIndex;
        }else{
            behaviours=shootBehaviours;
            index=shootBehaviourIndex;
        }
        String name= (String) behaviours.get(index);
        EnemyState expectedState=getStateForName(name);
        if(expectedState==null||!expectedState.equals(state)){
            return false;
        }

        if(lastBehaviourType==0){
            advanceAttackIndex();
        }else if(lastBehaviourType==1){
            advanceChargeIndex();
        }else{
            advanceShootIndex();
        }
        return true;
    }

    public void applyDamage( float damage){
        // damageTakenMultiplier scales the hit, so 20 damage at 0.5 removes 10 HP, and HP never
        // goes below 0. No reaction state is chosen here.
        currentHP -= damage * damageTakenMultiplier;

        if(currentHP<0){
            currentHP =0;
        }

        if(damage != 999 ){
            HUDManagerBeatEmUp.onComboHit();
            if(isBoss){
                PolygonMap.getInstance().addFloatingText("-" + (int) damage, 1500, new Point(position.x, position.y - collision.getHeight()/2) , new Point(PlatformService.nextIntInRange(-1, 1), -4), 255, 19, 19);
            }
        }
        triggerHpSwitches();
    }

    public final void applyDamageFrom( Entity e,float damage){
        // Any attacker except a null one or ID 432 counts toward the combo.
        if(e!=null&&e.ID != 432 )HUDManagerBeatEmUp.onComboHit();
        currentHP -= damage * damageTakenMultiplier;
        lastDamage = damage;
        if(currentHP<0){
            currentHP =0;
        }

        if(isBoss)PolygonMap.getInstance().addFloatingText("-" + (int) damage, 1500, new Point(position.x, position.y - collision.getHeight()/2) , new Point(PlatformService.nextIntInRange(-1, 1), -4), 255, 19, 19);

        // A surviving enemy gets a hurt or knock-back reaction. At 0 HP, knock-back wins when the
        // animation exists. A pick-up enemy goes stuck-in straight into the player's hands when
        // the player holds nothing, is not attacking and the damage is not 9999; otherwise it
        // dies.
        if(currentHP>0){
            chooseHitReaction(damage);
        }else{
            if(hasKnockBackAnim){
                stateManager.enterKnockBack();
            }else if(canPickUp && damage != 9999){
                PlayerJA4 player=ViewGameplay.getPlayerJA4();
                if(player.pickedUpEnemy == null){
                    if(!player.isAttacking()){
                        //can be grabbed
                        stateManager.enterStuckIn();
                        player.pickUpEnemy(this);
                    }else{
                        stateManager.enterDie();
                    }
                }else{
                    stateManager.enterDie();
                }
            }else{
                stateManager.enterDie();
            }

        }
    }

    /**
     * A cheap rectangle test against the player's AABB rules out misses before the exact
     * intersections are computed; the hit nearest p1 is returned.
     */
    public final Point findLaserHit(Point p1, Point p2) {
        CollisionSpineAABB collisionVarient=ViewGameplay.getPlayerJA4().collision.collisionSpineAABB;
        if(!collisionVarient.overlapsRect(p1.x, p1.y, p2.x, p2.y))return null;
        return Utility.nearestPoint(p1, collisionVarient.getIntersectionPoints(p1, p2));
    }

    /**
     * Where both sides have more than one box, only their body boxes at index 1 are compared; a
     * Blender collider is tested as a whole.
     */
    @Override
    public boolean isBodyTouched(GameObject other){
        if(isInIgnoredState())return false;
        if(collision instanceof CollisionSpineAABB){
            if(other.collision instanceof CollisionSpineAABB){
                if(collision.collisionSpineAABB.collisions.count()<=1 ){
                    return super.isBodyTouched(other);
                }
                if(other.collision.collisionSpineAABB.collisions.count()<=1 ){
                    return super.isBodyTouched(other);
                }
                // Both sides use their index 1 body boxes. A collision list with fewer than two
                // boxes on either side falls back to the base test.
                return this.collision.collisionSpineAABB.getCollision(1).isIntersecting(other.collision.collisionSpineAABB.getCollision(1));
            }else if(other.collision instanceof CollisionBlender){
                if(collision.collisionSpineAABB.collisions.count()<=1 ){
                    return super.isBodyTouched(other);
                }
                return collision.collisionSpineAABB.getCollision(1).isIntersecting(other.collision);
            }
        }
        return super.isBodyTouched(other);
    }

    @Override
    public boolean isThrownByPlayer() {
        return stateManager.currentState.stateId == 9;
    }

    @Override
    public float calculateDistFromCenterToBottomCollider() {
        float radius = 0;
        if (this.collision.collisionSpineAABB != null) {
            radius = this.collision.collisionSpineAABB.getCollision(0).getBottom() ;
        } else{
            radius = this.collision.spineCollision.getBottom();
        }
        return radius - this.position.y;
    }

    @Override
    public void faceTowardPlayer() {
        // Only enemies that are not auto-moving, not velocity-driven and have shouldFacePlayer
        // turn toward the player.
        if(!autoMove && !shouldMoveWithVelocity && shouldFacePlayer){
            facingDirection = Utility.signOf(ViewGameplay.getPlayerJA4().position.x-position.x);
        }
    }

    /**
     * Unknown names give null. "shoot" maps to the ranged state and the other names to fixed mode
     * numbers.
     */
    public final EnemyState getStateForName(String name) {
        EnemyState state=null;
        switch (name){
            case "attack":
                state = stateManager.getStateForMode(4);
                break;
            case "shoot":
                state=stateManager.getRangedState();
                break;
            case "charge":
                state = stateManager.getStateForMode(3);
                break;
            case "strafe":
                state=stateManager.getStateForMode(7);
                break;
            case "dash":
                state=stateManager.getStateForMode(18);
                break;
            case "stand":
                state=stateManager.getStateForMode(20);
                break;
            case "taunt":
                state=stateManager.getStateForMode(5);
                break;
        }
        return state;
    }

    /**
     * With "attack*2,stand*1" the list is [attack, attack, stand], so indices 0, 1, 2, 0 follow.
     * An unknown name returns null and leaves the index where it is.
     */
    public EnemyState nextAttackState(){
        String name= (String) attackBehaviours.get(attackBehaviourIndex);
        EnemyState state=getStateForName(name);
        if(state!=null)advanceAttackIndex();
        lastBehaviourType=0;
        return state;
    }

    public EnemyState nextChargeState(){
        String name= (String)chargeBehaviours.get(chargeBehaviourIndex);
        // Right after two "attack" entries in a row, the charge state is returned without moving
        // the charge index or changing lastBehaviourType.
        if(isDoubleAttack()){
            return getStateForName("charge");
        }
        EnemyState state=getStateForName(name);
        if(state!=null)advanceChargeIndex();
        lastBehaviourType=1;
        return state;
    }

    public final boolean isDoubleAttack() {
        // For [attack, attack, stand] at index 1, the previous and current entries are both
        // "attack", so the result is true; index 0 always gives false.
        if(this.attackBehaviourIndex>0){
            String name1=(String)attackBehaviours.get(attackBehaviourIndex-1);
            String name2=(String)attackBehaviours.get(attackBehaviourIndex);
            if(name1.equalsIgnoreCase("attack")&&name2.equalsIgnoreCase("attack")){
                return true;
            }else{
                return false;
            }
        }
        return false;

    }

    public EnemyState nextShootState(){
        String name= (String)shootBehaviours.get(shootBehaviourIndex);
        EnemyState state=getStateForName(name);
        if(state!=null)advanceShootIndex();
        lastBehaviourType=2;
        return state;
    }

    public final void advanceAttackIndex() {
        attackBehaviourIndex++;
        // The index wraps to 0 after the last entry, so lists repeat.
        if(attackBehaviourIndex>attackBehaviours.size()-1)attackBehaviourIndex=0;
    }

    public final void advanceChargeIndex() {
        chargeBehaviourIndex++;
        if(chargeBehaviourIndex>chargeBehaviours.size()-1)chargeBehaviourIndex=0;
    }

    public final void advanceShootIndex() {
        shootBehaviourIndex++;
        if(shootBehaviourIndex>shootBehaviours.size()-1)shootBehaviourIndex=0;
    }

    @Override
    public void reset() {
        // Only a fully built enemy with map info resets: it returns to the map spawn point,
        // grounded, with a small downward velocity.
        if(stateManager==null||position==null)return;
        if(entityMapInfo==null)return;
        stateManager.refreshState();
        position.x=entityMapInfo.position[0];
        position.y=entityMapInfo.position[1];
        stopHorizontalMovement();

        velocity.y=1;
        isOnGround=true;

    }

    @Override
    public void setRemove(boolean isRemove) {
        super.setRemove(isRemove);

    }

    public boolean isFacingPlayer(){
        // With the player at the same x, signum is 0 and never equals the facing, so the result is
        // false.
        if(Math.signum(ViewGameplay.getPlayerJA4().position.x - position.x)==facingDirection){
            return true;
        }
        return false;
    }
    public boolean isInMeleeState(){
        int stateId=stateManager.currentState.stateId;
        if(stateId==4||stateId==16){
            return true;
        }
        return false;
    }

    @Override
    public void animationStateComplete(int animationId){
        // The state manager handles the completion before the removal check.
        stateManager.handleEvent(animationId);
        // Finishing the animation stored in dieAnimSet removes the entity. A value of -1 disables
        // this.
        if (dieAnimSet != -1){
            if(animationId == dieAnimSet){
                setRemove(true);
            }
        }
    }

    public int nextDieAnimation(){
        // Each call takes the next value from its pool, as NumberPool.take supplies it.
        return (Integer) dieAnimPool.take();
    }

    public int nextHurtAnimation(){
        return (Integer) hurtAnimPool.take();
    }

    public int nextIdleAnimation(){
        return (Integer) idleAnimPool.take();
    }

    public int chooseIdleAnimation(){
        int index;
        // Rolls from 1 to 101; only rolls up to 10 pick an idle variant, and an empty pool falls
        // back to STAND.
        index = PlatformService.nextIntInRange(1, 101);
        if (index <= 10){
            if(idleAnimPool.size() > 0){
                return (Integer) idleAnimPool.take();
            }else{
                return Constants.EnemyAnimations.STAND;
            }
        }else{
            return Constants.EnemyAnimations.STAND;
        }
    }

    public boolean isPlayerInMovingDirection(){
        if(Math.signum(ViewGameplay.getPlayerJA4().position.x - position.x)==movingDirection){
            return true;
        }
        return false;
    }

    public final boolean isCarriedByPlayer() {
        if(ViewGameplay.getPlayerJA4().pickedUpEnemy!=null && ViewGameplay.getPlayerJA4().pickedUpEnemy == this){
            return true;
        }
        return false;
    }

    /**
     * Index 1 always returns false. The enemy must also overlap the paint rectangle, and the
     * player must have HP left. Index 0 is melee reach: distance for fliers, either cone side for
     * cone enemies, otherwise the x band. Index 2 uses distance when the enemy can shoot.
     * Otherwise it needs sight-range or x-band reach outside attack range. Index 4 uses distance.
     */
    public boolean canAttackPlayer(float range, int behaviourIndex){
        if(behaviourIndex == 1){
            return false;
        }
        if (!Utility.entityOverlapsRect(this, PolygonMap.paintRect)) {
            return false;
        }if (ViewGameplay.getPlayerJA4().currentHP <= 0){
            return false;
        }
        if(behaviourIndex==0){
            if(isFlying){
                return isPlayerWithinDistance(range);
            }else if(useConeRange){
                return coneAttackRange.containsPoint(ViewGameplay.getPlayerJA4().position,false) || coneAttackRange.containsPoint(ViewGameplay.getPlayerJA4().position,true);
            }else{
                return isPlayerInRangeX(range);
            }
        }
        else if(behaviourIndex==2){
            if(hasShootBehaviour || hasBulletSpawnerChild){
                return isPlayerWithinDistance(range);
            }else{
                return (isSniper||useConeRange) ? (sightRange.containsPoint(ViewGameplay.getPlayerJA4().position, this.facingDirection == -1) && !canAttackPlayer(chargeRangeValue, 1) && !canAttackPlayer(attackRange, 0)) :
                        isPlayerInRangeX(range) && !canAttackPlayer(chargeRangeValue, 1) && !canAttackPlayer(attackRange, 0);
            }
        }
        else if(behaviourIndex==1 && (stateManager.getStateById(14)!=null || isFlying)){
            return isPlayerWithinDistance(range);
        }else if(behaviourIndex==4){
            return isPlayerWithinDistance(range);
        }

        // Other indices need the enemy grounded or flying, facing the player, within range on x
        // and within half the collider height on y; a 200-high collider allows 100.
        if((enemy.isOnGround || isFlying) &&isFacingPlayer() && Math.abs(enemy.position.x-ViewGameplay.getPlayerJA4().position.x)<=range && Math.abs(enemy.position.y-ViewGameplay.getPlayerJA4().position.y)<collision.getHeight()/2f){
            return true;
        }else{
            return false;
        }
    }

    public boolean isPlayerInRangeX(float range) {
        // An enemy inside the paint rectangle that paint has not yet drawn always gets false here.
        if(!wasPainted && Utility.entityOverlapsRect(this, PolygonMap.paintRect)) return false;
        if(Math.abs(enemy.position.x-ViewGameplay.getPlayerJA4().position.x)<=range && Math.abs(enemy.position.y-ViewGameplay.getPlayerJA4().position.y)<collision.getHeight()/2f ){
            return true;
        }else{
            return false;
        }
    }

    public boolean isPlayerWithinDistance(float range) {
        // Distance is measured between positions and must be strictly below range, with the enemy
        // grounded or flying and facing the player.
        if((enemy.isOnGround || isFlying)&&isFacingPlayer() && Utility.pointDistance(position,ViewGameplay.getPlayerJA4().position)<range){
            return true;
        }else{
            return false;
        }
    }

    public boolean isPlayerInsideRadius(float radius) {
        if(radius<=0){
            return false;
        }
        // Squared distances avoid the square root: radius 300 compares against 90000. A radius of
        // 0 or less is never reached.
        return Utility.pointDistanceSquared(position,ViewGameplay.getPlayerJA4().position)<radius*radius;
    }

    /**
     * Tilt changes the target speed by -sin(rotation) * 8: at 30 degrees that is -4. When tilted,
     * the new speed is taken only if it is higher or the speed already differs from the patrol
     * speed. velocity.x then eases toward the target by the chosen amount each frame.
     */
    private void adjustMovementSpeed() {
        if(pathWay !=null) return;
        float angle=rotation;
        float previousSpeed=movementSpeed;
        float xVelocity=movementSpeed+(-Utility.sinDeg(angle)*8);
        float amount=0.1f;
        if(Utility.magnitudeDiff(Utility.normalizeAngle(angle),360f)>10){
            if(xVelocity>movementSpeed||movementSpeed!=initialPatrolSpeed){
                movementSpeed=xVelocity;
            }
            amount=0.1f;
        }else{
            movementSpeed=xVelocity;
             // When near level and the speed equals Player.runSpeed, the easing slows to 0.01
             // per frame.
             amount=previousSpeed==Player.runSpeed ? 0.01f:0.1f;
        }
        velocity.x=Utility.lerp(velocity.x,movementSpeed,amount);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraOffset) {

        if(!isUpdateAllowed())return;
        if(hide)return;
        // Recorded before drawing, which allows isPlayerInRangeX to answer.
        wasPainted = true;

        SpineSkeleton.renderAtPoint(polyBatch, this.animation.spineSkeleton.skeleton, cameraOffset);

        if (stateManager!=null) stateManager.paintState(polyBatch, cameraOffset);


        // Laser targeting. The warning strip is drawn with last frame's laserLength. The ray is
        // then cast 2500 units and cut at the nearest map polygon hit. After that, the player's
        // AABB is tested along the shortened ray, so a player behind a wall is not reached.
        if(aimBones!=null&&aimBones[0]!=null&&isLaserActive){


            Bitmap.drawBitmapOffset(polyBatch,warningBitmap, shootBone.getWorldX(),shootBone.getWorldY() - warningBitmap.getHeight()/2, -1,-1,laserLength,warningBitmap.getHeight(), 0, warningBitmap.getHeight()/2, -aimBones[0].getWorldRotationX(), 1f, 0.5f, cameraOffset);

            float angle=-aimBones[0].getWorldRotationX();
            float xDir=Utility.cosDeg(angle);
            float yDir=-Utility.sinDeg(angle);
            Point a=new Point(shootBone.getWorldX(),shootBone.getWorldY());
            Point b=new Point(shootBone.getWorldX()+laserLength*xDir,shootBone.getWorldY()+laserLength*yDir);

            // The ray is first cast the full 2500 units, overriding the length just set, so wall
            // hits beyond the old laser length are found.
            b.x = (shootBone.getWorldX() + (xDir * 2500));
            b.y = (shootBone.getWorldY() + (yDir * 2500));

            ArrayList polys=PolygonMap.getInstance().getCollisionPolysInRect(a.x, a.y, b.x, b.y);

            ArrayList segIntersections=new ArrayList();
            for (int i = 0; i <polys.size() ; i++) {
                segIntersections.add(((CollisionPoly)polys.get(i)).getIntersectionPoints(a, b));
            }
            // The nearest hit over every polygon in the ray's rectangle shortens the laser; a wall
            // hit is not a player hit, so the flag stays false.
            laserHitPoint=Utility.nearestPointInLists(a,segIntersections);

            if(laserHitPoint!=null){
                hasLaserHit=false;
                laserLength=(int)Utility.pointDistance(a,laserHitPoint);
            }else   {
                hasLaserHit=false;
                laserLength=2500;
            }




            b.x = (shootBone.getWorldX() + (xDir * laserLength));
            b.y = (shootBone.getWorldY() + (yDir * laserLength));

            // The player is tested only along the ray up to the wall, and a hit shortens the laser
            // to the player.
            laserHitPoint=findLaserHit(a,b);
            if(laserHitPoint!=null){
                hasLaserHit=true;
                laserLength=(int)Utility.pointDistance(a,laserHitPoint);
            }

        }else{
            hasLaserHit=false;
        }
        if(isBreakableObjectEntry && !isBreakableDisabled){
            // A red circle of breakRadius marks enemies that spawn from breakable objects until
            // that is switched off.
            Bitmap.drawCircleVector(polyBatch,new Vector2(position.x - cameraOffset.x,position.y - cameraOffset.y),breakRadius,10,50,255,0,0,255);
        }
        if(Debug.showEntityInfo){
            entityProperiesDebug.addLine("Pos Z: "+position.z);
            if(acidicBodyDamageToEnemy > 1 && this.isAcidBody){
                entityProperiesDebug.addLine("acidBodyDmg: "+acidicBodyDamageToEnemy);
            }
        }
        drawBounds(polyBatch, cameraOffset);
    }

    @Override
    public void paintDebug(PolygonSpriteBatch polyBatch, Point cameraOffset) {

        if(pathWay !=null) pathWay.debugDraw(polyBatch,cameraOffset);

        // The patrol band is drawn in yellow: patrolRange either side of the anchor and 40 units
        // above and below.
        rangeRect.set(patrolCenter.x-patrolRange,patrolCenter.y-40,patrolRange*2,40*2);
        rangeRect.paint(polyBatch,cameraOffset,255,255,0);

        if(shootRange>0 && !useConeRange){
            shootRangeRect.set(position.x-shootRange,position.y-40,(shootRange)*2,collision.getHeight()/2);
            shootRangeRect.paint(polyBatch, cameraOffset, 0,0,255);
        }

        // Debug shapes follow the range mode: sight cones, melee rectangles, or circles for fliers
        // and jump chargers.
        if(!useJumpCharge && !isFlying){
            if(isSniper){
                sightRange.drawAll(polyBatch,cameraOffset,ColorRGBA.BLUE);
                attackRect.set(position.x-attackRange,position.y-40,(attackRange)*2,collision.getHeight()/2);
                attackRect.paint(polyBatch, cameraOffset, 255,0,0);
            }else  if(useConeRange){
                sightRange.drawAll(polyBatch,cameraOffset,ColorRGBA.BLUE);
                coneAttackRange.drawAll(polyBatch,cameraOffset,ColorRGBA.RED);
            }else   {
                if(hasShootBehaviour || hasBulletSpawnerChild){
                    Bitmap.drawCircleRelative(polyBatch,this.position,shootRange,4,25,0,255,0,255,cameraOffset);
                }
                attackRect.set(position.x-attackRange,position.y-40,(attackRange)*2,collision.getHeight()/2);
                attackRect.paint(polyBatch, cameraOffset, 255,0,0);
            }
        }else{
            Bitmap.drawCircleRelative(polyBatch,this.position,chargeRangeValue,4,25,0,255,0,255,cameraOffset);
            if(hasShootBehaviour){
                Bitmap.drawCircleRelative(polyBatch,this.position,shootRange,4,25,0,255,0,255,cameraOffset);
            }
            if(isFlying){
                Bitmap.drawCircleRelative(polyBatch,this.position,attackRange,4,25,0,255,0,255,cameraOffset);
            }else if(!useConeRange){
                attackRect.set(position.x-attackRange,position.y-40,(attackRange)*2,collision.getHeight()/2);
                attackRect.paint(polyBatch, cameraOffset, 255,0,0);
            }
            if(chaseRange!=0){
                Bitmap.drawCircleRelative(polyBatch,this.position,chaseRange,4,25,0,110,145,255,cameraOffset);
            }
        }


        if(stateManager != null && Debug.showEntityInfo){
            entityProperiesDebug.addLine("state: "+stateManager.currentState.getClass().getSimpleName());
        }
        if(currentHP>0){
            collision.debugDraw(polyBatch,cameraOffset);
        }

        if(Debug.showDebugPoints && debugPoints.size()>0){
            for (int i = 0; i <debugPoints.size() ; i++) {
                Point point=debugPoints.get(i);
                Bitmap.drawLineBetween(polyBatch,position,point,cameraOffset,255,0,0,255);
            }
            // Points are cleared after each draw, so each one shows for a single frame.
            debugPoints.clear();
        }

    }

    /**
     * Attributes arrive as strings with the defaults shown here. A removeTimer of -999 means no
     * timer, and a non-zero chaseRange forces gravity to 0. A comma list in entryAnim keeps one
     * name picked at random. shootSpeed and updateInSequence are read from
     * entityMapInfo.attributes, which the constructor passes in as config.
     */
    public final void loadConfig(DictionaryKeyValue config) {
        useCollisionSpine = Boolean.parseBoolean((String) config.getOrDefault("useCollisionSpine","false"));

        canJumpOver = Boolean.parseBoolean((String) config.getOrDefault("canJumpOver","true"));
        jumpOverBounceMultiplier = Float.parseFloat((String) config.getOrDefault("jumpOverBounceMultiplier","1"));
        if(isBoss)canJumpOver=false;
        useFallState = Boolean.parseBoolean((String) config.getOrDefault("useFallState","false"));

        isWeaponDroppingEnemy = Boolean.parseBoolean((String) config.getOrDefault("isWeaponDroppingEnemy","false"));

        allowStandInPatrol = Boolean.parseBoolean((String) config.getOrDefault("allowStandInPatrol","true"));
        float removeAfterTime = Float.parseFloat((String) config.getOrDefault("removeTimer","-999"));
        if(removeAfterTime!=-999f){
            removeTimer=new Timer(removeAfterTime);
        }
        chaseRange = Float.parseFloat((String) config.getOrDefault("chaseRange","0"));
        explodeRange = Float.parseFloat((String) config.getOrDefault("explodeRange","0"));
        attackRange = Float.parseFloat((String) config.getOrDefault("attackRange","0"));
        chargeRangeValue = Float.parseFloat((String) config.getOrDefault("chargeRange","0"));
        patrolRange = Float.parseFloat((String) config.getOrDefault("patrolRange","0"));
        shootRange = Float.parseFloat((String) config.getOrDefault("shootRange","0"));
        gravity = Float.parseFloat((String) config.getOrDefault("gravity","1"));
        if(chaseRange!=0)gravity=0;

        movementSpeed = Float.parseFloat((String) config.getOrDefault("patrolSpeed","3"));
        chasingSpeed = Float.parseFloat((String) config.getOrDefault("chasingSpeed","3"));
        strafeSpeed =Float.parseFloat((String) config.getOrDefault("strafeSpeed","3"));
        chargeSpeed = Float.parseFloat((String) config.getOrDefault("chargeSpeed","6"));
        dashSpeed = Float.parseFloat((String) config.getOrDefault("dashSpeed","10"));
        knockBackSpeed = Float.parseFloat((String) config.getOrDefault("knockBackSpeed","10"));
        knockBackSpeedY = Float.parseFloat((String) config.getOrDefault("knockBackSpeedY","8"));

        entryAnimName = (String)config.getOrDefault("entryAnim",null);

        jumpOverScaleX = Float.parseFloat((String)config.getOrDefault("jumpOverCollisionScaleX","1f"));

        if(entryAnimName != null){
            String[] allNames = entryAnimName.split(",");
            if(allNames.length > 1){
                int indx =  PlatformService.nextIntBelow(allNames.length);
                entryAnimName = allNames[indx];
            }
        }
        shootSpeed = Float.parseFloat((String) entityMapInfo.attributes.getOrDefault("shootSpeed","5"));
        shootAnimName = (String)config.getOrDefault("shootAnim",null);
        meleeAnimName = (String)config.getOrDefault("meleeAnim",null);
        damage = Float.parseFloat((String)config.getOrDefault("damage","1"));
        dashDamage = Float.parseFloat((String)config.getOrDefault("dashDamage","5"));

        attackBehaviours = new ArrayList();
        chargeBehaviours = new ArrayList();
        shootBehaviours = new ArrayList();

        useConeRange=Boolean.parseBoolean((String)config.getOrDefault("useConeRange","false"));
        coneRangeAngle=Float.parseFloat((String)config.getOrDefault("coneRangeAngle","45"));
        chasingTimer=Float.parseFloat((String)config.getOrDefault("chasingTimer","0"));
        angularVelocity=Float.parseFloat((String)config.getOrDefault("angularVelocity","0.2"));
        shouldFacePlayer=Boolean.parseBoolean((String)config.getOrDefault("shouldFacePlayer","true"));
        useJumpCharge=Boolean.parseBoolean((String)config.getOrDefault("useJumpCharge","false"));

        // "canPickup" is read first and "canPickUp" is the fallback.
        canPickUp = Boolean.parseBoolean((String) config.getOrDefault("canPickup", config.getOrDefault("canPickUp","false")));
        rollHits = Integer.parseInt((String) config.getOrDefault("rollHits","99"));



        hasShield = Boolean.parseBoolean((String) config.getOrDefault("hasShield","false"));

        isFlying = Boolean.parseBoolean((String) config.getOrDefault("isFlying","false"));
        isSniper = Boolean.parseBoolean((String)config.getOrDefault("isSniper","false"));
        dropExplosiveMine = Boolean.parseBoolean((String)config.getOrDefault("dropExplosiveMine","false"));
        isRollingEnemy = Boolean.parseBoolean((String)config.getOrDefault("isRollingEnemy","false"));
        isBreakableObjectEntry = Boolean.parseBoolean((String)config.getOrDefault("breakableObjectEntry","false"));
        breakRadius = Float.parseFloat((String)config.getOrDefault("breakRadius","300"));
        isJumpShooter = Boolean.parseBoolean((String)config.getOrDefault("isJumpShooter","false"));
        isBombDroppingEntry = Boolean.parseBoolean((String)config.getOrDefault("isBombDroppingEntry","false"));
        isBoomerangEnemy = Boolean.parseBoolean((String)config.getOrDefault("isBoomerangEnemy","false"));
        entryBulletSpawnerName = (String) config.getOrDefault("entryBulletSpawnerName","");

        shortKnockBack = Boolean.parseBoolean((String) config.getOrDefault("shortKnockBack","false"));
        wideFlyOffset = Boolean.parseBoolean((String) config.getOrDefault("wideFlyOffset","false"));
        turnWhenEngaged = Boolean.parseBoolean((String) config.getOrDefault("turnWhenEngaged","false"));
        attacksWhileEngaged = Boolean.parseBoolean((String) config.getOrDefault("attacksWhileEngaged","false"));
        removeWhenOutOfView = Boolean.parseBoolean((String) config.getOrDefault("removeWhenOutOfView","false"));
        staysShooting = Boolean.parseBoolean((String) config.getOrDefault("staysShooting","false"));
        autoMove = Boolean.parseBoolean((String) config.getOrDefault("autoMove","false"));
        if(autoMove) initialPatrolSpeed = movementSpeed;


        // Snipers aim at the player, look for target bones and see 45 degrees each side. A cone
        // range set afterwards replaces that sight range with coneRangeAngle.
        if(isSniper){
            spawnerTargettingPlayer = true;
            aimAtPlayer=true;
            initTargetBones();
            sightRange= new Enemy.Range(shootRange,45,-45,this);

        }
        if(useConeRange){
            sightRange= new Enemy.Range(shootRange,coneRangeAngle,-coneRangeAngle,this);
            coneAttackRange= new Enemy.Range(attackRange, coneRangeAngle, -coneRangeAngle,this);
        }

        // Each entry is "name*count" and repeats the name count times; with no count the name is
        // added once. The charge default "taunt*1,charge" gives [taunt, charge].
        String behavourString= (String) config.getOrDefault("attackRangeBehaviour","attack*1,stand*1");
        String[] behaviours= behavourString.split(",");
        for (int i = 0; i < behaviours.length; i++) {
            String[] behaviourData=behaviours[i].split("\\*");
            if(behaviourData.length>1){
                for (int j = 0; j < Integer.parseInt(behaviourData[1]) ; j++) {
                    attackBehaviours.add(behaviourData[0]);
                }
            }else{
                attackBehaviours.add(behaviourData[0]);
            }
        }
        String shootString= (String) config.getOrDefault("shootRangeBehavior","shoot*1,stand*1");
        String[] shootBehaviours= shootString.split(",");
        for (int i = 0; i < shootBehaviours.length; i++) {
            String[] behaviourData=shootBehaviours[i].split("\\*");
            if(behaviourData.length>1){
                for (int j = 0; j < Integer.parseInt(behaviourData[1]) ; j++) {
                    this.shootBehaviours.add(behaviourData[0]);
                }
            }else{
                this.shootBehaviours.add(behaviourData[0]);
            }
        }

        String chargeString= (String) config.getOrDefault("chargeRangeBehaviour","taunt*1,charge");
        String[] chargeBehavios= chargeString.split(",");
        for (int i = 0; i < chargeBehavios.length; i++) {
            String[] behaviourData=chargeBehavios[i].split("\\*");
            if(behaviourData.length>1){
                for (int j = 0; j < Integer.parseInt(behaviourData[1]);j++) {
                    chargeBehaviours.add(behaviourData[0]);
                }
            }else{
                chargeBehaviours.add(behaviourData[0]);
            }
        }

        updateNames = new ArrayList();
        String updateNameStr = (String)entityMapInfo.attributes.getOrDefault("updateInSequence","invalid");
        String[] updates = updateNameStr.split(",");
        for (int i = 0; i < updates.length ; i++) {
            updateNames.add(updates[i].toLowerCase());
        }

        // The damage table overrides the attributes for known skeletons. For example, a basePath
        // ending in "basicShieldEnemy_skeleton" gives "10-10", so damage and dashDamage both
        // become 10.
        String[] skPathData = skeletonResources.basePath.split("/");
        String skFileName = skPathData[skPathData.length - 1];
        String damageData = (String)skeletonDamageConfigs.get(skFileName);
        if(damageData != null){
            String[] dmgs = damageData.split("-");
            damage = Float.parseFloat(dmgs[0]);
            if(dmgs.length > 1){
                dashDamage = Float.parseFloat(dmgs[1]);
            }
        }

        Debug.print("done");
    }

    public final void initAnimationBones() {
        // Spine's findBone returns null for a missing bone; updateBehaviour skips laughBone in
        // that case.
        laughBone = animation.spineSkeleton.skeleton.findBone("laughBone");
        shootBone = animation.spineSkeleton.skeleton.findBone("shoot");
        if(canPickUp ){
            shadowSlot = animation.spineSkeleton.skeleton.findSlot("shadow");
            shadowAttachment = animation.spineSkeleton.skeleton.getAttachment("shadow", "shadow");
        }

    }

    public void facePlayer() {
        faceTowardPlayer();
    }

    public void stopMoving() {
        stopHorizontalMovement();
    }

    /**
     * This method and the three after it all delegate to canAttackPlayer with the same arguments.
     */
    public boolean isPlayerInRange(float range, int behaviourIndex) {
        return canAttackPlayer(range, behaviourIndex);
    }

    public boolean checkCondition(float range, int behaviourIndex) {
        return canAttackPlayer(range, behaviourIndex);
    }

    public boolean checkStateCondition(float range, int behaviourIndex) {
        return canAttackPlayer(range, behaviourIndex);
    }

    public boolean canPerformAction(float range, int behaviourIndex) {
        return canAttackPlayer(range, behaviourIndex);
    }

    /**
     * With more than one AABB collision, index 1 is the body box; otherwise the first one.
     */
    public Collision getBodyCollision() {
        CollisionSpineAABB aabb = collision.collisionSpineAABB;
        if (aabb == null) return collision;
        return aabb.collisions.count() > 1 ? aabb.getCollision(1) : aabb.getCollision(0);
    }

    /**
     * The collider probed for walls: the body box when there is one.
     */
    public Collision getSideCollision() {
        return getBodyCollision();
    }

    /**
     * Player attacks land only outside the entry state and while this enemy may update.
     */
    public boolean isHitboxEnabled() {
        return !isInIgnoredState() && isUpdateAllowed();
    }

    public boolean canTakeBulletDamage() {
        return isHitboxEnabled();
    }

    /**
     * Bones whose name contains "target" aim at the player; none leaves aimBones null.
     */
    public final void initTargetBones() {
        // Matching ignores case, so "Target" and "aimTARGET" both count. Bones are kept in
        // skeleton order, so aimBones[0] is the first such bone.
        Array<Bone> bones = animation.spineSkeleton.skeleton.getBones();
        ArrayList found = new ArrayList();
        for (int i = 0; i < bones.size; i++) {
            if (bones.get(i).getData().getName().toLowerCase().contains("target")) found.add(bones.get(i));
        }
        if (found.size() == 0) return;
        aimBones = new Bone[found.size()];
        for (int i = 0; i < aimBones.length; i++) aimBones[i] = (Bone) found.get(i);
    }

    /**
     * Turns the first aim bone so that it points at the player.
     */
    public void rotateBoneToTarget() {
        if (aimBones == null || aimBones[0] == null) return;
        Bone bone = aimBones[0];
        Point target = ViewGameplay.getPlayerJA4().position;
        // Screen y grows downwards, the skeleton's upwards.
        float angle = (float) Math.toDegrees(Math.atan2(-(target.y - bone.getWorldY()), target.x - bone.getWorldX()));
        // The world angle is converted to the parent's space. This bone's world transform is
        // refreshed at once, so a later read of its world rotation sees the new aim.
        bone.setRotation(bone.worldToLocalRotation(angle));
        bone.updateWorldTransform();
    }

    /**
     * The attack stops landing: the hit-frame flag is cleared.
     */
    public void cancelAttack() {
        isAttackHitting = false;
    }

    public boolean isAttacking() {
        return isAttackReady();
    }

    /**
     * An attack hurts the player only when no hit landed in the last hitCooldownTimer period.
     */
    public boolean canHurtPlayer() {
        return !hitCooldownTimer.isRunning();
    }

    public void onHitPlayer() {
        // Starts hitCooldownTimer; canHurtPlayer stays false until updateBehaviour stops it.
        hitCooldownTimer.start(false);
    }

    public void onPlayerContact() {
        isTouchingPlayer = true;
    }

    /**
     * The stomp's damage, dealt by the player, already chooses the reaction.
     */
    public void onJumpedOn() {
    }

    /**
     * The entry is over; a later refresh of the states no longer replays it.
     */
    public void onEntryFinished() {
        enterWithVelocity = false;
        shouldMoveWithVelocity = false;
    }

    /**
     * True once the enemy's top is below the bottom of the map.
     */
    public boolean isOutOfBounds() {
        Rect bounds = PolygonMap.getInstance().getBounds();
        // Y grows downward, so a top greater than the map's bottom means fully below the map;
        // without bounds the result is false.
        return bounds != null && top > bounds.bottom;
    }

    /**
     * Falls while the death animation plays.
     */
    public void handleDeathGravity() {
        // Gravity adds to the fall speed, capped at maxVelocityY, 30 from the constructor: 29 plus
        // 1 gives 30, and 30 stays 30. The step is scaled by deltaTime.
        velocity.y += gravity;
        if (velocity.y > maxVelocityY) velocity.y = maxVelocityY;
        position.y += velocity.y * deltaTime;
    }

    /**
     * Removes the enemy once its remove timer has run out.
     */
    public void checkForRemove() {
        // Removal happens only once the remove timer has stopped.
        if (isRemoveTimerRunning()) setRemove(true);
    }

    /**
     * A knocked-back weapon carrier lets go of its weapon, as a thrown one does on landing.
     */
    public void onKnockBack() {
        if (isWeaponDroppingEnemy) removeMeleeWeapon();
    }

    /**
     * Shooting is over: the aiming laser goes off.
     */
    public void endShoot() {
        isLaserActive = false;
    }

    /**
     * Fires every child bullet spawner (entity ID 353).
     */
    public void shoot() {
        // Child spawners fire in list order; children with other IDs are skipped.
        if (childrenList == null) return;
        for (int i = 0; i < childrenList.size(); i++) {
            Entity child = childrenList.get(i);
            if (child.ID == 353) ((BulletSpawner) child).shoot();
        }
    }
}
