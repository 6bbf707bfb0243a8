/*
 * A decoration image that decides whether it is visible and whether it updates by testing its
 * bounds against the design-sized screen area offset by PolygonMap.zeroPoint. It recomputes those
 * bounds from its position, size and absolute scale. In editor builds, an entity marked
 * isStaminaRelated is unlinked and hidden once all objects exist.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;

public class GUIDecoImages extends DecorationImage {
    /**
     * True while super._deallocateClass runs, so a nested call during that window returns at once.
     */
    public boolean deallocating = false;

    public GUIDecoImages(EntityMapInfo info) {
        super(info);
        ID = 348;
    }

    @Override
    public void _deallocateClass() {
        // Guards against re-entrant deallocation
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect r) {
        // Without a zero point there is no offset to apply, so the object counts as inside.
        if (PolygonMap.zeroPoint == null) {
            return true;
        }
        // Inside means the bounds, shifted by zeroPoint, overlap 0..designWidth in x and
        // 0..designHeight in y. The comparisons are strict, so merely touching an edge does not
        // count.
        if (this.left - PolygonMap.zeroPoint.x < GameManager.designWidth && this.right - PolygonMap.zeroPoint.x > 0.0f && this.top - PolygonMap.zeroPoint.y < GameManager.designHeight && this.bottom - PolygonMap.zeroPoint.y > 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        if (Game.isEditorBuild) {
            // Only the presence of the key matters, not its value; outside editor builds only the
            // superclass step runs.
            if (entityMapInfo.attributes.containsKey("isStaminaRelated")) {
                linkedObject = null;
                hide = true;
            }
        }
    }

    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Point point) {
        super.paintEntity(spriteBatch, point);
    }

    @Override
    public boolean shouldUpdateObject(Rect r) {
        // Uses the same overlap test as areObjectBoundsInsideRect, so the object updates exactly
        // when it counts as inside; the Rect argument is not read.
        if (PolygonMap.zeroPoint == null) {
            return true;
        }
        if (this.left - PolygonMap.zeroPoint.x < GameManager.designWidth && this.right - PolygonMap.zeroPoint.x > 0.0f && this.top - PolygonMap.zeroPoint.y < GameManager.designHeight && this.bottom - PolygonMap.zeroPoint.y > 0.0f) {
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        super.update();
    }

    @Override
    public void updateObjectBounds() {
        // Bounds are centred on position, and taking the absolute scale keeps left at or below
        // right when the image is mirrored; for example x 100, width 40 and scale -2 give left 60
        // and right 140.
        this.left = this.position.x - ((this.width / 2.0f) * Math.abs(getScaleX()));
        this.right = this.position.x + ((this.width / 2.0f) * Math.abs(getScaleX()));
        this.top = this.position.y - ((this.height / 2.0f) * Math.abs(getScaleY()));
        this.bottom = this.position.y + ((this.height / 2.0f) * Math.abs(getScaleY()));

    }

}
