/*
 * Defers view changes to the render thread. changeView builds a Runnable that calls changeViewNow
 * and then clears pendingViewChange, posts it with Gdx.app.postRunnable, and ignores further
 * requests while that Runnable is still in the platform's pending list. applyViewChange decides
 * from the current view and Game.pendingViewAction whether to run a gameplay action, hide the
 * current view, or create the requested view.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenReset;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.debug.Debug;

public class ChangeViewOnThread {

    /**
     * The Runnable most recently posted by changeView; it is set back to null after it has run.
     */
    public static Runnable pendingViewChange;

    public static Runnable setPendingViewChange(Runnable runnable) {
        pendingViewChange = runnable;
        return pendingViewChange;
    }

    public static synchronized void changeView(int viewId) {
        Debug.log("changinggggggggg");
        // Looks for the Runnable in the platform's queue, so a stored Runnable that is no longer
        // queued does not block a new request.
        if (isChangePending()) return;

        pendingViewChange = new Runnable() {
            @Override
            public void run() {
                changeViewNow(viewId);
                // Cleared only after the change has been applied.
                setPendingViewChange(null);
            }
        };

        Gdx.app.postRunnable(pendingViewChange);
    }

    public static boolean isChangePending() {
        Array<Runnable> processors = GameGDX.instance.platform.getPendingRunnables();
        // No pending list means nothing is pending.
        if (processors == null) return false;

        for (Runnable processor : processors) {
            if (processor.equals(pendingViewChange)) return true;
        }
        return false;
    }

    public static synchronized void changeViewNow(int viewId) {
        applyViewChange(viewId);
    }

    public static void applyViewChange(int viewId) {
        // In gameplay, pendingViewAction acts as an action code: 51 restarts the level, 52 goes to
        // the next screen, 53 shows an interstitial. Any code is reset to 50 and no view is
        // created.
        if (GameManager.currentView instanceof ViewGameplay) {
            switch (Game.pendingViewAction) {
                case 51:
                    ((ScreenReset) ViewGameplay.resetScreen).restartLevel();
                    break;
                case 52:
                    ViewGameplay.getInstance().goToNextScreen();
                    break;
                case 53:
                    ViewGameplay.getInstance().showInterstitial();
                    break;
            }
            Game.pendingViewAction = 50;
            return;
        }

        // Outside gameplay, action code 54 is reset to 50 and the request ends with no view
        // change.
        if (Game.pendingViewAction == 54) {
            Game.pendingViewAction = 50;
            return;
        }

        GameView view = GameManager.currentView;
        // When a view is showing, the request only calls its onHide; createView is reached only
        // when there is no current view.
        if (view != null) {
            view.onHide();
            return;
        }

        // A request for view 500 is dropped while the loading flag is set or the loading screen is
        // active.
        if (viewId == 500 && (GameGDX.instance.loading || ScreenLoading.isActive)) {
            return;
        }

        Game.createView(viewId);
    }

}
