/*
 * Stores one pointer's screen coordinates for each recorded frame. A slot that was never recorded
 * stays at 0, which differs from the (-1, -1) that marks a lifted pointer.
 */
package com.taltavik.riextensions.recorder.dataContainers;

/**
 * One pointer over a flush window: its screen position in each frame; (-1, -1) is the pointer
 * lifted.
 */
public class TouchDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public float[] posX;
    public float[] posY;

    public TouchDataContainer() {
        super();
        posX = new float[capacity];
        posY = new float[capacity];
    }

    public void record(long frameNumber, float x, float y) {
        int i = slot(frameNumber);
        // A frame outside the window is dropped.
        if (i < 0) return;
        posX[i] = x;
        posY[i] = y;
    }
}
