/*
 * Holds one distance constraint between two rope points and moves them back toward its rest
 * length, splitting the correction by inverse mass and scaling it by stiffness.
 */
package com.taltavik.gamemanager.ropePhysics;

public class RopeLink
{
    public float stiffness;
    public float restLength;
    public RopePoint pointA;
    public RopePoint pointB;

    public void solveConstraint()
    {
        //moves both points toward the rest length, weighted by inverse mass
        float dx = pointA.posX - pointB.posX;
        float dy = pointA.posY - pointB.posY;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float diff = (restLength - len) / len;
        // With equal masses and stiffness 1, wA and wB are 0.5 each; rest 10 and length 12 give
        // diff -1/6, so each point moves 1 unit inward and the link returns to 10.
        float wA = (1 / pointA.mass) / ( (1 / pointA.mass) + (1 / pointB.mass) );
        wA *= stiffness;
        float wB = stiffness - wA;

        pointA.posX += dx * wA * diff;
        pointA.posY += dy * wA * diff;

        pointB.posX -= dx * wB * diff;
        pointB.posY -= dy * wB * diff;
    }

}
