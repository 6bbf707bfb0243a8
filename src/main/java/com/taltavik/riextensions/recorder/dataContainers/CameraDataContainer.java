/*
 * Records the camera's position, zoom and viewport size for each frame, in arrays sized to the
 * default capacity of framesPerFlush.
 */
package com.taltavik.riextensions.recorder.dataContainers;

/**
 * The camera over a flush window: its left and top, zoom (hundredths, in scaleX) and size in
 * each frame.
 */
public class CameraDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public float[] posX;
    public float[] posY;
    public int[] scaleX;
    public short[] width;
    public short[] height;

    public CameraDataContainer() {
        super();
        posX = new float[capacity];
        posY = new float[capacity];
        scaleX = new int[capacity];
        width = new short[capacity];
        height = new short[capacity];
    }

    public void record(long frameNumber, float x, float y, float zoom, short w, short h) {
        int i = slot(frameNumber);
        // A frame outside the window is dropped.
        if (i < 0) return;
        posX[i] = x;
        posY[i] = y;
        // Example: zoom 0.75 is stored as 75.
        scaleX[i] = Math.round(zoom * 100);
        width[i] = w;
        height[i] = h;
    }
}
