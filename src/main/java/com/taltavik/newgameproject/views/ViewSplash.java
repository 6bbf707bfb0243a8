package com.taltavik.newgameproject.views;

import c.b.a.u.s.h;
import c.b.a.u.t.f;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSplash extends GameView implements AnimationEventListener {
    public static boolean assetsReady = false;
    public static int splashDelayDesktop = 8000;
    public static int splashDelayFallback = 4000;
    public Bitmap titleImage;
    public int alpha = 255;
    public int frameCount;
    public boolean disposing = false;
    public boolean initDone = false;
    public boolean transitionStarted;
    public long startTime;

    public ViewSplash() {
        viewId = 516;
        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
        transitionStarted = false;
        GameManager.instance.setScale(1.0f);
        startTime = PlatformService.getTimeMillis();

        // This overwrites the static for the whole process, so later splashes also use 2000 ms.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            splashDelayDesktop = 2000;
        }

    }

    public static void clearStatics() {

    }

    @Override
    public void update() {
        frameCount++;
        // The eighth frame is skipped entirely, so no transition work can happen on it.
        if (frameCount == 8) {
            return;
        }
        // Only every second frame, once the splash delay (or the shorter fallback delay) has passed
        if ((frameCount % 2) == 0 &&
                (
                        PlatformService.getTimeMillis() - startTime > splashDelayDesktop
                                || (PlatformService.getTimeMillis() - startTime > splashDelayFallback && Game.shortSplash)
                )
        ) {
            // Game.initialize runs once; later passes only wait for assetsReady.
            if (!initDone) {
                Game.initialize();
                initDone = true;
            }

            if (!assetsReady) {
                return;
            }
            if (transitionStarted) {
                return;
            }

            AssetsBundleManager.loadAssets();
            // On the first session with a pending tutorial, level 0 is selected before view 500
            // opens. Otherwise view 505 opens.
            if (GameManager.sessionCount == 1 && Game.tutorialPending) {
                LevelInfo.setCurrentLevel(0);
                Game.changeView(500);
            } else {
                Game.changeView(505);
            }
        }
    }

    @Override
    public void deallocate() {
        releaseResources();
        clearStatics();
        ListsToDisposeLists.disposeAll(true);
    }

    @Override
    public void paint(h g, float delta) {
        // Centers the image, e.g. on an 800-wide screen a 400-wide image is drawn at x = 200.
        Bitmap.drawBitmap(g, titleImage, GameManager.screenWidth / 2 - titleImage.getWidth() / 2, GameManager.screenHeight / 2 - titleImage.getHeight() / 2, 255, 255, 255, alpha);
    }

    @Override
    public void onMessageReceived(String name) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void onAction(String actionCode) {

    }

    @Override
    public void pointerDragged(int pX, int pY, int pointerId) {

    }

    @Override
    public void mouseMoved(int pX, int pY) {

    }

    @Override
    public void mouseScrolled(int pX, int pY) {

    }

    @Override
    public void mouseDragged(int pX, int pY) {

    }

    @Override
    public void onGestureEvent(f gestureEvent) {

    }

    @Override
    public void pointerChanged(int currentPointerId, int nextPointerId) {

    }

    @Override
    public void pointerPressed(int pX, int pY, int pointerId) {

    }

    @Override
    public void pointerReleased(int pX, int pY, int pointerId) {

    }

    @Override
    public void paintOverlay(h g) {

    }

    @Override
    public void onEvent(int aEvent, String aEventName) {

    }

    @Override
    public void onAnimationEvent(int animID, float fspFrameNo, String frameTag) {

        // Animation 10 starts music track 1; all other animation events are ignored.
        if (animID == 10) {

            MusicManager.setMusic(1);
            MusicManager.play();

        }

    }

    @Override
    public void onKeyEvent(int action, int keyCode, String[] keys) {

    }

    @Override
    public void releaseResources() {

        // Guards against re-entry. After the first run, titleImage is null, so later calls dispose
        // nothing.
        if (disposing) {
            return;
        }
        disposing = true;

        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;

        disposing = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onExit() {

    }
}
