/*
 * Wraps a LinkedHashMap, so keys() lists keys in first-insertion order; putting an existing key
 * again replaces its value but keeps its place.
 */
package com.taltavik.riextensions.utilities;

import java.util.LinkedHashMap;

/**
 * Map wrapper that keeps its keys in insertion order, so queued entries are replayed in the
 * order they came.
 */
public class LinkedDictionaryKeyValue {

    public LinkedHashMap map = new LinkedHashMap();

    public void put(Object key, Object value) {
        map.put(key, value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object[] keys() {
        // Returns a new array on each call, so later changes to the map do not alter it.
        return map.keySet().toArray();
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }
}
