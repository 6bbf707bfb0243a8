/*
 * Static global debug state plus a lazily created instance. Once per frame, update and paint run
 * over the active DebugViews and then drive DebugFreeScroller and DebugScreenDisplay, while the
 * instance methods fan input out to the same views. Every print-like method ends in print(msg,
 * category), so the debugMode check and the logLevel mask apply to all of them. Nothing here is
 * synchronized.
 */
package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * Debug switches and logging. The switches are read all over the game; Game turns debug mode on
 * for builds that are not release builds. Log lines carry a category bit (1 general, 2 warnings and
 * errors, 4 missing content, 8 render, 16 verbose, 32 sound, 64 loading, 128 other) and are printed
 * only while debug mode is on and their bit is set in logLevel.
 *
 * The one instance receives the input and GUI paint that GameManager hands on to the debug tools
 * (the active DebugViews, such as the entity editor).
 */
public class Debug {

    /**
     * Each constant is a single bit, so categories can be combined in logLevel and tested with &.
     */
    public static final short LOG_GENERAL = 1;
    public static final short LOG_ERROR = 2;
    public static final short LOG_MISSING = 4;
    public static final short LOG_RENDER = 8;
    public static final short LOG_VERBOSE = 16;
    public static final short LOG_SOUND = 32;
    public static final short LOG_LOADING = 64;

    /** Bit mask of the log categories that are printed. */
    public static int logLevel = 0xFF;

    /** Debug mode: debug menus, debug values and logging. */
    public static boolean debugMode = false;
    /** Debug drawing of gameplay objects (overlays, on-screen info, editor hooks on the desktop). */
    public static boolean enabled = false;
    /** Debug drawing of the map: entity bounds, names and properties, timing values. */
    public static boolean debugEnabled = false;
    public static boolean debugDraw = false;

    // Cheats
    public static boolean godMode = false;
    public static boolean infiniteJumps = false;
    public static boolean infiniteAmmo = false;
    public static boolean highDamageMode = false;
    public static boolean maxBulletLevel = false;
    public static boolean debugDamage = false;

    // What is drawn
    public static boolean showBounds = false;
    public static boolean showCollisionBounds = false;
    public static boolean showCollisionPolys = false;
    public static boolean showGrid = false;
    public static boolean showEntityNames = false;
    public static boolean showEntityInfo = false;
    public static boolean showEntityProperties = false;
    public static boolean showObjectNames = false;
    public static boolean showDebugPoints = false;
    public static boolean drawDebugBounds = false;
    public static boolean showDebugText = false;
    public static boolean showSpawnPoints = false;
    public static boolean showRespawnPoints = false;
    public static boolean showRespawnDebug = false;
    public static boolean showTrail = false;
    public static boolean recordTrail = false;
    public static boolean showParticleCount = false;
    public static boolean showCamShakeCaptions = false;
    public static boolean hideStateInfo = false;
    public static boolean hideGameplayEntities = false;
    public static boolean translucentPolygons = false;

    /** Tags of the debug values shown this frame, read by the gameplay view. */
    public static String[] tags = new String[0];

    /** Polygons culled this frame, shown on the debug display. */
    public static int culledPolygons;
    /** How often a breakpoint spot was passed; a place to put a debugger breakpoint. */
    public static int breakpointHits;

    /**
     * Created by getInstance and dropped by reset, so the first getInstance after a reset returns
     * a fresh object.
     */
    private static Debug instance;

    public static Debug getInstance() {
        if (instance == null) instance = new Debug();
        return instance;
    }

    /** Turns debug mode on, with its display. */
    public static void enableDebugMode() {
        debugMode = true;
        // Turns on value gathering in DebugScreenDisplay, not drawing; visible still has to be
        // switched on, e.g. with F5.
        DebugScreenDisplay.enabled = true;
    }

    /** Puts the debug state back as at start, for a new session. */
    public static void reset() {
        // Switch flags such as debugMode, the cheats and logLevel are left untouched; only
        // counters, tags, the free camera and the display are reset.
        instance = null;
        culledPolygons = 0;
        breakpointHits = 0;
        tags = new String[0];
        DebugFreeScroller.stop();
        DebugScreenDisplay.reset();
    }

    public static void update() {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            if (view.active) view.update();
        }
        // The count gathered through onPolygonCulled since the last update is published and then
        // zeroed. A frame with no culls leaves the previous value on display.
        if (culledPolygons > 0) DebugScreenDisplay.setDebugValue("culledPolygons", culledPolygons);
        culledPolygons = 0;
        // Before the Gdx graphics are initialised the frame time is taken as 0, so the scroller
        // does not move.
        DebugFreeScroller.update(Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0);
        DebugScreenDisplay.update();
        // tags reflects the values after this update, including the counters that
        // DebugScreenDisplay.update just added.
        tags = DebugScreenDisplay.getValueTags();
    }

    /** World paint: the active debug tools, then the debug display. */
    public static void paint(PolygonSpriteBatch batch) {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            if (view.active) view.paint(batch, Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0);
        }
        // The display is drawn after the views, so it is batched on top of them.
        DebugScreenDisplay.paint(batch);
    }

    public static void onPolygonCulled() {
        culledPolygons++;
    }

    public static void breakPoint() {
        breakpointHits++;
    }

    public static void breakpoint() {
        // Alias with different capitalisation.
        breakPoint();
    }

    // ---------------------------------------------------------------- logging

    public static void print(String msg) {
        print(msg, LOG_GENERAL);
    }

    public static void print(String msg, short category) {
        // Example: with logLevel 0xFF every category passes; with logLevel 2 (LOG_ERROR), a
        // LOG_RENDER line is dropped because 2 & 8 is 0. Nothing prints while debugMode is off,
        // whatever the mask.
        if (!debugMode || (logLevel & category) == 0) return;
        System.out.println(msg);
    }

    public static void log(String msg) {
        print(msg, LOG_GENERAL);
    }

    /**
     * log and the two-argument variants below all pass straight to print and differ only in name.
     */
    public static void log(String msg, short category) {
        print(msg, category);
    }

    public static void logLevel(String msg, short category) {
        print(msg, category);
    }

    public static void logWithLevel(String msg, short category) {
        print(msg, category);
    }

    public static void printWithLevel(String msg, short category) {
        print(msg, category);
    }

    public static void printWithPriority(String msg, short category) {
        print(msg, category);
    }

    public static void printFiltered(String msg, short category) {
        print(msg, category);
    }

    public static void logFiltered(String msg, short category) {
        print(msg, category);
    }

    public static void logCategory(String msg, short category) {
        print(msg, category);
    }

    public static void logWithTag(String msg, short category) {
        print(msg, category);
    }

    public static void v(String msg, short category) {
        print(msg, category);
    }

    /**
     * w, warn and warning all print under LOG_ERROR.
     */
    public static void w(String msg) {
        print(msg, LOG_ERROR);
    }

    public static void warn(String msg) {
        print(msg, LOG_ERROR);
    }

    public static void warning(String msg) {
        print(msg, LOG_ERROR);
    }

    public static void printRender(String msg) {
        print(msg, LOG_RENDER);
    }

    /** Prints with ANSI colours (foreground and background escape codes), then resets them. */
    public static void printColored(String msg, short category, String foreground, String background) {
        // The codes are joined into the message before print, so the debugMode and category
        // filters still apply; a terminal without ANSI support shows them as raw characters.
        print(foreground + background + msg + "\u001b[0m", category);
    }

    /** Exceptions are always reported, with where they were caught. */
    public static void logException(String where, Throwable t) {
        // Unlike print, this ignores debugMode and logLevel. A null Throwable prints as "null" and
        // no stack trace follows.
        System.err.println("Exception in " + where + ": " + t);
        if (debugMode && t != null) t.printStackTrace();
    }

    // ---------------------------------------------------------------- input and GUI

    public void onGameEvent(int eventId, String text) {
    }

    /** F5 shows or hides the debug display, F6 clears its values and messages, F7 turns the free camera on or off. */
    public void keyPressed(int keyCode, int playerId) {
        // Keys do nothing outside debug mode.
        if (!debugMode) return;
        if (keyCode == Input.Keys.F5) {
            // Toggles only drawing; gathering is still governed by DebugScreenDisplay.enabled.
            DebugScreenDisplay.visible = !DebugScreenDisplay.visible;
        } else if (keyCode == Input.Keys.F6) {
            // Also drops the timed messages.
            DebugScreenDisplay.clearDebugValues();
        } else if (keyCode == Input.Keys.F7) {
            DebugFreeScroller.toggle();
        }
    }

    public void keyReleased(int keyCode, int playerId) {
    }

    public void pointerPressed(int pointer, int x, int y) {
        // The loop does not stop early, so every active view receives the press in list order.
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            if (view.active) view.pointerPressed(pointer, x, y);
        }
    }

    public void pointerDragged(int pointer, int x, int y) {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            // Drag events reach views without the pointer id or position.
            if (view.active) view.pointerDragged();
        }
    }

    public void pointerReleased(int pointer, int x, int y) {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            if (view.active) view.pointerReleased(pointer, x, y);
        }
    }

    public void onActivityResult(int requestCode, int returnCode) {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            // Views receive null as the third argument here.
            if (view.active) view.onActivityResult(requestCode, returnCode, null);
        }
    }

    public void handleSwipe(int direction, int pointerId) {
    }

    public void paintGUI(PolygonSpriteBatch batch) {
        for (int i = 0; i < DebugView.views.size(); i++) {
            DebugView view = DebugView.views.get(i);
            if (view.active) view.paintGUI(batch);
        }
        // Timed messages need only debug mode, not enabled or visible; addMessage already refuses
        // them outside debug mode.
        if (debugMode) DebugScreenDisplay.paintMessages(batch);
    }
}
