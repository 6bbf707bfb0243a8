/*
 * Lets the player rearrange on-screen controllers over a stretched background, with two buttons
 * drawn on top. Touches that miss both buttons go straight to ControllerManager, which moves the
 * controls. Touches on a button stay on this screen and act only when the same pointer is released
 * over a button. Releasing on cancelButton asks ControllerManager to reset the layout. Releasing
 * on startButton saves the layout, restores audio and closes the screen back to gameplay. The
 * constructor loads the bitmaps before onLoad builds the buttons from them.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;

public class ScreenAdjustControls extends Screen
{
	public GUIObject cancelButton;
	public GUIObject startButton;
	
	/**
	 * Id of the pointer that armed a button on touch down. -999 is the value it holds when no
	 * pointer has armed one, and a release triggers a button only when its pointerId equals this.
	 */
	public int pressedPointer = -999;
	
	/**
	 * Set for the whole of release, so a nested call returns at once instead of disposing the
	 * buttons twice.
	 */
	public boolean disposing = false;
	
	/**
	 * The screen keeps no static state, so there is nothing to reset.
	 */
	public static void resetStatics()
	{
	}

	public ScreenAdjustControls(int id, GameView view)
	{
		super(id, view);
		// Must come before onLoad, because the button factories read their bitmaps from
		// BitmapCacher.
		BitmapCacher.loadControlsScreen();
		onLoad();
	}

	@Override
	public void onShow()
	{
		// Each show re-enables input and then runs ControllerManager's dispose, enable, start and
		// stop hooks in this fixed order.
		ControllerManager.enableInput();
		ControllerManager.onDispose();
		ControllerManager.onEnable();
		ControllerManager.onStart();
		ControllerManager.onStop();
	}

	@Override
	public void onHide()
	{

	}

	@Override
	public void onLoad()
	{
		cancelButton = createCancelButton();
		startButton = createStartButton();
		cancelButton.setScale(0.8f);
		startButton.setScale(0.5f);
	}

	private GUIObject createStartButton()
	{
		// Placed at 10% of designWidth plus cameraOffsetX, 10% down designHeight; with
		// designWidth 1280 and offset 0 that is x 128.
		return GUIObject.createAnimated(2, (int) (GameManager.designWidth * 0.1f + GameManager.cameraOffsetX), (int) (GameManager.designHeight * 0.1f),
				new com.taltavik.platform.Bitmap[] { BitmapCacher.resetBitmap, BitmapCacher.resetPressedBitmap });
	}
	
	private GUIObject createCancelButton()
	{
		// Mirror of the start button: 90% of designWidth minus cameraOffsetX, so with 1280 and
		// 0 it sits at x 1152.
		return GUIObject.createAnimated(1, (int) (GameManager.designWidth * 0.9 - GameManager.cameraOffsetX), (int) (GameManager.designHeight * 0.1f),
				new Bitmap[] { BitmapCacher.controlsBackBitmap, BitmapCacher.controlsBackPressedBitmap });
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
		// The background is skipped while the current view's viewId is 500. Otherwise the scale
		// factors fit the bitmap to the design size: a 640-wide bitmap on a designWidth of 1280 is
		// scaled by 2.
		if(GameManager.currentView.viewId != 500)
			Bitmap.drawBitmapRect(polygonSpriteBatch, BitmapCacher.adjustControlsBackground, 0, 0, 0, 0, 0, GameManager.designWidth / (float) BitmapCacher.adjustControlsBackground.getWidth(), GameManager.designHeight / (float) BitmapCacher.adjustControlsBackground.getHeight());
		// Controllers paint after the background and before the buttons, so the buttons stay on
		// top.
		ControllerManager.paintControllers(polygonSpriteBatch);
		cancelButton.draw(polygonSpriteBatch);
		startButton.draw(polygonSpriteBatch);
	}

	@Override
	public void onTouchDragged(int pointerId, int x, int y)
	{
		ControllerManager.dispatchTouchDragged(pointerId, x, y);
	}

	@Override
	public void onTouchDown(int pointerId, int x, int y)
	{
		// A press over a button only arms it by recording the pointer; the action itself waits
		// for the release of the same pointer.
		if(startButton.contains(x, y))
		{
			Game.playSelectSound();
			startButton.nextFrame();
			pressedPointer = pointerId;
		}
		else if(cancelButton.contains(x, y))
		{
			Game.playSelectSound();
			cancelButton.nextFrame();
			pressedPointer = pointerId;
		}
		else
		{
			ControllerManager.dispatchTouchDown(pointerId, x, y);
		}
	}

	@Override
	public void onTouchUp(int pointerId, int x, int y)
	{
		// Any release first steps pressed buttons off frame 0, returning them toward their normal
		// image.
		if(startButton.frameIndex!=0)
			startButton.nextFrame();
		if(cancelButton.frameIndex!=0)
			cancelButton.nextFrame();
		
		// The check is on the pointer id, so a finger that was already down before a different one
		// pressed the button cannot fire it.
		if(startButton.contains(x, y) && pointerId == pressedPointer)
		{
			startGame();
		}
		else if(cancelButton.contains(x, y) && pointerId == pressedPointer)
		{
			// This does not leave the screen; it only dispatches a layout reset, and the screen
			// stays open.
			ControllerManager.dispatchResetLayout();
		}
		else
		{
			// Releases that no button consumes reach ControllerManager, so a controller that got
			// the matching touch down also sees its release.
			ControllerManager.dispatchTouchUp(pointerId, x, y);
		}
		// no pointer is holding a button anymore
		pressedPointer = -999;
	}
	
	public final void startGame()
	{
		// The layout is saved first, before the audio changes and before showScreen(null) closes
		// this screen.
		ControllerManager.dispatchSaveLayout();
		MusicManager.resume();
		SoundManager.pauseAllSounds();
		ControllerManager.dispatchCancel(1);
		ViewGameplay.showScreen(null);
	}

	@Override
	public void onUpdate()
	{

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
		// The null checks let release run again after the buttons are already cleared, and nulling
		// each button keeps it from being disposed twice.
		if(cancelButton!=null)
			cancelButton.disposeAll();
		cancelButton = null;
		if(startButton!=null)
			startButton.disposeAll();
		startButton = null;
		
		super.release();
		disposing = false;
	}
	
	@Override
	public void deallocate()
	{
		
	}
}
