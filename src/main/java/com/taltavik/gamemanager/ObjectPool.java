/*
 * Keeps two per-class lists: entries records every instance populate made, and available holds
 * those currently free. getObject pops from the end of the free list. release pushes an instance
 * back only after checking that it appears in entries and is not already free, so the free list
 * never holds duplicates. Lookups use obj.getClass(), so an instance is matched only to the pool
 * of its exact runtime class.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A fixed-size pool per class. populate makes the given number of instances up front with the
 * class's no-argument constructor; getObject hands out one that is not in use, or null once all
 * of them are; release hands one back, free again at once. Only release frees an instance, so
 * one still in play is never handed out twice. Nothing is created after populate, so the count
 * given there caps how many instances can be live at once.
 */
public class ObjectPool
{
    /**
     * Class -> ArrayList of every instance made for that class, in use or not.
     */
    public DictionaryKeyValue entries = new DictionaryKeyValue();

    /**
     * Class -> ArrayList of the instances that are not handed out.
     */
    public DictionaryKeyValue available = new DictionaryKeyValue();

    public void populate(Class type, int count)
    {
        ArrayList all = (ArrayList) entries.get(type);
        ArrayList free = (ArrayList) available.get(type);
        // A second populate for the same class appends to the existing lists rather than replacing
        // them.
        if (all == null)
        {
            all = new ArrayList();
            free = new ArrayList();
            entries.put(type, all);
            available.put(type, free);
        }
        for (int i = 0; i < count; i++)
        {
            try
            {
                // Needs a no-argument constructor; without one, each requested instance logs an
                // exception and the pool ends up smaller than count.
                java.lang.reflect.Constructor constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true); // pooled classes may have protected constructors
                Object obj = constructor.newInstance();
                all.add(obj);
                free.add(obj);
            }
            catch (Exception e)
            {
                Debug.logException("ObjectPool->populate " + type.getSimpleName(), e);
            }
        }
    }

    public void createObjects(Class type, int count)
    {
        populate(type, count);
    }

    /**
     * A free instance of the class, now marked in use, or null when the class has no pool or all
     * of its instances are in use.
     */
    public Object getObject(Class type)
    {
        ArrayList free = (ArrayList) available.get(type);
        if (free == null || free.size() == 0)
            return null;
        // Taking the last element hands out the most recently released instance first.
        Object obj = free.getLast();
        free.removeLast();
        return obj;
    }

    public Object obtain(Class type)
    {
        return getObject(type);
    }

    /**
     * Marks the instance free again. An instance the pool did not make, or one already free, is
     * ignored.
     */
    public void release(Object obj)
    {
        if (obj == null)
            return;
        // Looked up by exact runtime class, so a subclass instance released to a pool populated
        // for its superclass is ignored.
        ArrayList all = (ArrayList) entries.get(obj.getClass());
        ArrayList free = (ArrayList) available.get(obj.getClass());
        // The check against free stops a double release from adding the same instance twice, which
        // would later hand it out twice.
        if (all == null || !all.contains(obj) || free.contains(obj))
            return;
        free.add(obj);
    }

    public void returnObject(Object obj)
    {
        release(obj);
    }

    /**
     * Frees nothing more: each instance is freed by its own release as its owner removes it (VFX,
     * SpriteVFX, the bullets... in onDestroy), so those handed back are free already, and one still
     * in play stays handed out. PolygonMap.releasePools calls this every frame, Laser.resetLasers
     * on a restart and TargettedLaser.deallocatePool before it drops its pool.
     */
    public void releaseAll()
    {
    }

    /**
     * How many instances of the class are free.
     */
    public int getCount(Class type)
    {
        ArrayList free = (ArrayList) available.get(type);
        // A class never populated reports 0, the same as one with every instance in use.
        return free == null ? 0 : free.size();
    }

    /**
     * Forgets every instance. Owners that need their instances deallocated do so before this.
     */
    public void clear()
    {
        // Instances still handed out are dropped too; a later release of one finds no entry and is
        // ignored.
        entries.clear();
        available.clear();
    }

    public void dispose()
    {
        clear();
    }
}
