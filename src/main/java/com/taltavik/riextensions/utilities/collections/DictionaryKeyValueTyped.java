/*
 * Generic HashMap wrapper whose lookups can take a fallback value.
 */
package com.taltavik.riextensions.utilities.collections;

import java.util.HashMap;

/**
 * Typed HashMap wrapper: values come back as V.
 */
public class DictionaryKeyValueTyped<K, V> {

    public HashMap<K, V> map = new HashMap<>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    /**
     * A key mapped to null also gets the default value.
     */
    public V get(K key, V defaultValue) {
        V value = map.get(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Unlike HashMap.getOrDefault, which returns null when the key is present with a null value,
     * this forwards to get(key, defaultValue).
     */
    public V getOrDefault(K key, V defaultValue) {
        return get(key, defaultValue);
    }

    public Object[] keys() {
        return map.keySet().toArray();
    }

    public void clear() {
        map.clear();
    }
}
