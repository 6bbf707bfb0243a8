/*
 * A placeholder entity with ID -1, shared through a static instance, that stands in where no real
 * entity exists. Most of its overrides are empty, so child, update, paint and reset calls made on
 * it change nothing. Its position is set to the largest float values, which puts it far outside
 * any area. getInstance creates it on first use, and _deallocateStatic tears it down so that the
 * next getInstance builds a fresh one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.DictionaryKeyValue;

public class InvalidEntity extends Entity {

    public static Entity instance = null;
    public boolean isDeallocating = false;

    public InvalidEntity() {
        ID = -1;
        name = "Invalid";
        // Every construction, not only the one in getInstance, replaces the shared instance with
        // the newest object.
        instance = this;
        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public static Entity getInstance() {
        if (instance == null)
            instance = new InvalidEntity();

        return instance;
    }

    public static void _deallocateStatic() {
        if (instance != null) {
            // The reference is cleared after teardown, so a later getInstance constructs a new
            // placeholder instead of returning the torn-down one.
            instance._deallocateClass();
        }
        instance = null;

    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call from the superclass teardown from running the teardown twice.
        if (isDeallocating)
            return;
        isDeallocating = true;
        super._deallocateClass();
        isDeallocating = false;
    }

    @Override
    public void setParentInvalid() {
        // Makes the entity its own parent, so setParentName, which writes parent.name, renames
        // this same object.
        parent = this;
    }

    @Override
    public void setParentName(DictionaryKeyValue data) {
        parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

    @Override
    public void saveOldParameters() {

    }

    @Override
    public void updateChildren() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void removeAllChildren() {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {

    }

    @Override
    public void removeChild(Entity child) {

    }

    @Override
    public void addChild(Entity child) {

    }

    @Override
    public void breakFromParent() {

    }

    @Override
    public void update() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationEvent(int eventId, float value, String eventName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }
}
