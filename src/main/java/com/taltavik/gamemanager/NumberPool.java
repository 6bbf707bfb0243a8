/*
 * Hands out the given items in random order without repeats until each has been taken once. After
 * that it refills from the items array if autoRefill is set, or returns null until refill is
 * called.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

public class NumberPool<T>
{
    public ArrayList pool;
    public Object[] items;
    public boolean autoRefill;
    public Object lastReturned;
    public boolean isDisposed = false;

    public NumberPool(Object[] items)
    {
        this(items, true);
    }

    public NumberPool(Object[] items, boolean autoRefill)
    {
        this.items = items;
        this.autoRefill = autoRefill;
        refill();
    }

    public int size()
    {
        return pool.size();
    }

    public Object take()
    {
        if (pool.size() == 0)
            return null;

        int index = PlatformService.nextIntBelow(pool.size());
        Object obj = pool.get(index);

        // avoid handing out the same item twice in a row
        if (obj == lastReturned && pool.size() > 1)
        {
            // If the draw equals the last item returned, the neighbouring index is taken instead.
            // With pool [a, b, c], lastReturned b and index 1, the index becomes 0 and a is
            // returned. When more than one item remains, this also keeps the first draw after a
            // refill from repeating the last one before it.
            index += index == 0 ? 1 : -1;
            obj = pool.get(index);
        }

        pool.removeAt(index);

        if (pool.size() == 0 && autoRefill)
            refill();

        lastReturned = obj;
        return obj;
    }

    public Object getNext()
    {
        return take();
    }

    public final void refill()
    {
        if(pool == null)
        {
            pool = new ArrayList(this.items.length);
        }
        // Appends every item without clearing the pool, so calling refill on a non-empty pool adds
        // a second copy of each item.
        for (int i = 0; i < items.length; i++)
            pool.add(items[i]);
    }

    @Override
    public String toString()
    {
        return pool.toString();
    }
}
