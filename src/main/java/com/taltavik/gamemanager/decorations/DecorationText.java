/*
 * Reads the text attribute and the map font, and places the bounds from the text's measured width
 * and the font height at the entity's scale. Paint draws with the map font when there is one, and
 * otherwise with Bitmap's own string drawing. Update does nothing, so the bounds change only
 * through setText or a direct updateObjectBounds call.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.Bitmap;

/**
 * A line of text placed in the map: its "text" attribute drawn at its position in the map's font,
 * at the entity's scale and tint.
 */
public class DecorationText extends Entity {
    public String text;
    public GameFont font;

    public DecorationText(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);
        // A missing attribute gives an empty string rather than null.
        text = (String) entityMapInfo.attributes.getOrDefault("text", "");
        font = entityMapInfo.font;
        updateObjectBounds();
    }

    /**
     * The bounds are recomputed at once, since update never does it.
     */
    public void setText(String text) {
        this.text = text;
        updateObjectBounds();
    }

    @Override
    public void updateObjectBounds() {
        // Width and height come from Bitmap's measurements even when a map font draws the text.
        // The box starts at the position rather than being centred on it.
        float w = Bitmap.getTextWidth(text) * Math.abs(getScaleX());
        float h = Bitmap.getFontHeight() * Math.abs(getScaleY());
        left = position.x;
        right = position.x + w;
        top = position.y;
        bottom = position.y + h;
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
        if (hide || text == null) return;
        int r = (int) (tintColor.r * 255);
        int g = (int) (tintColor.g * 255);
        int b = (int) (tintColor.b * 255);
        int a = (int) (tintColor.a * 255);
        float x = position.x - cameraPosition.x;
        float y = position.y - cameraPosition.y;
        if (font != null) {
            // Only the horizontal scale is passed in, so scaleY affects the bounds alone.
            font.drawString(text, batch, x, y, r, g, b, a, getScaleX());
        } else {
            Bitmap.drawStringScaledColored(batch, text, x, y, r, g, b, a, getScaleX());
        }
    }

    @Override
    public void update() {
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
        font = null;
        super._deallocateClass();
    }
}
