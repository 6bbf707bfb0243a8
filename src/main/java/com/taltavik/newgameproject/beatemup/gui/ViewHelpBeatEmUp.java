/*
 * Shows the controls help screen of the beat 'em up: a Spine skeleton with four move buttons, two
 * arrows and a row of input icons, drawn over a ViewGameplay that keeps updating underneath. When
 * not preloaded, a loading screen is stored in currentScreen and takes render, update and pointer
 * calls, and initialize runs only when its Runnable fires. Selecting a move, by tapping its button
 * or stepping with the arrows, calls openHelp on it, and onHelpSelected, reached through
 * HelpActionListener, rebuilds buttonUIs and their centred positions for that move. Player button
 * presses arrive through ButtonListener and animate those icons in turn, and a completed skeleton
 * animation detaches the listener and returns focus to previousView or pushes view 508.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.player.ButtonListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Acts as help, animation and button listener at once, so the help controller, the skeleton and
 * Player all call back into this one object.
 */
public class ViewHelpBeatEmUp extends GameView implements HelpActionListener, AnimationEventListener, ButtonListener {
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone leftBone;
    public float baseY;
    public Bone[] buttonBones; // 0 = up kick, 1 = down kick, 2 = grab and throw, 3 = special attack
    public ControlButton selectedButton;
    public Bone arrowLeftBone;
    public Bone arrowRightBone;
    public GUIObject leftArrow;
    public GUIObject rightArrow;
    public ControlButton upKickButton, downKickButton, grabButton, specialAttackButton;

    public ControlButtonUI grabButtonUI, throwButtonUI, upKickButtonUI, upKickAltButtonUI, attackButtonUI;
    /**
     * Index into buttonUIs of the icon the next player press affects; onHelpSelected resets it to
     * 0 and onButtonPressed wraps it back to 0 past the last icon.
     */
    public int buttonUIIndex;
    public ArrayList<ControlButtonUI> buttonUIs;
    /**
     * Raw list of Float x centres from createButtonPositions, one per entry of buttonUIs and read
     * in the same order.
     */
    public ArrayList buttonPositions;

    public ArrayList<ControlButton> controlButtons;
    /**
     * Position in controlButtons, kept within 0 to 3; the arrows step it and updateView recomputes
     * it from selectedButton each frame.
     */
    public int selectedIndex;

    /**
     * While non-null, render, drawBackground, updateView, pointerPressed and pointerReleased go to
     * this screen and the help UI is skipped; onScreenChanged replaces it.
     */
    public Screen currentScreen;
    public Screen loadingScreen;
    /**
     * Also decides in deallocate whether gameplayView is deallocated here.
     */
    public boolean preloaded;
    public GameView previousView;
    public ViewGameplay gameplayView;

    public ViewHelpBeatEmUp(boolean preloaded, GameView previousView, ViewGameplay view) {
        viewId = 532;
        this.preloaded = preloaded;
        this.previousView = previousView;
        gameplayView = view;

        // initialize is deferred until the loading screen runs this Runnable, so the fields it
        // sets stay null during loading.
        if (!preloaded) {
            currentScreen = loadingScreen = new ScreenViewLoadingHelper(new Runnable() {
                @Override
                public void run() {
                    ViewHelpBeatEmUp.finishLoading(ViewHelpBeatEmUp.this);
                }
            }, this);
        } else {
            initialize();
        }
    }

    public static void finishLoading(ViewHelpBeatEmUp view) {
        view.initialize();
    }

    public final void initialize() {
        PlayerHelpViewController.reset();
        // Level 0 is selected before a ViewGameplay may be built on the next lines.
        LevelInfo.selectLevelById(0);
        // Guarantees a gameplay view to draw and update behind the help UI, whether one was passed
        // in or not.
        if(gameplayView == null) {
            gameplayView = new ViewGameplay(true);
        }
        SkeletonResources sr = new SkeletonResources("Images/GUI/helpScreen", 1f);
        skeleton = new SpineSkeleton(this, sr);
        skeleton.setAnimationByNameLooped("idle", true);
        // Places the skeleton at half of GameManager.designWidth and half of
        // GameManager.designHeight.
        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);
        collision = new CollisionSpine(skeleton.skeleton);
        leftBone = skeleton.skeleton.findBone("left");

        // Bones button1 to button4 fill indices 0 to 3, the order given on the buttonBones field.
        buttonBones = new Bone[4];
        for (int i = 0; i < buttonBones.length; i++) {
            buttonBones[i] = skeleton.skeleton.findBone("button" + (i + 1));
        }

        SkeletonResources spineRes = new SkeletonResources("Images/GUI/helpScreen/buttons", 1f);
        upKickButton = new ControlButton(spineRes, "upKick", buttonBones[0], "upkick");
        downKickButton = new ControlButton(spineRes, "downKick", buttonBones[1], "downkick");
        grabButton = new ControlButton(spineRes, "grabNthrow", buttonBones[2], "grabAndThrow");
        specialAttackButton = new ControlButton(spineRes, "specialAttack", buttonBones[3], "specialAttack");
        // Updated before the button updates and the arrow placement below read bone positions.
        skeleton.update();
        // Same order as buttonBones, so index i here is the selectedIndex that getSelectedButton
        // and the arrows use.
        controlButtons = new ArrayList<>();
        controlButtons.add(upKickButton);
        controlButtons.add(downKickButton);
        controlButtons.add(grabButton);
        controlButtons.add(specialAttackButton);
        selectedIndex = 0;
        upKickButton.update();
        downKickButton.update();
        grabButton.update();
        specialAttackButton.update();

        arrowLeftBone = skeleton.skeleton.findBone("arrow_left");
        arrowRightBone = skeleton.skeleton.findBone("arrow_right");
        Bitmap arrow = new Bitmap("Images/GUI/helpScreen/arrow.png");
        Bitmap arrowPressed = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        // Arrows sit at their bones' world positions cast to int; frame 0 of each is the normal
        // bitmap and frame 1 the pressed one.
        leftArrow = GUIObject.createAnimated(0, (int) arrowLeftBone.getWorldX(), (int) arrowLeftBone.getWorldY(), new Bitmap[]{arrow, arrowPressed});
        rightArrow = GUIObject.createAnimated(0, (int) arrowRightBone.getWorldX(), (int) arrowRightBone.getWorldY(), new Bitmap[]{arrow, arrowPressed});

        // Icons are created at 0,0 and placed by onHelpSelected; "right" and "up" each get two
        // instances so one move can show the same icon twice side by side.
        SkeletonResources spineRes2 = new SkeletonResources("Images/GUI/helpScreen/uiButtons", 0.8f);
        grabButtonUI = new ControlButtonUI(spineRes2, "right", 0,0);
        throwButtonUI = new ControlButtonUI(spineRes2, "right", 0,0);
        upKickButtonUI = new ControlButtonUI(spineRes2, "up", 0,0);
        upKickAltButtonUI = new ControlButtonUI(spineRes2, "up", 0,0);
        attackButtonUI = new ControlButtonUI(spineRes2, "attack", 0,0);

        // Starts empty, so no icons are drawn, updated or pressed until onHelpSelected fills it.
        buttonUIs = new ArrayList<>();

        skeleton.update();

        // Read once, after the skeleton update. updateView passes baseY + GameManager.cameraOffsetX
        // to leftBone every frame, so the offset is always measured from this captured value.
        baseY = leftBone.getX();

        // After a deferred load, onPause runs here so the up-kick selection, help controller setup
        // and map reset happen once the objects above exist.
        if (!preloaded) {
            onPause();
        }
    }

    /**
     * Returns the x centres of buttonCount slots, each buttonWidth wide, centred on screenCenterX;
     * both branches reduce to startX = screenCenterX - (buttonCount - 1) * buttonWidth / 2.
     * Example: centre 640, width 150, count 2 gives startX 640 - 150 + 75 = 565 and positions 565
     * and 715; count 1 gives just 640, and count 0 an empty list.
     */
    public static ArrayList createButtonPositions(float screenCenterX, float buttonWidth, int buttonCount) {
        ArrayList positions = new ArrayList();

        // If buttonCount is even, there's no center button; adjust the center manually
        float startX;
        if (buttonCount % 2 == 0) {
            // Adjust for even-numbered buttons (offset by half the button width)
            startX = screenCenterX - (buttonCount * buttonWidth / 2) + (buttonWidth / 2);
        } else {
            // Odd number of buttons, there is a central button
            startX = screenCenterX - ((buttonCount - 1) * buttonWidth / 2);
        }

        // Calculate each button's position
        for (int i = 0; i < buttonCount; i++) {
            // The float is boxed to Float, which onHelpSelected casts back.
            positions.add(startX + i * buttonWidth);
        }

        return positions;
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // selectedButton is still null on the first call from initialize.
        if (selectedButton != null) {
            selectedButton.showUnselected();
        }
        // Every pause resets the selection to the up kick, whatever was chosen before.
        selectedButton = upKickButton;
        selectedButton.showSelectedIdle();
        PlayerHelpViewController.clear();
        PlayerUpgradeViewController.clear();
        PlayerHelpViewController.show(this, "upkick");
        // Routes player button presses to onButtonPressed and onButtonReleased until
        // animationStateCompleteOfSkeleton clears the listener.
        Player.setButtonListener(this);
        for (int i = 0; i < buttonUIs.size(); i++) {
            buttonUIs.get(i).update();
        }

        PolygonMap.getInstance().resetEntities();
        // One update so selectedIndex and the bone-driven positions match the reset state before
        // the next draw.
        updateView();
        // Both switches are looked up by name and cast, so the map must hold Switch_v2 entities
        // under these names.
        Switch_v2 dayS = (Switch_v2) PolygonMap.entityMap.get("Switch_day");
        Switch_v2 nightS = (Switch_v2) PolygonMap.entityMap.get("Switch_night");
        dayS.activate();
        nightS.deactivate();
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
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
        if (currentScreen != null) {
            currentScreen.render(spriteBatch);
            return;
        }
        // Only the gameplay view draws in this pass; the help UI is drawn in drawBackground.
        gameplayView.render(spriteBatch, alpha);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        if (currentScreen != null) {
            currentScreen.drawBackground(spriteBatch);
            return;
        }
        // Draw order sets layering: gameplay background, skeleton, arrows, input icons, then the
        // move buttons on top.
        gameplayView.drawBackground(spriteBatch);
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        leftArrow.drawScaled(spriteBatch, 1,1);
        // An x scale of -1 mirrors the same arrow bitmap to point the other way.
        rightArrow.drawScaled(spriteBatch, -1,1);

        for (int i = 0; i < buttonUIs.size(); i++) {
            buttonUIs.get(i).render(spriteBatch);
        }

        upKickButton.render(spriteBatch);
        downKickButton.render(spriteBatch);
        grabButton.render(spriteBatch);
        specialAttackButton.render(spriteBatch);
    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (currentScreen != null) {
            // During loading the press goes to the screen's onKeyUp and nothing below runs.
            currentScreen.onKeyUp(pointerId, x, y);
            return;
        }
        // Only the first button hit is handled. Tapping a different button plays the select sound,
        // the exit animation of the old one, the click-out of the new one and opens its help;
        // tapping the selected button only reassigns it.
        if (upKickButton.isTouched(x, y)) {
            if (!selectedButton.equals(upKickButton)) {
                Game.playSelectSound();
                selectedButton.playSelectedExit();
                upKickButton.playClickOut();
                upKickButton.openHelp(this);
            }
            selectedButton = upKickButton;
        } else if (downKickButton.isTouched(x, y)) {
            if (!selectedButton.equals(downKickButton)) {
                Game.playSelectSound();
                selectedButton.playSelectedExit();
                downKickButton.playClickOut();
                downKickButton.openHelp(this);
            }
            selectedButton = downKickButton;
        } else if (grabButton.isTouched(x, y)) {
            if (!selectedButton.equals(grabButton)) {
                Game.playSelectSound();
                selectedButton.playSelectedExit();
                grabButton.playClickOut();
                grabButton.openHelp(this);
            }
            selectedButton = grabButton;
        } else if (specialAttackButton.isTouched(x, y)) {
            if (!selectedButton.equals(specialAttackButton)) {
                Game.playSelectSound();
                selectedButton.playSelectedExit();
                specialAttackButton.playClickOut();
                specialAttackButton.openHelp(this);
            }
            selectedButton = specialAttackButton;
        } else {
            // Frame 1 is the pressed bitmap, and pointerReleased puts both arrows back on frame 0.
            if (leftArrow.contains(x, y)) {
                Game.playBackSound();
                leftArrow.nextFrame();
                selectedIndex--;
            } else if (rightArrow.contains(x, y)) {
                Game.playBackSound();
                rightArrow.nextFrame();
                selectedIndex++;
            }

            // Clamped to the 0 to 3 indices of controlButtons. Example: selectedIndex 3 and a
            // right-arrow press give 4, clamped back to 3, so the sound and pressed frame still
            // play but the selection does not change.
            if(selectedIndex < 0) {
                selectedIndex = 0;
            } else if(selectedIndex > 3) {
                selectedIndex = 3;
            }

            // updateView syncs selectedIndex to the last touched button, so an arrow press steps
            // from that button. This local shadows the field, and this.selectedButton still holds
            // the previous selection.
            ControlButton selectedButton = getSelectedButton();
            if(!selectedButton.equals(this.selectedButton)) {
                this.selectedButton.playSelectedExit();
                selectedButton.showSelectedIdle();
                selectedButton.openHelp(this);
                this.selectedButton = selectedButton;
            }
        }

        // Checked after the buttons and arrows on every press; backClick starts non-looped and
        // only when it is not already playing, so repeated taps do not restart it.
        String touchedAttachment = collision.attachmentNameOrEmpty(x, y);
        if (touchedAttachment.equalsIgnoreCase("backBox") && skeleton.animationId != PlatformService.hashAndStore("backClick")) {
            skeleton.setAnimationLooped(PlatformService.hashAndStore("backClick"), false);
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (currentScreen != null) {
            // During loading the release goes to the screen's onKeyTyped.
            currentScreen.onKeyTyped(pointerId, x, y);
            return;
        }
        // Any release returns both arrows to frame 0, the unpressed bitmap.
        leftArrow.frameIndex = 0;
        rightArrow.frameIndex = 0;
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onScreenChanged(Screen screen) {
        currentScreen = screen;
    }

    /**
     * Names match ignoring case. An unknown name leaves buttonUIs and buttonPositions as they
     * were, though the loops below still reposition and update them.
     */
    @Override
    public void onHelpSelected(String action) {
        if (action.equalsIgnoreCase("upkick")) {
            buttonUIIndex = 0;
            buttonUIs.clear();
            buttonUIs.add(upKickButtonUI);
            buttonUIs.add(upKickAltButtonUI);
            // Two icons, 150 apart, centred on the screen; with designWidth 1280 they land at 565
            // and 715.
            buttonPositions = createButtonPositions(GameManager.designWidth / 2f, 150f, 2);
        } else if (action.equalsIgnoreCase("downkick")) {
            buttonUIIndex = 0;
            buttonUIs.clear();
            buttonUIs.add(upKickButtonUI);
            buttonUIs.add(attackButtonUI);
            buttonPositions = createButtonPositions(GameManager.designWidth / 2f, 150f, 2);
        } else if (action.equalsIgnoreCase("grabAndThrow")) {
            buttonUIIndex = 0;
            buttonUIs.clear();
            buttonUIs.add(grabButtonUI);
            buttonUIs.add(throwButtonUI);
            buttonPositions = createButtonPositions(GameManager.designWidth / 2f, 150f, 2);
        } else if (action.equalsIgnoreCase("specialAttack")) {
            buttonUIIndex = 0;
            buttonUIs.clear();
            buttonUIs.add(attackButtonUI);
            // A single icon, centred at half of designWidth.
            buttonPositions = createButtonPositions(GameManager.designWidth / 2f, 150f, 1);
        }

        // buttonPositions needs at least as many entries as buttonUIs; each branch above builds
        // both with the same count.
        for (int i = 0; i < buttonUIs.size(); i++) {
            // Every input sits at 0.68 of GameManager.designHeight vertically.
            buttonUIs.get(i).setPosition((Float) buttonPositions.get(i), GameManager.designHeight * 0.68f);
        }

        for (int i = 0; i < buttonUIs.size(); i++) {
            buttonUIs.get(i).update();
        }
    }

    /**
     * Resets to the idle loop and detaches the player button listener before handing focus on, so
     * later presses no longer reach this view.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        skeleton.setAnimationByNameLooped("idle", true);
        Player.setButtonListener(null);
        if (previousView != null) previousView.onFocus();
        else Game.pushView(508);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void deallocate() {
        // Null checks let this run even if initialize never ran, as when loading had not finished.
        if (loadingScreen != null) loadingScreen.deallocate();
        loadingScreen = null;
        // A preloaded view leaves gameplayView untouched; otherwise it is deallocated here.
        if (!preloaded) {
            if (gameplayView != null) gameplayView.deallocate();
            gameplayView = null;
        }

        if(controlButtons != null) controlButtons.clear();
        controlButtons = null;

        if(buttonUIs != null) buttonUIs.clear();
        buttonUIs = null;

        if(skeleton != null) skeleton.dispose();
        skeleton = null;

        if(collision != null) collision.deallocate();
        collision = null;

        if(leftArrow != null) leftArrow.deallocate();
        leftArrow = null;

        if(rightArrow != null) rightArrow.deallocate();
        rightArrow = null;

        buttonBones = null;
        arrowLeftBone = null;
        arrowRightBone = null;
        selectedButton = null;

        if(upKickButton != null) upKickButton.deallocate();
        upKickButton = null;

        if(downKickButton != null) downKickButton.deallocate();
        downKickButton = null;

        if(grabButton != null) grabButton.deallocate();
        grabButton = null;

        if(specialAttackButton != null) specialAttackButton.deallocate();
        specialAttackButton = null;

        if(grabButtonUI != null) grabButtonUI.deallocate();
        grabButtonUI = null;

        if(throwButtonUI != null) throwButtonUI.deallocate();
        throwButtonUI = null;

        if(upKickButtonUI != null) upKickButtonUI.deallocate();
        upKickButtonUI = null;

        if(upKickAltButtonUI != null) upKickAltButtonUI.deallocate();
        upKickAltButtonUI = null;

        if(attackButtonUI != null) attackButtonUI.deallocate();
        attackButtonUI = null;

        currentScreen = null;
    }

    /**
     * Per-frame update. While a screen is set, the update goes to that screen. Otherwise it first
     * syncs selectedIndex with selectedButton, because taps in pointerPressed change the button without
     * touching the index.
     */
    @Override
    public void updateView() {
        if (currentScreen != null) {
            currentScreen.updateView();
            return;
        }
        // indexOf gives -1 if selectedButton is not one of the four buttons.
        selectedIndex = controlButtons.indexOf(selectedButton);
        gameplayView.updateView();
        PlayerHelpViewController.update();
        skeleton.update();
        collision.updateBounds();
        leftBone.setX(baseY + GameManager.cameraOffsetX);
        upKickButton.update();
        downKickButton.update();
        grabButton.update();
        specialAttackButton.update();

        for (int i = 0; i < buttonUIs.size(); i++) {
            buttonUIs.get(i).update();
        }
    }

    @Override
    public void onCommand(int commandId, String command) {

    }

    @Override
    public void onActivityResult(int eventId, int value, String[] args) {

    }

    /**
     * Uses the same names as onHelpSelected; any other name does nothing.
     */
    @Override
    public void onHelpRequested(String actionName) {
        if (actionName.equalsIgnoreCase("upkick")) {
            PlayerHelpViewController.performUpKick();
        } else if (actionName.equalsIgnoreCase("downkick")) {
            PlayerHelpViewController.performDownKick();
        } else if (actionName.equalsIgnoreCase("grabAndThrow")) {
            PlayerHelpViewController.performGrabAndThrow();
        } else if (actionName.equalsIgnoreCase("specialAttack")) {
            PlayerHelpViewController.performSpecialAttack();
        }
    }

    /**
     * No bounds check; relies on selectedIndex staying clamped to 0 to 3.
     */
    public final ControlButton getSelectedButton() {
        return controlButtons.get(selectedIndex);
    }


    /**
     * Any action advances the same way. Example with two icons: icon 0 is set idle and the index
     * goes 0 to 1, and the next press sets icon 1 idle and wraps the index from 2 to 0. buttonUIs
     * must be non-empty here.
     */
    @Override
    public void onButtonPressed(AG2Action ag2Action) {
        buttonUIs.get(buttonUIIndex).playIdle();
        buttonUIIndex++;
        if (buttonUIIndex > buttonUIs.size() - 1) {
            buttonUIIndex = 0;
        }
    }

    @Override
    public void onButtonReleased(AG2Action ag2Action) {
        // Clicks the icon the index now points to, which after a press is the one following the
        // icon just set idle; with one icon both hit the same icon.
        buttonUIs.get(buttonUIIndex).playClick();
    }

    @Override
    public void onEnterView() {
        // Logs an impression with the balance of currency 1 as a string; any exception is printed
        // and swallowed so entering the view carries on.
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("controlsImpression", dictionary, false);
            DebugScreenDisplay.showMessage("controlsImpression", 4000);
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onExitView() {
        // Same payload as onEnterView under a different event name, sent on leaving.
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();
            dictionary.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("menuImpression", dictionary, false);
            DebugScreenDisplay.showMessage("menuImpression", 4000);
        } catch (Exception e) {e.printStackTrace();}
    }
}
