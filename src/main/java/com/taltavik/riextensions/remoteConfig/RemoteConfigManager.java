/*
 * Keeps remote config as strings in a static concurrent map, in layers: asset defaults first, then
 * preferences from earlier runs, then live backend responses. init seeds the map and sets state to
 * cached when preferences held entries. update writes response values to both map and preferences,
 * passes any appInitializeJson on to AppInitializeConfig, and tells the single listener. Lookups
 * of unknown keys return null or the caller's default, and reset clears the map and state but not
 * the preferences.
 */
package com.taltavik.riextensions.remoteConfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.platform.LoadResources;
import com.taltavik.riextensions.ExtensionManager;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remote config values: the "remote_config" object of the backend's response. The game's defaults
 * (DEFAULTS_FILE in the assets) and the last values received, kept in the "_ri_remote_config_"
 * preferences, serve until a response comes; if none comes before the start-up timeout, the
 * listener is told "timedOut" and those values stay.
 */
public class RemoteConfigManager {

    public enum RemoteConfigState {
        cached, fetched, refetched, timedOut
    }

    public static final String PREFS_NAME = "_ri_remote_config_";
    public static final String DEFAULTS_FILE = "remoteConfigDefaults.json";

    /**
     * Every value is stored as a string; numbers and nested JSON go in through toString.
     */
    public static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();
    public static RemoteConfigListener listener;
    public static volatile RemoteConfigState state;

    public static void reset() {
        // Preferences stay, so a later init brings the kept values back.
        values.clear();
        state = null;
    }

    /**
     * Loads the game's defaults for the keys that have no value yet, then the values kept from the
     * last response over them.
     */
    public static void init() {
        try {
            // A missing or malformed defaults file is printed, and the preferences still load
            // below.
            JSONObject defaults = new JSONObject(LoadResources.readAssetText(DEFAULTS_FILE));
            Iterator<String> keys = defaults.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // putIfAbsent keeps any value already received from update when init runs after
                // it.
                values.putIfAbsent(key, defaults.get(key).toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            SharedPreferences prefs = ((Context) ExtensionManager.hostActivity).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            for (java.util.Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // put overrides the defaults, and a value stored under another type becomes its
                // string.
                if (entry.getValue() != null) values.put(entry.getKey(), entry.getValue().toString());
            }
            // Set to cached only when stored values exist; an empty store leaves state as it was,
            // which is null after reset.
            if (!prefs.getAll().isEmpty()) state = RemoteConfigState.cached;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(RemoteConfigListener remoteConfigListener) {
        listener = remoteConfigListener;
        // a listener set after the values came is told at once
        if (listener != null && state != null && state != RemoteConfigState.cached) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Takes the "remote_config" object of a backend response, keeps it, and tells the listener.
     */
    public static void update(JSONObject response, RemoteConfigState newState) throws Exception {
        // Throws when the response has no remote_config object, before anything is changed.
        JSONObject config = response.getJSONObject("remote_config");
        SharedPreferences.Editor editor = ((Context) ExtensionManager.hostActivity)
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys are only added or overwritten. A key missing from a later response keeps its
            // old value in the map and the preferences.
            String value = config.get(key).toString();
            values.put(key, value);
            editor.putString(key, value);
        }
        // apply writes the preferences asynchronously; the values map is already current by then.
        editor.apply();
        // Set before notifying, so the listener and a later setListener see the new state.
        state = newState;
        if (response.has(AppInitializeConfig.CACHE_KEY)) {
            AppInitializeConfig.update(response.optJSONObject(AppInitializeConfig.CACHE_KEY));
        }
        notifyListener();
    }

    /**
     * Called when the start-up wait for the backend's response ends; without a response by then
     * the game goes on with the kept values.
     */
    public static void onRemoteConfigTimeout(long startTime) {
        // A timeout after a response is ignored. A state that is cached or null becomes timedOut.
        if (state == RemoteConfigState.fetched || state == RemoteConfigState.refetched) return;
        state = RemoteConfigState.timedOut;
        System.out.println("RemoteConfig timed out after " + (System.currentTimeMillis() - startTime) + " ms");
        notifyListener();
    }

    public static void notifyListener() {
        // A local copy, so a concurrent setListener(null) can't clear it between the check and the
        // call.
        RemoteConfigListener current = listener;
        if (current != null) {
            try {
                // A listener's exceptions are printed and swallowed, so update and the timeout
                // still finish.
                current.onStateChanged(state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String get(String key, String defaultValue) {
        String value = values.get(key);
        // ConcurrentHashMap holds no nulls, so null here always means the key is absent.
        return value == null ? defaultValue : value;
    }

    public static String getString(String key) {
        return get(key, null);
    }

    public static String getValue(String key) {
        return get(key, null);
    }

    public static String[] getKeys() {
        // A snapshot of the keys; later updates don't change the returned array.
        return values.keySet().toArray(new String[0]);
    }

}
