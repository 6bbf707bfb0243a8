/*
 * Handles an airborne kick. Entry plays an attack sound, sets vertical velocity to -18, and grants
 * immunity while the selected booster is active. The base move update runs every frame. Touching
 * the ground ends the kick with state 8, while an animation ending first leads to state 9.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateUpKick extends PlayerStateMoveAbstract
{

	public boolean upKickRequested;

	public PlayerState chooseNextState() {

		// Ground contact is checked first, so landing wins over a finished animation.
		if(this.player.isOnGround)
			return this.stateManager.getState(8);

		if(this.upKickRequested)
			return this.stateManager.getState(9);

		return null;
	}

	@Override
	public void onAnimationEnd(int animId) {
		this.upKickRequested = true;
	}

	@Override
	public void onAnimationEventData(int eventId, float value, String eventName) {
	}

	@Override
	public void onEnter(PlayerState previousState) {
		SoundManager.playRandomAttackSound();
		this.upKickRequested = false;
		this.player.velocity.y = -18f;
		if(BoosterManager.isBoosterActive(BoosterManager.selectedBooster))
		{
			this.player.isImmune = true ;
		}
	}

	@Override
	public void onExit(PlayerState nextState) {

		// Immunity is cleared on every exit, even when the booster did not grant it.
		this.player.isImmune = false ;
	}

	@Override
	public PlayerState updateState() {
		super.updateState();
		return this.chooseNextState();
	}

	public PlayerStateUpKick(Player player, PlayerStateManager stateManager, int id) {
		super(player, stateManager, id);
	}
}
