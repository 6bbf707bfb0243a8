/*
 * Fixes the image folder to the pack file's parent and passes false for flip, so the pages are not
 * flipped vertically.
 */
package com.taltavik.platform;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * The texture atlas Bitmap loads its packages with: a TextureAtlas read from a pack file whose
 * page images sit beside it in the same bundle folder.
 */
public class TextureAtlasModified extends TextureAtlas {

    public TextureAtlasModified(FileHandle packFile) {
        super(packFile, packFile.parent(), false);
    }
}
