/*
 * Drives timed effects through VFX.createVFX, passing the owner along, and ticks its timer with
 * owner.deltaTime. start arms the timer, update emits one effect each time it fires, and stop or
 * reset disarm it. release drops the references for teardown. The paired names startExplosions,
 * stopExplosions, clearExplosions and deallocate only call the short ones.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.PlatformService;

/**
 * Chain of small explosions over a dying object's skeleton: while started, every tenth of a second
 * one of the explosion effects goes off at a random bone; stopping ends it with the single "pop"
 * effect at the owner's position.
 */
public class DieExplosions {
    private static final float INTERVAL = 0.1f;

    private Entity owner;
    private int[] explosionIds;
    private int popId;
    private float scale;
    private Array<Bone> bones;
    /**
     * Ticked only by update, in the owner's deltaTime.
     */
    private Timer timer;
    private boolean active;

    public DieExplosions(Entity owner, int[] explosionIds, int popId, float scale, Array<Bone> bones) {
        this.owner = owner;
        this.explosionIds = explosionIds;
        this.popId = popId;
        this.scale = scale;
        this.bones = bones;
        timer = new Timer(INTERVAL);
    }

    public void start() {
        active = true;
        timer.start(true);
    }

    public void startExplosions() {
        start();
    }

    /** Ends the chain with the pop effect; nothing happens if it was not running. */
    public void stop() {
        if (!active) return;
        active = false;
        timer.stop();
        // The pop always uses the owner's position and no rotation, unlike the random placement of
        // the chain.
        VFX.createVFX(popId, owner.position.x, owner.position.y, false, 1, 0, scale, owner);
    }

    public void stopExplosions() {
        stop();
    }

    /** Ready to start again from the first interval. */
    public void reset() {
        active = false;
        timer.stop();
    }

    public void clearExplosions() {
        reset();
    }

    public void update() {
        // Also returns after release, which clears owner.
        if (!active || owner == null) return;
        if (timer.tickBy(owner.deltaTime)) {
            float x = owner.position.x;
            float y = owner.position.y;
            // With no bones, or an empty array, the effect goes off at the owner's position
            // instead.
            if (bones != null && bones.size > 0) {
                Bone bone = bones.get(PlatformService.nextIntBelow(bones.size));
                x = bone.getWorldX();
                y = bone.getWorldY();
            }
            // Both the explosion id and the rotation are picked at random on every tick;
            // explosionIds must hold at least one id.
            int id = explosionIds[PlatformService.nextIntBelow(explosionIds.length)];
            VFX.createVFX(id, x, y, false, 1, PlatformService.nextFloat(360), scale, owner);
        }
    }

    /**
     * Sets active to false first, so a later stop does nothing instead of reading the cleared
     * owner.
     */
    public void release() {
        active = false;
        owner = null;
        bones = null;
        explosionIds = null;
    }

    public void deallocate() {
        release();
    }
}
