package com.taltavik.gamemanager.controller;

import com.taltavik.platform.inputmapping.AG2Action;

/**
 * Implemented by any classes that want to listen to event from the Controller
 */
public interface ControllerListener {

    /**
     * Called by controllers when input is cancelled, for example when input is disabled or the
     * controller is swapped.
     */
    void onCancel();

    boolean canHold();

    void onActionPressed(AG2Action action);

    void onActionReleased(AG2Action action);
}
