/*
 * An Animation that drives a 3D model instead of frames. play selects a model animation by the
 * name PlatformService.getHashedString gives for the index. update copies the entity's position
 * and scale into the model's transform and reports completion to the entity. The frame count and
 * current frame are read from the height and width of bounds2.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.taltavik.platform.PlatformService;


public class Model3DAnimation extends Animation {
    public BoundingBox bounds2;

    public boolean isDeallocating = false;

    @Override
    public void releaseResources() {
        if (isDeallocating)
            return;
        isDeallocating = true;

        bounds2 = null;

        super.releaseResources();

        isDeallocating = false;
    }

    @Override
    public int getTotalFrames() {
        return (int) bounds2.getHeight();
    }

    @Override
    public int getCurrentFrame() {
        return (int) bounds2.getWidth();
    }

    @Override
    public void deallocate() {

        model3D = null;
    }

    @Override
    public void play(int index, boolean changeOnlyIfDifferent, int loopNow) {

        // The model animation is restarted unless the index is unchanged and changeOnlyIfDifferent
        // is false. In that one case nothing is replayed, though frameIndex is still stored.
        if ((frameIndex == index && changeOnlyIfDifferent) || frameIndex != index) {
            model3D.setAnimation(PlatformService.getHashedString(index), loopNow);
            this.loopCount = loopNow;
        }
        frameIndex = index;

    }


    @Override
    public void setAnimation(int loopNow) {
        this.loopCount = loopNow;
    }

    @Override
    public void update() {
        // setToTranslation first resets the matrix, so the rotation and scale that follow are
        // applied fresh on each update instead of accumulating. Scaling after translating scales
        // the model around its own origin rather than around the world origin.
        model3D.modelInstance.transform.setToTranslation(entity.position.x, entity.position.y, entity.position.z);
        model3D.modelInstance.transform.rotate(0, 0, 1, 0);
        model3D.modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());

        // A loopCount below zero suppresses the completion callback.
        if (model3D.animationFinished && loopCount > -1) {
            entity.animationStateComplete(frameIndex);
        }
    }


}
