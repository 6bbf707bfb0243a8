/*
 * Keeps one selected GameMode in a static field. activate swaps activeMode and keeps enabled true
 * only on that mode, and clearStatics drops the selection. The other fields are per-mode rules
 * read by the game.
 */
package com.taltavik;

/**
 * A way of playing the levels, known by its id (1001 is the normal mode). LevelInfo builds one
 * per id and activates the one chosen; the active mode is the one enabled.
 */
public class GameMode {

    /**
     * Shared across the process; it stays set until clearStatics or another activate.
     */
    public static GameMode activeMode;

    public final int id;
    public boolean enabled;
    /**
     * With this set a level starts with the default 3 lives instead of lives.
     */
    public boolean usesDefaultLives = true;
    public int lives = 3;
    public boolean ignoreMapMultipliers;
    public boolean isBossMode;
    public boolean unlimitedGadgets;
    /**
     * Challenge modes hide the survival gold rewards.
     */
    public boolean isChallenge;

    public GameMode(int id) {
        this.id = id;
    }

    /**
     * Makes this the active mode; the mode active before is disabled.
     */
    public void activate() {
        // When this mode is already active, the disable is skipped so it is not switched off and
        // on again.
        if (activeMode != null && activeMode != this) {
            activeMode.enabled = false;
        }
        activeMode = this;
        enabled = true;
    }

    public static void clearStatics() {
        if (activeMode != null) {
            activeMode.enabled = false;
        }
        activeMode = null;
    }
}
