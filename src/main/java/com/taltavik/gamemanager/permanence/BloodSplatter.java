/*
 * Disposes every cached bitmap, skipping null entries, then empties the map.
 */
package com.taltavik.gamemanager.permanence;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The splatter images kept loaded for the marks left in the map, by path; clearCache frees them
 * when the cached resources are reset.
 */
public class BloodSplatter
{
    public static DictionaryKeyValue cache = new DictionaryKeyValue();

    public static void clearCache()
    {
        Object[] bitmaps = cache.values();
        for (int i = 0; i < bitmaps.length; i++)
        {
            if (bitmaps[i] != null)
                ((Bitmap) bitmaps[i]).dispose();
        }
        // Emptying after disposing leaves no disposed bitmap reachable through the cache.
        cache.clear();
    }
}
