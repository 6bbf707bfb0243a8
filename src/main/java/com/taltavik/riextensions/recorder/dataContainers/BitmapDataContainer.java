/*
 * Keeps the draw state of one image in parallel arrays, with one slot per recorded frame and
 * capacity slots in all. record turns a frame into its slot through slot, and interns the resource
 * key in a shared MetaDataContainer. It then stores the position and rotation as given, and scale
 * and origin rounded to hundredths.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.util.Arrays;

/**
 * A drawn image over a flush window: for each frame its resource (bitmapPaths entry), position,
 * scale and origin (hundredths) and rotation.
 */
public class BitmapDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public int[] resourceIndex;
    public float[] posX;
    public float[] posY;
    public int[] scaleX;
    public int[] scaleY;
    public int[] originX;
    public int[] originY;
    public float[] rotation;

    public BitmapDataContainer() {
        super();
        // The arrays are made after super has set capacity, so they all have the same length as
        // drawOrder.
        allocate();
    }

    public BitmapDataContainer(int capacity) {
        super(capacity);
        allocate();
    }

    private void allocate() {
        resourceIndex = new int[capacity];
        posX = new float[capacity];
        posY = new float[capacity];
        scaleX = new int[capacity];
        scaleY = new int[capacity];
        originX = new int[capacity];
        originY = new int[capacity];
        rotation = new float[capacity];
    }

    @Override
    public void clearSlots() {
        super.clearSlots();
        // Only drawOrder and resourceIndex are zeroed. The other arrays keep earlier values until
        // a slot is recorded again, so resourceIndex 0 is what marks an empty slot.
        if (resourceIndex != null) Arrays.fill(resourceIndex, 0);
    }

    /**
     * key is the resource ("path:isAddressed").
     */
    public void record(long frameNumber, String key, MetaDataContainer bitmapPaths, float x, float y, float sX, float sY,
                       float oX, float oY, float rot, short frameEvent) {
        int i = slot(frameNumber);
        // A frame outside the window is dropped without notice.
        if (i < 0) return;
        // The result is the entry index plus one, or 0 when the bitmapPaths table is full. With 0
        // the frame still records its position but has no resource.
        resourceIndex[i] = bitmapPaths.addMetaData(key, 1);
        posX[i] = x;
        posY[i] = y;
        // Example: sX 1.5 stores 150, and 0.333 stores 33, so only two decimals survive.
        scaleX[i] = Math.round(sX * 100);
        scaleY[i] = Math.round(sY * 100);
        originX[i] = Math.round(oX * 100);
        originY[i] = Math.round(oY * 100);
        rotation[i] = rot;
        drawOrder[i] = frameEvent;
    }
}
