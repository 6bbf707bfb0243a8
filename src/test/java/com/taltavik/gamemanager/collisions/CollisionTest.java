/*
 * Exercises the collision shapes through two builders: box makes an axis-aligned box with no owner
 * from written sides, and poly makes a polygon collider from relative vertices with world-space
 * bounds placed around its position. The tests check overlap between boxes and polygons asked from
 * either side, point containment, segment and line crossings against polygon edges, crossings of
 * horizontal and vertical lines, and how an owned box tracks its owner's position, offset, padding
 * and scale. Every test builds its own shapes, so no state passes between them.
 */
package com.taltavik.gamemanager.collisions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import org.junit.Test;

/**
 * The shape tests CollisionManager runs between two objects' collisions (isIntersecting), and the
 * point and segment queries the players and bullets make on map colliders.
 */
public class CollisionTest {

    /**
     * Takes the four sides in world units, with left and top as the smaller values, and writes
     * them before the update so the returned box is ready for any query.
     */
    static CollisionAABB box(int left, int top, int right, int bottom) {
        CollisionAABB b = new CollisionAABB(null);
        b.left = left;
        b.top = top;
        b.right = right;
        b.bottom = bottom;
        b.update(); // without an owner the written sides stay
        return b;
    }

    /** A map collider: vertices relative to the position, bounds in world space, as PolygonMap builds it. */
    static CollisionPoly poly(float x, float y, float[][] vertices) {
        // Each bound starts at the opposite extreme so the first vertex sets all four; for
        // TRIANGLE placed at (1000,1000) the bounds come out 1000..1100 on both axes.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] v : vertices) {
            minX = Math.min(minX, v[0]);
            maxX = Math.max(maxX, v[0]);
            minY = Math.min(minY, v[1]);
            maxY = Math.max(maxY, v[1]);
        }
        // The position goes in with a zero third value; only the bounds are shifted by it, and the
        // vertices stay relative.
        return new CollisionPoly("c", new float[]{x, y, 0}, vertices, x + minX, x + maxX, y + minY, y + maxY, null);
    }

    /**
     * Both shapes list their vertices in order around the outline; the triangle's slanted edge
     * runs from (100,0) to (0,100).
     */
    static final float[][] SQUARE = {{0, 0}, {100, 0}, {100, 100}, {0, 100}};
    static final float[][] TRIANGLE = {{0, 0}, {100, 0}, {0, 100}};

    @Test
    public void boxesAndPolygonsCollideAsTheCollisionPassTestsThem() {
        Collision a = box(0, 0, 50, 50);
        // The boxes overlap by 10 units on both axes.
        assertTrue(a.isIntersecting(box(40, 40, 90, 90)));
        assertTrue("touching sides count", a.isIntersecting(box(50, 0, 80, 50)));
        // A single unit of gap separates them, so only exact touching counts and there is no wider
        // tolerance.
        assertFalse(a.isIntersecting(box(51, 0, 80, 50)));
        assertFalse(a.isIntersecting(box(0, 51, 50, 80)));

        // The triangle covers world points with x and y at least 1000 and x + y at most 2100.
        CollisionPoly triangle = poly(1000, 1000, TRIANGLE);
        // a box across the triangle's edge, asked from either side
        Collision across = box(990, 1040, 1020, 1060);
        assertTrue(triangle.isIntersecting(across));
        assertTrue(across.isIntersecting(triangle));
        // a box wholly inside crosses no edge; its corners are found inside
        assertTrue(box(1010, 1010, 1030, 1030).isIntersecting(triangle));
        // inside the triangle's bounds but beyond its slanted edge
        assertFalse(box(1080, 1080, 1095, 1095).isIntersecting(triangle));
        // This box lies entirely outside the triangle's bounds.
        assertFalse(box(0, 0, 50, 50).isIntersecting(triangle));
    }

    @Test
    public void polygonsIntersectWhenEdgesCrossOrOneHoldsTheOther() {
        CollisionPoly big = poly(1000, 1000, SQUARE);
        // Shifted 80 right and 40 down, the two squares share the region 1080..1100 by 1040..1100.
        assertTrue(big.isIntersecting(poly(1080, 1040, SQUARE)));
        // The second square starts 100 units past the first one's right side.
        assertFalse(big.isIntersecting(poly(1200, 1000, SQUARE)));
        // a small polygon wholly inside the big one, each asked about the other
        CollisionPoly small = poly(1040, 1040, new float[][]{{0, 0}, {20, 0}, {20, 20}, {0, 20}});
        assertTrue(big.isIntersecting(small));
        assertTrue(small.isIntersecting(big));
    }

    @Test
    public void pointInsidePolygon() {
        CollisionPoly triangle = poly(1000, 1000, TRIANGLE);
        // (1020,1020) sums to 2040, which is under the slanted edge's 2100.
        assertTrue(triangle.isInside(1020, 1020));
        assertFalse("beyond the slanted edge", triangle.isInside(1090, 1090));
        assertFalse("the bounding box edge is outside", triangle.isInside(1000, 1020));
        assertFalse(triangle.isInside(900, 900));
        // colliders thinner than 20 never hold a point
        CollisionPoly thin = poly(0, 0, new float[][]{{0, 0}, {10, 0}, {10, 100}, {0, 100}});
        assertFalse(thin.isInside(5, 50));

        Collision b = box(0, 0, 10, 10);
        // A corner point counts as inside, which matches the touching rule for boxes; 11 is one
        // past the right side.
        assertTrue(b.isInside(10, 10));
        assertFalse(b.isInside(11, 5));
    }

    @Test
    public void segmentsAgainstPolygonEdges() {
        CollisionPoly square = poly(1000, 1000, SQUARE);
        // A horizontal segment runs from left of the square to its centre.
        assertTrue(square.isIntersectingSegment(950, 1050, 1050, 1050));
        assertTrue("vertical, either way", square.isIntersectingSegment(1050, 950, 1050, 1050));
        // This one enters through the bottom edge, coming from below.
        assertTrue(square.isIntersectingSegment(1050, 1150, 1050, 1050));
        assertFalse("ends before the square", square.isIntersectingSegment(900, 1050, 990, 1050));
        // It runs along y = 900, which is wholly above the square.
        assertFalse(square.isIntersectingSegment(900, 900, 1200, 900));

        // The segment passes through both vertical edges, so two points come back. Their order is
        // not fixed, which is why they are sorted before the comparison.
        ArrayList hits = square.getIntersectionPoints(new Point(950, 1050), new Point(1150, 1050));
        assertEquals(2, hits.size());
        float[] xs = {((Point) hits.get(0)).x, ((Point) hits.get(1)).x};
        java.util.Arrays.sort(xs);
        assertArrayEquals(new float[]{1000, 1100}, xs, 0.001f);

        // These are out-parameters reused across calls: start and end receive the endpoints of the
        // edge that was hit, and hit receives the crossing point.
        Point start = new Point(), end = new Point(), hit = new Point();
        // Going down from (1050,950), the segment meets the top edge y = 1000 at x = 1050.
        assertTrue(square.findLineIntersection(new Point(1050, 950), new Point(1050, 1050), start, end, hit));
        assertEquals(1050, hit.x, 0.001f);
        assertEquals(1000, hit.y, 0.001f);
        assertEquals("the hit edge is the top one", 1000, start.y, 0.001f);
        assertEquals(1000, end.y, 0.001f);
        // This segment near the origin is far from the square, so false is returned.
        assertFalse(square.findLineIntersection(new Point(0, 0), new Point(10, 10), start, end, hit));
    }

    @Test
    public void crossingsOfHorizontalAndVerticalLines() {
        CollisionPoly square = poly(1000, 1000, SQUARE);
        // Crossings of the line y = 1050 come back in the order of the edges, so the right edge
        // (1100) comes before the left one (1000); slots with no crossing hold Float.MAX_VALUE.
        float[] xs = square.getXIntersections(1050);
        assertEquals(1100, xs[0], 0.001f);
        assertEquals(1000, xs[1], 0.001f);
        assertEquals(Float.MAX_VALUE, xs[2], 0);
        // a line along an edge's level crosses no edge strictly
        assertEquals(Float.MAX_VALUE, square.getXIntersections(1000)[0], 0);
        // The vertical line x = 1030 meets the top edge and then the bottom one, following the
        // same edge order.
        float[] ys = square.getYIntersections(1030);
        assertEquals(1000, ys[0], 0.001f);
        assertEquals(1100, ys[1], 0.001f);

        Collision b = box(0, 0, 10, 20);
        // A box gives its two sides, at 0 and 10, and fills the remaining two slots with
        // Float.MAX_VALUE.
        assertArrayEquals(new float[]{0, 10, Float.MAX_VALUE, Float.MAX_VALUE}, b.getXIntersections(5), 0);
        // The line y = 21 passes below the bottom (20), and x = -1 passes left of the left side
        // (0). In those cases a box returns null, unlike the MAX_VALUE-filled array of a polygon.
        assertEquals(null, b.getXIntersections(21));
        assertEquals(null, b.getYIntersections(-1));
    }

    @Test
    public void aBoxFollowsItsOwnerWithOffsetAndPadding() {
        com.taltavik.newgameproject.player.Player owner = new com.taltavik.newgameproject.player.Player(null);
        owner.position.set(100, 200);
        // The box is 40 by 20 and centred on the owner, so it spans 100 ± 20 across and 200 ± 10
        // down.
        CollisionAABB b = new CollisionAABB(owner, 40, 20);
        b.update();
        assertEquals(80, b.getLeft(), 0);
        assertEquals(120, b.getRight(), 0);
        assertEquals(190, b.getTop(), 0);
        assertEquals(210, b.getBottom(), 0);

        owner.position.set(300, 200);
        b.offsetX = 10;
        b.paddingX = 5; // insets both sides
        b.paddingY = -5; // a negative padding grows the box
        b.update();
        // The offset moves the centre to 310. Half width 20 less padding 5 gives 295..325, and
        // half height 10 plus 5 gives 185..215.
        assertEquals(295, b.getLeft(), 0);
        assertEquals(325, b.getRight(), 0);
        assertEquals(185, b.getTop(), 0);
        assertEquals(215, b.getBottom(), 0);

        b.setScale(-2, 1); // a flipped owner keeps a positive size
        // The width of 80 is the size 40 times the magnitude of the x scale, 2.
        assertEquals(80, b.width);
        assertFalse(b.isEmpty());
        b.setSize(0, 0); // no size and no animation: a box of no extent
        b.paddingX = 0;
        b.paddingY = 0;
        b.update();
        assertTrue(b.isEmpty());
    }
}
