package com.taltavik.newgameproject.player;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Handles button press and release events.
 */
public interface ButtonListener {

    /**
     * Both callbacks receive the mapped AG2Action rather than a raw key code.
     */
    void onButtonPressed(AG2Action action);

    void onButtonReleased(AG2Action action);
}
