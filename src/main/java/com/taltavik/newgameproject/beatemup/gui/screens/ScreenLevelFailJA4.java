/*
 * Shows the level-failed screen. show builds both Spine skeletons, logs a fail event, flushes
 * scores, and starts the entry animation on the screen skeleton and the sad entry animation on the
 * overlay. Each frame, update advances both skeletons and refreshes the hit bounds. paint then
 * draws the screen skeleton, the level name and the fruit, gem and cup counts at named bones, and
 * the overlay on top. A tap on the restart or home box starts a one-shot click animation, and
 * onAnimationComplete runs the action only when that animation ends, either restarting gameplay or
 * pushing another view.
 */
package com.taltavik.newgameproject.beatemup.gui.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * The three ad callbacks required by AdEventListener are all empty, so ad events change nothing on
 * this screen.
 */
public class ScreenLevelFailJA4 extends Screen implements AdEventListener {
    /**
     * Hit-tests screen points against the screen skeleton's attachments; update refreshes its
     * bounds every frame so pointerReleased tests the current pose.
     */
    public CollisionSpine collision;
    /**
     * These bones anchor the text drawn in paint; createSkeletons finds them by name, so those
     * names must exist in the game-over skeleton data.
     */
    public Bone currentLevelBone;
    public Bone fruitsBone;
    public Bone gemsBone;
    public Bone cupsBone;
    public SpineSkeleton screenSkeleton;
    public SpineSkeleton overlaySkeleton;

    public static final int sadEnterAnim = PlatformService.stringToId("sadEnter");;
    public static final int sadIdleAnim = PlatformService.stringToId("sadIdle");;
    /**
     * Static and mutable, so one value is shared by every instance; update applies it to the
     * overlay's root bone scale on each frame.
     */
    public static float zoomLevel = 0.24f;

    /**
     * entry plays once on show, and its completion starts the levelClearIdle loop; restartClick
     * and homeClick are one-shot animations whose completion, not the tap itself, runs the action.
     */
    public static final int entryAnim = PlatformService.stringToId("entry");;
    public static final int levelClearIdleAnim = PlatformService.stringToId("levelClearIdle");;
    public static final int restartClickEvent = PlatformService.stringToId("restartClick");;
    public static final int homeClickEvent = PlatformService.stringToId("homeClick");;



    /**
     * Builds no skeletons; show creates them, so update, paint and pointerReleased must not run
     * before show.
     */
    public ScreenLevelFailJA4(int id, GameView gv) {
        super(id, gv, "ScreenLevelFail");
    }

    /**
     * Called from every show, so each showing gets new skeletons and a new collision object tied
     * to the new screen skeleton.
     */
    public void createSkeletons(){
        // Screen resources must be loaded before the skeleton is built from
        // BitmapCacher.gameOverSkeleton.
        BitmapCacher.loadLevelClearScreen();
        screenSkeleton = new SpineSkeleton(this, BitmapCacher.gameOverSkeleton);
        collision = new CollisionSpine(screenSkeleton.skeleton);
        fruitsBone = screenSkeleton.skeleton.findBone("fruitsCollected");
        gemsBone = screenSkeleton.skeleton.findBone("gemsCollected");
        cupsBone = screenSkeleton.skeleton.findBone("cupsCollected");
        screenSkeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);

        currentLevelBone = screenSkeleton.skeleton.findBone("currentLevel");

        BitmapCacher.loadPlayerGui();
        overlaySkeleton = new SpineSkeleton(this, BitmapCacher.levelClearTransitionSkeleton);
        overlaySkeleton.skeleton.setPosition(GameManager.designWidth / 5f, GameManager.designHeight * 1.0f);
        overlaySkeleton.update();
    }

    /**
     * Any exception while gathering values, such as a missing player or level, is caught and only
     * printed, so show goes on.
     */
    private void sendFailAnalytics(){
        try {
            DictionaryKeyValue views = new DictionaryKeyValue();
            views.put("lives", "NA");
            Entity p = ViewGameplay.getPlayer();
            // A player at x 12.5, y 40 is sent as "(12.5 , 40.0)".
            views.put("playerPosition", "(" + p.position.x + " , " + p.position.y + ")");
            views.put("currency", "" + PlayerWallet.getBalance(1));
            views.put("premiumCurrency", "" + PlayerWallet.getBalance(0));
            views.put("level", "" + LevelInfo.getCurrentLevel().getId());
            views.put("unlockedLevel", LevelInfo.getLastLevelName());

            AnalyticsManager.logEvent("Level_Fail", views, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * sadEnter plays once; when it completes, onAnimationComplete switches the overlay to the
     * looping sadIdle.
     */
    private void playOverlayIntro(){
        overlaySkeleton.setAnimationLooped(sadEnterAnim, false);
        overlaySkeleton.update();
        overlaySkeleton.update();
    }

    @Override
    public void update() {
        screenSkeleton.update();
        collision.updateBounds();
        // The root scale is set ahead of the overlay's update on each frame, so a change to
        // zoomLevel takes effect on the next update.
        overlaySkeleton.skeleton.getRootBone().setScale(zoomLevel);
        overlaySkeleton.update();
    }

    @Override
    public void paintBackground(PolygonSpriteBatch pbSpriteBatchObj) {
        PolygonMap.getInstance().paint2(pbSpriteBatchObj);
    }

    @Override
    public void paint(PolygonSpriteBatch pbSpriteBatchObj) {
        // Draw order sets the layering: the screen skeleton first, then the text at the bones, and
        // the overlay last so it covers everything else.
        paintTopTwoElements(pbSpriteBatchObj);
        SpineSkeleton.renderSkeleton(pbSpriteBatchObj, screenSkeleton.skeleton);
        // A level named "Forest 2" is drawn as "FOREST 2 FAILED".
        Game.titleFont.drawCentered(pbSpriteBatchObj, LevelInfo.getCurrentLevel().getName().toUpperCase() + " FAILED", currentLevelBone.getWorldX(), currentLevelBone.getWorldY(), 0.5f);
        Game.titleFont.drawCentered(pbSpriteBatchObj, "" + ScoreManager.getFruitScore(), fruitsBone.getWorldX(), fruitsBone.getWorldY(), 0.5f);
        Game.titleFont.drawCentered(pbSpriteBatchObj, "" + ScoreManager.getGemScore(), gemsBone.getWorldX(), gemsBone.getWorldY(), 0.5f);
        Game.titleFont.drawCentered(pbSpriteBatchObj, "" + ScoreManager.getCupsCollected(), cupsBone.getWorldX(), cupsBone.getWorldY(), 0.5f);
        SpineSkeleton.renderSkeleton(pbSpriteBatchObj, overlaySkeleton.skeleton);

        if (Debug.debugMode) {
            // Debug only: prints the current animation names of the overlay and screen skeletons.
            Game.blackWhiteFont.drawString(pbSpriteBatchObj, PlatformService.idToString(overlaySkeleton.animationId), GameManager.designWidth / 5f, GameManager.designHeight * 0.2f, 0.5f, 0);
            Game.blackWhiteFont.drawString(pbSpriteBatchObj, PlatformService.idToString(screenSkeleton.animationId), (GameManager.designWidth / 2), GameManager.designHeight * 0.95f, 0.5f, 0);
        }
    }

    @Override
    public void resume() {}

    @Override
    public void keyPressed(int key) {}

    @Override
    public void keyReleased(int key) {}

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        String attachmentNameOrEmpty = collision.attachmentNameOrEmpty(x, y);
        // buttons only react once the idle animation is playing
        if(screenSkeleton.animationId == levelClearIdleAnim){
            if(attachmentNameOrEmpty.equals("restart_box")) {
                // Once a click animation starts, animationId is no longer the idle id, so further
                // taps are ignored and one tap triggers at most one action.
                screenSkeleton.setAnimation(restartClickEvent, 1);
            }
            else if(attachmentNameOrEmpty.equals("home_box")) {
                screenSkeleton.setAnimation(homeClickEvent, 1);
            }
        }
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onResult(int requestCode, int resultCode, String[] s) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void onAnimationEvent(int eventId, float value, String strValue) {

    }

    @Override
    public void onAnimationComplete(int animId) {
        // Both skeletons were built with this screen as owner, and this one callback checks
        // animation ids from either of them.
        if(animId == entryAnim) {
            screenSkeleton.setAnimationLooped(levelClearIdleAnim, true);
        }
        else if(animId == restartClickEvent) {
            // The refill happens only at zero or fewer lives, so a player with lives left keeps
            // the current count on restart.
            if(PlayerProfile.getLives() <= 0){
                PlayerProfile.resetLivesForLevel();
            }
            ViewGameplay.checkpointInfo = null;
            ViewGameplay.restartGameplay(false);
            CustomBulletManager.getInstance().dispose();
        }
        else if(animId == homeClickEvent) {
            screenSkeleton.setAnimationLooped(levelClearIdleAnim, true);
            Game.pushView(508);
            CustomBulletManager.getInstance().dispose();
            return;
        }
        // Reached after restartClick or any other id; only the overlay's sadEnter completion
        // changes anything here.
        if(animId == sadEnterAnim){
            overlaySkeleton.setAnimationLooped(sadIdleAnim, true);
        }
    }

    @Override
    public void show() {
        // createSkeletons must come first, because the later steps that touch screenSkeleton and
        // the overlay use the objects it builds.
        createSkeletons();
        sendFailAnalytics();
        screenSkeleton.setAnimation(entryAnim, 1);
        screenSkeleton.update();
        ScoreManager.flushScores("LevelFail");
        playOverlayIntro();
    }

    @Override
    public void hide() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void onAdEnded() {

    }

    @Override
    public void onAdSkipped() {

    }
}
