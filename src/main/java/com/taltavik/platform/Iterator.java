/*
 * Adapts a java.util.Iterator to two walking styles that share one cursor. moveNext advances the
 * wrapped iterator and stores the item in currentItem, and both next and current only read that
 * field. hasNext therefore advances, so calling it twice without next moves past an item.
 */
package com.taltavik.platform;

/**
 * Iterator over the items of the platform collections (ArrayList, HashSet) or the keys of a
 * DictionaryKeyValue, walked with hasNext and next, or with moveNext and current. hasNext steps
 * to the next item and next returns it, as often as it is called (callers read a key twice in one
 * pass). remove() takes that item out of the collection itself.
 */
public class Iterator<T> implements java.util.Iterator<T> {

    public java.util.Iterator iterator;
    /**
     * The item last returned by next or moveNext.
     */
    public T currentItem;

    public Iterator(java.util.Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        return moveNext();
    }

    @Override
    public T next() {
        // Before any hasNext or moveNext this returns null; after hasNext returns false it keeps
        // returning the last item.
        return currentItem;
    }

    /**
     * Steps to the next item, which current() then returns; false when there is none.
     */
    public boolean moveNext() {
        if (!iterator.hasNext()) {
            return false;
        }
        currentItem = (T) iterator.next();
        return true;
    }

    public T current() {
        return currentItem;
    }

    @Override
    public void remove() {
        iterator.remove();
    }
}
