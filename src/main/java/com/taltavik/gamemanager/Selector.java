/*
 * A single global flag shared by every screen; initialize resets it, and any code may set it
 * directly.
 */
package com.taltavik.gamemanager;

/**
 * Whether keyboard or controller selection (a highlighted button moved with keys) is in use. It
 * is off at start and is switched off whenever the screens are closed.
 */
public class Selector
{
    public static boolean active;

    public static void initialize()
    {
        active = false;
    }
}
