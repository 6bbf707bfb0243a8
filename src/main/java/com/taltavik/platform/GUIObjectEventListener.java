package com.taltavik.platform;

import com.taltavik.gamemanager.GUIObject;

/**
 * Receives pointer-down and pointer-up events for a GUIObject, each returning a boolean.
 */
public interface GUIObjectEventListener {

	boolean onPointerDown(GUIObject o);

	boolean onPointerUp(GUIObject o);

}
