/*
 * Exposes a SpineSkeleton to the recorder through small read-only views: SkeletonInfo for the load
 * path and scale, SkeletonRI for position, flip and root bone, plus a play count and a hit-flash
 * value. The constructor builds these views once from the SpineSkeleton. The getters then read the
 * live skeleton, so later changes of pose, position or animation show through without rebuilding
 * anything.
 */
package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Skeleton;
import com.taltavik.platform.SpineSkeleton;

/**
 * A SpineSkeleton seen by the gameplay recorder: where its files are, its pose and how often its
 * current animation has played.
 */
public class SpineSkeletonRI {

    /**
     * Path and scale the skeleton was loaded with; they name the recorded skeleton.
     */
    public static class SkeletonInfo {
        public String path;
        public float scale;

        public SkeletonInfo(String path, float scale) {
            this.path = path;
            this.scale = scale;
        }
    }

    /**
     * The Spine skeleton's position, flip and root bone.
     */
    public static class SkeletonRI {
        public Skeleton skeleton;

        public SkeletonRI(Skeleton skeleton) {
            this.skeleton = skeleton;
        }

        public BoneRI getRootBone() {
            // Every call makes a new BoneRI; a skeleton without a root bone gives null.
            return skeleton.getRootBone() == null ? null : new BoneRI(skeleton.getRootBone());
        }

        public float getX() {
            return skeleton.getX();
        }

        public float getY() {
            return skeleton.getY();
        }

        /**
         * Spine 3.8 flips by a negative x scale.
         */
        public boolean getFlipX() {
            return skeleton.getScaleX() < 0;
        }
    }

    public SpineSkeleton spineSkeleton;
    public SkeletonInfo skeletonInfo;
    public SkeletonRI skeleton;
    /**
     * Strength of the hit flash drawn over the skeleton, 0 for none.
     */
    public float damageEffect;

    public SpineSkeletonRI(SpineSkeleton spineSkeleton) {
        this.spineSkeleton = spineSkeleton;
        this.skeleton = new SkeletonRI(spineSkeleton.skeleton);
        // Without resources, skeletonInfo stays null, so readers must check it before use.
        if (spineSkeleton.resources != null) {
            skeletonInfo = new SkeletonInfo(spineSkeleton.skeletonPath, spineSkeleton.resources.scale);
        }
    }

    /**
     * Plays of the current animation so far, counting the one running; 0 while none is set.
     */
    public int getTimesPlayed() {
        if (spineSkeleton.animationId == 0) return 0;
        // Example: with an animation set and loopIteration 2, this returns 3.
        return spineSkeleton.loopIteration + 1;
    }

    public float getDamageEffect() {
        return damageEffect;
    }
}
