/*
 * Runs the player's weapon-firing state. On entry it reads the held power-up, picks a grounded or
 * airborne shoot animation for it, and caches the three level variants of each gun attachment from
 * the skeleton's heavyGun slot. Every update shows the variant that matches the weapon's level,
 * taken from the upgrades view in view 508 and from PowerUpManager elsewhere, and runs the base
 * move update only while airborne. An animation event acts only if the player's ground contact
 * still matches entry. The end of the animation returns to the grounded state, while landing after
 * an airborne start leaves early for state 8.
 */
package com.taltavik.newgameproject.beatemup.playerStates;

import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Constants;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManager;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateMoveAbstract;

public class PlayerStateShoot  extends PlayerStateMoveAbstract
{
	/**
	 * Slot named heavyGun, looked up again on each entry; its attachment is overwritten every
	 * update for the four weapons that have level art.
	 */
	public Slot weaponSlot;

	/**
	 * Set by the end of any animation in this state and read by chooseNextState; onEnter clears
	 * it.
	 */
	public boolean shootRequested;
	public String weaponType;
	/**
	 * Ground contact sampled in onEnter; it decides both the early landing exit and whether
	 * animation events may act.
	 */
	public boolean startedOnGround;

	/**
	 * Each array holds the variants named weapon1 to weapon3, indexed by level minus one, so level
	 * 1 selects index 0 and a level outside 1 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public Attachment[]machineGunAttachments = new Attachment[3];
	public Attachment[]bazookaAttachments = new Attachment[3];
	public Attachment[]rocketLauncherAttachments = new Attachment[3];
	public Attachment[]gatlingGunAttachments = new Attachment[3];

	/**
	 * Landing is tested before shootRequested, so a shot started in the air that touches down goes
	 * to state 8 even if its animation has also ended; null keeps this state.
	 */
	public PlayerState chooseNextState() {

		// Started the shot in the air and has landed since
		if(!startedOnGround && player.isOnGround)
			return this.stateManager.getState(8);

		if(shootRequested)
			return this.stateManager.getGroundedState();

		return null;
	}

	/**
	 * A mix of 0 is passed to play as true; the new animation's mix duration is set only when the animation id
	 * actually changed, so replaying the same one leaves the blend alone.
	 */
	private void updateShootAnimation(float mix)
	{
		int oldAnim = player.animation.currentAnimation;
		// weaponType must not be null, since a switch on a null String throws
		// NullPointerException; an unknown type plays nothing, so currentAnimation stays equal to
		// oldAnim and the mix duration is left alone.
		switch (weaponType) {
			case "gatlingGun":
				if (player.isOnGround) {
					player.animation.play(Constants.playerConstants.SHOOT_GATLING_GUN, mix == 0, 1);
				} else {
					player.animation.play(Constants.playerConstants.SHOOT_GATLING_GUN_IN_AIR, mix == 0, 1);
				}
				break;
			case "machineGun":
				if (player.isOnGround) {
					player.animation.play(Constants.playerConstants.SHOOT_MACHINE_GUN, mix == 0, 1);
				} else {
					player.animation.play(Constants.playerConstants.SHOOT_MACHINE_GUN_IN_AIR, mix == 0, 1);
				}
				break;
			case "bazooka":
				if (player.isOnGround) {
					player.animation.play(Constants.playerConstants.SHOOT_BAZOOKA_GUN, mix == 0, 1);
				} else {
					player.animation.play(Constants.playerConstants.SHOOT_BAZOOKA_GUN_IN_AIR, mix == 0, 1);
				}
				break;
			case "throwingKnives":
				if (player.isOnGround) {
					player.animation.play(Constants.playerConstants.SHOOT_KNIFE, mix == 0, 1);
				} else {
					player.animation.play(Constants.playerConstants.SHOOT_KNIFE_IN_AIR, mix == 0, 1);
				}
				break;
			// rocketLauncher and shotGun share the heavy-gun animations.
			case "rocketLauncher":
			case "shotGun":
				if (player.isOnGround) {
					player.animation.play(Constants.playerConstants.SHOOT_HEAVY_GUN, mix == 0, 1);
				} else {
					player.animation.play(Constants.playerConstants.SHOOT_HEAVY_GUN_IN_AIR, mix == 0, 1);
				}
				break;
		}
		if (oldAnim != player.animation.currentAnimation)
			this.player.animation.spineSkeleton.animationState.getCurrent(0).setMixDuration(mix);
	}

	@Override
	public void onAnimationEnd(int animId) {
		// Any animation ending counts, whatever animId it reports.
		this.shootRequested = true;
	}

	@Override
	public void onAnimationEventData(int eventId, float value, String eventName) {
		// Fire only if the grounded state still matches what it was when shoot began
		if( (startedOnGround && player.isOnGround) || (!startedOnGround && !player.isOnGround)) {
			((PlayerBeatEmUp) player).heldWeapon = null;
			// heldWeapon is cleared in every view, but only view 500 also spends the power-up
			// through PowerUpManager.
			if(GameManager.currentView.viewId == 500) {
				PowerUpManager.usePowerUp(weaponType);
			}
		}
	}

	@Override
	public void onEnter(PlayerState previousState) {
		this.shootRequested = false;
		// The shot fires the held power-up from the gun slot of the current skeleton.
		this.weaponType = ((PlayerBeatEmUp) player).currentPowerUp;
		this.weaponSlot = player.animation.spineSkeleton.skeleton.findSlot("heavyGun");
		// Runs before startedOnGround is recorded, and both read the same isOnGround value, so the
		// chosen animation and the recorded ground state agree.
		this.updateShootAnimation(0f);
		this.startedOnGround = player.isOnGround;

		// Attachments are fetched by slot and attachment name, for example gatlingGun2 lands in
		// gatlingGunAttachments[1]; all four weapons are cached on each entry, whichever one is
		// held.
		for(int i = 0; i < 3; i++)
		{
			this.machineGunAttachments[i] = this.player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","machineGun" + (i+1));
			this.bazookaAttachments[i] = this.player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","bazooka" + (i+1));
			this.rocketLauncherAttachments[i] = this.player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","rocketLauncher" + (i+1));
			this.gatlingGunAttachments[i] = this.player.animation.spineSkeleton.skeleton.getAttachment("heavyGun","gatlingGun" + (i+1));
		}
	}

	@Override
	public void onExit(PlayerState nextState) {
	}

	@Override
	public PlayerState updateState() {

		// A grounded shot skips the base move update.
		if(!player.isOnGround)
			super.updateState();

		// Example: outside view 508, a purchased bazooka level of 3 shows bazookaAttachments[2].
		// throwingKnives and shotGun have no case, so the slot keeps whatever attachment it
		// already had.
		if(GameManager.currentView.viewId == 508) {
			switch (weaponType) {
				case "gatlingGun":
					weaponSlot.setAttachment(gatlingGunAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel - 1]);
					break;
				case "machineGun":
					weaponSlot.setAttachment(machineGunAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel - 1]);
					break;
				case "bazooka":
					weaponSlot.setAttachment(bazookaAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel - 1]);
					break;
				case "rocketLauncher":
					weaponSlot.setAttachment(rocketLauncherAttachments[ViewUpgradesBeatEmUp.instance.weaponLevel - 1]);
					break;
			}
		}
		else
		{
			switch (weaponType) {
				case "gatlingGun":
					weaponSlot.setAttachment(gatlingGunAttachments[PowerUpManager.getPurchasedLevel(weaponType) - 1]);
					break;
				case "machineGun":
					weaponSlot.setAttachment(machineGunAttachments[PowerUpManager.getPurchasedLevel(weaponType) - 1]);
					break;
				case "bazooka":
					weaponSlot.setAttachment(bazookaAttachments[PowerUpManager.getPurchasedLevel(weaponType) - 1]);
					break;
				case "rocketLauncher":
					weaponSlot.setAttachment(rocketLauncherAttachments[PowerUpManager.getPurchasedLevel(weaponType) - 1]);
					break;
			}
		}

		return chooseNextState();
	}

	public PlayerStateShoot(Player player, PlayerStateManager stateManager, int id) {
		super(player, stateManager, id);
	}
}
