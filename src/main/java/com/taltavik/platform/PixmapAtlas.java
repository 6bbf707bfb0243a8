/*
 * Builds texture atlas pages on demand: an image is packed the first time its name is asked for
 * and served from the atlas after that. A lookup goes to atlas.findRegion first. On a miss the
 * image is packed into the PixmapPacker's pages, and updateTextureAtlas copies the new pages and
 * regions into the same TextureAtlas, so the name resolves on the next findRegion. Bitmap.mipMaps
 * is read at each update and picks mipmapped or linear filtering. After dispose both fields are
 * null, and every method except getName throws.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class PixmapAtlas {
    public TextureAtlas atlas;
    public String name;
    public PixmapPacker packer;
    public boolean ready = false;

    public PixmapAtlas(String name, int pageWidth, int pageHeight, int padding, boolean duplicateBorder, boolean useSkyline) {
        this.name = name;
        // Every page is RGBA8888 at the given size. padding leaves that many pixels between
        // images, duplicateBorder fills that gap with copies of each image's edge pixels, and
        // useSkyline picks skyline packing over guillotine packing.
        this.packer = new PixmapPacker(pageWidth, pageHeight, Pixmap.Format.RGBA8888, padding, duplicateBorder, useSkyline ? new PixmapPacker.SkylineStrategy() : new PixmapPacker.GuillotineStrategy());
        this.atlas = new TextureAtlas();
    }

    public TextureAtlas.AtlasRegion getRegion(String path) {
        TextureAtlas.AtlasRegion region = this.atlas.findRegion(path);
        if (region == null) {
            Pixmap source = new Pixmap(Gdx.files.internal(path));
            // pack copies the pixels into a page, which is why source can be disposed right after.
            // Packing a name twice throws; the findRegion check prevents that only because the
            // atlas is updated after every pack.
            this.packer.pack(path, source);
            source.dispose();
            if (Bitmap.mipMaps) {
                Texture.TextureFilter textureFilter = Texture.TextureFilter.MipMapLinearNearest;
                // Without this update the new name is still absent from atlas, and the findRegion
                // below returns null.
                this.packer.updateTextureAtlas(this.atlas, textureFilter, textureFilter, true);
            } else {
                Texture.TextureFilter textureFilter2 = Texture.TextureFilter.Linear;
                this.packer.updateTextureAtlas(this.atlas, textureFilter2, textureFilter2, false);
            }
            return this.atlas.findRegion(path);
        }
        return region;
    }

    public String getName() {
        return this.name;
    }

    public void loadFile(String path) {
        if (this.atlas.findRegion(path) == null) {
            Pixmap source = new Pixmap(Gdx.files.internal(path));
            this.packer.pack(path, source);
            source.dispose();
            if (Bitmap.mipMaps) {
                Texture.TextureFilter textureFilter = Texture.TextureFilter.MipMapLinearNearest;
                this.packer.updateTextureAtlas(this.atlas, textureFilter, textureFilter, true);
                return;
            }
            Texture.TextureFilter textureFilter2 = Texture.TextureFilter.Linear;
            this.packer.updateTextureAtlas(this.atlas, textureFilter2, textureFilter2, false);
        }
    }

    /**
     * The caller keeps ownership of pixmap; it is not disposed here. If key is already in the
     * atlas the call does nothing, even when pixmap holds different pixels.
     */
    public void addPixmap(String key, Pixmap pixmap) {
        if (this.atlas.findRegion(key) == null) {
            this.packer.pack(key, pixmap);
            if (Bitmap.mipMaps) {
                Texture.TextureFilter textureFilter = Texture.TextureFilter.MipMapLinearNearest;
                this.packer.updateTextureAtlas(this.atlas, textureFilter, textureFilter, true);
                return;
            }
            Texture.TextureFilter textureFilter2 = Texture.TextureFilter.Linear;
            this.packer.updateTextureAtlas(this.atlas, textureFilter2, textureFilter2, false);
        }
    }

    public void dispose() {
        this.atlas.dispose();
        this.packer.dispose();
        this.atlas = null;
        this.packer = null;
    }

    /**
     * Writes one PNG per page texture, numbered from 0 in the iteration order of the atlas's
     * texture set. For example, prefix "out/page" with two pages gives out/page0.png and
     * out/page1.png.
     */
    public void exportPages(String pathPrefix) {
        ObjectSet.ObjectSetIterator<Texture> it = this.atlas.getTextures().iterator();
        int index = 0;
        while (it.hasNext) {
            int nextIndex = index + 1;
            FileHandle fileHandle = new FileHandle(pathPrefix + index + ".png");
            Texture next = it.next();
            if (!next.getTextureData().isPrepared()) {
                next.getTextureData().prepare();
            }
            Pixmap pixmap = next.getTextureData().consumePixmap();
            PixmapIO.writePNG(fileHandle, pixmap);
            index = nextIndex;
        }
    }
}
