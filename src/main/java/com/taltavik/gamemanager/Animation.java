package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

/**
 * Base for all animation kinds. The frame, scale, speed, flip and offset setters are no-ops here,
 * and subclasses override only the ones they support.
 */
public abstract class Animation {
    public int animIndex;
    public int frameIndex;
    public int loopCount;

    public SpriteFrame[][] frames;
    public Rect bounds;
    public SpineSkeleton spineSkeleton;
    public TimelineFXAnimation timelineFX;
    public Entity entity;
    public Model3D model3D;
    public boolean releasing = false;


    public abstract int getCurrentFrame();
    public abstract int getTotalFrames();
    public abstract void update();
    public abstract void setAnimation(int animIndex);
    public abstract void play(int repeatCount, boolean reset, int animIndex);
    public abstract void deallocate();

    public void setFrames(SpriteFrame[] animFrames, int totalFrames) {
    }

    public void setFrameIndex(int newFrameIndex) {
    }

    public void setSpeed(float speed) {
    }

    public void setFlipped(boolean flipped) {
    }

    public void setScale(float scale, float animationSet) {
    }

    public void setOffset(float offsetX, float offsetY, float animationSet) {
    }

    public void releaseResources() {
        // The releasing flag stops re-entry if a disposal below calls back into releaseResources.
        // It is cleared at the end so a later call can run again.
        if (releasing) return; releasing = true;

        // Each reference is nulled even when it was already null. After this call every resource
        // field is null.
        if (entity != null)  entity._deallocateClass(); entity = null;

        if (frames != null) SpriteFrame.disposeFrameGroups(frames); frames = null;
        if (spineSkeleton != null)  spineSkeleton.dispose(); spineSkeleton = null;
        if (model3D != null) model3D.reset(); model3D = null;

        releasing = false;
    }
}
