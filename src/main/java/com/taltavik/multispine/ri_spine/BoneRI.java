/*
 * Wraps a Spine Bone and forwards reads of its x scale and rotation to it, so each call gives the
 * bone's current value.
 */
package com.taltavik.multispine.ri_spine;

import com.esotericsoftware.spine.Bone;

/**
 * Read access to one bone of a recorded skeleton.
 */
public class BoneRI {

    public Bone bone;

    public BoneRI(Bone bone) {
        this.bone = bone;
    }

    public float getScaleX() {
        return bone.getScaleX();
    }

    public float getRotation() {
        return bone.getRotation();
    }
}
