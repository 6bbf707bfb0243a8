/*
 * One static flag drives the pad mapping: every setter writes menuMode, and toGameKey reads it on
 * each call. UserToInputMapper maps each pad press through toGameKey, so a mode change applies
 * from the next press.
 */
package com.taltavik.platform.inputmapping;

/**
 * Chooses what pad buttons mean: in menu mode they navigate (select, back, arrows), otherwise they
 * are gameplay actions. Screens that open over the game turn menu mode on, and going back to play
 * turns it off. The callers use several names for the one switch.
 */
public class InputToGameMapper {

    /**
     * Starts true, so pads navigate menus until something switches to play.
     */
    public static boolean menuMode = true;

    public static void initialize(boolean inMenu) {
        setMenuMode(inMenu);
    }

    public static void setMenuMode(boolean inMenu) {
        menuMode = inMenu;
    }

    public static void setEnabled(boolean inMenu) {
        setMenuMode(inMenu);
    }

    public static void setInputEnabled(boolean inMenu) {
        setMenuMode(inMenu);
    }

    public static void setBlocked(boolean inMenu) {
        setMenuMode(inMenu);
    }

    /**
     * The game key code for a pad button, or -1 when the button means nothing in the current
     * mode.
     */
    public static int toGameKey(int button, com.badlogic.gdx.controllers.ControllerMapping mapping) {
        // The d-pad, start and back mean the same in both modes, so they are checked before the
        // mode.
        if (button == mapping.buttonDpadUp) return 114;
        if (button == mapping.buttonDpadDown) return 115;
        if (button == mapping.buttonDpadLeft) return 116;
        if (button == mapping.buttonDpadRight) return 117;
        if (button == mapping.buttonStart) return 131;
        if (button == mapping.buttonBack) return 122;
        if (menuMode) {
            // In menu mode A selects and B goes back, the same codes as Enter and Back on a
            // keyboard; X, Y and the shoulders give -1.
            if (button == mapping.buttonA) return 118;
            if (button == mapping.buttonB) return 122;
            return -1;
        }
        // In play, A jumps, X shoots, B throws, Y cycles guns, R1 charges and L1 stops.
        if (button == mapping.buttonA) return 176;
        if (button == mapping.buttonX) return 150;
        if (button == mapping.buttonB) return 155;
        if (button == mapping.buttonY) return 175;
        if (button == mapping.buttonR1) return 125;
        if (button == mapping.buttonL1) return 179;
        return -1;
    }
}
