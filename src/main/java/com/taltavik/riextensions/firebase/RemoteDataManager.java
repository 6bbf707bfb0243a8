/*
 * Shared key-value store behind one singleton. put, get and keys all lock on the instance. keys
 * returns a snapshot array in insertion order, so a caller can walk it while other threads keep
 * putting.
 */
package com.taltavik.riextensions.firebase;

import java.util.LinkedHashMap;

/**
 * User properties waiting for Firebase: AnalyticsManager keeps them here while Firebase is not
 * there and sets them once it is.
 */
public class RemoteDataManager {

    public static final RemoteDataManager instance = new RemoteDataManager();

    public final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(Object key) {
        return values.get(key);
    }

    public synchronized Object[] keys() {
        return values.keySet().toArray();
    }
}
