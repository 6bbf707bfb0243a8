/*
 * Wraps either the keyboard or a single controller for display in setup lists. toString supplies
 * the shown name.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;

/**
 * One input source that can be put in a player slot on the controller setup screen: the keyboard,
 * or one connected controller.
 */
public class InputDevice {
    public final boolean keyboard;
    public final Controller controller;

    public InputDevice(boolean keyboard) {
        this.keyboard = keyboard;
        // A device built from this constructor with false has neither a keyboard nor a controller,
        // and it still shows as "Keyboard".
        this.controller = null;
    }

    public InputDevice(Controller controller) {
        this.keyboard = false;
        this.controller = controller;
    }

    @Override
    public String toString() {
        // A null controller also falls back to the keyboard label.
        if (keyboard || controller == null) {
            return "Keyboard";
        }
        return controller.getName();
    }
}
