/*
 * Base for animations that may be backed by sprite frame groups, a Spine skeleton, a TimelineFX
 * animation, an entity or a 3D model. Most members are empty hooks or simple defaults for
 * subclasses, and update and deallocate must be supplied. play and setAnimation forward to each
 * other under the forwarding flag, so a subclass that overrides either one also receives calls
 * made through the other, through playAnimation or through the base. releaseResources frees the
 * frame groups, skeleton, entity and model and leaves those references null.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Model3D;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

public abstract class Animation {
    public int currentAnimation;
    public int frameIndex;
    public int loopCount;

    public SpriteFrame[][] frames;
    public Rect bounds;
    public SpineSkeleton spineSkeleton;
    public TimelineFXAnimation timelineFX;
    public Entity entity;
    public Model3D model3D;
    /**
     * Guards releaseResources against re-entry: a nested call made while a release is running
     * returns at once.
     */
    public boolean releasing = false;
    /**
     * True while play or setAnimation is forwarding to the other; any call of either that arrives
     * meanwhile, including one made from a subclass override, returns without effect.
     */
    public boolean forwarding = false;


    public int getCurrentFrame() {
        return frameIndex;
    }

    public int getTotalFrames() {
        return 0;
    }

    public abstract void update();

    public void setAnimation(int animIndex) {
    }

    /**
     * Plays animation id, restarting it when reset is set, for loopCount loops (-1 loops
     * forever). Subclasses override this or the three-argument setAnimation; each calls the other
     * here.
     */
    public void play(int id, boolean reset, int loopCount) {
        // If neither method is overridden, play sets the flag, the base setAnimation sees it and
        // returns, so the whole call does nothing.
        if (forwarding) return;
        forwarding = true;
        setAnimation(id, reset, loopCount);
        forwarding = false;
    }

    public void setAnimation(int id, boolean reset, int loopCount) {
        if (forwarding) return;
        forwarding = true;
        play(id, reset, loopCount);
        forwarding = false;
    }

    public void playAnimation(int id, boolean reset, int loopCount) {
        setAnimation(id, reset, loopCount);
    }

    public void updateFrame() {
        update();
    }

    public abstract void deallocate();

    public void dispose() {
    }

    public void reset() {
    }

    public int getWidth() {
        // Bounds are truncated to int; with no bounds the size is 0.
        return bounds != null ? (int) bounds.getWidth() : 0;
    }

    public int getHeight() {
        return bounds != null ? (int) bounds.getHeight() : 0;
    }

    public int getFrameWidth() {
        return getWidth();
    }

    public int getFrameHeight() {
        return getHeight();
    }

    public void addAnimation(SpriteFrame[] newFrames, int animationDuration) {
    }

    public void setFrame(int frameNumber) {
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void updatePosition() {
    }

    public void updateTransform(float posX, float posY, float rotation) {
    }

    public void advance(int time) {
    }

    public void updateWithDelta(int delta) {
    }

    public void refresh(boolean updateBounds) {
    }

    public void refresh() {
        refresh(false);
    }

    public void updateBounds(float px, float py) {
    }

    public void updateAfterResize(boolean viewJustResizedOrCreated) {
    }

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
        if (releasing) return; releasing = true;

        // Each null assignment after a guarded call runs unconditionally, so every reference ends
        // null whether or not it was set.
        if (entity != null)  entity._deallocateClass(); entity = null;

        if (frames != null) SpriteFrame.disposeFrameGroups(frames); frames = null;
        if (spineSkeleton != null)  spineSkeleton.dispose(); spineSkeleton = null;
        if (model3D != null) model3D.reset(); model3D = null;

        // Reached only if every dispose call returned; if one throws, the flag stays true and
        // later calls return without releasing anything.
        releasing = false;
    }
}
