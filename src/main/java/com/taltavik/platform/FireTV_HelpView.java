/*
 * Shows a centred help bitmap behind a skeleton kept at screen centre, with updateView driving it
 * once per frame. helpImage, skeleton, startTime, animationId and returnView must be set by the
 * creator before frames run. After 2000 ms an even frame starts the skeleton animation once, and
 * after 6000 ms the view hands GameManager.currentView back to returnView and releases its own
 * assets.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;

/**
 * Full-screen help image with a skeleton animation. After 6000 ms it pushes view 508 and returns
 * to returnView.
 */
public class FireTV_HelpView extends GameView implements AnimationEventListener {

    public Bitmap helpImage;
    public SpineSkeleton skeleton;
    public GUIObject guiObject;
    /**
     * The view made current again on timeout; it is cleared before deallocate so that
     * clearSubViews does not release it.
     */
    public GameView returnView;
    public long startTime;
    public int frameCount;
    /**
     * hintShown and animationStarted each flip once, keeping the 2000 ms branch from repeating.
     */
    public boolean hintShown;
    public int animationId;
    public boolean animationStarted;
    public boolean disposed = false;
    public boolean dismissed;

    public FireTV_HelpView() {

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
        dismissed = true;
    }

    @Override
    public void render(PolygonSpriteBatch sb, float a) {

    }

    @Override
    public void render3D(ModelBatch mb) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch sb) {
        // Centres the image. For example, designWidth 1280 and width 400 give x = 640 - 200 =
        // 440. Integer division drops odd halves.
        Bitmap.drawBitmap(sb, helpImage, GameManager.designWidth/2 - helpImage.getWidth()/2, GameManager.designHeight/2 - helpImage.getHeight()/2);
    }

    @Override
    public void pause() {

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
    public void deallocate() {
        // Called from updateView on timeout after returnView is already null, so only this view's
        // own assets are released.
        clearSubViews();

        DeallocateStatic.deallocateStatics();
    }

    @Override
    public void updateView() {
        frameCount++;
        // The eighth frame returns before the timeout, hint and skeleton update, so the skeleton
        // does not advance on that frame.
        if (frameCount == 8) {
            return;
        }
        // The 6000 ms timeout is checked before the hint logic. currentView is switched to
        // returnView and that field is cleared before deallocate runs.
        if (PlatformService.getTimeMillis() - startTime > 6000) {
            Game.pushView(508);
            GameManager.currentView = returnView;
            // Without nulling here, clearSubViews inside deallocate would call
            // returnView.clearSubViews on the view just made current.
            returnView = null;
            deallocate();
            // Returning skips the skeleton update below, which would fail now that deallocate has
            // nulled skeleton.
            return;
        }

        if (frameCount % 2 == 0) {
            if (!hintShown) {
                if (PlatformService.getTimeMillis() - startTime > 2000) {
                    if (!hintShown) {
                        hintShown = true;
                    }
                    if (!animationStarted) {
                        animationStarted = true;
                        PlatformService.flushData();
                        // Starts animationId on track 1. Example: with startTime 0, an even frame
                        // at 2010 ms starts it, while an odd frame at 2005 ms waits one frame.
                        skeleton.setAnimation(animationId, 1);
                    }
                }
            }
        }

        // Set from designWidth and designHeight each frame before update, e.g. 1280 by 720 gives
        // (640, 360).
        skeleton.skeleton.setX(GameManager.designWidth * 0.5f);
        skeleton.skeleton.setY(GameManager.designHeight * 0.5f);
        skeleton.update();
    }

    @Override
    public void onCommand(int commandId, String commandName) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {


    }

    @Override
    public void clearSubViews() {
        // disposed blocks re-entry only during this call and is reset at the end; each reference
        // is nulled, so a repeated call finds nothing to release.
        if (disposed) {
            return;
        }
        disposed = true;
        if (helpImage != null) {
            helpImage.dispose();
        }
        helpImage = null;
        if (guiObject != null) {
            guiObject.disposeAll();
        }
        guiObject = null;
        if (returnView != null) {
            returnView.clearSubViews();
        }
        returnView = null;
        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;
        disposed = false;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }
}
