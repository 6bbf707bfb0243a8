/*
 * Keeps the player inside the held boulder. Entry activates the boulder and marks the player as
 * inside, immune and protected; each update pins the position to the boulder's, and exit clears
 * those flags. nextBoulderState always returns null, so leaving needs a transition made outside
 * this state.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateInsideBoulder extends PlayerState {

    public PlayerStateInsideBoulder(Player player, PlayerStateManager manager, int i) {
        super(player, manager, i);
    }


    @Override
    public void onAnimationComplete(int animationId) {

    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    @Override
    public void onEnter(PlayerState lastState) {
        player.isInsideBoulder = true;
        // Requires playerJA4.heldBoulder to be set before entry; updateState and resetBoulder use
        // it as well.
        player.playerJA4.heldBoulder.activate();
        player.resetMovement();
        player.isImmune = true;
        player.isProtected = true;
    }

    @Override
    public void onExit(PlayerState nextState) {
        player.isInsideBoulder = false;
        player.isImmune = false;
        player.isProtected = false;
        player.resetMovement();
    }

    @Override
    public PlayerState updateState() {
        player.position.x = player.playerJA4.heldBoulder.position.x;
        player.position.y = player.playerJA4.heldBoulder.position.y;
        return nextBoulderState();
    }

    public PlayerState nextBoulderState() {
        return null;
    }

    public void resetBoulder() {
        player.playerJA4.heldBoulder.reset();
    }
}
