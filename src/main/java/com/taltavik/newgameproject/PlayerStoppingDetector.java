package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;

/**
 * Watches the camera follow mode and treats mode 1 as "player running". It reacts only on
 * transitions between the two states.
 */
public class PlayerStoppingDetector {
     public float savedCameraValue;    // Camera value saved when the player stops running
     public boolean wasActive = false;       // Previous frame state: was player running?

    public Timer stopTimer = new Timer(10);

    public DirectionPointer directionPointer;


    /**
     * Updates the player's running/stopping state machine.
     * Detects transitions between running and stopped states.
     */
    public final void updateState() {
        // Check current running state
        boolean isPlayerRunning =CameraController.getCurrentNodeType() == 1 ? true : false;

        // Detect state transition: running -> stopped
        if (wasActive && !isPlayerRunning) {
            // Fires once on the running-to-stopped edge. Staying stopped does nothing further.
            onDeactivated();
        }
        // Detect state transition: stopped -> running
        else if (!wasActive && isPlayerRunning) {
            onActivated();
        }

        // Remember current state for next frame
        wasActive = isPlayerRunning;
    }

    /**
     * Called when player starts running.
     * Stops the stop timer and resets the direction pointer.
     */
    public final void onActivated() {
        stopTimer.stop();
        // directionPointer is optional.
        if (directionPointer != null) directionPointer.reset();
    }

    /**
     * Called when player stops moving.
     * Saves the camera value and triggers the stop timer.
     */
    public final void onDeactivated() {
        // The camera value is captured before the timer ends, so it reflects the moment of
        // stopping.
        saveCameraValue();
        stopTimer.end();
    }

    /**
     * Saves the current camera value.
     */
    public final void saveCameraValue() {
        savedCameraValue = CameraController.lerpCurrent;
    }

    /**
     * Main update method - processes player stopping detection every frame.
     */
    public void updateDetector() {
        // Only update while the camera is enabled and not frozen
        if (!CameraController.isSuspended() && CameraController.isInitialized()) {
            // While frozen or disabled, wasActive is not refreshed. A change that happened
            // meanwhile is seen as a transition on the first enabled frame.
            updateState();
        }
    }

}
