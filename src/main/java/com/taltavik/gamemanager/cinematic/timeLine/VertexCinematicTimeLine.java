/*
 * Moves the position pair of every vertex in each entity face toward the matching vertex in the
 * current keyframe's faceStates, so those must agree in count and layout. Mode 0 steps by the
 * absolute frame distance, mode 1 jumps on the frame before the keyframe, and any other mode steps
 * by the signed distance.
 */
package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonFace;

public class VertexCinematicTimeLine extends CinematicTimeLine {
  public VertexCinematicTimeLine() {
    type = TimeLineType.VERTEX;
  }

  @Override
  public void applyToEntity(Entity e, int cFrame) {
    float dX, dY;

    PolygonFace[] faceArr = e.getFaces();

    if (faceArr == null) {
      GameError.showError("FACES NOT FOUND FOR actor " + e.name);
      return;
    }

    for (int fCntr = 0; fCntr < faceArr.length; fCntr++) {
      // each vertex takes 5 floats, the position pair sits at offsets 0 and 1
      for (int tCntr = 0; tCntr < faceArr[fCntr].vertices.length; tCntr += 5) {
        switch (mode) {
          // step towards the key frame each frame
          case 0:
            dX = faceArr[fCntr].vertices[tCntr];
            dY = faceArr[fCntr].vertices[tCntr + 1];


            // Example: x 4, target 10, frameIndex 5, cFrame 2 gives 6 / 3 = 2, so x becomes 6.
            dX = (currentKeyFrame.faceStates[fCntr].vertices[tCntr] - dX) / Math.abs(currentKeyFrame.frameIndex - cFrame);
            dY = (currentKeyFrame.faceStates[fCntr].vertices[tCntr + 1] - dY) / Math.abs(currentKeyFrame.frameIndex - cFrame);

            faceArr[fCntr].setVertexPosition(
                    tCntr,
                    faceArr[fCntr].vertices[tCntr] + dX,
                    faceArr[fCntr].vertices[tCntr + 1] + dY
            );
            break;

          // jump to the key frame on the frame before it
          case 1:
            if (cFrame == (currentKeyFrame.frameIndex - 1)) {
              faceArr[fCntr].setVertexPosition(tCntr, currentKeyFrame.faceStates[fCntr].vertices[tCntr], currentKeyFrame.faceStates[fCntr].vertices[tCntr + 1]);
            }
            break;

          // linear step towards the key frame, applied in any other mode
          default:
        dX = faceArr[fCntr].vertices[tCntr];
        dY = faceArr[fCntr].vertices[tCntr + 1];

        // Unlike mode 0, the divisor keeps its sign, so once cFrame is past frameIndex the step's
        // sign is reversed.
        dX += ((currentKeyFrame.faceStates[fCntr].vertices[tCntr] - dX) / (currentKeyFrame.frameIndex - cFrame));
        dY += ((currentKeyFrame.faceStates[fCntr].vertices[tCntr + 1] - dY) / (currentKeyFrame.frameIndex - cFrame));

        faceArr[fCntr].setVertexPosition(tCntr, dX, dY);
        }
      }
    }
  }

  @Override
  public void resetCurrentKeyFrame() {
    currentKeyFrame = keyFrames[0];
  }
}
