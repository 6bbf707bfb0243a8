/*
 * spawn splits the event's slot names, and makes one map entity for each slot that shows a region
 * attachment. capture copies the attachment's texture, world corners, UVs and combined colour into
 * a vertex array, and derives the position and bounds from the corners. Paint shifts a copy of the
 * corners by the camera and draws two triangles. Update and the bounds hook do nothing, so the
 * mark stays exactly where it was captured.
 */
package com.taltavik.gamemanager.permanence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.SpineSkeleton;

/**
 * A mark left behind by an animation (a splash, a stain): a copy of one region attachment of a
 * skeleton, frozen where it was when the spine event fired, that stays in the map after the
 * skeleton has moved on.
 */
public class SpinePermanenceParticle extends Entity
{
    /**
     * Two triangles, corners 0-1-2 and 2-3-0, cover the quad.
     */
    public static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};

    public Texture texture;
    /**
     * Four vertices of five floats each (x, y, packed colour, u, v), in world coordinates.
     */
    public float[] vertices = new float[20];

    /**
     * Stamps the named slots (the event's string, comma separated) of the owner's skeleton into
     * the map. Slots that are missing or show no region attachment are skipped.
     */
    public static void spawn(Entity owner, SpineSkeleton skeleton, String data)
    {
        // With any input or the map missing, nothing is stamped.
        if (skeleton == null || skeleton.skeleton == null || data == null || PolygonMap.getInstance() == null)
            return;
        // Names are trimmed, so "a, b" finds both slots.
        String[] slotNames = data.split(",");
        for (int i = 0; i < slotNames.length; i++)
        {
            Slot slot = skeleton.skeleton.findSlot(slotNames[i].trim());
            if (slot == null)
                continue;
            Attachment attachment = slot.getAttachment();
            if (!(attachment instanceof RegionAttachment))
                continue;
            RegionAttachment region = (RegionAttachment) attachment;
            SpinePermanenceParticle particle = new SpinePermanenceParticle();
            particle.capture(slot, region);
            // Example: owner "Bat" and slot "splash" give "Bat_permanence_splash".
            particle.name = owner.name + "_permanence_" + slotNames[i].trim();
            PolygonMap.getInstance().addEntity(particle);
        }
    }

    public final void capture(Slot slot, RegionAttachment region)
    {
        texture = region.getRegion().getTexture();
        float[] world = new float[8];
        // Offset 0 and stride 2 write the four corners as x,y pairs.
        region.computeWorldVertices(slot.getBone(), world, 0, 2);
        float[] uvs = region.getUVs();
        // The colour is the skeleton tint times the slot tint times the attachment tint. It is
        // built on a new Color because mul changes the colour it is called on, and it is packed
        // once for all four corners.
        Color c = new Color(slot.getSkeleton().getColor()).mul(slot.getColor()).mul(region.getColor());
        float packed = c.toFloatBits();
        // -Float.MAX_VALUE is the lowest start; Float.MIN_VALUE would be a tiny positive number.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int v = 0; v < 4; v++)
        {
            // Corner v fills floats 5v to 5v+4.
            vertices[v * 5] = world[v * 2];
            vertices[v * 5 + 1] = world[v * 2 + 1];
            vertices[v * 5 + 2] = packed;
            vertices[v * 5 + 3] = uvs[v * 2];
            vertices[v * 5 + 4] = uvs[v * 2 + 1];
            minX = Math.min(minX, world[v * 2]);
            maxX = Math.max(maxX, world[v * 2]);
            minY = Math.min(minY, world[v * 2 + 1]);
            maxY = Math.max(maxY, world[v * 2 + 1]);
        }
        // The position is the centre of the corners' box, and the bounds are that box. Nothing
        // changes either one afterwards.
        position.set((minX + maxX) / 2, (minY + maxY) / 2);
        left = minX;
        right = maxX;
        top = minY;
        bottom = maxY;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPoint)
    {
        if (hide || texture == null)
            return;
        // Shifting a clone keeps the stored world corners. Shifting them in place would move the
        // mark again every frame.
        float[] shifted = vertices.clone();
        for (int v = 0; v < 4; v++)
        {
            shifted[v * 5] -= cameraPoint.x;
            shifted[v * 5 + 1] -= cameraPoint.y;
        }
        polygonSpriteBatch.draw(texture, shifted, 0, shifted.length, QUAD_TRIANGLES, 0, QUAD_TRIANGLES.length);
    }

    @Override
    public void updateObjectBounds()
    {
    }

    @Override
    public void resetEntity()
    {
    }

    @Override
    public void update()
    {
    }

    @Override
    public void delayedUpdate()
    {
    }

    @Override
    public void animationEvent(int eventId, float value, String eventName)
    {
    }

    @Override
    public void animationStateComplete(int animationId)
    {
    }
}
