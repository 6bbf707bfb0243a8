/*
 * A spine-animated effect entity built from a string attribute map. Its look, damage, timing and
 * impact effects all come from that map. A construction fills defaults from a shared CSV config,
 * parses the attributes, builds the skeleton and collision, then computes bounds. Timers,
 * switches, cinematics and animation-complete callbacks drive a cycle: activate, play an optional
 * anticipation animation, then the main animation. The main animation spawns impact effects and
 * arms the damage collision tag. Deactivate mutes collision and removes the impact. Each update
 * ticks the timers first, then, only while active, follows bones and paths and places the mask on
 * the ground.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Both constructors pass the same type id, 342, to Enemy.
 */
public class CustomVFX extends Enemy {
    /** Marks this entity as an effect rather than an enemy proper. */
    public boolean isEffectEntity;


    /**
     * Shared by all instances and loaded lazily by the first constructor. loadParameters reads
     * every numeric default from it, so it must be set before loadParameters runs.
     * _deallocateStatic frees it.
     */
    public static ConfigrationAttributes configAttributes = null;

    /**
     * Gates drawing and the bone-following part of updateBehaviour. Timers keep ticking while it
     * is false, which is how a timer can switch the effect back on.
     */
    public boolean activated;
    /**
     * When set, it overrides the position taken from parentBone, because updateBehaviour applies
     * it afterwards.
     */
    public Bone positionBone;
    public boolean spawnedByEnemy;
    public int anticipationAnimId;
    public boolean hasAnticipationAnim = false;
    public int anticipationLoopCount;
    public boolean removeOnFinish = false;
    public boolean useWorldRotation;

    /**
     * Holds the literal "null" when there is no impact effect. An "additive2Spine" prefix and one
     * separator character are stripped off in loadParameters.
     */
    public String impactName;
    public Bone impactBone;
    public AdditiveVFX impactVFX;
    /**
     * A positive value gives the child impact effect a fixed lifetime and endless looping.
     * Otherwise the child plays once and removes itself; see buildImpactParameters.
     */
    public float impactCustomVFXTime;
    public CustomVFX impactCustomVFX;
    /**
     * Set only by spawnImpact. It makes updateBehaviour keep the child effect pinned to
     * impactBone.
     */
    public boolean impactVFXFollowsBone;
    public String impactCustomVFXAnimName;

    /**
     * firstTimeActivationTimer starts in onAwake. The activation and deactivation timers then
     * start each other in updateTimers, producing an on/off cycle.
     */
    public Timer firstTimeActivationTimer;
    public Timer activationTimer;
    public Timer deactivationTimer;

    /**
     * When true, the impact is placed on the ground found by updateMaskPosition instead of at
     * impactBone by spawnImpact.
     */
    public boolean playImpactVFXOnCollider = false;

    public boolean impactIsAdditive2 = false;

    /**
     * When it fires, the anticipation animation is cut short and the main animation starts.
     */
    public Timer anticipationDeactivationTimer;

    public int animationId;
    /**
     * maskBone and endBone are looked up only in collider-impact mode, and only when the skeleton
     * has a "maskMain" bone.
     */
    public Bone maskBone;
    public Bone endBone;
    /**
     * Created only for a positive stayAliveTime. playMainAnim starts it, and when it expires the
     * effect is flagged for removal.
     */
    public Timer stayAliveTimer;
    public CollisionAABB aabbCollision;
    /**
     * The value -1 is the default and is passed to setAnimation for the main animation.
     */
    public int loopCount;
    public boolean rotateWithParentBone;
    public boolean ignoreParentBoneScale;
    public DictionaryKeyValue configValues;
    public boolean soundLooping;
    public boolean alwaysUpdate;
    /**
     * Guards _deallocateClass against being entered again while the base class tears the entity
     * down.
     */
    public boolean deallocating = false;

    /**
     * The order matters. Config defaults must exist before loadParameters reads them. The
     * parameters must exist before initialize, because initialize reads the additive flags,
     * collider mode, damage and spawner flag. Bounds come last because they depend on the
     * collision.
     */
    public CustomVFX(EntityMapInfo eInfo) {
        super(342, eInfo);
        loadConstantsFromConfig();
        loadParameters(eInfo.attributes);
        initialize();
        updateObjectBounds();
    }

    public static void _deallocateStatic() {
        if (configAttributes != null) {
            configAttributes.deallocate();
        }
        configAttributes = null;
    }

    public static void _initStatic() {
        configAttributes = null;
    }

    /**
     * Tagging the collision "ignoreCollisions" instead of dropping it lets playMainAnim restore
     * the damage tag later.
     */
    private void deactivate() {
        activated = false;
        if (this.collision != null) {
            this.collision.setCollisionTag("ignoreCollisions");
        }
        if (this.animation != null && this.animation.spineSkeleton != null) this.animation.spineSkeleton.stopAllSounds();
        removeImpactVFX();
    }

    /**
     * Scans every game object in the current map. Only active effects are deactivated, and those
     * marked removeOnFinish are also flagged for removal.
     */
    public static void deactivateAll() {
        ArrayList customVFXList = PolygonMap.getInstance().gameObjects;
        for (int i = 0; i < customVFXList.size(); i++) {
            if (customVFXList.get(i) instanceof CustomVFX) {
                CustomVFX vfx = (CustomVFX) customVFXList.get(i);
                if (vfx.activated) {
                    vfx.deactivate();
                    if (vfx.removeOnFinish) {
                        vfx.setRemove(true);
                    }
                }
            }
        }
    }

    /**
     * Each numeric value falls back to the config default, which is turned into a string and
     * parsed back. A malformed string throws from the parse calls. For example, animationName
     * "additive2Spine_fire" drops the 14-character prefix plus one character, leaving "fire", and
     * sets isAdditiveAnim2.
     */
    private void loadParameters(DictionaryKeyValue eInfo) {
        currentHP = maxHP = Float.parseFloat((String) eInfo.getOrDefault("HP", "" + configAttributes.hp));
        damage = Float.parseFloat((String) eInfo.getOrDefault("damage", "" + configAttributes.damage));
        gravity = Float.parseFloat((String) eInfo.getOrDefault("gravity", "" + configAttributes.gravity));
        maxVelocityY = Float.parseFloat((String) eInfo.getOrDefault("maxDownwardVelocity", "" + configAttributes.maxDownwardVelocity));
        damageTakenMultiplier = Float.parseFloat((String) eInfo.getOrDefault("damageMultiplier", "" + configAttributes.damageMultiplier));
        movementSpeed = Float.parseFloat((String) eInfo.getOrDefault("speed", "" + configAttributes.speed));
        isAdditiveAnim = Boolean.parseBoolean((String) eInfo.getOrDefault("isAdditiveAnim", "true"));
        // When the key is absent, impactCustomVFXAnimName stays null, and no child impact effect
        // is ever spawned.
        if (eInfo.containsKey("impactCustomVFXAnimName")) {
            this.impactCustomVFXAnimName = (String) eInfo.getOrDefault("impactCustomVFXAnimName", "true");
        }

        impactCustomVFXTime = Float.parseFloat((String) eInfo.getOrDefault("impactCustomVFXTime", "0"));
        String animationStr = (String) eInfo.getOrDefault("animationName", "energyBall1");
        if (animationStr.startsWith("additive2Spine")) {
            animationStr = animationStr.substring("additive2Spine".length() + 1);
            this.isAdditiveAnim2 = true;
        }
        this.animationId = PlatformService.stringToId(animationStr);


        String stayAliveTimeStr = (String) eInfo.getOrDefault("stayAliveTime", "0");
        float stayAliveTime = Float.parseFloat(stayAliveTimeStr);
        // A zero or negative time leaves stayAliveTimer null, so the effect never expires by time.
        if (stayAliveTime > 0) {
            stayAliveTimer = new Timer(stayAliveTime);
        }

        String loopCndCheck = (String) eInfo.getOrDefault("loopCount", "-1");
        loopCount = Integer.parseInt(loopCndCheck);

        String activateCheck = (String) eInfo.getOrDefault("activate", "true");
        activated = Boolean.parseBoolean(activateCheck);

        String playImpactVFXOnColliderStr = (String) eInfo.getOrDefault("playImpactVFXOnCollider", "false");
        playImpactVFXOnCollider = Boolean.parseBoolean(playImpactVFXOnColliderStr);

        spawnedByEnemy = Boolean.parseBoolean((String) eInfo.getOrDefault("isSpawnedByEnemy", "false"));
        rotateWithParentBone = !Boolean.parseBoolean((String) eInfo.getOrDefault("dontRotateWithParentBone", "false"));
        ignoreParentBoneScale = Boolean.parseBoolean((String) eInfo.getOrDefault("ignoreParentBoneScale", "false"));
        setSoundLooping(Boolean.parseBoolean((String) eInfo.getOrDefault("soundLooping", "false")));
        alwaysUpdate = Boolean.parseBoolean((String) eInfo.getOrDefault("alwaysUpdate", "false"));
        useWorldRotation = Boolean.parseBoolean((String) eInfo.getOrDefault("useWorldRotation", "false"));
        anticipationLoopCount = Integer.parseInt((String) eInfo.getOrDefault("anticipationLoopCount", "1"));
        float anticipationDeactivationTimerTime = Float.parseFloat((String) eInfo.getOrDefault("anticipationDeactivationTime", "-1"));
        // The default of -1 means no timer. A value of 0 still creates one that fires on its first
        // tick.
        if (anticipationDeactivationTimerTime > -1) {
            anticipationDeactivationTimer = new Timer(anticipationDeactivationTimerTime);
        }
        String anticipationAnim = (String) eInfo.getOrDefault("anticipationAnim", "null");
        if (!anticipationAnim.equals("null")) {
            this.anticipationAnimId = PlatformService.stringToId(anticipationAnim);
            hasAnticipationAnim = true;
        }
        removeOnFinish = Boolean.parseBoolean((String) eInfo.getOrDefault("removeOnFinish", "false"));

        impactName = (String) eInfo.getOrDefault("impactName", "null");
        if (impactName.startsWith("additive2Spine")) {
            impactName = impactName.substring("additive2Spine".length() + 1);
            impactIsAdditive2 = true;
        }
        useVolumeScaling = true;

        if (eInfo.containsKey("firstTimeActivationTimer")) {
            float time = Float.parseFloat((String) eInfo.get("firstTimeActivationTimer"));
            firstTimeActivationTimer = new Timer(time);
        }
        // An activation timer without an explicit first-time timer gets a 0.01 first delay, so the
        // cycle begins almost at once after onAwake.
        if (eInfo.containsKey("activationTimer")) {
            float time = Float.parseFloat((String) eInfo.get("activationTimer"));
            activationTimer = new Timer(time);
            if (firstTimeActivationTimer == null) {
                firstTimeActivationTimer = new Timer(0.01f);
            }
        }
        if (eInfo.containsKey("deactivationTimer")) {
            float time = Float.parseFloat((String) eInfo.get("deactivationTimer"));
            deactivationTimer = new Timer(time);
        }
    }

    @Override
    public void onTouch(GameObject obj) {
        // Every toucher that is not a bullet receives external event 10, with this effect as the
        // source.
        if (obj.isBullet == false) {
            obj.onExternalEvent(10, this);
        }
    }

    @Override
    public void onReset() {
        // Re-applies the stored state after the base reset. An active effect restarts its
        // activation animation, and an inactive one is muted again.
        super.onReset();
        if (activated) activate();
        else deactivate();
    }

    @Override
    public void paintBody(PolygonSpriteBatch polyBatch, Point cameraOffset) {
        // Nothing is drawn while inactive, including the debug shapes for collision, AABB and
        // path.
        if (!activated) return;
        if (animation != null) {
            SpineSkeleton.renderAtPointOptimized(polyBatch, animation.spineSkeleton.skeleton, cameraOffset, false);
        }
        if (collision != null) collision.paint(polyBatch, cameraOffset);
        if (aabbCollision != null) aabbCollision.paint(polyBatch, cameraOffset);
        if (pathWay != null) pathWay.debugDraw(polyBatch, cameraOffset);
    }

    @Override
    public void applyDamage(Entity entity, float dt) {
        // Damage is not applied here. Entities of type 2 are sent event 12 instead.
        if (entity.type == 2) {
            entity.onExternalEvent(12, this);
        }
    }

    @Override
    public void updateBehaviour() {
        // Ticked before the activated check, so timers run and can activate the effect even while
        // it is off.
        updateTimers();
        if (!activated) return;
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone) {
                // World rotation includes the rotations of all ancestor bones, while getRotation
                // is local to the bone's parent.
                if (useWorldRotation) rotation = parentBone.getWorldRotationX();
                else rotation = parentBone.getRotation();
            }
            if (!ignoreParentBoneScale) setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        // Keeps the child impact effect on impactBone. This flag is only set when spawnImpact
        // created that child.
        if (impactVFXFollowsBone && impactCustomVFX != null) {
            impactCustomVFX.position.x = impactBone.getWorldX();
            impactCustomVFX.position.y = impactBone.getWorldY();
        }
        if (positionBone != null) {
            position.x = positionBone.getWorldX();
            position.y = positionBone.getWorldY();
        }
        if (pathWay != null) {
            followPath();
        }

        updateMaskPosition();
        removeIfOnBlockingPolygon();
        refreshSkeleton();
    }

    @Override
    public void onHitFlash(Entity attacker) {

    }

    @Override
    public void _deallocateClass() {
        if (deallocating) return;
        deallocating = true;
        positionBone = null;
        super._deallocateClass();
        deallocating = false;
    }

    public final boolean activate() {
        activated = true;
        return playActivationAnim();
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // An always-updating active effect counts as visible in any rect, so it is never culled.
        if (alwaysUpdate && activated) return true;
        return super.areObjectBoundsInsideRect(rect);
    }

    public final void removeIfOnBlockingPolygon() {
        float x = position.x;
        float y = position.y;
        // The lookup uses belowCollisionPoly as a hint. Landing on a polygon marked isKillVfx
        // flags the effect for removal.
        CollisionPoly belowPoly = PolygonMap.getInstance().getCollisionPolyNear(x, y, belowCollisionPoly);
        if (belowPoly != null && belowPoly.isKillVfx) {
            setRemove(true);
        }
    }

    // Moves the mask bone to the ground hit by the impact bone, or back to the end bone
    public final void updateMaskPosition() {
        boolean moveMaskAtEnd = false;
        if (playImpactVFXOnCollider) {
            // During the main animation, the first frame that finds ground creates the impact
            // effect and child once. Later frames only keep the mask at the impact effect's
            // height.
            if (animation.currentAnimation == animationId && impactBone != null) {
                if (impactVFX == null) {
                    float x = position.x;
                    float y = impactBone.getWorldY();
                    // The query point uses the effect's x and the impact bone's height, and only
                    // polygons matching FLAG_HURT_NO_COLLISION count.
                    CollisionPoly collPoly = PolygonMap.getInstance().getCollisionPolyMatchingMask(x, y, CollisionPoly.FLAG_HURT_NO_COLLISION);
                    if (collPoly != null) {
                        // Among the surface heights at this x, Utility.nearestValue picks one
                        // relative to the effect's own y.
                        float y1 = Utility.nearestValue(collPoly.getYIntersections(position.x), position.y);
                        float x1 = position.x;

                        if (impactVFX == null) {
                            if (maskBone != null) {
                                maskBone.setPosition(x1, y1);
                            } else {
                                moveMaskAtEnd = true;
                            }


                            impactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.stringToId(impactName), x1, y1, -1, this, impactIsAdditive2);
                            if (impactVFX != null) {
                                // The impact draws one layer above the player, or one layer above
                                // the owner of the hit polygon when it has one.
                                int enemyDrawOrder = (int) (ViewGameplay.getPlayer().drawOrder + 1);
                                if (collPoly.owner != null) enemyDrawOrder = (int) (collPoly.owner.drawOrder + 1);
                                impactVFX.drawOrder = enemyDrawOrder;
                            }


                            // The child is created only once, because impactCustomVFX stays set
                            // until the effect is destroyed.
                            if (impactCustomVFX == null && impactCustomVFXAnimName != null) {
                                DictionaryKeyValue eInfo = buildImpactParameters();
                                impactCustomVFX = new CustomVFX(x1, y1, eInfo);
                                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), impactCustomVFX, "customVFX", eInfo);
                            }
                        } else {
                            moveMaskAtEnd = true;
                        }
                    } else {
                        moveMaskAtEnd = true;
                    }
                } else {
                    if (maskBone != null) {
                        maskBone.setPosition(this.position.x, impactVFX.position.y);
                    } else {
                        moveMaskAtEnd = true;
                    }
                }
            } else if (animation.currentAnimation == anticipationAnimId && impactBone != null) {
                float x = position.x;
                float y = impactBone.getWorldY();
                CollisionPoly collPoly = PolygonMap.getInstance().getCollisionPolyMatchingMask(x, y, CollisionPoly.FLAG_HURT_NO_COLLISION);
                if (collPoly != null) {
                    float y1 = Utility.nearestValue(collPoly.getYIntersections(position.x), position.y);
                    float x1 = position.x;
                    // The mask is pushed 10 units past the surface, away from the origin. For
                    // example, with y1 300 and position.y 200, the offset is 10, so the mask goes
                    // to 310.
                    int offset = (y1 > position.y) ? 10 : -10;
                    if (maskBone != null) {
                        maskBone.setPosition(x1, y1 + offset);
                    } else {
                        moveMaskAtEnd = true;
                    }

                } else {
                    moveMaskAtEnd = true;
                }
            } else {
                moveMaskAtEnd = true;
            }
            // This is the fallback for every case without ground. endBone is looked up together
            // with maskBone, so it is expected whenever maskBone exists.
            if (maskBone != null && moveMaskAtEnd) {
                maskBone.setPosition(endBone.getWorldX(), endBone.getWorldY());
            }
        }
    }

    /**
     * Each timer is stopped once it fires, so it acts only once per start. For example, with
     * activationTimer at 2 and deactivationTimer at 1: the 0.01 first timer activates the effect,
     * it deactivates 1 s later, and it reactivates 2 s after that. When an anticipation animation
     * exists, activate returns false, so deactivation waits until the main animation actually
     * begins.
     */
    public final void updateTimers() {
        if (stayAliveTimer != null) {
            if (stayAliveTimer.isRunning() && stayAliveTimer.tick()) {
                stayAliveTimer.stop();
                setRemove(true);
            }

        }
        if (firstTimeActivationTimer != null) {
            if (firstTimeActivationTimer.isRunning() && firstTimeActivationTimer.tick()) {
                boolean ret = activate();
                firstTimeActivationTimer.stop();
                if (ret && deactivationTimer != null) {
                    deactivationTimer.start(false);
                }
            }
        }
        if (anticipationDeactivationTimer != null) {
            if (anticipationDeactivationTimer.isRunning() && anticipationDeactivationTimer.tick()) {
                playMainAnim();
                anticipationDeactivationTimer.stop();
                if (deactivationTimer != null) {
                    deactivationTimer.start(false);
                }
            }
        }
        if (activationTimer != null) {
            if (activationTimer.isRunning() && activationTimer.tick()) {
                boolean ret = activate();
                activationTimer.stop();
                if (ret && deactivationTimer != null) {
                    deactivationTimer.start(false);
                }
            }
        }
        if (deactivationTimer != null) {
            if (deactivationTimer.isRunning() && deactivationTimer.tick()) {
                deactivate();
                deactivationTimer.stop();
                if (activationTimer != null) {
                    activationTimer.start(false);
                }
            }
        }
    }

    @Override
    public void onAnimComplete(int id) {

        if (id == anticipationAnimId) {
            playMainAnim();
            if (deactivationTimer != null) {
                deactivationTimer.start(false);
            }
        } else if (removeOnFinish) {
            setRemove(true);
        } else if (id == animationId) {
            if (!hasAnticipationAnim) deactivate();
            else {
                playActivationAnim();
            }
        }
    }

    /**
     * The child gets no impact of its own, starts active, has no gravity, and copies this effect's
     * damage and spawner flag. For example, impactCustomVFXTime 1.5 yields stayAliveTime "1.5"
     * with loopCount "-1". A time of 0 yields removeOnFinish with loopCount "1".
     */
    public final DictionaryKeyValue buildImpactParameters() {
        DictionaryKeyValue eInfo = new DictionaryKeyValue();
        eInfo.put("impactName", "null");
        eInfo.put("activate", "true");
        eInfo.put("animationName", impactCustomVFXAnimName);
        eInfo.put("damage", "" + damage);
        eInfo.put("isSpawnedByEnemy", "" + spawnedByEnemy);
        eInfo.put("gravity", "" + 0);
        eInfo.put("isAdditiveAnim", "true");
        if (impactCustomVFXTime > 0) {
            eInfo.put("stayAliveTime", "" + impactCustomVFXTime);
            eInfo.put("loopCount", "" + -1);
        } else {
            eInfo.put("removeOnFinish", "true");
            eInfo.put("loopCount", "" + 1);
        }
        return eInfo;
    }

    /**
     * Zero damage leaves collision null, so updateObjectBounds falls back to its fixed box. Both
     * branches differ only in the tag. The skeleton is updated before the collision so the
     * collision reads the posed bones.
     */
    public final void createCollision() {
        if (damage == 0f) {
            collision = null;
            return;
        }
        if (spawnedByEnemy) {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
            collision.setCollisionTag("enemyExplosion");
            animation.update();
            collision.update();
        } else {
            collision = new CollisionSpine(animation.spineSkeleton.skeleton);
            collision.setCollisionTag("environmentalDamage");
            animation.update();
            collision.update();
        }
    }

    /**
     * Skipped in collider mode, because updateMaskPosition places the impact there. A failure
     * creating the additive effect is printed and leaves impactVFX null, so the next playMainAnim
     * tries again.
     */
    public final void spawnImpact() {
        if (playImpactVFXOnCollider) return;
        if (!impactName.equalsIgnoreCase("null") && impactVFX == null) {
            try {
                impactVFX = AdditiveVFX.createAdditiveVFX(PlatformService.stringToId(impactName), impactBone.getWorldX(), impactBone.getWorldY(), -1, this, impactIsAdditive2);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (impactCustomVFX == null && impactCustomVFXAnimName != null) {
            DictionaryKeyValue eInfo = buildImpactParameters();
            impactVFXFollowsBone = true;
            // The impact effect follows impactBone in updateBehaviour and draws one layer above this
            // effect.
            impactCustomVFX = new CustomVFX(impactBone.getWorldX(), impactBone.getWorldY(), eInfo);
            impactCustomVFX.drawOrder = drawOrder + 1;
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), impactCustomVFX, "customVFX", eInfo);
        }
    }

    /**
     * Skeleton resources from the map take priority. Without them, the shared cached resources are
     * chosen by the additive flags. Bone lookups need the built skeleton, and createCollision
     * comes last because it needs the animation.
     */
    public void initialize() {
        configValues = new DictionaryKeyValue();
        this.isEffectEntity = true;
        doesShockDamage = true;
        targetable = false;
        SkeletonResources skeletonResources = PolygonMap.getInstance().loadSkeletonResources(entityMapInfo, name);
        if (skeletonResources != null) animation = new SkeletonAnimation(this, skeletonResources);
        else {
            BitmapCacher.loadCustomVFX();
            if (!isAdditiveAnim && !isAdditiveAnim2) animation = new SkeletonAnimation(this, BitmapCacher.customVFXResources);
            else animation = new SkeletonAnimation(this, BitmapCacher.additiveCustomVFXResources);
        }
        if (playImpactVFXOnCollider) {
            Bone bone = animation.spineSkeleton.skeleton.findBone("maskMain");
            if (bone != null) {
                bone.setScale(1f);
                maskBone = animation.spineSkeleton.skeleton.findBone("mask");
                endBone = animation.spineSkeleton.skeleton.findBone("end");
            }
        }

        initializeBones();

        impactBone = animation.spineSkeleton.skeleton.findBone("impact");
        if (rootBone != null) rootBone.setScale(getScaleX(), getScaleY());
        createCollision();
    }

    @Override
    public void stopEffectTimer() {
        effectTimer.stop();
    }

    /**
     * The reference is cleared so the next spawnImpact or collider pass can create a fresh impact.
     */
    public final void removeImpactVFX() {
        if (impactVFX != null) {
            impactVFX.setRemove(true);
        }
        impactVFX = null;
    }


    // Returns true when the main animation started right away, false when the anticipation animation plays first
    public final boolean playActivationAnim() {
        if (hasAnticipationAnim) {
            playAnticipationAnim();
            return false;
        } else {
            playMainAnim();
            return true;
        }
    }

    /**
     * Loads the CSV only once. Later instances reuse the shared attributes until _deallocateStatic
     * clears them.
     */
    public void loadConstantsFromConfig() {
        if (configAttributes == null) {
            configAttributes = new ConfigrationAttributes("Configs/GameObjects/enemies/CustomVFX.csv");
        }
    }

    /**
     * Any earlier impact is removed and collision is muted for the anticipation phase. The
     * optional timer is started so it can cut the phase short.
     */
    public final void playAnticipationAnim() {
        removeImpactVFX();
        animation.setAnimation(anticipationAnimId, true, anticipationLoopCount);
        if (this.collision != null) this.collision.setCollisionTag("ignoreCollisions");
        if (anticipationDeactivationTimer != null) {
            anticipationDeactivationTimer.start(false);
        }
    }

    public void setSoundLooping(boolean soundLooping) {
        this.soundLooping = soundLooping;
    }

    /**
     * Restarts the lifetime timer, spawns the impact, and re-arms the collision tag that
     * anticipation or deactivate muted.
     */
    public final void playMainAnim() {
        animation.setAnimation(animationId, true, loopCount);
        if (stayAliveTimer != null)
            stayAliveTimer.start(false);
        spawnImpact();
        if (this.collision != null) {
            if (spawnedByEnemy) this.collision.setCollisionTag("enemyExplosion");
            else this.collision.setCollisionTag("environmentalDamage");
        }
    }

    @Override
    public void onAwake() {
        super.onAwake();
        // An effect already active from its attributes starts no timers. Otherwise the first-time
        // timer takes precedence over the activation timer.
        if (!activated) {
            if (firstTimeActivationTimer != null) {
                firstTimeActivationTimer.start(false);
            } else if (activationTimer != null) {
                activationTimer.start(false);
            }
        }
    }

    @Override
    public void onCinematicEvent(String action, String[] params, Cinematic cinematic) {
        // A forced activation stops any pending activation timer, so the cycle resumes from the
        // deactivation countdown. "deactivate" leaves the timers alone.
        if (action.equalsIgnoreCase("activate")) {
            boolean ret = activate();
            if (activationTimer != null) {
                activationTimer.stop();
            }
            if (ret && deactivationTimer != null) {
                deactivationTimer.start(false);
            }
        } else if (action.equalsIgnoreCase("deactivate")) {
            deactivate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeImpactVFX();
    }

    @Override
    public void onExternalEvent(int eventID, Entity baseEntity) {
        super.onExternalEvent(eventID, baseEntity);
        // Event 618 removes this effect only when it comes from the entity recorded as its
        // creator. Other events refresh the skeleton and bounds.
        if (eventID == 618) {
            if (creator != null && baseEntity.UID == creator.UID) {
                deactivate();
                setRemove(true);
            }
            return;
        }
        refreshSkeleton();
        updateObjectBounds();
        super.onExternalEvent(eventID, baseEntity);
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String param, float value) {
        // "remove" sets removal only for a value of exactly 1. "activate" acts only on 1 or 0, and
        // other values are ignored.
        if (param.equalsIgnoreCase("remove")) {
            setRemove(value == 1);
        } else if (param.equalsIgnoreCase("activate")) {
            if (value == 1) {
                boolean ret = activate();
                if (activationTimer != null) {
                    activationTimer.stop();
                }
                if (ret && deactivationTimer != null) {
                    deactivationTimer.start(false);
                }
            } else if (value == 0) deactivate();
        }
    }

    public final void refreshSkeleton() {
        // The root scale is applied first, then the pose, then the collision, so the collision
        // matches the current frame.
        if (rootBone != null) rootBone.setScale(getScaleX(), getScaleY());
        if (animation != null) animation.update();
        if (collision != null) this.collision.update();
    }

    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {

        // A finished particle effect is handed back to ParticleEffectManager.release.
        ParticleEffectManager.release(particleEffect);
    }

    @Override
    public void setKeepAlive() {
        // When map info exists, keepAlive defaults to true, and kept effects are registered by
        // name with the map.
        if (entityMapInfo != null) {
            keepAlive = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("keepAlive", "true"));
            if (keepAlive) PolygonMap.getInstance().addEntityName(this);
        }
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
    }

    @Override
    public void onSwitchEvent(Switch_v2 aSwitch, String param, String value) {
        // A value like "burst*3" sets the animation "burst" with 3 loops, while "burst" alone
        // loops -1. playActivationAnim may run anticipation first, and the activated flag is left
        // unchanged.
        if (param.equals("animToSet")) {
            int loopCnt;
            String id;
            String[] parts = value.split("\\*");
            id = parts[0];
            if (parts.length == 1)
                loopCnt = -1;
            else
                loopCnt = Integer.parseInt(parts[1]);
            int sId = PlatformService.stringToId(id);
            animationId = sId;
            loopCount = loopCnt;
            playActivationAnim();
        }
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        // An active always-update effect is exempt from culling. Otherwise the effect updates if
        // its parent, path, timeline entity or own bounds qualify. The final expression is the OR
        // of the four checks, and the path is only tested when the parent did not already decide.
        if (alwaysUpdate && activated){
            return true;
        }

        boolean updateParent = false;
        if (parent.ID != -1) {
            updateParent = parent.shouldUpdateObject(screenRect);
        }

        boolean updatePathWay = false;
        if (!updateParent && pathWay != null) {
            updatePathWay = isPathInRect(screenRect);
        }
        boolean updateRenderTimeLineManager = (currentEntityTimeLineManager != null) ? currentEntityTimeLineManager.entity.shouldUpdateObject(screenRect) : false;
        boolean objectVisibilityBounds = areObjectBoundsInsideRect(screenRect);
        return !(!updateParent && !updatePathWay && !updateRenderTimeLineManager && !objectVisibilityBounds);
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            if (rotateWithParentBone)
                rotation = parentBone.getRotation();
            // Unlike updateBehaviour this path always copies scale and uses the local rotation.
            setScale(parentBone.getScaleX(), parentBone.getScaleY());
        }
        super.updateAfterCinematicTimeLineUpdate();
    }

    @Override
    public void updateFromParent(float dx, float dy, float dtheta, float sin, float cos) {
        // Runs only without a parent bone, because bone-driven effects are positioned in
        // updateBehaviour. The effect is moved by dx, dy and rotated about the parent's position
        // using sin and cos. The difference is then applied, and the map bounds and children are
        // updated.
        if (parentBone == null) {

            saveOldParameters();
            float currentX = position.x += dx;
            float currentY = position.y += dy;
            float newX = Utility.affineX(parent.position.x, parent.position.y, currentX, currentY, sin, cos);
            float newY = Utility.affineY(parent.position.x, parent.position.y, position.x, position.y, sin, cos);
            position.x += newX - currentX;
            position.y += newY - currentY;
            rotation += dtheta;
            if (PolygonMap.getInstance() != null && gameObject != null) {
                PolygonMap.getInstance().updateEntityBounds(this);
            }
            updateChildren();
        }
    }

    @Override
    public void updateObjectBounds() {
        // The AABB is preferred, then the collision, and with neither a 200-unit box centred on
        // the position is used. For example, at (50, 80) the box is left -50, right 150, top -20
        // and bottom 180. An AABB 1000 wide at x 300 becomes left -100, right 700.
        if (this.aabbCollision == null || this.aabbCollision.isEmpty()) {
            if (this.collision == null) {
                left = position.x - 100;
                right = position.x + 100;
                top = position.y - 100;
                bottom = position.y + 100;
                return;
            }
            left = this.collision.getLeft();
            right = this.collision.getRight();
            top = this.collision.getTop();
            bottom = this.collision.getBottom();
        } else {
            left = this.aabbCollision.getLeft();
            right = this.aabbCollision.getRight();
            top = this.aabbCollision.getTop();
            bottom = this.aabbCollision.getBottom();
            // Oversized bounds are clamped around the position
            if (right - left > 800) {
                left = position.x - 400;
                right = position.x + 400;
            }
            if (bottom - top > 800) {
                top = position.y - 400;
                bottom = position.y + 400;
            }
        }
    }

    /**
     * Used for runtime-spawned impact children. It has no map info, and the position is set before
     * initialize so the bones and collision start there.
     */
    public CustomVFX(float x, float y, DictionaryKeyValue eInfo) {
        super(342);
        position.set(x, y);
        loadConstantsFromConfig();
        loadParameters(eInfo);
        initialize();
        updateObjectBounds();
    }
}
