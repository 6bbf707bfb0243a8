/*
 * Keeps the per-frame state of one Spine skeleton in parallel arrays: its index in the
 * skeletonPaths table, animation id, time in hundredths of a second, position, scale in
 * hundredths, rotation and flip. record finds the frame's slot and interns the state key, raising
 * that entry's peak instance count. It then fills every array at that slot.
 */
package com.taltavik.riextensions.recorder.dataContainers;

import java.util.Arrays;

/**
 * A Spine skeleton over a flush window: for each frame its resource (skeletonPaths entry), its
 * animation and the time in it (hundredths of a second), position, scale (hundredths), rotation
 * and flip.
 */
public class SpineDataContainer extends RecorderDataContainer {

    private static final long serialVersionUID = 1L;

    public int[] resourceIndex;
    public int[] currentAnim;
    public int[] currentTime;
    public float[] posX;
    public float[] posY;
    public int[] scaleX;
    public int[] scaleY;
    public float[] rotation;
    public boolean[] flip;

    public SpineDataContainer() {
        super();
        allocate();
    }

    public SpineDataContainer(int capacity) {
        super(capacity);
        allocate();
    }

    private void allocate() {
        resourceIndex = new int[capacity];
        currentAnim = new int[capacity];
        currentTime = new int[capacity];
        posX = new float[capacity];
        posY = new float[capacity];
        scaleX = new int[capacity];
        scaleY = new int[capacity];
        rotation = new float[capacity];
        flip = new boolean[capacity];
    }

    @Override
    public void clearSlots() {
        super.clearSlots();
        // allocate makes all the arrays together, so this one check covers the fills below.
        if (resourceIndex == null) return;
        // Position, scale and rotation are not cleared; they are written whenever a slot is
        // recorded.
        Arrays.fill(resourceIndex, 0);
        Arrays.fill(currentAnim, 0);
        Arrays.fill(currentTime, 0);
        Arrays.fill(flip, false);
    }

    /**
     * stateKey is the resource ("path:scale:isAddressed"), instances how many of it this frame drew
     * so far; animation and time are the skeleton's animation id and the time in it (seconds).
     */
    public void record(long frameNumber, String stateKey, int instances, MetaDataContainer skeletonPaths, float x, float y,
                       float sX, float sY, float rot, int animation, boolean flipped, float time, short frameEvent) {
        int i = slot(frameNumber);
        if (i < 0) return;
        // Passing instances raises the entry's maxInstances, which tells playback how many copies
        // of this skeleton one frame needed. The result is 0 when the table is full.
        resourceIndex[i] = skeletonPaths.addMetaData(stateKey, instances);
        currentAnim[i] = animation;
        // Example: time 1.234 s stores 123, and 1.236 s stores 124.
        currentTime[i] = Math.round(time * 100);
        posX[i] = x;
        posY[i] = y;
        scaleX[i] = Math.round(sX * 100);
        scaleY[i] = Math.round(sY * 100);
        rotation[i] = rot;
        flip[i] = flipped;
        drawOrder[i] = frameEvent;
    }
}
