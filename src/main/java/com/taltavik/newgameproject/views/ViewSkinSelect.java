/*
 * Shows the select screen skeleton and maps taps to skins. The constructor loads the assets,
 * starts the looping idle animation, centres the skeleton and builds the hit boxes from it. Each
 * frame, updateView advances the skeleton and then the boxes, and pointerPressed reads the box
 * under a tap. Only renderGui draws; the other render calls and all key, swipe and animation
 * callbacks do nothing, and back or any named box leads to view 505.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * Skin select view (12121). The select screen skeleton has one hit box per skin, named
 * "<skin>_box", and "back_box". A tap on a skin's box makes that skin the current one and saves
 * it; either way the view then returns to level select.
 */
public class ViewSkinSelect extends GameView implements AnimationEventListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;

    public ViewSkinSelect() {
        super("ViewSkinSelect");
        viewId = 12121;
        BitmapCacher.loadSkinSelect();
        skeleton = new SpineSkeleton(this, BitmapCacher.shipSelectSkeleton);
        skeleton.setAnimationByNameLooped("idle", true);
        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);
        // The skeleton is posed once before CollisionSpine is built, so the boxes start from the
        // centred skeleton.
        skeleton.update();
        collision = new CollisionSpine(skeleton.skeleton);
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
        Game.pushView(505);
    }

    @Override
    public void render(PolygonSpriteBatch batch, float alpha) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        SpineSkeleton.renderSkeleton(batch, skeleton.skeleton);
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // A name without the _box suffix, including no name, is ignored: no sound and no view
        // change.
        String box = collision.attachmentNameOrEmpty(x, y);
        if (!box.endsWith("_box")) return;
        Game.playSelectSound();
        // The skin is the box name without its suffix, so red_box gives red.
        String skin = box.substring(0, box.length() - "_box".length());
        // back_box, in any letter case, only returns; every other box sets and saves its skin
        // first.
        if (!skin.equalsIgnoreCase("back")) {
            PlayerProfile.setCurrentSkinAndSave(skin, true);
        }
        Game.pushView(505);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {
        // updateView must not run after this, because it uses both fields that are nulled here.
        if (skeleton != null) skeleton.dispose();
        skeleton = null;
        collision = null;
    }

    @Override
    public void updateView() {
        // The skeleton goes first and then the collision, so the boxes follow this frame's pose.
        skeleton.update();
        collision.update();
    }

    @Override
    public void onCommand(int id, String name) {
    }

    @Override
    public void onActivityResult(int customId, int buttonPressed, String[] params) {
    }

    @Override
    public void animationEventOfSkeleton(int id, float value, String eventName) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }
}
