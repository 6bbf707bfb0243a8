/*
 * Static, single-instance sequencer that plays a scripted move on the gameplay player for the help
 * screen and repeats it. show() picks a help key and starts delayTimer, whose tick calls
 * listener.onHelpRequested; the perform methods press an input on PlayerJA4 and set pendingAction.
 * Each frame, update() releases or re-presses inputs as timers expire and player state allows,
 * then runs resetTimer once the move is sent and the player is back in state 1, restarting
 * delayTimer so the demo loops.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.playerStates.PlayerStateSpecialAttack;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.inputmapping.AG2Action;

public class PlayerHelpViewController {

    public static String pendingAction;
    public static String currentAction;

    public static Timer attackTimer = new Timer(0.2f);
    public static Timer secondTimer = new Timer(0.3f);

    public static AG2Action queuedAction;
    public static boolean actionSent;
    public static HelpActionListener listener;


    public static String helpKey;

    public static Timer delayTimer = new Timer(0.5f);
    public static Timer resetTimer = new Timer(2.0f);

    public static String getCurrentAction() {
        return currentAction;
    }

    static {
        // Starting both at invalid lets show() and update() call equalsIgnoreCase on them before
        // any key is chosen.
        currentAction = "invalid";
        pendingAction = "invalid";
    }

    /**
     * Every timer is replaced by a new instance and the listener dropped; update() dereferences
     * listener when delayTimer ticks, so show() must set it again first.
     */
    public static void reset() {
        pendingAction = "invalid";
        currentAction = "invalid";

        attackTimer = new Timer(0.2f);
        secondTimer = new Timer(0.3f);

        delayTimer = new Timer(0.5f);
        resetTimer = new Timer(2.0f);

        queuedAction = null;
        actionSent = false;
        listener = null;
        helpKey = null;
    }

    public static void clear() {
        reset();
        currentAction = "invalid";
    }


    public static void performGrabAndThrow() {
        currentAction = "grabAndThrow";
        pendingAction = currentAction;

        //trigger throw animation
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.RIGHT);
    }

    /**
     * The first JUMP is released when attackTimer ticks in update(); update() then presses JUMP a
     * second time once vertical velocity turns positive.
     */
    public static void performUpKick() {
        currentAction = "upkick";
        pendingAction = currentAction;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.JUMP);
        attackTimer.end();
        queuedAction = AG2Action.JUMP;
    }

    public static void performSpecialAttack() {
        currentAction = "specialAttack";
        pendingAction = currentAction;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.SHOOT);
    }


    /**
     * Same opening as the upkick, but the follow-up press in update() is SHOOT instead of JUMP.
     */
    public static void performDownKick() {
        currentAction = "downkick";
        pendingAction = currentAction;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.JUMP);
        attackTimer.end();
        queuedAction = AG2Action.JUMP;
    }

    public static void show(HelpActionListener listener, String helpKey) {


        // Skipped only while this same key is pending; e.g. pendingAction upkick with show(upkick)
        // does nothing, while show(downkick) proceeds.
        if (pendingAction.equalsIgnoreCase("invalid") || !pendingAction.equalsIgnoreCase(helpKey)) {

            // Switching to another key cancels timers, controller input and entities; reselecting
            // the current key only restarts the delay.
            if (!PlayerHelpViewController.currentAction.equalsIgnoreCase(helpKey)) {

                queuedAction = null;
                actionSent = false;
                attackTimer.stop();
                resetTimer.stop();
                secondTimer.stop();

                delayTimer.stop();
                ControllerManager.cancelAll();
                PolygonMap.getInstance().resetEntities();
            }
            pendingAction = "invalid";
            delayTimer.end();
            PlayerHelpViewController.currentAction = helpKey;
            PlayerHelpViewController.helpKey = helpKey;
            PlayerHelpViewController.listener = listener;
            PlayerHelpViewController.listener.onHelpSelected(helpKey);

        }

    }

    public static void update() {
        // Follow-up steps wait until no timer is running and nothing has been sent, so each waits
        // for the previous press and release.
        if (!attackTimer.isRunning() && !secondTimer.isRunning() && !delayTimer.isRunning() && !actionSent) {
            if (pendingAction.equalsIgnoreCase("upkick")) {
                // Setting actionSent keeps this second press to once per cycle.
                if (ViewGameplay.getPlayer().velocity.y > 0) {

                    PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
                    playerJA4.onActionPressed(AG2Action.JUMP);
                    attackTimer.end();
                    queuedAction = AG2Action.JUMP;
                    actionSent = true;
                    secondTimer.end();

                }
            }

            if (pendingAction.equalsIgnoreCase("downkick")) {
                if (ViewGameplay.getPlayer().velocity.y > 0) {

                    PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
                    playerJA4.onActionPressed(AG2Action.SHOOT);
                    attackTimer.end();
                    queuedAction = AG2Action.SHOOT;
                    actionSent = true;
                    secondTimer.end();

                }
            }


            // In state 10 the held RIGHT is released and secondTimer started; its tick below
            // presses RIGHT again, and attackTimer releases it.
            if (pendingAction.equalsIgnoreCase("grabAndThrow") && ViewGameplay.getPlayer().stateManager.isInState(10)) {

                secondTimer.end();
                ViewGameplay.getPlayer().onActionReleased(AG2Action.RIGHT);

            }

            if (pendingAction.equalsIgnoreCase("specialAttack")) {

                PlayerStateSpecialAttack playerStateSpecialAttack = (PlayerStateSpecialAttack) ViewGameplay.getPlayer().stateManager.getState(9);

                // SHOOT stays held until the special-attack state reports its timer elapsed, then
                // is released once.
                if (ViewGameplay.getPlayer().stateManager.isInState(9) && playerStateSpecialAttack.timerElapsed) {
                    actionSent = true;
                    ViewGameplay.getPlayer().onActionReleased(AG2Action.SHOOT);

                }

            }

        }


        if (delayTimer.tick()) {
            delayTimer.stop();
            listener.onHelpRequested(helpKey);
        }

        if (secondTimer.tick()) {
            secondTimer.stop();

            if (pendingAction.equalsIgnoreCase("grabAndThrow")) {
                queuedAction = AG2Action.RIGHT;
                PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
                playerJA4.onActionPressed(queuedAction);
                attackTimer.end();
                actionSent = true;
            }


        }
        if (attackTimer.tick()) {
            attackTimer.stop();
            ViewGameplay.getPlayer().onActionReleased(queuedAction);
            queuedAction = null;
        }
        // Once the move is sent and the player is back in state 1 with all timers idle, the 2.0
        // reset delay begins.
        if (actionSent && ViewGameplay.getPlayer().stateManager.isInState(1) && !attackTimer.isRunning() && !secondTimer.isRunning() && !resetTimer.isRunning()) {
            resetTimer.end();
        }
        if (resetTimer.tick()) {

            resetTimer.stop();
            actionSent = false;

            // Only grab-and-throw and the special attack reset scene entities here; the kicks loop
            // without it.
            if (pendingAction.equalsIgnoreCase("grabAndThrow") || pendingAction.equalsIgnoreCase("specialAttack"))
                PolygonMap.getInstance().resetEntities();
            pendingAction = "invalid";
            // Restarting delayTimer makes update() call onHelpRequested again, repeating the demo.
            delayTimer.end();
        }
    }


}
