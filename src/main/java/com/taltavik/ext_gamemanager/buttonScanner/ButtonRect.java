/*
 * Holds an axis-aligned rectangle that the button scanner grows point by point with
 * expandToInclude, trims to the screen with clipTo and draws as a one-pixel border. When the
 * object attached through setScannerButton implements IScannerButtonRect, that object's centre
 * replaces the centre computed from x, y, width and height. clipTo and the debug label both use
 * that centre.
 */
package com.taltavik.ext_gamemanager.buttonScanner;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.Bitmap;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;

public  class ButtonRect
{
	/**
	 * Shared by every ButtonRect and keyed by hash code, so two buttons with equal hash codes get
	 * the same colour.
	 */
	public static DictionaryKeyValue colorCache = new DictionaryKeyValue();

	
	public float y = 0;
	public float x = 0;
	
	public float width = 0;
	public float height = 0;

	public ColorRGBA color;
	public IScannerButtonRect scannerButton;
	
	public ButtonRect() 
	{
		
	}
	
	/**
	 * Each channel comes from nextIntBelow(255); the colour is made once per hash code and reused
	 * after that.
	 */
	public static ColorRGBA colorFor(int hashCode) 
	{
		if (colorCache.get(hashCode) != null)
		{
			return (ColorRGBA) colorCache.get(hashCode);
		}
		
		int r = PlatformService.nextIntBelow(255);
		int g = PlatformService.nextIntBelow(255);
		int b = PlatformService.nextIntBelow(255);
		
		ColorRGBA color = new ColorRGBA(r, g, b, 255);
		colorCache.put(hashCode, color);
		
		return color;
	}
	
	/**
	 * Moves only the edge nearest the point and leaves the opposite edge fixed, so the rectangle
	 * never shrinks. Example: x=10, width=5 (right 15), including x=7 gives x=7, width=8, and
	 * right stays 15. A point already inside changes nothing.
	 */
	public void expandToInclude(float x, float y)
	{
		if (x < getX()) 
		{
			float expandBy = getX() - x;
			this.x = x;
			this.width += expandBy;
		}
		else if (x > getRight())
		{
			float expandBy = x - getRight();
			this.width += expandBy;
		}
		
		if (y < getY())
		{
			float expandBy = getY() - y;
			this.y = y;
			this.height += expandBy;
		}
		else if (y > getBottom())
		{
			float expandBy = y - getBottom();
			this.height += expandBy;
		}
	}
	
	public float getBottom()
	{
		return y + height;
	}
	
	/**
	 * A rect without a scanner button falls back to the geometric midpoint.
	 */
	public float getCenterX() 
	{
		if(scannerButton != null)
		{
			return scannerButton.getCenterX();
		}
		return getX() + getWidth()/2;
	}
	
	public float getCenterY()
	{
		if(scannerButton != null)
		{
			return scannerButton.getCenterY();
		}
		return getY() + getHeight()/2;
	}
	
	public float getHeight() {
		return height;
	}
	
	public float getX() {
		return x;
	}
	
	public float getRight() {
		return x + width;
	}
	
	public float getY() {
		return y;
	}
	
	public float getWidth() {
		return width;
	}
	
	public void drawBorder(PolygonSpriteBatch polygonSpriteBatch) 
	{
		// Colour is set only when the scanner runs in debug mode, so otherwise no border is drawn.
		if (color == null) return;
		
		// The four fills are the left and right edges, then the top and bottom edges, each one
		// pixel thick.
		Bitmap.fillRect(polygonSpriteBatch, (int)getX(),	(int)getY(),		1,						(int)(getBottom() - getY()),	color);
		Bitmap.fillRect(polygonSpriteBatch, (int)getRight(),	(int)getY(),		1,						(int)(getBottom() - getY()),	color);
		
		Bitmap.fillRect(polygonSpriteBatch, (int)getX(),	(int)getY(),		(int)(getRight() - getX()),	1,						color);
		Bitmap.fillRect(polygonSpriteBatch, (int)getX(),	(int)getBottom(),	(int)(getRight() - getX()),	1,						color);
	}
	
	/**
	 * An object that does not implement IScannerButtonRect leaves any earlier scannerButton in
	 * place.
	 */
	public void setScannerButton(Object button) 
	{
		if(button instanceof IScannerButtonRect)
		{
			scannerButton = (IScannerButtonRect)button;
		}
	}

	/**
	 * Trims at most one horizontal and one vertical edge back to the screen. Example: x=-10,
	 * width=50 against a left bound of 0 gives x=0, width=40.
	 */
	public void clipTo(Rect screen)
	{
		float centerX = this.getCenterX();
		float centerY = this.getCenterY();
		
		// A rect whose centre lies off screen is left entirely unchanged.
		if (centerX > screen.getRight() || centerX < screen.getLeft() ||
			centerY > screen.getBottom() || centerY < screen.getTop())
		{
			return;
		}
		
		if (this.getX() < screen.getLeft()) 
		{
			this.width -= screen.getLeft() - this.getX();
			this.x = screen.getLeft(); 
		}
		else if (this.getRight() > screen.getRight()) 
		{
			float expandBy = this.getRight() - screen.getRight();
			
			this.width -= expandBy; 
			
		}
		
		if (this.getY() < screen.getTop()) 
		{
			this.height -= screen.getTop() - this.getY();
			this.y = screen.getTop(); 
		}
		else if (this.getBottom() > screen.getBottom()) 
		{
			float expandBy = this.getBottom() - screen.getBottom();
			
			this.height -= expandBy; 

		}
	}
	
	public String toString()
	{
		return "(x=" + this.x +", y=" + this.y + ", w=" + this.width + ", h=" + this.height + ")";
	}
}
