package com.taltavik.gamemanager.collisions;

import com.taltavik.gamemanager.Point;

/**
 * Holds an intersection point and its fraction; the Point reference is kept as given.
 */
public class IntersectionInfo {
    public Point point;
    public float fraction;

    public IntersectionInfo(Point point, float fraction) {
        this.point = point;
        this.fraction = fraction;
    }
}
