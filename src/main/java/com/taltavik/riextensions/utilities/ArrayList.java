/*
 * Wraps a Vector in a small list whose add, contains, get and size calls delegate straight to it;
 * the backing vector stays public as items.
 */
package com.taltavik.riextensions.utilities;

import java.util.Vector;

public class ArrayList
{
    public Vector items = new Vector();

    public void add(Object item)
    {
        items.addElement(item);
    }

    public boolean contains(Object item)
    {
        return items.contains(item);
    }

    public Object get(int index)
    {
        return items.elementAt(index);
    }

    public int size()
    {
        return items.size();
    }
}
