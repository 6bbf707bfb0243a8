/*
 * Drives the entity's scale toward the current keyframe's startX and startY, with mode choosing a
 * per-frame step, a jump, or bezier interpolation. The sign of startX sets the facing, so a
 * negative X flips the entity, while the jump and step paths pass only absolute values to
 * setScale.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.KeyFrame;

public class ScaleCinematicTimeLine extends CinematicTimeLine {
  public ScaleCinematicTimeLine() {
    type = TimeLineType.SCALE;
  }

  @Override
  public void applyToEntity(Entity e, int cFrame) {
    KeyFrame cKF = currentKeyFrame;
    float sX, sY;
    float dX, dY;
    float val;

    switch (mode) {
      // step towards the key frame each frame
      case 0:
        sX = e.getScaleX();
        sY = e.getScaleY();

        // Works on magnitudes, e.g. target 2 (or -2), current 1, frameIndex 12, cFrame 8 gives 1 /
        // 4 = 0.25, so the scale becomes 1.25.
        dX = (Math.abs(cKF.startX) - Math.abs(sX)) / Math.abs(cKF.frameIndex - cFrame);
        dY = (Math.abs(cKF.startY) - Math.abs(sY)) / Math.abs(cKF.frameIndex - cFrame);

        e.setFacing(Utility.signNonZero(currentKeyFrame.startX));

        e.setScale(
                Math.abs(sX + dX),
                Math.abs(sY + dY)
        );
        break;

      // jump to the key frame on the frame before it
      case 1:
        if (cFrame == (cKF.frameIndex - 1)) {
          e.setFacing(Utility.signNonZero(cKF.startX));
          e.setScale(Math.abs(currentKeyFrame.startX), Math.abs(currentKeyFrame.startY));
        }
        break;

      // interpolate between the previous and the current key frame
      case 2:
        if (previousKeyFrame != null && previousKeyFrame.frameIndex != currentKeyFrame.frameIndex) {
          sX = e.getScaleX();
          sY = e.getScaleY();

          // Fraction of the span between the two keyframes; interpolate returns an absolute scale,
          // which the subtraction below turns into a delta.
          val = (float) (cFrame - previousKeyFrame.frameIndex) / (float) (cKF.frameIndex - previousKeyFrame.frameIndex);

          // Reads the previous keyframe's outgoing handles and the current one's incoming handles,
          // so both need points here.
          dX = interpolate(val,previousKeyFrame.frameIndex,previousKeyFrame.startX, previousKeyFrame.points[0][2], previousKeyFrame.points[0][3], cKF.points[0][0], cKF.points[0][1], cKF.frameIndex, cKF.startX);
          dY = interpolate(val,previousKeyFrame.frameIndex,previousKeyFrame.startY, previousKeyFrame.points[1][2], previousKeyFrame.points[1][3], cKF.points[1][0], cKF.points[1][1], cKF.frameIndex, cKF.startY);

          dX -= sX;
          dY -= sY;

          e.setFacing(Utility.signNonZero(currentKeyFrame.startX));

          // Unlike modes 0 and 1, the interpolated scale is passed without Math.abs.
          e.setScale(
                  sX + dX,
                  sY + dY
          );
        }
        break;
    }
  }

  @Override
  public void resetCurrentKeyFrame() {
    currentKeyFrame = keyFrames[0];
  }
}
