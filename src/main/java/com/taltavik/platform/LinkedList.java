/*
 * Wraps a java.util.LinkedList. add appends to it, or, while deferring is set, puts the item in
 * deferredItems instead. getFirst, remove and toString act only on the wrapped list.
 */
package com.taltavik.platform;

public class LinkedList<T> {
    /**
     * This must be assigned before deferring is set, because add writes to it without a null
     * check.
     */
    public java.util.ArrayList deferredItems;
    public boolean ready = false;

    public java.util.LinkedList items = new java.util.LinkedList();

    // While set, added items go to deferredItems instead of the list
    public boolean deferring = false;

    public void add(Object obj) {
        if (this.deferring) {
            this.deferredItems.add(obj);
        } else {
            this.items.add(obj);
        }
    }

    public Object getFirst() {
        return this.items.getFirst();
    }

    public void remove(Object obj) {
        this.items.remove(obj);
    }

    @Override
    public String toString() {
        return this.items.toString();
    }
}
