package com.taltavik.riextensions.interfaces;

/**
 * Marker for the game's crash-recovery hook kept by ExtensionManager.
 */
public interface CrashSaviourListener {
}
