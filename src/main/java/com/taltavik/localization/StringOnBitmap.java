/*
 * draw looks up the translation on first use, through a cache shared by all instances, and then
 * draws it at the given point plus the offset. The offset is scaled by the image's scale.
 */
package com.taltavik.localization;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * A text drawn over an image in the current language, at an offset in the image's pixels. With
 * hideBitmap the text stands in for the image, which then is not drawn.
 */
public class StringOnBitmap {

    public String text;
    public float offsetX;
    public float offsetY;
    public boolean hideBitmap;
    /**
     * Set by prepare. draw calls prepare only while this is null, so an object already drawn gets
     * a new language only through another prepare call.
     */
    public String translated;

    public StringOnBitmap(String text, float offsetX, float offsetY, boolean hideBitmap) {
        this.text = text;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.hideBitmap = hideBitmap;
    }

    /**
     * Looks the text up in the current language, once per language change.
     */
    public void prepare() {
        String cached = (String) StringsOnBitmapManager.cache.get(text);
        // A text already looked up since the last language change is read from the shared cache
        // without asking LocalizationManager.
        if (cached == null) {
            cached = LocalizationManager.translate(text);
            StringsOnBitmapManager.cache.put(text, cached);
        }
        translated = cached;
    }

    public void draw(PolygonSpriteBatch g, Bitmap bitmap, float x, float y, float sx, float sy) {
        if (translated == null) {
            prepare();
        }
        // Example: x 100, offsetX 20 and sx 2 draw at 140.
        Bitmap.drawString(g, translated, x + offsetX * sx, y + offsetY * sy);
    }
}
