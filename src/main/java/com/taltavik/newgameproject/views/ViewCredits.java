/*
 * Runs the scrolling credits screen. The constructor sets the credit styles, builds a fixed tree
 * of category and content nodes, loads the background and two buttons, and decides on a background
 * thread whether to show the privacy button. Each updateView moves scrollOffset down by
 * scrollSpeed and up by the drag delta, lays the tree out at that offset and resets the offset
 * when it passes either bound; renderGui then draws the background, the tree and the buttons. Key
 * and pointer handlers mostly change only scrollSpeed, scrollDelta or finished, so the move to
 * view 505 happens inside updateView, except for key 101, which leaves at once. clearSubViews
 * frees the loaded resources and nulls their fields, with a guard against re-entry.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.ButtonSelector;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.privacy.GDPR;
import com.taltavik.riextensions.privacy.PermissionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Scrolling credits screen. The constructor builds a tree of CreditComponent nodes once. Each
 * updateView scrolls it by scrollSpeed plus any drag delta. The view leaves through returnToMenu
 * when finished is set or idleTimer ticks.
 */
public class ViewCredits extends GameView {
    /**
     * Static, so every instance shares it. resetStatics sets it back to 0, and deallocate disposes
     * the music only when it equals 506.
     */
    public static int lastViewId;
    public static String lastViewData;

    /**
     * Evaluated once when the class loads, so later changes to GameManager.designHeight do not move
     * it. For example, designHeight 720 gives 504.
     */
    public static final float initialScrollOffset = (GameManager.designHeight * 0.7f);
    /**
     * Root of the credits tree, built once in buildCreditsContent. After each layout, updateView
     * reads its y and bottom for the bounds check.
     */
    public CreditComponent creditsRoot;
    public Bitmap background;
    public boolean showPrivacyButton;
    public GUIObject privacyButton, backButton;
    public Point privacyPosition;
    public Bitmap privacyImage;
    /**
     * Gates the consent dialog: pointerPressed opens it only while this timer is not running, and
     * updateView stops it once tick reports.
     */
    public Timer privacyTimer = new Timer(2.0f);
    /**
     * Re-entry guard for clearSubViews. It is true only while a release is in progress.
     */
    public boolean disposing = false;
    /**
     * Amount subtracted from scrollOffset on every updateView. It is 1 at rest, is changed by the
     * up and down keys, and goes back to 1 when either key is released.
     */
    public float scrollSpeed;
    public float scrollOffset;
    /**
     * Last drag step in y. updateView adds it every frame until pointerReleased or the next
     * pointerPressed sets it to 0.
     */
    public float scrollDelta;
    /**
     * Id of the pointer whose drags scroll the list. pointerReleased sets it to -99.
     */
    public int touchPointer;
    public float lastTouchY;
    public Timer idleTimer;
    public boolean finished;
    /**
     * Starts at -999, and both press and release set it to -99. pointerReleased ends idleTimer
     * only when the released pointer id equals this value.
     */
    public int activePointer = -999;
    /**
     * Created last in the constructor, and every use checks it for null.
     */
    public ButtonSelector buttonSelector;

    //static

    public static void initStatic() {

    }

    /**
     * Returns both statics to their defaults, so deallocate's check on 506 fails until lastViewId
     * is set again.
     */
    public static void resetStatics() {
        lastViewId = 0;
        lastViewData = null;
    }

    //constructor
    public ViewCredits() {
        super("ViewCredits");
        viewId = 502;
        scrollSpeed = 1;
        scrollOffset = initialScrollOffset;


        initCreditStyles();
        buildCreditsContent();

        // Sound effects are stopped on entry. Music is not touched here.
        SoundManager.stopAllSounds();

        // renderGui and the pointer handlers use background, privacyButton and backButton without
        // null checks, so these must be loaded before the first event or frame.
        loadButtons();
        // 2.5 / 50 = 0.05. When this ticks, updateView leaves the screen exactly as it does for
        // finished.
        idleTimer = new Timer(2.5f / 50.0f);
        finished = false;

        // the privacy button is hidden only for a known country that does not need consent
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The null test comes first, so equals and isEmpty are never called on null. Until
                // this thread runs, showPrivacyButton keeps its default of false, so renderGui and
                // pointerPressed treat the button as hidden.
                if (ExtensionManager.country != null && !ExtensionManager.country.equals("NA") && !ExtensionManager.country.isEmpty() && !GDPR.isGDPRCountry(ExtensionManager.country))
                    showPrivacyButton = false;
                else {
                    showPrivacyButton = true;
                }
            }
        }).start();
        buttonSelector = new ButtonSelector();
    }
    //methods

    @Override
    public int getFallbackId() {
        return 8;
    }

    @Override
    public void onViewEvent(String event) {
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

        // The selector sees every key first. Key 118 with a selected button is replayed as a press
        // at that button's position, cast to int, so the hit tests in pointerPressed decide what
        // happens.
        if(buttonSelector!=null) {
            buttonSelector.keyPressed(keyCode);
            if(keyCode==118 && buttonSelector.getSelectedButton() != null)
                pointerPressed(0, (int)buttonSelector.getSelectedButton().getX(), (int)buttonSelector.getSelectedButton().getY());
        }

        // Multipliers compound. Starting from 1, two presses of 115 give -2 and then 4. A negative
        // speed scrolls the other way, because updateView subtracts scrollSpeed. Id 101 leaves at
        // once.
        if (keyCode == ButtonSelector.KEY_UP)
            this.scrollSpeed *= 2;
        else if (keyCode == ButtonSelector.KEY_DOWN)
            this.scrollSpeed *= -2;
        else if (keyCode == 101)
            returnToMenu();
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
        if(buttonSelector!=null) {
            buttonSelector.keyReleased(keyCode);
            // The matching release goes through pointerReleased. If that position is inside the
            // back button, finished is set.
            if(keyCode==118 && buttonSelector.getSelectedButton() != null)
                pointerReleased(0, (int)buttonSelector.getSelectedButton().getX(), (int)buttonSelector.getSelectedButton().getY());
        }

        // Releasing either key restores the base speed, whatever value it had compounded to.
        if (keyCode == ButtonSelector.KEY_UP || keyCode == ButtonSelector.KEY_DOWN)
            this.scrollSpeed = 1;

    }

    @Override
    public void onBackKey() {
        // The exit is deferred to the next updateView instead of switching views inside the event.
        finished = true;
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float screenDeltaTime) {

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {

        // Centres the background within a designWidth by designHeight area.
        Bitmap.drawBitmap(spriteBatch, background, GameManager.designWidth / 2 - background.getWidth() / 2, GameManager.designHeight / 2 - background.getHeight() / 2);

        // Drawn after the background so the text lies over it. The back button is always drawn,
        // the privacy button only once the thread has allowed it.
        creditsRoot.draw(spriteBatch);
        if (showPrivacyButton) {
            privacyButton.draw(spriteBatch);
        }
        backButton.draw(spriteBatch);
        // The selector is painted last, so its highlight sits on top of the buttons.
        if(buttonSelector!=null)
            buttonSelector.paint(spriteBatch);

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {
        // Only the pointer that pointerPressed recorded drags the list.
        if (touchPointer != pointer)
            return;
        // The delta is measured from the previous event, not from the touch start. A move from y
        // 300 to 320 gives 20, which updateView adds every frame until a release clears it.
        this.scrollDelta = y - lastTouchY;
        this.lastTouchY = y;
        if (isNearEdge(x, y)) pointerReleased(pointer, x, y);
    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        // Each press restarts drag tracking. The new pointer owns scrolling, its y becomes the
        // base for the first delta, and any leftover delta is cleared so the list stops following
        // the previous drag.
        activePointer = -99;
        touchPointer = pointer;
        lastTouchY = y;
        scrollDelta = 0;

        if (backButton.contains(x, y)) {
            Game.playSelectSound();
            // This only shows the pressed frame. Leaving happens on release, in pointerReleased.
            backButton.nextFrame();
        }
        // showPrivacyButton is checked first, so a hidden privacy button never reacts. The timer
        // must also not be running, which limits repeated taps.
        if (showPrivacyButton && privacyButton.contains(x, y) && !privacyTimer.isRunning()) {
            privacyTimer.end();
            Game.playSelectSound();
            PermissionManager.showConsentDialog(true);
        }
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {
        // Release runs on every pointer, not only the tracked one, so any lifted finger stops the
        // drag scroll.
        if(pointer == activePointer)
            idleTimer.end();
        // Stops the list following the finger. It also drops the tracked pointer, so pointerDragged
        // ignores moves until the next touch.
        scrollDelta = 0;
        activePointer = -99;
        touchPointer = -99;
        // The test uses the release position, so a press on the back button that slides off before
        // release does not leave the screen.
        if (backButton.contains(x, y)) {
            // The view switch happens on the next updateView.
            finished = true;
        }
    }

    @Override
    public void onDispose() {

    }

    @Override
    public void deallocate() {
        // Sub-views are freed first, then the statics. Music is disposed only when the recorded
        // last view id is 506.
        clearSubViews();
        DeallocateStatic.deallocateStatics();
        if(lastViewId == 506)
            MusicManager.disposeMusic();
    }

    @Override
    public void updateView() {
        // The selector updates even on the frame the view leaves.
        if(buttonSelector!=null)
            buttonSelector.update();

        // Once tick reports, the timer is stopped here, which is the state pointerPressed checks
        // with isRunning.
        if(privacyTimer.tick())
        {
            privacyTimer.stop();
        }
        // finished is tested first, so a set flag short-circuits and idleTimer is not ticked that
        // frame. The return skips scrolling and layout on the frame the view leaves.
        if (finished || idleTimer.tick())
        {
            idleTimer.stop();
            returnToMenu();
            return;
        }
        // Example: offset 504, speed 1 and delta 20 give 504 - 1 + 20 = 523. With speed -2 and no
        // drag, the result is 504 + 2 = 506.
        scrollOffset -= scrollSpeed;
        scrollOffset += scrollDelta * 1.0f;

        // Layout runs before the bounds test, so creditsRoot.y and bottom reflect this frame's
        // offset. A reset offset takes effect only at the next layout.
        creditsRoot.layout(scrollOffset);
        // Past either bound, the offset snaps back to designHeight.
        if (creditsRoot.y < 0)
            scrollOffset = GameManager.designHeight;
        // Both checks can fire in the same frame, and each sets the same value.
        if (creditsRoot.bottom > GameManager.designHeight)
            scrollOffset = GameManager.designHeight;
    }



    @Override
    public void onCommand(int command, String param) {

    }

    @Override
    public void onActivityResult(int eventId, int subEventId, String[] param) {

    }

    public final void initCreditStyles() {
        try {
            // The setters are called on the classes, so the fonts and spacing are shared by every
            // CreditCategory and CreditContent: 30 for categories and 10 for content lines. Any
            // exception is printed and swallowed, and construction continues with whatever styles
            // were already set.
            CreditCategory.setFontAndSpacing(Game.creditTitleFont,30);
            CreditContent.setFontAndSpacing(Game.titleFont,10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void returnToMenu() {
        // Only pushes view 505. Callers in updateView return straight after this call, so no
        // further scrolling runs.
        Game.pushView(505);
    }

    public final void buildCreditsContent() {

        CreditComponent gameInfo = new CreditCategory("Jungle Adventures 4");
        // The version lines appear only on Android or iOS. On other platforms the game block holds
        // just its title.
        if (PlatformService.isAndroid() || PlatformService.isIOS()) {
            gameInfo.addChild(new CreditContent(" "));
            gameInfo.addChild(new CreditContent("Version " + Utility.getAppVersion()));
        }


        CreditComponent copyrightInfo = buildCopyrightCredits();
        CreditComponent creditsList = buildCreditsList();

        // The sections hang under an untitled root with empty-titled categories between them, and
        // the tree ends on the closing thanks category.
        creditsRoot = new CreditCategory("");
        creditsRoot.addChild(gameInfo);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(copyrightInfo);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(creditsList);
        creditsRoot.addChild(new CreditCategory(""));
        creditsRoot.addChild(new CreditCategory(""));

        creditsRoot.addChild(new CreditCategory("THANKS FOR PLAYING!!"));
        // Initial layout at the starting offset, cast to int (504.0 gives 504), so the tree has
        // positions before the first updateView or renderGui.
        creditsRoot.layout((int) scrollOffset);
    }

    public final CreditComponent buildCopyrightCredits() {

        CreditComponent copyright = new CreditCategory("Copyright 2024");
        copyright.addChild(new CreditContent("Northwind Play Studio Inc."));
        // Empty content lines sit inside a block, while empty-titled categories sit between
        // blocks.
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("Game characters, Northwind Play"));
        copyright.addChild(new CreditContent("and logo are copyrights of Northwind Play"));
        copyright.addChild(new CreditContent("Studio Inc."));
        copyright.addChild(new CreditContent("and are protected by"));
        copyright.addChild(new CreditContent("copyrights and trademark laws."));
        copyright.addChild(new CreditContent(""));
        copyright.addChild(new CreditContent("All rights reserved"));

        // This heading has no children, so it shows only its title.
        CreditCategory studioCategory = new CreditCategory("Northwind Play");

        CreditComponent infoAndSupport = new CreditCategory("Info and Support");
        infoAndSupport.addChild(new CreditContent("www.studio.example"));
        infoAndSupport.addChild(new CreditContent("support@studio.example"));

        CreditComponent privacyPolicy = buildPrivacyPolicy();
        CreditComponent disclaimer = buildDisclaimer();

        CreditComponent root = new CreditCategory("");
        root.addChild(copyright);
        root.addChild(new CreditCategory(""));
        root.addChild(studioCategory);
        root.addChild(new CreditCategory(""));
        root.addChild(infoAndSupport);
        root.addChild(new CreditCategory(""));
        root.addChild(privacyPolicy);
        root.addChild(new CreditCategory(""));
        root.addChild(disclaimer);

        return root;
    }

    public final CreditComponent buildDisclaimer() {
        CreditComponent disclaimer = new CreditCategory("Disclaimer");
        disclaimer.addChild(new CreditContent("This software is provided without"));
        disclaimer.addChild(new CreditContent("warranty of any kind. Developer"));
        disclaimer.addChild(new CreditContent("will not be liable to any damages"));
        disclaimer.addChild(new CreditContent("or loss relating to your use"));
        disclaimer.addChild(new CreditContent("of this software"));
        disclaimer.addChild(new CreditContent("Visit www.studio.example"));
        disclaimer.addChild(new CreditContent("for more details"));
        return disclaimer;
    }

    public final CreditComponent buildPrivacyPolicy() {
        // A one-line block. The consent dialog is reached separately, through privacyButton in
        // pointerPressed.
        CreditComponent privacyPolicy = new CreditCategory("Privacy Policy");
        privacyPolicy.addChild(new CreditContent("www.studio.example/privacy"));
        return privacyPolicy;
    }

    public final CreditComponent buildCreditsList() {

        // Each role block ends with an empty content line. The thanks block also starts with one.
        CreditComponent gamePro = new CreditCategory("Game Producer");
        gamePro.addChild(new CreditContent("Alex Morgan"));
        gamePro.addChild(new CreditContent(""));

        CreditComponent gameDes = new CreditCategory("Game Design");
        gameDes.addChild(new CreditContent("Alex Morgan"));
        gameDes.addChild(new CreditContent("Jamie Rivera"));
        gameDes.addChild(new CreditContent(""));

        CreditComponent levelDesign = new CreditCategory("Level Design");
        levelDesign.addChild(new CreditContent("Alex Morgan"));
        levelDesign.addChild(new CreditContent("Jamie Rivera"));
        levelDesign.addChild(new CreditContent(""));

        CreditComponent levelDesign_two = new CreditCategory("Level Design Assist");
        levelDesign_two.addChild(new CreditContent("Chris Taylor"));
        levelDesign_two.addChild(new CreditContent(""));

        CreditComponent programming = new CreditCategory("Programming");
        programming.addChild(new CreditContent("Sam Parker"));
        programming.addChild(new CreditContent("Robin Ellis"));
        programming.addChild(new CreditContent(""));

        CreditComponent art = new CreditCategory("Art");
        art.addChild(new CreditContent("Taylor Brooks"));
        art.addChild(new CreditContent("Jordan Hayes"));
        art.addChild(new CreditContent("Casey Quinn"));
        art.addChild(new CreditContent("Drew Fischer"));
        art.addChild(new CreditContent(""));

        CreditComponent environment = new CreditCategory("Environment Composition");
        environment.addChild(new CreditContent("Taylor Brooks"));
        environment.addChild(new CreditContent("Riley Carter"));
        environment.addChild(new CreditContent(""));

        CreditComponent animation = new CreditCategory("Animation");
        animation.addChild(new CreditContent("Avery Collins"));
        animation.addChild(new CreditContent("Reese Hammond"));
        animation.addChild(new CreditContent(""));

        CreditComponent vfx = new CreditCategory("Visual Effects");
        vfx.addChild(new CreditContent("Avery Collins"));
        vfx.addChild(new CreditContent("Reese Hammond"));
        vfx.addChild(new CreditContent(""));

        CreditComponent animation_two = new CreditCategory("Animation Assist");
        animation_two.addChild(new CreditContent("Parker Lane"));
        animation_two.addChild(new CreditContent(""));

        CreditCategory testing = new CreditCategory("Testing");
        testing.addChild(new CreditContent("Skyler Reed"));
        testing.addChild(new CreditContent("Dana Whitfield"));
        testing.addChild(new CreditContent("Kendall Price"));
        testing.addChild(new CreditContent(""));

        CreditCategory qa = new CreditCategory("Quality Assurance");
        qa.addChild(new CreditContent("Quinn Harper"));
        qa.addChild(new CreditContent("Jamie Rivera"));
        qa.addChild(new CreditContent("Alex Morgan"));
        qa.addChild(new CreditContent(""));

        CreditCategory music = new CreditCategory("Music & Sounds");
        music.addChild(new CreditContent("Hayden Cross"));
        music.addChild(new CreditContent(""));


        CreditCategory thanks = new CreditCategory("Special Thanks to");
        thanks.addChild(new CreditContent(""));
        thanks.addChild(new CreditContent("libGDX"));
        thanks.addChild(new CreditContent("Blender"));
        thanks.addChild(new CreditContent("Motion Array"));
        thanks.addChild(new CreditContent("Zepslat"));
        thanks.addChild(new CreditContent("Audacity"));
        thanks.addChild(new CreditContent(""));

        // The list opens with an empty-titled category, and the role blocks are then added in
        // display order.
        CreditComponent credits = new CreditCategory("CREDITS");
        credits.addChild(new CreditCategory(""));
        credits.addChild(gamePro);
        credits.addChild(gameDes);
        credits.addChild(levelDesign);
        credits.addChild(levelDesign_two);

        credits.addChild(programming);
        credits.addChild(art);
        credits.addChild(environment);
        credits.addChild(animation);
        credits.addChild(vfx);
        credits.addChild(animation_two);

        credits.addChild(testing);
        credits.addChild(qa);

        credits.addChild(music);
        credits.addChild(thanks);

        return credits;
    }

    @Override
    public void clearSubViews() {
        // A call made during a release returns at once, so nothing is freed twice.
        if (disposing) return;
        disposing = true;

        // Each resource is freed only if present, and its field is then nulled, so a second call
        // after this one finds nothing to free.
        if (creditsRoot != null)
            creditsRoot.release();
        creditsRoot = null;

        if (background != null)
            background.dispose();
        background = null;

        if (privacyButton != null)
            privacyButton.disposeAll();
        privacyButton = null;

        if (backButton != null)
            backButton.disposeAll();
        backButton = null;

        if (privacyPosition != null)
            privacyPosition.release();
        privacyPosition = null;
        if(privacyTimer != null)
            privacyTimer.cancel();
        privacyTimer = null;


        // Cleared at the end, so the guard blocks only calls made during a release, not later
        // ones.
        disposing = false;
    }

    public final void loadButtons() {
        background = new Bitmap("Images/GUI/Credits/bg.png");

        Point backPos = new Point();
        backPos.x = (int) (GameManager.designWidth * 0.1f);
        backPos.y = (int) (GameManager.designHeight * 0.9f);

        privacyPosition = new Point();
        // The x offset includes cameraOffsetX. For example, designWidth 1280 gives 102 plus
        // cameraOffsetX.
        privacyPosition.x = (int) (GameManager.designWidth * 0.08f) + GameManager.cameraOffsetX;
        privacyPosition.y = (int) (GameManager.designHeight * 0.1f);

        privacyImage = new Bitmap("Images/GUI/Credits/privacyPolicy.png");
        // The button is placed at privacyPosition and sized at twice privacyImage's width and
        // height. privacyImage stays in a field because the back button reuses its size.
        privacyButton = GUIObject.createFromBitmapSized(13, (int) privacyPosition.x, (int) privacyPosition.y, privacyImage, privacyImage.getWidth() * 2.0f, privacyImage.getHeight() * 2.0f);

        Bitmap[] backButtonImages = {
                new Bitmap("Images/GUI/Credits/back.png"),
                new Bitmap("Images/GUI/Credits/backPressed.png")
        };

        // The y position is 0.9 of designHeight overall; 720 gives 72 + 576 = 648. It is sized from
        // privacyImage, so both buttons share one size. Frame two is the pressed look shown by
        // nextFrame.
        backButton = GUIObject.createFrameAnimation(13,
                (int) ((GameManager.designWidth * 0.05f) + GameManager.cameraOffsetX), (int) (privacyPosition.y + (GameManager.designHeight * 0.8f)),
                backButtonImages, privacyImage.getWidth() * 2.0f, privacyImage.getHeight() * 2.0f);

    }
    /**
     * True within 5% of any edge, using designHeight for y and designWidth for x. For example,
     * designHeight 720 means y below 36 or above 684.
     */
    public final boolean isNearEdge(int x, int y) {
        // The comparisons are strict. With designHeight 720, a y of exactly 36 or 684 is not near
        // an edge.
        float threshold = 0.05f; // 5% from the edges

        // Check vertical (top and bottom) distances
        if (y < GameManager.designHeight * threshold || y > GameManager.designHeight * (1 - threshold)) {
            return true;
        }

        // Check horizontal (left and right) distances
        if (x < GameManager.designWidth * threshold || x > GameManager.designWidth * (1 - threshold)) {
            return true;
        }

        // If neither x nor y is near the edges, return false
        return false;
    }

    @Override
    public void onAnalyticsEvent(String eventId) {

    }
}
