/*
 * Shows a centred title image while startup work runs, then hands control to the next view. Each
 * updateView call counts a frame. On even frames, once the splash delay has passed (or the shorter
 * fallback delay when Game.shortSplash is set), it runs Game.initManagers once. It then waits for
 * the static assetsReady flag, which other code must set, before loading asset bundles and
 * switching views once. deallocate frees the title bitmap through onDispose, then clears statics
 * and the shared dispose lists.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ViewSplash extends GameView implements AnimationEventListener {
    /**
     * Static so code outside this view can signal readiness; updateView polls it and will not
     * leave the splash until it is true.
     */
    public static boolean assetsReady = false;
    /**
     * Milliseconds before the splash may advance. The constructor lowers it to 2000 on desktop,
     * and because it is static that lowered value also applies to later instances.
     */
    public static int splashDelayDesktop = 8000;
    /**
     * Shorter wait in milliseconds, used only while Game.shortSplash is true.
     */
    public static int splashDelayFallback = 4000;
    public Bitmap titleImage;
    /**
     * Opacity passed to the draw call, where 255 is fully opaque; nothing in this class changes
     * it.
     */
    public int alpha = 255;
    public int frameCount;
    public boolean disposing = false;
    public boolean initDone = false;
    /**
     * Guards the view change so loadAssets and changeView run at most once, even though updateView
     * keeps being called every frame.
     */
    public boolean transitionStarted;
    public long startTime;

    public ViewSplash() {
        viewId = 516;
        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");
        transitionStarted = false;
        GameManager.instance.setScale(1.0f);
        // Reference point for both elapsed-time checks in updateView.
        startTime = PlatformService.getTimeMillis();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            splashDelayDesktop = 2000;
        }

    }

    public static void clearStatics() {

    }

    @Override
    public void updateView() {
        frameCount++;
        // The eighth frame returns before the delay check, so that one even frame cannot trigger
        // the transition; frame 10 gets the next chance.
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
            // Game.initManagers runs once; later passes only wait for assetsReady.
            if (!initDone) {
                Game.initManagers();
                initDone = true;
            }

            if (!assetsReady) {
                return;
            }
            if (transitionStarted) {
                return;
            }
            // Set before loading and switching so that any later frame returns at the check above.
            transitionStarted = true;

            AssetsBundleManager.loadAssets();
            // On the first launch with a tutorial pending, level 0 is selected and view 500 opens;
            // otherwise view 505 opens. For example, launchCount 2 goes to 505 whatever
            // tutorialPending holds.
            if (GameManager.launchCount == 1 && Game.tutorialPending) {
                LevelInfo.selectLevelById(0);
                Game.changeView(500);
            } else {
                Game.changeView(505);
            }
        }
    }

    @Override
    public void deallocate() {
        // Frees this view's bitmap first, then clears statics and every registered dispose list.
        onDispose();
        clearStatics();
        ListsToDisposeLists.disposeAll();
    }

    @Override
    public void render(PolygonSpriteBatch g, float delta) {
        // Centres the image on the design resolution: x = designWidth/2 - width/2, so a 1920
        // design width and a 1000-wide image give x = 960 - 500 = 460.
        Bitmap.drawBitmapAt(g, titleImage, GameManager.designWidth / 2 - titleImage.getWidth() / 2, GameManager.designHeight / 2 - titleImage.getHeight() / 2, 255, 255, 255, alpha);
    }

    @Override
    public void onViewEvent(String name) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void onAnalyticsEvent(String actionCode) {

    }

    @Override
    public void pointerReleased(int pointerId, int pX, int pY) {

    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void onPointerMoved(int pX, int pY) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void render3D(ModelBatch gestureEvent) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void pointerDragged(int pointerId, int pX, int pY) {

    }

    @Override
    public void pointerPressed(int pointerId, int pX, int pY) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch g) {

    }

    @Override
    public void onCommand(int aEvent, String aEventName) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String frameTag) {

        // Event 10 starts music track 1; all other animation events are ignored.
        if (eventId == 10) {

            MusicManager.playTrack(1);
            MusicManager.play();

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void onDispose() {

        // The flag blocks re-entry while disposal is under way and is reset afterwards; a second
        // call after completion finds titleImage null and frees nothing.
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
    public void pause() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onBackKey() {

    }
}
