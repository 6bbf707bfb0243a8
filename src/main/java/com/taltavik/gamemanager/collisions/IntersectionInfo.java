package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;

/**
 * Holds an intersection point and the angle of the hit edge; the Point reference is kept as given.
 */
public class IntersectionInfo {
    public Point point;
    public float angle;

    public IntersectionInfo(Point point, float angle) {
        this.point = point;
        this.angle = angle;
    }
}
