/*
 * Stores each frame's text draw: the font index from a shared MetaDataContainer, the position, and
 * the size in hundredths. Frames map to slots the same way as in the other containers.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.util.Arrays;

/**
 * A drawn text over a flush window: for each frame its font (fonts entry), position and size
 * (hundredths, in scaleX).
 */
public class GameFontDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public int[] resourceIndex;
    public float[] posX;
    public float[] posY;
    public int[] scaleX;

    public GameFontDataContainer() {
        super();
        allocate();
    }

    public GameFontDataContainer(int capacity) {
        super(capacity);
        allocate();
    }

    private void allocate() {
        resourceIndex = new int[capacity];
        posX = new float[capacity];
        posY = new float[capacity];
        scaleX = new int[capacity];
    }

    @Override
    public void clearSlots() {
        super.clearSlots();
        if (resourceIndex != null) Arrays.fill(resourceIndex, 0);
    }

    public void record(long frameNumber, MetaDataContainer fonts, String fontKey, float x, float y, float size, int frameEvent) {
        int i = slot(frameNumber);
        if (i < 0) return;
        // Counts one instance each frame. The result is 0 when the fonts table is full.
        resourceIndex[i] = fonts.addMetaData(fontKey, 1);
        posX[i] = x;
        posY[i] = y;
        // Example: size 1.25 becomes 125.
        scaleX[i] = Math.round(size * 100);
        // Narrowed to short, so a frameEvent above 32767 wraps around.
        drawOrder[i] = (short) frameEvent;
    }
}
