/*
 * Pooled Spine visual effects: every createVFX overload fills in defaults and ends in the
 * sixteen-argument version, which takes a free instance from the static pool, prepares it and adds
 * it to the PolygonMap. Each frame an effect can follow a bone, drift by its x velocity and
 * against the SimpleObject initial velocity, and apply its flip and scale before animating.
 * Animation events and completion go to the calling entity; completion marks the effect for
 * removal and onDestroy() returns it to the pool. initVFXPool() must run first, and createVFX
 * returns null while pool is null or exhausted.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class VFX extends GameObject {
    /**
     * Animation ids looked up by name once at class load; passed as type, each becomes the
     * animation started by setAnimation in initialize.
     */
    public static final int ANTICIPATION_1 = PlatformService.getStringId("anticipation1");
    public static final int ANTICIPATION_MARKER = PlatformService.getStringId("anticipation_marker");
    public static final int SIDE_BLAST_OVERLAY = PlatformService.getStringId("sideBlastOverlay");
    public static final int APPEAR = PlatformService.getStringId("enemy_appear");
    public static final int BUNCH_OF_GEMS_GLOW = PlatformService.getStringId("collect_bunchOfGemsGlow");
    public static final int GEM_GLOW = PlatformService.getStringId("collect_gemGlow");
    public static final int BUNCH_OF_BANANAS_GLOW = PlatformService.getStringId("collect_bunchOfBananasGlow");
    public static final int HEALTH_GLOW = PlatformService.getStringId("collect_healthGlow");
    public static final int MAGNET_GLOW = PlatformService.getStringId("collect_magnetGlow");
    public static final int BOULDER_SNOW = PlatformService.getStringId("boulderSnow_Land");
    public static final int BULLET_MACHINE_GUN_2 = PlatformService.getStringId("bullet_machineGun_2");
    public static final int BULLET_MACHINE_GUN_3 = PlatformService.getStringId("bullet_machineGun_3");
    public static final int BULLET_MACHINE_GUN_4 = PlatformService.getStringId("bullet_machineGun_4");
    public static final int BULLET_PISTOL_GUN_1 = PlatformService.getStringId("bullet_pistolGun_1");
    public static final int BULLET_PISTOL_GUN_2 = PlatformService.getStringId("bullet_pistolGun_2");
    public static final int BULLET_PISTOL_GUN_3 = PlatformService.getStringId("bullet_pistolGun_3");
    public static final int BULLET_PISTOL_GUN_4 = PlatformService.getStringId("bullet_pistolGun_4");
    public static final int GROUND_EXPLOSION = PlatformService.getStringId("groundExplosion");
    public static final int IN_AIR_EXPLOSION = PlatformService.getStringId("inAirExplosionBIG");
    public static final int LAUNCHER_EXPLOSION = PlatformService.getStringId("launcherExplosion");
    public static final int SMALL_BLAST = PlatformService.getStringId("smallBlast");
    public static final int POD_LAND = PlatformService.getStringId("podLand");
    public static final int PLAYER_GRILL_JUMP = PlatformService.getStringId("playerGrillJump");
    public static final int PLAYER_GRILL_LAND = PlatformService.getStringId("playerGrillLand");
    public static final int PLAYER_DOUBLE_JUMP = PlatformService.getStringId("playerDoubleJump");
    public static final int PLAYER_IN = PlatformService.getStringId("in");
    public static final int PLAYER_OUT = PlatformService.getStringId("out");
    private static final int ENEMY_EXPLOSION_SIZE = 200;
    public static int FRUIT_BOMB_VFX = PlatformService.getStringId("blast_fruitBomb");
    public static int MINE_VFX = PlatformService.getStringId("blast_mine");
    public static int SPAWN_EFFECT_X = PlatformService.getStringId("ray_vertical");
    public static int SPAWN_EFFECT_Y = PlatformService.getStringId("ray_horizontal");
    public static int AWARD_REVEAL = PlatformService.getStringId("awardReveal");
    /**
     * Null until initVFXPool() and again after either teardown method; onDestroy() expects it to
     * be set.
     */
    public static ObjectPool pool;
    /**
     * When true and bone is set, update() copies the bone's world position every frame.
     */
    private boolean moveWithBone;
    private Bone bone;
    /**
     * Entity that asked for the effect; it receives every animation event and the completion
     * callback, and deallocate() clears it.
     */
    private Entity caller;
    /**
     * Built once per instance in the constructor and reused each time the pooled object is handed
     * out again.
     */
    private SkeletonAnimation vfxAnimation;
    private boolean flipX;
    boolean blockDeallocation = false;
    private ExplosionFrame explosionFrame;

    public static void _deallocateStatic() {
        if (pool != null) {
            // entries maps keys to lists of pooled VFX; values() is read as an array and walked up
            // to entries.size().
            Object[] objects = pool.entries.values();
            for (int k = 0; k < pool.entries.size(); k++) {
                ArrayList pooledObjectsList = (ArrayList) objects[k];
                for (int i = 0; i < pooledObjectsList.size(); i++) {
                    if (pooledObjectsList.get(i) != null) {
                        ((VFX) pooledObjectsList.get(i))._deallocateClass();
                    }
                }
                pooledObjectsList.clear();
            }
            // After this and the null assignment below, createVFX returns null until initVFXPool()
            // builds a new pool.
            pool.clear();
        }
        pool = null;
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY, boolean moveWithParent,
                                int loopCount, float rotation, float size, boolean flipX,
                                float tintR, float tintG, float tintB, float tintA, Entity entity) {
        // Full overload without a bone; angleRelativeToBone is passed as true and showInLegacy as
        // false.
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, rotation, size, flipX, tintR, tintG, tintB, tintA, null, entity, true, false);
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY,
                                int loopCount, Entity entity) {
        // The short forms default to rotation 0, size 1, no flip and an opaque white tint of
        // 1,1,1,1.
        return createVFX(vfxID, posX, posY, false, loopCount, 0, 1, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY,
                                int loopCount, float size, Entity entity) {
        return createVFX(vfxID, posX, posY, false, loopCount, 0, size, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                Point p1,
                                boolean moveWithParent,
                                int loopCount, Entity entity) {
        return createVFX(vfxID, p1.x, p1.y, moveWithParent, loopCount, 0, 1, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                Point p1,
                                boolean moveWithParent,
                                int loopCount, float rotation, float size, Entity entity) {
        return createVFX(vfxID, p1.x, p1.y, moveWithParent, loopCount, rotation, size, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                Point p1, boolean moveWithParent,
                                int loopCount, float rotation,
                                float size, boolean flipX, Entity entity) {
        return createVFX(vfxID, p1.x, p1.y, moveWithParent, loopCount, rotation, size, flipX, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY, boolean moveWithParent,
                                int loopCount, float rotation, float size, boolean flipX, Entity entity) {
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, rotation, size, flipX, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY, boolean moveWithParent,
                                int loopCount, Entity entity) {
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, 0, 1, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID,
                                float posX, float posY, boolean moveWithParent, int loopCount,
                                float rotation, float size, Entity entity) {
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, rotation, size, false, 1, 1, 1, 1, entity);
    }

    public static VFX createVFX(int vfxID, float posX, float posY, boolean moveWithParent, int loopCount, float rotation, float size, int tintR, int tintG, int tintB, int tintA, Entity entity) {
        // Integer tint channels from 0 to 255 are scaled to 0..1; e.g. 128 becomes 128/255, about
        // 0.502.
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, rotation, size, false, tintR / 255f, tintG / 255f, tintB / 255f, tintA / 255f, entity);
    }

    public static VFX createVFX(int vfxID, float posX, float posY, boolean moveWithParent, int loopCount, float rotation, float size, Color tint, Entity entity) {
        return createVFX(vfxID, posX, posY, moveWithParent, loopCount, rotation, size, false, tint.r, tint.g, tint.b, tint.a, entity);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopCount, Entity entity) {
        // Bone forms pass 0,0 for the position because initialize() takes it from the bone's world
        // coordinates.
        return createVFX(vfxID, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, entity, true, false);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopCount, boolean flipX, Entity entity) {
        return createVFX(vfxID, 0, 0, moveWithBone, loopCount, 0, 1, flipX, 1, 1, 1, 1, bone, entity, true, false);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopCount, float size, Entity entity) {
        return createVFX(vfxID, 0, 0, moveWithBone, loopCount, 0, size, false, 1, 1, 1, 1, bone, entity, true, false);
    }

    public static VFX createVFX(int vfxID, Bone bone, boolean moveWithBone, int loopCount, Entity entity, boolean showInLegacy) {
        // Only this form lets the caller set showInLegacy.
        return createVFX(vfxID, 0, 0, moveWithBone, loopCount, 0, 1, false, 1, 1, 1, 1, bone, entity, true, showInLegacy);
    }

    public static VFX createVFX(int type,
                                float posX, float posY, boolean moveWithBone, int loopCount,
                                float rotation, float size, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone,
                                Entity entity, boolean angleRelativeToBone, boolean showInLegacy) {
        if (pool != null) {
            // getObject returns null once every pooled instance is in use, so callers of any
            // overload must cope with a null result.
            VFX vfx = (VFX) pool.getObject(VFX.class);

            if (vfx == null) //the pool has reached its size limit of  pooled objects. No further objects can be allocated at this point
            {
                Debug.log("VFX Pool Empty");
                return null;
            }
            vfx.initialize(type, posX, posY, moveWithBone, loopCount, rotation, size, flipX, tintR, tintG, tintB, tintA, bone, entity, angleRelativeToBone, showInLegacy);
            vfx.gameObject = null;
            PolygonMap.getInstance().addEntity(vfx);
            return vfx;
        }
        return null;
    }


    public static void deallocateVFXPool() {
        Bullet.deallocatePool(pool, VFX.class);
        pool = null;
    }

    public static void initVFXPool() {
        try {
            pool = new ObjectPool();
            // Level id 8 gets 20 pooled effects and every other level 30, which caps how many
            // effects can be live at once.
            if (LevelInfo.getCurrentLevel().getId() == 8) {
                pool.createObjects(VFX.class, 20);
            } else {
                pool.createObjects(VFX.class, 30);
            }

        } catch (Exception e) {
            // A failure is only logged; pool keeps whatever was assigned, so later createVFX calls
            // may return null.
            Debug.log("Error creating VFX Pool");
            e.printStackTrace();
        }
    }

    public VFX() {
        super(422);
        initialize();
        // One ExplosionFrame per instance, reused for every event-14 explosion this effect spawns.
        explosionFrame = new ExplosionFrame();
    }

    public void initialize() {
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.vfxSkeleton);
    }

    private void initialize(int type,
                            float posX, float posY, boolean moveWithBone, int loopCount,
                            float rotation, float size, boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone,
                            Entity entity, boolean angleRelativeToBone, boolean showInLegacy) {
        // A bone overrides posX and posY, so bone forms start on the bone even when moveWithBone
        // is false.
        if (bone != null) {
            this.position.x = bone.getWorldX();
            this.position.y = bone.getWorldY();
        } else {
            this.position.x = posX;
            this.position.y = posY;
        }

        // A reused instance keeps no velocity from an earlier spawn.
        velocity.set(0, 0);

        this.moveWithBone = moveWithBone;
        this.bone = bone;
        this.type = type;
        setScale(size);

        this.rotation = rotation;

        this.flipX = flipX;

        this.caller = entity;

        // entity must be non-null because its draw order is read; the effect draws one step above
        // it.
        this.drawOrder = entity.drawOrder + 1;
        animation = vfxAnimation;

        // Resets the reused skeleton to its setup pose so bones and slots changed by the previous
        // effect do not carry over.
        animation.spineSkeleton.skeleton.setToSetupPose();

        animation.setAnimation(type, true, loopCount);


        tintColor.set(tintR, tintG, tintB, tintA);
        // The tint is kept in tintColor and applied to the whole skeleton.
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();

        setVolume();

        // Two updates apply the new animation and pose before the first paint; if the animation
        // already reports complete afterwards, the effect is marked for removal below.
        animation.update();
        animation.update();

        setRemove(false);

        // Counted as a GUI entity in every view except ids 500 and 524.
        isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;

        if (animation.spineSkeleton.animComplete) setRemove(true);
    }

    @Override
    public void delayedUpdate() {
    }

    private void removeVFX() {
        setRemove(true);
    }

    @Override
    public void _deallocateClass() {
        // Also fully deallocates the caller entity, not only the reference; the flag stops
        // re-entry while that happens inside this method.
        if (blockDeallocation) return;
        blockDeallocation = true;
        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;

        if (vfxAnimation != null) {
            vfxAnimation.deallocate();
        }
        vfxAnimation = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void animationEvent(int eventId, float value, String animationName) {
        // The caller hears every animation event first. Event 14 then also spawns an enemy
        // explosion of 200 by 200 at the effect's position, unless the gameplay flags contain 4.
        if (caller != null) {
            caller.onVFXEvent(this, eventId, value, animationName);
        }

        if (eventId == 14) {
            if (ViewGameplay.getGameplayInfo().flags.contains(4)) {
                return;
            }

            explosionFrame.spawnAt(position, ENEMY_EXPLOSION_SIZE, ENEMY_EXPLOSION_SIZE, "enemyExplosion", 5, null, 1);
        }

    }

    @Override
    public void animationStateComplete(int animationID) {

        // The caller is told before removal is requested, while the effect's fields are still set.
        if (caller != null)
            caller.onVFXComplete(this, animationID);

        removeVFX();


    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r1) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect_forSound(Rect r1) {
        // Sound checks use only the position point, not the bounds.
        return r1.contains(this.position);
    }

    @Override
    public boolean ignoreBonusAreaExitFreeze() {
        return true;
    }

    @Override
    public void deallocate() {
        // Only drops the caller reference; releasing the animation and the caller itself happens
        // in _deallocateClass.
        caller = null;
    }

    @Override
    public void onDestroy() {
        // Returns the instance for reuse by createVFX; pool must still exist when this runs.
        pool.returnObject(this);
    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // hide stops drawing only; update() keeps animating the effect.
        if (hide) return;
        SpineSkeleton.renderAtPoint(polygonSpriteBatch, animation.spineSkeleton.skeleton, point);
    }

    @Override
    public void resetGameObject() {
        // Only velocity is reset here; position and animation are set again by the next createVFX.
        velocity.set(0, 0);
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Effects are kept out of the grid cells, so neither adding nor updating a cell happens.
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    public void setVelocity(float x, float y) {
        velocity.x = x;
        velocity.y = y;
    }

    @Override
    public boolean shouldRemove() {
        return super.shouldRemove();
    }

    @Override
    public boolean shouldUpdateObject(Rect r1) {
        // Updated every frame whatever the camera rect.
        return true;
    }

    @Override
    public void update() {

        // Without a bone the position is kept. The velocity offset is added after the bone
        // position, so it moves relative to the bone.
        if (moveWithBone && bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }

        // Only the x velocity is applied; velocity.y does not move the effect here.
        position.x += velocity.x * deltaTime;

        // The absolute value comes first so repeated frames do not toggle the flip; e.g. scaleX
        // 0.8 with flipX true gives -0.8 every frame.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (flipX ? -1 : 1));
        // The scale set from size in initialize is copied onto the root bone each frame.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();

        if (SimpleObject.getInstance() != null) {
            // Moves against SimpleObject's initial velocity; e.g. initialVelocity.x 100 and
            // deltaTime 0.016 shift the effect 1.6 units left per frame.
            position.x -= SimpleObject.getInstance().initialVelocity.x * deltaTime;
            position.y -= SimpleObject.getInstance().initialVelocity.y * deltaTime;
        }
    }

    @Override
    public void updateObjectBounds() {
        // Fixed 20 by 20 box around the position whatever the effect's size; e.g. position (50,80)
        // gives left 40, right 60, top 70, bottom 90.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
