/*
 * Base type of the credits tree's nodes; subclasses must set y and bottom in layout, since getY
 * and getBottom only return the fields.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A node of the credits tree. layout places the node at a y given by its parent and sets y (its
 * top) and bottom; the parent places the next node at this bottom.
 */
public abstract class CreditComponent {
    /**
     * Both stay 0 until layout has run.
     */
    public float y;
    public float bottom;

    public abstract void draw(PolygonSpriteBatch spriteBatch);

    public abstract void layout(float yByParent);

    /**
     * Only a category holds children; a leaf ignores them.
     */
    public void addChild(CreditComponent child) {
    }

    public void release() {
    }

    public float getY() {
        return y;
    }

    public float getBottom() {
        return bottom;
    }
}
