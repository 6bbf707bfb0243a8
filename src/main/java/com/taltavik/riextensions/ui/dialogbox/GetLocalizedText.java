package com.taltavik.riextensions.ui.dialogbox;

/**
 * The game's translator for texts the extensions show, kept by ExtensionManager.
 */
public interface GetLocalizedText {
}
