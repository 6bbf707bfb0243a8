/*
 * Collects additive-blended entities during the paint pass and draws them together when the
 * manager itself is painted. Managers join the static instances list when constructed and leave it
 * when deallocated, and objects find a manager by its place in that list. Other objects' paint
 * calls fill the queue and this paint empties it. An entity queued after the manager has already
 * painted waits for the manager's next paint.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.SpineSkeleton;

/**
 * Draws additive-blended objects in one batch at its own draw order. Additive objects queue
 * themselves from their paint with addEntity(index, object), where the index is the manager's
 * place in {@link #instances} (managers are numbered in the order they are created: on level 101
 * manager 0 sits just below the player and manager 1 just above). The manager draws its queue
 * with additive blending when it is painted and then empties it.
 */
public class AdditiveObjectManager extends GameObject {
    /**
     * The index in this list is the manager number that callers pass; _initStatic replaces the
     * list, so numbering restarts at 0.
     */
    public static ArrayList instances = new ArrayList();

    private final ArrayList queued = new ArrayList();

    public AdditiveObjectManager(EntityMapInfo entityMapInfo) {
        super(0, entityMapInfo);
        instances.add(this);
    }

    public static void _initStatic() {
        instances = new ArrayList();
    }

    /** Queues the object on manager number index; without that manager it is not drawn. */
    public static void addEntity(int index, Entity entity) {
        // An index out of range drops the entity without any message.
        if (index >= 0 && index < instances.size()) {
            ((AdditiveObjectManager) instances.get(index)).queued.add(entity);
        }
    }

    public static void addObject(int index, Entity entity) {
        addEntity(index, entity);
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraOffset) {
        // Returning early leaves the batch's blend function as it was.
        if (queued.size() == 0) return;
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        for (int i = 0; i < queued.size(); i++) {
            Entity entity = (Entity) queued.get(i);
            // Entities without a Spine skeleton are skipped but still cleared below.
            if (entity.animation != null && entity.animation.spineSkeleton != null) {
                SpineSkeleton.renderAtPoint(batch, entity.animation.spineSkeleton.skeleton, cameraOffset);
            }
        }
        // Sets standard alpha blending again for everything painted after this.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Clearing means each queued entity is drawn once for each time it was queued.
        queued.clear();
    }

    @Override
    public void update() {
    }

    @Override
    public void delayedUpdate() {
    }

    /** Always painted, so its queue never goes stale off screen. */
    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public boolean onCollision(GameObject other) {
        return false;
    }

    @Override
    public void resetGameObject() {
        queued.clear();
    }

    @Override
    public void _deallocateClass() {
        // Removal shifts every later manager down one index.
        instances.remove(this);
        queued.clear();
        super._deallocateClass();
    }
}
