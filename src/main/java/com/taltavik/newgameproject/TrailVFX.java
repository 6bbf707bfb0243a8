/*
 * Effects come from a fixed pool of 20 that initTrailVFXPool builds after loading the shared
 * skeleton data. createVFX takes one out, sets it up and adds it to PolygonMap. Each object keeps
 * one SkeletonAnimation for its whole life and resets its pose on every spawn. update follows the
 * bone when asked, applies velocity and mirrors the skeleton for flipX; the first completed
 * animation flags removal, and onDestroy returns the object to the pool.
 */
package com.taltavik.newgameproject;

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
import com.taltavik.platform.SpineSkeleton;

/**
 * Pooled Spine effect from the trail effects skeleton (dust and streaks left behind a moving
 * owner). Works like VFX: made only by createVFX and back to the pool in onDestroy; it draws just
 * above the entity that made it.
 */
public class TrailVFX extends GameObject {
    private static final int POOL_SIZE = 20;

    /**
     * Null until initTrailVFXPool succeeds, and null again after _deallocateStatic.
     */
    public static ObjectPool pool;

    private SkeletonAnimation vfxAnimation;
    private Bone bone;
    private boolean moveWithBone;
    private boolean flipX;
    /**
     * Set while _deallocateClass runs, so a nested call returns at once and vfxAnimation is
     * deallocated only once.
     */
    private boolean blockDeallocation;

    public static void _deallocateStatic() {
        if (pool != null) {
            // Bullet.deallocatePool does the pool teardown for this class.
            Bullet.deallocatePool(pool, TrailVFX.class);
        }
        pool = null;
    }

    /** A failure is only logged; createVFX then returns null. */
    public static void initTrailVFXPool() {
        try {
            // Loaded before the pool is built, because each new TrailVFX builds its animation from
            // BitmapCacher.trailVfxSkeleton.
            BitmapCacher.loadTrailVfx();
            pool = new ObjectPool();
            pool.createObjects(TrailVFX.class, POOL_SIZE);
        } catch (Exception e) {
            Debug.log("Error creating TrailVFX Pool");
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no pool exists or it is exhausted. A bone gives the position (and is
     * followed with moveWithBone). angleRelativeToBone and showInLegacy are taken as by VFX and
     * have no effect here.
     */
    public static TrailVFX createVFX(int type, float posX, float posY, boolean moveWithBone, int loopCount,
                                     float rotation, float size, boolean flipX, float tintR, float tintG, float tintB, float tintA,
                                     Bone bone, Entity entity, boolean angleRelativeToBone, boolean showInLegacy) {
        if (pool == null) return null;
        TrailVFX vfx = (TrailVFX) pool.getObject(TrailVFX.class);
        if (vfx == null) {
            Debug.log("TrailVFX Pool Empty");
            return null;
        }
        vfx.initialize(type, posX, posY, moveWithBone, loopCount, rotation, size, flipX, tintR, tintG, tintB, tintA, bone, entity);
        PolygonMap.getInstance().addEntity(vfx);
        return vfx;
    }

    public TrailVFX() {
        super(0);
        // Built once per pooled object and reused by every spawn.
        vfxAnimation = new SkeletonAnimation(this, BitmapCacher.trailVfxSkeleton);
    }

    private void initialize(int type, float posX, float posY, boolean moveWithBone, int loopCount, float rotation, float size,
                            boolean flipX, float tintR, float tintG, float tintB, float tintA, Bone bone, Entity entity) {
        // A bone's world position takes the place of posX and posY.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = posX;
            position.y = posY;
        }
        // A pooled effect may still carry velocity from its last use.
        velocity.set(0, 0);
        this.type = type;
        // Following a bone needs a bone; without one, only velocity moves the effect from where it
        // was placed.
        this.moveWithBone = moveWithBone && bone != null;
        this.bone = bone;
        this.rotation = rotation;
        this.flipX = flipX;
        setScale(size);
        if (entity != null) drawOrder = entity.drawOrder + 1;

        animation = vfxAnimation;
        // Clears the pose left from the previous animation before the new one is set.
        animation.spineSkeleton.skeleton.setToSetupPose();
        ((SkeletonAnimation) animation).setAnimation(type, true, loopCount);
        tintColor.set(tintR, tintG, tintB, tintA);
        animation.spineSkeleton.skeleton.setColor(tintColor);
        updateObjectBounds();
        // Advanced twice before the first paint. If that already finishes the animation, the check
        // below flags the effect for removal straight away.
        animation.update();
        animation.update();
        setRemove(false);
        // Recomputed on every spawn from the view that is current at that moment.
        isGUIEntity = GameManager.currentView.viewId != 500 && GameManager.currentView.viewId != 524;
        if (animation.spineSkeleton.animComplete) setRemove(true);
    }

    @Override
    public void update() {
        if (moveWithBone) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Velocity set by the owner's ground movement moves the effect along.
        position.x += velocity.x * deltaTime;
        position.y += velocity.y * deltaTime;
        // Mirrors by negating the x scale, reapplied every frame so the mirror holds even if the
        // scale changes.
        animation.spineSkeleton.skeleton.setScale(flipX ? -getScaleX() : getScaleX(), getScaleY());
        animation.update();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        if (hide) return;
        SpineSkeleton.renderAtPoint(batch, animation.spineSkeleton.skeleton, cameraOffset);
    }

    @Override
    public void animationEvent(int eventId, float value, String name) {
    }

    /** Any completed animation ends the effect. */
    @Override
    public void animationStateComplete(int animationID) {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        bone = null;
        // Goes back to the pool only if the pool still exists; after _deallocateStatic the object
        // is simply dropped.
        if (pool != null) pool.returnObject(this);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
        bone = null;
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
        // Only velocity is reset here; initialize sets everything else on the next spawn.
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
        return false;
    }

    @Override
    public boolean shouldUpdateGridCell() {
        return false;
    }

    @Override
    public void updateObjectBounds() {
        // A fixed 20 by 20 box around the position, whatever the scale.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
