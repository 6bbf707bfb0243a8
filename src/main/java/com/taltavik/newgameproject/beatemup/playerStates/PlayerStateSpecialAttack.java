/*
 * Drives a special attack in three phases: a startup animation, a charge phase with a per-skin
 * effect attached to the player, and an attack animation. Entry stops shooting, resets the phase
 * flags, ends both timers, and plays the startup animation along with a per-skin start effect.
 * When the startup ends, the charge effect spawns and the charge animation starts. Once the player
 * is on the ground during the charge, updateState grants immunity, removes the charge effect and
 * plays the attack, and the attack's end returns to the grounded state. onExit clears immunity and
 * any charge effect still alive, so leaving early cleans up too.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.platform.PlatformService;

public class PlayerStateSpecialAttack extends PlayerStateMoveAbstract
{
	public AdditiveVFX chargeVfx = null;
	/**
	 * Latch so the attack animation, sound and immunity start only once per entry.
	 */
	public boolean immunityGranted;
	public Timer attackTimer;
	public Timer effectTimer;
	public boolean attackFinished;
	/**
	 * True once the startup animation has ended and the charge effect exists; the attack cannot
	 * start before this.
	 */
	public boolean vfxSpawned;
	public boolean timerElapsed;
	public int startupAnimationId;
	public int vfxAnimationId;
	public float moveDeceleration;
	public float stopDeceleration;
	public int attackAnimationId;

	/**
	 * Only attackFinished decides: both branches return the grounded state once it is set,
	 * otherwise null keeps this state.
	 */
	public PlayerState chooseNextState()
	{
		if(player.isOnGround && vfxSpawned)
			if(attackFinished)
				return this.stateManager.getGroundedState();

		if(attackFinished)
			return this.stateManager.getGroundedState();
		return null;
	}

	private void resetFlags() {
		immunityGranted = false;
		attackFinished  = false;
		vfxSpawned      = false;
		timerElapsed    = false;
	}

	@Override
	public void onAnimationEnd(int animId) {
		if (animId == attackAnimationId) {
			attackFinished = true;

		} else if (animId == startupAnimationId) {

			// The effect id comes from the current skin's name plus a suffix, so each skin gets
			// its own effect; the reference is kept so it can be removed later.
			int vfxId = PlatformService.convertStringToInt( PlayerProfile.getCurrentSkinName()  +"_specialAttack");
			chargeVfx = AdditiveVFX.createAdditiveVFX(vfxId, this.player.position.getX(), this.player.position.getY(), true, -1, 0.0f, this.player.position.getZ(), this.player, this.player.facingDirection == -1, 0);

			if(TutorialManager.getInstance().isIntroActive())
				player.onTutorialSpecialAttackCharge();

			vfxSpawned = true;
			player.animation.play(vfxAnimationId, false, -1);
		}
	}

	@Override
	public void onAnimationEventData(int eventId, float value, String eventName) {
		// Spine events with id 13 start the forward lunge of 30 in the facing direction; events
		// with id 14 stop it.
		if (eventId == 13)
		{
			setMoveDirection(30f * player.facingDirection);
		}
		else if (eventId == 14)
		{
			moveSpeed = 0;
		}
	}

	@Override
	public void onEnter(PlayerState previousState)
	{
		resetFlags();
		player.stopShooting();
		effectTimer.end();
		attackTimer.end();
		// The move direction starts at zero, so there is no lunge until event 13 arrives.
		setMoveDirection(0f);
		player.animation.play(startupAnimationId, false, 1);

		int vfxId = PlatformService.convertStringToInt( PlayerProfile.getCurrentSkinName()  +"_specialAttackStart");
		AdditiveVFX.createAdditiveVFX(vfxId, this.player.position.getX(), this.player.position.getY(), true, 1, 0.0f, this.player.position.getZ(), this.player, this.player.facingDirection == -1, 0);
	}

	@Override
	public void onExit(PlayerState nextState) {

		player.isImmune = false;

		// chargeVfx is nulled wherever it is removed, so exiting after the attack has already
		// removed it does nothing.
		if(chargeVfx != null)
		{
			// Track 1 is cleared before the effect is flagged for removal.
			chargeVfx.animation.spineSkeleton.animationState.clearTrack(1);
			chargeVfx.setRemove(true);
			chargeVfx = null;
		}
	}

	@Override
	public PlayerState updateState()
	{
		super.updateState();

		// timerElapsed latches true the first time attackTimer.tick() returns true and stays so
		// until the next entry resets it.
		if(attackTimer.tick())
			timerElapsed = true;

		// All four conditions must hold: grounded, charge started, attack not over, and immunity
		// not yet granted. A player still airborne when the charge starts keeps charging until
		// landing.
		if(player.isOnGround && vfxSpawned & !attackFinished && !immunityGranted) {
			immunityGranted = true;
			player.isImmune = true;
			if (chargeVfx != null) {
				chargeVfx.animation.spineSkeleton.animationState.clearTrack(1);
				chargeVfx.setRemove(true);
				chargeVfx = null;
			}

			SoundManager.playRandomAttackSound();
			player.animation.play(attackAnimationId, false, 1);
		}



		// The shake is requested on every update for as long as this player is the camera target.
		if(CameraController.getCameraTarget() == player)
			CameraController.shake(200, 100f, 50);
		return chooseNextState();
	}

	/**
	 * These empty overrides keep the base class's speed, facing and turn hooks from acting in this
	 * state, so within this class moveSpeed changes only through events 13 and 14.
	 */
	@Override
	public void updateMoveSpeed() {}

	@Override
	public void updateFacing() {}

	@Override
	public void startTurn() {}

	/**
	 * With no input direction, velocity eases toward zero at stopDeceleration through
	 * lerpSnapZero; otherwise it eases toward dirX at moveDeceleration.
	 */
	@Override
	public float lerpVelocityX(float dirX) {
		if(dirX == 0)
			return Utility.lerpSnapZero(player.velocity.x, stopDeceleration);
		return Utility.lerp(player.velocity.x, dirX, moveDeceleration);
	}

	public PlayerStateSpecialAttack(Player player, PlayerStateManager stateManager, int id) {
		super(player, stateManager, id);
		startupAnimationId = Constants.playerConstants.SPECIAL_ATTACK1_START;
		vfxAnimationId = Constants.playerConstants.SPECIAL_ATTACK1_LOOP;
		attackAnimationId = Constants.playerConstants.SPECIAL_ATTACK1_END;
		// Durations and easing are not given anywhere (a guess): the base move state's 0.2 easing.
		attackTimer = new Timer(1.0F);
		effectTimer = new Timer(1.0F);
		moveDeceleration = 0.2f;
		stopDeceleration = 0.2f;
	}
}
