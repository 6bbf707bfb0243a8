/*
 * Keeps two point masses near a set rest length by pushing or pulling their positions apart in one
 * relaxation step, with the correction split by inverse mass and scaled by stiffness.
 */
package com.taltavik.newgameproject;

class Link {
    public float stiffness;

    public PointMass pointA;
    public PointMass pointB;

    public float restLength;

    public void satisfyConstraint() {

        float diffX = pointA.dispX - pointB.dispX;
        float diffY = pointA.dispY - pointB.dispY;

        float distance = (float) Math.sqrt(diffX * diffX + diffY * diffY);
        // diff is the fractional error. For example, rest 10 and distance 8 give 0.25. Points that
        // coincide give distance 0, which makes diff non-finite.
        float diff = (restLength - distance) / distance;

        float inverseMassA = 1 / pointA.mass;
        float inverseMassB = 1 / pointB.mass;

        float inverseTotal = inverseMassA + inverseMassB;

        // The lighter point takes the larger share. With equal masses and stiffness 1, each point
        // gets 0.5, so in the example above each moves 0.125 of the gap outward and the distance
        // becomes 10.
        float scalarP1 = (inverseMassA / inverseTotal) * stiffness;
        float scalarP2 = stiffness - scalarP1;

        pointA.dispX += diffX * scalarP1 * diff;
        pointA.dispY += diffY * scalarP1 * diff;

        pointB.dispX -= diffX * scalarP2 * diff;
        pointB.dispY -= diffY * scalarP2 * diff;
    }
}
