/*
 * Represents one rope mass moved by position Verlet integration, where velocity is the gap between
 * the current and previous position. Forces build up as acceleration until integrate uses and
 * clears them; relaxLinks solves this point's links and then snaps a pinned point to its anchor.
 */
package com.taltavik.gamemanager.ropePhysics;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class RopePoint {
    public ArrayList links;

    public float mass;

    public float posX;
    public float posY;
    public float oldX;
    public float oldY;

    public boolean pinned;
    public float anchorX;
    public float anchorY;

    public float forceX;
    public float forceY;

    public float gravity;

    public void applyForce(float forceX, float forceY)
    {
        // Stored divided by mass, so forceX and forceY hold acceleration.
        this.forceX += forceX / mass;
        this.forceY += forceY / mass;
    }

    public void release() {
        pinned = false;
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point)
    {
        Bitmap.drawPoint(polygonSpriteBatch,   posX, posY, point);
    }

    public void pinTo(float x, float y)
    {
        pinned = true;
        anchorX = x;
        anchorY = y;
    }

    public void relaxLinks()
    {
        for ( int i = 0; i < links.size(); ++i )
        {
            ((RopeLink) links.get(i)).solveConstraint();
        }

        // Runs after the links so a pinned point ends each pass exactly on its anchor.
        if ( pinned )
        {
            posX = anchorX;
            posY = anchorY;
        }
    }

    public void integrate(float timeStep)
    {

        // Gravity is scaled by mass and then divided back, so every point gets the same
        // acceleration whatever its mass.
        applyForce(0, mass * gravity);

        float oldVX = posX - oldX;
        float oldVY = posY - oldY;
        double drag = 0.99;

        // Keeps 0.99 of last step's motion; e.g. from rest, with gravity 0.5 and step 1, posY
        // grows by 0.25.
        float nextX = (float) ((float) (oldVX * drag) + posX + forceX * 0.5 * (timeStep * timeStep));
        float nextY = (float) ((float) (oldVY * drag) + posY + forceY * 0.5 * (timeStep * timeStep));

        oldX = posX;
        oldY = posY;

        posX = nextX;
        posY = nextY;

        // Cleared so forces from this step do not carry into the next.
        forceX = forceY = 0;
    }

}
