/*
 * A camera node that moves every player to a fixed spawn point behind a screen animation, then
 * keeps running an optional countdown. It works as a byte state machine: activate sets state 0 and
 * picks the animation, and each update ticks that animation and dispatches on state. The states
 * run 0 (wait for the animation's fade-in), 1 (teleport and set up the camera), 2 (wait for the
 * fade-out to finish) and 3 (normal node behaviour plus the timer). canActivate is true only in
 * state 3, so the sequence must finish before another node can take over. Shared state lives in
 * the static CameraController and ViewGameplay.
 */
package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.ja4.TutorialManagerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screenanimation.ScreenAnim;
import com.taltavik.newgameproject.screenanimation.ScreenAnimFruits;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

public class TeleportNode extends CamNode
{
	public Point cameraPosition;
	public Point spawnPoint;
	public ScreenAnim currentAnim;
	public boolean isSameNode;
	/**
	 * Sequence step, 0 to 3, advanced by startFadeIn, teleportPlayer and updateFadeOut; reset to 0
	 * by activate.
	 */
	public byte state;
	/**
	 * Both animations are created fresh on every activate; currentAnim points at one of them.
	 */
	public ScreenAnim fruitsAnim;
	public ScreenAnim rotateAnim;
	/**
	 * Cleared on activate; while set, paintAnchor draws the lose text under the timer.
	 */
	public boolean showLoseText;
	public Point drawPoint = new Point();
	public boolean teleportDisposing = false;

	public TeleportNode(String id, Point position, DictionaryKeyValue nodeProps, DictionaryKeyValue nodeEntityProps)
	{
		super(id, position, nodeProps, nodeEntityProps);
		nodeId = 9993;
		spawnPoint = new Point();
		spawnPoint.x = Float.parseFloat((String)nodeEntityProps.get("spawnX"));
		// The stored Y is the map value negated, e.g. spawnY "120" gives spawnPoint.y = -120. A
		// missing spawnX or spawnY makes parseFloat throw, so both properties are required.
		spawnPoint.y = Float.parseFloat((String)nodeEntityProps.get("spawnY")) * -1f;
	}

	@Override
	public void update()
	{
		// The animation is ticked before the switch, so each state check sees this frame's
		// animation state.
		currentAnim.update();
		switch (state)
		{
			case 2:
				updateFadeOut();
				break;
			case 1:
				teleportPlayer();
				break;
			case 0:
				startFadeIn();
				break;
			case 3:
				updateRespawn();
				break;
		}
	}

	public final boolean isPlayerDead()
	{
		return (ViewGameplay.getPlayer().currentHP <= 0);
	}

	public boolean isIdleOrTransition()
	{
		// True for every state except 3, the state reached once the teleport has finished.
		return (state == 1 || state == 2 || state == 0);
	}

	public final void updateFadeOut()
	{
		if (currentAnim.getState() == 3)//if fade out completes
		{
			if (baseConfig.timer != null)
			{
				baseConfig.timer.start();
				baseConfig.timer.setObjective(true, baseConfig.objectiveType);
				HUDManagerJA4.setGoalText(baseConfig.objectiveType);
			}

			// Moving to state 3 makes canActivate true and makes update run updateRespawn from now
			// on.
			state = 3; //state = respawn
			currentAnim.dispose();
			CameraController.resumeScrolling();
			if (baseConfig.timer != null)
			{
				ViewGameplay.getPlayer().stateManager.onReset();
			}

		}
	}

	/**
	 * <p>
	 * When the screen anim is in state fade in, set the state of teleport node to transition state.
	 * </p>
	 */
	public final void startFadeIn()
	{
		if (currentAnim.getState() == 1) //if screen anim is in fade in state
		{
			state = 1;
		}
	}

	public final void updateRespawn()
	{
		// Runs the base CamNode behaviour only once the teleport has finished.
		super.update();
		if (baseConfig.timer != null)
		{
			baseConfig.timer.updateEntity();

			if (baseConfig.timer.getRemainingTime() < 0 || isPlayerDead())//If time runs out or player dies
			{
				// The level ends only once no players are waiting; until then the check repeats
				// each frame.
				if (ViewGameplay.waitingPlayers.size() == 0)
				{
					baseConfig.timer.stop();
					baseConfig.timer.setObjective(false, baseConfig.objectiveType);
					HUDManagerJA4.clearGoalText();
					// Both outcomes play the same sound and end the level; a dead player also
					// stops the music first.
					if (isPlayerDead())
					{
						if (MusicManager.isPlaying())
						{
							MusicManager.stop();
						}
						SoundManager.playSoundLooped(337, false);
						ViewGameplay.endLevel();
					}
					else
					{
						SoundManager.playSoundLooped(337, false);
						ViewGameplay.endLevel();
					}
				}
			}
		}
	}

	public final void teleportPlayer()
	{
		//Destroy players
		ArrayList<Player> players = ViewGameplay.playerQuery.getPlayers();
		for (int i = 0; i < players.size(); i++)
		{
			// Each player is reset through Respawner before being moved, so no earlier respawn
			// data is used.
			Respawner.resetForPlayer(players.get(i));
		}
		TutorialManagerJA4.hideTutorial();
		ViewGameplay.getPlayer().isTeleportPending = false;
		Player player = ViewGameplay.getPlayer();
		Entity follower = player.follower;
		if (follower != null)
		{
			follower.setRemove(true);
			player.resetFollower(0f);
		}
		currentAnim.setState(1);
		//set play startpos
		ViewGameplay.playerQuery.setAllPosition(spawnPoint);
		ViewGameplay.getPlayer().companionManager.companion.reset();
		ViewGameplay.playerQuery.placePlayers();
		ViewGameplay.playerQuery.resetVelocities();
		ViewGameplay.playerQuery.resetAnimations();
		ViewGameplay.playerQuery.resetAllStates();
		if (CameraController.currentRect != null && CameraController.cameraConfig != null && baseConfig != null && baseConfig.camPosition != null)
		{
			CameraController.currentRect.set(baseConfig.camPosition.x, baseConfig.camPosition.y, GameManager.designWidth/baseConfig.camScale, GameManager.designHeight/baseConfig.camScale);
			CameraController.cameraConfig.camScale = baseConfig.camScale;
			targetZoom = baseConfig.camScale;
		}
		else
		{
			// The early return keeps state at 1, so the whole teleport, including the player
			// resets, runs again on the next frame.
			return;
		}
		currentAnim.setState(2);
		// Returning through the previous node's exit picks one music track; otherwise a timed node
		// starts another track, and an untimed node with a cutscene shows the cutscene screen.
		if (isSameNode)
		{
			MusicManager.playTrack(4);
			ViewGameplay.playerQuery.onReturnToLevel();
		}
		else
		{
			if (baseConfig.timer != null)
			{
				MusicManager.playTrack(2);
				ViewGameplay.playerQuery.onEnterSecretLevel();
			}
			else if (baseConfig.hasCutscene)
			{
				ViewGameplay.showScreen(ViewGameplay.cutsceneScreen);
			}
		}

		ViewGameplay.getPlayer().setTeleporting(false);

		state = 2;
	}

	@Override
	public void activate(CamNode prevOneToActivate)
	{
		CameraController.cameraConfig.applyConfiguration(baseConfig);
		cameraPosition = new Point();
		cameraPosition.x = GameManager.camera.gameCamera.position.x;
		cameraPosition.y = GameManager.camera.gameCamera.position.y;
		state = 0;
		fruitsAnim = new ScreenAnimFruits();
		rotateAnim = new ScreenAnimImageRotate();
		// True when the node activated before this one names this node as its exit;
		// prevOneToActivate must not be null.
		isSameNode = this.equals(prevOneToActivate.baseConfig.exitNode);
		showLoseText = false;
		CameraController.setCurrentNode(this);

		// A timed node whose player is still alive uses the fruits animation and saves the current
		// zoom as previousZoom. Otherwise a same-node return uses the fruits animation with
		// parameter 2, and any other case uses the rotating-image animation.
		if (baseConfig.timer != null && ViewGameplay.getPlayer().currentHP > 0)
		{
			ViewGameplay.getPlayer().prepareTeleport();
			currentAnim = fruitsAnim;
			currentAnim.setState(0);
			baseConfig.zoneDirection = 1;
			CameraController.cameraConfig.previousZoom = CameraController.cameraConfig.camScale;
		}
		else
		{
			if (isSameNode)
			{
				currentAnim = fruitsAnim;
				currentAnim.setStateWithParam(0, 2);
			}
			else
			{
				currentAnim = rotateAnim;
				currentAnim.setState(0);
			}
		}

		if (!baseConfig.continueMusic && LevelInfo.currentGameMode != null && LevelInfo.currentGameMode.equals(1008))
		{
			MusicManager.setVolume(0.01f);
		}

		if (baseConfig.camPosition != null)
		{
			Rect r = new Rect(baseConfig.camPosition.x, baseConfig.camPosition.y, GameManager.designWidth * baseConfig.camScale, GameManager.designHeight * baseConfig.camScale);
			r.getWidth();
			float speed = baseConfig.lerp;
		}

		smoothOffsetX = 0;

		activationCount++;
	}

	@Override
	public boolean canActivate()
	{
		return (state == 3);
	}

	@Override
	public void dispose()
	{
		// This guard makes a nested dispose return at once; the flag is cleared at the end, so a
		// later call runs again.
		if (teleportDisposing)
		{
			return;
		}
		teleportDisposing = true;

		if (cameraPosition != null)
		{
			cameraPosition.deallocate();
		}
		cameraPosition = null;

		if (spawnPoint != null)
		{
			spawnPoint.deallocate();
		}
		spawnPoint = null;

		if (currentAnim != null)
		{
			currentAnim.dispose();
		}
		currentAnim = null;

		if (drawPoint != null)
		{
			drawPoint.deallocate();
		}
		drawPoint = null;

		super.dispose();
		teleportDisposing = false;
	}

	@Override
	public void paint(PolygonSpriteBatch polyBatch, Point point)
	{
		if (CameraController.currentNode != null && CameraController.currentNode.equals(this))
		{
			// The current node is drawn green with alpha 150, and any other node grey with alpha
			// 100, offset by the camera point.
			Bitmap.drawPixel(polyBatch, bounds.getLeft() - point.x, bounds.getTop() - point.y, bounds.getWidth(), bounds.getHeight(), 0, 255, 0, 150);

		}
		else
		{
			Bitmap.drawPixel(polyBatch, bounds.getLeft() - point.x, bounds.getTop() - point.y, bounds.getWidth(), bounds.getHeight(), 128, 128, 128, 100);
		}

		drawPoint.x = bounds.getCenterX();
		drawPoint.y = bounds.getCenterY();
		baseConfig.paintDebug(polyBatch, point, drawPoint);
	}

	@Override
	public void paintAnchor(PolygonSpriteBatch polyBatch)
	{
		currentAnim.draw(polyBatch);

		//Draw timer if have
		if (baseConfig.timer != null)
		{
			baseConfig.timer.paintOnGUI(polyBatch);
			if (showLoseText)
			{
				// Drawn at a fixed screen position, so the text stays put when the camera scrolls.
				Bitmap.drawStringScaledColored(polyBatch, "YOU LOSE!!!", 400, 240, 255, 255, 255, 255, 2);
				loseTextY = -16.666f;
			}
		}
	}

	/**
	 * Starts at 3000; paintAnchor sets it to -16.666 on each frame that the lose text is drawn.
	 */
	public float loseTextY = 3000;

	@Override
	public String toString() {
		String debugString = "";
		debugString += super.toString();
		return debugString;
	}


}
