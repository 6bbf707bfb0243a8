/*
 * Keeps four integer sides that follow the owner and answers point, box-overlap and line-crossing
 * queries with them. Each update calls updateBounds, which centres a box of the chosen size on the
 * owner's position and then hands the sides to updateRect for offset and padding. isIntersecting
 * handles two boxes itself and hands any other shape back to that shape's own test.
 * getXIntersections and getYIntersections give where a horizontal or vertical line crosses the
 * box.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * Axis-aligned box, y growing downward (top < bottom). The box follows its owner: a fixed size
 * given at construction, or else the owner's animation size times its scale, centred on the
 * owner's position, then moved by offsetX/offsetY and inset by paddingX/paddingY (a negative
 * padding makes it larger).
 */
public class CollisionAABB extends Collision {
    public GameObject owner;
    /**
     * Sides in world pixels. While an owner is set, every updateBounds rewrites them, and the int
     * casts truncate toward zero.
     */
    public int left;
    public int right;
    public int top;
    public int bottom;
    /**
     * Added to the sides only after centring, by updateRect.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Each side moves inward by this amount, so the box loses twice it: width 40 with paddingX 5
     * gives 30.
     */
    public int paddingX;
    public int paddingY;
    /**
     * Fixed size of the box; 0 takes the owner's animation size.
     */
    public int width;
    /**
     * If either width or height is 0, updateBounds takes both from the owner's animation.
     */
    public int height;

    public CollisionAABB(GameObject owner) {
        this(owner, 0, 0);
    }

    public CollisionAABB(GameObject owner, int width, int height) {
        // The id comes from the counter shared by all collisions.
        id = idCounter++;
        this.owner = owner;
        this.width = width;
        this.height = height;
        // Pointing aabb at itself lets any shape's isIntersecting take the plain box test when it
        // meets this one.
        aabb = this;
    }

    /**
     * Centres the box on the owner; without an owner the box keeps the sides written into it.
     */
    @Override
    public void updateBounds() {
        if (owner == null) return;
        float w = width;
        float h = height;
        // Example: width 0, animation 64 wide and scaleX -2 give w 128. With no animation the zero
        // size stays, and the box collapses to the position, where isEmpty is true.
        if ((w == 0 || h == 0) && owner.animation != null) {
            w = owner.animation.getWidth() * Math.abs(owner.getScaleX());
            h = owner.animation.getHeight() * Math.abs(owner.getScaleY());
        }
        // Example: x 100 and w 50 give left 75 and right 125.
        left = (int) (owner.position.x - w / 2f);
        right = (int) (owner.position.x + w / 2f);
        top = (int) (owner.position.y - h / 2f);
        bottom = (int) (owner.position.y + h / 2f);
        // updateRect adds to the current sides, so it must follow a fresh centring. Calling it
        // twice shifts the box twice.
        updateRect(offsetX, offsetY);
    }

    @Override
    public void update() {
        updateBounds();
    }

    /**
     * Moves the sides by the offset and insets them by the padding.
     */
    public void updateRect(int offsetX, int offsetY) {
        // Example: left 75, right 125, offsetX 10 and paddingX 5 give left 90 and right 130.
        left += offsetX + paddingX;
        right += offsetX - paddingX;
        top += offsetY + paddingY;
        bottom += offsetY - paddingY;
    }

    /**
     * Sets the fixed size of the box.
     */
    public void setSize(float width, float height) {
        this.width = (int) width;
        this.height = (int) height;
    }

    public void setWidth(float width) {
        this.width = (int) width;
    }

    public void setHeight(float height) {
        this.height = (int) height;
    }

    /**
     * Scales the fixed size; the sign is dropped, so a flipped owner keeps a positive size.
     */
    public void setScale(float scaleX, float scaleY) {
        // Multiplies the stored size, so repeated calls compound. A size of 0 stays 0 and keeps
        // the animation sizing.
        setSize(width * Math.abs(scaleX), height * Math.abs(scaleY));
    }

    public boolean isEmpty() {
        // A padding larger than half the size turns the box inside out, and it then counts as
        // empty too.
        return right <= left || bottom <= top;
    }

    @Override
    public float getLeft() {
        return left;
    }

    @Override
    public float getRight() {
        return right;
    }

    @Override
    public float getTop() {
        return top;
    }

    @Override
    public float getBottom() {
        return bottom;
    }

    @Override
    public boolean isInside(float x, float y) {
        // Edges count as inside.
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    @Override
    public boolean isIntersecting(Collision collision) {
        // A null shape or the box itself never counts as intersecting.
        if (collision == null || collision == this) return false;
        CollisionAABB other = collision.aabb;
        if (other != null) {
            // The comparisons are inclusive, so boxes that only share an edge intersect.
            return left <= other.right && right >= other.left && top <= other.bottom && bottom >= other.top;
        }
        // Spine, polygon and composite shapes each test themselves against a box.
        return collision.isIntersecting(this);
    }

    @Override
    public float[] getXIntersections(float y) {
        // Any line within the box's height crosses it at exactly its two sides. The last two of
        // the four slots are filled with Float.MAX_VALUE.
        if (y < top || y > bottom) return null;
        return new float[]{left, right, Float.MAX_VALUE, Float.MAX_VALUE};
    }

    @Override
    public float[] getYIntersections(float x) {
        if (x < left || x > right) return null;
        return new float[]{top, bottom, Float.MAX_VALUE, Float.MAX_VALUE};
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (Debug.showCollisionBounds) {
            // Drawn only while the debug flag is on. Colour parts are scaled from 0..1 to 0..255,
            // and the width and height are right - left and bottom - top.
            Bitmap.drawRectOutline(batch, (int) (left - cameraPosition.x), (int) (top - cameraPosition.y), right - left, bottom - top,
                    (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), (int) (color.a * 255), 2);
        }
    }

    @Override
    public void deallocate() {
        // The owner is dropped before the base cleanup, so a later updateBounds leaves the sides
        // as they are.
        owner = null;
        super.deallocate();
    }
}
