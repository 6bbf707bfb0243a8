/*
 * Provides Spine-style polygon collision for a 3D skeleton, with bounds built by SkeletonBounds3D
 * from the skeleton given and refreshed by updateBounds. The extent getters and the point and
 * rectangle tests hand off to those bounds. getXIntersections, getYIntersections and collidesWith
 * walk the bounding polygons directly as flat x,y vertex pairs, where each edge runs from one pair
 * to the next and the last wraps back to the first. The point fields edgeStart, edgeEnd,
 * otherStart and otherEnd are overwritten as scratch segments by every test and are released in
 * dispose.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.Collision;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.platform.Bitmap;

public class CollisionSpine3D extends CollisionSpine {

   public CollisionSpine3D(Skeleton3D skeleton) {
       // Takes the next id from the shared counter Collision.nextUID and advances it.
       UID = Collision.nextUID++;
        this.bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        // Pointing spine at itself marks this object as polygon-based, which the spine branch of
        // collidesWith checks when another collision of this kind is passed in.
        this.spine = this;
        this.bounds = new SkeletonBounds3D(skeleton);
        // updateBounds reads this.skeleton and this.bounds, so it must come after both
        // assignments.
        updateBounds();
    }

    @Override
    public void dispose() {
        // The flag makes a call made during teardown return at once; it is cleared after
        // super.dispose finishes.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        this.bounds = null;
        this.skeleton = null;
        // Each scratch point is disposed only when set, then its field is cleared.
        Point point = this.edgeStart;
        if (point != null) {
            point.dispose();
        }
        this.edgeStart = null;
        Point point2 = this.edgeEnd;
        if (point2 != null) {
            point2.dispose();
        }
        this.edgeEnd = null;
        Point point3 = this.otherStart;
        if (point3 != null) {
            point3.dispose();
        }
        this.otherStart = null;
        Point point4 = this.otherEnd;
        if (point4 != null) {
            point4.dispose();
        }
        this.otherEnd = null;
        super.dispose();
        this.disposing = false;
    }

    @Override
    public float getMinX() {
        return this.bounds.l();
    }

    @Override
    public float getMaxX() {
        return this.bounds.j();
    }

    @Override
    public float getMinY() {
        return this.bounds.m();
    }

    // x values (at most four) where polygon edges cross the given y, or null when none do
    @Override
    public float[] getXIntersections(float y) {
        // Unfilled slots stay at Float.MAX_VALUE, so callers must skip that value; found values
        // come in edge order, not sorted.
        float[] intersections = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array polygons = this.bounds.o();
        int count = 0;
        for (int p = 0; p < polygons.b; p++) {
            float[] vertices = ((FloatArray) polygons.get(p)).a;
            int size = ((FloatArray) polygons.get(p)).b;
            int v = 0;
            // Collection stops at four; the outer loop still steps through later polygons, but
            // their inner loop ends at once.
            while (v < size && count < 4) {
                float x1 = vertices[v];
                int next = v + 2;
                float y1 = vertices[v + 1];
                // Wraps the last vertex's successor back to index 0 so the closing edge is tested:
                // with size 6, v = 4 gives next 6 - 6 = 0.
                if (next >= size) {
                    next -= size;
                }
                int nextY = next + 1;
                float x2 = vertices[next];
                float y2 = vertices[nextY];
                // The strict comparisons leave out horizontal edges and edges that only touch y at
                // an endpoint, so y2 - y1 is never zero in the formula below.
                if ((y1 < y && y2 > y) || (y1 > y && y2 < y)) {
                    // Solves the edge line for x by dividing the rise by the slope: the edge (0,0)
                    // to (4,8) at y 2 gives slope 2, then 2 / 2 + 0 = 1. A vertical edge gives an
                    // infinite slope, so the term is 0 and x1 comes back.
                    intersections[count] = ((y - y1) / ((y2 - y1) / (x2 - x1))) + x1;
                    count++;
                }
                v += 2;
            }
        }
        if (count == 4) {
            Debug.log("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (count == 0) {
            return null;
        }
        return intersections;
    }

    // y values (at most four) where polygon edges cross the given x, or null when none do
    @Override
    public float[] getYIntersections(float x) {
        float[] intersections = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        Array polygons = this.bounds.o();
        int count = 0;
        for (int p = 0; p < polygons.b; p++) {
            float[] vertices = ((FloatArray) polygons.get(p)).a;
            int size = ((FloatArray) polygons.get(p)).b;
            int v = 0;
            while (v < size && count < 4) {
                float x1 = vertices[v];
                int next = v + 2;
                float y1 = vertices[v + 1];
                if (next >= size) {
                    next -= size;
                }
                int nextY = next + 1;
                float x2 = vertices[next];
                float y2 = vertices[nextY];
                // Strict tests leave out vertical edges, so x2 - x1 is never zero here.
                if ((x1 < x && x2 > x) || (x1 > x && x2 < x)) {
                    // The edge (0,0) to (4,8) at x 1 gives slope 2, then 2 * 1 + 0 = 2.
                    intersections[count] = ((y2 - y1) / (x2 - x1)) * (x - x1) + y1;
                    count++;
                }
                v += 2;
            }
        }
        if (count == 4) {
            Debug.log("CANT FIND MORE THAN 4 INTERSECTION POINTS!!!!!", (short) 2);
        }
        if (count == 0) {
            return null;
        }
        return intersections;
    }

    @Override
    public float getMaxY() {
        return this.bounds.k();
    }

    @Override
    public float getWidth() {
        return this.bounds.n();
    }

    @Override
    public float getHeight() {
        return this.bounds.p();
    }

    @Override
    public boolean intersectsRect(float x1, float y1, float x2, float y2) {
        // The second query runs only when the first bounds test passes, and a non-null result from
        // it counts as a hit.
        if (this.bounds.c(x1, y1, x2, y2)) {
            return this.bounds.q(x1, y1, x2, y2) != null;
        }
        return false;
    }

    @Override
    public boolean collidesWith(Collision collision) {
        if (collision.spine != null) {
            // Polygon against polygon: once the bounds check passes, any pair of crossing edges is
            // a hit.
            if (this.bounds.d(((CollisionSpine) collision).bounds)) {
                Array otherPolygons = collision.spine.bounds.o();
                Array polygons = this.bounds.o();
                for (int p = 0; p < polygons.b; p++) {
                    float[] vertices = ((FloatArray) polygons.get(p)).a;
                    int size = ((FloatArray) polygons.get(p)).b;
                    for (int op = 0; op < otherPolygons.b; op++) {
                        float[] otherVertices = ((FloatArray) otherPolygons.get(op)).a;
                        int otherSize = ((FloatArray) otherPolygons.get(op)).b;
                        int v = 0;
                        while (v < size) {
                            this.edgeStart.x = vertices[v];
                            this.edgeStart.y = vertices[v + 1];
                            // The modulo wraps the closing edge to the first vertex: with size 6
                            // and v 4, indices 6 and 7 become 0 and 1.
                            this.edgeEnd.x = vertices[(v + 2) % size];
                            this.edgeEnd.y = vertices[(v + 3) % size];
                            int ov = 0;
                            // Walks the other polygon by its logical size, not its backing array
                            // length.
                            while (ov < otherSize) {
                                this.otherStart.x = otherVertices[ov];
                                this.otherStart.y = otherVertices[ov + 1];
                                this.otherEnd.x = otherVertices[(ov + 2) % otherSize];
                                this.otherEnd.y = otherVertices[(ov + 3) % otherSize];
                                if (!Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                                    ov += 2;
                                } else {
                                    return true;
                                }
                            }
                            v += 2;
                        }
                    }
                }
                // Edge tests miss a polygon lying wholly inside this one, so each vertex of the
                // other shape is also tested for containment.
                for (int op = 0; op < otherPolygons.b; op++) {
                    float[] otherVertices = ((FloatArray) otherPolygons.get(op)).a;
                    int otherSize = ((FloatArray) otherPolygons.get(op)).b;
                    for (int v = 0; v < otherSize; v += 2) {
                        if (containsPoint(otherVertices[v], otherVertices[v + 1])) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        CollisionAABB collisionAABB = collision.aabb;
        if (collisionAABB != null) {
            // Overlap check against the extents getMaxX, getMinX, getMaxY and getMinY return; top
            // is paired with the maximum and bottom with the minimum, so it holds only when top is
            // the smaller y.
            if (collisionAABB.left <= this.bounds.j() && collisionAABB.right >= this.bounds.l() && collisionAABB.top <= this.bounds.k() && collisionAABB.bottom >= this.bounds.m()) {
                Array polygons = this.bounds.o();
                for (int p = 0; p < polygons.b; p++) {
                    float[] vertices = ((FloatArray) polygons.get(p)).a;
                    int size = ((FloatArray) polygons.get(p)).b;
                    int v = 0;
                    while (v < size) {
                        this.edgeStart.x = vertices[v];
                        this.edgeStart.y = vertices[v + 1];
                        this.edgeEnd.x = vertices[(v + 2) % size];
                        this.edgeEnd.y = vertices[(v + 3) % size];
                        // Each polygon edge is tested against the rectangle's left, right, top and
                        // bottom sides in turn.
                        this.otherStart.x = collisionAABB.left;
                        this.otherStart.y = collisionAABB.top;
                        this.otherEnd.x = collisionAABB.left;
                        this.otherEnd.y = collisionAABB.bottom;
                        if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                            return true;
                        }
                        this.otherStart.x = collisionAABB.right;
                        this.otherStart.y = collisionAABB.top;
                        this.otherEnd.x = collisionAABB.right;
                        this.otherEnd.y = collisionAABB.bottom;
                        if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                            return true;
                        }
                        this.otherStart.x = collisionAABB.left;
                        this.otherStart.y = collisionAABB.top;
                        this.otherEnd.x = collisionAABB.right;
                        this.otherEnd.y = collisionAABB.top;
                        if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                            return true;
                        }
                        this.otherStart.x = collisionAABB.left;
                        this.otherStart.y = collisionAABB.bottom;
                        this.otherEnd.x = collisionAABB.right;
                        this.otherEnd.y = collisionAABB.bottom;
                        if (Utility.segmentsIntersect(this.edgeStart, this.edgeEnd, this.otherStart, this.otherEnd)) {
                            return true;
                        }
                        v += 2;
                    }
                }
                // With no crossing edges, one shape may hold the other: the rectangle's corners
                // are tested inside the polygon first, then the polygon's vertices inside the
                // rectangle.
                if (containsPoint(collisionAABB.left, collisionAABB.bottom)) {
                    return true;
                }
                if (containsPoint(collisionAABB.left, collisionAABB.top)) {
                    return true;
                }
                if (containsPoint(collisionAABB.right, collisionAABB.bottom)) {
                    return true;
                }
                if (containsPoint(collisionAABB.right, collisionAABB.top)) {
                    return true;
                }
                for (int p = 0; p < polygons.b; p++) {
                    float[] vertices = ((FloatArray) polygons.get(p)).a;
                    int size = ((FloatArray) polygons.get(p)).b;
                    // The size - 1 bound keeps v + 1 within the used length.
                    for (int v = 0; v < size - 1; v += 2) {
                        this.edgeStart.x = vertices[v];
                        this.edgeStart.y = vertices[v + 1];
                        if (collisionAABB.containsPoint(this.edgeStart.x, this.edgeStart.y)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        } else if (collision.groupCollision != null) {
            // Group and chain collisions are resolved by their own collidesWith, with this object
            // passed as the other side.
            return collision.collidesWith(this);
        } else {
            if (collision.chainCollision != null) {
                return collision.collidesWith(this);
            }
            return false;
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        // Same two-step pattern as intersectsRect: the point is inside when the second query finds
        // something non-null.
        if (this.bounds.b(x, y)) {
            return this.bounds.e(x, y) != null;
        }
        return false;
    }

    @Override
    public void debugDraw(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (Debug.enabled) {
            Array polygons = this.bounds.o();
            for (int p = 0; p < polygons.b; p++) {
                FloatArray polygon = (FloatArray) polygons.get(p);
                float[] vertices = polygon.a;
                // Each vertex takes two floats, an x and a y.
                int vertexCount = polygon.b / 2;
                Color color = this.color;
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 3, vertexCount, (int) (color.a * 255.0f), (int) (color.b * 255.0f), (int) (color.c * 255.0f), (int) (color.a * 255.0f), -point.x, -point.y);
            }
        }
    }

    @Override
    public void updateBounds() {
        // Runs from the constructor and after each animation step in
        // EnemyCustomAnim3D.updateAnimation, so the bounds follow the latest pose.
        this.bounds.s(this.skeleton, true);
    }

    @Override
    public String attachmentNameOrEmpty(float x, float y) {
        Attachment attachment;
        // Gives an empty string, not null, when the point is not inside any polygon.
        if (this.bounds.b(x, y) && (attachment = this.bounds.e(x, y)) != null) {
            return attachment.e();
        }
        return "";
    }
}
