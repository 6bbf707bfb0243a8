package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * Screen that shows a spinner while a task runs between the platform's start and end
 * loading-thread calls, then refreshes the owning view once.
 */
public class ScreenViewLoadingHelper extends Screen {
    public boolean loadingStarted;
    public boolean loadingDone;
    public SpineSkeleton spinner;
    public boolean viewRefreshed = false;
    public Runnable onLoaded;

    public ScreenViewLoadingHelper(Runnable onLoaded, GameView gv) {
        super(438, gv);
        this.onLoaded = onLoaded;
        name = "ScreenViewLoadingHelper";
        spinner = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
        // Two updates before the first paint put the looping idle animation into a drawable pose.
        spinner.setAnimationByNameLooped("idle", true);
        spinner.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);
        spinner.update();
        spinner.update();
    }

    @Override
    public void update() {
        // first call starts the loading thread, the next one runs the task and ends it
        try {
            // Each branch returns, so starting the thread, running the task and the refresh happen
            // on three separate update calls.
            if (!loadingStarted) {
                Debug.print("loading screen startLoadingThread");
                PlatformService.startLoadingThread();
                loadingStarted = true;
                return;
            }
            if (!loadingDone) {
                // onLoaded runs only once; loadingDone is set after it, so an exception lets the
                // next update try it again.
                onLoaded.run();
                loadingDone = true;
                PlatformService.endLoadingThread();
                return;
            }
        } catch (Exception e) {
            System.out.println("Exit Loading Thread exception..." + Thread.currentThread().getName());
            e.printStackTrace();
            Thread loadingThread = GameGDX.instance.loadingThread;
            // endLoadingThread is called only from the loading thread itself, or when no loading
            // thread is recorded.
            if (loadingThread != null) {
                if (loadingThread.getId() == Thread.currentThread().getId()) {
                    PlatformService.endLoadingThread();
                }
            } else {
                PlatformService.endLoadingThread();
            }
            return;
        }
        // viewRefreshed ensures the view gets onScreenChanged and its two updateView calls only once,
        // however long update keeps being called.
        if (!viewRefreshed) {
            parent.onScreenChanged(null);
            parent.updateView();
            parent.updateView();
        }
        viewRefreshed = true;
    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbSpriteBatchObj) {

    }

    @Override
    public void paint(PolygonSpriteBatch pbSpriteBatchObj) {
        // The spinner advances while painting, so it keeps moving while update is blocked running
        // the task.
        spinner.update();
        SpineSkeleton.renderSkeleton(pbSpriteBatchObj, spinner.skeleton);
    }

    @Override
    public void resume() {

    }

    @Override
    public void keyPressed(int key) {

    }

    @Override
    public void keyReleased(int key) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, String[] s) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void deallocate() {

    }
}
