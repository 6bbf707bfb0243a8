/*
 * Collects input as it arrives and delivers it on the fixed update. Every key, button and stick
 * change is mapped to a game key and queued in pendingEvents, and update empties the queue into
 * GameManager in arrival order. The queue is locked on every access. Stick axes become press and
 * release pairs, and lastController, set by every pad event, chooses the pad that vibrate drives.
 */
package com.taltavik.platform.inputmapping;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerMapping;
import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.gamemanager.GameManager;

/**
 * Takes keyboard and pad input from GameGDX, turns it into the game's key codes and hands it to
 * the GameManager on the next fixed update, as a press or a release for a player id (1 for the
 * keyboard and the first pad, which is the primary controller). The left stick acts as the
 * arrows. Also drives the vibration of the last pad used.
 */
public class UserToInputMapper {

    /**
     * Past this the stick counts as a held arrow.
     */
    public static final float AXIS_THRESHOLD = 0.5f;

    public GameManager gameManager;
    /**
     * Each entry is {1 for press or 0 for release, game key, player id}, guarded by locking the
     * list itself.
     */
    public final java.util.ArrayList<int[]> pendingEvents = new java.util.ArrayList<>();
    /**
     * Arrow key held by each stick axis per pad, 0 for none.
     */
    public final java.util.HashMap<Controller, int[]> stickKeys = new java.util.HashMap<>();
    /**
     * Player slots chosen on the controller setup screen, index = player id - 1.
     */
    public Object[] playerDevices;
    public Controller lastController;

    public UserToInputMapper(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    public void setPlayerDevices(Object[] devices) {
        this.playerDevices = devices;
    }

    public void keyPressed(int keyCode) {
        // Keyboard input always goes to player 1.
        queue(true, KeyboardMapping.toGameKey(keyCode), 1);
    }

    public void keyReleased(int keyCode) {
        queue(false, KeyboardMapping.toGameKey(keyCode), 1);
    }

    public void buttonPressed(Controller controller, int buttonIndex) {
        lastController = controller;
        int key = InputToGameMapper.toGameKey(buttonIndex, controller.getMapping());
        // A button with no meaning in the current mode is dropped, not queued.
        if (key != -1) {
            queue(true, key, playerOf(controller));
        }
    }

    /**
     * A release is mapped in both modes, so a button held across a mode change is still let go.
     */
    public void buttonReleased(Controller controller, int buttonIndex) {
        lastController = controller;
        // menuMode is flipped to map the button in both modes and then restored, so the mode is
        // unchanged afterwards. In play, B gives 155 and in menus 122, so both releases are
        // queued. A button that maps the same in both modes, like the d-pad, is released once.
        boolean menuMode = InputToGameMapper.menuMode;
        InputToGameMapper.menuMode = false;
        int gameKey = InputToGameMapper.toGameKey(buttonIndex, controller.getMapping());
        InputToGameMapper.menuMode = true;
        int menuKey = InputToGameMapper.toGameKey(buttonIndex, controller.getMapping());
        InputToGameMapper.menuMode = menuMode;
        int player = playerOf(controller);
        if (gameKey != -1) queue(false, gameKey, player);
        if (menuKey != -1 && menuKey != gameKey) queue(false, menuKey, player);
    }

    public void axisMoved(Controller controller, int axisCode, float value) {
        lastController = controller;
        ControllerMapping mapping = controller.getMapping();
        int[] held = stickKeys.get(controller);
        if (held == null) {
            held = new int[2];
            stickKeys.put(controller, held);
        }
        int slot;
        int key;
        // X above 0.5 holds right and below -0.5 holds left; Y above 0.5 holds down and below -0.5
        // holds up; in between holds nothing. Other axes are ignored.
        if (axisCode == mapping.axisLeftX) {
            slot = 0;
            key = value > AXIS_THRESHOLD ? 117 : (value < -AXIS_THRESHOLD ? 116 : 0);
        } else if (axisCode == mapping.axisLeftY) {
            slot = 1;
            key = value > AXIS_THRESHOLD ? 115 : (value < -AXIS_THRESHOLD ? 114 : 0);
        } else {
            return;
        }
        // Only a change of held key queues anything, so a stick moving within one zone sends no
        // repeats. Going from left straight to right releases 116 before pressing 117.
        if (held[slot] == key) return;
        int player = playerOf(controller);
        if (held[slot] != 0) queue(false, held[slot], player);
        if (key != 0) queue(true, key, player);
        held[slot] = key;
    }

    /**
     * Called once per fixed update: delivers the input gathered since the last one.
     */
    public void update() {
        int[][] events;
        synchronized (pendingEvents) {
            if (pendingEvents.isEmpty()) return;
            // The queue is copied and cleared under the lock and delivered outside it, so input
            // that arrives during delivery waits for the next update.
            events = pendingEvents.toArray(new int[0][]);
            pendingEvents.clear();
        }
        for (int[] event : events) {
            if (event[0] == 1) {
                gameManager.keyPressed(event[1], event[2]);
            } else {
                gameManager.keyReleased(event[1], event[2]);
            }
        }
    }

    /**
     * Vibrates the last pad used, strength being the stronger of the two motors. Without
     * override a vibration already running is left alone.
     */
    public void vibrate(float left, float right, int duration, boolean override) {
        Controller controller = lastController;
        if (controller == null || !controller.canVibrate()) return;
        if (!override && controller.isVibrating()) return;
        controller.startVibration(duration, Math.max(left, right));
    }

    public void queue(boolean pressed, int key, int player) {
        synchronized (pendingEvents) {
            pendingEvents.add(new int[]{pressed ? 1 : 0, key, player});
        }
    }

    /**
     * Player id of a pad: its place among the connected pads, plus one.
     */
    public int playerOf(Controller controller) {
        int index = Controllers.getControllers().indexOf(controller, true);
        // A pad not in the connected list counts as player 1.
        return index < 0 ? 1 : index + 1;
    }
}
