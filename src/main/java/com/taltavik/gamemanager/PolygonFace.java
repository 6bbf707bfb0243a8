/*
 * Holds a face's vertex data and keeps its bounding box in step with it. The constructor,
 * addVertices and setVertexPosition each recompute minX..maxY. setUV does not, since texture
 * coordinates do not move the face.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.Bitmap;

/**
 * One textured polygon of a decoration: its vertices as five floats each (x, y, packed colour,
 * u, v), the triangle indices into them and the texture. minX..maxY bound the vertex positions.
 * Only faces with checkVisibility set are culled against the paint rect.
 */
public class PolygonFace
{
    public float[] vertices;
    public short[] indices;
    public Bitmap texture;
    public boolean checkVisibility;

    public float minX, maxX, minY, maxY;

    /**
     * Leaves vertices null, so calculateBounds and addVertices must not run until vertices is
     * assigned.
     */
    public PolygonFace()
    {
    }

    public PolygonFace(float[] vertices, short[] indices, Bitmap texture)
    {
        this.vertices = vertices;
        this.indices = indices;
        this.texture = texture;
        calculateBounds();
    }

    /**
     * Appends more vertices (same five-float layout) after the existing ones.
     */
    public void addVertices(float[] more)
    {
        // Builds a new array on each call, so anyone still holding the old array keeps the old
        // vertices.
        float[] joined = new float[vertices.length + more.length];
        System.arraycopy(vertices, 0, joined, 0, vertices.length);
        System.arraycopy(more, 0, joined, vertices.length, more.length);
        vertices = joined;
        calculateBounds();
    }

    /**
     * Moves one vertex; index is the position of its x in vertices.
     */
    public void setVertexPosition(int index, float x, float y)
    {
        // Index must be a multiple of five, e.g. 10 for the third vertex, or colour and UV slots
        // are overwritten.
        vertices[index] = x;
        vertices[index + 1] = y;
        calculateBounds();
    }

    /**
     * Sets the texture coordinates of one vertex; index is the position of its x in vertices.
     */
    public void setUV(int index, float u, float v)
    {
        vertices[index + 3] = u;
        vertices[index + 4] = v;
    }

    public void calculateBounds()
    {
        minX = minY = Float.MAX_VALUE;
        maxX = maxY = -Float.MAX_VALUE;
        // Steps five floats per vertex and reads only x and y: for vertices at (0, 0) and (10, -5)
        // the box is x 0..10, y -5..0. With no vertices, min stays Float.MAX_VALUE and max stays
        // -Float.MAX_VALUE.
        for (int i = 0; i + 1 < vertices.length; i += 5)
        {
            minX = Math.min(minX, vertices[i]);
            maxX = Math.max(maxX, vertices[i]);
            minY = Math.min(minY, vertices[i + 1]);
            maxY = Math.max(maxY, vertices[i + 1]);
        }
    }
}
