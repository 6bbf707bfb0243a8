/*
 * A view that draws one Spine skeleton and ignores every input and lifecycle call: updateView
 * recentres and advances the skeleton, and render draws it. The skeleton field is never set here,
 * so whoever opens the view must assign it before the first update or render.
 */
package com.taltavik.newgameproject.ja4;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

public class SpineTestView extends GameView implements AnimationEventListener {

    /**
     * Public so the owner can supply it; updateView and render both dereference it without a null
     * check.
     */
    public SpineSkeleton skeleton;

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
    public void render3D(ModelBatch batch3D) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch pSBatch) {

    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float frameTime) {
        // Draws at the position set in updateView; frameTime is not used here.
        SpineSkeleton.renderSkeleton(polygonSpriteBatch,skeleton.skeleton);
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
    public void updateView() {
        // Moves the skeleton to the centre of the screen each updateView pass, then updates its pose.
        skeleton.skeleton.setPosition(GameManager.designWidth / 2, GameManager.designHeight / 2);
        skeleton.update();
    }

    @Override
    public void onCommand(int command, String ex) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * The listener callbacks do nothing, so animation events, completions and interruptions have
     * no effect in this view.
     */
    @Override
    public void animationEventOfSkeleton(int eventId, float value, String fireEvent) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }
}
