/*
 * Holds no state, and deallocate frees nothing.
 */
package com.taltavik.newgameproject.player;

/**
 * The class the player plays as. The player only holds it and lets it go when deallocated.
 */
public class PlayerClass {

    public void deallocate() {
    }
}
