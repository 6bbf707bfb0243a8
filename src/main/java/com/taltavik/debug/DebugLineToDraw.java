/*
 * A timed debug line. The deadline is fixed at construction in wall-clock milliseconds, and the
 * owner polls isFinished and calls paint with an offset until then.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;

/**
 * A line in world space that the gameplay view draws for a while, e.g. from a switch to what it
 * activates. It is finished once its duration (seconds) has passed.
 */
public class DebugLineToDraw {
    public float startX, startY, endX, endY;
    public ColorRGBA color = ColorRGBA.WHITE;
    public int thickness = 2;

    private final long endTime;

    public DebugLineToDraw(float durationSeconds) {
        // Example: 1.5 s becomes 1500 ms past now. Fractions of a millisecond are truncated, and a
        // zero or negative duration is finished at once.
        endTime = System.currentTimeMillis() + (long) (durationSeconds * 1000);
    }

    public boolean isFinished() {
        return System.currentTimeMillis() >= endTime;
    }

    public void paint(PolygonSpriteBatch batch, Point offset) {
        // The offset is passed on to Bitmap.drawLineWithOffset along with the colour components
        // stored in color.
        Bitmap.drawLineWithOffset(batch, startX, startY, endX, endY, thickness, color.red, color.green, color.blue, color.alpha, offset);
    }
}
