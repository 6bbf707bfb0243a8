package com.taltavik.newgameproject.ja4;

import com.taltavik.gamemanager.Point;

public class Pseudo3DSegmentEdge {
    /**
     * The projected and cameraPoint values are filled in by Pseudo3DUtils.updateEdge.
     */
    public Point origin;         // (x = world X, y = world Y, z = depth Z)
    public Point cameraPoint;
    public float halfWidth ;
    public Point projected;

    public Pseudo3DSegmentEdge() {
        origin=new Point();
        cameraPoint=new Point();
        projected=new Point();
    }
}
