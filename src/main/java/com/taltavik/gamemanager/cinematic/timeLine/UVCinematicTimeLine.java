/*
 * Animates the texture coordinates of each entity face toward the current keyframe's faceStates,
 * matching face for face and vertex for vertex, so the two must agree in count and layout. Mode 0
 * steps toward the target, scaled by frame time and timeline speed; mode 1 jumps on the frame
 * before the keyframe; any other mode leaves UVs unchanged.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class UVCinematicTimeLine extends CinematicTimeLine {
  public UVCinematicTimeLine() {
    type = TimeLineType.UV;
  }

  @Override
  public void applyToEntity(Entity e, int cFrame) {
    float dU, dV;
    PolygonFace[] faceArr = e.getFaces();

    if (faceArr == null) {
      GameError.showError("FACES NOT FOUND FOR actor " + e.name);
      return;
    }

    // Example: deltaTime 0.5 and speed 2 give 1, a full step.
    float scaleFactor = e.deltaTime * e.currentEntityTimeLineManager.speed;

    for (int fCntr = 0; fCntr < faceArr.length; fCntr++) {
      // each vertex takes 5 floats, the UV pair sits at offsets 3 and 4
      for (int tCntr = 0; tCntr < faceArr[fCntr].vertices.length; tCntr += 5) {
        switch (mode) {
          // step towards the key frame each frame
          case 0:
            dU = faceArr[fCntr].vertices[tCntr + 3];
            dV = faceArr[fCntr].vertices[tCntr + 4];


            dU = (currentKeyFrame.faceStates[fCntr].vertices[tCntr + 3] - dU) / Math.abs(currentKeyFrame.frameIndex - cFrame);
            dV = (currentKeyFrame.faceStates[fCntr].vertices[tCntr + 4] - dV) / Math.abs(currentKeyFrame.frameIndex - cFrame);

            // At cFrame -1 or 1800 the unscaled step is applied instead.
            if (cFrame == -1 || cFrame == 900 * 2) {
              faceArr[fCntr].setUV(
                      tCntr,
                      faceArr[fCntr].vertices[tCntr + 3] + dU,
                      faceArr[fCntr].vertices[tCntr + 4] + dV
              );
            } else {
              faceArr[fCntr].setUV(
                      tCntr,
                      faceArr[fCntr].vertices[tCntr + 3] + (dU * scaleFactor),
                      faceArr[fCntr].vertices[tCntr + 4] + (dV * scaleFactor)
              );
            }
            break;

          // jump to the key frame on the frame before it
          case 1:
            if (cFrame == (currentKeyFrame.frameIndex - 1)) {
              // For entities that move with the player only U jumps to the keyframe value and V
              // keeps its current value.
              if (e.moveWithPlayer) faceArr[fCntr].setUV(tCntr, currentKeyFrame.faceStates[fCntr].vertices[tCntr + 3], faceArr[fCntr].vertices[tCntr + 4]);
              else {
                faceArr[fCntr].setUV(tCntr, currentKeyFrame.faceStates[fCntr].vertices[tCntr + 3], currentKeyFrame.faceStates[fCntr].vertices[tCntr + 4]);
              }

            }
            break;
        }
      }
    }
  }

  @Override
  public void resetCurrentKeyFrame() {
    currentKeyFrame = keyFrames[0];
  }
}
