/*
 * Depth helpers for Pseudo3DPoly: a point or edge is pulled toward the camera focus by its depth
 * over 1000, so depth 0 stays put and depth 1000 lands on the focus.
 */
package com.taltavik.newgameproject.ja4;

import com.taltavik.gamemanager.Point;

public class Pseudo3DUtils {



    public static float lerpFactor(Pseudo3DPoly poly, float z) {
        float startZ = poly.startEdge.origin.z;
        float endZ = poly.endEdge.origin.z;

        // Fraction through the band: start 100, end 300 and z 200 give 0.5.
        return (z - startZ) / (endZ - startZ);
    }

    public static Point parallaxPoint(Point p, float focalLengthX, float focalLengthY,Point playerPos) {
        float screenX = p.x;
        float screenY = p.y;

        float worldZ = p.z;

        float worldX = 0;
        float worldY = 0;

        worldX = screenX - playerPos.x + (focalLengthX - screenX) * (worldZ/2 / 1000f);
        worldY = screenY - playerPos.y + (focalLengthY - screenY) * (worldZ / 1000f);

        return new Point(worldX, worldY);
    }

    public static void updateEdge(Pseudo3DSegmentEdge edge, float focalLengthX, float focalLengthY,Point playerPos) {

        float depth = edge.origin.z; // Depth of the edge

        // Calculate the parallax effect based on the depth (using the camera's focus around X)
        float xParallax = (focalLengthX - edge.origin.x) * (depth / 1000);
        float yParallax = (focalLengthY - edge.origin.y) * (depth / 1000);

        // Focus 640, origin x 240, depth 500: shift 200, projected x 440; cameraPoint also
        // subtracts the camera position.
        edge.projected.x = edge.origin.x +xParallax;
        edge.projected.y = edge.origin.y +yParallax;

        edge.cameraPoint.x= edge.origin.x -playerPos.x+ xParallax;
        edge.cameraPoint.y= edge.origin.y -playerPos.y+ yParallax;
    }

    public static float focalLength = (float) (1/Math.tan(100f/2f* Math.PI/180));


}
