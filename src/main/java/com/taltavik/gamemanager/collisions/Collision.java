/*
 * Base of the collision shapes. Subclasses supply the four bounds and the point and shape tests,
 * and the base builds width, height, min and max values and the segment and box tests from those
 * bounds. Top is the smaller y and bottom the larger, as getHeight and getMinY show. Many setters
 * under different names all reach setLayer, which takes the layer index and its colour from
 * CollisionManager. deallocate drops the typed self references.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;

/**
 * Base type of every collision shape. Each shape answers bounds, point, segment and shape queries
 * in world space; the layer index says which other layers it is tested against
 * (CollisionManager's matrix). Exactly one of the typed self references is set, by the
 * constructor of the concrete shape, so a test can pick the other side's kind without instanceof.
 */
public abstract class Collision {
    /**
     * Next free id; each shape takes one at construction.
     */
    public static int idCounter;
    public int id;
    public String name;
    /**
     * Name of the part this shape stands for (a Spine slot for the children of CollisionSpineAABB).
     */
    public String tag;
    /**
     * Index of the collision layer, as CollisionManager.getLayerIndex gives it; 0 is defaultLayer.
     */
    public int layerIndex;
    /**
     * Colour of the debug outline; it follows the layer.
     */
    public Color color = new Color(Color.WHITE);

    public CollisionSpine spineCollision;
    public CollisionSpineAABB collisionSpineAABB;
    public CollisionAABB aabb;
    public CollisionPoly collisionPoly;
    public Collision collisionCircle;

    /**
     * Depth band (z) the shape occupies in pseudo-3D levels; near equal to far pins it to one depth.
     */
    public final DepthRange depthRange = new DepthRange();

    /**
     * Both ends start at 0, so a new shape sits at depth 0.
     */
    public static class DepthRange {
        public int near;
        public int far;
    }

    public abstract float getLeft();

    public abstract float getRight();

    public abstract float getTop();

    public abstract float getBottom();

    public float getWidth() {
        // For example, left 10 and right 40 give a width of 30.
        return getRight() - getLeft();
    }

    public float getHeight() {
        return getBottom() - getTop();
    }

    /**
     * These four are aliases of the bounds, so the minimum y is the top.
     */
    public float getMinX() {
        return getLeft();
    }

    public float getMaxX() {
        return getRight();
    }

    public float getMinY() {
        return getTop();
    }

    public float getMaxY() {
        return getBottom();
    }

    /**
     * True when this shape touches the other one.
     */
    public abstract boolean isIntersecting(Collision collision);

    /**
     * True when the world point lies inside this shape.
     */
    public abstract boolean isInside(float x, float y);

    public boolean containsPoint(float x, float y) {
        return isInside(x, y);
    }

    /**
     * True when the segment from (x1, y1) to (x2, y2) crosses this shape; the base shape tests its
     * bounds only.
     */
    public boolean isIntersectingSegment(float x1, float y1, float x2, float y2) {
        // Rejects only when the segment lies wholly to one side of the bounds; a diagonal segment
        // that passes near a corner still returns true, and touching an edge counts as crossing.
        if (Math.max(x1, x2) < getLeft() || Math.min(x1, x2) > getRight()) return false;
        if (Math.max(y1, y2) < getTop() || Math.min(y1, y2) > getBottom()) return false;
        return true;
    }

    /**
     * True when the bounds overlap the box from (minX, minY) to (maxX, maxY).
     */
    public boolean overlapsRect(float minX, float minY, float maxX, float maxY) {
        // The comparisons are inclusive, so boxes that share only an edge overlap; for example,
        // right 10 and minX 10.
        return getLeft() <= maxX && getRight() >= minX && getTop() <= maxY && getBottom() >= minY;
    }

    /**
     * The points where the segment from start to end crosses the edges of this shape.
     */
    public ArrayList getIntersectionPoints(Point start, Point end) {
        // The base shape has no edges, so the list it returns is always empty.
        return new ArrayList();
    }

    /**
     * Finds an edge crossed by the segment from clipStart to clipEnd: the crossing goes into
     * result and the edge's ends into the two other points.
     */
    public boolean findLineIntersection(Point clipStart, Point clipEnd, Point edgeStart, Point edgeEnd, Point result) {
        // Always false here, and the points are left unchanged.
        return false;
    }

    /**
     * The x positions where the horizontal line at y crosses this shape, or null if none.
     */
    public float[] getXIntersections(float y) {
        return null;
    }

    /**
     * The y positions where the vertical line at x crosses this shape, or null if none.
     */
    public float[] getYIntersections(float x) {
        return null;
    }

    /**
     * Refreshes the shape and its bounds from its owner; shapes that do not move keep theirs.
     */
    public void update() {
    }

    public void updateBounds() {
        // updateBounds and update are the same call here.
        update();
    }

    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    public void debugDraw(PolygonSpriteBatch batch, Point cameraPosition) {
        // debugDraw and draw both end in paint, which draws nothing in the base shape.
        paint(batch, cameraPosition);
    }

    /**
     * Puts this shape on the named layer of CollisionManager.
     */
    public void setLayer(String layerName) {
        // The colour is taken from the layer on every call, so it replaces any colour set before.
        layerIndex = CollisionManager.getLayerIndex(layerName);
        color = CollisionManager.getLayerColor(layerIndex);
    }

    public void setCollisionLayer(String layerName) {
        // Every setter from here to setCollisionName takes a layer name and only calls setLayer;
        // none of them touches the name or tag fields.
        setLayer(layerName);
    }

    public void setCollisionTag(String layerName) {
        setLayer(layerName);
    }

    /**
     * Callers give a layer name here ("ignoreCollisions", "onlyWithPlayer"); composite shapes pass
     * it on to their parts.
     */
    public void setTag(String layerName) {
        setLayer(layerName);
    }

    public void setMode(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionType(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionFilter(String layerName) {
        setLayer(layerName);
    }

    public void setCollisionName(String layerName) {
        setLayer(layerName);
    }

    public float getHalfWidth() {
        // For example, a width of 30 gives 15.
        return getWidth() / 2;
    }

    public void draw(PolygonSpriteBatch batch, Point cameraPosition) {
        paint(batch, cameraPosition);
    }

    public boolean collidesWith(Collision collision) {
        return isIntersecting(collision);
    }

    /**
     * Ids start again from 0 for the next level.
     */
    public static void clearStatics() {
        idCounter = 0;
    }

    public void deallocate() {
        // Only the references are dropped; the shapes they point to are not deallocated here.
        spineCollision = null;
        collisionSpineAABB = null;
        aabb = null;
        collisionPoly = null;
        collisionCircle = null;
    }

    public void dispose() {
        // dispose and deallocate do the same thing here.
        deallocate();
    }
}
