/*
 * Registers this polygon decoration in the map grid's cells and keeps that registration in step
 * with its position. A reset or a parent update first removes its UID from the cells it occupied,
 * then moves or rotates it, then recomputes its bounds and re-adds it. Marking it for removal also
 * drops it from its cells. A deallocating flag stops a re-entrant teardown from running twice.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.decorations.DecorationPolygon;
import com.taltavik.newgameproject.EntityMapInfo;

public class AreaLight extends DecorationPolygon{
    public boolean ignoresParentRotation;
    public boolean deallocating = false;

    public AreaLight(EntityMapInfo em) {
        super(em);
        ID = 505;

        ignoresParentRotation = em.attributes.containsKey("dontRotateWithParent");
    }

    @Override
    public void _deallocateClass() {
        // If the superclass teardown calls back into this method, the nested call returns at once
        // instead of deallocating again. The flag is cleared afterwards so a later teardown can
        // run.
        if ((deallocating)) {
            return;
        }
        deallocating = true;
        super._deallocateClass();
        deallocating = false;

    }

    public final void addToGridCells(){
        // Bounds are refreshed first so the grid registers the light against its current extent.
        updateObjectBounds();
        PolygonMap.getInstance().grid.addAreaLight(this);

    }

    public final void removeFromGridCells(){
        // With no recorded cells there is nothing to unregister.
        if (cellID == null)
            return;
        for (int i : cellID) {
            // The first id outside 0..cells.length-1 ends the whole loop, so any ids after it are
            // left registered.
            if (i < 0 || i > PolygonMap.getInstance().grid.cells.length - 1) {
                return;
            }
            PolygonMap.getInstance().grid.getCell(i).getUidEntities().remove(UID);
        }
    }


    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        super.paint(polygonSpriteBatch,point);
    }

    @Override
    public void resetEntity() {
        super.resetEntity();
        updateObjectBounds();
        // Removing and then re-adding moves the UID from the cells of the old bounds to those of
        // the new ones, instead of leaving it in both.
        removeFromGridCells();
        addToGridCells();
    }

    @Override
    public void setRemove(boolean remove) {
        super.setRemove(remove);
        if(remove)
            removeFromGridCells();
    }
    @Override
    public void updateFromParent(float dx, float dy, float dr, float sin, float cos) {
        // Unregistering before the parent move means removal uses the cells of the old position,
        // and addToGridCells at the end registers the new ones.
        removeFromGridCells();
        super.updateFromParent(dx, dy, dr, sin, cos);

        // Snap to the parent's position and recompute the bounds from it
        if(parent.ID == 100) {
            position.x = parent.position.x;
            position.y = parent.position.y;
            left = position.x + this.bounds[0];
            right = position.x + this.bounds[2];
            top = position.y + this.bounds[1];
            bottom = position.y + this.bounds[3];
        }

        // dr is added on every call, so the rotation accumulates across updates.
        if (!ignoresParentRotation)
            rotation += dr;
        addToGridCells();


    }

}
