/*
 * Background worker paired with ViewGameplay. The gameplay side sets polygonUpdatePending, and
 * this loop calls updateVisibleEntities and then clears the flag, so the flag is the hand-off
 * between the two threads.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.PlatformService;

// Updates visible map entities in the background while the gameplay view is active.
class VisibleEntityUpdateLoop implements Runnable {
    @Override
    public void run() {
        // Exits once a view other than id 500 is current; a null current view keeps it polling.
        // While idle it sleeps 1 ms between checks.
        while (true) {
            GameView view = GameManager.currentView;
            if (view != null && view.viewId != 500) {
                return;
            }
            if (ViewGameplay.polygonUpdatePending) {
                PolygonMap.getInstance().updateVisibleEntities();
                // The flag is cleared only after the update, so it still reads set while the work
                // runs; continue checks again at once, without sleeping.
                ViewGameplay.polygonUpdatePending = false;
                continue;
            }
            PlatformService.sleepMillis(1);
        }
    }
}
