/*
 * Checks how ObjectPool hands out and takes back instances for each class. A pool filled for a
 * class gives out free instances until none are left and then gives null, and returned instances
 * are handed out again. It also pins how release, releaseAll, clear and getCount treat repeats,
 * unknown objects, null, and classes that cannot be built with no arguments.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.taltavik.newgameproject.MarkerMissle;
import org.junit.Test;

/** The pools that effects and missiles draw their instances from (MarkerMissileGenerator.initPool). */
public class ObjectPoolTest {

    @Test
    public void missilesAreHandedOutReleasedAndReused() {
        ObjectPool pool = new ObjectPool();
        // Two instances are made, so the third getObject below finds nothing left.
        pool.createObjects(MarkerMissle.class, 2); // MarkerMissle's constructor is protected
        Object first = pool.getObject(MarkerMissle.class);
        Object second = pool.getObject(MarkerMissle.class);
        assertNotNull(first);
        assertNotNull(second);
        assertNotSame(first, second);
        assertNull("the count given to populate caps the live instances", pool.getObject(MarkerMissle.class));

        pool.returnObject(first);
        // The instance handed back is the one given out next, so pooled objects are reused rather
        // than rebuilt.
        assertSame(first, pool.getObject(MarkerMissle.class));
    }

    @Test
    public void releaseIgnoresStrangersAndRepeats() {
        ObjectPool pool = new ObjectPool();
        pool.populate(Point.class, 1);
        Point p = (Point) pool.getObject(Point.class);
        pool.release(p);
        pool.release(p);
        assertEquals("a second release adds no copy", 1, pool.getCount(Point.class));
        // A Point the pool never made and a null are both ignored, leaving the free count at 1.
        pool.release(new Point());
        pool.release(null);
        assertEquals(1, pool.getCount(Point.class));

        pool.populate(Point.class, 2); // more instances join the same pool
        assertEquals(3, pool.getCount(Point.class));
        pool.getObject(Point.class);
        pool.getObject(Point.class);
        pool.releaseAll();
        // getCount counts free instances: 3 minus the two handed out leaves 1, and releaseAll does
        // not change that.
        assertEquals("releaseAll frees none still handed out", 1, pool.getCount(Point.class));

        pool.clear();
        assertNull(pool.getObject(Point.class));
        assertEquals(0, pool.getCount(Point.class));
    }

    @Test
    public void aClassWithoutANoArgumentConstructorGivesNoInstances() {
        ObjectPool pool = new ObjectPool();
        // No pool was ever filled for Rect, so getObject gives null rather than building an
        // instance.
        assertNull("no pool for the class", pool.getObject(Rect.class));
        pool.populate(Timer.class, 3); // Timer needs a duration
        assertNull(pool.getObject(Timer.class));
        // A failed construction adds nothing to the pool, so its count stays at 0.
        assertEquals(0, pool.getCount(Timer.class));
    }
}
