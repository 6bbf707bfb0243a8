/*
 * An Entity placed far off-screen at Float.MAX_VALUE that draws nothing and ignores children,
 * updates and animation callbacks. It serves as the parent given to the side confetti effects in
 * AbilityChest, at draw order 25.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.DictionaryKeyValue;

public class AboveGUIEntitiy extends Entity {
    public static Entity instance;
    public boolean deallocating = false;

    public AboveGUIEntitiy() {
        ID = 369;
        name = "AboveGUI";
        // The constructor stores itself in instance, so every new object replaces the one
        // getInstance returns.
        instance = this;
        position = new Point(Float.MAX_VALUE, Float.MAX_VALUE);
        drawOrder = 25f;

    }

    public static Entity getInstance() {
        if (instance == null) {
            instance = new AboveGUIEntitiy();
        }
        return instance;

    }

    @Override
    public void _deallocateClass() {
        // A nested call made while super._deallocateClass runs returns at once instead of
        // deallocating twice.
        if (deallocating) return;
        deallocating = true;
        super._deallocateClass();
        deallocating = false;
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point point) {

    }

    @Override
    public void saveOldParameters() {

    }

    @Override
    public void setParentInvalid() {
        // After this, setParentName renames this object itself to InvalidParent, since it is its
        // own parent.
        parent = this;
    }

    @Override
    public void setParentName(DictionaryKeyValue Tmap) {
        this.parent.name = "InvalidParent";
        parentNameFromMap = "InvalidParent";
    }

    @Override
    public void updateChildren() {

    }

    @Override
    public void addChild(Entity object) {

    }

    @Override
    public void breakFromParent() {

    }

    @Override
    public void removeChild(Entity object) {

    }

    @Override
    public void removeAllChildren() {

    }

    @Override
    public void animationEvent(int eventId, float value, String animName) {

    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {

    }
}
