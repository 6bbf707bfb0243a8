/*
 * Mutable point whose setters and arithmetic return this so calls chain, e.g. p.set(3, 4).scale(2)
 * gives (6, 8). set, copyFrom, add and difference cover all three components, but scale, length,
 * normalize and isZero use only x and y, leaving z as it was.
 */
package com.taltavik.gamemanager;

/**
 * A mutable 2D position with an optional depth (z), used for positions, velocities, offsets and
 * scales. ZERO is shared: callers pass it as "no offset" and must not change it.
 */
public class Point
{
    /**
     * final fixes only the reference; the fields stay writable, so any change would be seen by
     * every holder.
     */
    public static final Point ZERO = new Point();

    public float x;
    public float y;
    public float z;

    public Point()
    {
    }

    public Point(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    public Point(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Point(Point other)
    {
        // Copies the three values, so the two points do not share state afterwards.
        copyFrom(other);
    }

    /**
     * Takes x, y and, when the array holds a third value, z.
     */
    public Point(float[] coords)
    {
        // The array needs at least two entries.
        x = coords[0];
        y = coords[1];
        if (coords.length > 2)
            z = coords[2];
    }

    public Point set(float x, float y)
    {
        this.x = x;
        this.y = y;
        return this;
    }

    public Point set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public Point set(Point other)
    {
        return copyFrom(other);
    }

    public Point copyFrom(Point other)
    {
        x = other.x;
        y = other.y;
        z = other.z;
        return this;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getZ()
    {
        return z;
    }

    public Point add(Point other)
    {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Point scale(float factor)
    {
        x *= factor;
        y *= factor;
        return this;
    }

    /**
     * Length of the x, y part.
     */
    public float length()
    {
        // For (3, 4, 12) this is 5; z is ignored.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scales x and y to length 1; a zero point stays zero.
     */
    public Point normalize()
    {
        float len = length();
        // A zero length is skipped, so no division by zero produces NaN.
        if (len != 0)
        {
            x /= len;
            y /= len;
        }
        return this;
    }

    public boolean isZero()
    {
        return x == 0 && y == 0;
    }

    /**
     * A new point holding a minus b.
     */
    public static Point difference(Point a, Point b)
    {
        // Builds a fresh point and leaves both arguments unchanged.
        return new Point(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public void reset()
    {
        x = 0;
        y = 0;
        z = 0;
    }

    /**
     * A point holds no resources; this is here so owners can release every member alike.
     */
    public void deallocate()
    {
    }

    public void dispose()
    {
        deallocate();
    }

    public void release()
    {
        deallocate();
    }

    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
