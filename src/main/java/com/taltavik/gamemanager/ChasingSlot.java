/*
 * Holds an offset relative to an owning entity, an optional target entity and an active flag; the
 * delta getters return the owner's position minus the offset and never read the target.
 */
package com.taltavik.gamemanager;

public class ChasingSlot {
    public final Entity owner;
    public boolean active;
    public float offsetX, offsetY;
    public Entity target;

    public ChasingSlot(float offsetX, float offsetY, Entity owner) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.owner = owner;
    }

    public void clearTarget() {
        target = null;
    }

    public float getDeltaX() {
        // Uses the owner's position, not the target's, so the result does not depend on whether a
        // target is set.
        float targetX = owner.position.x;
        return targetX - offsetX;
    }

    public float getDeltaY() {
        float targetY = owner.position.y;
        return targetY - offsetY;
    }

    public void setTarget(Entity parent) {
        target = parent;
    }

    public boolean hasTarget() {
        return target != null;
    }

}
