/*
 * Loads and caches the textures and frame animations used by bullet trails, and keeps a pool of
 * BitmapTrail objects that trails are handed out from. `load` must run before `obtain` or any
 * trail `setup`. It collects trail image paths from a folder and from atlas regions, keys each
 * cache entry by the last path segment, and sends paths containing "animated" to the animation
 * cache instead. `clear` frees everything that `load` built. `obtain` and `release` move trails in
 * and out of the pool.
 */
package com.taltavik.newgameproject.bullets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class BulletTrailPool {

    /**
     * Maps the last path segment, such as "x.png" from "a/b/x.png", to a loaded Bitmap.
     */
    public static DictionaryKeyValue bitmapCache;
    public static DictionaryKeyValue animationCache;
    /**
     * Per-name animation lengths passed to addAnimation. Names missing from it use 1500.
     */
    public static DictionaryKeyValue lifetimes;
    public static ObjectPool trailPool;

    /**
     * Deallocates every animation and disposes every bitmap, then nulls the caches and pool; load
     * must run again before trails can be obtained.
     */
    public static void clear() {
        if (animationCache != null) {
            Object[] keys = animationCache.keys();

            for (int i = 0; i < keys.length; i++) {
                ((FrameAnimation) animationCache.get((String) keys[i])).deallocate();
            }
            animationCache = null;
        }
        if (bitmapCache != null) {
            Object[] keys = bitmapCache.keys();

            for (int i = 0; i < keys.length; i++) {
                ((Bitmap) bitmapCache.get((String) keys[i])).dispose();
            }
            bitmapCache = null;
        }

        if (trailPool != null) {
            trailPool.clear();
        }
        trailPool = null;
    }

    /**
     * Returns a pooled trail already set up for the owner, or null after a message when the pool
     * is empty, so callers must handle null.
     */
    public static BitmapTrail obtain(BulletTrailMetaData trailMetaData, Entity owner) {
        BitmapTrail bitmapTrail = (BitmapTrail) trailPool.getObject(BitmapTrail.class);
        if(bitmapTrail == null)
        {
            Bullet.showBulletPoolEmptyMsg("BitmapTrail");
            return null;
        }
        bitmapTrail.setup(trailMetaData, owner);
        return bitmapTrail;
    }

    /**
     * Walks subfolders recursively and adds the path of each file whose name contains "png".
     */
    public static void collectPngs(final FileHandle folder, ArrayList collectedList) {
        FileHandle[] childFiles = folder.list();

        for (FileHandle file : childFiles) {
            if (file.isDirectory()) { // if it is a directory, search in that directory instead
                collectPngs(file, collectedList);
            } else if ((file.name().contains("png")))
                collectedList.add(file.path());
        }
    }

    /**
     * The collectibles atlas is loaded first because its trail regions are read from
     * Bitmap.atlases right after.
     */
    public static void load(int bitmapTrailCount) {

        Bitmap.loadAtlas("Images/GameObjects/collectibles/package");

        animationCache = new DictionaryKeyValue();
        bitmapCache = new DictionaryKeyValue();
        ArrayList trailCache = new ArrayList();
        addPngsFromFolder("Images/GameObjects/collectibles/fruits/trails",trailCache);

        TextureAtlas textureAtlas = (TextureAtlas) Bitmap.atlases.get("Images/GameObjects/collectibles/package.atlas");
        if(textureAtlas != null) {
            for (int i = 0; i < textureAtlas.getRegions().size; i++) {

                TextureAtlas.AtlasRegion region = textureAtlas.getRegions().get(i);
                if (region.name.contains("trails")) {

                    // Atlas region names are prefixed with the collectibles folder so they split
                    // into the same last-segment keys as folder files.
                    trailCache.add("Images/GameObjects/collectibles/" + region.name);
                }
            }
        }

        for (int i = 0; i < trailCache.size(); i++) {
            // Entries under an "animated" folder are removed here and loaded as animations below;
            // each removal steps back so the following entry is not skipped.
            if (((String) trailCache.get(i)).contains("animated")) {
                // Removing an entry shifts the rest down, so i steps back to recheck the same
                // index.
                trailCache.remove(trailCache.get(i));
                i--;
            } else {

                Bitmap cached = new Bitmap((String) trailCache.get(i));

                String[] temp = ((String) trailCache.get(i)).split("/");

                bitmapCache.put(temp[temp.length - 1], cached);
            }
        }


        /*Loading Animation Trails*/
        ArrayList animatedTrailCache = new ArrayList();
        addPngsFromFolder("Images/GameObjects/collectibles/fruits/trails/animated",animatedTrailCache);

        for (int j = 0; j < Bitmap.atlases.keys().length; j++) {
            TextureAtlas textureAtlas2 = (TextureAtlas) Bitmap.atlases.get((String) Bitmap.atlases.keys()[j]);
            for (int i = 0; i < textureAtlas2.getRegions().size; i++) {

                TextureAtlas.AtlasRegion region = textureAtlas2.getRegions().get(i);
                if (region.name.contains("animated")) {

                    // All loaded atlases are scanned, not only the collectibles one, for regions
                    // whose name contains "animated".
                    animatedTrailCache.add("Images/trails/" + region.name);
                }
            }
        }

        lifetimes = new DictionaryKeyValue();
        lifetimes.put("fire", 500);
        for (int i = 0; i < animatedTrailCache.size(); i++) {
            FrameAnimation cached = new FrameAnimation(null);

            try {
                String[] temp = ((String) animatedTrailCache.get(i)).split("/");

                // For example, a path ending in "fire" gets a length of 500 and any other name
                // gets 1500. A path that fails to load is printed and left out of the cache.
                cached.addAnimation(SpriteFrame.loadFrames((String) animatedTrailCache.get(i)), (Integer) lifetimes.getOrDefault(temp[temp.length - 1], 1500));

                animationCache.put(temp[temp.length - 1], cached);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            trailPool = new ObjectPool();
            // bitmapTrailCount sets how many trails obtain can hand out at once.
            trailPool.populate(BitmapTrail.class, bitmapTrailCount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a copy under the local "assets_bundles_extracted/" directory when it exists,
     * otherwise reads internal assets; the result is always false.
     */
    public static boolean addPngsFromFolder(String listFileDirectory,ArrayList outputArray) {
        if(Gdx.files.local("assets_bundles_extracted/" + listFileDirectory).exists())
            collectPngs(Gdx.files.local("assets_bundles_extracted/" + listFileDirectory), outputArray);
        else
            collectPngs(Gdx.files.internal(listFileDirectory),outputArray);

        return false;
    }

    /**
     * After clear has nulled the pool, released trails are simply dropped.
     */
    public static void release(BitmapTrail trail) {
        if (trailPool != null)
            trailPool.release(trail);
    }
}
