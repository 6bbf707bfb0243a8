/*
 * Captures the back buffer after each drawn frame and writes it, flipped into image row order, as
 * a numbered PNG while the static recording flag is on. startRecording resets the numbering on the
 * shared instance, so a new session starts again at frame000000.png and overwrites older files
 * with the same names. stopRecording only clears the flag.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Saves each frame of the screen as a numbered PNG under screenRecording/ in local storage while
 * recording is on. GameGDX calls paint once a frame, after the frame is drawn.
 */
public class DebugScreenRecorder {
    private static DebugScreenRecorder instance;
    private static boolean recording;

    private int frameNumber;
    private String folder = "screenRecording/";

    public static DebugScreenRecorder getInstance() {
        if (instance == null) instance = new DebugScreenRecorder();
        return instance;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static void startRecording() {
        getInstance().frameNumber = 0;
        recording = true;
    }

    public static void stopRecording() {
        recording = false;
    }

    public void paint(PolygonSpriteBatch batch) {
        if (!recording) return;
        int w = Gdx.graphics.getBackBufferWidth();
        int h = Gdx.graphics.getBackBufferHeight();
        // The whole back buffer is read here, and this pixmap is disposed in the finally block
        // whether or not the write below throws.
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, w, h);
        try {
            // The frame buffer is upside down with respect to the image.
            Pixmap flipped = new Pixmap(w, h, pixmap.getFormat());
            for (int y = 0; y < h; y++) {
                // Copies one row at a time, so frame buffer row y becomes image row h - 1 - y;
                // with h = 720, row 0 lands on row 719.
                flipped.drawPixmap(pixmap, 0, y, w, 1, 0, h - 1 - y, w, 1);
            }
            // Six-digit zero-padded names keep the files in order when sorted by name, so frame 42
            // gives frame000042.png. The counter advances before the write, so a failed write
            // still uses up its number.
            FileHandle file = Gdx.files.local(folder + String.format("frame%06d.png", frameNumber++));
            PixmapIO.writePNG(file, flipped);
            flipped.dispose();
        } finally {
            pixmap.dispose();
        }
    }
}
