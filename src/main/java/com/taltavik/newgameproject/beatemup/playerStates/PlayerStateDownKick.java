/*
 * A kick move that drives the player forward. On entry it plays an attack sound, sets vertical
 * velocity to 10, and grants immunity while the shield booster is active; on exit it clears
 * immunity. Each update runs the inherited movement, ticks kickTimer, and chooses the next state:
 * state 14 after a hit, state 9 while airborne once the timer is no longer running, and state 8 on
 * the ground.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.BoosterManager;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateDownKick extends PlayerStateMoveAbstract {

    public Timer kickTimer;

    public PlayerStateDownKick(Player player, PlayerStateManager stateManager, int id) {
        super(player, stateManager, id);
        // The shortest kick before the airborne hand-over; no caller gives it (a guess).
        kickTimer = new Timer(0.3F);
    }

    @Override
    public void updateFacing() {

    }

    @Override
    public void startTurn() {

    }

    @Override
    public void updateMoveSpeed() {
        // The kick moves at 1.4 times run speed in the facing direction, e.g. a runSpeed of 10
        // gives 14. With updateFacing and startTurn empty, the direction stays locked for the
        // whole kick.
        moveSpeed = Player.runSpeed * 1.4f;
        player.movingDirection = player.facingDirection;
    }


    @Override
    public void onEnter(PlayerState prev) {
        SoundManager.playRandomAttackSound();
        kickTimer.end();
        player.velocity.y = 10;
        if(BoosterManager.isBoosterActive(BoosterManager.shieldBooster)) {
            player.isImmune = true;
        }
    }

    @Override
    public void onExit(PlayerState next) {
        // Cleared on every exit, even when no shield booster set it on entry.
        player.isImmune = false;
    }

    @Override
    public PlayerState updateState() {
        super.updateState();
        if(kickTimer.tick()) {
            kickTimer.stop();
        }

        return pickNextState();
    }

    public PlayerState pickNextState() {
        PlayerJA4 player = this.player;
        // The hit check runs first, so a hit wins over both the airborne and the landing
        // transitions.
        if (player.hitReceived) {
            return stateManager.getState(14);
        }

        if (!player.isOnGround && !kickTimer.isRunning()) {
            return stateManager.getState(9);
        }

        if (this.player.isOnGround) {
            return stateManager.getState(8);
        }

        // Reached only while airborne with kickTimer still running, so no transition is chosen.
        return null;
    }

    @Override
    public void onAnimationEnd(int animationId) {
    }

    @Override
    public void onAnimationEventData(int eventId, float value, String eventName) {

    }

}
