/*
 * A pause panel sub-view with continue, stamina and exit buttons. Presses are hit-tested in the
 * order continue, stamina, exit, and the first hit consumes the event. Continue and stamina
 * advance their button frame on both press and release. A stamina press requests a rewarded video
 * ad, and an exit press calls closePause. Drawing is limited to a full-screen overlay. Two
 * teardown paths exist: disposeResources releases bitmaps and buttons, checking each for null and
 * guarding against re-entry, while deallocate also releases the font.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Bitmap;

public class ScreenPauseRestart extends GuiSubGameView {
    public Bitmap titleBitmap;
    public Bitmap panelBitmap;
    public Bitmap buttonBitmap;
    public Bitmap buttonHighlightBitmap;
    public Bitmap buttonPressedBitmap;

    public Bitmap overlayBitmap;
    public Bitmap shadowBitmap;


    public GUIObject exitButton;
    public GUIObject continueButton;
    public GUIObject staminaButton;

    public GameFont font;

    /**
     * Re-entry flag for disposeResources: set while it runs and cleared when it finishes.
     */
    public boolean disposing;

    public ScreenPauseRestart() {
    }

    /**
     * Closing takes this view off the current view's sub-views through addSubViewChecked.
     */
    public void closePause() {

        GameManager.currentView.addSubViewChecked(this);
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
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onBackKey() {

    }


    @Override
    public void render(PolygonSpriteBatch polySpriteBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }




    @Override
    public void paintGui(PolygonSpriteBatch ex) {
        // Backdrop is stretched from the origin to designWidth by designHeight, the same pair
        // used as full screen extents elsewhere.
        Bitmap.drawBitmapRect(ex, overlayBitmap, 0, 0, 0, 0, 0, GameManager.designWidth, GameManager.designHeight);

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
    public boolean onPointerPressed(int pointer, int x, int y) {
        // Because continue is tested first, it wins wherever its bounds overlap another button.
        if (continueButton.contains(x, y)) {

            // nextFrame runs here and again in onPointerReleased, so one press and release over
            // the button advances it twice.
            continueButton.nextFrame();
            GameMode mode = LevelInfo.currentGameMode;
            if (mode != null && 1001 != mode.id) {
                boolean enabled = mode.enabled;
            }
            return true;
        }
        if (staminaButton.contains(x, y)) {
            staminaButton.nextFrame();
            // Requests a video ad with the stamina reward key and "pauseStamina" as the second
            // argument.
            Game.showVideoAd(StoreConstants.RewardsOnAdReturn.staminaKey, "pauseStamina");
            return true;
        }
        // Exit acts on press only; onPointerReleased has no exit branch.
        if (exitButton.contains(x, y)) {
            closePause();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerReleased(int pointer, int x, int y) {
        // Release tests stamina before continue, the reverse of the press order; returning false
        // leaves the event unconsumed.
        if (staminaButton.contains(x, y)) {
            staminaButton.nextFrame();
            return true;
        }

        if (continueButton.contains(x, y)) {
            continueButton.nextFrame();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int customID, int param, String[] stringParam) {
    }



    @Override
    public boolean onKeyPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyReleased(int keyCode) {
        return false;
    }

    @Override
    public void onCommand(int subCommand, String data) {

    }

    @Override
    public void onDispose() {
    }

    @Override
    public void disposeResources() {
        // A nested call made while disposal is running returns at once.
        if (this.disposing) {
            return;
        }
        this.disposing = true;
        // Each field is disposed only when present and then nulled, so a second full call finds
        // nothing to release; the font is not touched here.
        if (this.panelBitmap != null) {
            this.panelBitmap.dispose();
        }
        this.panelBitmap = null;
        if (this.buttonBitmap != null) {
            this.buttonBitmap.dispose();
        }
        this.buttonBitmap = null;
        if (this.buttonHighlightBitmap != null) {
            this.buttonHighlightBitmap.dispose();
        }
        this.buttonHighlightBitmap = null;
        if (this.buttonPressedBitmap != null) {
            this.buttonPressedBitmap.dispose();
        }
        this.buttonPressedBitmap = null;
        if (this.overlayBitmap != null) {
            this.overlayBitmap.dispose();
        }
        this.overlayBitmap = null;
        if (this.shadowBitmap != null) {
            this.shadowBitmap.dispose();
        }
        this.shadowBitmap = null;
        if (this.titleBitmap != null) {
            this.titleBitmap.dispose();
        }
        this.titleBitmap = null;
        if (this.exitButton != null) {
            this.exitButton.disposeAll();
        }
        this.exitButton = null;
        if (this.continueButton != null) {
            this.continueButton.disposeAll();
        }
        this.continueButton = null;
        if (this.staminaButton != null) {
            this.staminaButton.disposeAll();
        }
        this.staminaButton = null;
        // Cleared at the end so a later call can run again.
        this.disposing = false;
    }

    @Override
    public void deallocate() {
        // The title, font, panel and three button bitmaps are dereferenced without null checks, so
        // they must still be set; running disposeResources first would leave them null here.
        this.titleBitmap.dispose();
        this.font.dispose();
        this.panelBitmap.dispose();
        this.buttonBitmap.dispose();
        this.buttonHighlightBitmap.dispose();
        this.buttonPressedBitmap.dispose();
        this.titleBitmap = null;
        this.panelBitmap = null;
        this.buttonBitmap = null;
        this.buttonHighlightBitmap = null;
        this.buttonPressedBitmap = null;
        // The overlay is optional here; the shadow bitmap and the three GUIObjects are not
        // released on this path.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.dispose();
            this.overlayBitmap = null;
        }
    }

    @Override
    public void updateView() {
    }
}
