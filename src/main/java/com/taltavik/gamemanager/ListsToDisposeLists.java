/*
 * A static registry that collects texture atlases, skeleton resources and bitmaps while recording
 * is enabled, so they can all be released together later by disposeAll. Recording is off after
 * initLists and is switched by setEnabled or setPaused. While it is off, the add methods drop
 * their argument without storing it. disposeAll empties the text-on-bitmap cache, then disposes
 * each recorded resource and clears the lists, which stay allocated for later additions.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.StringsOnBitmapManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ListsToDisposeLists {
    public static ArrayList atlases, skeletonResources, bitmaps, pixmaps;
    public static boolean enabled;
    /** Set while a disposal of the lists is pending; cleared once disposeAll has run. */
    public static boolean disposeRequested;


    /**
     * Lists are created on the first add, so adding works even if initLists was never called.
     */
    public static void addAtlasToDispose(TextureAtlas atlas) {
        if (!enabled)
            return;

        if (atlases == null) atlases = new ArrayList();
        atlases.add(atlas);

    }

    public static void addSkeletonToDispose(SkeletonResources skeleton) {
        if (!enabled)
            return;

        if (skeletonResources == null) skeletonResources = new ArrayList();
        skeletonResources.add(skeleton);

    }

    public static void addBitmapToDispose(Bitmap bitmap) {
        if (!enabled)
            return;

        if (bitmaps == null) bitmaps = new ArrayList();
        bitmaps.add(bitmap);

    }


    public static void disposeAll() {

        // Each disposal has its own try block, so a failure on one resource is printed and the
        // rest are still released.
        try {
            StringsOnBitmapManager.cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The order is pixmaps, then atlases, then bitmaps, then skeleton resources. A null list
        // is skipped.
        if (pixmaps != null) {
            for (int i = 0; i < pixmaps.size(); i++) {
                try {
                    ((Pixmap) pixmaps.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            pixmaps.clear();
        }

        if (atlases != null) {

            for (int i = 0; i < atlases.size(); i++) {
                try {
                    ((TextureAtlas) atlases.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            atlases.clear();
        }

        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.size(); i++) {
                try {
                    ((Bitmap) bitmaps.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            bitmaps.clear();
        }


        if (skeletonResources != null) {
            for (int i = 0; i < skeletonResources.size(); i++) {
                try {
                    ((SkeletonResources) skeletonResources.get(i)).dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            skeletonResources.clear();
        }


    }

    /**
     * Replaces the bitmap, pixmap and atlas lists with new empty ones, dropping anything already
     * recorded in them without disposing it, and leaves recording off. skeletonResources is kept
     * as it is.
     */
    public static void initLists() {
        bitmaps = new ArrayList();
        pixmaps = new ArrayList();
        enabled = false;
        atlases = new ArrayList();
    }

    /** While paused, nothing new is recorded for disposal. */
    public static void setPaused(boolean pause) {
        enabled = !pause;
    }


    public static void setEnabled(boolean ena) {
        enabled = ena;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
