package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Receives pointer-down and pointer-up events for a GUIObject, each returning a boolean.
 */
public interface GUIObjectEventListener {

	boolean onPointerDown(GUIObject o);

	boolean onPointerUp(GUIObject o);

	/**
	 * Told when an animated button ends an animation other than its intro, idle or press; no
	 * listener reacts to it unless it overrides this.
	 */
	default boolean onButtonAnimationComplete(GUIObject o) {
		return false;
	}

}
