/*
 * Moves the entity's position toward the current keyframe's startX, startY and startZ, with mode
 * choosing a per-frame step, a jump, or bezier interpolation. Each Z change is also written to
 * drawOrder, so depth and draw order stay equal. The step and interpolation paths report the
 * applied delta through onCinematicPositionChanged; the jump path does not.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;

public class LocationCinematicTimeLine extends CinematicTimeLine {
  public LocationCinematicTimeLine() {
    type = TimeLineType.LOCATION;
  }

  @Override
  public void applyToEntity(Entity e, int cFrame) {
    KeyFrame cKF = currentKeyFrame;
    float x, y, z;
    float dX, dY, dZ;

    switch (mode) {
      // step towards the key frame each frame
      case 0:
        x = e.position.x;
        y = e.position.y;
        z = e.position.z;

        // Each call covers an equal share of what is left, e.g. x 10, target 40, frameIndex 10,
        // cFrame 7 gives 30 / 3 = 10, so x reaches 40 by frameIndex.
        dX = (cKF.startX - x) / Math.abs(cKF.frameIndex - cFrame);
        dY = (cKF.startY - y) / Math.abs(cKF.frameIndex - cFrame);
        dZ = (cKF.startZ - z) / Math.abs(cKF.frameIndex - cFrame);

        e.position.x += dX;
        e.position.y += dY;

        e.drawOrder = e.position.z += dZ;

        e.onCinematicPositionChanged(dX, dY, dZ);

        break;

      // jump to the key frame on the frame before it
      case 1:
        // Sets the values directly and does not call onCinematicPositionChanged.
        if (cFrame == (cKF.frameIndex - 1)) {
          e.position.x = cKF.startX;
          e.position.y = cKF.startY;

          e.position.z = e.drawOrder = cKF.startZ;
        }
        break;
      // interpolate between the previous and the current key frame
      case 2:
        if (previousKeyFrame != null && previousKeyFrame.frameIndex != currentKeyFrame.frameIndex) {
          x = e.position.x;
          y = e.position.y;

          if (cKF.points != null) {
            // Fraction of the span between keyframes, e.g. previous 0, current 20, cFrame 5 gives
            // 0.25.
            float val = (float) (cFrame - previousKeyFrame.frameIndex) / (float) (cKF.frameIndex - previousKeyFrame.frameIndex);
            // interpolate returns an absolute coordinate from the previous keyframe's outgoing
            // handle and the current one's incoming handle; subtracting the position below turns
            // it into a delta, and Z is left unchanged on this path.
            dX = interpolate(val,previousKeyFrame.frameIndex,previousKeyFrame.startX, previousKeyFrame.points[0][2], previousKeyFrame.points[0][3], cKF.points[0][0], cKF.points[0][1], cKF.frameIndex, cKF.startX);
            dY = interpolate(val,previousKeyFrame.frameIndex,previousKeyFrame.startY, previousKeyFrame.points[1][2], previousKeyFrame.points[1][3], cKF.points[1][0], cKF.points[1][1], cKF.frameIndex, cKF.startY);
            dX -= x;
            dY -= y;
            e.position.x += dX;
            e.position.y += dY;
            e.onCinematicPositionChanged(dX, dY, 0);
          } else {
            z = e.position.z;
            dX = (cKF.startX - x) / Math.abs(cKF.frameIndex - cFrame);
            dY = (cKF.startY - y) / Math.abs(cKF.frameIndex - cFrame);
            dZ = (cKF.startZ - z) / Math.abs(cKF.frameIndex - cFrame);
            e.position.x += dX;
            e.position.y += dY;
            e.drawOrder = e.position.z += dZ;
            e.onCinematicPositionChanged(dX, dY, dZ);
          }
        }
        break;
    }
  }

  @Override
  public void resetCurrentKeyFrame() {
    currentKeyFrame = keyFrames[0];
  }
}
