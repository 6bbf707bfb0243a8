/*
 * Runnable that walks ParticleEffect's shared instance list and treats each entry as a Bitmap. It
 * reloads each one from its path by building a fresh Bitmap and copying its sprite, texture, path,
 * instance id and packing into the existing object. It then empties the list and shows a
 * completion message.
 */
package com.taltavik.gamemanager.particleEngine;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.platform.Bitmap;

class ParticleEffectInstanceReloader implements Runnable {

    @Override
    public void run() {
        for (int i = 0; i < ParticleEffect.getInstances().size(); i++) {
            Bitmap orig = ((Bitmap) ParticleEffect.getInstances().get(i));
            Bitmap clone = new Bitmap(orig.path);
            orig.sprite = clone.sprite;
            orig.texture = clone.texture;
            orig.path = clone.path;
            orig.instanceId = clone.instanceId;
            orig.packing = clone.packing;
        }
        ParticleEffect.getInstances().clear();
        DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
        DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
        DebugScreenDisplay.showMessage("Loading Particle Effects Complete", 5000);
    }
}
