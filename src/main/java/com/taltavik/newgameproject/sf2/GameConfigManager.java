package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.utils.JsonValue;

public class GameConfigManager {
    public static JsonValue abilityConfig;
    public static JsonValue chestConfig;
    public static JsonValue upgradeConfig;
    public static JsonValue levelConfig;
    public static JsonValue uiConfig;
    /** Skins offered in the abilities view: a list of nodes with a "name". */
    public static JsonValue skinConfig;

    public static void load() {
    }

    /**
     * Clears all six configs; readers see null until load() fills them.
     */
    public static void clear() {
        abilityConfig = null;
        chestConfig = null;
        upgradeConfig = null;
        levelConfig = null;
        uiConfig = null;
        skinConfig = null;

    }
}
