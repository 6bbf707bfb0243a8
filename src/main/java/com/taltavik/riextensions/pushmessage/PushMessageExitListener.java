/*
 * Takes no arguments, so the exit request carries no detail.
 */
package com.taltavik.riextensions.pushmessage;

/**
 * Told when a push message's action asks the game to exit.
 */
public interface PushMessageExitListener {

    void onExit();
}
