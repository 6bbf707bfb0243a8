/*
 * A debug level picker with a row of three world buttons, a row of seven mission buttons labelled
 * with level names, and START, CLEAR and MENU text buttons. pointerReleased sets selectedWorld and
 * selectedMission from the ids of the tapped buttons. render highlights the selected pair in green
 * and recomputes selectedStage from them. START selects that stage, stores the selection in
 * Storage and pushes view 500, and the constructor restores the stored selection. Because
 * selectedStage is only computed in render, START uses the value from the last frame drawn.
 */
package com.taltavik.newgameproject.menu.LevelSelect;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

public class ViewLevelSelectDebug extends GameView {

    /**
     * Both are 1-based to match the button ids i + 1; after CLEAR both are 0, which no button
     * uses, so nothing is highlighted.
     */
    public int selectedWorld, selectedMission;
    /**
     * Set to 1 on every render and only shown in the debug text.
     */
    public int stageNumber;
    /**
     * The linear stage number with seven missions per world; for example world 2, mission 3 gives
     * (2 - 1) * 7 + 3 = 10.
     */
    public int selectedStage;
    public int worldRowY, missionRowY;
    public GUIObject startButton;
    public GUIObject clearButton;
    public GUIObject menuButton;
    public GUIObject[] worldButtons;
    public GUIObject[] missionButtons;
    public boolean disposed = false;

    public ViewLevelSelectDebug() {
        super("");
        float offsetX = 0;
        int offset = 0;
        int separator = 40;
        // Rows sit at fractions of GameManager.designHeight, and x positions at fractions of
        // designWidth.
        worldRowY = (int) (0.4f * GameManager.designHeight);
        missionRowY = (int) (0.55f * GameManager.designHeight);
        this.viewId = 505;
        // Switches to debug selection and game mode 1001 before the level lookups below.
        Game.useDebugLevelSelect = true;
        LevelInfo.selectGameMode(1001);
        GameManager.camera.setZoom(1.0f);
        startButton = GUIObject.createText(viewId, "START",GameManager.designWidth/2, (int) (0.9f * GameManager.designHeight), Bitmap.font.getStringWidth("START") + 10, Bitmap.font.getLineHeight() + 10);
        clearButton = GUIObject.createText(viewId, "CLEAR",(int)(0.3f * GameManager.designWidth), (int) (0.9f * GameManager.designHeight), Bitmap.font.getStringWidth("CLEAR") + 10, Bitmap.font.getLineHeight() + 10);
        menuButton = GUIObject.createText(viewId, "MENU",(int)(0.2f * GameManager.designWidth), (int) (0.1f * GameManager.designHeight), Bitmap.font.getStringWidth("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        worldButtons = new GUIObject[3];
        missionButtons = new GUIObject[7];
        // Every world button uses the width of "4" plus 10 padding, so their centres are one
        // button width plus 40 apart.
        offsetX = (Bitmap.font.getStringWidth("4") + 10) + separator;
        offset = Bitmap.font.getLineHeight() + 10;
        for (int i = 0; i < worldButtons.length; i++) {
            // The world buttons get ids 1 to 3, and the first one is centred at 18% of the design
            // width.
            worldButtons[i] = GUIObject.createText(i + 1, "" + (i + 1), (int) (0.18f * GameManager.designWidth + i * offsetX), worldRowY, (Bitmap.font.getStringWidth("4") + 10), offset);
        }
        // Mission buttons differ in width, so offsetX restarts at 18% and moves forward by half
        // this button's padded width plus half the next one's, plus half the separator; this
        // leaves a gap of about 20 between their edges.
        offsetX = 0.18f * GameManager.designWidth;
        for (int i = 0; i < missionButtons.length; i++) {
            // Level ids 0 to 6 supply the labels, and the next id is looked up only to space the
            // following button, so the last button skips that lookup.
            int nextLevelId = i;
            String currentLevelText = "" + LevelInfo.findLevelById(nextLevelId).getName();
            offset = Bitmap.font.getStringWidth(currentLevelText) + 10;
            missionButtons[i] = GUIObject.createText(i + 1, currentLevelText, (int) offsetX, missionRowY, offset, Bitmap.font.getLineHeight() + 10);
            if (i < missionButtons.length - 1) {
                nextLevelId++;
                String nextLevelText = "" + LevelInfo.findLevelById(nextLevelId).getName();
                offsetX += (offset / 2.0f) + ((Bitmap.font.getStringWidth(nextLevelText) + separator + 10) / 2);
            }
        }
        // The values are stored as strings, and the defaults of "1" select world 1, mission 1 when
        // nothing has been saved.
        selectedMission = Integer.parseInt(Storage.getString("lastLoadedM", "1"));
        selectedWorld = Integer.parseInt(Storage.getString("lastLoadedA", "1"));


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
    }

    @Override
    public void render(PolygonSpriteBatch s, float deltaTime) {
        Bitmap.clearBuffer();
        for (int i = 0; i < worldButtons.length; i++) {
            // The green fill is offset by half the button's size, which treats getX and getY as
            // the button's centre.
            if (i == selectedWorld - 1)
                Bitmap.drawPixel(s, worldButtons[i].getX() - worldButtons[i].width / 2, worldButtons[i].getY() - worldButtons[i].height / 2, worldButtons[i].width, worldButtons[i].height, 0, 255, 0, 255);
            worldButtons[i].draw(s);
        }
        for (int i = 0; i < missionButtons.length; i++) {
            if (i == selectedMission - 1)
                Bitmap.drawPixel(s, missionButtons[i].getX() - missionButtons[i].width / 2, missionButtons[i].getY() - missionButtons[i].height / 2, missionButtons[i].width, missionButtons[i].height, 0, 255, 0, 255);
            missionButtons[i].draw(s);
        }
        stageNumber = 1;
        // Recomputed every frame; after CLEAR it becomes (0 - 1) * 7 + 0 = -7 on the next render.
        selectedStage = (selectedWorld - 1) * 7 + selectedMission;
        //Adding labels
        Bitmap.drawString(s, "Selected", GameManager.designWidth * 0.8f, worldRowY - Bitmap.font.getLineHeight() * 2);
        Bitmap.drawString(s, "World", GameManager.designWidth * 0.05f, worldRowY - Bitmap.font.getLineHeight() / 2);
        Bitmap.drawString(s, "Misson", GameManager.designWidth * 0.05f, missionRowY - Bitmap.font.getLineHeight() / 2);
        //Debug info
        Bitmap.drawString(s, "World : " + selectedWorld + "-(" + stageNumber + ")", GameManager.designWidth * 0.8f, GameManager.designHeight * 0.5f);
        Bitmap.drawString(s, "Misson : " + selectedMission + "-(" + selectedStage + ")", GameManager.designWidth * 0.8f, GameManager.designHeight * 0.58f);
        startButton.draw(s);
        clearButton.draw(s);
        menuButton.draw(s);
    }

    @Override
    public void render3D(ModelBatch s) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch s) {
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
        // Neither loop stops at its first hit, so if buttons overlap, the later one decides the
        // selection.
        for (int i = 0; i < missionButtons.length; i++) {
            if (missionButtons[i].contains(x, y))
                selectedMission = missionButtons[i].getId();
        }
        for (int i = 0; i < worldButtons.length; i++) {
            if (worldButtons[i].contains(x, y))
                selectedWorld = worldButtons[i].getId();
        }
        if (clearButton.contains(x, y)) {
            selectedMission = 0;
            selectedWorld = 0;
        }
        if (startButton.contains(x, y)) {
            LevelInfo.selectGameMode(1001);
            // Level ids are 0-based, so stage 10 loads level id 9.
            LevelInfo.selectLevelById(selectedStage - 1);
            Storage.putString("lastLoadedM", "" + selectedMission);
            Storage.putString("lastLoadedA", "" + selectedWorld);
            MusicManager.disposeMusic();
            Game.pushView(500);
        }
        if (menuButton.contains(x, y)) {
            // MENU switches to view 508 without saving the selection.
            Game.pushView(508);
        }

    }

    @Override
    public void onDispose() {
    }

    @Override
    public void deallocate() {
        clearSubViews();
        DeallocateStatic.deallocateStatics();
    }

    @Override
    public void updateView() {
    }

    @Override
    public void onCommand(int type, String command) {
    }

    @Override
    public void onActivityResult(int messageId, int intValue, String[] str2DArray) {
    }

    @Override
    public void clearSubViews() {
        // Guards against re-entry while the buttons are being released; the flag is reset at the
        // end so a later call runs again.
        if (disposed) return;
        disposed = true;
        worldButtons = null;
        missionButtons = null;
        if (startButton != null)
            startButton.disposeAll();
        startButton = null;
        if (clearButton != null)
            clearButton.disposeAll();
        clearButton = null;
        disposed = false;
    }

    @Override
    public void onViewEvent(String eventName) {
    }
    @Override
    public void onAnalyticsEvent(String eventName) {
    }
}
