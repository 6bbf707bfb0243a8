/*
 * Base of all timelines. update picks the keys around the current frame for the play direction,
 * lets the subclass apply its property through applyToEntity, then tells the entity.
 * selectKeyFrames, getEndFrame and interpolate are shared by all subclasses. interpolate solves a
 * cubic Bezier for its curve parameter by bisection.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.KeyFrame;

/**
 * One animated property of a cinematic actor: its key frames in frame order and how the frames
 * between them are filled (mode 0 steps toward the next key each frame, 1 jumps on the frame before
 * it, 2 follows the curve between the previous and the next key).
 */
public abstract class CinematicTimeLine {
    public enum TimeLineType {
        LOCATION, ROTATION, SCALE, ANIMATION, ACTION, COLOR, UV, VERTEX, AUDIO
    }

    public TimeLineType type;
    public int mode;
    public KeyFrame[] keyFrames;
    /**
     * The key frame being approached; null once the frame is past the last key.
     */
    public KeyFrame currentKeyFrame;
    /**
     * The key frame left behind, or null before the first key.
     */
    public KeyFrame previousKeyFrame;

    public abstract void applyToEntity(Entity e, int cFrame);

    public abstract void resetCurrentKeyFrame();

    /**
     * Picks the keys around cFrame for the play direction, applies the timeline and tells the
     * entity.
     */
    public void update(Entity e, int cFrame, int direction, Cinematic cinematic) {
        // With no keys, nothing is applied and the entity is not told.
        if (keyFrames == null || keyFrames.length == 0) return;
        selectKeyFrames(cFrame, direction);
        // Past the last key going forward, or before the first key going back, nothing is applied
        // and the entity is not told.
        if (currentKeyFrame == null) return;
        applyToEntity(e, cFrame);
        e.onCinematicTimeLineApplied(this, cFrame, cinematic);
    }

    /**
     * Going forward the current key is the first one after cFrame; going back, the last one before
     * it.
     */
    public void selectKeyFrames(int cFrame, int direction) {
        // Both are cleared first, so a frame with no key beyond it leaves both null.
        currentKeyFrame = null;
        previousKeyFrame = null;
        if (direction >= 0) {
            for (int i = 0; i < keyFrames.length; i++) {
                // The test is strictly greater, so on a key's own frame the next key is chosen;
                // for example, keys at 0, 30 and 60 with cFrame 30 give current 60 and previous
                // 30.
                if (keyFrames[i].frameIndex > cFrame) {
                    currentKeyFrame = keyFrames[i];
                    previousKeyFrame = i > 0 ? keyFrames[i - 1] : null;
                    return;
                }
            }
        } else {
            for (int i = keyFrames.length - 1; i >= 0; i--) {
                if (keyFrames[i].frameIndex < cFrame) {
                    currentKeyFrame = keyFrames[i];
                    // Going back, the previous key is the one at the higher index, the key just
                    // left behind; for example, keys at 0, 30 and 60 with cFrame 45 give current
                    // 30 and previous 60.
                    previousKeyFrame = i < keyFrames.length - 1 ? keyFrames[i + 1] : null;
                    return;
                }
            }
        }
    }

    /**
     * Frame of the last key, 0 without keys.
     */
    public int getEndFrame() {
        if (keyFrames == null || keyFrames.length == 0) return 0;
        // This relies on the keys being in frame order.
        return keyFrames[keyFrames.length - 1].frameIndex;
    }

    /**
     * Value at the fraction val of the way from the key (frame0, value0) to the key (frame1,
     * value1) along the Bezier curve whose handles are (outX, outY) of the first key and (inX, inY)
     * of the second. The curve parameter is found for the frame val reaches, then its value is
     * returned.
     */
    public float interpolate(float val, float frame0, float value0, float outX, float outY, float inX, float inY, float frame1, float value1) {
        // frame is the target on the time axis; for example, val 0.5 between frames 10 and 30
        // targets frame 20.
        float frame = frame0 + (frame1 - frame0) * val;
        // t starts at val but is overwritten on the first pass of the loop.
        float lo = 0, hi = 1, t = val;
        boolean rising = frame1 >= frame0;
        // 24 halvings narrow t to within 1/2^24, which is about the precision of a float.
        for (int i = 0; i < 24; i++) {
            t = (lo + hi) / 2;
            float x = bezier(t, frame0, outX, inX, frame1);
            // The comparison flips when frame1 is below frame0, so the search also works when the
            // keys run backwards in time.
            if ((x < frame) == rising) lo = t;
            else hi = t;
        }
        // The same t is then used with the value handles to give the result.
        return bezier(t, value0, outY, inY, value1);
    }

    public static float bezier(float t, float p0, float p1, float p2, float p3) {
        float u = 1 - t;
        // The standard cubic Bernstein form: t 0 gives p0 and t 1 gives p3.
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    /**
     * Ends whatever the timeline started on the entity.
     */
    public void stop(Entity e) {
        stopSoundsOnSleep(e);
    }

    /**
     * Empty here, so stop does nothing unless a subclass overrides this.
     */
    public void stopSoundsOnSleep(Entity e) {
    }

    public void deallocate() {
        if (keyFrames != null) {
            for (int i = 0; i < keyFrames.length; i++) {
                // Null entries are skipped.
                if (keyFrames[i] != null) keyFrames[i].dispose();
            }
        }
        // Once keyFrames is null, update returns at once and getEndFrame gives 0.
        keyFrames = null;
        currentKeyFrame = null;
        previousKeyFrame = null;
    }
}
