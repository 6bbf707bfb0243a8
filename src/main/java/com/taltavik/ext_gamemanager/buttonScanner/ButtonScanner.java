/*
 * Finds on-screen buttons by probing the client interface on a grid, keeps one button selected and
 * drives the cursor and a pulsing highlight toward it. Each call to update counts a frame. Every
 * 20th call runs scanButtons, which builds a ButtonRect per distinct button object and hands the
 * result to updateButtons. updateButtons publishes the map and, through select, picks a selection.
 * updateSelectionAnimation then eases the highlight each frame. All state is static.
 * initScreenBounds must run before the first scan, since scanning and clipping read screenBounds.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.platform.Iterator;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.ArrayList;

public  class ButtonScanner
{
	public static boolean enabled = true; 
	public static boolean debugEnabled = false;
	
	/**
	 * Grid spacing in pixels, used both along a row and between rows.
	 */
	public static int scanStep = 20;
	
	
	/**
	 * Maps each button object to its rect. It is replaced wholesale after every scan and stays
	 * null until the first one.
	 */
	public static DictionaryKeyValue buttonRects;
	
	public static Object selectedButton;
	public static float pulseAngle;
	public static float pulseScale;
	
	
	/**
	 * Animated highlight size and centre, eased toward the selected rect rather than copied each
	 * frame.
	 */
	public static float selectedHeight;
	public static float selectedWidth;
	public static float selectedX;
	public static float selectedY;
	public static Rect screenBounds;

	public static int frameCounter;
	
	public static void reset()
	{
		if(buttonRects != null)
		{
			buttonRects.clear();
		}

		selectedButton = null;
	}
	
	public static void clearSelection() 
	{
		selectedButton = null;
	}
	
	/**
	 * Picks the button whose rect's top-left corner lies nearest the origin. For corners (3,4) at
	 * distance 5 and (6,0) at distance 6, the first wins. buttons must be non-empty. If no button
	 * has a rect, the first element is returned.
	 */
	public static Object findNearest(ArrayList buttons, DictionaryKeyValue buttonRects) 
	{
		Object minButton = buttons.get(0);
		float minDistance = Float.MAX_VALUE;

		
		for (int i = 0; i < buttons.size(); i++) 
		{
			ButtonRect rect = (ButtonRect)buttonRects.get(buttons.get(i));
			if (rect != null)
			{
				float distanceFromPoint = GameManagerUtility.distance(0, 0, rect.x, rect.y);
				
				if (distanceFromPoint < minDistance)
				{
					minButton = buttons.get(i);
					minDistance = distanceFromPoint;
				}
			}
		}
		return minButton;
	}
	
	public static void initScreenBounds()
	{
		screenBounds = new Rect(0, 0, ExtensionGDX.getScreenWidth(), ExtensionGDX.getScreenHeight());
	}
	
	/**
	 * The highlight is scaled about its centre by 1 + 0.1 × pulseScale. Example: a width of 100
	 * with pulseScale 1 draws 110 wide, starting at selectedX − 55.
	 */
	public static void drawDebug(PolygonSpriteBatch polygonSpriteBatch) 
	{
		try 
		{
			
			if(selectedButton != null) 
			{
				Bitmap.drawRect(polygonSpriteBatch, selectedX - selectedWidth * (1 + 0.1f * pulseScale) / 2, selectedY - selectedHeight * (1 + 0.1f * pulseScale) / 2, selectedWidth * (1 + 0.1f * pulseScale) , selectedHeight * (1 + 0.1f * pulseScale), 255, 255, 255, 255, 3);
				
				if (debugEnabled)
				{
					String selectedButtonName = selectedButton.getClass().getSimpleName() + " :: " + selectedButton;
					
					Bitmap.drawStringScaledColored(polygonSpriteBatch, "selected: " + selectedButtonName + " :: (" + selectedX + ", " + selectedY + ")", 0, 0, 72, 140, 0, 255, 0.7f);
				}
			}
			
			if (debugEnabled && buttonRects != null)
			{
				Iterator keys = buttonRects.keyIterator();
				while(keys.hasNext()) 
				{
					Object key = keys.next();
					
					ButtonRect rect = (ButtonRect) buttonRects.get(key);
					
					rect.drawBorder(polygonSpriteBatch);
					
					String name = key.getClass().getSimpleName() + "@" + Integer.toHexString(key.hashCode());
					
					Bitmap.drawStringScaledCentered(polygonSpriteBatch, "" + name, rect.getCenterX(), rect.getCenterY() + 30, Point.ZERO, 0.5f);
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Raster-scans the screen in scanStep jumps. The first probe hit on a button seeds its rect,
	 * which then grows pixel by pixel left, right, up and down through the hit point until a
	 * different object or the screen edge is met. Buttons are compared by identity.
	 */
	public static void scanButtons()
	{

		if(ExtensionGDX.clientInterface.isButtonScanDisabled())
		{
			reset();
			return;
		}
		
	
		
		ArrayList buttons = new ArrayList();
		DictionaryKeyValue accumulativeButtonRects = new DictionaryKeyValue();
		
		int numSteps = (ExtensionGDX.clientInterface.getScreenWidth()/scanStep);
		int rowHeight = (ExtensionGDX.clientInterface.getScreenHeight()/scanStep);

		int scanX = (int)screenBounds.getLeft();
		int scanY = (int)screenBounds.getTop();
		
		while(true)
		{
		
			Object found = ExtensionGDX.clientInterface.getButtonAt(0, scanX, scanY);
			
			if (found == null) 
			{
				// The secondary lookup is consulted only when the primary one finds nothing at
				// that point.
				found = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, scanX, scanY);
			}
				
			// The string "-999" is treated the same as no button.
			if (found == null || found.equals("-999")) 
			{
				scanX += scanStep;
	
				if(scanX > screenBounds.getRight()) 
				{
					scanX = 0;
					scanY += scanStep;
					
					if(scanY >= screenBounds.getBottom())
					{
						break;
					}
				}
				continue;
			}
			
			ButtonRect rect = (ButtonRect)accumulativeButtonRects.get(found);
			if (rect == null) 
			{
				rect = new ButtonRect();
				
				rect.x = scanX;
				rect.y = scanY;

				rect.setScannerButton(found);
		
				if(debugEnabled) 
				{
					rect.color = ButtonRect.colorFor(found.hashCode());
				}
				accumulativeButtonRects.put(found, rect);
				buttons.add(found);
				
				// Walks one pixel at a time away from the hit point. Each loop stops at the first
				// pixel owned by something else or outside the screen.
				for(int i = scanX; true;) 
				{
					i -= 1;
					Object foundInThis = ExtensionGDX.clientInterface.getButtonAt(0, i, scanY);
					
					if (foundInThis == null) 
					{
						foundInThis = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, i, scanY);
					}

					if(foundInThis != null && foundInThis == found && i >= screenBounds.getLeft() && i <= screenBounds.getRight()) 
					{
						rect.expandToInclude(i, rect.y);
					}
					else
						break;
				}
				
				for(int i = scanX; true;) 
				{
					i += 1;
					Object foundInThis = ExtensionGDX.clientInterface.getButtonAt(0, i, scanY);
					
					if (foundInThis == null) 
					{
						foundInThis = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, i, scanY);
					}

					if(foundInThis != null && foundInThis == found && i >= screenBounds.getLeft() && i <= screenBounds.getRight()) 
					{
						rect.expandToInclude(i, rect.y);
					}
					else
						break;
				}
				
				for(int i = scanY; true;) 
				{
					i -= 1;
					Object foundInThis = ExtensionGDX.clientInterface.getButtonAt(0, scanX, i);
					
					if (foundInThis == null) 
					{
						foundInThis = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, scanX, i);
					}
					
					if(foundInThis != null && foundInThis == found && i >= screenBounds.getTop() && i <= screenBounds.getBottom()) 
					{
						rect.expandToInclude(rect.x, i);
					}
					else
						break;
				}
				
				for(int i = scanY; true;) 
				{
					i += 1;
					Object foundInThis = ExtensionGDX.clientInterface.getButtonAt(0, scanX, i);
					
					if (foundInThis == null) 
					{
						foundInThis = ExtensionGDX.clientInterface.getSecondaryButtonAt(0, scanX, i);
					}		
					
					if(foundInThis != null && foundInThis == found && i >= screenBounds.getTop() && i <= screenBounds.getBottom()) 
					{
						rect.expandToInclude(rect.x, i);
					}
					else
						break;
				}
			}
			else
			{
				// A button met again on a later row only has that probe point added to its rect.
				rect.expandToInclude(scanX, scanY);
			}
			
			
			// Jumps past the rect's right edge so the same button is not probed again on this row.
			// Example: x=100, width=60 resumes at 161.
			scanX = (int)(rect.getRight() + 1);

			if (scanX > screenBounds.getRight())
			{
				scanX = (int)screenBounds.getLeft();
				scanY += scanStep;
				
				if(scanY >= screenBounds.getBottom())
				{
					break;
				}
			}
		} 
		
		Object activeButton = ExtensionGDX.clientInterface.getFocusedButton();
		
		updateButtons(accumulativeButtonRects, buttons, activeButton);
	}


	/**
	 * Clips every rect, then publishes the map. The current selection is kept while it still has a
	 * rect. Otherwise the focused button is chosen if it was scanned, and failing that the button
	 * nearest the origin.
	 */
	public static void updateButtons(DictionaryKeyValue buttonRects, ArrayList buttons, Object inFocusButton) 
	{
		Object[] buttonRectsArray = buttonRects.values();
		
		for (int i = 0; i < buttonRectsArray.length; i++) 
		{
			ButtonRect buttonRect = (ButtonRect)buttonRectsArray[i];
			buttonRect.clipTo(screenBounds); 
		}
		
		ButtonScanner.buttonRects = buttonRects;
		
		Object oldButton = selectedButton;
		ButtonRect oldRect = (ButtonRect)buttonRects.get(oldButton);
		
		if (oldButton == null || oldRect == null)
		{
			clearSelection();
			
			if(inFocusButton == null) 
			{
				if (buttons.count() > 0)
				{
					select(findNearest(buttons, buttonRects));
				}
			}
			else 
			{
				if (buttonRects.containsKey(inFocusButton))
				{
					select(inFocusButton);
				}
				else if (buttons.count() > 0)
				{
					Object minButton = findNearest(buttons, buttonRects);
					select(minButton);
				}
	
			}
		}
		
	
	}

	/**
	 * button must be a key in buttonRects. The highlight snaps to its rect's size and centre at
	 * once, and the cursor moves there.
	 */
	public static void select(Object button) 
	{
		clearSelection();
		if(button != null) 
		{
			selectedButton = button;
			pulseAngle = 0;
			
			ButtonRect selectedRect = (ButtonRect)buttonRects.get(selectedButton);
			
			selectedHeight = selectedRect.getHeight();		
			selectedWidth = selectedRect.getWidth();	
			selectedX = selectedRect.getCenterX();
			selectedY = selectedRect.getCenterY();

			ExtensionGDX.setCursorPosition(selectedRect.getCenterX(), selectedRect.getCenterY());
		}
	}
	
	public static void update() 
	{
		frameCounter++;
		// A scan costs many probes, so it runs once every 20 calls to update, while the animation
		// advances on every call.
		if (frameCounter == 20)
		{
			scanButtons();
			frameCounter = 0;
		}
		
		updateSelectionAnimation();
		
		
	}
	
	public static void updateSelectionAnimation() 
	{
		Object oldButton = selectedButton;
		if (oldButton != null)
		{
			if(buttonRects != null) 
			{
				ButtonRect oldRect = (ButtonRect)buttonRects.get(oldButton);

				// Puts the cursor back on the selected centre every frame, following buttons that
				// move between scans.
				ExtensionGDX.setCursorPosition(oldRect.getCenterX(), oldRect.getCenterY());
				
				//Update pulse
				pulseAngle += 5;
				if(pulseAngle > 360)
				{
					// Wraps the angle downward. For example, 360 + 5 = 365 becomes −5 and then
					// climbs again.
					pulseAngle = 360 - pulseAngle;
				}
				
				pulseScale = GameManagerUtility.sin(pulseAngle);			
				
				//Update pulseRect
				
				selectedHeight = GameManagerUtility.lerp(selectedHeight, oldRect.getHeight(), 0.1f);		
				selectedWidth = GameManagerUtility.lerp(selectedWidth, oldRect.getWidth(), 0.1f);		
				if(oldRect.scannerButton != null)
				{
					// A rect backed by a scanner button uses factor 1 for its centre, against 0.1
					// for other rects.
					selectedX = GameManagerUtility.lerp(selectedX, oldRect.getCenterX(), 1);
					selectedY = GameManagerUtility.lerp(selectedY, oldRect.getCenterY(), 1);
				}
				else
				{
					selectedX = GameManagerUtility.lerp(selectedX, oldRect.getCenterX(), 0.1f);
					selectedY = GameManagerUtility.lerp(selectedY, oldRect.getCenterY(), 0.1f);
				}
				
			}
		}
	}
	
	
}
