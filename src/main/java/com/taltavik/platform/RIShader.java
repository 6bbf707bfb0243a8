package com.taltavik.platform;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

/**
 * Base class for custom shaders; begin and end must be paired so the batch shader and
 * the active shader are set and cleared together.
 */
public abstract class RIShader {
    /**
     * The shader between begin and end, which Bitmap hands its draws to; null when none.
     */
    public static RIShader active;

    public ShaderProgram shaderProgram;

    public void begin(Batch batch) {
        batch.setShader(shaderProgram) ;
        active = this ;
    }

    public void end(Batch batch) {
        // Passing null returns the batch to its default shader.
        batch.setShader(null);
        active = null ;
    }

    public void dispose() {
        shaderProgram.dispose();
    }

    public abstract void drawBitmap(PolygonSpriteBatch renderer, Bitmap bitmap, float x, float y, float angle, float scaleX, float scaleY, int xFlip, int yFlip,int scaleFactor, int tint);

    public abstract boolean isReady();

    public abstract void draw(PolygonSpriteBatch polygonSpriteBatch, Texture texture, float[] worldVertices, int verticesLength, int noOfSprites, short[] triangles, int startIndex, int indicesLength);
}
