/*
 * Carries a trail's settings as public fields that the two constructors fill and that setValues
 * overwrites in place, so one instance can be reused for another trail without allocating a new
 * one.
 */
package com.taltavik.newgameproject.bullets;

import com.esotericsoftware.spine.Bone;

/**
 * How a BitmapTrail looks and follows its owner: the trail image or animation name, the number of
 * trail points, the bone it hangs from (null follows the owner's position), its half width, its
 * alpha, and the distance the anchor must move before a new history point is recorded (0 eases
 * the points every frame instead).
 */
public class BulletTrailMetaData {
    public String trailName;
    public int pointCount;
    public Bone bone;
    public int halfWidth;
    public int alpha;
    public int minDistance;

    /**
     * Delegates with minDistance 0, so a trail built this way eases its points every frame.
     */
    public BulletTrailMetaData(String trailName, int pointCount, Bone bone, int halfWidth, int alpha) {
        this(trailName, pointCount, bone, halfWidth, 0, alpha);
    }

    /**
     * Note that alpha comes after minDistance here but directly after halfWidth in the
     * five-argument form.
     */
    public BulletTrailMetaData(String trailName, int pointCount, Bone bone, int halfWidth, int minDistance, int alpha) {
        this.trailName = trailName;
        this.pointCount = pointCount;
        this.bone = bone;
        this.halfWidth = halfWidth;
        this.minDistance = minDistance;
        this.alpha = alpha;
    }

    /**
     * Reuses this description for another trail; the record distance goes back to 0.
     */
    public void setValues(String trailName, int pointCount, Bone bone, int halfWidth, int alpha) {
        this.trailName = trailName;
        this.pointCount = pointCount;
        this.bone = bone;
        this.halfWidth = halfWidth;
        // Forced to 0 on reuse, so a distance set through the six-argument constructor does not
        // carry over.
        this.minDistance = 0;
        this.alpha = alpha;
    }
}
