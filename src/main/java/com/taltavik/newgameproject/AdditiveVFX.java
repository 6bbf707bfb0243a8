/*
 * Hands out pooled additive Spine effects and drives each one from creation back to the pool. The
 * createAdditiveVFX overloads fill in defaults and all lead to the full form, which takes an
 * instance from the static pool, resets it through initialize and adds it to the PolygonMap. Each
 * update moves the effect to its bone or caller, applies flip, scale and rotation to the skeleton,
 * then steps the animation. paint either queues the effect on an AdditiveObjectManager or draws it
 * directly. A completed animation marks it for removal and onDestroy returns it to the pool.
 * initAdditiveVFXPool must run before any create call.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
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
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled Spine effect from the additive effects skeleton, drawn with additive blending (glows,
 * blasts, muzzle flashes). Like VFX, instances come only from createAdditiveVFX and go back to the
 * pool in onDestroy; the caller hears onAdditiveVFXEvent and onAdditiveVFXComplete.
 * <p>
 * An effect can follow a bone (moveWithBone) or its caller (moveWithParent: the offset from the
 * caller at creation is kept). It is drawn through the AdditiveObjectManager of its manager index
 * when that manager exists, else by itself.
 */
public class AdditiveVFX extends GameObject {
    /**
     * Each id is the hash of an animation name; it becomes both the object's type and the
     * animation played.
     */
    public static final int SMALL_BLAST = PlatformService.hashAndStore("smallBlast");
    public static final int MEDIUM_BLAST = PlatformService.hashAndStore("mediumBlast");
    public static final int BIG_BLAST = PlatformService.hashAndStore("bigBlast");
    public static final int GIANT_BLAST = PlatformService.hashAndStore("giantBlast");
    public static final int RESPAWN_VFX = PlatformService.hashAndStore("respawn");
    public static final int PLAYER_LASER_MUZZLE = PlatformService.hashAndStore("playerLaserMuzzle");
    public static final int POWER_UP_BREAK = PlatformService.hashAndStore("powerUpBreak");
    /**
     * At most 30 effects can be live at once; after that, create calls log and return null.
     */
    private static final int POOL_SIZE = 30;

    /**
     * Stays null until initAdditiveVFXPool succeeds, and every create call checks it.
     */
    public static ObjectPool pool;

    private SkeletonAnimation vfxAnimation;
    private Entity caller;
    private Bone bone;
    private boolean moveWithBone;
    private boolean moveWithParent;
    private float offsetX, offsetY;
    private boolean flipX;
    /**
     * initialize resets this to true on each use, so the overload that passes false affects only
     * that one effect.
     */
    private boolean additive = true;
    /**
     * The short overloads pass 1. An index with no matching manager makes the effect draw itself.
     */
    private int managerIndex;
    /**
     * Set while deallocating, so a second call made during that work returns at once.
     */
    private boolean blockDeallocation;

    public static void _initStatic() {
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            Bullet.deallocatePool(pool, AdditiveVFX.class);
        }
        pool = null;
    }

    /** A failure is only logged; createAdditiveVFX then returns null. */
    public static void initAdditiveVFXPool() {
        try {
            // The skeleton must load before the pool is filled, because each constructor reads
            // BitmapCacher.additiveVfxSkeleton.
            BitmapCacher.loadAdditiveVfx(false);
            pool = new ObjectPool();
            pool.createObjects(AdditiveVFX.class, POOL_SIZE);
        } catch (Exception e) {
            Debug.log("Error creating AdditiveVFX Pool");
            e.printStackTrace();
        }
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, int loopCount, Entity caller) {
        // Defaults: no following, rotation 0, size 1, no flip, tint 1,1,1,1, manager 1 and no
        // bone.
        return createAdditiveVFX(id, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null, false);
    }

    /** additive false draws the effect with normal alpha blending. */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, int loopCount, Entity caller, boolean additive) {
        AdditiveVFX vfx = createAdditiveVFX(id, x, y, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null, false);
        // Set after initialize so it overrides the additive value of true that initialize sets.
        if (vfx != null) vfx.additive = additive;
        return vfx;
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithParent, int loopCount, Entity caller) {
        return createAdditiveVFX(id, x, y, moveWithParent, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, false, null, false);
    }

    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithParent, int loopCount,
                                                float rotation, float size, Entity caller) {
        return createAdditiveVFX(id, x, y, moveWithParent, loopCount, rotation, size, false, 1, 1, 1, 1, 1, caller, false, null, false);
    }

    /** The effect sits at depth z (beat-'em-up levels) and uses the given manager index. */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithParent, int loopCount,
                                                float rotation, float z, Entity caller, boolean flipX, int managerIndex) {
        // Size is fixed at 1 here. z is set afterwards because the full form does not take it.
        AdditiveVFX vfx = createAdditiveVFX(id, x, y, moveWithParent, loopCount, rotation, 1, flipX, 1, 1, 1, 1, managerIndex, caller, false, null, false);
        if (vfx != null) vfx.position.z = z;
        return vfx;
    }

    public static AdditiveVFX createAdditiveVFX(int id, Point p, boolean moveWithParent, int loopCount, float rotation,
                                                float size, boolean flipX, Entity caller) {
        return createAdditiveVFX(id, p.x, p.y, moveWithParent, loopCount, rotation, size, flipX, 1, 1, 1, 1, 1, caller, false, null, false);
    }

    /** The bone overloads take the position from the bone. */
    public static AdditiveVFX createAdditiveVFX(int id, int loopCount, Entity caller, boolean moveWithBone, Bone bone) {
        // The 0,0 position is replaced by the bone's world position; with a null bone the effect
        // stays at 0,0.
        return createAdditiveVFX(id, 0, 0, false, loopCount, 0, 1, false, 1, 1, 1, 1, 1, caller, moveWithBone, bone, false);
    }

    public static AdditiveVFX createAdditiveVFX(int id, int loopCount, float size, boolean flipX, Entity caller,
                                                boolean moveWithBone, Bone bone) {
        return createAdditiveVFX(id, 0, 0, false, loopCount, 0, size, flipX, 1, 1, 1, 1, 1, caller, moveWithBone, bone, false);
    }

    /** As the full form, then drawn at the given draw order. */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithParent, int loopCount,
                                                float rotation, float size, boolean flipX,
                                                float tintR, float tintG, float tintB, float tintA, int managerIndex,
                                                Entity caller, boolean moveWithBone, Bone bone, int drawOrder) {
        AdditiveVFX vfx = createAdditiveVFX(id, x, y, moveWithParent, loopCount, rotation, size, flipX, tintR, tintG, tintB, tintA, managerIndex, caller, moveWithBone, bone, false);
        // Overrides the drawOrder that initialize derives from the caller.
        if (vfx != null) vfx.drawOrder = drawOrder;
        return vfx;
    }

    /**
     * Returns null when no pool exists or the pool is exhausted. With a bone, x and y are taken
     * from it. The effect is added to the map before it is returned. showInLegacy is accepted like
     * VFX's and has no effect here.
     */
    public static AdditiveVFX createAdditiveVFX(int id, float x, float y, boolean moveWithParent, int loopCount,
                                                float rotation, float size, boolean flipX,
                                                float tintR, float tintG, float tintB, float tintA, int managerIndex,
                                                Entity caller, boolean moveWithBone, Bone bone, boolean showInLegacy) {
        if (pool == null) return null;
        // getObject gives null when every pooled instance is in use.
        AdditiveVFX vfx = (AdditiveVFX) pool.getObject(AdditiveVFX.class);
        if (vfx == null) {
            Debug.log("AdditiveVFX Pool Empty");
            return null;
        }
        vfx.initialize(id, x, y, moveWithParent, loopCount, rotation, size, flipX, tintR, tintG, tintB, tintA, managerIndex, caller, moveWithBone, bone);
        // Adding to the map is what makes the effect update and paint.
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public AdditiveVFX() {
        super(0);
        // Each pooled instance owns one SkeletonAnimation and reuses it for every effect it plays.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.additiveVfxSkeleton);
    }

    /** Resets every per-use field, because pooled instances keep the previous effect's state. */
    private void initialize(int id, float x, float y, boolean moveWithParent, int loopCount, float rotation, float size,
                            boolean flipX, float tintR, float tintG, float tintB, float tintA, int managerIndex,
                            Entity caller, boolean moveWithBone, Bone bone) {
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }
        velocity.set(0, 0);
        this.type = id;
        this.caller = caller;
        this.bone = bone;
        // Following needs a target: moveWithBone needs a bone and moveWithParent needs a caller,
        // otherwise the flag stays false.
        this.moveWithBone = moveWithBone && bone != null;
        this.moveWithParent = moveWithParent && caller != null;
        if (this.moveWithParent) {
            // Example: an effect at 110,50 with its caller at 100,60 keeps the offset 10,-10. When
            // the caller moves to 200,60, the effect follows to 210,50.
            offsetX = position.x - caller.position.x;
            offsetY = position.y - caller.position.y;
        }
        this.rotation = rotation;
        this.flipX = flipX;
        this.additive = true;
        this.managerIndex = managerIndex;
        setScale(size);
        // Draws just above the caller. Without a caller, the value left from the instance's
        // previous use is kept.
        drawOrder = caller != null ? caller.drawOrder + 1 : drawOrder;

        animation = vfxAnimation;
        // Resets the previous effect's pose before the new animation starts.
        animation.spineSkeleton.skeleton.setToSetupPose();
        ((SkeletonAnimation) animation).setAnimation(id, true, loopCount);
        tintColor.set(tintR, tintG, tintB, tintA);
        // The tint multiplies the whole skeleton's color.
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();

        // Two updates pose the skeleton before the first paint.
        animation.update();
        animation.update();
        // Clears the removal mark left from the instance's previous use.
        setRemove(false);
        // Outside gameplay (views 500 and 524) the effect is a GUI entity.
        isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;
        // An animation that already completed during the two priming updates is marked for removal
        // at once.
        if (animation.spineSkeleton.animComplete) setRemove(true);
    }

    @Override
    public void update() {
        // A bone takes priority over the caller when both flags are set.
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else if (moveWithParent) {
            position.x = caller.position.x + offsetX;
            position.y = caller.position.y + offsetY;
        }
        // A flip negates the x scale. Example: size 2 flipped gives a skeleton scale of -2 in x
        // and 2 in y.
        animation.spineSkeleton.skeleton.setScale(flipX ? -getScaleX() : getScaleX(), getScaleY());
        // Rotation is applied to the root bone on every update, so changing the rotation field
        // turns the whole effect.
        animation.spineSkeleton.skeleton.getRootBone().setRotation(rotation);
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        // An additive effect with a valid manager index is only queued here; the manager draws it
        // at the manager's draw order.
        if (additive && managerIndex >= 0 && managerIndex < AdditiveObjectManager.instances.size()) {
            AdditiveObjectManager.addEntity(managerIndex, this);
            return;
        }
        // Drawing itself, an additive effect switches the blend function on and back to standard
        // alpha. A non-additive effect uses whatever blend function is active.
        if (additive) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, cameraOffset);
        if (additive) batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void animationEvent(int eventId, float value, String name) {
        // Animation events are passed to the caller, if there is one, together with this effect.
        if (caller != null) caller.onAdditiveVFXEvent(this, eventId, value, name);
    }

    /** Any completed animation ends the effect; the caller is told first. */
    @Override
    public void animationStateComplete(int animationID) {
        if (caller != null) caller.onAdditiveVFXComplete(this, animationID);
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Clearing these references keeps an idle pooled instance from holding on to the previous
        // caller or bone.
        caller = null;
        bone = null;
        if (pool != null) pool.returnObject(this);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        caller = null;
        bone = null;
        // Releases the skeleton this instance owned; after this the instance cannot play effects
        // again.
        if (vfxAnimation != null) vfxAnimation.deallocate();
        vfxAnimation = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public boolean onCollision(GameObject collidingObject) {
        return false;
    }

    @Override
    public void resetGameObject() {
        // Only velocity is reset here; initialize resets all other per-use state.
        velocity.set(0, 0);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r1) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect r1) {
        return true;
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        // Not placed in grid cells; with update and paint always allowed, the effect runs wherever
        // it is.
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a fixed 20 by 20 box centred on the position.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
