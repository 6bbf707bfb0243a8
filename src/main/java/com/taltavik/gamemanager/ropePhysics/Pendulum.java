/*
 * Simulates a simple pendulum swinging about a fixed pivot and keeps square bounds around the
 * pivot and the bob. Each update advances the angle from gravity and length, then recomputes the
 * bob position and both bounds; paint draws those bounds and points offset by the given point.
 */
package com.taltavik.gamemanager.ropePhysics;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

public class Pendulum
{
    public int length;
    public float pivotX, pivotY;
    public float bobX;
    public float bobY;
    public Rect pivotBounds;
    public Rect bobBounds;
    public double gravity;
    public double angle;
    public double angularVelocity;
    public double angularAcceleration;
    public double timeStep;

    public float getBobX()
    {
        return bobX;
    }

    public float getBobY()
    {
        return bobY;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        pivotBounds.paint(polygonSpriteBatch, point);
        Bitmap.drawPoint(polygonSpriteBatch,   pivotX, pivotY, point);

        bobBounds.paint(polygonSpriteBatch, point);
        Bitmap.drawPoint(polygonSpriteBatch,   bobX, bobY, point);
    }

    public void update()
    {
        //update logic for motion
        angularAcceleration = (-1 * gravity / length) * Math.sin(angle);
        // Velocity is updated before the angle, so the new angle already uses this step's
        // velocity.
        angularVelocity += angularAcceleration * timeStep;
        angle += angularVelocity * timeStep;
        // Angle 0 puts the bob at pivotY + length; offsets are truncated to int, e.g. length 100
        // and angle 0.5 give offsets 47 and 87.
        bobX = pivotX + (int) (length * Math.sin(angle));
        bobY = pivotY + (int) (length * Math.cos(angle));

        //update the bounds around pivot and bob
        pivotBounds.set(pivotX - 20, pivotY - 20, 40, 40);
        // Each bound is a 40 by 40 square centred on its point.
        bobBounds.set(bobX - 20, bobY - 20, 40, 40);

    }
}
