/*
 * Drives a Spine confirmation popup, opened from the pause screen, for quitting or restarting a
 * level. Control comes through the skeleton's animation-complete callbacks. Finishing the enter
 * animation starts idle. Finishing the confirm animation performs the quit or the restart.
 * Finishing the cancel animation closes the popup and resumes the pause screen. Quit answers, yes
 * or no, are sent to analytics.
 */
package com.taltavik.newgameproject.sf2;

import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class HomePopUp implements AnimationEventListener {

	public enum types {quit,restart}
	/**
	 * Animation ids are hashes of the animation names, compared against the id the skeleton passes
	 * back.
	 */
	public static final int enterAnimation =PlatformService.hashAndStore("enter");
	public static final int idleAnimation =PlatformService.hashAndStore("idle");
	public static final int confirmAnimation =PlatformService.hashAndStore("confirmPressed");
	public static final int cancelAnimation =PlatformService.hashAndStore("cancelPressed");

	public ScreenPause pauseScreen;
	public types popupType;
	/**
	 * Cleared by close when the player cancels.
	 */
	public boolean active;


	public SpineSkeleton skeleton;

	public void close() {
		active = false;
		pauseScreen.playResumeAnim();
	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		if(animationId==enterAnimation) {
			skeleton.setAnimation(idleAnimation, -1);
		}
		else if (animationId == HomePopUp.confirmAnimation) {
			// Bullet disposal and the game-over ability hook run before the branch, so quit and
			// restart both get them.
			CustomBulletManager.getInstance().dispose();
			AbilityManager.onGameOverAbilities();
			if(popupType == HomePopUp.types.quit){
				logQuitConfirmation("yes");
				// Tabs are re-enabled before pushing the next view when leaving the level.
				Game.enableTabs();
				Game.pushView(505);
				return;
			}

			// Lives are refilled only when they are at or below zero, before the restart begins.
			if (PlayerProfile.getLives() <= 0)
				PlayerProfile.resetLivesForLevel();
			ViewGameplay.restartGameplay(false);
			return;
		} else if (animationId == HomePopUp.cancelAnimation) {
			if (popupType == HomePopUp.types.quit) {
				// Cancelling a restart is not logged; only quit choices are.
				logQuitConfirmation("no");
			}
			close();
		}
	}

	/**
	 * Records the level id, the action and the names of rooms 1–3, both as an analytics event and
	 * as an on-screen debug line; any exception is printed so the popup flow continues.
	 */
	public final void logQuitConfirmation(String s) {
		try {
			DictionaryKeyValue<String, String> dict = new DictionaryKeyValue<>();
			dict.put("level", LevelInfo.getCurrentLevel().getId() + "");
			dict.put("action", s);
			dict.put("selectedUpgrade1", LevelInfo.getRoomName(1));
			dict.put("selectedUpgrade2", LevelInfo.getRoomName(2));
			dict.put("selectedUpgrade3", LevelInfo.getRoomName(3));

			AnalyticsManager.logEvent("quitConfirmationClicked", dict, false);
			DebugScreenDisplay.showMessage("quitConfirmationClicked|"+LevelInfo.getCurrentLevel().getId()+"|" + s+ "|" + LevelInfo.getRoomName(1) + "|" +LevelInfo.getRoomName(2) + "|"+ LevelInfo.getRoomName(3), 8000);
		} catch (Exception e) { e.printStackTrace();
		}
	}

    @Override
	public void animationEventOfSkeleton(int eventId, float value, String eventName) {
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
	}
}
