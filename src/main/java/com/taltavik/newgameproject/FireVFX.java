/*
 * Pools Spine-animated fire effects, which are placed at a point or on a bone, tinted, scaled and
 * handed to the additive renderer. initFireVFXPool fills the static pool with ten instances and
 * must run before any createFireVFX. Each create takes a free instance, reinitialises it and adds
 * it to the map's game objects; the overloads differ only in which arguments they fill with
 * defaults. While an effect is live, update can follow a bone, animation events and completion go
 * to the caller, completion marks the effect for removal, and onDestroy returns it to the pool.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class FireVFX extends GameObject {
    /**
     * Null until initFireVFXPool runs, and null again after teardown; createFireVFX and onDestroy
     * dereference it without a check.
     */
    public static ObjectPool pool = null;
    /**
     * Animation ids are the hashes hashAndStore returns for these names, passed as animID to
     * createFireVFX.
     */
    public static final int FIRE_SMOKE_BIG = PlatformService.hashAndStore("fireSmoke_big");
    public static final int FIRE_SMOKE_SMALL = PlatformService.hashAndStore("fireSmoke_small");
    public static final int FIRE_BIG = PlatformService.hashAndStore("fire_big");
    public static final int FIRE_SMALL = PlatformService.hashAndStore("fire_small");
    public static final int FIRE_BIG_END = PlatformService.hashAndStore("fire_big_end");
    public static final int FIRE_BIG_LOOP = PlatformService.hashAndStore("fire_big_loop");
    public static final int FIRE_BIG_START = PlatformService.hashAndStore("fire_big_start");
    boolean blockDeallocation = false;
    private boolean flipX;
    private boolean moveWithBone;
    private Entity caller;
    private Bone bone;
    private int VFXManagerIndex;

    public FireVFX() {
        super(424);
        // Fire resources are loaded before the animation is built from
        // BitmapCacher.fireVFXResources, the same static field for every instance.
        BitmapCacher.loadFireVFX();
        animation = new SkeletonAnimation(this, BitmapCacher.fireVFXResources);
    }

    public static void deallocatePool() {
        Bullet.deallocatePool(pool, FireVFX.class);
        pool = null;
    }

    public static void _deallocateStatic() {
        if (pool != null) {
            // Entries map each pooled type to its list; values() gives those lists and
            // entries.size() gives their count.
            Object[] listOfPool = pool.entries.values();
            for (int i = 0; i < pool.entries.size(); i++) {
                ArrayList currentList = (ArrayList) listOfPool[i];
                int cs = currentList.size();
                for (int j = 0; j < cs; j++) {
                    if (currentList.get(j) != null) {
                        ((FireVFX) currentList.get(j))._deallocateClass();
                    }
                }
                currentList.clear();
            }
            pool.clear();
        }

        pool = null;
    }


    public static void _initStatic() {
        pool = null;
    }

    public static FireVFX createFireVFX(int animID, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, float colorR, float colorG, float colorB, float colorA, int VFXManagerIndex, Bone bone, Entity caller) {
        // getObject yields null when no instance is free; the error is shown and null is returned,
        // so callers must check for it.
        FireVFX vfx = (FireVFX) FireVFX.pool.getObject(FireVFX.class);
        if (vfx == null) {
            GameError.showError("Fire VFX Pool is Empty");
            return null;
        }
        vfx.initialize(animID, x, y, moveWithBone, animType, rotation, scale, flipX, colorR, colorG, colorB, colorA, VFXManagerIndex, bone, caller);
        PolygonMap.getInstance().gameObjects.add(vfx);
        return vfx;
    }

    private void initialize(int animID, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, float colorR, float colorG, float colorB, float colorA, int VFXManagerIndex, Bone bone, Entity caller) {

        // A bone wins over x and y: the bone overload passes 0, 0, and the start position is read
        // from the bone's world coordinates instead.
        if (bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        } else {
            position.x = x;
            position.y = y;
        }


        this.moveWithBone = moveWithBone;
        animation.play(animID, true, animType);
        this.rotation = rotation;
        setScale(scale);
        this.flipX = flipX;
        // Components are in the 0 to 1 range; the int overload converts from 0 to 255 before
        // calling here.
        tintColor = new Color(colorR, colorG, colorB, colorA);
        animation.spineSkeleton.skeleton.setColor(tintColor);
        this.bone = bone;
        this.caller = caller;
        // caller must be non-null here, so every overload needs a caller; the effect draws one
        // step above it.
        drawOrder = caller.drawOrder + 1;
        this.VFXManagerIndex = VFXManagerIndex;
        // Two updates run before the effect joins the map, so its skeleton is already advanced on
        // the first frame.
        animation.update();
        animation.update();
        // Clears the remove flag left over from the instance's previous use in the pool.
        setRemove(false);
    }

    public static void initFireVFXPool() {
        try {
            FireVFX.pool = new ObjectPool();
            // Ten instances are created up front; if creation throws, the error is printed and not
            // rethrown.
            FireVFX.pool.createObjects(FireVFX.class, 10);
        } catch (Exception e) {
            Debug.print("Error creating Fire VFX Pool");
            e.printStackTrace();
        }
    }

    public static FireVFX createFireVFX(int animID, float x, float y, int animType, Entity caller) {
        // Defaults used across these overloads: rotation 0, scale 1, no flip, opaque white tint 1,
        // 1, 1, 1, manager index 1 and no bone.
        return FireVFX.createFireVFX(animID, x, y, false, animType, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, float x, float y, boolean moveWithBone, int animType, Entity caller) {
        return FireVFX.createFireVFX(animID, x, y, moveWithBone, animType, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, Entity caller) {
        return FireVFX.createFireVFX(animID, x, y, moveWithBone, animType, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, float x, float y, int animType, int VFXManagerIndex, Entity caller) {
        //VFXManagerIndex -> use constants defined in ::AdditiveObjectManager
        return FireVFX.createFireVFX(animID, x, y, false, animType, 0, 1, false, 1, 1, 1, 1, VFXManagerIndex, null, caller);
    }

    public static FireVFX createFireVFX(int animID, float x, float y, boolean moveWithBone, int animType, float rotation, float scale, Color tintColor, Entity caller) {
        return FireVFX.createFireVFX(animID, x, y, moveWithBone, animType, rotation, scale, false, tintColor.r, tintColor.g, tintColor.b, tintColor.a, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, Bone bone, boolean moveWithBone, int animType, Entity caller) {
        // initialize ignores the 0, 0 here because a bone is given and supplies the position.
        return FireVFX.createFireVFX(animID, 0, 0, moveWithBone, animType, 0, 1, false, 1, 1, 1, 1, 1, bone, caller);
    }

    public static FireVFX createFireVFX(int animID, float x, float y, int animType, boolean moveWithBone, float rotation, float scale, int tintR, int tintG, int tintB, int tintA, Entity caller) {
        // Integer tints from 0 to 255 are scaled to 0 to 1; for example, 128 becomes 128 / 255,
        // about 0.502.
        return FireVFX.createFireVFX(animID, x, y, moveWithBone, animType, rotation, scale, false, tintR / 255f, tintG / 255f, tintB / 255f, tintA / 255f, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, Point p, boolean moveWithBone, int animType, Entity caller) {
        return FireVFX.createFireVFX(animID, p.x, p.y, moveWithBone, animType, 0, 1, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, Point p, boolean moveWithBone, int animType, float rotation, float scale, Entity caller) {
        return FireVFX.createFireVFX(animID, p.x, p.y, moveWithBone, animType, rotation, scale, false, 1, 1, 1, 1, 1, null, caller);
    }

    public static FireVFX createFireVFX(int animID, Point p, boolean moveWithBone, int animType, float rotation, float scale, boolean flipX, Entity caller) {
        return FireVFX.createFireVFX(animID, p.x, p.y, moveWithBone, animType, rotation, scale, flipX, 1, 1, 1, 1, 1, null, caller);
    }

    public void initialize() {
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;

        if (caller != null) {
            caller._deallocateClass();
        }
        caller = null;
        bone = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public void deallocate() {
        if (animation != null) {
            animation.deallocate();
        }
        if (collision != null) {
            collision.deallocate();
        }
        caller = null;
    }

    public void paint(PolygonSpriteBatch g, Point point) {
        // Instead of drawing itself, each paint call registers this effect with
        // AdditiveObjectManager under VFXManagerIndex.
        AdditiveObjectManager.addEntity(this.VFXManagerIndex, this);
    }

    public void resetGameObject() {
    }

    public boolean shouldUpdateObject(Rect rect) {
        // Always true, so the effect keeps updating whatever rectangle is passed;
        // areObjectBoundsInsideRect below behaves the same way.
        return true;
    }

    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    public void update() {
        // With moveWithBone set, position is re-read from the bone every frame; without a bone the
        // position is kept.
        if (moveWithBone && bone != null) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Keeps the size of the skeleton's X scale and sets its sign from flipX: a scale of -2
        // becomes 2 unflipped or -2 flipped.
        animation.spineSkeleton.skeleton.setScaleX(Math.abs(animation.spineSkeleton.skeleton.getScaleX()) * (flipX ? -1 : 1));
        // The object's scale, set from the scale argument in initialize, is applied to the root
        // bone every frame.
        animation.spineSkeleton.skeleton.getRootBone().setScale(getScaleX(), getScaleY());
        animation.update();
    }

    public boolean onCollision(GameObject lockedEntity) { return false; }

    public void animationEvent(int eventId, float value, String event) {
        // Events go to the caller only while one is set; after teardown caller is null and events
        // are dropped.
        if (caller != null) {
            caller.onFireVFXEvent(this, eventId, value, event);
        }
    }

    public void animationStateComplete(int stateIndex) {
        if (caller != null) {
            // The caller hears of completion before the effect is marked for removal, so it can
            // still act on the effect.
            caller.onFireVFXComplete(this, stateIndex);
        }

        removeFireVFX();
    }

    public void delayedUpdate() {/*Not in use*/}

    public void removeFireVFX() {
        setRemove(true);
    }

    @Override
    public void onDestroy() {
        // Hands the instance back to the pool so that a later createFireVFX can reuse it.
        FireVFX.pool.returnObject(this);
    }
}
