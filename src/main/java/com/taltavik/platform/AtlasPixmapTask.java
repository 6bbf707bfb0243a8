package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Loads a single image from file or a pixmap into an atlas
 * if pixmap is null, fetch the image from file
 */
class AtlasPixmapTask implements Runnable {

    public Pixmap pixmap;
    public PixmapAtlas atlas;
    public String name;

    @Override
    public void run() {
        Pixmap pixmap = this.pixmap;
        if (pixmap == null) {//from file
            atlas.loadFile(name);
        } else { //from pixmap
            atlas.addPixmap(name, pixmap);
        }
        // Set after either branch, so a caller polling pixmapFlag knows the atlas has been
        // updated.
        Bitmap.setPixmapFlag(true);
    }
}
