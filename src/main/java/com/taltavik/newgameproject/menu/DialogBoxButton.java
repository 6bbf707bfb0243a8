/*
 * Draws a dialog button's background and centred label, faded by both its own alpha and the
 * dialog's alpha. On activation it sends the result, returns the dialog to the current view and
 * gives focus back. It counts as selected when the dialog's selector points at it. release drops
 * its references, and after that it is neither visible nor active.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.platform.GameGDX;

/**
 * One button of a DialogBoxView: its label drawn over a nine-patch inside hitArea, a GUIObject
 * centred on the button. Activating it reports the button's index to the dialog's requester as the
 * result code, the way closing the dialog reports -111.
 */
public class DialogBoxButton implements SelectableButton {
    public int index;
    public String label;
    public GUIObject hitArea;
    public NinePatchDrawable background;
    public DialogBoxView owner;
    public boolean enabled = true;
    public float alpha = 1f;

    public DialogBoxButton(int index, String label, GUIObject hitArea, NinePatchDrawable background, DialogBoxView owner) {
        this.index = index;
        this.label = label;
        this.hitArea = hitArea;
        this.background = background;
        this.owner = owner;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (!isVisible()) return;
        // The owner fades in: its alpha (0 to 255) scales this button's own.
        float fade = owner != null ? owner.alpha / 255f : 1f;
        if (background != null) {
            // The nine-patch fills hitArea, with left and top as the origin.
            background.draw(batch, hitArea.left, hitArea.top, hitArea.right - hitArea.left, hitArea.bottom - hitArea.top);
        }
        if (GuiViewAssetCacher.font != null && label != null) {
            float width = GuiViewAssetCacher.font.getStringWidth(label);
            float height = GuiViewAssetCacher.font.getHeight();
            // The label is centred on hitArea's position. Its alpha is the product of both fades:
            // alpha 0.5 with owner alpha 128 gives about 255 × 0.5 × 0.502, which is 64.
            GuiViewAssetCacher.font.drawString(label, batch, hitArea.posX - width / 2, hitArea.posY - height / 2, 255, 255, 255, (int) (255 * alpha * fade), 1f);
        }
    }

    @Override
    public void activate() {
        // A disabled button, or one whose owner was released, does nothing.
        if (!enabled || owner == null) return;
        // The result is reported before the dialog is handed back to the current view and its
        // focus is restored.
        GameGDX.instance.onActivityResult(owner.viewId, index, owner.resultData);
        GameManager.currentView.addSubViewChecked(owner);
        owner.restoreFocus();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public float getY() {
        return hitArea.getY();
    }

    @Override
    public float getX() {
        return hitArea.getX();
    }

    @Override
    public void release() {
        // With hitArea null, isVisible turns false, so a selector skips this button and draw
        // returns at once.
        hitArea = null;
        background = null;
        owner = null;
    }

    @Override
    public boolean isSelected() {
        // Compares by identity, so only this exact instance counts as selected.
        return owner != null && owner.selector != null && owner.selector.getSelectedButton() == this;
    }

    @Override
    public boolean isVisible() {
        return hitArea != null && !hitArea.hidden;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setEnabled(boolean b) {
        enabled = b;
    }
}
