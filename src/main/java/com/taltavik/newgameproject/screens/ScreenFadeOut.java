/*
 * Ends a level by waiting on a timer over the painted map and then fading to black. When
 * timer.update() reports done, the timer stops and a black overlay starts at alpha 0, rising by 2
 * per update. Once it is fully opaque, the level with id 1 is selected and view 506 is pushed.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenFadeOut extends Screen
{
	public ViewGameplay gameplay;
	public boolean disposing;
	public int fadeAlpha;
	public Timer timer;
	public boolean fading;

	protected ScreenFadeOut()
	{
		super(0, null);
	}

	@Override
	public void onShow()
	{
		timer = null;
		fading = false;
		// A new timer is built on every show, so each showing waits the full period again.
		timer = new Timer(2.0f);
		timer.start();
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
		// Nothing is drawn over the map until the wait has ended.
		if(fading)
		{
			Bitmap.fillRect(polygonSpriteBatch, 0, 0, GameManager.designWidth, GameManager.designHeight, 0, 0, 0, fadeAlpha);
		}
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
	public void release()
	{
		if(disposing)
			return;
		disposing = true;
		// gameplay and timer are disposed and nulled, so a repeated release skips them.
		if(gameplay != null)
			gameplay.onDispose();
		gameplay = null;

		if(timer != null)
			timer.dispose();
		timer = null;

		super.release();
		disposing = false;
	}

	@Override
	public void deallocate()
	{
		Deallocator.deallocate(this, null, false);
	}

	@Override
	public void onSuspend(int r)
	{

	}

	public final void updateFade()
	{
		if(timer.update())
		{
			timer.stop();
			fading = true;
			fadeAlpha = 0;
		}
		else if(fading)
		{
			// Alpha climbs 0, 2, ..., 254 and clamps from 256 to 255 on the 128th step. The next
			// update sees 255 and leaves the screen.
			if(fadeAlpha == 255)
			{
				LevelInfo.isCurrentLevelLast();

				LevelInfo.selectLevelById(1);

				Game.pushView(506);
				return;
			}

			fadeAlpha += 2;

			if(fadeAlpha > 255)
			{
				fadeAlpha = 255;
			}
		}
	}
}
