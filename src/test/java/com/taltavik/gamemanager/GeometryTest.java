/*
 * Exercises the geometry helpers in Point, Rect and Utility with hand-worked numbers. It covers
 * rectangle containment, scaling, edge crossing and edge updates, then segment intersection and
 * polygon tests, then stepping, clamping, angle and vector rules. Each assertion pins one case,
 * including touching ends, parallel lines, zero-length vectors and steps that would overshoot.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Point, Rect and Utility geometry that collisions, cameras and movement are built on. */
public class GeometryTest {

    @Test
    public void rectContainsScalesAndCrossesSegments() {
        // The rectangle spans x 100..300 and y 100..200, so (300, 200) is its far corner and x 301
        // falls outside.
        Rect r = new Rect(100, 100, 200, 100); // x, y, width, height
        assertTrue(r.contains(100, 100));
        assertTrue("edges are inside", r.contains(new Point(300, 200)));
        assertFalse(r.contains(301, 150));

        r.setScale(2); // grows about its centre (200, 150)
        // Width 200 doubled to 400 about centre x 200 gives left 0 and right 400; height 100
        // doubled to 200 about centre y 150 gives top 50.
        assertEquals(0, r.getLeft(), 0);
        assertEquals(400, r.getRight(), 0);
        assertEquals(50, r.getTop(), 0);

        Rect box = new Rect(0, 0, 100, 100);
        Point out = new Point();
        // The horizontal segment at y 50 enters the box at x 0 and leaves at x 100; out must hold
        // the crossing at x 0.
        assertTrue(box.lineIntersection(new Point(-50, 50), new Point(150, 50), out));
        assertEquals("the crossing nearest the start", 0, out.x, 0.001f);
        assertEquals(50, out.y, 0.001f);
        assertFalse("wholly inside crosses no edge", box.lineIntersection(new Point(10, 10), new Point(90, 90), out));

        // Left and right are set one after the other between beginUpdate and endUpdate; afterwards
        // the width reads 60 - 20 = 40 and x reads 20.
        box.beginUpdate();
        box.setLeft(20);
        box.setRight(60);
        box.endUpdate();
        assertEquals(40, box.getWidth(), 0);
        assertEquals(20, box.getX(), 0);
    }

    @Test
    public void segmentIntersection() {
        // The two diagonals of the 10 by 10 square cross at their midpoints, (5, 5).
        Point hit = Utility.lineIntersection(0, 0, 10, 10, 0, 10, 10, 0);
        assertEquals(5, hit.x, 0.001f);
        assertEquals(5, hit.y, 0.001f);
        assertTrue("touching at an end counts", Utility.lineIntersection(0, 0, 10, 0, 10, 0, 10, 10) != null);
        assertNull("parallel", Utility.lineIntersection(0, 0, 10, 0, 0, 1, 10, 1));
        // The full lines y = x and y = 10 - x/10 would meet near x 9.09, which is beyond the first
        // segment's end at x 1, so null is expected.
        assertNull("the lines meet beyond the segments", Utility.lineIntersection(0, 0, 1, 1, 0, 10, 10, 9));

        assertTrue(Utility.segmentsIntersect(new Point(0, 0), new Point(10, 0), new Point(5, -5), new Point(5, 5)));
        assertTrue("collinear overlap", Utility.segmentsIntersect(new Point(0, 0), new Point(10, 0), new Point(5, 0), new Point(20, 0)));
        assertFalse("collinear apart", Utility.segmentsIntersect(new Point(0, 0), new Point(10, 0), new Point(11, 0), new Point(20, 0)));

        Point[] square = {new Point(0, 0), new Point(10, 0), new Point(10, 10), new Point(0, 10)};
        // The last two arguments offset the square by (100, 200), so (105, 205) lies inside it
        // while (5, 5) does not.
        assertTrue(Utility.pointInPolygon(105, 205, square, 100, 200));
        assertFalse(Utility.pointInPolygon(5, 5, square, 100, 200));
    }

    @Test
    public void movementAndAngleRules() {
        // moveTowards advances by at most the step: 0 + 0.3 gives 0.3, while 0.9 + 0.3 would pass
        // 1 and so stops at 1.
        assertEquals(0.3f, Utility.moveTowards(0, 1, 0.3f), 0.0001f);
        assertEquals("no overshoot", 1, Utility.moveTowards(0.9f, 1, 0.3f), 0);
        assertEquals(-1, Utility.moveTowards(-0.8f, -1, 0.3f), 0);
        assertEquals(5, Utility.moveTowards(5, 5, 1), 0);

        // clamp takes the lower and upper bounds first and the value last.
        assertEquals(5, Utility.clamp(0, 10, 5), 0);
        assertEquals(0, Utility.clamp(0, 10, -1), 0);
        assertEquals(10, Utility.clamp(0, 10, 11), 0);

        // 725 - 2 * 360 gives 5, and -30 + 360 gives 330; -360 maps to 0, not to 360.
        assertEquals(5, Utility.normalizeAngle(725), 0.001f);
        assertEquals(330, Utility.normalizeAngle(-30), 0.001f);
        assertEquals(0, Utility.normalizeAngle(-360), 0.001f);
        // The difference takes the short way round with a sign: from 350 to 10 is +20 across 0,
        // not -340.
        assertEquals(20, Utility.angleDifference(350, 10), 0.001f);
        assertEquals(-20, Utility.angleDifference(10, 350), 0.001f);

        // From (1, 1) to (4, 5) the offset is (3, 4), whose length is 5, giving (0.6, 0.8).
        Point dir = Utility.unitVector(new Point(1, 1), new Point(4, 5));
        assertEquals(0.6f, dir.x, 0.0001f);
        assertEquals(0.8f, dir.y, 0.0001f);
        assertTrue("coinciding points give no NaN", Utility.unitVector(new Point(2, 2), new Point(2, 2)).isZero());
        assertTrue(new Point().normalize().isZero());

        // 12 is 5 away from 7 and 8 away from 20, so 7 is chosen; Float.MAX_VALUE is the farthest
        // of the three.
        assertEquals(7, Utility.nearestValue(new float[]{Float.MAX_VALUE, 7, 20}, 12), 0);
        // pairIndex ignores argument order, yet it keeps apart pairs with the same sum, such as
        // 2+5 and 1+6.
        assertEquals(Utility.pairIndex(2, 5), Utility.pairIndex(5, 2));
        assertFalse(Utility.pairIndex(2, 5) == Utility.pairIndex(1, 6));
    }
}
