/*
 * Simulates a simple pendulum hanging from an anchor. updatePosition takes one step: it derives
 * angular acceleration from gravity, length and sin(angle), integrates velocity and angle,
 * converts the angle to the bob position, and recentres two 40 by 40 rectangles on the anchor and
 * the bob. draw paints both rectangles and dots. The rectangles must be assigned before either
 * method runs.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.Bitmap;

class SwingMover2
{
    public double angle;
    public int length;
    public double timeStep;
    public double angularVelocity;
    public double angularAcceleration;
    public double gravity;

    public Rect anchorRect, bobRect;

    public float anchorX, anchorY, bobX, bobY;
    public float previousBobX, previousBobY;

    public float getBobX()
    {
        return bobX;
    }

    public float getBobY()
    {
        return bobY;
    }

    public void draw(PolygonSpriteBatch brush) {
        anchorRect.paint(brush, Point.ZERO);
        Bitmap.drawDot(brush, anchorX, anchorY);

        bobRect.paint(brush, Point.ZERO);
        Bitmap.drawDot(brush, bobX, bobY);

    }

    // The SwingMover2 has a length
    public void setLength(int l)
    {
        length = l;
    }

    // Update angle with a simple pendulum step
    public void updatePosition() {
        // The pre-step bob position is kept in previousBobX and previousBobY.
        previousBobX = bobX;
        previousBobY = bobY;

        // gravity is a double, so the division is floating-point even though length is an int.
        angularAcceleration = (-1 * gravity / length * Math.sin(angle));


        // Velocity is updated first and the angle then uses the new velocity, which makes this a
        // semi-implicit Euler step.
        angularVelocity += angularAcceleration*timeStep;
        angle += angularVelocity*timeStep;

        // Polar to Cartesian conversion
        bobX = anchorX+ (int)(length*Math.sin(angle));
        // At angle 0 the bob sits at anchorY + length on the y axis. The int casts truncate both
        // offsets to whole units.
        bobY = anchorY + (int)(length*Math.cos(angle));

        // Each rectangle starts 20 units left and up from its point with size 40, so it is centred
        // on that point.
        anchorRect.set(anchorX - 20, anchorY - 20, 40, 40);
        bobRect.set(bobX - 20, bobY - 20, 40, 40);

    }
}
