package com.taltavik.platform;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.taltavik.debug.Debug;

/**
 * Builds a Texture from pixmap, so it must run where the GL context is current. On failure bitmap
 * is set to null. Either way the response is marked as received.
 */
class PlatformService$4 implements Runnable {
    public Pixmap pixmap;

    @Override
    public void run() {
        try {
            TextureRegion textureRegion = new TextureRegion(new Texture(this.pixmap), 0, 0, this.pixmap.getWidth(), this.pixmap.getHeight());
            PlatformService.setBitmap(new Bitmap(textureRegion.getTexture()));
        } catch (Exception e) {
            Debug.logException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.reportException("PlatformService->GetBitmapFromServerIN", e);
            PlatformService.setBitmap(null);
            PlatformService.setResponseReceived(true);
        }
        PlatformService.setResponseReceived(true);
    }
}
