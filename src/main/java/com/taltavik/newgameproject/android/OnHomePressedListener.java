/*
 * Callback pair that an implementer supplies, one method per key.
 */
package com.taltavik.newgameproject.android;

/**
 * Told by HomeWatcher when the system dialogs close for the Home key or the recent-apps key.
 */
public interface OnHomePressedListener {
    void onHomePressed();

    void onRecentAppsPressed();
}
