/*
 * Runs the player's jump. On entry it works out an upward (negative y) velocity from the jump
 * count, any pending speed, a boost or launch, water or a held jump, then plays a take-off
 * animation and a sound. On each update it adds the frame's vertical movement to a static total
 * shared by all instances and picks the next air or ground state from player flags. Peak and start
 * heights recorded on a boosted or launched entry feed getJumpSpeed for later jumps, and onExit
 * keeps them only when leaving for state 6.
 */
package com.taltavik.newgameproject.ja4.playerstates;

import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateJump extends PlayerStateMoveAbstract {

    /**
     * When true on entry, it spawns feet VFX, replaces the speed with the surf wave height and
     * picks the surf water take-off clip; onExit clears it.
     */
    public boolean jumpHeld;
    /**
     * Set while the surf water take-off plays, so onAnimationComplete follows it with the water
     * in-air clip.
     */
    public boolean playingSpecialAnim;
    /**
     * Makes getDecelRate return 0; set on entry after an enemy jump and cleared on exit.
     */
    public boolean stopHorizontal;
    // -999 marks an unset value
    public float pendingJumpSpeed = -999f;
    /**
     * Applied to the final velocity only after an enemy jump, e.g. -20 at 1.5 gives -30.
     */
    public float jumpSpeedMultiplier = 1.0f;
    /**
     * When the base is set, these replace the peak and start heights in getJumpSpeed.
     */
    public float launchHeight = -999f;
    public float launchBaseHeight = -999f;
    public float jumpPeakY = -999f;
    public float jumpStartY = -999f;
    /**
     * Zeroed on entry and reduced by velocity.y each update, so it grows while rising and shrinks
     * while falling.
     */
    public static float accumulatedFall;

    public PlayerStateJump(Player player, PlayerStateManager stateManager, int stateId) {
        super(player, stateManager, stateId);
    }

    // Speed needed to reach the remaining jump height from the current position
    public float getJumpSpeed() {
        // Without recorded boost heights, the player's default heights are used.
        float peakY = jumpPeakY != -999f ? jumpPeakY : player.totalJumpHeight;
        float startY = jumpStartY != -999f ? jumpStartY : player.firstJumpHeight;
        if (launchBaseHeight != -999f) {
            peakY = launchHeight;
            startY = launchBaseHeight;
        }
        float jumpHeight;

        // While descending, the two subtractions cancel accumulatedFall, leaving peakY - startY:
        // peak 10, start 4, total 3 gives 1, then 9, then 6.
        if (player.velocity.y > 0) {

            float gapFromStart = startY - accumulatedFall;
            float gapFromPeak = peakY - gapFromStart;
            jumpHeight = gapFromPeak - accumulatedFall;
        } else {
            // While rising, the remaining height is the peak minus the height gained: peak 10 with
            // 3 gained gives 7.
            jumpHeight = peakY - accumulatedFall;
        }

        // Boosted jumps, or a negative height once the peak is passed, use the minimum speed;
        // otherwise computeJumpArc gets the negated height and its x is used, and the outer sign
        // flip makes the result upward.
        return -(player.boostedJump || jumpHeight < 0 ? Player.minJumpSpeed : player.playerJA4.computeJumpArc(-jumpHeight).x);
    }

    public PlayerState chooseAirState() {
        PlayerJA4 playerJA4 = player.playerJA4;

        // First match wins, in this order; null keeps the jump state.
        if (playerJA4.currentVine != null) return stateManager.getState(29);
        if (playerJA4.hangingFromCeiling) return stateManager.getState(15);
        if (player.surfing || player.surfingOnWave) return player.stateManager.getState(8);

        if (player.isOnGround) {
            if (playerJA4.onMovingSurface) return player.stateManager.getState(14);
            return player.stateManager.getState(8);
        }

        if (playerJA4.wallSlideReady) return player.stateManager.getState(12);

        // A grill polygon only switches to state 11 while the player is descending.
        if (player.velocity.y > 0 && player.grillPoly != null) return player.stateManager.getState(11);
        return null;
    }

    public final void playJumpAnimation(PlayerState srcState, float jumpSpeed) {
        playingSpecialAnim = false;

        if (player.hasSurfboard) {
            if (jumpHeld) {
                playingSpecialAnim = true;
                player.animation.setAnimation(player.playerJA4.getSurfWaterJumpAnim(), false, 1);
            } else {
                player.animation.setAnimation(player.playerJA4.getSurfGroundJumpAnim(), false, 1);
            }
        } else if (player.launchJumpMultiplier != -999f) {
            player.animation.setAnimation(Constants.playerConstants.JUMP_LAUNCH, true, 1);
        } else if (srcState.stateId == 11) {
            if (player.velocity.x == 0) player.animation.setAnimation(Constants.playerConstants.GRILL_WALK_JUMP, false, 1);
            else player.animation.setAnimation(player.playerJA4.getJumpAnim(), false, 1);

            Entity vfxEntity;
            // The VFX spawns at the vfxBone's world position and takes the player's x scale.
            if ((vfxEntity = com.taltavik.newgameproject.VFX.createVFX(VFX.PLAYER_GRILL_JUMP, player.vfxBone.getWorldX(), player.vfxBone.getWorldY(), false, 1, player)) != null) {
                vfxEntity.setScale(player.playerJA4.getScaleX());
            }
        } else {
            // A carried object gives the weapon take-off, with sound 334 if an enemy was also
            // jumped; a standing jump with empty hands draws its clip from standJumpPool.
            if (player.velocity.x == 0) {
                if (player.playerJA4.jumpedOverEnemy && player.pickedUpObject != null) {
                    SoundManager.playSoundLooped(334, false);
                    player.animation.setAnimation(Constants.playerConstants.WEAPON_JUMP_START, false, 1);
                } else if (player.pickedUpObject != null) player.animation.setAnimation(Constants.playerConstants.WEAPON_JUMP_START, false, 1);
                else
                    player.animation.setAnimation((Integer) player.playerJA4.standJumpPool.take(), false, 1);
            } else {
                if (player.playerJA4.jumpedOverEnemy && player.pickedUpObject != null) {
                    SoundManager.playSoundLooped(334, false);
                    player.animation.setAnimation(Constants.playerConstants.WEAPON_JUMP_START, false, 1);
                } else if (player.pickedUpObject != null) player.animation.setAnimation(Constants.playerConstants.WEAPON_JUMP_START, false, 1);
                else
                    player.animation.setAnimation(player.playerJA4.getJumpAnim(), false, 1);
            }
        }
    }

    public void setSpeedMultiplier(float multiplier) {
        jumpSpeedMultiplier = multiplier;
        // Clearing launch heights makes getJumpSpeed fall back to jumpPeakY and jumpStartY or the
        // defaults.
        launchHeight = -999f;
        launchBaseHeight = -999f;
    }

    public final void accumulateFall() {
        accumulatedFall -= player.velocity.y;
    }

    @Override
    public void onAnimationEvent(int eventID, float value, String name) {
    }

    @Override
    public void onAnimationComplete(int animationId) {
        // Once the take-off clip ends, switch to the in-air clip matching the kind of take-off.
        if (playingSpecialAnim) player.animation.setAnimation(Constants.playerConstants.SURF_WATER_IN_AIR, false, -1);
        else if (player.hasSurfboard) player.animation.setAnimation(Constants.playerConstants.SURF_GROUND_IN_AIR, false, -1);
        else if (player.pickedUpObject != null) player.animation.setAnimation(Constants.playerConstants.WEAPON_JUMP_IN_AIR, false, -1);
        else
            player.animation.setAnimation(Constants.playerConstants.getInAir(), false, -1);
    }

    @Override
    public void onEnter(PlayerState srcState) {
        int srcStateID = srcState.stateId;
        // Only from states 14, 15, 9, 29, 30 or 6, or after an enemy jump, is the current
        // horizontal speed kept as decelSpeed; any other source starts at 0.
        if (srcStateID != 14 && srcStateID != 15
                && srcStateID != 9 && srcStateID != 29
                && srcStateID != 30 && srcStateID != 6
                && !player.playerJA4.jumpedOverEnemy) {
            decelSpeed = 0;
        } else {
            decelSpeed = player.velocity.x;
            if (player.jumpedOverEnemy) {
                stopHorizontal = true;
            }
        }

        player.rotation = 0;
        player.isOnGround = false;
        player.onPlatform = false;

        if (player.boostedJump) {
            // The start is the offset at boosted speed, and the peak adds the offset at minimum
            // speed.
            float gap = player.playerJA4.computeJumpOffset(1.0f, Player.jumpSpeed * player.boostJumpMultiplier);
            jumpPeakY = jumpStartY = gap;
            jumpPeakY += player.playerJA4.computeJumpOffset(1.0f, Player.minJumpSpeed);
        } else if (player.playerJA4.launchJumpMultiplier != -999f) {
            float gap = player.playerJA4.computeJumpOffset(1.0f, Player.jumpSpeed *
                    player.playerJA4.launchJumpMultiplier);
            launchHeight = launchBaseHeight = gap;
            launchHeight += player.playerJA4.computeJumpOffset(1.0f, Player.minJumpSpeed);
        }

        float jumpSpeed;
        // A pending speed is used once, then reset to the marker so the next entry computes its
        // own.
        if (pendingJumpSpeed == -999f) {
            jumpSpeed = -(player.playerJA4.currentWater != null ? player.playerJA4.jumpHeightWater : Player.jumpSpeed);
            // Later jumps call getJumpSpeed before accumulatedFall is zeroed below, so it still
            // sees the last jump's total.
            if (player.getJumpCount() > 0) jumpSpeed = getJumpSpeed();
        } else {
            jumpSpeed = -pendingJumpSpeed;
            pendingJumpSpeed = -999f;
        }

        accumulatedFall = 0;

        // Applied in order: a boost multiplies, a launch replaces that with level jump scale, a
        // held jump replaces it with the wave height, and the enemy multiplier scales last.
        float jsa = player.boostedJump
                ? jumpSpeed * player.playerJA4.boostJumpMultiplier
                : jumpSpeed;
        if (player.playerJA4.launchJumpMultiplier != -999f) {
            jsa = jumpSpeed * player.playerJA4.launchJumpMultiplier * LevelInfo.getCurrentLevel().getJumpScale();
        }
        if (jumpHeld) {
            player.playerJA4.spawnFeetVFX();
            jsa = -player.playerJA4.surfWaveJumpHeight;
        }
        if (player.playerJA4.jumpedOverEnemy) {
            jsa *= jumpSpeedMultiplier;
        }
        player.velocity.y = jsa;

        // Runs before the per-jump flags below are cleared.
        playJumpAnimation(srcState, jsa);

        // These flags last one jump only.
        player.boostedJump = false;
        player.playerJA4.boostJumpMultiplier = 1.0f;
        player.playerJA4.launchJumpMultiplier = -999f;
        player.playerJA4.jumpedOverEnemy = false;

        if (player.minecartWaterMode) {
            SoundManager.playSoundLooped(335, false);
        } else if (player.getJumpCount() > 0) {
            if (srcState.stateId != 11) {
                Entity vfxEntity;
                // The double-jump VFX is skipped when jumping from state 11.
                if ((vfxEntity = com.taltavik.newgameproject.VFX.createVFX(VFX.PLAYER_DOUBLE_JUMP, player.vfxBone.getWorldX(), player.vfxBone.getWorldY(), false, 1, player)) != null) {
                    vfxEntity.setScale(player.playerJA4.getScaleX());
                }
            }

            playJumpSound();
        } else {
            playJumpSound();
        }

        // Counted last, so the getJumpCount checks above see only earlier jumps: a first jump
        // reads 0.
        player.playerJA4.addJumpCount(1);
    }

    @Override
    public void onExit(PlayerState destinationState) {
        jumpHeld = false;
        // Heights survive only into state 6, which onEnter also treats as a speed-keeping source.
        if (destinationState.stateId != 6) {
            launchBaseHeight = launchHeight = -999f;
            jumpPeakY = jumpStartY = -999f;
        }

        stopHorizontal = false;
    }

    @Override
    public PlayerState updateState() {
        // The parent's result is ignored; only chooseAirState decides.
        super.updateState();

        accumulateFall();

        return chooseAirState();
    }

    @Override
    public float getDecelRate() {
        if (!stopHorizontal) return super.getDecelRate();
        return 0;
    }

}
