/*
 * A single-choice power-up picker drawn over the gameplay map. A press on an option makes it the
 * selected index, and a press on the confirm button closes the screen. onExit copies selectedIndex
 * into confirmedIndex. onConfirm attaches the bullet-spawner variants named by the selected
 * option's text to the player, records that name and saves the index. options and confirmButton
 * must be set before presses or painting, and selectedIndex must index into options when onConfirm
 * runs.
 */
package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ScreenPowerUpSelection extends Screen {

    public GUIObject[] options;
    public GUIObject confirmButton;
    public int confirmedIndex;
    public int selectedIndex;
    @Override
    public void onPointerPressed(int pointerId, int x, int y) {

        // When overlapping options contain the point, the last one in the array wins.
        for(int i = 0; i < options.length; i++){
            if(options[i].contains(x, y)){
                selectedIndex = i;
            }
        }

        if(confirmButton.contains(x, y)){
            // The confirm button calls onClose, not onConfirm, so this press does not attach any
            // power-up itself.
            onClose();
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
        // Keeps the last selection once the screen is left.
        confirmedIndex = selectedIndex;
    }

    @Override
    public void onConfirm() {
        Player player = ViewGameplay.getPlayerJA4();
        ArrayList powerUpData = BulletSpawnerPowerUpVariants.getVariants(String.valueOf(options[selectedIndex].text));
        // A name with no variants leaves the player and the reserved variant unchanged, but the
        // index is still saved below.
        if (powerUpData != null) {
            player.attachBulletSpawners(powerUpData);
            Player.reservedPowerUpVariant = String.valueOf(options[selectedIndex].text);
        }
        // Stored as a decimal string, for example "2" for the third option.
        Storage.putString("powerUpIndex", ""+selectedIndex);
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
        ViewGameplay.showScreen(null);
    }

    @Override
    public void paintBackground(PolygonSpriteBatch polygonSpriteBatch) {
        ViewGameplay.getInstance().drawMap(polygonSpriteBatch);
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        Bitmap.drawPixel(polygonSpriteBatch, -GameManager.designWidth*0.2f, -GameManager.designHeight*0.2f, GameManager.designWidth*1.4f, GameManager.designHeight*1.4f, 0, 0, 0, 100);
        for(int i = 0; i < options.length; i++) {
            if(selectedIndex == i){
                // Only the option at selectedIndex is highlighted, so an index outside options
                // highlights nothing here.
                Bitmap.fillRect(polygonSpriteBatch, options[i].getX() - (options[i].width/2.0f), options[i].getY() - (options[i].height/2.0f), options[i].width, options[i].height, ColorRGBA.GREEN);
            }
            options[i].draw(polygonSpriteBatch);
        }

        confirmButton.draw(polygonSpriteBatch);
    }

    @Override
    public void onPointerReleased(int pointerId, int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    protected ScreenPowerUpSelection() {
        super(0, null);
    }
}
