/*
 * Points a bitmap's sprite at the named region of a PixmapAtlas and takes the texture from that
 * sprite, then sets loaded so a thread polling the bitmap continues.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Sets a bitmap's sprite and texture from an atlas region
 */
class BitmapSpriteTask implements Runnable {

    public PixmapAtlas atlas;
    public String name;
    public Bitmap bitmap;

    @Override
    public void run() {
        TextureAtlas.AtlasRegion region = atlas.getRegion(name);
        Sprite sprite = new Sprite(region);
        bitmap.sprite = sprite;
        bitmap.texture = sprite.getTexture();
        bitmap.loaded = true;
    }
}
