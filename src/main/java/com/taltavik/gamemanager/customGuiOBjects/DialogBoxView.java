/*
 * Builds and runs a modal dialog layered over the current game view. The constructor measures the
 * message, sizes the title and message text boxes, derives the box height from them, then lays out
 * the button row and the close icon and hands both to a ButtonSelector for keyboard focus. Each
 * frame, updateView grows the close icon and fades alpha in, and renderGui draws everything from
 * the shared layout fields. Touch, key and timer paths all lead to dismiss, which reports viewId
 * and resultData to GameGDX.instance.onActivityResult and then hands the view to the current view;
 * dispose drops references and releases the text boxes, timer and selector.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.menu.SelectableButton;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;

/**
 * A modal dialog sub-view with a title, a wrapped message, a row of buttons and a close icon, all
 * centred on screen. Layout is computed once in the constructor from GameManager.designWidth
 * and GameManager.designHeight as the width and height, so later changes to those values do not move
 * it.
 */
public class DialogBoxView extends GuiSubGameView {
    /**
     * Bounds for the box width: with designWidth 1000 the box is between 650 and 850 wide.
     */
    public final int narrowWidth = (int) (GameManager.designWidth * 0.65f);
    public final int wideWidth = (int) (GameManager.designWidth * 0.85);
    public final int buttonHeight = 70;
    public final int buttonWidth = 180;
    public final int buttonSpacing = 50;
    public final int topPadding = 25;
    public final int titleGap = 85;
    public final int sideMargin = 40;
    public final int bottomMargin = 40;
    public final float scaleFactor = 0.85f;
    public final int wrapLimit = 8;
    public final float titleScale = 1.1f;
    public final float bodyScale = 0.9f;

    /**
     * Passed unchanged to onActivityResult by dismiss; it is null when the dialog is built from
     * DialogBoxButtonInfo.
     */
    public String[] resultData;
    public int messageWidth;
    public int contentHeight;
    /**
     * Re-entry guard for dispose; it is true only while dispose is running.
     */
    public boolean disposing = false;
    /**
     * Current scale of the close icon, raised each frame in updateView.
     */
    public float openProgress = 0.0f;
    public float alpha = 0;
    public NinePatchDrawable backgroundDrawable;
    public NinePatchDrawable buttonDrawable;
    public NinePatchDrawable selectedButtonDrawable;
    public Color tintColor;
    public DialogBoxButton[] dialogButtons;
    public TextBox titleBox;
    public TextBox messageBox;
    public GUIObject closeButton;
    public String[] choices;
    public ButtonSelector selector;
    public SelectableButton focusedButton;
    /**
     * Not assigned by this class; when non-null it drives the countdown text and the automatic
     * dismiss.
     */
    public Timer closeTimer;
    public boolean keepOpen;
    /**
     * Kept only by the info-based constructor; the labels were already copied out of it by
     * extractLabels.
     */
    public DialogBoxButtonInfo[] buttonInfos;

    /**
     * The steps run in a fixed order (messageWidth, both text boxes, contentHeight, then
     * createButtons and the close icon) because each later step reads fields set by the earlier
     * ones.
     */
    public DialogBoxView(int viewId, String title, String message, String[] buttonLabels, String[] results, boolean[] highlightFlags) {
        this.viewId = viewId;
        choices = buttonLabels;
        resultData = results;
        tintColor = new Color(Color.WHITE);
        backgroundDrawable = GuiViewAssetCacher.boxPatchDrawable;
        buttonDrawable = GuiViewAssetCacher.buttonPatchDrawable;
        selectedButtonDrawable = GuiViewAssetCacher.greenButtonPatchDrawable;

        // Clamps the message's string width into the narrow-to-wide range: with designWidth 1000,
        // a 400-wide message gives 650 and a 2000-wide one gives 850.
        messageWidth = (int) Utility.clamp(
                narrowWidth,
                wideWidth,
                GuiViewAssetCacher.font.getStringWidth(message)
        );

        titleBox = new TextBox(
                GuiViewAssetCacher.font,
                messageWidth,
                title,
                1,
                1,
                titleScale,
                5,
                null,
                null
        );

        // The message wraps at 85% of the box width, so with messageWidth 650 it wraps at 552.
        messageBox = new TextBox(
                GuiViewAssetCacher.font,
                (int) (messageWidth * 0.85f),
                message,
                1,
                1,
                bodyScale,
                wrapLimit,
                null,
                null
        );

        // The extra 150 holds the button row, which createButtons places 105 below the message
        // bottom with buttons 70 tall.
        contentHeight = topPadding + titleBox.height + titleGap + messageBox.height + 150;

        createButtons(buttonLabels, highlightFlags);

        // The close icon sits at the box's top-right corner, pulled in by 65% of its width and
        // down by 60% of its height.
        closeButton = GUIObject.createFromBitmap(
                444,
                (GameManager.designWidth / 2) + (messageWidth / 2) - (GuiViewAssetCacher.closeIcon.getWidth() * 0.65f),
                (GameManager.designHeight / 2) - (contentHeight / 2) + (GuiViewAssetCacher.closeIcon.getHeight() * 0.6f),
                GuiViewAssetCacher.closeIcon
        );

        closeButton.hidden = false;

        selector = new ButtonSelector();
        // Read before setButtons, so it records what the fresh selector reports before any button
        // is registered; restoreFocus reselects it.
        focusedButton = selector.getSelectedButton();
        selector.setButtons(dialogButtons);
        selector.setCloseButton(closeButton);
    }

    public DialogBoxView(int id, String title, String text, boolean isBoxDialog, DialogBoxButtonInfo[] dialogBoxButtonInfos) {
        // Passes null results and null highlight flags, so every button uses the plain drawable
        // and dismiss reports null data; the two fields are set only after the main constructor
        // has finished.
        this(id, title, text, extractLabels(dialogBoxButtonInfos), null, null);
        buttonInfos = dialogBoxButtonInfos;
        keepOpen = isBoxDialog;
    }

    /**
     * Copies labels in order; a null array or a null element throws NullPointerException.
     */
    public static String[] extractLabels(DialogBoxButtonInfo[] dialogBoxButtonInfos) {
        int size = dialogBoxButtonInfos.length;
        String[] label = new String[size];
        for (int i = 0; i < size; i++) {
            label[i] = dialogBoxButtonInfos[i].label;
        }
        return label;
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
        // A box dialog ignores the back key, so it can only be closed through its own controls.
        if (keepOpen) return;
        if (GameManager.currentView != null) {
            GameManager.currentView.addSubViewChecked(this);
        }
    }

    @Override
    public void render(PolygonSpriteBatch oGLSpriteBatch, float f) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        // Dims the scene with translucent black; the rectangle starts 20% before each edge and is
        // 140% of the design size, so it spans -20% to 120% on both axes.
        Bitmap.fillRect(batch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, 0, 0, 0, 100);


        // alpha counts up to 255 in updateView. The same value fades both the background tint and
        // the text.
        tintColor.a = alpha / 255f;
        NinePatchDrawable bg = backgroundDrawable.tint(tintColor);
        bg.draw(
                batch,
                (GameManager.designWidth / 2) - (messageWidth / 2),
                (GameManager.designHeight / 2) - (contentHeight / 2),
                messageWidth,
                contentHeight
        );

        // The title is centred horizontally, and its vertical centre lies topPadding plus half its
        // own height below the box top.
        titleBox.drawLines(
                batch,
                GameManager.designWidth / 2,
                (GameManager.designHeight / 2.0f) - (contentHeight / 2.0f) + topPadding + (titleBox.height / 2.0f),
                1,
                255,
                201,
                14,
                (int) alpha

        );

        // The message centre lies titleGap below the title's bottom, plus half the message height.
        messageBox.drawLines(
                batch,
                (GameManager.designWidth / 2),
                (GameManager.designHeight / 2.0f) - (contentHeight / 2.0f) + topPadding + titleBox.height + titleGap + (messageBox.height / 2.0f),
                1,
                255,
                255,
                255,
                (int) alpha
        );

        for (DialogBoxButton button : dialogButtons) {
            button.draw(batch);
        }

        if (Debug.debugMode) {
            Bitmap.drawRect(batch,
                    (GameManager.designWidth / 2) - (messageWidth / 2),
                    (GameManager.designHeight / 2) - (contentHeight / 2),
                    messageWidth,
                    contentHeight,
                    195, 0, 195, 150);
            Bitmap.drawText(batch, "DialogBoxView", (GameManager.designWidth / 2) - (messageWidth / 2), (GameManager.designHeight / 2) - (contentHeight / 2));
        }


        if(closeButton != null) closeButton.draw(batch);
        if(closeTimer != null){
            // The countdown shows the remaining whole seconds, centred horizontally at 38% of
            // contentHeight below the screen centre.
            GuiViewAssetCacher.font.draw("Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getElapsedSecondsWhole()) + " seconds",
                    batch,
                    GameManager.designWidth * 0.5f - GuiViewAssetCacher.font.getStringWidth("Close in: " + (closeTimer.getDurationSeconds() - closeTimer.getElapsedSecondsWhole()) + "seconds") / 2,
                    (GameManager.designHeight * 0.5f) + (contentHeight * 0.38f), 255, 255, 255, 255);
        }

        // The selector is painted last, so its focus highlight lies over every other element.
        if (selector != null) {
            selector.paint(batch);
        }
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
        // The step is computed from constants, so it is the same every frame; because the check
        // comes before the addition, openProgress can end above 1 by less than one step.
        if (openProgress < 1f)
            openProgress += Utility.lerp(0f, .95f, .09f);
        if (closeButton != null)
            closeButton.scale = openProgress;
        // 15 divides 255 exactly, so alpha stops at 255 after 17 frames.
        if (alpha < 255) alpha += 15;
        // The timer is stopped before onCloseTimeout runs, so the handler sees an already stopped
        // timer.
        if (closeTimer != null && closeTimer.tick()) {
            closeTimer.stop();
            onCloseTimeout();
        }
        if(selector != null){
            selector.update();
        }
    }

    @Override
    public void onCommand(int eventId, String text) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    @Override
    public boolean handleKeyDown(int keycode) {

        // Key presses only move the selector; the method always returns false.
        if (selector != null) {
            selector.keyPressed(keycode);
        }

        return false;
    }

    @Override
    public boolean handleKeyUp(int keycode) {

        if (selector != null) {
            selector.keyReleased(keycode);
            // Key code 118 dismisses only when the selector's current choice is the close button;
            // on any other button it has no effect here.
            if (keycode == 118) {
                if (selector.getSelectedButton() == closeButton) dismiss();
            }
        }

        return false;
    }

    @Override
    public void handleMouseMove(int touchX, int touchY) {
        if (selector != null) {
            selector.pointerMoved(touchX, touchY);
        }
    }

    @Override
    public boolean handleTouchDown(int touchX, int touchY, int touchID) {
        // The first button whose hit area contains the touch plays sound 157 and is activated on
        // touch-down; later buttons are not checked.
        for (DialogBoxButton btn : dialogButtons) {
            if (btn.hitArea.contains(touchX, touchY)) {
                SoundManager.playSoundLooped(157, false);
                btn.activate();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean handleTouchUp(int touchX, int touchY, int touchID) {
        // The close icon acts on touch-up rather than touch-down. A touch-up over a dialog button
        // returns true without further action, since that button already acted on touch-down.
        if (closeButton != null && closeButton.contains(touchX, touchY)) {
            dismiss();
            Game.playSelectSound();
            return true;
        }
        for (DialogBoxButton btn : dialogButtons) {
            if (btn.hitArea.contains(touchX, touchY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads titleBox, messageBox and contentHeight, so it must run after they are set. A non-null
     * highlightFlags needs at least as many entries as there are labels, and a true entry selects
     * the green drawable.
     */
    public final void createButtons(String[] buttonLabels, boolean[] highlightFlags) {
        dialogButtons = new DialogBoxButton[buttonLabels.length];
        for (int i = 0; i < buttonLabels.length; i++) {
            NinePatchDrawable buttonBg = (highlightFlags == null) ? buttonDrawable :
                    (highlightFlags[i] ? selectedButtonDrawable : buttonDrawable);

            String label = buttonLabels[i];

            // x is each button's centre: for 3 buttons the row is 3*180 + 2*50 = 640 wide, so the
            // centres fall at W/2-230, W/2 and W/2+230.
            dialogButtons[i] = new DialogBoxButton(
                    i,
                    label,
                    GUIObject.createText(
                            i,
                            label,
                            (GameManager.designWidth / 2) - ((buttonLabels.length * buttonWidth) + ((buttonLabels.length - 1) * buttonSpacing)) / 2 + i * (buttonWidth + buttonSpacing) + buttonWidth / 2,
                            (GameManager.designHeight / 2) - (contentHeight / 2) + topPadding + titleBox.height + titleGap + messageBox.height + 105,
                            buttonWidth,
                            buttonHeight),
                    buttonBg,
                    this
            );
        }
    }

    /**
     * Replaces the close icon with a new one at the same position, but hidden.
     */
    public void enableCloseButton() {
        closeButton = GUIObject.createFromBitmap(
                444,
                (GameManager.designWidth / 2) + (messageWidth / 2) - (GuiViewAssetCacher.closeIcon.getWidth() * 0.65f),
                (GameManager.designHeight / 2) - (contentHeight / 2) + (GuiViewAssetCacher.closeIcon.getHeight() * 0.6f),
                GuiViewAssetCacher.closeIcon
        );
        closeButton.hidden = true;
    }

    public void dispose() {

        // Because the flag is reset at the end, a later call runs these steps again on the
        // now-null fields.
        if (disposing) {
            return;
        }

        disposing = true;

        if (closeButton != null) {
            closeButton.disposeAll();
        }

        closeButton = null;

        choices = null;
        resultData = null;
        if (dialogButtons != null) {
            dialogButtons = null;
        }
        // These drawables come from GuiViewAssetCacher and are shared by every dialog, so they are
        // only unreferenced, not disposed.
        buttonDrawable = null;
        selectedButtonDrawable = null;
        backgroundDrawable = null;
        if (titleBox != null) titleBox.release();
        titleBox = null;
        if (messageBox != null) messageBox.release();
        messageBox = null;
        tintColor = null;
        if (closeTimer != null) closeTimer.cancel();
        closeTimer = null;
        if (selector != null) selector.release();
        selector = null;

        disposing = false;
    }

    public void onCloseTimeout() {
        dismiss();
    }

    public void dismiss() {
        // Every dismissal reports result code -111, with this view's id as the request code.
        GameGDX.instance.onActivityResult(viewId, -111, resultData);
        // The view is then handed to addSubViewChecked on the current view, the same call the back
        // key makes.
        GameManager.currentView.addSubViewChecked(this);
        restoreFocus();
    }

    public void restoreFocus() {
        if (GameManager.currentView == null) return;
        selector.selectButton(focusedButton);
    }

    public boolean isAttached() {
        GameView gv = GameManager.currentView;
        // With no current view it reports the dialog as attached, so ensureAttached does nothing
        // in that case.
        if (gv == null) return true;
        ArrayList subviews = gv.getSubViews();
        for (int i = 0; i < subviews.size(); i++) {
            // Matches by viewId, not by identity, so any subview sharing the id counts; each
            // subview must be a GuiSubGameView or the cast throws.
            if (((GuiSubGameView) subviews.get(i)).viewId == viewId) {
                return true;
            }
        }
        return false;
    }

    public void ensureAttached() {
        if (!isAttached()) {
            GameManager.currentView.addSubView(this);
        }
    }

}
