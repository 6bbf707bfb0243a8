/*
 * Static sequencer with the same show, update and reset cycle as the help controller, scripting a
 * basic combo, a special attack and a shot on the gameplay player. A perform method presses an
 * input and sets pendingAction; update() releases it when attackTimer or shootTimer ticks, repeats
 * or completes the move, and after actionSent with the player back in state 1 runs resetTimer.
 * That tick resets all entities and restarts delayTimer, so listener.onHelpRequested fires again;
 * show() must have set listener before then.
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

public class PlayerUpgradeViewController {

    public static String pendingAction;
    public static String currentAction;

    public static Timer attackTimer = new Timer(0.2f);
    public static Timer shootTimer = new Timer(1.0f);
    public static AG2Action queuedAction;
    public static boolean actionSent;
    public static HelpActionListener listener;
    public static String helpKey;
    public static Timer delayTimer = new Timer(0.5f);
    public static Timer resetTimer = new Timer(2.0f);




    /**
     * SHOOT is released when attackTimer ticks; update() presses SHOOT again whenever the player
     * is in state 1 with timers idle, and never sets actionSent, so the combo repeats until show()
     * or reset() clears pendingAction.
     */
    public static void performBasicCombo() {
        currentAction = "basicCombo";
        pendingAction = currentAction;

        queuedAction = AG2Action.SHOOT;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(queuedAction);
        attackTimer.end();
    }


    public static void performSpecialAttack() {
        currentAction = "specialAttack";
        pendingAction = currentAction;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.SHOOT);
    }

    /**
     * THROW is held for the 1.0 shootTimer; its tick releases THROW and sets actionSent, which
     * starts the reset cycle.
     */
    public static void performShoot() {

        currentAction = "shoot";
        pendingAction = currentAction;
        PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
        playerJA4.onActionPressed(AG2Action.THROW);
        shootTimer.end();

    }


    public static String getCurrentAction() {
        return currentAction;
    }

    static {
        currentAction = "invalid";
        pendingAction = "invalid";
    }

    public static void reset() {
        pendingAction = "invalid";
        currentAction = "invalid";

        // After reset() the attack timer is 0.4 rather than the 0.2 set at class load, so later
        // combo presses are held longer.
        attackTimer = new Timer(0.4f);
        shootTimer = new Timer(1.0f);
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

    public static void show(HelpActionListener listener, String helpKey) {

        // Proceeds unless this same key is still pending; a different key also cancels timers,
        // controllers and entities before the delay restarts.
        if (pendingAction.equalsIgnoreCase("invalid") || !pendingAction.equalsIgnoreCase(helpKey)) {

            if (!PlayerUpgradeViewController.currentAction.equalsIgnoreCase(helpKey)) {

                queuedAction = null;
                actionSent = false;
                attackTimer.stop();

                resetTimer.stop();
                shootTimer.stop();
                delayTimer.stop();
                ControllerManager.cancelAll();
                PolygonMap.getInstance().resetEntities();
            }
            pendingAction = "invalid";
            delayTimer.end();
            PlayerUpgradeViewController.currentAction = helpKey;
            PlayerUpgradeViewController.helpKey = helpKey;
            PlayerUpgradeViewController.listener = listener;
            PlayerUpgradeViewController.listener.onHelpSelected(helpKey);

        }

    }

    public static void update() {
        // Follow-ups run only when the attack, shoot and delay timers are idle and nothing has
        // been sent.
        if (!attackTimer.isRunning() && !shootTimer.isRunning() && !delayTimer.isRunning() && !actionSent) {
            if (pendingAction.equalsIgnoreCase("basicCombo") && ViewGameplay.getPlayer().stateManager.isInState(1)) {

                PlayerJA4 playerJA4 = ViewGameplay.getPlayerJA4();
                playerJA4.onActionPressed(AG2Action.SHOOT);
                attackTimer.end();
                queuedAction = AG2Action.SHOOT;

            }

            if (pendingAction.equalsIgnoreCase("specialAttack")) {

                PlayerStateSpecialAttack playerStateSpecialAttack = (PlayerStateSpecialAttack) ViewGameplay.getPlayer().stateManager.getState(9);

                // SHOOT stays held until the special-attack state's timer has elapsed, then is
                // released once and marked sent.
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



        if (shootTimer.tick()) {
            shootTimer.stop();

            if (pendingAction.equalsIgnoreCase("shoot")) {
                actionSent = true;
                ViewGameplay.getPlayer().onActionReleased(AG2Action.THROW);
            }


        }
        if (attackTimer.tick()) {
            attackTimer.stop();
            ViewGameplay.getPlayer().onActionReleased(queuedAction);
            queuedAction = null;
        }
        // With the move sent, the player back in state 1 and no timer running, the 2.0 reset delay
        // starts.
        if (actionSent && ViewGameplay.getPlayer().stateManager.isInState(1) && !attackTimer.isRunning() && !shootTimer.isRunning() && !resetTimer.isRunning()) {
            resetTimer.end();
        }
        if (resetTimer.tick()) {

            resetTimer.stop();
            actionSent = false;
            // Every cycle here resets entities before restarting the delay, whichever move was
            // shown.
            PolygonMap.getInstance().resetEntities();
            pendingAction = "invalid";
            delayTimer.end();
        }
    }


}
