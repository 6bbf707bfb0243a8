/*
 * Shows a timed message over the running level while the player is in a bonus state. The message
 * is either a scaled image or a title with a subtitle, depending on which constructor was used.
 * onShow puts a living player into bonus state. Each onUpdate keeps the map, its entities and any
 * secret-level timer advancing, and counts remainingTime down by one frame. When the time is spent
 * and the camera node has no snap pending, finishBonus takes the player out of bonus state, closes
 * the screen and resets the camera.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.SecretLevelTimer;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.hud.HUDManagerJA4;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenBonusMessage extends Screen
{

	public boolean disposing = false;
	/**
	 * Milliseconds left. It starts from the constructor's timer argument and drops by 16.666 on
	 * each update.
	 */
	public float remainingTime;
	public float imageScale;
	/**
	 * Set only by the image constructor; the text boxes stay null in that case. When this is
	 * non-null, onPaint draws it instead of the text.
	 */
	public com.taltavik.platform.Bitmap image;
	public TextBox titleText;
	public TextBox subtitleText;

	public ScreenBonusMessage(int gameViewID, GameView gameView, String title, String subtitle, int timer)
	{
		super(gameViewID, gameView, "ScreenBonusMessage");

		BitmapCacher.loadTimedOutFont();

		int width = 600; // Preferred width
		titleText = new TextBox(Game.hudFont, width, title, 1, 1, 1.1f, 200);

		subtitleText = new TextBox(Game.hudFont, 600, subtitle, 1, 1, 1, 200);

		remainingTime = timer;
	}

	public ScreenBonusMessage(int gameViewID, GameView gameView, Bitmap image, float imageScale, int timer)
	{
		super(gameViewID, gameView, "ScreenBonusMessage");

		this.image = image;
		this.imageScale = imageScale;
		remainingTime = timer;
	}

	@Override
	public void onShow()
	{
		// Bonus state is entered only while currentHP is above 0, and it is anchored at the
		// camera's current position.
		if(ViewGameplay.getPlayer().currentHP > 0)
		{
			ViewGameplay.getPlayer().enterBonusState(CameraController.getCameraPosition());
		}
	}

	@Override
	public void onHide()
	{

	}

	@Override
	public void onLoad()
	{

	}

	@Override
	public void onBackKey(int keyCode)
	{

	}

	@Override
	public void onMenuKey(int keyCode)
	{

	}

	@Override
	public void onResume()
	{

	}

	@Override
	public void onPaintBack(PolygonSpriteBatch polygonSpriteBatch)
	{
		PolygonMap.getInstance().paint2(polygonSpriteBatch);
	}

	@Override
	public void onPaint(PolygonSpriteBatch polygonSpriteBatch)
	{
		// The HUD is drawn first, so the message appears on top of it.
		HUDManagerJA4.render(polygonSpriteBatch);

		float titleX = GameManager.designWidth / 2;
		float titleY = GameManager.designHeight * 0.35f;

		if(image != null)
		{
			// The image is centred horizontally, 35% of the way down designHeight, and scaled
			// equally on both axes.
			Bitmap.drawScaled(polygonSpriteBatch, titleX, titleY, imageScale, imageScale, image);
		}
		else
		{
			// Text is vertically centred on designHeight, then pushed 100 down; the subtitle draws
			// another 50 below.
			titleY = GameManager.designHeight / 2 - titleText.height / 2;
			titleY += 100;
			titleText.drawLines(polygonSpriteBatch, titleX, titleY, 1.0f, 255, 255, 255, 255);
			if(subtitleText != null)
			{
				subtitleText.drawLines(polygonSpriteBatch, titleX, titleY + 50, 1.0f, 255, 255, 255, 255);
			}
		}

		// resetOnPaint runs last, after the HUD and the message are drawn.
		PolygonMap.getInstance().resetOnPaint(polygonSpriteBatch);
	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y)
	{

	}

	@Override
	public void onTouchDown(int pointerId, int x, int y)
	{

	}

	@Override
	public void onTouchUp(int pointerId, int x, int y)
	{

	}

	@Override
	public void onUpdate()
	{
		SecretLevelTimer secretLevelTimer = CameraController.currentNode.baseConfig.timer;
		if(secretLevelTimer != null)
		{
			secretLevelTimer.update();
		}

		PolygonMap.getInstance().update();
		PolygonMap.getInstance().updateMapEntities();

		// roughly one frame at 60 fps, in milliseconds
		remainingTime -= 16.666f;

		// Running out of time is not enough on its own; while the camera node has a snap pending,
		// finishBonus waits for later updates. Example: with a timer of 2000, 0.08 is left after
		// 120 updates, so the 121st update reaches -16.58 and finishes if no snap is pending.
		if(remainingTime <= 0 && !CameraController.currentNode.snapPending)
		{
			finishBonus();
		}
	}

	public void finishBonus()
	{
		// Order here: bonus state is exited and the flag cleared, the screen is closed, the camera
		// is reset, and only then does the player resume.
		Player player = ViewGameplay.getPlayer();
		player.exitBonusState();
		player.isInBonusState = false;
		ViewGameplay.showScreen(null);

		CameraController.resetCamera();
		player.resumeAfterBonus();
	}

	@Override
	public void onViewEvent(String event)
	{

	}

	public void onEvent(int eventID, float time, String stringValue)
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, String[] data)
	{

	}

	@Override
	public void onSuspend(int r)
	{

	}

	@Override
	public void release()
	{
		if(disposing)
			return;

		disposing = true;

		if(titleText != null)
			titleText.release();
		titleText = null;

		super.release();
		disposing = false;

	}

	@Override
	public void deallocate()
	{

	}
}
