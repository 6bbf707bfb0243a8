/*
 * Snapshots an entity's transform and tint when the editor first takes it, and keeps a second
 * snapshot for the transform in progress. The constructor fills both snapshots from the same
 * state. beginTransform moves the second snapshot forward, cancelTransform returns to it, and
 * revert returns to the first and resets the second. isUnchanged and getEditString compare the
 * entity's live values against these snapshots and the three edit-note fields.
 */
package com.taltavik.debug;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.gamemanager.Entity;

/**
 * What the entity editor changed on one entity: the transform and tint it had in the map, the
 * transform when the current grab, rotate or scale began, and the extra edit notes that the export
 * writes out (attributes, duplicate or delete markers, the source file of a new entity).
 */
public class EntityUpdatedData {
    public final Entity entity;

    // As loaded from the map
    public final float originalX, originalY, originalZ, originalRotation, originalScaleX, originalScaleY;
    public final Color originalTint;

    // When the current transform began
    public float startX, startY, startZ, startRotation, startScaleX, startScaleY;

    /** Extra export text, such as ",duplicateOf=NAME,hashCode=N" or ",delete=true". */
    public String extra = "";
    /** The file or folder a new entity was made from, or null for map entities. */
    public String sourceFile;
    /** Attributes set in the editor, as "key:value;" pairs, or null. */
    public String attributes;

    public EntityUpdatedData(Entity entity) {
        this.entity = entity;
        originalX = entity.position.x;
        originalY = entity.position.y;
        originalZ = entity.position.z;
        originalRotation = entity.rotation;
        originalScaleX = entity.getScaleX();
        originalScaleY = entity.getScaleY();
        // This is a copy, so later changes to the entity's tint leave the map value intact.
        originalTint = new Color(entity.tintColor);
        beginTransform();
    }

    /** Remembers the transform as it is now, so a cancelled transform can go back to it. */
    public void beginTransform() {
        startX = entity.position.x;
        startY = entity.position.y;
        startZ = entity.position.z;
        startRotation = entity.rotation;
        startScaleX = entity.getScaleX();
        startScaleY = entity.getScaleY();
    }

    /** Puts back the transform remembered by beginTransform. */
    public void cancelTransform() {
        entity.position.x = startX;
        entity.position.y = startY;
        entity.position.z = startZ;
        // drawOrder is kept equal to z here, as it is in revert.
        entity.drawOrder = startZ;
        entity.rotation = startRotation;
        entity.setScale(startScaleX, startScaleY);
    }

    /** Puts back the transform and tint from the map. */
    public void revert() {
        entity.position.x = originalX;
        entity.position.y = originalY;
        entity.position.z = originalZ;
        entity.drawOrder = originalZ;
        entity.rotation = originalRotation;
        entity.setScale(originalScaleX, originalScaleY);
        entity.tintColor.set(originalTint);
        // Resetting the start snapshot means a later cancelTransform cannot bring back edits that
        // revert undid.
        beginTransform();
    }

    /** True when nothing about the entity differs from the map. */
    public boolean isUnchanged() {
        // Floats are compared exactly, so an entity moved away and back by hand counts as changed
        // unless every value matches bit for bit. An empty extra counts as no note.
        return sourceFile == null && attributes == null && (extra == null || extra.isEmpty())
                && entity.position.x == originalX && entity.position.y == originalY && entity.position.z == originalZ
                && entity.rotation == originalRotation
                && entity.getScaleX() == originalScaleX && entity.getScaleY() == originalScaleY
                && entity.tintColor.equals(originalTint);
    }

    /** The export line for the entity: its transform, tint and any extra edits. */
    public String getEditString() {
        Color t = entity.tintColor;
        // Example: an entity at (10, 20, 0) with rotation 45, scale 1 and a white tint gives
        // position=(10.0,20.0,0.0),rotation=(0,0,45.0),scale=(1.0,1.0,1),tint=(1.0,1.0,1.0,1.0).
        // Rotation and scale are written as three-part values with fixed 0 and 1 parts.
        String s = "position=(" + entity.position.x + "," + entity.position.y + "," + entity.position.z + ")"
                + ",rotation=(0,0," + entity.rotation + ")"
                + ",scale=(" + entity.getScaleX() + "," + entity.getScaleY() + ",1)"
                + ",tint=(" + t.r + "," + t.g + "," + t.b + "," + t.a + ")";
        if (sourceFile != null) s += ",source=" + sourceFile;
        if (attributes != null) s += ",attributes=" + attributes;
        // extra is appended exactly as it stands, so it must carry its own leading comma.
        if (extra != null) s += extra;
        return s;
    }

    @Override
    public String toString() {
        return getEditString();
    }
}
