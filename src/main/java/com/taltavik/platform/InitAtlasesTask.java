/*
 * Rebuilds the atlases, then sets disposeDone so a polling caller continues.
 */
package com.taltavik.platform;

/**
 * Initializes atlases
 */
class InitAtlasesTask implements Runnable {

    @Override
    public void run() {
        Bitmap.initAtlases();
        Bitmap.setDisposeDone(true);
    }
}
