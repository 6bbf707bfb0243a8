/*
 * Static hub between the game and the extension layer. It holds the game's GameClientInterface,
 * initialises the button scanner once that interface exists, and runs and draws the scanner each
 * frame while it is enabled. Its key and pointer handlers report whether the input was consumed,
 * which is simply whether an overlay is active. Screen size comes from the client interface when
 * one is set, and otherwise from the libGDX window.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.ext_gamemanager.buttonScanner.ButtonScanner;

/**
 * The extensions' side of the game loop. The game hands over its GameClientInterface and calls in
 * once a frame (onRender, on the GL thread), for the GUI paint and for input; while an extension
 * overlay is active it takes the input and the game's view does not update.
 */
public class ExtensionGDX {

    public static GameClientInterface clientInterface;
    public static ExtensionGDX instance;

    /** An extension overlay is showing and takes the input. */
    private static boolean active = false;
    private static Thread glThread;
    private static boolean initialized = false;

    /** Where the cursor was last put (button scanner selection), in screen coordinates. */
    public static float cursorX, cursorY;

    /** The backend marked this device as a test device. */
    public boolean testDevice = false;

    /** From the game, once its client interface is set. */
    public static void initialize() {
        init();
    }

    /** From the extension manager at start. Safe to call more than once. */
    public static void init() {
        // The instance is made even before the client interface is set, but initialisation waits.
        // Because initialized stays false until then, onRender tries again each frame until
        // clientInterface is non-null.
        if (instance == null) instance = new ExtensionGDX();
        if (initialized || clientInterface == null) return;
        initialized = true;
        // Screen bounds are read before the scanner is reset, and this pair runs only once.
        ButtonScanner.initScreenBounds();
        ButtonScanner.reset();
    }

    public void setTestDevice(boolean testDevice) {
        this.testDevice = testDevice;
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    /** The thread that renders, recorded on the first frame. */
    public static Thread getGlThread() {
        return glThread;
    }

    public static int getScreenWidth() {
        return clientInterface != null ? clientInterface.getScreenWidth() : Gdx.graphics.getWidth();
    }

    public static int getScreenHeight() {
        return clientInterface != null ? clientInterface.getScreenHeight() : Gdx.graphics.getHeight();
    }

    /**
     * Called at the start of each frame. Records the GL thread and runs the button scanner.
     */
    public static void onRender(long mainThreadId) {
        Thread current = Thread.currentThread();
        // The thread is recorded once, and only when a frame runs on the thread whose id the
        // caller passes as the main thread.
        if (glThread == null && current.getId() == mainThreadId) glThread = current;
        if (!initialized) init();
        if (initialized && ButtonScanner.enabled) ButtonScanner.update();
    }

    public static void paintGUI(PolygonSpriteBatch batch) {
        if (initialized && ButtonScanner.enabled) ButtonScanner.drawDebug(batch);
    }

    /** True when the key was taken by an active extension overlay. */
    public static boolean onKeyPressed(int keyCode) {
        // The key code is not examined: every key is consumed while an overlay is active and
        // passed on otherwise.
        return active;
    }

    public static boolean onKeyReleased(int keyCode) {
        return active;
    }

    public static boolean onPointerPressed(int pointer, int x, int y) {
        return active;
    }

    public static boolean onPointerReleased(int pointer, int x, int y) {
        return active;
    }

    /** Puts the scanner's cursor on a screen point (the selected button's centre). */
    public static void setCursorPosition(float x, float y) {
        cursorX = x;
        cursorY = y;
    }
}
