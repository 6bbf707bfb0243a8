/*
 * Plays a grab throw. Entry picks the front or back throw animation by comparing the shared
 * throwDirection with the player's facing. An animation event launches the shared thrownEnemy, and
 * the animation's end turns the player to throwDirection and returns to the grounded state.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;

public class PlayerStateThrowEnemy extends PlayerState
{
	/**
	 * Static, so every instance shares it. It must be set before an animation event fires, or the
	 * launch call throws NullPointerException.
	 */
	public static GameObject thrownEnemy;
	public static int throwDirection = 1;

	public boolean throwRequested;

	public PlayerState chooseNextState() {
		if (this.throwRequested)
			return this.stateManager.getGroundedState();
		
		return null;
	}

	@Override
	public void onAnimationEnd(int animId) {
		this.player.facingDirection = throwDirection;
		this.throwRequested = true;
	}

	@Override
	public void onAnimationEventData(int eventId, float value, String eventName) {
		// Every event launches the enemy, whatever its id. For example, with throwDirection -1 the
		// call passes -18, -8 and -1.
		thrownEnemy.onThrownByPlayer(18 * throwDirection, -8f, throwDirection);
	}

	@Override
	public void onEnter(PlayerState previousState) {
		SoundManager.playRandomAttackSound();
		this.throwRequested = false;
		// Equal directions play the front throw; opposite directions play the back throw.
		if(throwDirection == this.player.facingDirection)
			this.player.animation.play(Constants.playerConstants.GRAB_THROW_FRONT, false, 1);
		else
			this.player.animation.play(Constants.playerConstants.GRAB_THROW_BACK, false, 1);
	}

	@Override
	public void onExit(PlayerState nextState) {}

	@Override
	public PlayerState updateState() {
		return this.chooseNextState();
	}

	public PlayerStateThrowEnemy(Player player, PlayerStateManager stateManager, int id) {
		super(player, stateManager, id);
	}
}
