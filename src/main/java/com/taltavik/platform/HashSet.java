/*
 * Thin delegate: every method passes straight to the wrapped java.util.HashSet, which holds the
 * items, so add and remove return whether the set changed.
 */
package com.taltavik.platform;

/**
 * Set wrapper over java.util.HashSet whose iterator is the platform Iterator.
 */
public class HashSet<T> {

    public java.util.HashSet set;

    public HashSet() {
        set = new java.util.HashSet();
    }

    public boolean add(T item) {
        return set.add(item);
    }

    public boolean remove(Object item) {
        return set.remove(item);
    }

    public boolean contains(Object item) {
        return set.contains(item);
    }

    public int size() {
        return set.size();
    }

    public void clear() {
        set.clear();
    }

    /**
     * Each call gives a new platform Iterator over the live set; its remove takes items out of
     * this set.
     */
    public Iterator<T> iterator() {
        return new Iterator<T>(set.iterator());
    }

    @Override
    public String toString() {
        return set.toString();
    }
}
