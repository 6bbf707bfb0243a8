/*
 * Moves a collision polygon shaped as a chain of edge segments along the path of pathEntity, and
 * keeps that polygon registered in PolygonMap while it runs. Each segment follows its own copy of
 * the path. On each update, initSegments runs lazily, then each segment is advanced with
 * updateSegment, and then the polygon offset is moved to the entity position. reset restores the
 * stored initial points and polygon and clears segmentPaths, so the next update sets the segments
 * up again. Segment points are relative to position, and the deltaTime field must be set before
 * update, which takes no time argument.
 */
package com.taltavik.gamemanager.collisions;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PathWay;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;

public class SnakeCollision extends Entity {
    public Point[][] segmentPoints; // two points for each segment, forming an edge
    public Point[] directions; // direction to steer segment's edges

    public PathWay[] segmentPaths;

    public boolean isDone;
    public float deltaTime;

    public Entity pathEntity;
    public CollisionPoly collisionPoly;

    public Point targetPoint;
    public Point startPoint;
    public boolean isDeallocating;

    public Point initialPosition;
    public Point[][] initialSegmentPoints;
    public CollisionPoly initialCollisionPoly;

    public SnakeCollision() {

    }

    /**
     * Registers the polygon, then gives every segment its own PathWay copy. Each segment's
     * starting unit direction points from its world midpoint (local midpoint plus position) toward
     * the path vertex at nextIndex. This must run before updateSegment, which reads directions and
     * segmentPaths. directions must already hold at least segmentPoints.length entries.
     */
    public void initSegments() {
        PolygonMap.getInstance().collisionPolys.add(collisionPoly);
        pathWay = pathEntity.pathWay;
        if (pathWay == null) {
            GameError.showError("Path is not found for SnakeCollision");
        }

        segmentPaths = new PathWay[segmentPoints.length];

        for (int i = 0; i < segmentPaths.length; i++) {
            segmentPaths[i] = new PathWay(pathWay);
            Point point = Utility.midpoint(segmentPoints[i]);
            point.x += position.x;
            point.y += position.y;
            directions[i] = Utility.unitVector(point, new Point(pathWay.vertices[pathWay.nextIndex][0], pathWay.vertices[pathWay.nextIndex][1]));
        }

        // Segment 0 keeps the speeds of its copied path. Every later segment gets 1.0f for each
        // entry of the source path's speeds, so each copy's speeds must be at least that long.
        for (int i = 1; i < segmentPaths.length; i++) {
            for (int j = 0; j < pathWay.speeds.length; j++) {
                segmentPaths[i].speeds[j] = 1.0f;
            }
        }
    }

    public float getAngle(Point vector) {
        // angle of the direction vector
        return -Utility.atan2Deg(-vector.x, vector.y);
    }

    /**
     * Rotates p in place about center and returns the same object, so callers pass a copy when the
     * original must stay put. With sine 1 and cosine 0, p (1, 0) about (0, 0) becomes (0, 1).
     */
    public Point rotatePoint(Point p, Point center, float angle) {
        float sine = Utility.sinDeg(angle);
        float cosine = Utility.cosDeg(angle);

        p.x -= center.x;
        p.y -= center.y;

        // rotate point
        float xNew = p.x * cosine - p.y * sine;
        float yNew = p.x * sine   + p.y * cosine;

        // translate point back:
        p.x = xNew + center.x;
        p.y = yNew + center.y;
        return p;
    }

    /**
     * midpoint is taken before the edge moves, so both the rotation pivot and the correction at
     * the end refer to where the segment was at the start of this step.
     */
    public final void updateSegment(int index, float deltaTime) {
        Point midpoint = Utility.midpoint(segmentPoints[index]);

        // advance along the path
        targetPoint.set(midpoint.x + position.x, midpoint.y + position.y);
        // advance gets the world midpoint in targetPoint and a step of 2 × deltaTime. It returns
        // the new direction and may move targetPoint; the edge below is moved by the same 2 ×
        // deltaTime factor.
        directions[index] = segmentPaths[index].advance(targetPoint, directions[index], 2.0f * deltaTime, 0);

        // move segment edge
        segmentPoints[index][0].x += 2.0f * directions[index].x * deltaTime;
        segmentPoints[index][0].y += 2.0f * directions[index].y * deltaTime;
        segmentPoints[index][1].x += 2.0f * directions[index].x * deltaTime;
        segmentPoints[index][1].y += 2.0f * directions[index].y * deltaTime;

        // apply rotation to collision poly
        float angle = getAngle(directions[index]);
        // Segment index writes vertex index from its first point and the mirrored vertex
        // length-index-1 from its second, so the outline runs down one side and back up the other.
        // With 3 segments and 6 vertices, segment 0 writes 0 and 5, segment 1 writes 1 and 4, and
        // segment 2 writes 2 and 3. Copies are rotated so segmentPoints keep their unrotated
        // positions.
        collisionPoly.vertices[index] = rotatePoint(new Point(segmentPoints[index][0]), midpoint, angle);
        collisionPoly.vertices[collisionPoly.vertices.length - index - 1] = rotatePoint(new Point(segmentPoints[index][1]), midpoint, angle);

        // shift the segment by any correction the path made to the target point
        float dx = targetPoint.x - (midpoint.x + position.x);
        float dy = targetPoint.y - (midpoint.y + position.y);

        if (dx != 0.0f || dy != 0.0f) {
            segmentPoints[index][0].x += dx;
            segmentPoints[index][0].y += dy;
            segmentPoints[index][1].x += dx;
            segmentPoints[index][1].y += dy;
        }

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void reset() {
        super.reset();
        // Values are copied into the existing Point objects through copyFrom, so the arrays keep
        // the same objects.
        position.x = initialPosition.x;
        position.y = initialPosition.y;

        isDone = false;
        for (int i = 0; i < segmentPoints.length; i++) {
            segmentPoints[i][0].copyFrom(initialSegmentPoints[i][0]);
            segmentPoints[i][1].copyFrom(initialSegmentPoints[i][1]);
        }

        // Copy basic properties
        System.arraycopy(initialCollisionPoly.offset, 0, collisionPoly.offset, 0, initialCollisionPoly.offset.length);
        System.arraycopy(initialCollisionPoly.vertices, 0, collisionPoly.vertices, 0, initialCollisionPoly.vertices.length);
        collisionPoly.updateBounds();
        // Removed because initSegments adds the polygon to the list again once update sees
        // segmentPaths as null.
        PolygonMap.getInstance().collisionPolys.remove(collisionPoly);

        // force re-init
        segmentPaths = null;
    }

    @Override
    public void update() {
        if (segmentPaths == null) {
            initSegments();
        }

        for (int i = 0; i < segmentPaths.length; i++) {
            updateSegment(i, deltaTime);
        }

        // Bounds are recomputed last so they reflect both the new vertices and the offset.
        float[] offset = collisionPoly.offset;
        offset[0] = position.x;
        offset[1] = position.y;
        collisionPoly.updateBounds();
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int state) {

    }

    @Override
    public void animationEvent(int eventId, float number, String event) {

    }

    @Override
    public void _deallocateClass() {
        // isDeallocating stops re-entry while the releases below run. It is cleared at the end, so
        // a later call runs again.
        if (isDeallocating) {
            return;
        }
        isDeallocating = true;

        segmentPoints = null;
        directions = null;
        segmentPaths = null;
        if (collisionPoly != null) {
            // Taken out of the shared PolygonMap list before dispose, so the list never holds it
            // after disposal.
            PolygonMap.getInstance().collisionPolys.remove(collisionPoly);
            collisionPoly.dispose();
        }
        collisionPoly = null;
        // The entity that supplied the path is released together with this one.
        if (pathEntity != null) {
            pathEntity._deallocateClass();
        }

        pathEntity = null;

        if (initialPosition != null) {
            initialPosition.deallocate();
        }

        initialPosition = null;
        initialSegmentPoints = null;

        if (initialCollisionPoly != null) {
            initialCollisionPoly.dispose();
        }

        initialCollisionPoly = null;

        if (targetPoint != null) {
            targetPoint.deallocate();
        }

        targetPoint = null;

        if (startPoint != null) {
            startPoint.deallocate();
        }

        startPoint = null;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        // Debug only: draws the polygon and pathWay itself, not the per-segment copies.
        if (!Debug.enabled) {
            return;
        }

        if (collisionPoly != null) {
            collisionPoly.paint(polyBatch, cameraPosition);
        }

        if (pathWay != null) {
            pathWay.debugDraw(polyBatch, cameraPosition);
        }
    }
}
