/*
 * Wraps an untyped java.util.ArrayList with typed getters and an optional batch mode. Between
 * beginBatch and endBatch, add, insert and remove queue into pendingAdds and pendingRemoves
 * instead of changing list; endBatch appends the queued adds and then removes the queued items.
 */
package com.taltavik.platform;

import java.util.Collections;
import java.util.Comparator;

public class ArrayList<T> {

	public java.util.ArrayList list;
	public boolean batching;
	public java.util.ArrayList pendingAdds;
	public java.util.ArrayList pendingRemoves;

	public ArrayList() {
		list = new java.util.ArrayList();
		batching = false;
	}

	public ArrayList(int size) {
		list = new java.util.ArrayList(size);
		batching = false;
	}

	/**
	 * Copies element by element straight into list, ignoring batch mode, as removeAll, removeAt
	 * and clear also do.
	 */
	public void addAll(ArrayList otherList) {
		for (int i = 0; i < otherList.size(); i++) {
			list.add(otherList.get(i));
		}
	}

	public void add(Object item) {
		if (batching) {
			pendingAdds.add(item);
		} else {
			list.add(item);
		}
	}

	public boolean contains(Object oa) {
		return list.contains(oa);
	}

    public T get(int i) {
        return (T) list.get(i);
    }

    /**
     * Returns null when empty instead of throwing; getLast, last and peek do the same at the tail.
     */
    public T getFirst() {
        if (list.size() == 0)
            return null;
        return (T) list.get(0);
    }

	public int indexOf(Object oa) {
		return list.indexOf(oa);
	}

	public Iterator<T> iterator() {
		return new Iterator<T>(list.iterator());
	}

    public T getLast() {
        if (list.size() == 0)
            return null;
        return (T) list.get(list.size() - 1);
    }

	public T last() {
		return getLast();
	}

	public T peek() {
		return getLast();
	}

	public int count() {
		return size();
	}

	public void clear() {
		list.clear();
	}

	public void removeAll(ArrayList otherList) {
		for (int i = 0; i < otherList.size(); i++) {
			list.remove(otherList.get(i));
		}
	}

	/**
	 * Object overload, so an Integer item is removed by value, first occurrence only.
	 */
	public void remove(Object item) {
		if (batching) {
			pendingRemoves.add(item);
		} else {
			list.remove(item);
		}
	}

	public void removeAt(int index) {
		list.remove(index);
	}

	public void removeLast() {
		removeAt(size() - 1);
	}

	/**
	 * While batching, index counts within pendingAdds, and endBatch appends those items after the
	 * existing list.
	 */
	public void insert(int index, Object item) {
		if (batching) {
			pendingAdds.add(index, item);
		} else {
			list.add(index, item);
		}
	}

	// Applies the additions and removals queued since beginBatch()
	public void endBatch() {
		// beginBatch must have run since the last endBatch, or both queues are null. Adds apply
		// before removes, so an item added and removed in one batch ends up gone, and
		// list.removeAll drops every occurrence of each queued item.
		batching = false;
		list.addAll(pendingAdds);
		list.removeAll(pendingRemoves);
		pendingAdds = null;
		pendingRemoves = null;
	}

	public void beginBatch() {
		batching = true;
		// Queues are created only if absent, so a second beginBatch keeps whatever is already
		// queued.
		if (pendingAdds == null) {
			pendingAdds = new java.util.ArrayList();
			pendingRemoves = new java.util.ArrayList();
		}
	}

	public int size() {
		return list.size();
	}

	public void sort(Comparator c) {
		Collections.sort(list, c);
	}

	public Object[] toArray() {
		Object[] a = list.toArray();
		// Gives a String[] when every element is a String; the first non-String makes arraycopy
		// throw, and the plain Object[] is returned instead.
		Object[] b = new String[a.length];
		try {
			System.arraycopy(a, 0, b, 0, a.length);
		} catch (ArrayStoreException e) {
			return a;
		}

		return b;
	}

	public String toString() {
		return list.toString();
	}

	public ArrayList(ArrayList toBeCopied) {
		list = new java.util.ArrayList(toBeCopied.list);
		batching = false;
	}

	public void addLine(Object item) {
		add(item);
	}
}
