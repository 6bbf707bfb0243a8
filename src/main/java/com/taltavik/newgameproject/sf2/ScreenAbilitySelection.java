/*
 * Lets the player toggle ability buttons on and off over the drawn gameplay map. On confirm it
 * clears abilities, restarts gameplay and then applies each chosen ability. A press toggles the
 * text of every button that contains the point in selectedAbilities, and paint highlights every
 * button whose text is in that list. The constructor leaves buttons, confirmButton and
 * selectedAbilities unset, so they must be assigned before any press or paint.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenAbilitySelection extends Screen {

    public GUIObject[] buttons;
    public GUIObject confirmButton;
    public ArrayList selectedAbilities;
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

        // Every button that contains the point is toggled, so overlapping buttons each flip.
        // Toggling keys on button text, so two buttons with the same text share one selection.
        for(int i = 0; i < buttons.length; i++){
            if(buttons[i].contains(x, y)){
                if(!selectedAbilities.contains(buttons[i].text)){
                    selectedAbilities.add(buttons[i].text);
                }
                else{
                    selectedAbilities.remove(buttons[i].text);
                }
            }
        }

        // Confirm is tested after the toggle loop, so a press inside both a button and the confirm
        // button toggles first and then confirms with the updated list.
        if(confirmButton.contains(x, y)){
            onConfirm();
        }
    }

    @Override
    public void onPointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onEvent(String _event) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] results) {

    }

    @Override
    public void onExit() {

    }

    @Override
    public void onConfirm() {
        // The order is: clear abilities, restart gameplay, then apply the selection, so the
        // selection is applied after the restart.
        AbilityManager.onGameOverAbilities();

        ViewGameplay.restartGameplay(false);

        for(int i = 0; i < selectedAbilities.size(); i++){
            // Empty entries are skipped instead of being passed to selectAbility. The cast needs
            // every entry to be a String.
            if (((String)selectedAbilities.get(i)).equals("")) continue;
            AbilityManager.selectAbility((String)selectedAbilities.get(i));
        }

        // Saves the list's string form, produced by concatenating it onto an empty string.
        Storage.putString("selectedAbilities", "" + selectedAbilities);

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onKeyPressed(int keyCode) {

    }

    @Override
    public void onKeyReleased(int keyCode) {

    }

    @Override
    public void onClose() {
        // Closing hides this screen by showing no screen.
        ViewGameplay.showScreen(null);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Overlay reaching 20% past each edge: with designWidth 800 it spans x from -160 to
        // 960.
        Bitmap.drawPixel(polygonSpriteBatch, -GameManager.designWidth*0.2f, -GameManager.designHeight*0.2f, GameManager.designWidth*1.4f, GameManager.designHeight*1.4f, 0, 0, 0, 100);
        for(int i = 0; i < buttons.length; i++) {
            if(selectedAbilities.contains(buttons[i].text)){
                // Button positions are centres, so half the width and height are subtracted to get
                // the corner. For example, a 200 by 80 button at (400, 300) fills from (300, 260).
                // The fill is drawn before the button so the button sits on top.
                Bitmap.fillRect(polygonSpriteBatch, buttons[i].getX() - (buttons[i].width/2.0f), buttons[i].getY() - (buttons[i].height/2.0f), buttons[i].width, buttons[i].height, ColorRGBA.GREEN);
            }
            buttons[i].draw(polygonSpriteBatch);
        }

        confirmButton.draw(polygonSpriteBatch);
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    protected ScreenAbilitySelection() {
        super(0, null);
    }
}
