/*
 * Loading view that shows a looping spine skeleton and a "Downloading:" caption. The constructor
 * builds the LoadingScreen skeleton, loops its idle animation and centres it. drawBackground
 * advances and draws the skeleton each call, then adds the caption naming the current level or, in
 * survival, Room. Input, render, update and animation callbacks do nothing, and deallocate clears
 * sub views, resets static state and disposes atlases.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.localization.LocalizationManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ViewDownloader extends GameView implements AnimationEventListener {


    public SpineSkeleton skeleton;
    public Bone backgroundBone;

    /**
     * Hashed once when the class loads, so the constructor can pass the id to setAnimationLooped.
     */
    public static final int idleAnimation = PlatformService.hashAndStore("idle");

    /**
     * Set only while super.clearSubViews runs.
     */
    public boolean isReleasing = false;

    public ViewDownloader() {
        super("ViewDownloader");
        this.viewId = 999;

        // A failure here is only printed and can leave skeleton null, which is why drawBackground
        // checks it.
        try {
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\LoadingScreen", 0.95f));
            // Null if the skeleton has no bone named bg.
            backgroundBone = skeleton.skeleton.findBone("bg");

            skeleton.setAnimationLooped(idleAnimation, true);
            // The skeleton sits at half of both values. The text uses the same x but a y of
            // designHeight * 0.05.
            skeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.designHeight / 2.0f);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void updateTimer(float dt) {

    }

    /** Download progress carried over from the loading screen (0 at a fresh start). */
    public static float progress;

    /**
     * Overwrites one static value, so every ViewDownloader shares the same progress.
     */
    public static void setProgress(float value) {
        progress = value;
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
    public void render(PolygonSpriteBatch spriteBatch, float a) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch)
    {
        // update runs inside the draw call, so the idle animation advances once per drawBackground
        // call.
        if (skeleton != null ) {
            skeleton.update();
            SpineSkeleton.renderSkeleton(spriteBatch,skeleton.skeleton);
        }
        // In survival the caption appends Room with no space. Otherwise a space and the current
        // level's name follow, so LevelInfo.getCurrentLevel must not be null here.
        if(LevelInfo.isSurvivalActive())
            drawDownloadText(spriteBatch, LocalizationManager.translate("Downloading:") + "Room", GameManager.designWidth/2, GameManager.designHeight*0.05f, Game.blackWhiteFont,  1f);
        else
            drawDownloadText(spriteBatch, LocalizationManager.translate("Downloading:") + " " + LevelInfo.getCurrentLevel().getName(), GameManager.designWidth/2, GameManager.designHeight*0.05f, Game.blackWhiteFont,  1f);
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
    public void deallocate() {
        // Sub views are cleared first, then static state is reset, and the atlases are disposed
        // last.
        clearSubViews();
        initStatic();
        Bitmap.disposeAtlases();
    }

    @Override
    public void updateView() {

    }

    @Override
    public void onCommand(int command, String params) {

    }

    @Override
    public void onActivityResult(int eventType, int id, String[] parameters) {

    }

    /**
     * Centres text on (x, y). For example, a string 200 wide at scale 1 with x 640 starts at 540,
     * and half the font height is taken off y the same way.
     */
    public final void drawDownloadText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont f, float scale)
    {
        f.drawString(text, spriteBatch, x - ((f.stringWidth(text) / 2) * scale), y - ((f.getHeight() / 2) * scale), 255, 255, 255, 255, scale);
    }

    @Override
    public void onViewEvent(String eventString) {

    }

    @Override
    public void onAnalyticsEvent(String eventName) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName)
    {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void clearSubViews() {
        // A nested call made while the parent's clearSubViews is still running returns at once
        // instead of recursing.
        if(isReleasing) return;
        isReleasing = true;
        super.clearSubViews();

        isReleasing = false;
    }
}
