/*
 * A mutable two-component float vector. Its static helpers either create a new vector from two
 * points or write into the vector passed in and return it.
 */
package com.taltavik.gamemanager;

/**
 *
 * 2 component vector class
 */
public class Vector2 {


    public float xValue;
    public float yValue;

    public boolean dirty = false;


    public static Vector2 fromPoints(float x1,float y1,float x2,float y2)
    {
        Vector2 vector = new Vector2();
        vector.xValue = x2-x1;
        vector.yValue = y2-y1;
        return vector;
    }
    public static float lengthOf(Vector2 vector) {
        return (float)Math.sqrt(vector.xValue*vector.xValue + vector.yValue*vector.yValue);
    }
    /**
     * The given vector is filled in and returned, so no new object is created.
     */
    public static Vector2 setFromPoints(float x1,float y1,float x2,float y2,Vector2 vector)
    {
        vector.xValue = x2-x1;
        vector.yValue = y2-y1;
        return vector;
    }
    /**
     * The vector is scaled in place and the same object is returned, so the caller's argument
     * changes too.
     */
    public static Vector2 scaleBy(Vector2 vector, float amount)
    {

        vector.xValue *=amount;
        vector.yValue*=amount;
        return vector;
    }
    public float length()
    {
        return (float)Math.sqrt(this.xValue*this.xValue + this.yValue*this.yValue);
    }
    public float lengthSquared()
    {
        return this.xValue*this.xValue + this.yValue*this.yValue;
    }

    /**
     * A zero vector gives an Infinity scalar and NaN components. Otherwise, for example, (3,4)
     * becomes (0.6, 0.8).
     */
    public void normalize() {
        float length = this.length();
        float scalar = 1 / length;
        float x = xValue;
        float y = yValue;

        xValue = scalar * x;
        yValue = scalar* y;

    }

    @Override
    public String toString() {
        return xValue + ", " + yValue ;
    }
}
