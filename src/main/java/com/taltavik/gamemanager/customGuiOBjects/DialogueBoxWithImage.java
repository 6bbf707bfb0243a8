/*
 * Shows a dialog with a bitmap centred on screen and the message beneath it, reusing the parent's
 * box, title, buttons, close icon and countdown. Its dismiss also keeps a persisted count of
 * dismissals for certain pack ids while view 500 is current, and it can unlock a side pack once
 * that count reaches three.
 */
package com.taltavik.gamemanager.customGuiOBjects;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.DialogBoxButton;
import com.taltavik.newgameproject.shop.SidePacksManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class DialogueBoxWithImage extends DialogBoxView {
    protected DialogueBoxWithImage(){
        super(0, null, null, null, null, null);
    }

    /**
     * Compared case-insensitively in dismiss; null skips the counting.
     */
    public String packId;
    public boolean disposingImage = false;
    /**
     * Must be set before the first renderGui, which reads its size without a null check; this
     * dialog owns it and disposes it.
     */
    public Bitmap backgroundImage;

    /**
     * Unlike the parent, draws no dimming overlay and no selector highlight; the image is drawn
     * after the close icon and countdown, so it covers them where they overlap.
     */
    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        tintColor.a = alpha / 255f;
        NinePatchDrawable bg = backgroundDrawable.tint(tintColor);
        bg.draw(
                batch,
                (GameManager.designWidth / 2) - (messageWidth / 2),
                (GameManager.designHeight / 2) - (contentHeight / 2),
                messageWidth,
                contentHeight
        );

        titleBox.drawLines(
                batch,
                GameManager.designWidth / 2,
                (GameManager.designHeight / 2) - (contentHeight / 2) + topPadding + (titleBox.height / 2),
                1,
                255, 201, 14, (int) alpha
        );

        for (DialogBoxButton button : dialogButtons) {
            button.draw(batch);
        }

        if (Debug.debugMode) {
            Bitmap.drawRect(batch,
                    (GameManager.designWidth / 2) - (messageWidth / 2),
                    (GameManager.designHeight / 2) - (contentHeight/2),
                    messageWidth,
                    contentHeight,
                    195, 0, 195, 150);
            Bitmap.drawText(batch, "DialogBoxView", (GameManager.designWidth / 2) - (messageWidth / 2), (GameManager.designHeight / 2) - (contentHeight  / 2));
        }


        if(closeButton != null) closeButton.draw(batch);
        if(closeTimer != null){
            GuiViewAssetCacher.font.draw("Close in: " + (int) (closeTimer.getDurationSeconds() - closeTimer.getElapsedSecondsWhole()) + " seconds",
                    batch,
                    GameManager.designWidth * 0.5f - GuiViewAssetCacher.font.getStringWidth("Close in: " + (closeTimer.getDurationSeconds() - closeTimer.getElapsedSecondsWhole()) + "seconds") / 2,
                    (GameManager.designHeight * 0.5f) + (contentHeight * 0.38f), 255, 255, 255, 255);
        }

        // The image is centred on both axes, and the message is centred 0.7 image heights below
        // screen centre: a 200-tall image ends at +100 and the message centres at +140.
        Bitmap.drawBitmap(batch, backgroundImage, (GameManager.designWidth / 2) - (backgroundImage.getWidth() / 2), (GameManager.designHeight / 2) - (backgroundImage.getHeight() / 2));

        // The message is drawn below the centred image
        messageBox.drawLines(
                batch,
                (GameManager.designWidth / 2),
                (GameManager.designHeight / 2) + (backgroundImage.getHeight() * 0.7f),
                1,
                255, 255, 255, (int) alpha
        );
    }

    @Override
    public void dispose() {
        // Its own guard, separate from the parent's disposing flag; the image is released before
        // the parent clears the rest.
        if(disposingImage) return;
        disposingImage = true;
        if(backgroundImage != null) backgroundImage.dispose();
        backgroundImage = null;
        super.dispose();
        disposingImage = false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Counting happens only after the parent's dismiss has run, and only while the current
        // view has id 500.
        if (packId != null && GameManager.currentView != null && GameManager.currentView.viewId == 500) {
            if (packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("GoldPack1") || packId.equalsIgnoreCase("smallPackGold") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("smallPack") || packId.equalsIgnoreCase("CashPack1")) {
                // The count is stored as a string, defaults to "0", and grows by one with each
                // qualifying dismissal.
                int i = Integer.parseInt(Storage.getString("key_cancelled_gold_cash_small_pack", "0"));
                i = i + 1;
                Storage.putString("key_cancelled_gold_cash_small_pack", i + "");
                // The unlock fires only on the exact step to 3 and only if a level is loading at
                // that moment; a fourth dismissal, or a third one outside loading, does not
                // unlock.
                if (i == 3 && Game.isLoadingLevel) {
                    SidePacksManager.unlockPack("SUPPLY_PACK");
                }
            }
        }
    }
}
