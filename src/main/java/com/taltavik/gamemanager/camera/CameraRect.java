/*
 * Builds a camera rect from a map object: its name, the parent nodes it belongs to, bounds offset
 * by the object's position, and a camera scale. CameraController stores these rects by name and
 * copies each one's top-left and scale into its parent nodes.
 */
package com.taltavik.gamemanager.camera;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;

public class CameraRect {

    public String name;
    public float left, top, right, bottom, scale;
    public String[] belongsTo;
    public Point anchor;

    public CameraRect(float[] position, DictionaryKeyValue dInfo) {
        String attr = (String) dInfo.get("attributes");
        DictionaryKeyValue atrributes = Utility.parseKeyValues(Utility.splitString(attr, ";"), "=");

        // belongsTo is a comma-separated list of parent node names.
        belongsTo = Utility.splitBy((String) atrributes.get("belongsTo"), ",");

        name = (String) dInfo.get("name");
        String sBounds = (String) dInfo.get("bounds");
        boolean zeroCenter = false;
        float[] bounds = Utility.parseFloatArray(sBounds);

        float yOffset = (bounds[3] + position[1] - (bounds[1] + position[1])) * ((zeroCenter) ? 0 : 0);

        // Bounds are relative to position, and each edge is truncated to whole units; position
        // (1000, 200) with bounds -400,-240,400,240 gives left 600, top -40, right 1400 and bottom
        // 440.
        left = (int) (bounds[0] + position[0]);
        top = (int) (bounds[1] + position[1]) + yOffset;
        right = (int) (bounds[2] + position[0]);
        bottom = (int) (bounds[3] + position[1]) + yOffset;

        // A rect exactly designWidth wide gives a scale of 1.
        this.scale = (float) GameManager.designWidth / (right - left);
        anchor = new Point(position[0], position[1] + yOffset, position[2]);
    }

}
