/*
 * Plays the landing after a jump or fall. On entry it picks a clip from surf state, forced sprint,
 * fall length, horizontal speed and a moving surface, and the last of these overrides the others.
 * In an ordinary landing each update runs movement and swaps between run and stand clips while
 * keeping relative progress. When the clip completes, animationFinished lets chooseNextState leave
 * for the grounded state, or state 32 when surfing.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateLand extends PlayerStateMoveAbstract {

    public boolean animationFinished = false;
    /**
     * True for an ordinary landing; hard and pushed landings clear it, which stops movement
     * updates and clip swapping.
     */
    public boolean isLanding = false;

    /**
     * Makes a repeat surfing landing play SLOPE_LAND_2 rather than SLOPE_LAND.
     */
    public boolean startAnimPlayed = false;

    public PlayerStateLand(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
    }

    public PlayerState chooseNextState() {
        // A moving surface at speed leaves for state 14 before the clip finishes.
        if (player.playerJA4.onMovingSurface && isAboveSpeedThreshold()) return stateManager.getState(14);
        if (animationFinished) {
            // SLOPE_LAND_2 moves to state 32 only when not falling.
            if (player.playerJA4.animation.currentAnimation == Constants.playerConstants.SLOPE_LAND_2 && player.velocity.y <= 0) {
                return stateManager.getState(32);
            }
            if (player.surfing || player.surfingOnWave) return stateManager.getState(32);
            return stateManager.getGroundedState();
        }

        return null;
    }

    public final void playLandAnimation(int weaponAnimID, int noWeaponAnimID) {
        if (player.surfingOnWave) player.animation.setAnimation(Constants.playerConstants.SLOPE_RIGHT_LAND, false, 1);
        else if (player.surfing) {
            // Does not restart while SLOPE_LAND is already playing.
            if (player.animation.currentAnimation != Constants.playerConstants.SLOPE_LAND) {
                if (!startAnimPlayed) {
                    startAnimPlayed = true;
                    player.animation.setAnimation(Constants.playerConstants.SLOPE_LAND, false, 1);
                } else
                    player.animation.setAnimation(Constants.playerConstants.SLOPE_LAND_2, false, 1);
            }
        } else if (player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_LAND, false, 1);
        else {
            if (player.pickedUpObject != null) player.animation.setAnimation(weaponAnimID, false, 1);
            else player.animation.setAnimation(noWeaponAnimID, false, 1);
        }
    }

    public void playAnimationPreservingProgress(int animationID, int trackID) {
        // Scales the track time by the ratio of getCurrentTime values: 0.5 with old 1.0 and new
        // 2.0 becomes 1.0.
        float previousDuration = player.animation.spineSkeleton.getCurrentTime();
        float previousProgress = player.animation.spineSkeleton.getTrackTime();

        player.animation.setAnimation(animationID, false, trackID);

        float newDuration = player.animation.spineSkeleton.getCurrentTime();
        float desiredPlaybackTime = previousProgress * (newDuration / previousDuration);
        player.animation.spineSkeleton.setTime(desiredPlaybackTime);
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {

    }

    @Override
    public void onAnimationComplete(int animationId) {
        animationFinished = true;
    }

    @Override
    public void onEnter(PlayerState srcState) {
        isLanding = true;

        // The landing sound plays on each entry, even for hard or pushed landings.
        SoundManager.playSoundLooped(228, false);

        // Reset on each entry, since one instance serves every landing.
        animationFinished = false;
        startAnimPlayed = false;

        // Surfing landings also poll input, spawn feet VFX and start the water trail.
        if (player.playerJA4.surfing) {
            player.playerJA4.pollController();
            player.playerJA4.spawnFeetVFX();
            player.playerJA4.startWaterTrail();
        }

        if (player.playerJA4.forceSprint) {
            playLandAnimation(Constants.playerConstants.WEAPON_JUMP_LAND_RUN, Constants.playerConstants.LAND_RUN);
        } else if (srcState.stateId == 9) {
            // Assumes state 9 is a PlayerStateFall; 80 or more fall frames give the hard landing.
            PlayerStateFall srcStateFall = (PlayerStateFall) srcState;
            if (srcStateFall.fallFrames >= 80) {
                isLanding = false;
                if (player.pickedUpObject != null) player.animation.setAnimation(Constants.playerConstants.LAND_HARD_WEAPON, false, 1);
                else player.animation.setAnimation(Constants.playerConstants.LAND_BIG, false, 1);
            }
        }

        if (isLanding) {
            if (player.velocity.x == 0) {
                playLandAnimation(Constants.playerConstants.WEAPON_JUMP_LAND_STAND, Constants.playerConstants.LAND_SMALL);
            } else {
                playLandAnimation(Constants.playerConstants.WEAPON_JUMP_LAND_RUN, Constants.playerConstants.LAND_RUN);
            }
        }

        // Checked last so a pushed landing overrides any clip chosen above.
        if (player.playerJA4.onMovingSurface) {
            isLanding = false;
            playLandAnimation(Constants.playerConstants.LAND_PUSHED_WEAPON, Constants.playerConstants.LAND_PUSHED);
        }
    }

    @Override
    public void onExit(PlayerState destinationState) {

    }

    @Override
    public PlayerState updateState() {
        // Hard and pushed landings skip movement and clip swapping entirely.
        if (isLanding) {
            super.updateState();

            if (!player.hasSurfboard && !player.surfing && !player.surfingOnWave && player.isOnGround) {
                // Re-run each frame so the clip tracks whether the player is moving, on track 1
                // with progress kept.
                if (player.velocity.x != 0) playAnimationPreservingProgress(player.pickedUpObject != null ? Constants.playerConstants.WEAPON_JUMP_LAND_RUN : Constants.playerConstants.LAND_RUN, 1);
                else playAnimationPreservingProgress(player.pickedUpObject != null ? Constants.playerConstants.WEAPON_JUMP_LAND_STAND : Constants.playerConstants.LAND_SMALL, 1);
            }
        }

        // Leaving waits for the clip to end, except on a moving surface.
        return chooseNextState();
    }

}
