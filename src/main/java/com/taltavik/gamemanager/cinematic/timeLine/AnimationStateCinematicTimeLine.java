/*
 * Switches the entity's animation on the frame just before the current keyframe, passing that
 * keyframe's animationLoop, animationFlag and easingType to setAnimation.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;

public class AnimationStateCinematicTimeLine extends CinematicTimeLine {
    public AnimationStateCinematicTimeLine() {
        type = TimeLineType.ANIMATION;
    }

    @Override
    public void applyToEntity(Entity e, int cFrame) {
        KeyFrame cKF = currentKeyFrame;

        if (cFrame == (cKF.frameIndex - 1)) {
            e.animation.setAnimation(cKF.animationLoop, cKF.animationFlag, cKF.easingType);
        }
    }

    @Override
    public void resetCurrentKeyFrame() {
        currentKeyFrame = keyFrames[0];
    }
}
