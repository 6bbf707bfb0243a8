/*
 * Stores both the unscaled box (x, y, width, height) and its scaled edges, and keeps them
 * consistent in two directions. The position, size and scale setters push into the edges through
 * updateRect. The edge setters and scale pull back into position and size through endUpdate.
 * beginUpdate holds off that pull so several edges can be set before a single recalculation. Hit
 * tests, intersection, painting and the centre getters all read the scaled edges.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;

/**
 * An axis-aligned rectangle in y-down coordinates: x, y is the top-left corner of the unscaled
 * rectangle. A scale grows or shrinks it about its centre; left, top, right and bottom hold the
 * scaled edges and are kept up to date by every setter (updateRect).
 */
public class Rect
{
    public float x;
    public float y;
    public float width;
    public float height;
    /**
     * Scales default to 1 so a new rect's edges match its size.
     */
    public float scaleX = 1;
    public float scaleY = 1;

    public float left;
    public float top;
    public float right;
    public float bottom;

    /**
     * Tags a rect so it can be told apart from others (PolygonMap marks its paint rect 1001).
     */
    public int id;

    /**
     * While true, the edge setters and scale leave x, y, width and height out of date until
     * endUpdate.
     */
    public boolean updating;

    public Rect()
    {
    }

    public Rect(float x, float y, float width, float height)
    {
        set(x, y, width, height);
    }

    public void set(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        updateRect();
    }

    public void setBounds(float x, float y, float width, float height)
    {
        set(x, y, width, height);
    }

    public Rect copyFrom(Rect other)
    {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
        scaleX = other.scaleX;
        scaleY = other.scaleY;
        // Edges are copied rather than recomputed; id and updating are not copied.
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
        return this;
    }

    /**
     * Recomputes the edges from x, y, the size and the scale.
     */
    public void updateRect()
    {
        // x 10, width 20 and scaleX 2 give centre 20 and half-width 20, so left 0 and right 40.
        float cx = x + width / 2;
        float cy = y + height / 2;
        float halfW = width * scaleX / 2;
        float halfH = height * scaleY / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
    }

    /**
     * Between beginUpdate and endUpdate the edges are set one by one; endUpdate then derives the
     * position and size from them, keeping the scale.
     */
    public void beginUpdate()
    {
        updating = true;
    }

    public void endUpdate()
    {
        updating = false;
        // Needs nonzero scales; left 0, right 40 and scaleX 2 give width 20 and x = 20 - 10 = 10.
        width = (right - left) / scaleX;
        height = (bottom - top) / scaleY;
        x = (left + right) / 2 - width / 2;
        y = (top + bottom) / 2 - height / 2;
        // Re-derives the edges so they match exactly what the new position and size produce.
        updateRect();
    }

    public void setLeft(float value)
    {
        left = value;
        // Outside an update each edge change resizes at once, keeping the opposite edge where it
        // was.
        if (!updating)
            endUpdate();
    }

    public void setRight(float value)
    {
        right = value;
        if (!updating)
            endUpdate();
    }

    public void setTop(float value)
    {
        top = value;
        if (!updating)
            endUpdate();
    }

    public void setBottom(float value)
    {
        bottom = value;
        if (!updating)
            endUpdate();
    }

    public void setX(float value)
    {
        x = value;
        updateRect();
    }

    public void setY(float value)
    {
        y = value;
        updateRect();
    }

    public void setWidth(float value)
    {
        width = value;
        updateRect();
    }

    public void setHeight(float value)
    {
        height = value;
        updateRect();
    }

    public void translate(float dx, float dy)
    {
        x += dx;
        y += dy;
        updateRect();
    }

    public void setScale(float scale)
    {
        setScale(scale, scale);
    }

    public void setScale(float sx, float sy)
    {
        scaleX = sx;
        scaleY = sy;
        updateRect();
    }

    public void setScaleX(float sx)
    {
        scaleX = sx;
        updateRect();
    }

    public void setScaleY(float sy)
    {
        scaleY = sy;
        updateRect();
    }

    /**
     * Grows or shrinks the rect about its centre by sx and sy.
     */
    public void scale(float sx, float sy)
    {
        // The factors go into width and height, not scaleX and scaleY: scaling a 20-wide rect with
        // scaleX 1 by 2 leaves scaleX at 1 and makes width 40.
        float cx = (left + right) / 2;
        float cy = (top + bottom) / 2;
        float halfW = (right - left) * sx / 2;
        float halfH = (bottom - top) * sy / 2;
        left = cx - halfW;
        right = cx + halfW;
        top = cy - halfH;
        bottom = cy + halfH;
        if (!updating)
            endUpdate();
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    /**
     * The unscaled width.
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * The unscaled height.
     */
    public float getHeight()
    {
        return height;
    }

    public float getLeft()
    {
        return left;
    }

    public float getTop()
    {
        return top;
    }

    public float getRight()
    {
        return right;
    }

    public float getBottom()
    {
        return bottom;
    }

    public float getCenterX()
    {
        // Centre of the edges, which equals the unscaled centre because scaling is about the
        // centre.
        return (left + right) / 2;
    }

    public float getCenterY()
    {
        return (top + bottom) / 2;
    }

    public boolean contains(float px, float py)
    {
        // Points on an edge count as inside.
        return px >= left && px <= right && py >= top && py <= bottom;
    }

    public boolean contains(Point p)
    {
        return contains(p.x, p.y);
    }

    /**
     * Whether the segment from p1 to p2 crosses one of the edges; the crossing nearest to p1 is
     * stored in out.
     */
    public boolean lineIntersection(Point p1, Point p2, Point out)
    {
        // Edges run top, right, bottom, left, each from one corner to the next.
        float[][] edges = {
                {left, top, right, top},
                {right, top, right, bottom},
                {right, bottom, left, bottom},
                {left, bottom, left, top}};
        float best = Float.MAX_VALUE;
        boolean found = false;
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        for (int i = 0; i < edges.length; i++)
        {
            float ex = edges[i][2] - edges[i][0];
            float ey = edges[i][3] - edges[i][1];
            // Cross product of the two directions; zero means the segment and edge are parallel or
            // one has no length, and that edge is skipped.
            float denom = dx * ey - dy * ex;
            if (denom == 0)
                continue;
            // t is the fraction along p1 to p2 and u the fraction along the edge. For a 0..10
            // square and a segment from (-10, 5) to (10, 5), the left edge gives t 0.5 and the
            // right edge t 1, so out becomes (0, 5).
            float t = ((edges[i][0] - p1.x) * ey - (edges[i][1] - p1.y) * ex) / denom;
            float u = ((edges[i][0] - p1.x) * dy - (edges[i][1] - p1.y) * dx) / denom;
            if (t >= 0 && t <= 1 && u >= 0 && u <= 1 && t < best)
            {
                best = t;
                found = true;
            }
        }
        // out is left untouched when nothing is hit.
        if (found && out != null)
        {
            out.x = p1.x + dx * best;
            out.y = p1.y + dy * best;
        }
        return found;
    }

    /**
     * Outlines the scaled rect, shifted by -offset (the camera position), in the given colour.
     */
    public void paint(PolygonSpriteBatch g, Point offset, int r, int green, int b)
    {
        // Drawn from the scaled edges with full alpha and a line width of 2.
        Bitmap.drawRect(g, left - offset.x, top - offset.y, right - left, bottom - top, r, green, b, 255, 2);
    }

    public void paint(PolygonSpriteBatch g, Point offset)
    {
        paint(g, offset, 255, 255, 255);
    }

    /**
     * Debug outline in the given colour and line width, with the label at its top-left corner.
     */
    public void paintDebug(PolygonSpriteBatch g, String label, Point offset, int r, int green, int b, int alpha, float lineWidth)
    {
        // The width is truncated and at least 1, so 0.5 draws as 1.
        Bitmap.drawRect(g, left - offset.x, top - offset.y, right - left, bottom - top, r, green, b, alpha, Math.max(1, (int) lineWidth));
        // The label is drawn only when Bitmap.font is set.
        if (label != null && Bitmap.font != null)
            Bitmap.font.draw(label, g, left - offset.x, top - offset.y, r, green, b, alpha);
    }

    /**
     * A rect holds no resources; this is here so owners can release every member alike.
     */
    public void deallocate()
    {
    }

    public void dispose()
    {
        deallocate();
    }

    public String toString()
    {
        return "Rect[" + left + ", " + top + ", " + right + ", " + bottom + "]";
    }
}
