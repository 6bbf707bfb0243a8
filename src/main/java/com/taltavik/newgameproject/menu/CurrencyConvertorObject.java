/*
 * Keeps the one open conversion offer in a static field, and both static hooks reset it to null.
 */
package com.taltavik.newgameproject.menu;

/**
 * Offer to convert one currency into the other. Only one offer is open at a time: the static
 * active one, cleared whenever the game's statics are set up or torn down.
 */
public class CurrencyConvertorObject {
    public static CurrencyConvertorObject active;

    public static void _initStatic() {
        active = null;
    }

    public static void _deallocateStatic() {
        active = null;
    }
}
