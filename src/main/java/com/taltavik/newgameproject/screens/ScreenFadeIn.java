/*
 * Plays a black full-screen opening with centred text lines. On show, music volume drops to 0 and
 * a timer starts; while it runs, the text fades in over an opaque overlay. When the timer reports
 * done, the overlay and the text fade out together by 2 alpha per update. Once the overlay is
 * fully clear, input is enabled and the screen closes, and onHide puts music volume back to 1.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeIn extends Screen
{

	public ViewGameplay gameplay;
	public boolean disposing;
	public GameFont font;
	public int textAlpha;
	public int overlayAlpha;
	public Timer timer;
	public boolean fadeStarted;

	/**
	 * drawLines reads both lines and font with no null check, so both must be set before the first
	 * paint.
	 */
	public String[] lines;

	protected ScreenFadeIn()
	{
		super(0, null);
	}

	@Override
	public void onShow()
	{
		fadeStarted = false;
		overlayAlpha = 255;
		timer = new Timer(9.0f);
		timer.start();

		Game.musicVolume = 0.0f;
	}

	@Override
	public void onHide()
	{
		Game.musicVolume = 1.0f;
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

	}

	@Override
	public void onPaint(PolygonSpriteBatch polygonSpriteBatch)
	{
		Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.designWidth, GameManager.designHeight, 0, 0, 0, overlayAlpha);
		drawLines(polygonSpriteBatch);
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
		updateFade();
	}

	@Override
	public void onViewEvent(String event)
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, String[] data)
	{

	}

	@Override
	public void deallocate()
	{
		Deallocator.deallocate(this, null, false);
	}

	@Override
	public void release()
	{
		if(disposing)
			return;
		disposing = true;

		if(font != null)
			font.dispose();
		font = null;

		if(gameplay != null)
			gameplay.onDispose();
		gameplay = null;

		if(timer != null)
			timer.dispose();
		timer = null;

		lines = null;

		super.release();
		disposing = false;
	}

	@Override
	public void onSuspend(int r)
	{

	}

	public final void drawLines(PolygonSpriteBatch polygonSpriteBatch)
	{
		float x = GameManager.designWidth / 2;
		float y = GameManager.designHeight * 0.4f;

		for(int i = 0; i < lines.length; i++)
		{
			// Each line is centred on x, and the next line starts lineHeight plus 20 lower.
			float x2 = x - (font.stringWidth(lines[i])) / 2;
			float y2 = y - (font.lineHeight()) / 2;

			font.drawString(lines[i], polygonSpriteBatch, x2, y2, 255, 255, 255, textAlpha, 1);
			y += font.lineHeight() + 20;
		}
	}

	public final void updateFade()
	{
		if(timer.update())
		{
			timer.stop();
			fadeStarted = true;
		}
		else if(fadeStarted)
		{
			// From 255 in steps of 2, the overlay goes 253, ..., 1 and then clamps from -1 to 0 on
			// the 128th step. The following update sees 0 and closes the screen.
			if(overlayAlpha == 0)
			{
				ControllerManager.enableInput();
				ViewGameplay.showScreen(null);
				return;
			}

			overlayAlpha -= 2;

			if(overlayAlpha < 0)
			{
				overlayAlpha = 0;
			}

			// Text alpha is tied to the overlay here, so both vanish together.
			textAlpha = overlayAlpha;
		}

		// Text rises only while timer.isRunning() reports true. From 0 it reaches the cap of 255
		// after 85 steps of 3.
		if(timer.isRunning())
		{
			textAlpha += 3;

			if(textAlpha > 255)
				textAlpha = 255;
		}
	}
}
