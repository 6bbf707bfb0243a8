/*
 * Lets up to four players claim input devices before play starts. availableDevices holds the
 * keyboard device plus one device per connected controller. Each update rebuilds connectedDevices
 * as those devices minus the ones already in playerSlots. onPaint lists that unassigned pool on
 * the left and the four slots on the right. Pressing A on a controller, or key code 118 for the
 * keyboard, toggles that device into or out of the first free slot. Y hands the slots to the input
 * mapper and marks the screen ready; X, while ready, pushes view 505 with debug level select
 * turned on.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.inputmapping.XboxConstants;

public class ScreenControllerConfig extends Screen implements ControllerListener
{
	/**
	 * Four fixed slots. A vacated slot stays null and the rest are not compacted, so the next join
	 * fills the lowest null index.
	 */
	public InputDevice[] playerSlots; // Index = player id 0-3
	public ArrayList connectedDevices;
	/**
	 * Maps each libGDX Controller to the InputDevice created for it in connected, so later button
	 * and disconnect events find that same device.
	 */
	public DictionaryKeyValue controllerMap; // Controller -> InputDevice
	public ArrayList availableDevices;

	public InputDevice keyboardDevice;
	public boolean readyToStart;

	protected ScreenControllerConfig()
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
		// All collections are created here rather than in the constructor. onLoad therefore has to
		// run before onPaint or onUpdate dereference them.
		playerSlots = new InputDevice[4];
		connectedDevices = new ArrayList();
		controllerMap = new DictionaryKeyValue();
		availableDevices = new ArrayList();

		keyboardDevice = new InputDevice(true);
		availableDevices.add(keyboardDevice);

	}

	@Override
	public void onBackKey(int keyCode)
	{
		if(keyCode == 118)
		{
			int index = findSlot(playerSlots, keyboardDevice);

			if(index != -1)
			{
				playerSlots[index] = null;
			}
			else
			{
				assignToSlot(playerSlots, keyboardDevice);
			}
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

	}

	@Override
	public void onPaint(PolygonSpriteBatch g)
	{
		// The left column at x 100 lists unassigned devices and the right column at x 700 lists
		// the slots. Both step 50 down from y 100, so the entry at index 3 sits at y 250.
		for(int i = 0; i < connectedDevices.size(); i++)
		{
			InputDevice device = (InputDevice) connectedDevices.get(i);
			Bitmap.drawString(g, device + "", 100, i * 50 + 100);
		}

		for(int i = 0; i < playerSlots.length; i++)
		{
			InputDevice device = playerSlots[i];

			if(device == null)
			{
				Bitmap.drawString(g, "Player " + (i + 1) + ": Empty", 700, i * 50 + 100);
			}
			else
			{
				Bitmap.drawString(g, "Player " + (i + 1) + ": " + device.toString(), 700, i * 50 + 100);
			}
		}

		Bitmap.drawString(g, "Press A or Enter to activate", GameManager.designWidth * 0.2f, GameManager.designHeight * 0.4f);
		Bitmap.drawString(g, readyToStart ? "Ready!" : "Not Ready:: Press Y to confirm players", GameManager.designWidth * 0.2f, GameManager.designHeight * 0.7f);
		if(readyToStart)
		{
			Bitmap.drawString(g, "Press X To Start", GameManager.designWidth * 0.2f, GameManager.designHeight * 0.8f);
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
		refreshDeviceList();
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

	}

	public final void assignToSlot(InputDevice[] slots, InputDevice device)
	{
		// Scans from index 0 and fills only the first null. When all four slots are taken, the
		// device is not added.
		for(int i = 0; i < slots.length; i++)
		{
			if(slots[i] == null)
			{
				slots[i] = device;
				return;
			}
		}
	}

	public final int findSlot(InputDevice[] slots, InputDevice device)
	{
		// Compares by reference and returns -1 when the device is absent. A null device matches
		// the first empty slot, and clearing that slot changes nothing.
		for(int i = 0; i < slots.length; i++)
		{
			if(slots[i] == device)
			{
				return i;
			}
		}

		return -1;
	}

	public final void refreshDeviceList()
	{
		// Rebuilt from scratch on each update, so the pool picks up assignment and connection
		// changes by the next frame.
		connectedDevices.clear();
		connectedDevices.addAll(availableDevices);

		for(int i = 0; i < playerSlots.length; i++)
		{
			InputDevice device = playerSlots[i];
			if(device != null)
			{
				connectedDevices.remove(device);
			}
		}
	}

	public void submitDevices()
	{
		GameGDX.inputMapper.setPlayerDevices(playerSlots);
	}

	@Override
	public boolean axisMoved(Controller controller, int axisCode, float value)
	{

		return false;
	}

	@Override
	public boolean buttonDown(Controller controller, int buttonCode)
	{

		return false;
	}

	@Override
	public void connected(Controller controller)
	{
		InputDevice device = new InputDevice(controller);
		controllerMap.put(controller, device);
		availableDevices.add(device);
	}

	@Override
	public boolean buttonUp(Controller controller, int buttonCode)
	{
		if(buttonCode == XboxConstants.BUTTON_A)
		{
			InputDevice device = (InputDevice) controllerMap.get(controller);
			int index = findSlot(playerSlots, device);

			// Toggle example: with slots [keyboard, pad1, null, null], pad1 pressing A again gives
			// [keyboard, null, null, null]. A third pad pressing A then takes index 1.
			if(index != -1)
			{
				playerSlots[index] = null;
			}
			else
			{
				assignToSlot(playerSlots, device);
			}

			// Any A press clears readiness, so Y must be pressed again before X can start.
			readyToStart = false;
		}
		else if(buttonCode == XboxConstants.BUTTON_X && readyToStart)
		{
			onHide();
			Game.useDebugLevelSelect = true;
			Game.pushView(505);
		}
		else if(buttonCode == XboxConstants.BUTTON_Y)
		{
			submitDevices();
			Debug.log("submitted");
			readyToStart = true;
		}

		// Every branch returns false, so the event is not reported as handled.
		return false;
	}

	@Override
	public void disconnected(Controller controller)
	{
		InputDevice device = (InputDevice) controllerMap.get(controller);
		// A disconnected device leaves both the pool and the map, and its slot, if it had one,
		// becomes null.
		availableDevices.remove(device);
		controllerMap.remove(controller);

		int index = findSlot(playerSlots, device);

		if(index != -1)
		{
			playerSlots[index] = null;
		}
	}
}
