/*
 * Declares what a game view provides: an integer view type and a deallocate call.
 */
package com.taltavik.ext_gamemanager.assetbundles;

public interface GameViewInterface 
{
	public abstract int getViewType();
	public abstract void deallocate();
}
