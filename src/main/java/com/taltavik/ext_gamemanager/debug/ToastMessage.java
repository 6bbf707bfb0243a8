package com.taltavik.ext_gamemanager.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

/**
 * A single toast message with a timestamp, message text, and display position.
 */
class ToastMessage {
    public String message;
    public long startTime;
    public int durationMs;
    public int x;
    public int y;
    public int alpha;

    /**
     * Draws the toast and updates its alpha transparency.
     *
     * @param g2d   Rendering context
     * @param index Index for vertical stacking
     * @return true if the toast's duration has expired
     */
    public boolean drawAndUpdate(PolygonSpriteBatch g2d, int index) {
        // Elapsed time is measured against the toast's own start, so each toast expires on its own
        // schedule.
        long elapsedTime = PlatformService.getTimeMillis() - startTime;

        // The expiry check comes before drawing, so an expired toast is never drawn and the caller
        // can drop it on a true result.
        if (elapsedTime > durationMs) {
            return true; // Expired, ready for removal
        }

        // Each index step moves the toast up by 0.8 of a font height, so later toasts stack above
        // earlier ones.
        Bitmap.drawStringScaledColored(g2d, message, x, y - (Bitmap.getFontHeight() * index * 0.8f), 255, 100, 0, alpha, 0.8f);

        // Alpha is computed after the draw, so each frame uses the previous frame's value. For
        // example, durationMs 2000 and elapsed 500 gives (1 - 0.25) * 255 = 191.
        alpha = (int) ((1 - (float) elapsedTime / durationMs) * 255);
        return false;
    }
}
