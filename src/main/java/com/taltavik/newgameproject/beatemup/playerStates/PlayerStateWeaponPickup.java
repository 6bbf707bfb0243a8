/*
 * Plays the weapon pick-up animation once and holds the player until any animation ends, then
 * returns to the grounded state; updateState only checks that flag.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateWeaponPickup  extends PlayerState
{
	/**
	 * Cleared on entry and set by the end of any animation, whichever animId it reports.
	 */
	public boolean pickupRequested;

	public PlayerState chooseNextState() {
		if(this.pickupRequested)
			return this.stateManager.getGroundedState();

		return null;
	}

	@Override
	public void onAnimationEnd(int animId) {
		this.pickupRequested = true;
	}

	@Override
	public void onAnimationEventData(int eventId, float value, String eventName) {}

	@Override
	public void onEnter(PlayerState previousState) {
		this.pickupRequested = false;
		this.player.animation.play(Constants.playerConstants.WEAPON_PICK_UP, false, 1);
	}

	@Override
	public void onExit(PlayerState nextState) {}

	@Override
	public PlayerState updateState() {
		return this.chooseNextState();
	}

	public PlayerStateWeaponPickup(Player player, PlayerStateManager stateManager, int id) {
		super(player, stateManager, id);
	}
}
