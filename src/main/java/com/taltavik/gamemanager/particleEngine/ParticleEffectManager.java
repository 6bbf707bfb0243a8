/*
 * Each path is loaded once into the instance's loadedEffects, and create makes a configured,
 * started copy that it adds to the static runningEffects. update steps every copy and removes
 * those with no active particles, telling their listeners. paint draws the copies in list order.
 * release stops one copy early, and clearStatics frees the loaded effects before both tables are
 * reset.
 */
package com.taltavik.gamemanager.particleEngine;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Loads each particle effect once (by its folder) and makes running copies of it. The copies that
 * are running are updated and painted together; a copy whose particles have all gone is taken out
 * and its listeners are told.
 */
public class ParticleEffectManager
{
    /**
     * Created lazily by getInstance. resetStatics drops it with its loaded effects without freeing
     * them, which clearStatics does first.
     */
    public static ParticleEffectManager instance;

    /**
     * Effect folder -> the loaded effect that copies are made from.
     */
    public DictionaryKeyValue loadedEffects = new DictionaryKeyValue();

    /**
     * Static and shared by every caller. A copy stays here until it completes or is released.
     */
    public static ArrayList runningEffects = new ArrayList();

    public static ParticleEffectManager getInstance()
    {
        if (instance == null)
            instance = new ParticleEffectManager();
        return instance;
    }

    public ParticleEffect loadEffect(String path)
    {
        ParticleEffect effect = (ParticleEffect) loadedEffects.get(path);
        if (effect == null)
        {
            // The loaded effect uses coordinate scale 1. Copies pass their own.
            effect = new ParticleEffect(path, 1);
            loadedEffects.put(path, effect);
        }
        return effect;
    }

    /**
     * A running copy of the loaded effect, started on the given part at (x, y). With a bone and
     * followsBone set, the copy follows the bone. A negative idle limit keeps the effect's own.
     */
    public static ParticleEffect create(String path, String partName, float x, float y, int coordinateScale, int idleSeconds, float scaleX, float scaleY, Bone bone, boolean followsBone, ParticleEffectEventListener listener)
    {
        // Every call builds a new copy from the loaded effect, which is loaded only on the first
        // call for its path.
        ParticleEffect effect = new ParticleEffect(getInstance().loadEffect(path), coordinateScale);
        effect.setPosition(x, y);
        effect.setScaleX(scaleX);
        effect.setScaleY(scaleY);
        // 0 is passed on as a limit, while -1 keeps the effect's own.
        if (idleSeconds >= 0)
            effect.setIdleTimeLimit(idleSeconds);
        effect.attachedBone = bone;
        // followsBone is forced false when no bone is given.
        effect.followsBone = followsBone && bone != null;
        if (listener != null)
            effect.addListener(listener);
        // Started only after every setting is in place.
        effect.start(partName);
        runningEffects.add(effect);
        return effect;
    }

    public static void update()
    {
        // Walking backwards lets removeAt(i) drop a copy without skipping the next one.
        for (int i = runningEffects.size() - 1; i >= 0; i--)
        {
            ParticleEffect effect = (ParticleEffect) runningEffects.get(i);
            effect.update();
            // completed stops a second notice for the same copy. The copy leaves the list before
            // its listeners run, and any effect they create is appended past i, so this pass does
            // not step it.
            if (effect.activeCount == 0 && !effect.completed)
            {
                effect.completed = true;
                runningEffects.removeAt(i);
                for (int l = 0; effect.listeners != null && l < effect.listeners.size(); l++)
                    ((ParticleEffectEventListener) effect.listeners.get(l)).particleEffectComplete(effect);
            }
        }
    }

    public static void paint(PolygonSpriteBatch g, Point cameraPosition)
    {
        // Copies are drawn in creation order, so later ones paint over earlier ones.
        for (int i = 0; i < runningEffects.size(); i++)
            ((ParticleEffect) runningEffects.get(i)).paint(g, cameraPosition);
    }

    /**
     * Stops a copy and takes it out of the running ones. Its bitmaps belong to the loaded effect and
     * stay.
     */
    public static void release(ParticleEffect effect)
    {
        if (effect == null)
            return;
        // A released copy is not marked completed and its listeners are not called.
        effect.kill();
        runningEffects.remove(effect);
    }

    public static void resetStatics()
    {
        instance = null;
        runningEffects = new ArrayList();
    }

    /**
     * Frees every loaded effect.
     */
    public static void clearStatics()
    {
        if (instance != null)
        {
            // Only the loaded effects are deallocated here. Running copies are just dropped by
            // resetStatics.
            Object[] effects = instance.loadedEffects.values();
            for (int i = 0; i < effects.length; i++)
                ((ParticleEffect) effects[i]).deallocate();
            instance.loadedEffects.clear();
        }
        resetStatics();
    }
}
