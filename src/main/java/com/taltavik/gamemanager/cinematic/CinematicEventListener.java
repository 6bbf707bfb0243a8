/*
 * Three callbacks, each handed the cinematic that fired it, so one listener can serve several
 * cinematics; action events also carry an action name and string parameters.
 */
package com.taltavik.gamemanager.cinematic;

/**
 * Receives the events of a cinematic that drives it: its start, the actions its timelines fire
 * (with their parameters), and its end.
 */
public interface CinematicEventListener {
    void onCinematicStartEvent(Cinematic cinematic);

    void onCinematicEvent(String action, String[] params, Cinematic cinematic);

    void onCinematicFinishEvent(Cinematic cinematic);
}
