/*
 * A placeholder state that never asks for a transition: getNextState returns null, entry sets the
 * stand animation on track -1, and animation events and completions are ignored. It is built with
 * no player, no state manager and id 0.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.Constants;

public class PlayerStateEmpty extends PlayerState {

	public boolean emptyStateExiting;
	protected PlayerStateEmpty() {
		super(null, null, 0);
	}

	@Override
    public void exitState() {
        // Re-entry guard: the flag is set during super.exitState, so a nested call returns at
        // once.
        if (this.emptyStateExiting ) {
            return;
        }
        this.emptyStateExiting = true;
        super.exitState();
        this.emptyStateExiting = false;
    }

	@Override
	public void onEnter(PlayerState previousState) {
        this.player.animation.setAnimation(Constants.playerConstants.STAND, false, -1);
	}

	@Override
	public void onExit(PlayerState newState) {

	}

	@Override
	public PlayerState getNextState() {
        return null;
	}

	@Override
	public void onAnimationComplete(int animationId) {

	}

	@Override
	public void onAnimationEvent(int eventId, float value, String name) { }

	public static void initStatic() {

	}

}
