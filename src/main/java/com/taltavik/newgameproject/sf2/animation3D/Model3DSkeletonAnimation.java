/*
 * Adapts the game's Animation interface to a Model3DSkeleton. play switches animations by id only
 * when the requested state changes or a reset is asked. update and setOffset rebuild the model
 * transform from the entity as translation, then rotations about X, Y and Z, then scale, and step
 * the skeleton. When the skeleton reports a finished play and the loop count is not -1, the entity
 * is told that the current state completed.
 */
package com.taltavik.newgameproject.sf2.animation3D;

import com.taltavik.gamemanager.Animation;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.decorations.SkeletonResources;

public class Model3DSkeletonAnimation extends Animation {

    public Model3DSkeletonAnimation(Entity entity, SkeletonResources resources){
        this.entity = entity;
        spineSkeleton = new Model3DSkeleton(entity, resources);
    }

    @Override
    public int getTotalFrames() {
        return (int) ((Model3DSkeleton) spineSkeleton).getStartFrame();
    }

    @Override
    public int getCurrentFrame() {
        return (int) ((Model3DSkeleton) spineSkeleton).getEndFrame();
    }

    @Override
    public void setSpeed(float speed) {
        ((Model3DSkeleton) spineSkeleton).updateMixing(speed);
    }

    @Override
    public void play(int animationStateValue, boolean requestPlayReset, int loopCount) {

        // frameIndex holds the last requested animation id, so repeated calls with the same id
        // keep the current play running instead of restarting it.
        if (frameIndex != animationStateValue || requestPlayReset) {
            spineSkeleton.setAnimation(animationStateValue, loopCount);
            this.loopCount = loopCount;
        }

        frameIndex = animationStateValue;
    }

    @Override
    public void setAnimation(int loopCount) {
        // Only records the loop count; no animation is restarted.
        this.loopCount = loopCount;
        spineSkeleton.loopCount = loopCount;
    }

    @Override
    public void update() {
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.setToTranslation(entity.position.x, entity.position.y, entity.position.z);

        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(1, 0, 0, entity.rotationX);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(0, 1, 0,entity.rotationY);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(0, 0, 1,entity.rotation);

        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());


        // isReady is evaluated first, so the animation advances every frame even for endless
        // plays; only finite plays (loopCount above -1) pass completion to the entity.
        if (spineSkeleton.isReady() && loopCount > -1) {
            entity.animationStateComplete(frameIndex);
        }
    }

    @Override
    public void setOffset(float offsetX, float offsetY, float rotation) {
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.setToTranslation(offsetX, offsetY, entity.position.z);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(1, 0, 0, entity.rotationX);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(0, 1, 0,entity.rotationY);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.rotate(0, 0, 1,rotation);
        ((Model3DSkeleton) spineSkeleton).modelInstance.transform.scale(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());

        // Same steps as update, but X, Y and the Z roll come from the arguments instead of the
        // entity.
        if (spineSkeleton.isReady() && loopCount > -1) {
            entity.animationStateComplete(frameIndex);
        }
    }

    @Override
    public void deallocate() {

    }
}
