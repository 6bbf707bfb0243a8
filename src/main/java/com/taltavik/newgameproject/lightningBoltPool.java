/*
 * Gives static access to a shared ObjectPool of LightningBolt objects: obtain takes one and
 * initializes it, release hands it back, and clearPool disposes of the pool.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;

public class lightningBoltPool
{
   public static ObjectPool pool;

    public static void clearPool()
    {
        if(pool!=null)pool.dispose();
        pool = null;
    }

    public static LightningBolt obtain(GameObject source, GameObject target, String sourceBone,VFXData vfxData, float chainDelay, int chainLevel)
    {
        // pool must be set before obtain is called. An exhausted pool prints a debug message and
        // returns null, so callers receive null.
        LightningBolt object = (LightningBolt)pool.getObject(LightningBolt.class);
        if(object ==null)
        {
            Debug.print("LightingBolt pool empty");
            return null;
        }

        object.initialize(source,target,sourceBone,vfxData,chainDelay,chainLevel);
        return object;
    }

    public static void release(LightningBolt object)
    {
        // Returned objects are dropped once clearPool has run.
        if(pool!=null)pool.returnObject(object);
    }

}
