/*
 * An in-air state built on the shared move logic. Entry picks the in-air animation, using the
 * surfboard variant when one is held, and may carry horizontal speed into deceleration. Each
 * update counts frames, pins x to a pending spawn while one is set, runs the inherited movement
 * and then picks the first matching exit.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateFall extends PlayerStateMoveAbstract {

    public int fallFrames;

    public PlayerStateFall(Player ph, PlayerStateManager manager, int id) {
        super(ph, manager, id);
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onAnimationEvent(int eventId, float value, String name) {
    }

    @Override
    public void onEnter(PlayerState fromState) {
        // Horizontal velocity becomes decelSpeed unless the player came from 1, 2 or 8.
        if (fromState.stateId != 2
                && fromState.stateId != 1
                && fromState.stateId != 8) {
            this.decelSpeed = this.player.velocity.x;
        }
        PlayerJA4 self = this.player;
        self.rotation = 0f;
        fallFrames = 0;
        if (self.hasSurfboard) {
            self.animation.play(Constants.playerConstants.SURF_GROUND_IN_AIR, true, -1);
        } else {
            self.animation.play(Constants.playerConstants.getInAir(), true, -1);
        }
    }

    @Override
    public void onExit(PlayerState toState) {
        // The pending spawn is cleared on every exit, so pinning lasts only for this stay in the
        // air.
        this.player.pendingSpawn = null;
        if (toState.stateId == 11) {
            this.decelSpeed = 0f;
        }
    }

    @Override
    public PlayerState updateState() {
        fallFrames = fallFrames + 1;
        PlayerJA4 self = this.player;
        // x is pinned before the inherited movement runs, while facing and turning stay frozen
        // until the spawn is cleared.
        if (self.pendingSpawn != null) {
            self.position.x = self.pendingSpawn.position.x;
        }
        super.updateState();
        return pickFallState();
    }

    public PlayerState pickFallState() {
        PlayerJA4 self = this.player;
        // Surfing wins over everything else, then vine, ceiling, ground, wall slide and grill. On
        // the ground, a moving surface leads to state 14 and any other surface to state 8.
        if (self.surfing || self.surfingOnWave) {
            return stateManager.getState(8);
        }
        if (self.currentVine != null) {
            return stateManager.getState(29);
        }
        if (self.hangingFromCeiling) {
            return stateManager.getState(15);
        }
        if (self.isOnGround) {
            if (self.onMovingSurface) {
                return self.stateManager.getState(14);
            }
            return stateManager.getState(8);
        }
        if (self.wallSlideReady) {
            return self.stateManager.getState(12);
        }
        if (self.grillPoly != null) {
            return self.stateManager.getState(11);
        }
        return null;
    }

    @Override
    public void updateFacing() {
        if (this.player.pendingSpawn != null) {
            return;
        }
        super.updateFacing();
    }

    @Override
    public void startTurn() {
        if (this.player.pendingSpawn != null) {
            return;
        }
        super.startTurn();
    }
}
