/*
 * All state is static and shared. Game code feeds values, entries, messages and counters from
 * anywhere, Debug.update calls update once a frame to turn counters into values and drop expired
 * messages, and Debug.paint and paintGUI do the drawing. Values and entries sit in
 * insertion-ordered maps guarded by the class lock, while messages have their own lock so the
 * unsynchronized paintMessages can read them. Values persist across frames until overwritten or
 * cleared by F6, clearFrameData or reset.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * On-screen debug overlay: named values that the game sets each frame, timed messages, counters
 * of what was updated, and shapes to draw. Values are gathered only while enabled; they are drawn
 * only while visible as well. Messages are drawn whenever debug mode is on.
 */
public class DebugScreenDisplay {

    /** Values and tracking are gathered. */
    public static boolean enabled = false;
    /** The value list is drawn. */
    public static boolean visible = false;
    /** True while the overlay was drawn in the last frame: other debug text then stays off. */
    public static boolean isShowing = false;
    /** Bitmap adds up the pixels and texture area it fills. */
    public static boolean pixelFillEnabled = false;

    // Per frame counters
    public static int updateCount;
    /**
     * This class never zeroes updateCount, paintCount or updatedEntityCount; update resets only
     * updatedCount, skeletonUpdateCount and the particle counters.
     */
    public static int paintCount;
    /**
     * Shown as bulletUpdates by update.
     */
    public static int updatedCount;
    public static int updatedEntityCount;
    public static int skeletonUpdateCount;
    public static int particleCount;
    public static int particleUpdates;

    /**
     * Queued sprites. paint empties this queue on every call, even when nothing is shown, so
     * entries never carry over to the next frame.
     */
    public static Array<DebugDrawable> debugDrawables = new Array<DebugDrawable>();
    public static ArrayList<String> collisionPairs = new ArrayList<String>();
    public static ArrayList<String> activeEntityLog = new ArrayList<String>();
    public static ArrayList<String> updatedEntityLog = new ArrayList<String>();
    private static final ArrayList<String> skeletonUpdates = new ArrayList<String>();
    private static final ArrayList<String> bulletLog = new ArrayList<String>();

    /**
     * Insertion order is draw order, and putting an existing key again keeps its place.
     */
    private static final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
    /**
     * Drawn after the values in cyan; clearDebugValues leaves these in place.
     */
    private static final LinkedHashMap<String, String> entries = new LinkedHashMap<String, String>();
    /**
     * Guarded by its own monitor rather than the class lock.
     */
    private static final ArrayList<Message> messages = new ArrayList<Message>();

    /**
     * Created on first use by getFont; reset sets it to null, so the next paint builds a new one.
     */
    private static BitmapFont font;

    private static class Message {
        final String text;
        final long endTime;
        final Color color;

        Message(String text, long duration, Color color) {
            this.text = text;
            // Wall-clock deadline; update removes the message once the current time reaches it.
            this.endTime = System.currentTimeMillis() + duration;
            this.color = color;
        }
    }

    // ---------------------------------------------------------------- values

    public static synchronized void addValue(String key, Object value) {
        // Ignored while disabled. The value becomes text at once, e.g. 3.5f becomes "3.5" and null
        // becomes "null".
        if (!enabled) return;
        values.put(key, String.valueOf(value));
    }

    /**
     * This alias and the next four reach addValue unchanged.
     */
    public static void setDebugValue(String key, Object value) {
        addValue(key, value);
    }

    public static void addDebugValue(String key, Object value) {
        addValue(key, value);
    }

    public static void showValue(String key, Object value) {
        addValue(key, value);
    }

    public static void watch(String key, Object value) {
        addValue(key, value);
    }

    public static void addDebugText(String key, Object value) {
        addValue(key, value);
    }

    /** A value shown above the others. */
    public static synchronized void addDebugHeader(String key, Object value) {
        if (!enabled) return;
        // Removing the key first lets an existing header move to the top.
        values.remove(key);
        // LinkedHashMap cannot insert at the front, so the map is rebuilt with the key first and a
        // copy of the rest in order. Example: {a, b} with header h becomes {h, a, b}.
        LinkedHashMap<String, String> rest = new LinkedHashMap<String, String>(values);
        values.clear();
        values.put(key, String.valueOf(value));
        values.putAll(rest);
    }

    public static synchronized void clearDebugValues() {
        values.clear();
        // The messages lock is taken inside the class lock, the same order that update uses.
        synchronized (messages) {
            messages.clear();
        }
    }

    /** Names of the values currently held. */
    public static synchronized String[] getValueTags() {
        // Returns a copy, so the caller can hold it while the map changes; it is empty when no
        // values are set.
        return values.keySet().toArray(new String[0]);
    }

    // ---------------------------------------------------------------- entries that live until removed

    public static synchronized void addEntry(String key, String value) {
        // Entries go only through removeEntry, clearFrameData or reset.
        if (!enabled) return;
        entries.put(key, value);
    }

    public static synchronized void removeEntry(String key) {
        entries.remove(key);
    }

    // ---------------------------------------------------------------- timed messages

    public static void showMessage(String text, int durationMillis) {
        // The public message variants differ only in colour: white, or orange for warnings.
        addMessage(text, durationMillis, Color.WHITE);
    }

    public static void addMessage(String text, int durationMillis) {
        addMessage(text, durationMillis, Color.WHITE);
    }

    public static void showDebugText(String text, int durationMillis) {
        addMessage(text, durationMillis, Color.WHITE);
    }

    public static void addText(String text, int durationMillis) {
        addMessage(text, durationMillis, Color.WHITE);
    }

    public static void showWarning(String text, int durationMillis) {
        addMessage(text, durationMillis, Color.ORANGE);
    }

    private static void addMessage(String text, int durationMillis, Color color) {
        // Dropped outside debug mode. Otherwise the text also goes to the console through
        // Debug.print under LOG_GENERAL.
        if (!Debug.debugMode) return;
        synchronized (messages) {
            messages.add(new Message(text, durationMillis, color));
        }
        Debug.print(text);
    }

    // ---------------------------------------------------------------- tracking

    public static synchronized void addCollisionPair(Object a, Object b) {
        if (!enabled) return;
        // Example: two objects printing as "a" and "b" give "a <-> b".
        collisionPairs.add(a + " <-> " + b);
    }

    public static synchronized void trackActiveEntity(Object entity) {
        // Not gated by enabled, unlike the collision pairs; update counts this list, and
        // clearFrameData empties it.
        activeEntityLog.add(String.valueOf(entity));
    }

    public static synchronized void trackUpdatedEntity(Object entity) {
        updatedEntityLog.add(String.valueOf(entity));
    }

    public static synchronized void addSkeletonUpdate(Object owner) {
        skeletonUpdates.add(String.valueOf(owner));
    }

    public static void trackBullet(Object bullet) {
        if (!enabled) return;
        addValue("lastBulletSpawned", bullet);
    }

    public static synchronized void trackBulletUpdate(Object bullet) {
        bulletLog.add(String.valueOf(bullet));
    }

    public static void showWaveInfo(Object wave, int liveEnemyCount) {
        // Keyed by the wave's string form, so each wave gets its own line, e.g. "wave 3: 5 alive".
        addValue("wave " + wave, liveEnemyCount + " alive");
    }

    public static synchronized void clearFrameData() {
        // Clears the per-frame lists and the drawable queue, but not messages, counters,
        // skeletonUpdates or bulletLog.
        values.clear();
        entries.clear();
        collisionPairs.clear();
        activeEntityLog.clear();
        updatedEntityLog.clear();
        debugDrawables.clear();
    }

    static synchronized void reset() {
        // Restores the start state for Debug.reset.
        enabled = false;
        visible = false;
        isShowing = false;
        clearFrameData();
        messages.clear();
        skeletonUpdates.clear();
        bulletLog.clear();
        font = null;
    }

    /** Once per update: per frame counters become values and expired messages go. */
    static synchronized void update() {
        long now = System.currentTimeMillis();
        synchronized (messages) {
            // Walking backwards keeps indices valid while removing. Expired messages go even while
            // disabled, because messages depend only on debug mode.
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i).endTime <= now) messages.remove(i);
            }
        }
        if (!enabled) return;
        // Counters are written into values before being zeroed, so the display shows the last
        // frame's totals. activeEntities counts log entries since the last clearFrameData, not
        // since the last update.
        values.put("updatedEntities", String.valueOf(updatedEntityCount));
        values.put("activeEntities", String.valueOf(activeEntityLog.size()));
        values.put("bulletUpdates", String.valueOf(updatedCount));
        values.put("skeletonUpdates", String.valueOf(skeletonUpdateCount));
        values.put("particles", particleCount + " / updates " + particleUpdates);
        values.put("collisionPairs", String.valueOf(collisionPairs.size()));
        updatedCount = 0;
        skeletonUpdateCount = 0;
        particleCount = 0;
        particleUpdates = 0;
        skeletonUpdates.clear();
        bulletLog.clear();
    }

    private static BitmapFont getFont() {
        if (font == null) font = new BitmapFont();
        return font;
    }

    /** Draws the values and the entries, top left, and the debug shapes. */
    static synchronized void paint(PolygonSpriteBatch batch) {
        // Recomputed on every paint, so it always reflects the last drawn frame.
        isShowing = enabled && visible;
        if (!isShowing) {
            // Cleared even when hidden, so queued drawables never pile up.
            debugDrawables.clear();
            return;
        }
        for (int i = 0; i < debugDrawables.size; i++) {
            debugDrawables.get(i).paint(batch);
        }
        debugDrawables.clear();

        BitmapFont f = getFont();
        f.setColor(Color.YELLOW);
        float lineHeight = f.getLineHeight();
        float x = 10;
        // The list starts two line heights from the origin, and each line adds one line height to
        // y.
        float y = 2 * lineHeight;
        for (Map.Entry<String, String> e : values.entrySet()) {
            f.draw(batch, e.getKey() + ": " + e.getValue(), x, y);
            y += lineHeight;
        }
        f.setColor(Color.CYAN);
        for (Map.Entry<String, String> e : entries.entrySet()) {
            f.draw(batch, e.getKey() + ": " + e.getValue(), x, y);
            y += lineHeight;
        }
        // The colour is reset because the same font is shared with paintMessages.
        f.setColor(Color.WHITE);
    }

    /** Draws the timed messages, newest last, from the middle of the left edge down. */
    static void paintMessages(PolygonSpriteBatch batch) {
        // Skips font creation when no message is queued.
        if (messages.isEmpty()) return;
        BitmapFont f = getFont();
        float lineHeight = f.getLineHeight();
        // The start is fixed at y = 400, whatever the screen size, and each message adds one line
        // height.
        float y = 400;
        synchronized (messages) {
            for (int i = 0; i < messages.size(); i++) {
                Message m = messages.get(i);
                f.setColor(m.color);
                f.draw(batch, m.text, 10, y);
                y += lineHeight;
            }
        }
        f.setColor(Color.WHITE);
    }
}
