/*
 * Plays sprite-frame animations one tick at a time. Each animation is a row in frames with a
 * matching row of per-frame durations in milliseconds. Each update adds one 60 fps tick to
 * frameTimer and moves to the next frame once the current frame's duration, scaled by the entity's
 * deltaTime, is reached. loopCount counts the loops left: reaching 0 stops updates and reports
 * completion to the entity, while -1 keeps playing.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.SpriteFrame;

public class FrameAnimation extends Animation {

    public int frameTimer;
    public boolean resetting = false;
    public int[][] frameDurations;

    public FrameAnimation(Entity e) {
        // Starts with a single empty row, which the first addAnimation fills instead of growing
        // the arrays.
        frames = new SpriteFrame[1][];
        frameDurations = new int[1][];
        loopCount = -1;

        entity = e;
    }

    @Override
    public void dispose() {
        // Guards against re-entry while super.dispose runs.
        if (resetting)
            return;
        resetting = true;
        frameDurations = null;
        super.dispose();
        resetting = false;
    }

    @Override
    public void addAnimation(SpriteFrame[] newFrames, int animationDuration) {
        // Grows both arrays by a row only when the last row is already taken, so frames and
        // frameDurations always keep the same row count.
        if (frames[frames.length - 1] != null) {
            frames = Utility.growSpriteFrameRows(frames, 1);
            frameDurations = Utility.growIntMatrix(frameDurations, 1);
        }
        frames[frames.length - 1] = newFrames;
        int[] durations = new int[newFrames.length];
        for (int i = 0; i < newFrames.length; i++) {
            // Integer division splits the total evenly and drops the remainder: 1000 ms over 3
            // frames gives 333 ms per frame. An empty frame array skips the loop, so nothing is
            // divided by zero.
            durations[i] = animationDuration / newFrames.length;
        }
        frameDurations[frameDurations.length - 1] = durations;
    }

    @Override
    public int getFrameHeight() {
        return frames[currentAnimation][frameIndex].trimHeight;
    }

    @Override
    public int getFrameWidth() {
        return frames[currentAnimation][frameIndex].trimWidth;
    }

    @Override
    public void deallocate() {
        if (frames != null)
            SpriteFrame.disposeFrameGroups(frames);
        frames = null;
        entity = null;
        frameDurations = null;
    }

    @Override
    public void setAnimation(int id, boolean restart, int loopCount) {
        // Equivalent to "restart or a different id": setting the same id without restart keeps the
        // frame, timer and loop count.
        if ((currentAnimation == id && restart) || (currentAnimation != id)) {
            frameIndex = 0;
            this.loopCount = loopCount;
            frameTimer = 0;
        }
        currentAnimation = id;
    }

    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;

    }

    @Override
    public void update() {
        if (loopCount == 0) {
            return;
        }
        // frameTimer is an int, so the compound assignment truncates and each tick adds 16, not
        // 16.67.
        frameTimer += 1000 / 60f;
        float delta = entity != null ? entity.deltaTime : 1;
        // A duration of -1 holds the current frame without ever advancing it.
        if (frameDurations[currentAnimation][frameIndex] != -1) {
            // The wait is the duration divided by delta: 100 ms at delta 0.5 needs 200, which is
            // reached after 13 ticks of 16 (208).
            if (frameTimer >= (frameDurations[currentAnimation][frameIndex] * (1 / delta))) {
                frameIndex++;
                frameTimer = 0;

                if (frameIndex >= frames[currentAnimation].length) {
                    frameIndex = 0;

                    // A count of -1 becomes -2 and keeps moving away from 0, so such animations
                    // keep looping.
                    loopCount -= 1;

                    // Completion is reported only once the count reaches exactly 0, and only when
                    // an entity is attached.
                    if (entity != null && loopCount == 0) {
                        entity.animationStateComplete(currentAnimation);
                    }

                }
            }
        }
    }

    @Override
    public void updateWithDelta(int delta) {
        // The delta argument is not used here; both update variants step one fixed tick.
        update();
    }

    @Override
    public void updateAfterResize(boolean viewJustResizedOrCreated) {
        update();
    }
}
