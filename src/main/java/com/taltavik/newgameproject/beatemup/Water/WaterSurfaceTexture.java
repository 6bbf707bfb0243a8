/*
 * Represents a WaterGameObject in the object map. Its bounds are copied from that object, painting
 * goes to its drawWater, and deallocating this object deallocates it too. The update, collision,
 * reset, animation and volume callbacks do nothing here. waterObject must be assigned before
 * bounds are refreshed, tested or painted, since those paths read it directly.
 */
package com.taltavik.newgameproject.beatemup.Water;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;

public class WaterSurfaceTexture extends GameObject {

    /**
     * Math.abs of -600 gives 600.
     */
    public static float defaultHeight = Math.abs(-600.0F);
    /**
     * True only while _deallocateClass runs, so a nested call made during that teardown returns at
     * once instead of repeating it.
     */
    public boolean isDeallocating = false;

    public WaterGameObject waterObject;

    @Override
    public void _deallocateClass() {
        if (isDeallocating) return;
        isDeallocating = true;
        if (waterObject != null){
            waterObject._deallocateClass();
        }
        waterObject = null;
        super._deallocateClass();
        // Cleared afterwards so the object can be torn down again later.
        isDeallocating = false;
    }

    protected WaterSurfaceTexture() {
        super(0);
    }

    // region overridden methods
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // The upper edge is the smaller of the water top and the collision top, so the overlap test
        // also covers whatever sits above the collision box.
        return waterObject.left < rect.right && waterObject.right > rect.left
                && Math.min(waterObject.top, waterObject.collision.getTop()) < rect.bottom && waterObject.bottom > rect.top;
    }

    @Override
    public void update() {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Registers bounds once every object exists. The map reads them through
        // updateObjectBounds, which copies the water object's edges.
        PolygonMap.getInstance().updateEntityBounds(this);
    }

    @Override
    public boolean shouldUpdateObject(Rect updateRect) {
        return super.shouldUpdateObject(updateRect);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean shouldUpdateGridCell() {
        // Returning false keeps this object out of grid-cell updates.
        return false;
    }

    @Override
    public void updateObjectBounds() {
        left = waterObject.left;
        right = waterObject.right;
        top = waterObject.top;
        bottom = waterObject.bottom;
    }

    @Override
    public boolean onCollision(GameObject otherObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void setVolume() {

    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point ppp) {
        // All drawing is done by the water object, with the same camera offset.
        waterObject.drawWater(polygonSpriteBatch, ppp);
    }
    // endregion
}
