/*
 * Turns a repeated tap of one action into a hold. Each press reaches the listener at once. From
 * the second press before a reset, releases are held back. When holdTimer fires, update sends the
 * held release if the button is up, then clears the count. Controller.onTick calls update on each
 * tick.
 */
package com.taltavik.gamemanager.controller;

import com.taltavik.gamemanager.Timer;
import com.taltavik.platform.inputmapping.AG2Action;

public class TapToHoldConverter {

    public AG2Action action;
    public boolean isEnabled = false;
    public Timer holdTimer;
    public int tapCount;
    public boolean isHoldActive;
    public boolean isPressed = false;

    public Controller controller;

    public TapToHoldConverter(Controller controller, AG2Action action) {
        this.controller = controller;
        this.action = action;

        holdTimer = new Timer(0.5f);
    }

    public void onPress() {
        isPressed = true;

        if (controller != null) {
            if (controller.listener != null) {
                controller.listener.onActionPressed(action);
                // Tap count and hold state change only while a listener is attached.
                tapCount++;

                if (holdTimer != null) holdTimer.end();

                if (tapCount > 1) isHoldActive = true;
            }
        }
    }

    public void onRelease() {
        isPressed = false;

        if (controller == null) return;
        if (controller.listener == null) return;

        // While hold is active the listener gets no release, so it still treats the action as
        // held.
        if (!isHoldActive) {
            if (controller != null) {
                if (controller.listener != null) controller.listener.onActionReleased(action);
            }
        }
    }

    public final void reset() {
        holdTimer.stop();
        tapCount = 0;
        isHoldActive = false;
    }

    public void update() {
        // reset also runs when no hold was active, so the count from a single tap is cleared once
        // the timer fires.
        if (holdTimer.tick()) {
            if (isHoldActive) {
                if (!isPressed) {
                    controller.listener.onActionReleased(action);
                }
            }

            reset();
        }
    }
}
