/*
 * Both static hooks clear the open flag, so a fresh or torn-down game starts with the window
 * closed.
 */
package com.taltavik.newgameproject.screens;

/**
 * The debug configuration window of the entity editor. While it is open (isOpen), GameManager
 * passes no input to the current view in debug mode.
 */
public class DebugConfigView {
    public static boolean isOpen;

    public static void initStatic() {
        isOpen = false;
    }

    public static void resetStatics() {
        isOpen = false;
    }
}
