package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Verlet point. Velocity is implicit as disp minus prev, so changing disp alone changes the
 * velocity seen by the next integrate().
 */
class PointMass
{
    public float dispX, dispY;//current position, integrated on every step and drawn
    public float prevX, prevY;//last step coords
    public float posX, posY; //position used for distance checks
    public float forceX, forceY;//force applied to object
    public float mass; //mass of the point
    public float inverseMass; // scales impulses
    public float targetX, targetY; // used for latching
    public boolean hasTarget;
    public float gravity;

    public ArrayList links;

    public void setTarget(float x, float y)
    {
        hasTarget = true;
        targetX = x;
        targetY = y;
    }

    public void clearTarget()
    {
        hasTarget = false;
    }

    /** Takes the drawn position as the one distances are measured from. */
    public void update()
    {
        posX = dispX;
        posY = dispY;
    }

    public float distanceTo(PointMass o)
    {
        return Utility.distance(posX, posY, o.posX, o.posY);
    }

    public void addImpulse(float x, float y)
    {
        // An impulse moves the point directly and raises its implied velocity by the same amount.
        // inverseMass is expected to equal 1/mass.
        dispX += x * inverseMass;
        dispY += y * inverseMass;
    }

    //external forces (e.g. moving objects, gravity)
    public void applyForce(float x, float y)
    {
        // Force is stored as acceleration (force/mass), so mass must be non-zero.
        forceX += x / mass;
        forceY += y / mass;
    }

    //solve the links for this point which the point is connected to
    public void satisfyLinks() {
        for (int i = 0; i< links.size(); i++)
        {
            Link l = (Link) links.get(i);
            l.satisfyConstraint();
        }

        // The target is applied after the links, so a latched point always ends the step exactly
        // at its target.
        if (hasTarget) {
            dispX = targetX;
            dispY = targetY;
        }
    }

    public void integrate(float time)
    {
        // gravity*mass divided by mass leaves a plain gravity acceleration, independent of mass.
        applyForce(0, gravity * mass);
        float tmpX = dispX;
        float tmpY = dispY;
        float vX = dispX - prevX;
        float vY = dispY - prevY;
        //note the 0.99 dampening effect on the velocity (vX, vY)
        dispX = (float) (tmpX + (float)(vX * 0.99) + forceX * 0.5*(time*time));
        dispY = (float) (tmpY + (float)(vY * 0.99) + forceY * 0.5*(time*time));
        prevX = tmpX;
        prevY = tmpY;
        //get rid of old force
        forceX = 0;
        forceY = 0;
    }


    public void draw(PolygonSpriteBatch spriteBatch)
    {
        Bitmap.drawDot(spriteBatch, dispX, dispY);
    }

}
