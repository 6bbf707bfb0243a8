package com.taltavik.newgameproject;

import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.newgameproject.views.ViewSplashBlocking;

/**
 * Factory for the initial GameView displayed on startup.
 * - Release: creates ViewSplashBlocking
 * - Otherwise: optionally starts the configured level directly, else shows level select
 */
public class GameStart {
	/**
	 * These only take effect in non-release builds. With autoStart on and a non-null startLevel,
	 * that level opens directly.
	 */
	public static boolean autoStart = true;
	public static String startLevel = "3-3-TreeBoss";

	/**
	 * Creates and returns the appropriate initial GameView based on build mode.
	 * Does NOT set the view - caller is responsible for that.
	 */
	public static GameView createInitialView()
	{
		// Only non-release builds call initManagers and enable dispose-list tracking here.
		if(!Game.isReleaseBuild)
		{
			Game.initManagers();
			ListsToDisposeLists.setEnabled(true);

			if (autoStart && startLevel != null)
			{
				// The level is selected before ViewGameplay is constructed.
				LevelInfo.selectLevelByName(startLevel);
				return new ViewGameplay (false);
			}
			else
			{
				return new ViewLevelSelect();
			}
		}

		return new ViewSplashBlocking();
	}
}
