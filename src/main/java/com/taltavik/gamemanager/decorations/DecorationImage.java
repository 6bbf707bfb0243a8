/*
 * Built once from map info: it gathers the textures, keeps the largest size, reads the lock flags,
 * derives parallax from depth and sets the bounds. Each update only refreshes the bounds from the
 * largest texture at the current scale. Paint draws every texture centred on the position, shifted
 * by the parallax offset worked out from the camera. The animation and reset hooks do nothing.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A still image of the map: the textures of its map info drawn centred on its position, scaled,
 * rotated and tinted like the entity.
 */
public class DecorationImage extends Entity {
    public Bitmap[] bitmaps;
    /**
     * A locked axis takes no parallax shift.
     */
    public boolean lockX;
    public boolean lockY;
    /**
     * Share of the camera's distance from the image that the image is shifted by when drawn; like
     * the other decorations, -z/1000 beyond a depth of 20 and 0 within it.
     */
    public float parallaxFactor;
    /**
     * Size of the largest texture, unscaled.
     */
    public float width;
    public float height;
    /**
     * Entity the image is tied to; GUIDecoImages unlinks it when it hides the image.
     */
    public Entity linkedObject;

    public DecorationImage(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        bitmaps = entityMapInfo.bitmaps;
        // A null array or null entries are skipped. With no texture the size stays 0 and the
        // bounds shrink to the position.
        for (int i = 0; bitmaps != null && i < bitmaps.length; i++) {
            if (bitmaps[i] == null) continue;
            width = Math.max(width, bitmaps[i].getWidth());
            height = Math.max(height, bitmaps[i].getHeight());
        }
        // Attribute values are cast to String. A missing key gives false, and only "true" in any
        // letter case gives true.
        lockX = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockX", "false"));
        lockY = Boolean.parseBoolean((String) entityMapInfo.attributes.getOrDefault("lockY", "false"));
        // Example: z 200 gives -0.2, z -100 gives 0.1, and z 10 gives 0.
        parallaxFactor = Math.abs(position.z) > 20 ? -position.z / 1000f : 0;
        updateObjectBounds();
    }

    /**
     * Tests the point against the image's bounds, edges included.
     */
    public boolean isInside(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * The bounds hold the largest texture at the entity's scale.
     */
    @Override
    public void updateObjectBounds() {
        // The absolute scale keeps left below right for a flipped image.
        float w = width * Math.abs(getScaleX());
        float h = height * Math.abs(getScaleY());
        left = position.x - w / 2;
        right = position.x + w / 2;
        top = position.y - h / 2;
        bottom = position.y + h / 2;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hide || bitmaps == null) return;
        int r = (int) (tintColor.r * 255);
        int g = (int) (tintColor.g * 255);
        int b = (int) (tintColor.b * 255);
        int a = (int) (tintColor.a * 255);
        // An image without parallax never reads the camera, so it also draws where no camera runs.
        float dx = lockX || parallaxFactor == 0 ? 0 : (CameraController.getX() - position.x) * parallaxFactor;
        // Worked like dx: camera y 500, position y 300 and factor -0.2 give dy -40, so the image
        // is drawn 40 pixels higher.
        float dy = lockY || parallaxFactor == 0 ? 0 : (CameraController.getY() - position.y) * parallaxFactor;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null) continue;
            // Each texture is centred on its own size, not the largest, so all of them share the
            // centre. Half its size is also the origin that rotation and scale turn about.
            float halfW = bitmap.getWidth() / 2f;
            float halfH = bitmap.getHeight() / 2f;
            Bitmap.drawBitmapInternal(batch, bitmap, position.x - halfW - cameraPosition.x + dx, position.y - halfH - cameraPosition.y + dy,
                    -1, -1, -1, -1, r, g, b, a, halfW, halfH, rotation, getScaleX(), getScaleY());
        }
    }

    @Override
    public void update() {
        // Position and scale changes reach the bounds here, once per update.
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int eventId, float value, String data) {
    }

    @Override
    public void animationStateComplete(int animationId) {
    }

    @Override
    public void _deallocateClass() {
        // The references are dropped before the entity's own cleanup. The bitmaps are not disposed
        // here.
        bitmaps = null;
        super._deallocateClass();
    }
}
