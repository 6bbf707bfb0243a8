/*
 * Optionally resizes each incoming pixmap, then hands it to a libGDX PixmapPacker that builds
 * square RGBA8888 pages with padding between images. finishPacking copies the packed pages into a
 * TextureAtlas with linear filtering and no mipmaps. Calls run in order: pack for every image,
 * finishPacking, then findRegion and getTextures.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

/**
 * Packs images decoded at run time into shared texture pages. pack may be called from any thread;
 * finishPacking uploads the pages and must run on the GL thread, after which findRegion answers
 * by the name each image was packed under.
 */
public class RuntimePacker
{
    public static final int PAGE_SIZE = 2048;
    public static final int PADDING = 2;

    /**
     * The last argument turns off duplicated border pixels around each packed image.
     */
    public PixmapPacker packer = new PixmapPacker(PAGE_SIZE, PAGE_SIZE, Pixmap.Format.RGBA8888, PADDING, false);
    public TextureAtlas atlas = new TextureAtlas();

    /**
     * Packs a copy of the pixmap, resized by scale when scale is not 1; the caller keeps and
     * disposes its own pixmap.
     */
    public void pack(String name, Pixmap pixmap, float scale)
    {
        if (scale == 1f)
        {
            packer.pack(name, pixmap);
            return;
        }
        // Rounded with at least one pixel per side: a 3x3 image at scale 0.1 becomes 1x1.
        int width = Math.max(1, Math.round(pixmap.getWidth() * scale));
        int height = Math.max(1, Math.round(pixmap.getHeight() * scale));
        Pixmap scaled = new Pixmap(width, height, pixmap.getFormat());
        // Bilinear filtering smooths the resize done by drawPixmap.
        scaled.setFilter(Pixmap.Filter.BiLinear);
        scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), 0, 0, width, height);
        packer.pack(name, scaled);
        // The resized copy is disposed once the packer has taken its pixels into a page.
        scaled.dispose();
    }

    public void finishPacking()
    {
        packer.updateTextureAtlas(atlas, Texture.TextureFilter.Linear, Texture.TextureFilter.Linear, false);
    }

    /**
     * Frees the CPU copies of the pages; the uploaded textures stay.
     */
    public void releasePixmaps()
    {
        packer.dispose();
    }

    public TextureAtlas.AtlasRegion findRegion(String name)
    {
        return atlas.findRegion(name);
    }

    public ObjectSet<Texture> getTextures()
    {
        return atlas.getTextures();
    }

    /**
     * Disposes each page texture that is still live, and with it its page pixmap; a page texture
     * disposes its pixmap again on each dispose.
     */
    public void dispose()
    {
        for (Texture texture : atlas.getTextures())
            if (texture.getTextureObjectHandle() != 0)
                texture.dispose();
        // Emptied so that later getTextures calls return no disposed textures.
        atlas.getTextures().clear();
        packer.dispose();
    }
}
