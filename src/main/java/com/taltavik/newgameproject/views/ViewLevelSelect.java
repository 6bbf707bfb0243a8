/*
 * Shows the level map: a Spine map skeleton whose level bones each carry an animated button,
 * scrolled sideways by dragging, plus a credits button, an optional cloud-sync button and a slot
 * for one overlay screen. The constructor loads assets, builds the skeletons, looks up the bones
 * and creates the buttons, and marks the first incomplete level as current. Each frame, updateView
 * applies the scroll velocity to the map bone and then moves every on-screen button onto its bone.
 * renderGui then draws the map, the buttons, the level numbers and the overlay. Raw pointer events
 * drive scrolling and the credits button. onPointerUp, the listener for buttons created with this
 * view, opens a level, the purchase flow or the save screen. While the static activeScreen is set,
 * pointer events and per-frame updates go to it instead of the map.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.screens.ScreenPoint;
import com.taltavik.newgameproject.screens.ScreenSaveYourProgress;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.utilities.Utility;

public class ViewLevelSelect extends GameView implements AnimationEventListener, GUIObjectEventListener {

    /**
     * Copied into levelCount when an instance is constructed, so a later change only affects views
     * built after it; every per-level array is sized from that copy.
     */
    public static int defaultLevelCount;
    /**
     * Static, so it is shared by every instance; while non-null, updateView and the pointer
     * handlers hand their work to it and the map stops scrolling.
     */
    public static Screen activeScreen;
    /**
     * The constructor clears this flag once it has run.
     */
    public static boolean suppressLoading;
    /**
     * Hashed once at class load; initLevelButtons turns them back into names with getHashedString
     * to pass to the buttons.
     */
    public static final int ANIM_IDLE = PlatformService.getHash("idle");
    public static final int ANIM_IDLE_COMPLETED = PlatformService.getHash("idle_completed");
    public static final int ANIM_CLICKED = PlatformService.getHash("clicked");
    public static final int ANIM_IDLE_CURRENT = PlatformService.getHash("idle_currentLevel");
    public static final int ANIM_IDLE_LOCK = PlatformService.getHash("idle_lock");

    public static final int ANIM_BOSS_COMPLETED = PlatformService.getHash("boss_completed");
    public static final int ANIM_BOSS_CLICKED = PlatformService.getHash("boss_clicked");
    public static final int ANIM_BOSS_CURRENT = PlatformService.getHash("boss_currentLevel");
    public static final int ANIM_BOSS_LOCK = PlatformService.getHash("boss_lock");
    /**
     * Index i holds bone "level(i+1)" and is null when the map skeleton has no bone of that name.
     */
    public Bone[] levelBones;
    /**
     * Same indexing as levelBones; an entry stays null where the bone is missing, so every loop
     * over it checks for null.
     */
    public GUIObjectAnimated[] levelButtons;
    /**
     * Left scroll limit used by clampScroll.
     */
    public Bone commingSoonBone;
    /**
     * When true, pointerReleased ignores every release after resetting the credits frame.
     */
    public boolean touchLocked;
    /**
     * Set by onActivityResult; the next updateView tears the view down and exits the app.
     */
    public boolean exitConfirmed;
    /**
     * Right scroll limit used by clampScroll.
     */
    public Bone level1Bone;
    public GUIObjectAnimated leftArrowButton;
    public GUIObjectAnimated rightArrowButton;
    public GUIObjectAnimated removeAdsButton;
    /**
     * The first incomplete level, or the last level when all are complete; renderGui and
     * onPointerUp compare button levels and ids against its order.
     */
    public Level currentLevel;
    public int lastTouchX;
    /**
     * Sum of absolute per-frame scroll velocities since the tracked pointer went down;
     * pointerReleased uses it to tell a drag from a tap.
     */
    public int dragDistance;
    /**
     * -999 means no pointer is being tracked for scrolling. pointerPressed claims it and pointerReleased or
     * resetTouch frees it.
     */
    public int touchId = -999;
    /**
     * Pixels added to the map bone's x on each frame that clampScroll lets through.
     */
    public float scrollVelocity = 0;
    public float scrollFriction = 0.1f;
    public float buttonScale = 0.68f;
    public int cameraOffset = 103;
    public int levelCount = ViewLevelSelect.defaultLevelCount;
    public SpineSkeleton mapSkeleton;
    public SpineSkeleton buttonSkeleton;
    public CollisionSpine mapCollision;
    /**
     * Moving this bone's x scrolls the whole map, level bones included.
     */
    public Bone mapBone;
    public GameFont levelFont;
    public GUIObject creditsButton;

    public GUIObjectAnimated saveProgressButton;
    public ScreenSaveYourProgress saveProgressScreen;

    public ViewLevelSelect() {
        super("ViewLevelSelect");
        viewId = 505;
        // Story data and assets are loaded first because initSkeletons builds from BitmapCacher's
        // level-select and palette skeletons.
        LevelInfo.applyStoryData();
        SoundManager.loadGuiSounds();
        BitmapCacher.loadLevelSelect();
        BitmapCacher.loadGameFont();
        // Order matters: initBones reads mapSkeleton, and initLevelButtons reads levelBones and
        // fills currentLevel, which renderGui needs to be non-null.
        initSkeletons();
        initBones();
        initLevelButtons();
        PlatformService.logMemoryStats();
        levelFont = Game.smallFont;
        // Music is only started when nothing is already playing.
        if (!MusicManager.isPlaying()) {
            MusicManager.playIfChanged(1);
        }
        ScreenLoading.resetLoadRequest();
        // Runs one frame of layout before the first draw. creditsButton and saveProgressButton are
        // still null here, so updateView must keep its null checks.
        updateView();
        if (suppressLoading) suppressLoading = false;

        // Example: with GameManager.designWidth 1280 and cameraOffsetX 0, x = 1203.
        creditsButton = GUIObject.createAnimatedScaled(1, (int) (GameManager.designWidth * 0.94f - GameManager.cameraOffsetX), (int) (GameManager.designHeight * 0.9f), new Bitmap[]{
                new Bitmap("Images/GUI/viewLevelSelect/CREDITS.png"),
                new Bitmap("Images/GUI/viewLevelSelect/credits_Pressed.png")
        }, 0.8f);
        creditsButton.stretch = 3;
        creditsButton.updateBounds();

        // The save button and its screen exist only in this case; every other use checks
        // saveProgressButton for null.
        if (Game.shouldShowCloudSync()) {
            if (Game.cloudSyncButtonPosLevelSelect == null){
                // Created once and kept on Game, so later instances reuse the same position.
                Game.cloudSyncButtonPosLevelSelect = new ScreenPoint("133+offset,102");
            }
            String[] animationNames = new String[]{
                    "idle",
                    "idle",
                    "idle_pressed",
                    "idle_pressed"
            };
            BitmapCacher.loadCloudSyncButtons();
            // Id -10001 sits apart from the level button ids 0 to levelCount-1; onPointerUp
            // matches this button by id.
            saveProgressButton = GUIObjectAnimated.create(-10001, BitmapCacher.cloudSyncButtonsSkeleton,
                    Game.cloudSyncButtonPosLevelSelect.getPosX(), Game.cloudSyncButtonPosLevelSelect.getPosY(),
                    animationNames, this);
            // Opened from onPointerUp through onScreenChanged.
            saveProgressScreen = new ScreenSaveYourProgress(439, this, "ScreenSaveYourProgress");
            ScreenSaveYourProgress.reportSaveButtonImpression();
        }
    }

    private void initSkeletons() {
        mapSkeleton = new SpineSkeleton(this, BitmapCacher.levelSelectSkeleton);
        mapSkeleton.skeleton.setPosition(GameManager.designWidth * 0.6f, GameManager.designHeight * 0.5f - GameManager.cameraOffsetX);
        mapSkeleton.setAnimation(ANIM_IDLE, -1);

        buttonSkeleton = new SpineSkeleton(this, BitmapCacher.palletteSkeleton);
        buttonSkeleton.setAnimationLooped(ANIM_IDLE_COMPLETED, true);

        mapCollision = new CollisionSpine(mapSkeleton.skeleton);
        mapSkeleton.update();
        buttonSkeleton.update();
    }

    private void initBones() {
        level1Bone = mapSkeleton.skeleton.findBone("level1");
        mapBone = mapSkeleton.skeleton.findBone("map");
        levelBones = new Bone[levelCount];
        for (int i = 0; i < levelCount; i++) {
            // Bone names are 1-based, so index 0 looks up "level1".
            levelBones[i] = mapSkeleton.skeleton.findBone("level" + (i + 1));
        }

        commingSoonBone = mapSkeleton.skeleton.findBone("commingSoon");
        mapSkeleton.update();
        mapSkeleton.update();
    }

    /**
     * The old screen is deactivated before the new one is activated; passing null only closes the
     * current overlay.
     */
    public static void setActiveScreen(Screen screen) {
        if (activeScreen != null) {
            activeScreen.deactivate();
        }
        if (screen != null) {
            screen.activate();
        }
        activeScreen = screen;
    }

    public static void setSuppressLoading(boolean suppressLoading) {
        ViewLevelSelect.suppressLoading = suppressLoading;
    }

    @Override
    public int getFallbackId() {
        return 1;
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
        // Back first closes an open overlay. Only with no overlay does it ask to exit. Dialog id
        // 123 is answered in onActivityResult.
        if (activeScreen != null) {
            ViewLevelSelect.setActiveScreen(null);
        } else {
            Game.playSelectSound();
            PlatformService.showDialogWithButtonList(123, "EXIT", "Are you sure you want to exit?", new String[]{"YES", "NO"});
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void render3D(ModelBatch batch) {
    }

    @Override
    public void renderGui(PolygonSpriteBatch batch) {
        // The map is drawn first so the buttons, labels and overlay appear on top of it.
        SpineSkeleton.renderSkeleton(batch, mapSkeleton.skeleton);

        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                // Disabled buttons draw no skeleton or number here, but the debug name below is
                // still drawn for them.
                if (levelButtons[i].getEnabled()) {
                    levelButtons[i].drawSkeletonAndLabel(batch, levelFont);
                    Bone bone = levelButtons[i].levelNumberBone;
                    if (bone != null) {
                        // Both branches require a non-boss level, so boss buttons never show a
                        // number; other levels show it when current or unlocked.
                        if (currentLevel.getOrder() == levelButtons[i].level.getOrder() && !levelButtons[i].level.isBossLevel) {
                            Game.blackWhiteFont.drawAtBone(batch, levelButtons[i].level.getVariant() + "", bone);
                        } else {
                            Level l = levelButtons[i].level;
                            if (!l.isBossLevel) {
                                if (!l.isLocked()) {
                                    Game.blackWhiteFont.drawAtBone(batch, levelButtons[i].level.getVariant() + "", bone);
                                }
                            }
                        }
                    }
                }
                if (Debug.debugMode || Game.debugLevelCheats) {
                    Bitmap.font.drawCentered(batch, "" + levelButtons[i].level.getDisplayName(), levelButtons[i].getX(), levelButtons[i].getY(), 1);
                }
            }
        }
        if (saveProgressButton != null) saveProgressButton.draw(batch);
        if (leftArrowButton != null) {
            leftArrowButton.draw(batch);
        }
        if (rightArrowButton != null) {
            rightArrowButton.draw(batch);
        }
        if (removeAdsButton != null && !Game.adsDisabled) {
            removeAdsButton.draw(batch);
        }
        creditsButton.draw(batch);
        // The overlay is painted after the map and all buttons so it covers them.
        if(activeScreen != null){
            activeScreen.paint(batch);
        }

        // Any failure while drawing the player id only prints a stack trace, so the frame is still
        // finished.
        try {
            if (Game.showPlayerId && !PlatformService.isDesktop()) {
                String playerId = "Player" + " ID: " + Utility.getPlayerId() + " ";
                GuiViewAssetCacher.font.drawString(playerId, batch, GameManager.cameraOffsetX + GameManager.designWidth * 0.01f, (int) (GameManager.designHeight * 0.99f - GuiViewAssetCacher.font.getLineHeight() * 0.5f), 255, 255, 255, 150, 0.5f);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if(activeScreen != null) {
            activeScreen.pointerDragged(id, x, y);
            return;
        }
        // Only the pointer that claimed touchId scrolls the map; other fingers are ignored here.
        if (touchId == id) {
            dragScroll(x,y);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // A press on the cloud-sync button returns before touchId is claimed, so dragging from it
        // never scrolls the map.
        if(saveProgressButton != null && saveProgressButton.isPointOnSkeleton(x,y)) return;
        if(activeScreen != null) {
            activeScreen.pointerPressed(id, x, y);
            return;
        }

        // A second finger does not take over tracking from the first.
        if (touchId == -999) {
            touchId = id;
            lastTouchX = x;
            dragDistance = 0;
        }

        if (creditsButton.contains(x, y)) {
            Game.playSelectSound();
            // Shows the pressed frame. pointerReleased resets it to frame 0 on any release.
            creditsButton.nextFrame();
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Done before the touchLocked and overlay checks so the pressed frame never sticks.
        creditsButton.frameIndex = 0;
        if(touchLocked) return;

        if(activeScreen != null) {
            activeScreen.pointerReleased(id, x, y);
            return;
        }

        // A release after a drag of more than 10 pixels is not a tap
        if (touchId == id) {
            touchId = -999;
            // Returning here keeps scrollVelocity, so the map keeps gliding in clampScroll while
            // the velocity decays.
            if (dragDistance > 10) return;
        }

        // The credits hit test runs even when another pointer was being tracked, and pushes view
        // 502.
        if (creditsButton.contains(x, y)) {
            Game.pushView(502);
            return;
        }

        // Releases over these buttons stop here, so they neither reach the level buttons nor stop
        // the scroll.
        if(saveProgressButton != null && saveProgressButton.contains(x,y)) {
            return;
        }

        if (leftArrowButton != null && leftArrowButton.contains(x,y)) {
            return;
        }

        if (rightArrowButton != null && rightArrowButton.contains(x,y)) {
            return;
        }

        if (removeAdsButton != null && removeAdsButton.contains(x, y) && !Game.adsDisabled) {
            return;
        }

        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                levelButtons[i].contains(x,y);
            }
        }

        // A tap that reaches this point stops any remaining glide.
        scrollVelocity = 0;

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onScreenChanged(Screen screen) {
        super.onScreenChanged(screen);
        // Does the same as setActiveScreen but assigns the new screen before activating it, after
        // the base class has handled the change.
        if(ViewLevelSelect.activeScreen != null){
            ViewLevelSelect.activeScreen.deactivate();
        }
        ViewLevelSelect.activeScreen = screen;

        if(screen != null){
            screen.activate();
        }
    }

    @Override
    public void deallocate() {

        // Atlases and subviews are released before the static data and the cached bitmaps.
        Bitmap.disposeAtlases();
		clearSubViews();

        DeallocateStatic.deallocateStatics();

        BitmapCacher.deallocate();
        BitmapCacher.disposeAll();
    }

	@Override
	public void updateView() {
        if(saveProgressButton != null) {
            saveProgressButton.update();
        }
        if (exitConfirmed) {
            try {
                GameView currentView = GameManager.currentView;
                // The current view reference is cleared before disposal, and afterwards the
                // dispose lists are disabled.
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();

                if (currentView != null) {
                    currentView.deallocate();
                }
                ListsToDisposeLists.enabled = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The app exits even when teardown threw, since the exception is only printed.
            PlatformService.exit();
        }
        // With an overlay open, the map, buttons and scroll are left untouched for this frame.
        if(activeScreen != null) {
            activeScreen.update();
            return;
        }
        if (creditsButton != null) {
            // Recomputed each frame from cameraOffsetX, with the same formula as in the
            // constructor.
            creditsButton.setPosition((int) (GameManager.designWidth * 0.94f - GameManager.cameraOffsetX), (int) (GameManager.designHeight * 0.9f));
        }
        // Scrolling is applied before mapSkeleton.update so the bone world positions read below
        // already include this frame's move.
        clampScroll();
        if (leftArrowButton != null) {
            // The root bone scale is set to 1.5 on every frame before the button updates.
            leftArrowButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            leftArrowButton.update();
        }
        if (rightArrowButton != null) {
            rightArrowButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            rightArrowButton.update();
        }

        if (removeAdsButton != null && !Game.adsDisabled) {
            removeAdsButton.skeleton.skeleton.getRootBone().setScale(1.5f);
            removeAdsButton.update();
        }

        // The map x follows cameraOffsetX each frame; only the map bone's own x carries the
        // scroll.
        mapSkeleton.skeleton.setPosition(GameManager.designWidth * 0.6f + GameManager.cameraOffsetX, GameManager.designHeight * 0.5f);
        mapSkeleton.update();
        
        for (int i = 0; i < levelCount; i++) {
            if (levelButtons[i] != null) {
                // Off-screen buttons are disabled and not updated. renderGui then skips their
                // skeleton and label.
                if (isBoneOnScreen(levelBones[i])) {
                    levelButtons[i].enabled = true;
                    // Enabled buttons are moved to their bone's world position every frame, so
                    // they follow the scroll.
                    levelButtons[i].setPosition(levelBones[i].getWorldX(), levelBones[i].getWorldY());
                    levelButtons[i].update();
                } else levelButtons[i].enabled = false;


            }
        }
    }

    @Override
    public void onCommand(int id, String arg) {

    }

    @Override
    public void onActivityResult(int eventReceived, int result, String[] resultStrings) {
        // "YES" chosen on the exit dialog
        if (eventReceived == 123 && result == 0) {
            exitConfirmed = true;
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

    }

    /**
     * Only x is tested; a bone at any height counts as on screen.
     */
    public final boolean isBoneOnScreen(Bone bone) {
        // Allows a margin of 15% on each side. Example: with designWidth 1280, world x must
        // lie strictly between -192 and 1472.
        return bone.getWorldX() > -(GameManager.designWidth * 0.15f) && bone.getWorldX() < GameManager.designWidth * 1.15f;
    }

    /**
     * Drops the tracked pointer and stops any glide; onPointerUp calls it before opening the save
     * screen.
     */
    public final void resetTouch() {
        touchId = -999;
        scrollVelocity = 0;
        dragDistance = 0;
    }

    @Override
    public boolean onPointerDown(GUIObject guiObject) {
        return false;
    }

    /**
     * Blends the previous velocity toward this frame's x change with factor 0.5. A rightward
     * velocity above 100 is not added to dragDistance, but a leftward one of any size is. Example:
     * -120 adds 120, while +120 adds nothing.
     */
    public void dragScroll(int x, int y) {
        scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity,x - lastTouchX, 0.5f);
        lastTouchX = x;
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);
    }

    public final void clampScroll() {
        // A move that would push level1 past 25% of designWidth to the right, or commingSoon
        // below 90% to the left, is skipped. In that case the velocity is also kept rather than
        // decayed.
        if (scrollVelocity > 0 && level1Bone.getWorldX() + scrollVelocity > GameManager.designWidth * 0.25f) {
            return;
        }
        if (scrollVelocity < 0 && commingSoonBone.getWorldX() + scrollVelocity < GameManager.designWidth * 0.9f) {
            return;
        }
        // The velocity is added to the map bone's local x, while the limits above were tested in
        // world x.
        float newX = mapBone.getX() + scrollVelocity;
        mapBone.setX(newX);
        // Each frame that is not blocked blends the velocity toward 0 with factor 0.1, giving the
        // glide after a drag.
        scrollVelocity = com.taltavik.gamemanager.Utility.lerp(scrollVelocity,0,0.1f);
    }

    @Override
    public boolean onPointerUp(GUIObject object) {
        // The save button is matched by id, the other buttons by reference.
        if (saveProgressButton != null && object.getId() == saveProgressButton.getId()) {
            resetTouch();
            ScreenSaveYourProgress.reportSaveButtonClicked();
            onScreenChanged(saveProgressScreen);
        } else if (removeAdsButton != null && object == removeAdsButton && !Game.adsDisabled) {
            InformationCenter.purchaseItem("removeAds", 100, 2, 1);
        } else if(rightArrowButton != null && object == rightArrowButton) {

            // Selects the level whose id is one below the current level's order and opens view
            // 500.
            LevelInfo.selectLevelById(currentLevel.getOrder()-1);
            Game.pushView(500);

        } else if(leftArrowButton == null || object != leftArrowButton) {
            // Level buttons use their index as id. In release builds without debugLevelCheats, ids
            // above the current level's order show a dialog instead of opening.
            if (object.getId() > currentLevel.getOrder() && Game.isReleaseBuild && !Game.debugLevelCheats) {
                PlatformService.showDialog(1, "Level Locked", "Complete the Previous Level to Unlock !!");
            } else {
                LevelInfo.selectLevelById(object.getId());
                Game.pushView(500);
            }
        }
        // Returns false whichever branch ran.
        return false;
    }

    public final void initLevelButtons() {
        // The map skeleton is updated before any bone world position is read in this method.
        mapSkeleton.update();
        mapSkeleton.update();
        mapSkeleton.update();

        levelButtons = new GUIObjectAnimated[levelCount];
        for (int i = 0; i < levelCount; i++) {
            if (levelBones[i] != null) {
                // The level is looked up by the same index as its bone, so button id i, bone
                // "level(i+1)" and level id i line up.
                Level level = LevelInfo.findLevelById(i);
                // The four names are ordered completed, locked, clicked, current; the boss set
                // keeps the same order.
                String[] animationNames = new String[]{
                        PlatformService.getHashedString(ANIM_IDLE_COMPLETED),
                        PlatformService.getHashedString(ANIM_IDLE_LOCK),
                        PlatformService.getHashedString(ANIM_CLICKED),
                        PlatformService.getHashedString(ANIM_IDLE_CURRENT)
                };
                if(level.isBossLevel){
                    animationNames = new String[]{
                            PlatformService.getHashedString(ANIM_BOSS_COMPLETED),
                            PlatformService.getHashedString(ANIM_BOSS_LOCK),
                            PlatformService.getHashedString(ANIM_BOSS_CLICKED),
                            PlatformService.getHashedString(ANIM_BOSS_CURRENT)
                    };
                }
                // Created at the screen centre and moved onto its bone further down, once its
                // animation is chosen.
                levelButtons[i] = GUIObjectAnimated.createWithSkeleton(i, new SpineSkeleton(this, BitmapCacher.palletteSkeleton), GameManager.designWidth / 2.0f, GameManager.designHeight / 2.0f, animationNames,this);
                levelButtons[i].stateIndex = i;
                levelButtons[i].level = level;
                // A complete level shows as completed, the first incomplete one becomes current,
                // and every later incomplete one shows as locked. Example: with ids 0 to 4
                // complete and 5 not, 5 is current and 6 onward are locked unless complete.
                if (level.isComplete()) {
                    if(level.isBossLevel){
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_BOSS_COMPLETED, true);
                    }else {
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_IDLE_COMPLETED, true);
                    }
                } else if(currentLevel == null)
                {
                    currentLevel = level;

                    if(level.isBossLevel){
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_BOSS_CURRENT, true);
                    }else {
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_IDLE_CURRENT, true);
                    }
                }else {
                    if(level.isBossLevel){
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_BOSS_LOCK, true);
                    }else {
                        levelButtons[i].skeleton.setAnimationLooped(ANIM_IDLE_LOCK, true);
                    }
                }



                levelButtons[i].setPosition(levelBones[i].getWorldX(),levelBones[i].getWorldY());
                levelButtons[i].update();

            }
        }

        // When every level is complete, the last level is current.
        if(currentLevel == null){
            // Example: with levelCount 30, level id 29 becomes current.
            currentLevel = LevelInfo.findLevelById(levelCount - 1);
        }

        // From the eighth level on, scroll the map so the next level's bone sits at the screen centre
        Bone attachedBone = mapSkeleton.skeleton.findBone("level" + (currentLevel.getOrder() + 1));
        if (currentLevel.getOrder() >= 7 && attachedBone != null) {
            // Example: at order 7 the bone is "level8". If it sits at world x 900 and
            // designWidth is 1280, the map shifts left by 260.
            float offset = attachedBone.getWorldX() - GameManager.designWidth / 2.0f;
            Vector2 newPos = mapBone.worldToLocal(new Vector2(mapBone.getWorldX() - offset, mapBone.getWorldY()));
            mapBone.setX(newPos.x);
        }
    }
}
