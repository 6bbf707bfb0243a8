/*
 * Stores the named PixmapAtlas region in slot 0 of regions, then sets packingFlag so a polling
 * caller knows it is there.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Fetches packed atlas regions
 */
class RegionFetchTask implements Runnable {

    public TextureAtlas.AtlasRegion[] regions;
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        regions[0] = atlas.getRegion(name);
        Bitmap.setPackingFlag(true);
    }
}
