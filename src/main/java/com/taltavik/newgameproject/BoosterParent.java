/*
 * Gives every booster a single way to end: onDeactivate, onBoosterEnd and dismiss all call
 * deactivate, which only marks the object for removal. A subclass that overrides deactivate
 * therefore changes all three endings.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameObject;

/**
 * Base of the boosters the player activates (laser, magnet, shield, drones). Each way a booster
 * ends (its time runs out, it is deactivated or dismissed) removes it from the map unless the
 * booster does more.
 */
public abstract class BoosterParent extends GameObject {

    public BoosterParent(int id, EntityMapInfo entityMapInfo) {
        super(id, entityMapInfo);
    }

    public void deactivate() {
        setRemove(true);
    }

    public void onDeactivate() {
        deactivate();
    }

    public void onBoosterEnd() {
        deactivate();
    }

    public void dismiss() {
        deactivate();
    }
}
