/*
 * Shows the title image while the game starts up, then opens the first level view. updateView
 * waits 8 frames and then runs Game.initManagers once, counting its duration toward a 180-frame
 * splash timer. After the timer runs out, the view waits for the remote config callback and then
 * selects level 0 on a first release launch, or otherwise the last unlocked level, and pushes view
 * 500. clearSubViews frees the title image, and deallocate re-enables the dispose lists.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class ViewSplashBlocking extends GameView implements RemoteConfigListener, AnimationEventListener {

    /**
     * Counts the first 8 updates; loading starts on the update after it reaches 8.
     */
    public int frameCount;
    /**
     * Counts frames toward 180; load time is added to it so a slow load shortens the wait that
     * follows.
     */
    public int splashTimer;
    /**
     * Guards clearSubViews against re-entry.
     */
    public boolean disposed = false;
    public boolean loadDone; //false
    public Bitmap titleImage;
    /**
     * Set only by the remote config callback; until then the splash stays up even after the timer
     * has run out.
     */
    public boolean configLoaded;


    public ViewSplashBlocking() {
        viewId = 516;

        loadDone = false;
        titleImage = new Bitmap("Images/GUI/Title/TitleScreen.png");


        // The camera zoom is reset to 1.0 before the first frame is drawn.
        GameManager.camera.setZoom(1.0f);
        // Registers for the remote config result that releases the splash.
        RemoteConfigManager.setListener(this);

    }

    public static void initStatic() {

    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float extraTime) {
        // The image is centred with integer halves. Example: designWidth 1280 and width 800
        // give x = 240.
        Bitmap.drawBitmapAt(spriteBatch, titleImage, GameManager.designWidth / 2 - (titleImage.getWidth() / 2), GameManager.designHeight / 2 - (titleImage.getHeight() / 2),
                255, 255, 255, 255);
    }

    @Override
    public void render3D(ModelBatch batch) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {
        if(eventId == 10)
        {
            // Event 10 starts music track 1 with a fade-in.
            MusicManager.playTrack(1);
            MusicManager.beginFadeIn();
        }
    }

    @Override
    public void deallocate() {
        // Frees the title image first, then re-enables the dispose lists, which the level select
        // exit path turns off.
        clearSubViews();
        initStatic();
        ListsToDisposeLists.setEnabled(true);
    }

    @Override
    public void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState state) {
        // The result is passed on to Game before the splash is released.
        Game.instance.onRemoteConfigFetched(state);

        configLoaded = true;
    }

    @Override
    public void updateView()
    {
        // frameCount and splashTimer both advance on each of these first updates.
        if(frameCount<8) {
            frameCount++;
        }else if (!loadDone){

            long timeBeforeLoading = System.currentTimeMillis();
            Game.initManagers();
            long timeAfterLoading = System.currentTimeMillis();
            // Count the loading time as elapsed frames of 16 ms
            splashTimer += (int) ((timeAfterLoading - timeBeforeLoading) / 16.0f);
            loadDone = true;
        }
        // Once the timer reaches 180 it stops counting, and every later update checks configLoaded
        // again.
        if (splashTimer < 180) {
            splashTimer++;
        } else {
            if (configLoaded) {
                AssetsBundleManager.onSplashFinished();

                // A first launch of a release build always starts at level 0; every other launch
                // resumes at the last unlocked level.
                if (GameManager.launchCount == 1 && Game.isReleaseBuild) {
                    LevelInfo.selectLevelById(0);
                    Game.pushView(500);
                } else {
                    LevelInfo.selectLevelById(LevelInfo.getLastUnlockedLevelId());
                    Game.pushView(500);
                }

            }
        }
    }

    @Override
    public void onCommand(int id, String arg) {

    }

    @Override
    public void onActivityResult(int eventReceived, int result, String[] resultStrings) {

    }

    @Override
    public void onViewEvent(String customeEvent) {

    }

    @Override
    public void onAnalyticsEvent(String customeEvent) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }


    /**
     * Safe to call more than once, since titleImage is nulled after it is disposed.
     */
    public void clearSubViews() {
        if (disposed) {
            return;
        }
        disposed = true;
        if (titleImage != null)
            titleImage.dispose();
        titleImage = null;


        // Cleared again so that later calls run in full.
        disposed = false;
    }

}
