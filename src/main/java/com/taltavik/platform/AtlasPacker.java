/*
 * Lets a static reset drop Bitmap's packer; called when there is no packer, it does nothing.
 */
package com.taltavik.platform;

/**
 * Static state of runtime atlas packing, cleared when the game's statics are reset.
 */
public class AtlasPacker {

    /**
     * Disposes the pages of Bitmap's runtime packer and drops it, so the next packRuntimeAtlas
     * starts a new one.
     */
    public static void clearStatics() {
        if (Bitmap.packer != null) {
            Bitmap.packer.dispose();
            Bitmap.packer = null;
        }
    }
}
