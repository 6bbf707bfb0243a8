/*
 * Persists string settings in two libGDX Preferences stores. Keys listed in localKeys go to the
 * local store, which is flushed on every write; all other keys go to the main store. Main-store
 * writes flush at once unless Game.deferSave is set; in that case the value is also kept in
 * pendingValues and pendingSave stays raised until flushPrefs runs, and reads check pendingValues
 * first. While readOnly is set, writes, removals and flushes do nothing. init must run before any
 * read or write, since it creates localKeys and both stores.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.newgameproject.Game;

import java.util.HashMap;
import java.util.Map;

public class Storage {
    public static Preferences prefs;
    public static Preferences localPrefs;
    public static java.util.HashSet localKeys;
    public static boolean readOnly;
    public static boolean pendingSave;
    public static HashMap pendingValues = new HashMap();

    public static void flushPrefs() {
        try {
            // Returning here leaves pendingSave set, so a deferred save stays pending; only the
            // main store is flushed, because local keys are flushed when written.
            if (readOnly) {
                return;
            }
            pendingSave = false;
            prefs.flush();
            pendingValues.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Map getPreferencesMap() {
        Map preferencesMap = null;
        try {
            // Returns null when reading the map fails.
            preferencesMap = prefs.get();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return preferencesMap;
    }

    public static void init() {
        localKeys = new java.util.HashSet();
        prefs = Gdx.app.getPreferences("com.taltavik.JungleAdventures4");
        localPrefs = Gdx.app.getPreferences("com.taltavik.JungleAdventures4_local");
    }

    public static String getString(String key, String defaultValue) {
        try {
            // Reads pending values first; keys listed in localKeys are then read from localPrefs,
            // others from prefs.
            if (pendingValues.containsKey(key)) {
                return (String) pendingValues.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A key goes to the local store only if it was added to localKeys, which init creates
        // empty.
        if (localKeys.contains(key)) {
            return localPrefs.getString(key, defaultValue);
        }
        return prefs.getString(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static void setValue(String key, String value) {
        putString(key, value);
    }

    public static void save(String key, String value) {
        putString(key, value);
    }

    public static void remove(String key) {
        if (readOnly) {
            return;
        }
        if (localKeys.contains(key)) {
            localPrefs.remove(key);
            localPrefs.flush(); // save now
        } else {
            prefs.remove(key);
            prefs.flush(); // save now
        }
    }

    public static void putString(String key, String value) {
        if (readOnly) {
            return;
        }
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush(); // save now
        } else {
            prefs.putString(key, value);

            // In deferred mode the value is already held in the main store's memory; pendingValues
            // and pendingSave mark that it still needs flushPrefs.
            if (Game.deferSave) {
                pendingSave = true;
                pendingValues.put(key, value);
            } else {
                flushPrefs();
            }

        }
    }
}
