package com.taltavik.platform;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map wrapper backed by ConcurrentHashMap.
 */
public class DictionaryKeyValueConcurrent<K, V> {

	public ConcurrentHashMap map;

	public DictionaryKeyValueConcurrent() {
		map = new ConcurrentHashMap();
	}

	public Object getOrDefault(Object key, Object defaultValue) {
		Object val = map.get(key);

		// ConcurrentHashMap cannot store null values, so null here always means the key is absent.
		if (val == null) {
			val = defaultValue;
		}

		return val;
	}

	public V get(Object key) {
		return (V) map.get(key);
	}

	/**
	 * Snapshot of the keys; entries added or removed meanwhile by other threads may or may not
	 * be in it.
	 */
	public Object[] keys() {
		return map.keySet().toArray();
	}

	public void clear() {
		map.clear();
	}

	public void put(Object key, Object value) {
		map.put(key, value);
	}

	public String toString() {
		return map.toString();
	}
}
