/*
 * Plays a rotating-image reset sequence over the gameplay map while gameplay logic keeps updating.
 * update reads the animation state: at state 1 it either restarts the level at once or first shows
 * an interstitial ad. At state 3 it closes itself, showing the quit screen when one life or fewer
 * is left. restartLevel moves the animation to state 2 and respawns players only when more than
 * one life remains, and onExit spends one life.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.screenanimation.ScreenAnimImageRotate;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.admanager.AdManager;

public class ScreenReset extends Screen {
    public boolean disposing = false;
    public ViewGameplay gamePlay;

    public ScreenAnimImageRotate rotateAnim;

    public ScreenReset(int id, GameView gameView) {
        super(id, gameView);
        gamePlay = (ViewGameplay) gameView;
        rotateAnim = new ScreenAnimImageRotate();
        init();
    }

    private void respawnPlayers() {
        // Turns input mapping off, marks each player as respawning, places it at the spawn info
        // computed for it and resets its animation. Music then resumes if level music was playing,
        // otherwise it is queued to fade out.
        InputToGameMapper.setEnabled(false);

        Iterator<Player> iterator = ViewGameplay.playerQuery.getPlayers().iterator();
        while (iterator.hasNext()) {
            Player p = iterator.next();
            p.isRespawning = true;
            p.respawnAt(Respawner.computeSpawnInfo(p), true);
            p.animation.reset();
        }

        if (MusicNode.musicLevelPlaying) {
            MusicManager.resume();
        } else {
            MusicManager.queueFadeOut();
        }
    }


    @Override
    public void onPointerDown(int touchID, int pX, int pY) {


    }

    @Override
    public void onPointerUp(int touchID, int pX, int pY) {

    }

    @Override
    public void onViewEvent(String pEvent) {

    }

    @Override
    public void onActivityResult(int RequestCode, int ResultCode, String[] results) {

    }

    @Override
    public void update() {
        rotateAnim.update();
        // Only states 1 and 3 act here; other states just advance the animation and game logic.
        switch (rotateAnim.getState()) {
            case 1:
                if (Game.showDieAds == true) {
                    // Ads are skipped while the last unlocked level is below the cap. The start ad
                    // is preferred, showing either ad loads the other, and pendingViewAction 51 is
                    // set first.
                    if (LevelInfo.getLastUnlockedLevelId() < Game.interstitialLevelCap) {
                        restartLevel();
                        // This path alone skips updateGameLogic for the frame.
                        return;
                    } else {
                        if (!Game.adsDisabled && AdManager.isAdReady("start")) {
                            Game.pendingViewAction = 51;
                            AdManager.showAd("start");
                            AdManager.loadAd("middle");
                        } else if (!Game.adsDisabled && AdManager.isAdReady("middle")) {
                            Game.pendingViewAction = 51;

                            AdManager.showAd("middle");
                            AdManager.loadAd("start");
                        } else {
                            restartLevel();
                        }
                    }
                } else {
                    restartLevel();
                }

                break;
            case 3:
                // With lives at 1 or fewer the quit screen is shown; this screen is closed either
                // way.
                if (ViewGameplay.getPlayerJA4().lives <= 1) ViewGameplay.showQuitScreen();
                ViewGameplay.scheduleScreenClose(this);
                break;
        }

        gamePlay.updateGameLogic();
    }

    public void restartLevel() {
        rotateAnim.setState(2);
        // lives is read before onExit decrements it, so a player at 2 respawns here and has 1
        // after exit.
        if (ViewGameplay.getPlayerJA4().lives > 1) respawnPlayers();
    }


    @Override
    public void dispose() {
        // Guards against re-entry during super.dispose and is cleared at the end.
        if (disposing) return;
        disposing = true;

        if (rotateAnim != null) rotateAnim.deallocate();
        rotateAnim = null;
        if (gamePlay != null) gamePlay.clearSubViews();
        gamePlay = null;
        super.dispose();
        disposing = false;

    }




    @Override
    public void deallocate() {
        Deallocator.deallocate(this, null, false);
    }

    public void onAnimationEvent(int animId) {

    }

    public void onEvent(int EVENT_ID, float eventValue, String args) {

    }

    @Override
    public void onEnter() {
        rotateAnim.baseScale = 2f;
        rotateAnim.start();
        // init runs after start, putting the animation back at state 0 with one update.
        init();

    }

    @Override
    public void onExit() {
        // A lives value of exactly 999 is left unchanged.
        if (ViewGameplay.getPlayerJA4().lives != 999) ViewGameplay.getPlayerJA4().lives--;

    }


    public void init() {
        rotateAnim.setState(0);
        rotateAnim.update();
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {

    }


    @Override
    public void onBack() {
    }


    @Override
    public void paintBackground(PolygonSpriteBatch pbatch) {

        // The buffer is cleared before the map is drawn, and paint adds the rotating image above
        // it.
        Bitmap.clearScreenBuffer(pbatch);
        gamePlay.drawMap(pbatch);

    }

    @Override
    public void paint(PolygonSpriteBatch pbatch) {
        rotateAnim.onDraw(pbatch);
    }

    @Override
    public void onPointerDragged(int touchID, int pX, int pY) {

    }
}
