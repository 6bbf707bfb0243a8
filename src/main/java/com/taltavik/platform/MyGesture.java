/*
 * Tracks up to four touch pointers, recording timestamped positions, and turns a long enough
 * straight movement into a code passed to gameManager.handleSwipe. addPoint stores samples,
 * detectSwipes compares each slot's start sample with its latest one, and onTouchUp checks once
 * more before freeing the slot. Every per-pointer array is indexed by the slot that
 * getPointerIndex returns. After a swipe, a slot reports nothing until clearSwipe runs, or is
 * freed once new points come more than 500 ms after the swipe.
 */
package com.taltavik.platform;

import java.lang.reflect.Array;

public class MyGesture {
    /**
     * Movement on the dominant axis must exceed this; for example, a design width of 1280 gives
     * 106 with integer division.
     */
    public int swipeThreshold = GameGDX.instance.getDesignWidth() / 12;

    /**
     * Four slots; -1 marks a free slot.
     */
    public int[] pointerIds;

    public boolean active;

    public final int maxSwipeTime;

    public final int maxPoints;

    /**
     * Indexed as points[slot][sample] = {x, y}.
     */
    public int[][][] points;

    /**
     * Millisecond timestamps, one per sample; 0 means the sample was never written.
     */
    public long[][] pointTimes;

    /**
     * The sample compared with the latest one; every reset in this class sets it to 0.
     */
    public int[] startIndex;

    public long[] lastAddTime;

    /**
     * -1 means the slot holds no samples.
     */
    public int[] lastIndex;

    public boolean[] swipeDetected;

    public long[] swipeTime;

    public MyGesture() {
        this.maxSwipeTime = 1000;
        this.maxPoints = 1100;
        this.pointerIds = new int[]{-1, -1, -1, -1};
        this.active = false;
        // Reflection builds zero-filled arrays of 4 × 1100 × 2 ints and 4 × 1100 longs.
        this.points = (int[][][]) Array.newInstance(Integer.TYPE, new int[]{this.pointerIds.length, this.maxPoints, 2});
        this.pointTimes = (long[][]) Array.newInstance(Long.TYPE, new int[]{this.pointerIds.length, this.maxPoints});
        this.startIndex = new int[this.pointerIds.length];
        this.lastIndex = new int[this.pointerIds.length];
        int i = 0;
        while (true) {
            int[] indices = this.lastIndex;
            if (i < indices.length) {
                indices[i] = -1;
                i++;
            } else {
                this.lastAddTime = new long[this.pointerIds.length];
                this.swipeDetected = new boolean[this.pointerIds.length];
                this.swipeTime = new long[this.pointerIds.length];
                return;
            }
        }
    }

    public void addPoint(int pointer, int x, int y) {
        int index = getPointerIndex(pointer);
        // At most one sample per millisecond is kept; the first call passes because lastAddTime
        // starts at 0.
        if (System.currentTimeMillis() - this.lastAddTime[index] >= 1) {
            this.lastIndex[index] = this.lastIndex[index] + 1;
            int[] point = this.points[index][this.lastIndex[index]];
            point[0] = x;
            point[1] = y;
            long[] times = this.pointTimes[index];
            times[this.lastIndex[index]] = this.lastAddTime[index] = System.currentTimeMillis();
        }
    }

    // Returns the slot of the pointer, taking a free slot if it has none
    public final int getPointerIndex(int pointer) {
        int index = 0;
        while (index < this.pointerIds.length) {
            if (pointer == this.pointerIds[index]) {
                return index;
            }
            index++;
        }
        int index2 = 0;
        while (true) {
            int[] ids = this.pointerIds;
            if (index2 >= ids.length) {
                // When all four slots are taken, slot 0 is returned without changing pointerIds.
                return 0;
            }
            if (ids[index2] == -1) {
                ids[index2] = pointer;
                return index2;
            }
            index2++;
        }
    }

    public void detectSwipes() {
        long now = System.currentTimeMillis();
        int i = 0;
        while (true) {
            int[] ids = this.pointerIds;
            if (i < ids.length) {
                // Only slots that hold a pointer and at least one sample are examined.
                if (ids[i] != -1 && this.lastIndex[i] != -1) {
                    if (!this.swipeDetected[i]) {
                        long time = this.pointTimes[i][this.startIndex[i]];
                        // The gesture must have begun within the last 1000 ms, or have an
                        // unwritten start time.
                        if (time == 0 || now - time <= 1000) {
                            int[] point1 = this.points[i][this.startIndex[i]];
                            int dx = point1[0] - this.points[i][this.lastIndex[i]][0];
                            int dy = point1[1] - this.points[i][this.lastIndex[i]][1];
                            // Example: start (500,300) and latest (300,320) give dx 200 and dy
                            // -20; the horizontal branch runs, and because 200 > 106 and dx > 0,
                            // code 118 is sent. Equal |dx| and |dy| take the vertical branch.
                            if (Math.abs(dx) > Math.abs(dy)) {
                                if (Math.abs(dx) > this.swipeThreshold) {
                                    if (dx > 0) {
                                        GameGDX.instance.gameManager.handleSwipe(118, this.pointerIds[i]);
                                        this.swipeDetected[i] = true;
                                        this.swipeTime[i] = now;
                                        // Samples are cleared but the pointer keeps its slot, so
                                        // the flag can block further swipes from it.
                                        this.startIndex[i] = 0;
                                        this.lastIndex[i] = -1;
                                        this.lastAddTime[i] = 0;
                                    } else {
                                        GameGDX.instance.gameManager.handleSwipe(119, this.pointerIds[i]);
                                        this.swipeDetected[i] = true;
                                        this.swipeTime[i] = now;
                                        this.startIndex[i] = 0;
                                        this.lastIndex[i] = -1;
                                        this.lastAddTime[i] = 0;
                                    }
                                }
                            } else if (Math.abs(dy) > this.swipeThreshold) {
                                if (dy > 0) {
                                    GameGDX.instance.gameManager.handleSwipe(120, this.pointerIds[i]);
                                    this.swipeDetected[i] = true;
                                    this.swipeTime[i] = now;
                                    this.startIndex[i] = 0;
                                    this.lastIndex[i] = -1;
                                    this.lastAddTime[i] = 0;
                                } else {
                                    GameGDX.instance.gameManager.handleSwipe(121, this.pointerIds[i]);
                                    this.swipeDetected[i] = true;
                                    this.swipeTime[i] = now;
                                    this.startIndex[i] = 0;
                                    this.lastIndex[i] = -1;
                                    this.lastAddTime[i] = 0;
                                }
                            }
                        } else {
                            // A gesture older than 1000 ms frees the slot entirely without sending
                            // a swipe.
                            int[] starts = this.startIndex;
                            starts[i] = 0;
                            this.lastIndex[i] = -1;
                            this.lastAddTime[i] = 0;
                            this.pointerIds[i] = -1;
                            this.swipeDetected[i] = false;
                        }
                    } else if (now - this.swipeTime[i] > 500) {
                        int[] starts = this.startIndex;
                        starts[i] = 0;
                        this.lastIndex[i] = -1;
                        this.lastAddTime[i] = 0;
                        this.pointerIds[i] = -1;
                        this.swipeDetected[i] = false;
                    }
                }
                i++;
            } else {
                return;
            }
        }
    }

    /**
     * Detection runs first, so a swipe that ends at release is still sent before the slot is
     * freed; swipeDetected is left set.
     */
    public void onTouchUp(int pointer) {
        detectSwipes();
        int index = getPointerIndex(pointer);
        this.startIndex[index] = 0;
        this.lastIndex[index] = -1;
        this.lastAddTime[index] = 0;
        this.pointerIds[index] = -1;
    }

    /**
     * If the pointer holds no slot, getPointerIndex assigns it one, or returns slot 0 when all are
     * taken.
     */
    public void clearSwipe(int pointer) {
        int index = getPointerIndex(pointer);
        this.swipeDetected[index] = false;
    }
}
