/*
 * Builds the box from the stored editor bounds and the owner's scale. It falls back to the
 * parent's sizing when the owner is missing or the bounds are missing or shorter than four values.
 */
package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.GameObject;

/**
 * Box given by the level editor's bounds of an object: [minX, minY, maxX, maxY] as offsets from
 * the owner's position, scaled with the owner. Without bounds it sizes like CollisionAABB.
 */
public class CollisionBlender extends CollisionAABB {
    public float[] bounds;

    public CollisionBlender(GameObject owner, float[] bounds) {
        super(owner);
        this.bounds = bounds;
    }

    @Override
    public void updateBounds() {
        if (owner == null || bounds == null || bounds.length < 4) {
            super.updateBounds();
            return;
        }
        // The scale keeps its sign, and min/max take the smaller end, so a flip mirrors the
        // bounds. bounds[0] -50, bounds[2] 30 and scaleX -1 give left x-30 and right x+50.
        float scaleX = owner.getScaleX();
        float scaleY = owner.getScaleY();
        // e.g. x 100, bounds[0] -50 and scale 1 give left 50
        left = (int) (owner.position.x + Math.min(bounds[0] * scaleX, bounds[2] * scaleX));
        right = (int) (owner.position.x + Math.max(bounds[0] * scaleX, bounds[2] * scaleX));
        top = (int) (owner.position.y + Math.min(bounds[1] * scaleY, bounds[3] * scaleY));
        bottom = (int) (owner.position.y + Math.max(bounds[1] * scaleY, bounds[3] * scaleY));
        // Offset and padding apply after scaling, as in the parent.
        updateRect(offsetX, offsetY);
    }
}
