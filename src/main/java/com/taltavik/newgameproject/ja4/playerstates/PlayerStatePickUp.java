/*
 * Runs the pick-up: plays the pick-up animation once and hands the static target to the player
 * when the animation sends its data event. After the first plain animation event it returns to the
 * grounded state, and on exit it clears both the ready flag and the target.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStatePickUp extends PlayerState {
    public boolean pickupReady;
    /**
     * Static, so all instances share one target; the manager sets it before entering, and exit
     * clears it.
     */
    public static GameObject heldObject;

    public PlayerStatePickUp(Player player, PlayerStateManager manager, int state) {
        super(player, manager, state);
    }

    @Override
    public void onAnimationEvent(int event) {
        pickupReady = true;
    }

    @Override
    public PlayerState updateState() {
        return getPickUpNextState();
    }

    @Override
    public void onAnimationEventData(int event, float value, String stringData) {
        // A target that is marked for removal is not picked up.
        if (heldObject != null && !heldObject.shouldRemove())
            player.pickUp(heldObject);
    }

    public static void setHeldObject(GameObject newHeldObject) {
        heldObject = newHeldObject;
    }

    @Override
    public void onEnter(PlayerState fromState) {
        player.animation.setAnimation(Constants.playerConstants.PICKING_UP, false, 1);
    }

    @Override
    public void onExit(PlayerState toState) {
        pickupReady = false;
        heldObject = null;
    }

    public PlayerState getPickUpNextState() {
        // Null keeps the state until the animation event has set `pickupReady`.
        return pickupReady ? player.stateManager.getGroundedState() : null;
    }

    public boolean handlingEvent = false;

    @Override
    public void exit() {
        // If `super.exit()` leads back into `exit`, the nested call returns at once.
        if (handlingEvent)
            return;
        handlingEvent = true;
        super.exit();
        handlingEvent = false;
    }
}
