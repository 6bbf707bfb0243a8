package com.taltavik.platform;

/**
 * Iterator over the items of the platform collections (ArrayList, HashSet) or the keys of a
 * DictionaryKeyValue. remove() takes the last returned item out of the collection itself.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    public java.util.Iterator iterator;

    public Iterator(java.util.Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return (T) iterator.next();
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
