/*
 * The constructor builds a SkeletonAnimation and a CollisionSpineAABB on it, looks up bones, loads
 * the shared config once for all instances, and applies map attributes over the config. It then
 * poses the skeleton once. Each frame, updateBehaviour advances animation and collider, then moves
 * along the pathway and updates facing. applyDamage also fires the HP switches that
 * onCreatedAllObjects parsed. Static state such as the config and the suck and recoil flags is
 * shared by every instance until _deallocateStatic clears it.
 */
package com.taltavik.newgameproject.enemies;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionSpineAABB;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.ConfigrationAttributes;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * An enemy built from a Spine skeleton of the map (ID 432). It plays the map's animation, follows
 * its pathway when it has one, and holds what the state-driven enemies built on it share: bones
 * for shooting and targeting, HP switches, the shadow slot and the patrol centre.
 */
public class EnemyCustomAnim extends Enemy {

    /**
     * Loaded by the first instance built and reused by later ones until _deallocateStatic.
     */
    public static ConfigrationAttributes configAttributes;
    public static EnemyConfig enemyConfig;

    /** Texture of aiming and laser lines; loaded by BitmapCacher. */
    public static Bitmap laserBitmap;

    /** While set, enemies are pulled toward (suckX, suckY). */
    public static boolean isSucking;
    public static float suckX, suckY;
    /** While set, the player is pushed away from (recoilX, recoilY). */
    public static boolean recoilActive;
    public static float recoilX, recoilY;

    public SkeletonResources skeletonResources;

    public boolean isDying;
    public boolean isBoss;
    public boolean isSniper;
    public boolean aimAtPlayer;
    public boolean isTargetable = true;
    public boolean hasWarningLine;
    public float contactDamage;
    public float acidBodyDamage;
    public int rollHits;
    public int initialFacingDirection;
    public Point patrolCenter;

    public Bone targetBone;
    public Bone gemBone;
    public Bone shootBone;
    public Bone[] targetBones;
    public Bitmap warningBitmap;
    public Slot shadowSlot;
    public Attachment shadowAttachment;

    /** HP thresholds, highest first, each mapped in hpSwitches to the switch it activates. */
    public ArrayList hpSwitchThresholds;
    public DictionaryKeyValue hpSwitches;

    public EnemyCustomAnim(SkeletonResources resources, EntityMapInfo entityMapInfo) {
        super(432, entityMapInfo);
        skeletonResources = resources;
        // Both values are taken after the map info has set facing and position, so they record
        // where and how the enemy was placed.
        initialFacingDirection = facingDirection;
        patrolCenter = new Point(position.x, position.y);

        animation = new SkeletonAnimation(this, resources);
        // The collider needs the skeleton, so the animation must exist first.
        collision = new CollisionSpineAABB(animation.spineSkeleton.skeleton, this);
        initializeBones();
        gemBone = animation.spineSkeleton.skeleton.findBone("gem");
        targetBone = animation.spineSkeleton.skeleton.findBone("target");
        // Needs both a "gem" bone and the attribute set to true.
        dropsGemBunch = gemBone != null && Boolean.parseBoolean(getAttribute("dropsGemBunch", "false"));

        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/EnemyCustomAnim.csv");
        }
        if (enemyConfig == null) {
            enemyConfig = new EnemyConfig(configAttributes);
        }
        loadAttributes(configAttributes);

        String animName = getAttribute("animToSet", "");
        if (!animName.equals("")) {
            animation.setAnimation(PlatformService.hashAndStore(animName.replace("*-1", "")), false, -1);
        }
        String speed = getAttribute("animationSpeed", null);
        if (speed != null) {
            setAnimationSpeed(speed);
        }
        // One update at construction poses the skeleton and places the hit boxes, so collisions
        // work before the first frame.
        animation.update();
        collision.update();
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.dispose();
        }
        configAttributes = null;
        enemyConfig = null;
        isSucking = false;
        recoilActive = false;
    }

    public String getAttribute(String key) {
        return getAttribute(key, null);
    }

    public String getAttribute(String key, String defaultValue) {
        if (entityMapInfo == null || entityMapInfo.attributes == null) {
            return defaultValue;
        }
        Object value = entityMapInfo.attributes.get(key);
        // Map attributes are stored as strings; a missing key yields the default, which may itself
        // be null.
        return value == null ? defaultValue : (String) value;
    }

    /** The attribute as a number, 0 when the map does not set it. */
    public float getFloatAttribute(String key) {
        String value = getAttribute(key);
        // A value that is not a number makes Float.parseFloat throw NumberFormatException.
        return value == null ? 0 : Float.parseFloat(value);
    }

    /** Config values, each overridden by the map attribute of the same meaning. */
    public void loadAttributes(ConfigrationAttributes config) {
        float hp = config != null ? config.hp : 0;
        // Takes the map "HP" first, then the config HP if positive, else 1, so defaults never
        // start an enemy at 0 HP. Example: config hp 0 and no map value gives 1. maxHP and
        // currentHP start equal.
        maxHP = currentHP = Float.parseFloat(getAttribute("HP", "" + (hp > 0 ? hp : 1)));
        damage = Float.parseFloat(getAttribute("damage", "" + (config != null ? config.damage : 0)));
        // Defaults to the damage resolved just above, so setting only "damage" also sets the
        // contact damage.
        contactDamage = Float.parseFloat(getAttribute("contactDamage", "" + damage));
        movementSpeed = Float.parseFloat(getAttribute("speed", "" + (config != null ? config.movementSpeed : 0)));
        isBoss = Boolean.parseBoolean(getAttribute("isBoss", "false"));
        acidBodyDamage = Float.parseFloat(getAttribute("acidBodyDamage", "0"));
        isInvulnerable = Boolean.parseBoolean(getAttribute("isInvulnerable", "false"));
        canHitWithPoly = Boolean.parseBoolean(getAttribute("canHitWithPoly", "false"));
        muteBulletHit = Boolean.parseBoolean(getAttribute("muteBulletHit", "false"));
        minHp = Float.parseFloat(getAttribute("minHp", "0"));
        maxBounceVelocity = Float.parseFloat(getAttribute("maxBounceVelocity", "0"));
    }

    public void setAnimationSpeed(String speed) {
        animation.setSpeed(Float.parseFloat(speed));
    }

    // ----- per-frame -----

    @Override
    public void updateBehaviour() {
        updateAnimation();
        // With no pathway or a speed of 0, the enemy keeps its position and facing.
        if (!shouldSkipMovement()) {
            updateMovement();
            updateFacingRotation();
        }
    }

    public void updateAnimation() {
        animation.update();
        collision.update();
    }

    public boolean shouldSkipMovement() {
        return pathWay == null || movementSpeed == 0;
    }

    public void updateMovement() {
        followPath();
    }

    public void updateFacingRotation() {
        if (velocity.x != 0) {
            // Facing changes only while moving sideways; at velocity.x 0 the last facing is kept.
            facingDirection = Utility.signOf(velocity.x);
        }
    }

    /** Turns toward the player. */
    public void faceTowardPlayer() {
        if (player != null) {
            facingDirection = Utility.signOf(player.position.x - position.x);
        }
    }

    /** Restarts the timer of marker attacks; enemies without one have nothing to reset. */
    public void resetMarkerTimer() {
    }

    /** Returns true when a bullet hit it, which then consumes the bullet. */
    public boolean onBulletHit(Entity bullet) {
        // Dead or immune enemies return false, so the bullet is not consumed.
        if (currentHP <= 0 || isImmune) {
            return false;
        }
        takeDamage(bullet, bullet.damage);
        return true;
    }

    @Override
    public boolean isDyingAnim() {
        return isDying;
    }

    @Override
    public void applyDamage(Entity attacker, float damage) {
        // super runs first, so HP is already clamped to minHp when the thresholds and isDying are
        // checked.
        super.applyDamage(attacker, damage);
        triggerHpSwitchesReached();
        // Also true when super ignored the hit because HP was already at minHp.
        if (currentHP <= minHp) {
            isDying = true;
        }
    }

    private void triggerHpSwitchesReached() {
        // Thresholds are kept highest first, so the loop stops at the first one still below HP.
        // One big hit can fire several. Example: thresholds [70, 30] and HP dropping from 80 to 25
        // fire both and empty the list. Each threshold is removed once it fires, so it fires only
        // once.
        while (hpSwitchThresholds != null && hpSwitchThresholds.size() > 0) {
            Float threshold = (Float) hpSwitchThresholds.get(0);
            if (currentHP > threshold.floatValue()) {
                return;
            }
            Switch_v2 hpSwitch = (Switch_v2) hpSwitches.get(threshold);
            if (hpSwitch != null) {
                hpSwitch.activate();
            }
            hpSwitchThresholds.remove(threshold);
        }
    }

    // ----- collision parts -----

    /** With more than one AABB hit box, index 1 is the body; otherwise the whole collider. */
    public Collision getBodyCollision() {
        // Index 1 is used only when there are at least two boxes, because index 0 is the attack
        // box.
        if (collision.collisionSpineAABB != null && collision.collisionSpineAABB.collisions.count() > 1) {
            return collision.collisionSpineAABB.getCollision(1);
        }
        return collision;
    }

    /** The box probed for walls ahead: the body. */
    public Collision getSideCollision() {
        return getBodyCollision();
    }

    /** The attack hit box (index 0) is live only while the collider has one. */
    public boolean isHitboxEnabled() {
        // True when there is no AABB collider, or when the collider has at least one box.
        return collision != null && (collision.collisionSpineAABB == null || collision.collisionSpineAABB.collisions.count() > 0);
    }

    /** Aiming bones "target", "target1", "target2"...; the first one also aims the warning line. */
    public void initTargetBones() {
        ArrayList bones = new ArrayList();
        Bone bone = animation.spineSkeleton.skeleton.findBone("target");
        if (bone != null) {
            bones.add(bone);
        }
        // Numbering runs from 1 until the first missing bone, so with target1 and target3 only
        // target1 is found.
        for (int i = 1; (bone = animation.spineSkeleton.skeleton.findBone("target" + i)) != null; i++) {
            bones.add(bone);
        }
        // The array has at least one slot; with no target bones that slot stays null.
        targetBones = new Bone[Math.max(1, bones.size())];
        for (int i = 0; i < bones.size(); i++) {
            targetBones[i] = (Bone) bones.get(i);
        }
        warningBitmap = laserBitmap;
    }

    /**
     * The "hpSwitchToActivate" attribute holds "hp-switchName" pairs joined by commas, such as
     * "70-a,30-b". Runs once every object exists, so the switches can be found.
     */
    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        String hpSwitchAttributes = getAttribute("hpSwitchToActivate");
        if (hpSwitchAttributes == null) {
            return;
        }
        hpSwitchThresholds = new ArrayList();
        hpSwitches = new DictionaryKeyValue();
        // For "70-a,30-b", each pair is split at "-" into a threshold and a switch name looked up
        // in PolygonMap.entityMap. A name not found maps to null and is skipped when reached.
        String[] pairs = hpSwitchAttributes.split(",");
        for (int i = 0; i < pairs.length; i++) {
            String[] tokens = pairs[i].split("-");
            Float threshold = Float.parseFloat(tokens[0]);
            hpSwitches.put(threshold, (Switch_v2) PolygonMap.entityMap.get(tokens[1]));
            int at = 0;
            // An insertion sort that keeps the list descending; a threshold equal to one already
            // listed goes in front of it.
            while (at < hpSwitchThresholds.size() && ((Float) hpSwitchThresholds.get(at)).floatValue() > threshold) {
                at++;
            }
            hpSwitchThresholds.insert(at, threshold);
        }
    }

    @Override
    public void onReset() {
        // The thresholds are not rebuilt, so switches already fired stay fired after a reset.
        isDying = false;
        currentHP = maxHP;
    }

    @Override
    public void _deallocateClass() {
        skeletonResources = null;
        targetBone = null;
        gemBone = null;
        shootBone = null;
        targetBones = null;
        shadowSlot = null;
        shadowAttachment = null;
        hpSwitchThresholds = null;
        hpSwitches = null;
        super._deallocateClass();
    }

    /** Shared enemy settings from the enemy config file. */
    public static class EnemyConfig {
        /** Seconds a stuck enemy takes to revive. */
        public float reviveTime = 5f;

        public EnemyConfig(ConfigrationAttributes config) {
            // reviveTime stays 5 seconds unless the config file gives a value.
            if (config != null && config.values != null && config.values.get("reviveTime") != null) {
                reviveTime = Float.parseFloat((String) config.values.get("reviveTime"));
            }
        }
    }
}
