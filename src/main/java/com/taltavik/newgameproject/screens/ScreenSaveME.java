/*
 * Runs the "save me" overlay offered when the player fails, letting them continue by paying
 * fruits, paying gems or watching a rewarded ad, or by a free continue when both costs are zero
 * and the free option is off. onEnter loads the skeletons, builds one SaveMeButton per offered
 * option and picks main-skeleton animations named after the button count. Presses start a button's
 * press animation, and that animation's completion calls activate, which charges the wallet or
 * shows the ad and then calls resumeGame to respawn the players. onUpdate keeps each button
 * skeleton pinned to its slot bone. The screen closes when the timer animation completes or after
 * the close animation sets closeRequested.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.gamemanager.spawnpoints.Respawner;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.ScreenWarning;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearJA4;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.InputToGameMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ScreenSaveME extends Screen implements AdEventListener, PendingItemListener {
    /**
     * Enter, close and idle animation ids of the main skeleton, reassigned on each onEnter from
     * the button count, so their values are only valid after onEnter.
     */
    public static int idleAnimId;
    public static boolean showFreeOption;
    public static int enterButtonEventId;
    public static int closeButtonEventId;
    /**
     * Animations for the player-GUI skeleton: the one-shot sad entry, followed by the looping sad
     * idle once the entry completes.
     */
    public static final int sadEnterAnimId = PlatformService.getIdForName("sadEnter_saveMe");
    public static final int sadIdleAnimId = PlatformService.getIdForName("sadIdle_saveMe");
    public static final int timerEventId = PlatformService.getIdForName("timer");
    /**
     * Costs of a continue, overwritten by parseCosts; a value of 0 removes that currency's button
     * in buildButtons.
     */
    public static int fruitCost = 100;
    public static int gemCost = 1;
    /**
     * Button type codes compared in activate, render and updateSkin; the close type is a free
     * continue offered only when both costs are zero and the free option is off.
     */
    public static int freeButtonType = 1;
    public static int fruitsButtonType = 2;
    public static int gemsButtonType = 3;
    public static int closeButtonType = 4;
    public static final int closeButtonAnimId = PlatformService.getIdForName("button_close");
    public static final int enterButtonAnimId = PlatformService.getIdForName("button_enter");
    public static final int pressedButtonAnimId = PlatformService.getIdForName("button_pressed");
    public static final int idleButtonAnimId = PlatformService.getIdForName("button_idle");
    /**
     * Spine resources shared by every SaveMeButton skeleton, so initSkeletons must run before any
     * button is constructed.
     */
    public SkeletonResources buttonResources;
    public CollisionSpine collisionSpine;
    /**
     * Main panel, countdown timer and player-portrait skeletons; all three report animation
     * completion to this screen.
     */
    public SpineSkeleton mainSkeleton, timerSkeleton, buttonSkeleton;
    public Bone coinBone;
    /**
     * Set when the main close animation completes, and acted on at the start of the next onUpdate
     * rather than inside the animation callback.
     */
    public boolean closeRequested;
    /**
     * Top of the gameplay screen stack at entry, handed to resumeGame so a pending ScreenWarning
     * can be restored afterwards.
     */
    public Screen previousScreen;
    /**
     * Stays false until the main enter animation completes; until then the timer skeleton is
     * neither moved nor updated.
     */
    public boolean enterAnimDone;
    public Bone playerBone;
    public Bone timerBone;
    public Bone gemsCountBone;
    public Bone fruitsCountBone;
    /**
     * Only created in non-release builds; pressing it credits 500 fruits.
     */
    public GUIObject addFruitsButton;
    /**
     * SaveMeButton instances in the order buildButtons added them, rebuilt on each entry.
     */
    public ArrayList buttons;
    public boolean disposed = false;

    public ScreenSaveME(int id, GameView view) {
        super(id, view, "SaveMeScreen");
    }
    /**
     * Starts the non-looping sad entry animation on the player-GUI skeleton at the player bone;
     * its completion switches it to the sad idle loop.
     */
    private void resetButtonSkeleton()
    {
        buttonSkeleton.setAnimationLooped(sadEnterAnimId, false);
        buttonSkeleton.skeleton.setX(playerBone.getWorldX());
        buttonSkeleton.skeleton.setY(playerBone.getWorldY());
        buttonSkeleton.update();
        buttonSkeleton.update();
    }
    public static void reset()
    {

    }
    /**
     * Reads "fruits-gems", e.g. "100-1" gives fruitCost 100 and gemCost 1; input without a dash
     * throws ArrayIndexOutOfBoundsException and non-numeric parts throw NumberFormatException.
     */
    public static void parseCosts(String costStr, boolean flag )
    {
        showFreeOption=flag;
        String[] costStrArr=costStr.split("-");
        fruitCost=Integer.parseInt(costStrArr[0]);
        gemCost=Integer.parseInt(costStrArr[1]);
    }
    /**
     * Tests the debug button, then the option buttons, then the main skeleton's named boxes, so
     * one touch can trigger more than one of these.
     */
    @Override
    public void onPointerPressed(int pointerID, int x, int y) {
        if (addFruitsButton != null && addFruitsButton.contains(x, y)) {
            PlayerWallet.addCurrency(500.0f, 1);
        }
        // Name of the main-skeleton attachment under the pointer, used below to detect the close
        // box.
        String boxName = collisionSpine.attachmentNameOrEmpty(x, y);
        // Only the first button whose boxes contain the point plays its press animation; the
        // purchase happens later, when that animation completes.
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);

            if (button.hitTest(x, y)) {
                button.playPressAnimation();
                break;
            }
        }

        if (boxName.equals("freeAd")) {
        } else if (boxName.equals("cost")) {
        } else if (boxName.equals("closeBoundingBox")) {
            // Plays the main close animation and each button's close animation; the main one
            // completing sets closeRequested, which shuts the screen.
            Game.playSelectSound();
            mainSkeleton.setAnimation(closeButtonEventId, 1);
            for (int i = 0; i < buttons.size(); i++) {
                SaveMeButton button = (SaveMeButton) buttons.get(i);
                button.playIdleAnimation();
            }
        }
    }

    @Override
    public void onPointerReleased(int pointer, int x, int y) {

    }

    /**
     * Runs each frame; keeps button skeletons on their slot bones, scales the portrait by the
     * overlay fade, and refreshes collision bounds after the main skeleton moves.
     */
    @Override
    public void onUpdate() {
        // Returns before any skeleton update, so nothing is animated on the frame the close is
        // scheduled.
        if (closeRequested) {
            ViewGameplay.getInstance();
            ViewGameplay.scheduleScreenClose(this);
            ViewGameplay.getInstance().onFocus();
            closeRequested = false;
            return;
        }
        // Button skeletons follow the main skeleton's button bones, which move during the enter
        // and close animations.
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);
            button.updateSkin();
        }
        // The portrait grows and shrinks with the overlay fade value kept by ScreenLevelClearJA4.
        buttonSkeleton.skeleton.getRootBone().setScale(ScreenLevelClearJA4.overlayAlpha);
        buttonSkeleton.skeleton.setX(playerBone.getWorldX());
        buttonSkeleton.skeleton.setY(playerBone.getWorldY());
        buttonSkeleton.update();
        // The timer follows its bone only once the enter animation has finished.
        if (enterAnimDone) {
            timerSkeleton.skeleton.setPosition(timerBone.getWorldX(), timerBone.getWorldY());
            timerSkeleton.update();
        }
        mainSkeleton.update();
        // Bounds must follow the main skeleton update so hit tests in onPointerPressed match what
        // is drawn.
        collisionSpine.updateBounds();
    }

    @Override
    public void onViewEvent(String eventName) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    /**
     * Picks the options from costs, balances and showFreeOption, then assigns slots and poses each
     * skeleton. Example: fruitCost 100, gemCost 1, 50 fruits and 5 gems: the fruit option becomes
     * the ad button in slot 1, gems take slot 2, and no extra ad button is added.
     */
    public final void buildButtons() {
        buttons = new ArrayList();
        // currency type 1 is fruits, 0 is gems
        int balance = PlayerWallet.getBalance(1);
        int slot = 1;
        int gemsBalance = PlayerWallet.getBalance(0);
        boolean adOk = false;
        // With both costs zero and no free option, a single close-type button is the whole offer,
        // and it resumes play at no charge.
        if (fruitCost == 0 && gemCost == 0 && !showFreeOption) {
            SaveMeButton button = new SaveMeButton();
            button.init(closeButtonType, slot);
            buttons.add(button);
            button.setupSkeleton();
            return;
        }
        // A fruit option the player cannot afford is turned into the ad button, and adOk keeps a
        // second ad button from being added.
        if (fruitCost > 0) {
            SaveMeButton button = new SaveMeButton();
            button.init(fruitsButtonType, slot);
            if (balance < fruitCost) {
                button.init(freeButtonType, slot);
                buttons.add(button);
                adOk = true;
            } else {
                buttons.add(button);
            }
            slot++;
        }
        // An unaffordable gem option becomes the ad button only if none exists yet; otherwise it
        // is dropped and the slot counter stays put.
        if (gemCost > 0) {
            SaveMeButton button = new SaveMeButton();
            button.init(gemsButtonType, slot);
            if (gemsBalance < gemCost) {
                if (!adOk) {
                    button.init(freeButtonType, slot);
                    buttons.add(button);
                    slot++;
                    adOk = true;
                }
            } else {
                buttons.add(button);
                slot++;
            }
        }

        // Adds an ad button only when none was created above and ads are allowed.
        if (!adOk && showFreeOption) {
            SaveMeButton button = new SaveMeButton();
            button.init(freeButtonType, slot);
            buttons.add(button);
        }

        // Slots are renumbered from the final count; the slot chooses which "button" bone of the
        // main skeleton the button follows.
        if (buttons.size() == 1) {
            ((SaveMeButton) buttons.get(0)).setSlot(1);
        } else if (buttons.size() == 2) {
            ((SaveMeButton) buttons.get(0)).setSlot(1);
            ((SaveMeButton) buttons.get(1)).setSlot(2);
        } else if (buttons.size() == 3) {
            // Three buttons arise only when both currencies are affordable and the free option is
            // on, so all three lookups find a button.
            SaveMeButton buttonFruits = findButton(fruitsButtonType);
            buttonFruits.setSlot(1);
            SaveMeButton buttonGems = findButton(gemsButtonType);
            buttonGems.setSlot(2);
            SaveMeButton buttonFree = findButton(freeButtonType);
            buttonFree.setSlot(3);
        }
        // Posing must follow slot assignment because setupSkeleton looks up the bone for the final
        // slot.
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);
            button.setupSkeleton();
        }
    }

    /**
     * Reports that the offer was shown, with the level number and fruit balance; any exception is
     * caught and logged so analytics never interrupt entry.
     */
    public void sendImpressionAnalytics() {
        try {

            DictionaryKeyValue data = new DictionaryKeyValue();

            data.put("level", "" + LevelInfo.getCurrentLevel().getLevelNumber());
            data.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.sendEvent("saveMe_impression", data, false);
        } catch (Exception e) {
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }
    }

    /**
     * Returns the first button of the given type, or null if none was built.
     */
    public final SaveMeButton findButton(int buttonType) {
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);
            if (button.buttonType == buttonType) {
                return button;
            }
        }
        return null;
    }

    /**
     * One option button with its own skeleton and collision boxes, positioned on the main
     * skeleton's bone for its slot.
     */
    public class SaveMeButton implements AnimationEventListener {
        public SpineSkeleton skeleton;
        public int buttonType;
        public int slot;
        public Bone buttonBone;
        public Bone textBone;
        public String boxName;
        public CollisionSpine collision;

        /**
         * Any named attachment box under the point counts as a hit; an empty name means a miss.
         */
        public boolean hitTest(float x, float y) {
            String box = collision.attachmentNameOrEmpty(x, y);
            return !box.equals("");
        }

        /**
         * A finished press triggers the button's action and then loops the idle animation; a
         * finished entry goes straight to idle.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            if (animationId == getPressedAnimId()) {
                activate();
                skeleton.setAnimationLooped(getIdleAnimId(), true);
            } else if (animationId == getEnterAnimId()) {
                skeleton.setAnimationLooped(getIdleAnimId(), true);
            }
        }
        /**
         * Plays once; activate runs only when it completes, so the press animation is always seen
         * before the action.
         */
        public void playPressAnimation()
        {
            skeleton.setAnimationLooped(getPressedAnimId(), false);
            Game.playSelectSound();
        }

        /**
         * Checks the balance again at activation, since it may have changed after buildButtons
         * chose the options.
         */
        public void activate() {
            if (buttonType == freeButtonType) {
                triggerFreeAd(ScreenSaveME.this);
            } else if (buttonType == closeButtonType) {
                // The free continue logs a sink of 0 fruits so it is counted alongside paid
                // continues.
                resumeGame(getPreviousScreen(ScreenSaveME.this));
                ScoreManager.logCurrencySink("fruits", "saveMe", 0, "" + LevelInfo.getCurrentLevel().getLevelNumber());
            } else if (buttonType == fruitsButtonType) {
                // Currency 1 is fruits; the cost is spent before resuming, and a shortfall only
                // shows a dialog, leaving the screen open.
                int fruitsAvailable = PlayerWallet.getBalance(1);
                if (fruitsAvailable >= getFruitCost()) {
                    PlayerWallet.spendCurrency(getFruitCost(), 1);
                    resumeGame(getPreviousScreen(ScreenSaveME.this));
                    ScoreManager.logCurrencySink("fruits", "saveMe", getFruitCost(), "" + LevelInfo.getCurrentLevel().getLevelNumber());
                } else {
                    PlatformService.showDialogSimple("Insufficient fruits", "You don't have enough fruits!");
                }
            } else if (buttonType == gemsButtonType) {
                int gemsAvailable = PlayerWallet.getBalance(0);
                if (gemsAvailable >= getGemCost()) {
                    PlayerWallet.spendCurrency(getGemCost(), 0);
                    resumeGame(getPreviousScreen(ScreenSaveME.this));
                    ScoreManager.logCurrencySink("gems", "saveMe", getGemCost(), "" + LevelInfo.getCurrentLevel().getLevelNumber());
                } else {
                    PlatformService.showDialogSimple("Insufficient gems", "You don't have enough gems!");
                }
            }
        }

        /**
         * Draws the skeleton, its debug boxes, then the label on the text bone: the ad and close
         * types both read FREE, paid types show their cost after a prefix character.
         */
        public void render(PolygonSpriteBatch tempSpriteBatchD) {
            SpineSkeleton.renderSkeleton(tempSpriteBatchD, skeleton.skeleton);
            collision.debugDraw(tempSpriteBatchD, Point.ZERO);
            if (buttonType == freeButtonType) {
                Game.whiteBorderFont.drawString(tempSpriteBatchD, "  FREE", textBone);
            } else if (buttonType == closeButtonType) {
                Game.whiteBorderFont.drawString(tempSpriteBatchD, "FREE", textBone);
            } else if (buttonType == fruitsButtonType) {
                Game.whiteBorderFont.drawString(tempSpriteBatchD, "~ " + getFruitCost(), textBone);
            } else if (buttonType == gemsButtonType) {
                Game.whiteBorderFont.drawString(tempSpriteBatchD, "| " + getGemCost(), textBone);
            }
        }

        /**
         * Needs the outer screen's buttonResources to be loaded already.
         */
        public SaveMeButton() {
            skeleton = new SpineSkeleton(this, getButtonResources(ScreenSaveME.this));
            collision = new CollisionSpine(skeleton.skeleton);
        }

        /**
         * Sets type and slot only; a second call replaces both, which buildButtons uses to turn a
         * paid option into the ad button.
         */
        public void init(int buttonType, int slot) {
            this.slot = slot;
            this.buttonType = buttonType;
        }

        /**
         * Attaches the button to bone "button" plus its slot, e.g. slot 2 uses "button2", starts
         * the entry animation and syncs collision bounds to the new pose.
         */
        public void setupSkeleton() {
            buttonBone = getMainSkeleton(ScreenSaveME.this).skeleton.findBone("button" + slot);
            textBone = skeleton.skeleton.findBone("text2");
            boxName = "box2";
            skeleton.setAnimationLooped(getEnterAnimId(), false);
            skeleton.skeleton.setX(buttonBone.getWorldX());
            skeleton.skeleton.setY(buttonBone.getWorldY());
            skeleton.update();
            collision.updateBounds();
        }

        /**
         * Changes the slot only; the bone stays until setupSkeleton runs again.
         */
        public void setSlot(int slot) {
            this.slot = slot;
        }

        /**
         * Despite its name, plays the close animation once, as part of closing the screen.
         */
        public void playIdleAnimation() {
            skeleton.setAnimationLooped(getCloseAnimId(), false);
        }

        @Override
        public void animationEventOfSkeleton(int eventId, float skeletonAnimationTime, String audioPath) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

        }

        /**
         * Chooses plank colour and icon by type, then follows the slot bone; called every frame,
         * so the skin always reflects the current type.
         */
        public void updateSkin() {
            if (buttonType == freeButtonType) {
                skeleton.skeleton.setAttachment("plank2", "blue");
                skeleton.skeleton.setAttachment("icons2", "adIcon");
            } else if (buttonType == closeButtonType) {
                skeleton.skeleton.setAttachment("plank2", "blue");
                skeleton.skeleton.setAttachment("icons2", null);
            } else if (buttonType == fruitsButtonType) {
                skeleton.skeleton.setAttachment("plank2", "orange");
                skeleton.skeleton.setAttachment("icons2", null);
            } else if (buttonType == gemsButtonType) {
                skeleton.skeleton.setAttachment("plank2", "blue");
                skeleton.skeleton.setAttachment("icons2", null);
            }
            skeleton.skeleton.setX(buttonBone.getWorldX());
            skeleton.skeleton.setY(buttonBone.getWorldY());
            skeleton.update();
            collision.updateBounds();
        }
    }

    /**
     * Static accessors used by the inner button class to reach the screen's state and the
     * animation ids.
     */
    public static SkeletonResources getButtonResources(ScreenSaveME screenSaveME) {
        return screenSaveME.buttonResources;
    }

    public static SpineSkeleton getMainSkeleton(ScreenSaveME screenSaveME) {
        return screenSaveME.mainSkeleton;
    }

    public static int getEnterAnimId() {
        return enterButtonAnimId;
    }

    public static int getFruitCost() {
        return fruitCost;
    }

    public static int getGemCost() {
        return gemCost;
    }

    public static int getCloseAnimId() {
        return closeButtonAnimId;
    }

    /**
     * Routes the ad button to the screen, which shows a rewarded video or, in debug, resumes right
     * away.
     */
    public static void triggerFreeAd(ScreenSaveME screenSaveME) {
        screenSaveME.showSaveMeAd();
    }

    public static Screen getPreviousScreen(ScreenSaveME screenSaveME) {
        return screenSaveME.previousScreen;
    }

    public static int getPressedAnimId() {
        return pressedButtonAnimId;
    }

    public static int getIdleAnimId() {
        return idleButtonAnimId;
    }

    /**
     * Loads the main, timer, button and player-GUI skeletons and finds their bones; onEnter calls
     * it first because every later step uses these objects.
     */
    public void initSkeletons() {
        SkeletonResources mainSkeletonResources = new SkeletonResources("Images/GUI/SaveMe", 1.0f);
        buttonResources = new SkeletonResources("Images/GUI/SaveMe/saveMeButton_skeleton", 1.0f);

        mainSkeleton = new SpineSkeleton(this, mainSkeletonResources);
        // The panel is centred in design coordinates.
        mainSkeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.designHeight / 2.0f);

        collisionSpine = new CollisionSpine(mainSkeleton.skeleton);
        playerBone = mainSkeleton.skeleton.findBone("player");
        timerBone = mainSkeleton.skeleton.findBone("timer");

        SkeletonResources timerResources = new SkeletonResources("Images/GUI/saveMeTimer", 1.0f);
        timerSkeleton = new SpineSkeleton(this, timerResources);
        timerSkeleton.setAnimationByName("timer", 1);

        gemsCountBone = mainSkeleton.skeleton.findBone("gemsCount");
        fruitsCountBone = mainSkeleton.skeleton.findBone("fruitsCount");

        // The fruit cheat button exists only in non-release builds; onPointerPressed and paint
        // check it for null.
        if (!Game.isReleaseBuild) {
            addFruitsButton = GUIObject.createText(1, "ADD 500 FRUITS", 100, 200, 200, 50);
        }

        BitmapCacher.loadPlayerGui();
        // Loads the shared player-GUI skeleton held by BitmapCacher; disposeResources frees it on
        // exit, so each entry loads it again here.
        buttonSkeleton = new SpineSkeleton(this, BitmapCacher.playerGuiSkeleton);
        buttonSkeleton.skeleton.setPosition(GameManager.designWidth / 5.0f, GameManager.designHeight);
        buttonSkeleton.update();
    }

    /**
     * With Debug.enabled the ad is skipped and onAdClosed resumes at once; otherwise the ad SDK
     * calls back through the AdEventListener methods.
     */
    public final void showSaveMeAd() {
        if (Debug.enabled) {
            onAdClosed();
        } else {
            Game.showRewardedVideo("saveMeAd", this, "SaveMe");
        }
    }

    /**
     * Disables input, respawns every player at a computed spawn point, counts the continue on the
     * main player and in the profile, and sets the music state; closing the screen is left to the
     * caller.
     */
    public void resumeGame(Screen screen) {
        InputToGameMapper.setInputEnabled(false);

        // Every player is respawned, not only the one that died.
        Iterator i = ViewGameplay.playerQuery.getPlayers().iterator();
        while (i.hasNext()) {
            Player player = (Player) i.next();
            player.isRespawning = true;
            player.respawnAt(Respawner.computeSpawnInfo(player), true);
            player.animation.reset();
        }
        // Counted once per continue, whatever the payment method.
        ViewGameplay.getPlayer().saveMeCount++;
        PlayerProfile.recordSaveMe(1);
        // A pending warning screen is restored as the next screen; any other previous screen
        // clears nextScreen.
        if (screen instanceof ScreenWarning) {
            ViewGameplay.nextScreen = screen;
        } else {
            ViewGameplay.nextScreen = null;
        }
        // Level music paused in onEnter is resumed; otherwise the music started in onEnter is
        // stopped.
        if (MusicNode.musicLevelPlaying) {
            MusicManager.resume();
        } else {
            MusicManager.stopMusic();
        }
    }

    /**
     * Runs on exit and frees the skeletons, collision data, the shared player-GUI skeleton and
     * each button's skeleton and collision, nulling each so a repeated call skips them.
     */
    public void disposeResources() {
        if (addFruitsButton != null) addFruitsButton.deallocate();
        addFruitsButton = null;
        if (collisionSpine != null) collisionSpine.dispose();
        collisionSpine = null;
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        if (buttonSkeleton != null) {
            buttonSkeleton.dispose();
        }
        buttonSkeleton = null;
        // This skeleton lives in BitmapCacher, so clearing it there makes initSkeletons load it
        // again next time.
        if (BitmapCacher.playerGuiSkeleton != null) {
            BitmapCacher.playerGuiSkeleton.dispose();
        }
        BitmapCacher.playerGuiSkeleton = null;
        timerSkeleton = null;
        coinBone = null;
        // Button objects stay in the list but lose their skeletons, so they are unusable until
        // buildButtons runs again.
        if (buttons != null) {
            for (int i = 0; i < buttons.size(); i++) {
                SaveMeButton button = (SaveMeButton) buttons.get(i);
                if (button.collision != null) button.collision.dispose();
                button.collision = null;
                if (button.skeleton != null) button.skeleton.dispose();
                button.skeleton = null;
            }
        }
    }

    /**
     * Frees the screen's own skeletons before the base class teardown, with the flag guarding
     * against re-entry while it runs.
     */
    @Override
    public void dispose() {
        if (disposed)
            return;
        disposed = true;
        if (addFruitsButton != null) addFruitsButton.deallocate();
        addFruitsButton = null;
        if (collisionSpine != null) collisionSpine.dispose();
        collisionSpine = null;
        if (mainSkeleton != null) mainSkeleton.dispose();
        mainSkeleton = null;
        if (buttonSkeleton != null) {
            buttonSkeleton.dispose();
        }
        buttonSkeleton = null;
        if (timerSkeleton != null) {
            timerSkeleton.dispose();
        }
        timerSkeleton = null;
        coinBone = null;
        super.dispose();
        disposed = false;
    }

    /**
     * A rewarded ad removes ads and resumes play on the previous screen.
     */
    @Override
    public void onAdRewarded() {
        Game.removeAds();
        resumeGame(previousScreen);
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdLoaded() {

    }

    /**
     * Closing the ad, or the debug path from showSaveMeAd, also resumes play.
     */
    @Override
    public void onAdClosed() {
        resumeGame(previousScreen);
    }

    /**
     * Receives completion events from the main, timer and player-GUI skeletons and tells them
     * apart by animation id.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // When the countdown completes without a choice, the screen is scheduled to close and
        // gameplay regains focus.
        if (animationId == timerEventId) {
            ViewGameplay.getInstance();
            ViewGameplay.scheduleScreenClose(this);
            ViewGameplay.getInstance().onFocus();
        } else if (animationId == enterButtonEventId) {
            enterAnimDone = true;
            mainSkeleton.setAnimation(idleAnimId, -1);
        } else if (animationId == closeButtonEventId) {
            closeRequested = true;
        } else if (animationId == sadEnterAnimId) {
            buttonSkeleton.setAnimationLooped(sadIdleAnimId, true);
        }
    }

    /**
     * Order matters: skeletons first, then music and previous screen, then the button build, then
     * the main animations chosen by button count.
     */
    @Override
    public void onEnter() {
        initSkeletons();
        Game.isPauseOverlayShown = true;
        if (MusicNode.musicLevelPlaying) {
            MusicManager.pause();
        } else {
            MusicManager.play();
        }
        // Peeks without popping, so the stack is unchanged.
        previousScreen = (Screen) ViewGameplay.screenStack.peek();
        InputToGameMapper.setInputEnabled(true);
        SoundManager.stopAllSounds();
        // Editor and no-ads debug builds never offer the ad option.
        if(Game.isEditorBuild || Game.noAdsDebug)
        {
            showFreeOption=false;
        }
        coinBone = mainSkeleton.skeleton.findBone("coin");
        timerSkeleton.setAnimationByName("timer", 1);
        sendImpressionAnalytics();
        // Portrait setup needs playerBone, which initSkeletons sets.
        resetButtonSkeleton();
        buildButtons();
        int sz = buttons.size();
        // Animation names carry the button count as a prefix, e.g. two buttons use
        // "2button_enter", "2button_close" and "2button_idle".
        enterButtonEventId = PlatformService.getIdForName(sz + "button_enter");
        closeButtonEventId = PlatformService.getIdForName(sz + "button_close");
        idleAnimId= PlatformService.getIdForName(sz + "button_idle");
        mainSkeleton.setAnimation(enterButtonEventId, 1);
        mainSkeleton.update();
        mainSkeleton.update();
        collisionSpine.updateBounds();

        // Sets each button's skin and position before the first frame is drawn.
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);
            button.updateSkin();
            button.updateSkin();
        }

    }

    /**
     * Frees resources and clears the pause-overlay flag set in onEnter.
     */
    @Override
    public void onExit() {
        disposeResources();
        Game.isPauseOverlayShown = false;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void onResume() {

    }

    /**
     * Draws the level geometry behind the overlay.
     */
    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        PolygonMap.getInstance().paint2(polygonSpriteBatch);
    }

    /**
     * Draw order sets the layering: panel, timer, balances, debug boxes, buttons, then the
     * portrait skeleton on top.
     */
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch) {
        super.paint(polygonSpriteBatch);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, mainSkeleton.skeleton);
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, timerSkeleton.skeleton);
        // Balances are read from the wallet on every frame, so a purchase shows at once.
        int fruits = PlayerWallet.getBalance(1);
        Game.whiteBorderFont.drawString(polygonSpriteBatch, "" + Utility.formatCompact(fruits), fruitsCountBone);
        int gems = PlayerWallet.getBalance(0);
        Game.whiteBorderFont.drawString(polygonSpriteBatch, "" + Utility.formatCompact(gems), gemsCountBone);
        collisionSpine.debugDraw(polygonSpriteBatch, Point.ZERO);
        if (addFruitsButton != null) {
            addFruitsButton.draw(polygonSpriteBatch);
        }
        collisionSpine.debugDraw(polygonSpriteBatch, Point.ZERO);
        for (int i = 0; i < buttons.size(); i++) {
            SaveMeButton button = (SaveMeButton) buttons.get(i);
            button.render(polygonSpriteBatch);
        }
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, buttonSkeleton.skeleton);

        // In debug builds the current animation names of the portrait and panel skeletons are
        // drawn.
        if(Debug.enabled)
        {
            Game.blackWhiteFont.drawString(PlatformService.getHashedString(buttonSkeleton.animationId), polygonSpriteBatch,GameManager.designWidth/5.0f, GameManager.designHeight*0.2f, 255, 255, 255, 255, 0.5f);
            Game.blackWhiteFont.drawString(PlatformService.getHashedString(mainSkeleton.animationId), polygonSpriteBatch,GameManager.designWidth/2, GameManager.designHeight*0.95f, 255, 255, 255, 255, 0.5f);
        }

    }

    @Override
    public void onPointerDragged(int pointerID, int x, int y) {

    }

    @Override
    public void deallocate() {
    }

}
