/*
 * Keeps an ordered list of buttons and one selected entry, and moves the selection through them
 * with wrapping steps. keyPressed and update both go through step, which skips buttons that are
 * disabled or hidden. setButtons and setCloseButton build the list, and the close button is always
 * added last. keysInUse is static, so one pointer move hides the mark on every selector at once.
 * paint draws a frame around the selected button only while that flag is set.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

/**
 * Moves a selection over a screen's buttons with the arrow keys (game key codes 114 up, 115 down,
 * 116 left, 117 right) and marks the selected one. Left and up step back, right and down step
 * forward, skipping buttons that are disabled or hidden. The owner reads getSelectedButton when
 * the select key (118) comes and acts on it. The mark shows only while the keys are in use: a
 * pointer move hides it until the next arrow key.
 */
public class ButtonSelector {
    public static final int KEY_UP = 114;
    public static final int KEY_DOWN = 115;
    public static final int KEY_LEFT = 116;
    public static final int KEY_RIGHT = 117;

    /**
     * Whether the last input was a key rather than a pointer; shared by every selector.
     */
    public static boolean keysInUse;

    /**
     * Order here is the stepping order. Entries are cast to SelectableButton when read, so only
     * SelectableButton objects may be added.
     */
    public ArrayList buttons = new ArrayList();
    public SelectableButton selected;
    public SelectableButton closeButton;

    /**
     * Resets the shared flag, so a new session starts with the mark hidden until a key is used.
     */
    public static void clearStatics() {
        keysInUse = false;
    }

    /**
     * Null arrays and null entries are skipped. The list is cleared first, and that drops the
     * close button too, so call setCloseButton after setButtons.
     */
    public void setButtons(SelectableButton[] list) {
        buttons.clear();
        if (list != null) {
            for (SelectableButton button : list) {
                if (button != null) buttons.add(button);
            }
        }
        // A selection that is still in the new list is kept. Otherwise the first usable button is
        // picked, or null if there is none.
        if (selected == null || !buttons.contains(selected)) {
            selected = firstSelectable();
        }
    }

    /**
     * The close button takes part in the selection as the last one.
     */
    public void setCloseButton(SelectableButton button) {
        // Removing the previous close button first keeps a replaced one from staying in the list
        // twice.
        if (closeButton != null) buttons.remove(closeButton);
        closeButton = button;
        if (button != null) buttons.add(button);
        // An existing selection is never replaced here; one is only made when nothing is selected
        // yet.
        if (selected == null) selected = firstSelectable();
    }

    public SelectableButton getSelectedButton() {
        return selected;
    }

    /**
     * A button not yet known to the selector joins it.
     */
    public void selectButton(SelectableButton button) {
        if (button != null && !buttons.contains(button)) {
            buttons.add(button);
        }
        // Passing null clears the selection, and the next step then starts from an end of the
        // list.
        selected = button;
    }

    public void keyPressed(int keyCode) {
        if (keyCode == KEY_LEFT || keyCode == KEY_UP) {
            keysInUse = true;
            step(-1);
        } else if (keyCode == KEY_RIGHT || keyCode == KEY_DOWN) {
            keysInUse = true;
            step(1);
        }
    }

    public void keyReleased(int keyCode) {
        // The range 114 to 118 takes in all four arrows and the select key, so releasing select
        // also shows the mark again.
        if (keyCode >= KEY_UP && keyCode <= 118) {
            keysInUse = true;
        }
    }

    public void pointerMoved(int x, int y) {
        keysInUse = false;
    }

    /**
     * A selected button that became disabled or hidden gives the selection to the next usable one.
     */
    public void update() {
        if (selected != null && !isSelectable(selected)) {
            // If no button is usable, step finds nothing and the unusable button stays selected.
            step(1);
        }
    }

    public void paint(PolygonSpriteBatch g) {
        if (!keysInUse || selected == null || !selected.isVisible()) {
            return;
        }
        // Fallback half sizes, used when the selected button is not a GUIObject.
        int halfWidth = 60;
        int halfHeight = 30;
        if (selected instanceof GUIObject) {
            GUIObject object = (GUIObject) selected;
            // The width is cast to int before the division, so a width of 121.5 gives 121, and
            // then 60.
            halfWidth = (int) (object.right - object.left) / 2;
            halfHeight = (int) (object.bottom - object.top) / 2;
        }
        // Treats getX and getY as the button's centre. The frame is 4 larger than the button on
        // each side; for example, half sizes 60 and 30 give a box 128 by 68.
        Bitmap.drawRectOutline(g, (int) selected.getX() - halfWidth - 4, (int) selected.getY() - halfHeight - 4, halfWidth * 2 + 8, halfHeight * 2 + 8, 255, 255, 0, 255, 4);
    }

    public void release() {
        buttons.clear();
        selected = null;
        closeButton = null;
    }

    public final boolean isSelectable(SelectableButton button) {
        return button.isEnabled() && button.isVisible();
    }

    public final SelectableButton firstSelectable() {
        for (int i = 0; i < buttons.size(); i++) {
            SelectableButton button = (SelectableButton) buttons.get(i);
            if (isSelectable(button)) return button;
        }
        return null;
    }

    /**
     * Moves by one usable button in the given direction, wrapping round the ends.
     */
    public final void step(int direction) {
        int count = buttons.size();
        if (count == 0) return;
        // With nothing selected, the first index tested is 0 going forward and count - 1 going
        // back.
        int index = selected == null ? (direction > 0 ? -1 : 0) : buttons.indexOf(selected);
        for (int tries = 0; tries < count; tries++) {
            // Adding count keeps the value non-negative when direction is -1. With 3 buttons and
            // index 0, going back gives (0 - 1 + 3) % 3 = 2. Callers pass only 1 or -1.
            index = (index + direction + count) % count;
            SelectableButton button = (SelectableButton) buttons.get(index);
            // If no button is usable after count tries, the selection is left unchanged.
            if (isSelectable(button)) {
                selected = button;
                return;
            }
        }
    }
}
