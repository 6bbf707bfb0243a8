package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A still image of the map: the textures of its map info drawn centred on its position, scaled,
 * rotated and tinted like the entity.
 */
public class DecorationImage extends Entity {
    public Bitmap[] bitmaps;

    public DecorationImage(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        bitmaps = entityMapInfo.bitmaps;
        updateObjectBounds();
    }

    /**
     * The bounds hold the largest texture at the entity's scale.
     */
    @Override
    public void updateObjectBounds() {
        float w = 0, h = 0;
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] == null) continue;
                w = Math.max(w, bitmaps[i].getWidth());
                h = Math.max(h, bitmaps[i].getHeight());
            }
        }
        w *= Math.abs(getScaleX());
        h *= Math.abs(getScaleY());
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
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null) continue;
            float halfW = bitmap.getWidth() / 2f;
            float halfH = bitmap.getHeight() / 2f;
            Bitmap.drawBitmapInternal(batch, bitmap, position.x - halfW - cameraPosition.x, position.y - halfH - cameraPosition.y,
                    -1, -1, -1, -1, r, g, b, a, halfW, halfH, rotation, getScaleX(), getScaleY());
        }
    }

    @Override
    public void update() {
        updateObjectBounds();
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String data) {
    }

    @Override
    public void animationStateComplete(int trackIndex) {
    }

    @Override
    public void _deallocateClass() {
        bitmaps = null;
        super._deallocateClass();
    }
}
