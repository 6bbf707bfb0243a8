/*
 * Wraps an untyped HashMap with typed get and remove plus array snapshots of keys and values; the
 * order of those arrays follows HashMap iteration and is unspecified.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.HashMap;

public class DictionaryKeyValue<K, V> {

	public HashMap map;
	public boolean disposed = false;

	public DictionaryKeyValue() {
		map = new HashMap();
	}

	public DictionaryKeyValue(int size) {
		map = new HashMap(size);
	}

	/**
	 * After dispose, map is null, so any later call that touches map throws.
	 */
	public void dispose() {
		if (disposed) {
			return;
		}
		map = null;
		disposed = false;

	}

	public void clear() {
		map.clear();
	}

	public void putAll(DictionaryKeyValue other) {
		map.putAll(other.map);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	public V get(Object key) {
		return (V) map.get(key);
	}

	public Object getOrDefault(Object key, Object defaultValue) {
		Object val = map.get(key);
		// A key stored with a null value also yields defaultValue, just like a missing key.
		if (val == null) {
			val = defaultValue;
		}
		return val;
	}

	public Object[] keys() {

		java.util.Iterator i = map.keySet().iterator();

		// Sized from map.size() at the time of the call and filled in iteration order.
		Object[] b = new Object[map.size()];
		int index = 0;
		while (i.hasNext()) {
			b[index] = i.next();
			index++;
		}
		return b;
	}

	public Object[] getKeys() {
		return keys();
	}

	public Object[] getAllKeys() {
		return keys();
	}

	public Object[] values() {

		java.util.Iterator i = map.values().iterator();

		Object[] a = new Object[map.size()];
		int index = 0;
		while (i.hasNext()) {
			if (index >= a.length) {
				a = Utility.growObjectArray(a, 1);
			}
			a[index++] = i.next();
		}
		return a;
	}

	public Iterator<K> keyIterator() {
		return new Iterator<>(map.keySet().iterator());
	}

	public void printAll() {
		Object[] a = keys();
		for (int i = 0; i < a.length; i++) {
			// Logs each entry as key ==> value at LOG_GENERAL, looking each value up again by its
			// key.
			Debug.logWithLevel("" + a[i] + " ==> " + get(a[i]), Debug.LOG_GENERAL);
		}
	}

	public void put(Object key, Object value) {
		map.put(key, value);
	}

	public V remove(Object key) {
		return (V) map.remove(key);
	}

	public int size() {
		return map.size();
	}

	public String toString() {
		return map.toString();
	}



}
