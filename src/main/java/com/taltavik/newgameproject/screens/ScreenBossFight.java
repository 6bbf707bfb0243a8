/*
 * Overlay screen for a boss fight. It keeps game logic running through the gameplay view's
 * updateGameLogic and paints the map behind it. A static bossCinematic is shared by all instances.
 * The back key or any touch down activates it and closes the screen; with no cinematic set, those
 * inputs do nothing.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.views.ViewGameplay;

public class ScreenBossFight extends Screen
{
	public ViewGameplay gameplay;
	public boolean disposing;
	/**
	 * Static, so it outlives any one screen. disposeCinematic frees it, while clearCinematic only
	 * drops the reference without deallocating.
	 */
	public static Cinematic bossCinematic;

	public static void disposeCinematic()
	{
		if(bossCinematic != null)
		{
			bossCinematic._deallocateClass();
		}
		bossCinematic = null;
	}

	public static void clearCinematic()
	{
		bossCinematic = null;
	}

	protected ScreenBossFight()
	{
		super(0, null);
	}

	@Override
	public void onShow()
	{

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
		if(bossCinematic != null)
		{
			bossCinematic.activate();
			ViewGameplay.showScreen(null);
		}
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

	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y)
	{

	}

	@Override
	public void onTouchDown(int pointerId, int x, int y)
	{
		if(bossCinematic != null)
		{
			bossCinematic.activate();
			ViewGameplay.showScreen(null);
		}
	}

	@Override
	public void onTouchUp(int pointerId, int x, int y)
	{

	}

	@Override
	public void onUpdate()
	{
		updateGameplay();
	}

	public final void updateGameplay()
	{
		// gameplay is dereferenced without a null check, so it must be assigned before the first
		// update.
		gameplay.updateGameLogic();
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
		// gameplay is disposed and nulled, so a second release skips it.
		if(gameplay != null)
			gameplay.onDispose();
		gameplay = null;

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
}
