/*
 * Caches one ParticleEffectPool per path in a static dictionary and keeps each template effect for
 * later disposal. createEffect loads on demand, obtains a pooled copy and wraps it in a new
 * GdxParticleVFX via setup. Load failures are caught and logged in preloadEffect and createEffect,
 * so callers get nothing or null instead of an exception. clear disposes every template and
 * empties both caches.
 */
package com.taltavik.newgameproject.sf2.particleSystem;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Loads libGDX particle effects (".p" files, their images in the same folder) once per path and
 * hands out pooled copies of them as GdxParticleVFX entities. Whoever creates an effect updates,
 * paints and removes it.
 */
public class GdxParticleVFXManager {

    /**
     * Each pool starts with 2 effects and keeps at most 50 freed ones.
     */
    public static final int POOL_START = 2;
    public static final int POOL_MAX = 50;

    /**
     * Effect path -> ParticleEffectPool.
     */
    public static DictionaryKeyValue pools = new DictionaryKeyValue();

    /**
     * Template effects of the pools, kept for disposal.
     */
    private static Array<ParticleEffect> templates = new Array<ParticleEffect>();

    /**
     * Loads the effect at the path unless it is loaded already. Throws when the file cannot be
     * read.
     */
    public static ParticleEffectPool loadEffect(String path) {
        // A path already loaded returns its pool, so the file is read only once per path.
        ParticleEffectPool pool = (ParticleEffectPool) pools.get(path);
        if (pool != null) return pool;
        FileHandle file = Gdx.files.internal(path);
        ParticleEffect effect = new ParticleEffect();
        // Images are looked up in the effect file's folder.
        effect.load(file, file.parent());
        // The template is kept outside the pool so clear can dispose of it.
        templates.add(effect);
        pool = new ParticleEffectPool(effect, POOL_START, POOL_MAX);
        pools.put(path, pool);
        return pool;
    }

    /**
     * Like loadEffect, but a missing or broken effect is only logged.
     */
    public static void preloadEffect(String path) {
        try {
            loadEffect(path);
        } catch (Exception e) {
            Debug.print("GdxParticleVFX effect missing: " + path);
        }
    }

    /**
     * A new effect at x, y (or at the bone when one is given), or null when the effect cannot be
     * loaded.
     */
    public static GdxParticleVFX createEffect(String path, float x, float y, boolean followBone, int renderOrder, float rotation, float scale, boolean updateScale, float r, float g, float b, float alpha, Bone bone, Entity owner) {
        ParticleEffectPool pool;
        try {
            // Only the first request for a path can fail here; after that the pool comes from the
            // cache.
            pool = loadEffect(path);
        } catch (Exception e) {
            Debug.print("GdxParticleVFX effect missing: " + path);
            // Callers must check for null before adding the result as an entity.
            return null;
        }
        GdxParticleVFX vfx = new GdxParticleVFX();
        // Each call makes a new entity around a pooled effect; only the effect is reused.
        vfx.setup(pool.obtain(), path, x, y, followBone, renderOrder, rotation, scale, updateScale, r, g, b, alpha, bone, owner);
        return vfx;
    }

    /**
     * Drops and disposes every loaded effect; effects handed out before share its images and must
     * no longer be used.
     */
    public static void clear() {
        pools.clear();
        // The pools are dropped first, so no later request returns a pool whose template has been
        // disposed.
        for (ParticleEffect effect : templates) effect.dispose();
        templates.clear();
    }
}
