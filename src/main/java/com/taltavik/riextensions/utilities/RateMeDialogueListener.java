/*
 * Callback interface with one method, run when the rating dialogue closes.
 */
package com.taltavik.riextensions.utilities;

/**
 * Told when the store's rating dialogue closes.
 */
public interface RateMeDialogueListener {

    void onDialogueClosed();
}
