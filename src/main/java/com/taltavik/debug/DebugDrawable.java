/*
 * Records one sprite draw so DebugScreenDisplay.paint can replay it later.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A sprite that Bitmap queued for the debug display instead of drawing it: its texture and a copy
 * of its vertices (position, colour and texture coordinates, as the batch takes them).
 */
public class DebugDrawable {
    public final Texture texture;
    public final float[] vertices;

    public DebugDrawable(Texture texture, float[] vertices) {
        this.texture = texture;
        // Cloned so later edits to the caller's array do not change what is replayed. The texture
        // is shared, not copied.
        this.vertices = vertices.clone();
    }

    public void paint(PolygonSpriteBatch batch) {
        // Replays every float of the copy in a single draw call.
        batch.draw(texture, vertices, 0, vertices.length);
    }
}
