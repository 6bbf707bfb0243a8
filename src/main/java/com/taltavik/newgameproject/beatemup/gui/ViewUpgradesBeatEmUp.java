/*
 * Runs an upgrades screen with three tabs (combos, special attacks and weapons) drawn over a live
 * gameplay preview. It switches the main Spine skeleton between tab animations and hit-tests taps
 * against that skeleton's attachments and against upgrade buttons placed on its bones. The
 * constructor either runs setup at once or hands it to a loading screen, and while activeScreen is
 * set, render, drawView, updateView and taps all go to that screen instead. A tap changes the
 * selected button and that tab's index and level fields, then resets the preview entities and asks
 * PlayerUpgradeViewController to show the matching move. updateView re-syncs the indices from the
 * selected buttons, moves arrows and indicators onto their bones each frame and drives the
 * purchase prompt, while back and plus taps play a one-shot animation whose completion callback
 * leaves the screen or opens a pack screen.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.beatemup.HelpActionListener;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenViewLoadingHelper;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.player.ButtonListener;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.inputmapping.AG2Action;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Listens for help keys, Spine animation callbacks and control-button presses; the help callbacks
 * fill controlButtons, which the button callbacks then step through one at a time.
 */
public class ViewUpgradesBeatEmUp extends GameView implements HelpActionListener, AnimationEventListener, GUIObjectEventListener, ButtonListener {

    public GameView parentView;
    /**
     * When true, setup runs in the constructor with no loading screen, and deallocate leaves
     * gameplayView alone.
     */
    public final boolean standalone;
    /**
     * String ids of the skeleton animations; the first three name the tabs and also serve as the
     * current-tab state, read back through skeleton.animationId, while the rest drive the
     * indicator skeletons.
     */
    public static final int weaponsAnim = PlatformService.getStringId("weapons");
    public static final int combosAnim = PlatformService.getStringId("combos");
    public static final int specialAttacksAnim = PlatformService.getStringId("specialattacks");
    public static final int idleAnim = PlatformService.getStringId("idle");
    public static final int interAnim = PlatformService.getStringId("inter");
    public static final int exclamationAnim = PlatformService.getStringId("exclamationMark");
    public static final int blankAnim = PlatformService.getStringId("blank");
    public ViewGameplay gameplayView;
    /**
     * loadingScreen is kept so it can be deallocated; activeScreen is what render, drawView,
     * updateView and pointerPressed hand everything to while it is non-null.
     */
    public Screen loadingScreen;
    public Screen activeScreen;

    /**
     * Position of the selected button inside weaponButtons, comboButtons and specialButtons;
     * syncIndices recomputes all three from the selected buttons at the start of every updateView.
     */
    public int weaponIndex = 0;
    public int comboIndex = 0;
    public int specialIndex = 0;

    /**
     * List order is both the order the yellow arrows step through and the level order:
     * comboButtons.get(level - 1) is the button for that level.
     */
    public ArrayList weaponButtons = new ArrayList();
    public ArrayList comboButtons = new ArrayList();
    public ArrayList specialButtons = new ArrayList();

    /**
     * Level shown on each tab; the refresh methods set the two inactive tabs to -999, the same
     * value these start with, and the active one to its clamped value.
     */
    public int comboLevel = -999;
    public int weaponLevel = -999;
    public int specialLevel = -999;

    /**
     * Tab animation to restore once the one-shot backClick or plusClick animation completes.
     */
    public int lastSkeletonAnim;

    public SpineSkeleton purchaseIndicatorSkeleton;

    public PlayerCard player1Card, player2Card, player3Card, player4Card;
    public WeaponButton throwingKnivesButton, machineGunButton, bazookaButton, gatlingGunButton, rocketLauncherButton,
            combo1Button, combo2Button, combo3Button, combo4Button,
            specialAttack1Button, specialAttack2Button, specialAttack3Button, specialAttack4Button;

    public WeaponButton selectedWeaponButton, selectedComboButton, selectedSpecialButton;

    /**
     * Buttons shown for the current help key; controlButtonIndex is the one the next press and
     * release act on.
     */
    public ArrayList controlButtons;
    public int controlButtonIndex;

    public ControlButtonUI basicButtonA, basicButtonB, basicButtonC;
    public ControlButtonUI shootButton;

    public Bone[] weaponBones;
    public Bone[] comboBones;
    public Bone[] specialAttackBones;

    public Bone backBone;

    /**
     * Set by the constructor and cleared by deallocate, so it refers to the most recently built
     * instance until then.
     */
    public static ViewUpgradesBeatEmUp instance = null;

    public CollisionSpine collision;

    public SpineSkeleton skeleton;

    public Bone rightBone;
    public Bone leftBone;
    /**
     * Setup-pose x of the right and left bones; updateView offsets these stored values by the
     * camera each frame rather than adding to the bones' own x.
     */
    public float rightArrowX;
    public float leftArrowX;

    public GUIObject yellowLeftArrowButton;
    public GUIObject yellowRightArrowButton;

    public Bone yellowArrowLeftBone;
    public Bone yellowArrowRightBone;

    public GUIObject whiteLeftArrowButton, whiteRightArrowButton;
    public Bone whiteArrowLeftBone, whiteArrowRightBone, coinBone;
    /**
     * Float x positions from buildButtonPositions, one per entry in controlButtons.
     */
    public ArrayList buttonXPositions;
    /**
     * Set by resetSelection and consumed by the next combo or special change in pointerPressed,
     * which then forces the selected button to match the level.
     */
    public boolean pendingSelectionReset;
    /**
     * Each becomes true the first time updateView starts the purchase prompt on that tab, so inter
     * plays only once per tab; the refresh methods also read two of them to hold back the
     * exclamation marks.
     */
    public boolean comboPromptShown;
    public boolean specialPromptShown;
    public boolean weaponPromptShown;
    public GameFont smallFont;
    public GameFont thoughtBubbleFont;
    public SpineSkeleton comboIndicatorSkeleton;
    public Bone arrow1Bone;
    public SpineSkeleton specialIndicatorSkeleton;
    public Bone arrow3Bone;
    /**
     * Scratch list reused each updateView to collect finished VFX before they are removed from
     * vfxList.
     */
    public ArrayList removableVfx;


    /**
     * Registers itself as the static instance before setup. With standalone false, setup is
     * wrapped in a Runnable given to the loading screen and activeScreen sends every frame and tap
     * there; otherwise setup runs right here. messageQueue is created after both paths.
     */
    public ViewUpgradesBeatEmUp(boolean standalone, GameView parentView, ViewGameplay viewGameplay) {
        this.viewId = 533;
        this.standalone = standalone;
        this.parentView = parentView;
        this.gameplayView = viewGameplay;
        instance = this;
        removableVfx = new ArrayList();

        if (!standalone) {
            activeScreen = loadingScreen = new ScreenViewLoadingHelper(new Runnable() {
                @Override
                public void run() {
                    setup();
                }
            }, this);
        }
        else{
            setup();
        }

        messageQueue = new MessageQueue();
        messageQueue.setFont(Game.titleFont);
    }

    /**
     * Returns count x positions spaced distance apart and centred on x. Odd count: x 700, distance
     * 100, count 3 gives 600, 700, 800. Even count: count 2 gives 650, 750, because the start
     * shifts back by half a gap. Count 0 yields an empty list.
     */
    public static ArrayList buildButtonPositions(float x, float distance, int count) {
        ArrayList temp = new ArrayList<>();

        float pos = 0;

        if (count % 2 == 0) {
            pos = (x - ((count * distance) / 2f) + (distance / 2f));
        } else {
            pos = (x - (((count - 1) * distance) / 2f));
        }

        for (int i = 0; i < count; i++) {
            temp.add(pos + (i * distance));
        }

        return temp;

    }

    /**
     * Builds everything the view draws: fonts, the gameplay preview (created only when none was
     * passed in), the upgrades skeleton and its collision shape, the anchor bones, the button
     * lists, arrows, control buttons, player cards and indicator skeletons, and finishes with
     * resetSelection. A font load failure is printed and setup continues with that font left null.
     */
    private void setup() {
        try {
            smallFont = new GameFont("fonts/blackNwhite_fontSmall/fonts");
            thoughtBubbleFont = new GameFont("fonts/thoughtBubbleBlack_Font/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LevelInfo.selectLevelById(0);

        if (gameplayView == null) {
            gameplayView = new ViewGameplay(true);
        }

        BitmapCacher.loadEnemyBullets(false);

        Bullet.initCustomBulletPool(20);

        SkeletonResources sr = new SkeletonResources("Images/GUI/upgradesScreen", 1f);
        skeleton = new SpineSkeleton(this, sr);
        // Starts on the combos tab; resetSelection at the end of setup relies on this to pick a
        // combo button.
        skeleton.setAnimation(combosAnim, -1);
        skeleton.skeleton.setPosition(GameManager.designWidth / 2f, GameManager.designHeight / 2f);

        collision = new CollisionSpine(skeleton.skeleton);

        // Bones are looked up by name, weapon1..weapon5, combo1..combo4 and
        // specialAttack1..specialAttack4, so the array lengths fix how many buttons each tab has.
        weaponBones = new Bone[5];
        for (int i = 0; i < weaponBones.length; i++) {
            weaponBones[i] = skeleton.skeleton.findBone("weapon" + (i + 1));
        }

        comboBones = new Bone[4];
        for (int i = 0; i < comboBones.length; i++) {
            comboBones[i] = skeleton.skeleton.findBone("combo" + (i + 1));
        }

        specialAttackBones = new Bone[4];
        for (int i = 0; i < specialAttackBones.length; i++) {
            specialAttackBones[i] = skeleton.skeleton.findBone("specialAttack" + (i + 1));
        }

        // The skeleton is updated before any button or arrow below reads a bone's world position.
        skeleton.update();
        skeleton.update();

        SkeletonResources buttonSR = new SkeletonResources("Images/GUI/upgradesScreen/upgradeButton", 1f);

        // Weapon buttons use the gun skin of the shared button resources; each is anchored to the
        // weapon bone at the same index.
        throwingKnivesButton = new WeaponButton(buttonSR, "gun", "throwingKnives", weaponBones[0], parentView);
        machineGunButton = new WeaponButton(buttonSR, "gun", "machineGun", weaponBones[1], parentView);
        bazookaButton = new WeaponButton(buttonSR, "gun", "bazooka", weaponBones[2], parentView);
        gatlingGunButton = new WeaponButton(buttonSR, "gun", "gatlingGun", weaponBones[3], parentView);
        rocketLauncherButton = new WeaponButton(buttonSR, "gun", "rocketLauncher", weaponBones[4], parentView);

        weaponButtons.add(throwingKnivesButton);
        weaponButtons.add(machineGunButton);
        weaponButtons.add(bazookaButton);
        weaponButtons.add(gatlingGunButton);
        weaponButtons.add(rocketLauncherButton);

        // Combo and special buttons use the upgradeButton skin; they are created interleaved but
        // added to their own lists in numeric order below.
        combo1Button = new WeaponButton(buttonSR, "upgradeButton", "combo1", comboBones[0], parentView);
        specialAttack1Button = new WeaponButton(buttonSR, "upgradeButton", "specialAttack1", specialAttackBones[0], parentView);
        combo2Button = new WeaponButton(buttonSR, "upgradeButton", "combo2", comboBones[1], parentView);
        specialAttack2Button = new WeaponButton(buttonSR, "upgradeButton", "specialAttack2", specialAttackBones[1], parentView);
        combo3Button = new WeaponButton(buttonSR, "upgradeButton", "combo3", comboBones[2], parentView);
        specialAttack3Button = new WeaponButton(buttonSR, "upgradeButton", "specialAttack3", specialAttackBones[2], parentView);
        combo4Button = new WeaponButton(buttonSR, "upgradeButton", "combo4", comboBones[3], parentView);
        specialAttack4Button = new WeaponButton(buttonSR, "upgradeButton", "specialAttack4", specialAttackBones[3], parentView);

        comboButtons.add(combo1Button);
        comboButtons.add(combo2Button);
        comboButtons.add(combo3Button);
        comboButtons.add(combo4Button);

        specialButtons.add(specialAttack1Button);
        specialButtons.add(specialAttack2Button);
        specialButtons.add(specialAttack3Button);
        specialButtons.add(specialAttack4Button);

        yellowArrowLeftBone = skeleton.skeleton.findBone("yellowarrow_left");
        yellowArrowRightBone = skeleton.skeleton.findBone("yellowarrow_right");

        whiteArrowLeftBone = skeleton.skeleton.findBone("whitearrow_left");
        whiteArrowRightBone = skeleton.skeleton.findBone("whitearrow_right");
        coinBone = skeleton.skeleton.findBone("coin");
        backBone = skeleton.skeleton.findBone("back");
        rightBone = skeleton.skeleton.findBone("right");
        leftBone = skeleton.skeleton.findBone("left");

        // Arrow buttons; each pair shares its two bitmaps
        Bitmap helpArrow = new Bitmap("Images/GUI/helpScreen/arrow.png");
        Bitmap helpArrowPressed = new Bitmap("Images/GUI/helpScreen/arrowPressed.png");
        // Frame 0 is the normal bitmap and frame 1 the pressed one; pointerPressed sets frameIndex
        // to 1 and pointerReleased sets it back to 0.
        yellowLeftArrowButton = GUIObject.createAnimated(0, (int) yellowArrowLeftBone.getWorldX(), (int) yellowArrowLeftBone.getWorldY(),
                new Bitmap[]{helpArrow, helpArrowPressed});

        yellowRightArrowButton = GUIObject.createAnimated(0, (int) yellowArrowRightBone.getWorldX(), (int) yellowArrowRightBone.getWorldY(),
                new Bitmap[]{helpArrow, helpArrowPressed}
        );

        Bitmap upgradeArrow = new Bitmap("Images/GUI/upgradesScreen/arrow.png");
        Bitmap upgradeArrowPressed = new Bitmap("Images/GUI/upgradesScreen/arrowPressed.png");
        whiteLeftArrowButton = GUIObject.createAnimated(0, (int) whiteArrowLeftBone.getWorldX(), (int) whiteArrowLeftBone.getWorldY(),
                new Bitmap[]{upgradeArrow, upgradeArrowPressed});

        whiteRightArrowButton = GUIObject.createAnimated(0, (int) whiteArrowRightBone.getWorldX(), (int) whiteArrowRightBone.getWorldY(),
                new Bitmap[]{upgradeArrow, upgradeArrowPressed}
        );

        // The three basic buttons are separate instances of the same attack skin so all three can
        // be drawn side by side; onHelpSelected sets their positions later.
        SkeletonResources SR = new SkeletonResources("Images/GUI/helpScreen/uiButtons", 0.8f);
        basicButtonA = new ControlButtonUI(SR, "attack", 0, 0);
        basicButtonB = new ControlButtonUI(SR, "attack", 0, 0);
        basicButtonC = new ControlButtonUI(SR, "attack", 0, 0);
        shootButton = new ControlButtonUI(SR, "shoot", 0, 0);
        controlButtons = new ArrayList();

        // The right and left bone values are stored once here; updateView adds and subtracts the
        // camera offset from these stored values each frame.
        skeleton.update();
        rightArrowX = rightBone.getX();
        leftArrowX = leftBone.getX();

        SkeletonResources cardSprite = new SkeletonResources("Images/GUI/upgradesScreen/playerSkinPanel", 1f);
        // Each card receives this view and is anchored to the player1..player4 bone.
        player1Card = new PlayerCard(this, "P1", "---", "Brad", 0, cardSprite, skeleton.skeleton.findBone("player1"));
        player2Card = new PlayerCard(this, "P2", "---", "Sasha",1000, cardSprite, skeleton.skeleton.findBone("player2"));
        player3Card = new PlayerCard(this, "P3", "playerskin3", "El Pancho", 0, cardSprite, skeleton.skeleton.findBone("player3"));
        player4Card = new PlayerCard(this, "P4", "playerskin4", "Drake", 0, cardSprite, skeleton.skeleton.findBone("player4"));

        // All three indicator skeletons share the upgrade arrow resources loaded here and start on
        // the blank animation, so nothing shows until updateView or a refresh method switches
        // them.
        BitmapCacher.loadUpgradeArrow();
        comboIndicatorSkeleton = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        comboIndicatorSkeleton.setAnimationLooped(blankAnim, true);

        purchaseIndicatorSkeleton = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        purchaseIndicatorSkeleton.setAnimationLooped(blankAnim, true);

        specialIndicatorSkeleton = new SpineSkeleton(this, BitmapCacher.upgradeArrowSkeleton);
        specialIndicatorSkeleton.setAnimationLooped(blankAnim, true);

        arrow1Bone = skeleton.skeleton.findBone("arrow1");
        arrow3Bone = skeleton.skeleton.findBone("arrow3");
        // With the skeleton on combosAnim, this selects the combo button for the next unbought
        // level and sets pendingSelectionReset.
        resetSelection();

        // On the loading path, onPause primes the combo preview, the upgrade-view registration and
        // the day and night switches once setup completes.
        if (!standalone) {
            onPause();
        }

    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    /**
     * Returns to the combos tab and rebuilds the preview: both controllers are cleared before the
     * basic combo is shown, the view registers with Player, the entities reset and the combo state
     * is recomputed before updateView positions everything.
     */
    @Override
    public void onPause() {

        skeleton.setAnimation(combosAnim, -1);

        PlayerHelpViewController.clear();
        PlayerUpgradeViewController.clear();

        PlayerUpgradeViewController.show(this, "basicCombo");
        Player.setUpgradeView(this);
        PolygonMap.getInstance().resetEntities();
        refreshComboState();
        updateView();

        // The casts expect the entity map to hold both switches as Switch_v2; the day switch is
        // turned off and the night switch on.
        Switch_v2 daySwitch = (Switch_v2) PolygonMap.entityMap.get("Switch_day");
        Switch_v2 nightSwitch = (Switch_v2) PolygonMap.entityMap.get("Switch_night");

        daySwitch.deactivate();
        nightSwitch.activate();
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
    public void render(PolygonSpriteBatch polygonSpriteBatch, float v) {

        if (activeScreen != null) {
            activeScreen.render(polygonSpriteBatch);
            return;
        }

        // The -500 y offset applies only while gameplayView renders and is set back to 0
        // afterwards, so nothing else drawn through PolygonMap inherits it.
        PolygonMap.getInstance().setOffsetY(-500);
        gameplayView.render(polygonSpriteBatch, v);
        PolygonMap.getInstance().setOffsetY(0);

    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    /**
     * Draw order sets the layering: gameplay preview, upgrades skeleton, control buttons, upgrade
     * buttons, player cards, arrows, coin balance, indicators, tutorial, messages, and VFX on top.
     */
    @Override
    public void drawView(PolygonSpriteBatch polygonSpriteBatch) {

        if (activeScreen != null) {
            activeScreen.drawView(polygonSpriteBatch);
            return;
        }

        gameplayView.drawView(polygonSpriteBatch);

        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);


        for (int i = 0; i < controlButtons.size(); i++) {
            ((ControlButtonUI) controlButtons.get(i)).render(polygonSpriteBatch);
        }

        bazookaButton.render(polygonSpriteBatch);
        machineGunButton.render(polygonSpriteBatch);
        gatlingGunButton.render(polygonSpriteBatch);
        rocketLauncherButton.render(polygonSpriteBatch);
        throwingKnivesButton.render(polygonSpriteBatch);

        combo1Button.render(polygonSpriteBatch);
        combo2Button.render(polygonSpriteBatch);
        combo3Button.render(polygonSpriteBatch);
        combo4Button.render(polygonSpriteBatch);

        specialAttack1Button.render(polygonSpriteBatch);
        specialAttack2Button.render(polygonSpriteBatch);
        specialAttack3Button.render(polygonSpriteBatch);
        specialAttack4Button.render(polygonSpriteBatch);

        player1Card.render(polygonSpriteBatch);
        player2Card.render(polygonSpriteBatch);
        player3Card.render(polygonSpriteBatch);
        player4Card.render(polygonSpriteBatch);

        // Each arrow pair shares one bitmap, so one side of each pair is mirrored with an x scale
        // of -1; the yellow pair mirrors the right arrow and the white pair mirrors the left.
        yellowLeftArrowButton.drawScaled(polygonSpriteBatch, 1, 1);
        yellowRightArrowButton.drawScaled(polygonSpriteBatch, -1, 1);

        whiteLeftArrowButton.drawScaled(polygonSpriteBatch, -1, 1);
        whiteRightArrowButton.drawScaled(polygonSpriteBatch, 1, 1);

        // Player 1's wallet balance, shortened by Utility.formatCompact, is drawn at the coin
        // bone.
        smallFont.drawAtBone(polygonSpriteBatch, "" + Utility.formatCompact(PlayerWallet.getBalance(1)), coinBone);

        // On the combos tab both indicators may show; the special tab shows only
        // specialIndicatorSkeleton and the weapons tab only comboIndicatorSkeleton. Each is gated
        // on affordability checked every frame, while the refresh methods choose its animation.
        if (skeleton.animationId == combosAnim) {
            if (canAffordCombo()) {
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, comboIndicatorSkeleton.skeleton);
            }

            if (canAffordWeapon()) {
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, specialIndicatorSkeleton.skeleton);
            }

        } else if (skeleton.animationId == specialAttacksAnim) {
            if (canAffordWeapon()) {
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, specialIndicatorSkeleton.skeleton);
            }

        } else if (skeleton.animationId == weaponsAnim) {
            if (canAffordCombo()) {
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, comboIndicatorSkeleton.skeleton);
            }

        }

        // Always drawn; updateView switches it to the blank animation when there is nothing to
        // prompt.
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, purchaseIndicatorSkeleton.skeleton);

        TutorialManager.getInstance().paintTutorial(polygonSpriteBatch);

        messageQueue.paintMessages(polygonSpriteBatch, Point.ZERO);

        // Each AdditiveVFX draws its own Spine skeleton at the origin; updateView prunes vfxList.
        for (int i = 0; i < vfxList.size(); i++) {
            SpineSkeleton.renderAtPointOptimized(polygonSpriteBatch, ((AdditiveVFX) vfxList.get(i)).gameObject.animation.spineSkeleton.skeleton, Point.ZERO, true);
        }
        // Puts the batch back to standard source-alpha blending after the VFX loop, so whatever
        // draws next starts from that state.
        polygonSpriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {

    }

    /**
     * Handles a press, not a release. While the tutorial has a target, only the tutorial path runs
     * and every tap returns from it. Otherwise a loading screen takes the tap if one is active; if
     * not, the tap goes to the player cards, the tab boxes, the active tab's buttons and arrows,
     * and finally the back and plus boxes.
     */
    @Override
    public void pointerPressed(int pointerId, int x, int y) {

        if (TutorialManager.getInstance().hasActiveTarget()) {
            // During the purchase tutorial only the back box responds: the tutorial pointer moves
            // to the parent's play button, which needs parentView to be a ViewMenuBeatEmUp, and
            // backClick plays once; its completion callback then leaves the view.
            if (TutorialManager.getInstance().isPurchaseTutShown()) {
                String name = collision.attachmentNameOrEmpty(x, y);
                if (name.equalsIgnoreCase("backBox")) {
                    if (skeleton.animationId != PlatformService.getStringId("backClick")) {
                        TutorialManager.getInstance().attachTo(null, TutorialManager.blankAnimation);
                        TutorialManager.getInstance().attachTo(((ViewMenuBeatEmUp) parentView).playButtonBone, TutorialManager.idleAnimation);
                        lastSkeletonAnim = skeleton.animationId;
                        skeleton.setAnimationLooped(PlatformService.getStringId("backClick"), false);

                    }
                }
                return;
            } else {
                // Outside the purchase tutorial, the combo tutorial first accepts only the right
                // white arrow, and then only the combo 2 button once comboLevel reaches 2.
                if (comboLevel == 2) {
                    if (combo2Button.contains(x, y)) {
                        combo2Button.onClick();
                        return;
                    }
                } else {
                    if (whiteRightArrowButton.contains(x, y)) {

                        int maxCombo = ViewGameplay.getInstance().getMaxComboLevel();

                        boolean changed = false;
                        if (whiteRightArrowButton.contains(x, y)) {
                            Game.playClickSound();
                            whiteRightArrowButton.frameIndex = 1;

                            // changed is read before the increment, so a tap already at the
                            // maximum changes nothing. Example: maxCombo 4 and comboLevel 1 give
                            // changed true and comboLevel 2; at comboLevel 4 they give changed
                            // false and 5, clamped back to 4.
                            changed = comboLevel != maxCombo;
                            comboLevel++;
                        }

                        if (comboLevel < 1) {
                            comboLevel = 1;
                        } else if (comboLevel > maxCombo) {
                            comboLevel = maxCombo;
                        }

                        if (changed) {
                            PolygonMap.getInstance().resetEntities();
                            PlayerUpgradeViewController.clear();
                            PlayerUpgradeViewController.show(this, "basicCombo");

                        }

                        // The gameplay combo level is set on every right-arrow tap, whether or not
                        // the level changed.
                        ViewGameplay.getInstance().setComboLevel(comboLevel, false);

                        // The tutorial pointer moves to the second combo bone, matching the
                        // comboLevel 2 branch that handles the next tap.
                        TutorialManager.getInstance().attachTo(comboBones[1], TutorialManager.idleAnimation);
                    }
                }

                return;
            }
        } else {
            if (activeScreen != null) {
                // The loading screen receives the press through onKeyUp.
                activeScreen.onKeyUp(pointerId, x, y);
                return;
            }

            // The cards are offered every tap, whatever else the tap hits.
            player1Card.onTouch(x, y);
            player2Card.onTouch(x, y);
            player3Card.onTouch(x, y);
            player4Card.onTouch(x, y);

            // A tab switches only when the tapped tab isn't already active, so a repeat tap
            // neither clicks nor reselects.
            String name = collision.attachmentNameOrEmpty(x, y);
            if (name.equalsIgnoreCase("specialAttacksBox")) {
                if (skeleton.animationId != specialAttacksAnim) {
                    Game.playClickSound();
                    refreshSpecialState();
                    selectSpecialButton();
                    skeleton.setAnimation(specialAttacksAnim, -1);
                }
            }

            if (name.equalsIgnoreCase("combosBox")) {
                if (skeleton.animationId != combosAnim) {
                    Game.playClickSound();
                    refreshComboState();
                    selectComboButton();
                    skeleton.setAnimation(combosAnim, -1);
                }

            }

            if (name.equalsIgnoreCase("weaponsBox")) {
                if (skeleton.animationId != weaponsAnim) {
                    Game.playClickSound();
                    // selectWeaponButton runs before refreshWeaponState because refreshWeaponState
                    // reads selectedWeaponButton's upgrade name.
                    selectWeaponButton();
                    refreshWeaponState();
                    selectWeaponButton();
                    skeleton.setAnimation(weaponsAnim, -1);

                }
            }


            // The tab is read after the switches above, so a tap that changed tabs is also tested
            // against the new tab's buttons.
            if (skeleton.animationId == weaponsAnim) {
                if (throwingKnivesButton.contains(x, y)) {
                    setSelectedWeapon(throwingKnivesButton);
                    throwingKnivesButton.onClick();

                } else if (bazookaButton.contains(x, y)) {
                    setSelectedWeapon(bazookaButton);
                    bazookaButton.onClick();

                } else if (rocketLauncherButton.contains(x, y)) {
                    setSelectedWeapon(rocketLauncherButton);
                    rocketLauncherButton.onClick();

                } else if (gatlingGunButton.contains(x, y)) {
                    setSelectedWeapon(gatlingGunButton);
                    gatlingGunButton.onClick();

                } else if (machineGunButton.contains(x, y)) {
                    setSelectedWeapon(machineGunButton);
                    machineGunButton.onClick();

                } else {
                    // When no weapon button was hit, the yellow arrows step weaponIndex, which is
                    // clamped to 0..4 (weaponButtons.size() - 1). The button at that index is
                    // selected even if neither arrow was hit; setSelectedWeapon ignores a button
                    // that is already selected.
                    if (yellowLeftArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        yellowLeftArrowButton.frameIndex = 1;
                        weaponIndex--;

                    } else if (yellowRightArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        yellowRightArrowButton.frameIndex = 1;
                        weaponIndex++;
                    }

                    if (weaponIndex < 0) {
                        weaponIndex = 0;
                    } else if (weaponIndex > weaponButtons.size() - 1) {
                        weaponIndex = weaponButtons.size() - 1;
                    }


                    setSelectedWeapon((WeaponButton) weaponButtons.get(weaponIndex));

                    //to limit the weapon level
                    int maxLevel = PowerUpManager.getLevelCount(selectedWeaponButton.upgradeName);


                    // weaponLevelChanged is judged before the step, and the level is then clamped
                    // to 1..maxLevel. Example: maxLevel 3 and weaponLevel 3 with the right arrow
                    // give changed false and 4, clamped to 3, so nothing is reapplied.
                    boolean weaponLevelChanged = false;
                    if (whiteLeftArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        whiteLeftArrowButton.frameIndex = 1;
                        weaponLevelChanged = weaponLevel != 1;
                        weaponLevel--;

                    } else if (whiteRightArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        whiteRightArrowButton.frameIndex = 1;
                        weaponLevelChanged = weaponLevel != maxLevel;
                        weaponLevel++;
                    }

                    if (weaponLevel < 1) {
                        weaponLevel = 1;

                    } else if (weaponLevel > maxLevel) {
                        weaponLevel = maxLevel;
                    }

                    // Only a real level change reapplies the power-up, refreshes the button
                    // animation and resets the preview entities.
                    if (weaponLevelChanged) {

                        WeaponButton.applyPowerUp(selectedWeaponButton.upgradeName, true);
                        selectedWeaponButton.refreshAnim();
                        PolygonMap.getInstance().resetEntities();
                    }
                }
            } else if (skeleton.animationId == combosAnim) {

                // a tapped button or an arrow step reloads the combo preview
                boolean changed = true;
                if (combo1Button.contains(x, y)) {

                    setSelectedCombo(combo1Button);

                    combo1Button.onClick();

                } else if (combo2Button.contains(x, y)) {

                    setSelectedCombo(combo2Button);

                    combo2Button.onClick();

                } else if (combo3Button.contains(x, y)) {

                    setSelectedCombo(combo3Button);

                    combo3Button.onClick();

                } else if (combo4Button.contains(x, y)) {

                    setSelectedCombo(combo4Button);

                    combo4Button.onClick();

                } else {
                    // Reaching here means no combo button was hit, so only an arrow tap counts as
                    // a change.
                    changed = false;
                    if (yellowLeftArrowButton.contains(x, y)) {

                        Game.playClickSound();
                        yellowLeftArrowButton.frameIndex = 1;

                        comboIndex--;
                        changed = true;

                    } else if (yellowRightArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        yellowRightArrowButton.frameIndex = 1;
                        comboIndex++;
                        changed = true;
                    }

                    if (comboIndex < 0) {
                        comboIndex = 0;

                    } else if (comboIndex > comboButtons.size() - 1) {
                        comboIndex = comboButtons.size() - 1;
                    }

                    setSelectedCombo((WeaponButton) comboButtons.get(comboIndex));
                }

                if (changed) {
                    // syncIndices takes comboIndex from the button just selected, and comboLevel
                    // follows as index + 1, replacing the value that setSelectedCombo's refresh
                    // wrote.
                    syncIndices();

                    comboLevel = comboIndex + 1;

                    PolygonMap.getInstance().resetEntities();
                    PlayerUpgradeViewController.clear();

                    // After a resetSelection, the first change forces the selected button to the
                    // one for comboLevel; later changes take the level back from whichever button
                    // is selected. Example: comboIndex 1 and a left arrow give index 0,
                    // combo1Button selected and comboLevel 1.
                    if (pendingSelectionReset) {
                        pendingSelectionReset = false;
                        selectedComboButton = (WeaponButton) comboButtons.get(comboLevel - 1);
                    } else {
                        comboIndex = comboButtons.indexOf(selectedComboButton);
                        comboLevel = comboIndex + 1;
                    }

                    ViewGameplay.getInstance().setComboLevel(comboLevel, false);
                    PlayerUpgradeViewController.show(this, "basicCombo");

                }


            } else if (skeleton.animationId == specialAttacksAnim) {

                // a tapped button or an arrow step reloads the special attack preview
                boolean changed = true;
                if (specialAttack1Button.contains(x, y)) {
                    setSelectedSpecial(specialAttack1Button);
                    specialAttack1Button.onClick();

                } else if (specialAttack2Button.contains(x, y)) {
                    setSelectedSpecial(specialAttack2Button);
                    specialAttack2Button.onClick();

                } else if (specialAttack3Button.contains(x, y)) {
                    setSelectedSpecial(specialAttack3Button);
                    specialAttack3Button.onClick();

                } else if (specialAttack4Button.contains(x, y)) {
                    setSelectedSpecial(specialAttack4Button);
                    specialAttack4Button.onClick();

                } else {
                    // As on the combos tab, when no button was tapped only an arrow hit counts as
                    // a change.
                    changed = false;
                    if (yellowLeftArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        yellowLeftArrowButton.frameIndex = 1;
                        specialIndex--;
                        changed = true;

                    } else if (yellowRightArrowButton.contains(x, y)) {
                        Game.playClickSound();
                        yellowRightArrowButton.frameIndex = 1;
                        specialIndex++;
                        changed = true;
                    }

                    if (specialIndex < 0) {
                        specialIndex = 0;

                    } else if (specialIndex > specialButtons.size() - 1) {
                        specialIndex = specialButtons.size() - 1;
                    }

                    setSelectedSpecial((WeaponButton) specialButtons.get(specialIndex));
                }


                if (changed) {

                    // Same sequence as the combos tab: the index comes from the selected button,
                    // the level is index + 1, pendingSelectionReset is handled once, and the
                    // special attack preview is shown.
                    syncIndices();

                    specialLevel = specialIndex + 1;

                    PolygonMap.getInstance().resetEntities();
                    PlayerUpgradeViewController.clear();


                    if (pendingSelectionReset) {
                        pendingSelectionReset = false;
                        selectedSpecialButton = (WeaponButton) specialButtons.get(specialLevel - 1);
                    } else {
                        specialIndex = specialButtons.indexOf(selectedSpecialButton);
                        specialLevel = specialIndex + 1;
                    }

                    ViewGameplay.getInstance().setSpecialAttackLevel(specialLevel, false);
                    PlayerUpgradeViewController.show(this, "specialAttack");

                }
            }

            // The attachment name is looked up again after the tab handling. Back and plus start
            // their one-shot animation only when it isn't already playing, and they remember the
            // tab to return to; only plus plays the click sound here.
            name = collision.attachmentNameOrEmpty(x, y);

            if (name.equalsIgnoreCase("backBox")) {
                if (skeleton.animationId != PlatformService.getStringId("backClick")) {
                    lastSkeletonAnim = skeleton.animationId;
                    skeleton.setAnimationLooped(PlatformService.getStringId("backClick"), false);

                }
            } else if (name.equalsIgnoreCase("plusBox")) {

                if(skeleton.animationId != PlatformService.getStringId("plusClick")) {
                    Game.playClickSound();
                    lastSkeletonAnim = skeleton.animationId;
                    skeleton.setAnimationLooped(PlatformService.getStringId("plusClick"), false);
                }

            }

        }

    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // Any release returns all four arrows to frame 0, undoing the pressed frame set
        // when they were tapped.
        whiteLeftArrowButton.frameIndex = 0;
        whiteRightArrowButton.frameIndex = 0;
        yellowLeftArrowButton.frameIndex = 0;
        yellowRightArrowButton.frameIndex = 0;
    }

    @Override
    public void onDispose() {

    }

    /**
     * Rebuilds the on-screen control buttons for a help key: three attack buttons for basicCombo,
     * one shoot button for shoot, one attack button for specialAttack. An unrecognised key keeps
     * the previous list and positions. controlButtonIndex restarts at 0 so presses begin at the
     * first button.
     */
    @Override
    public void onHelpSelected(String helpKey) {
        if (helpKey.equalsIgnoreCase("basicCombo")) {
            controlButtonIndex = 0;
            controlButtons.clear();
            controlButtons.add(basicButtonA);
            controlButtons.add(basicButtonB);
            controlButtons.add(basicButtonC);


            buttonXPositions = buildButtonPositions(GameManager.designWidth * 0.7f, 100f, 3);
        } else if (helpKey.equalsIgnoreCase("shoot")) {
            controlButtonIndex = 0;
            controlButtons.clear();
            controlButtons.add(shootButton);

            buttonXPositions = buildButtonPositions(GameManager.designWidth * 0.7f, 100f, 1);

        } else if (helpKey.equalsIgnoreCase("specialAttack")) {
            controlButtonIndex = 0;
            controlButtons.clear();

            controlButtons.add(basicButtonA);

            buttonXPositions = buildButtonPositions(GameManager.designWidth * 0.7f, 100f, 1);
        }

        // Buttons are placed along x at 0.7 of GameManager.designWidth and along y at 0.68 of
        // GameManager.designHeight. buttonXPositions must hold at least as many entries as
        // controlButtons.
        for (int i = 0; i < controlButtons.size(); i++) {
            ((ControlButtonUI) controlButtons.get(i)).setPosition((Float) buttonXPositions.get(i), GameManager.designHeight * 0.68f);
        }


        for (int i = 0; i < controlButtons.size(); i++) {
            ((ControlButtonUI) controlButtons.get(i)).update();
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String data) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    /**
     * When backClick completes, the tab animation is restored, the view unregisters from Player,
     * and then either the parent regains focus or, with no parent, view 508 is pushed. When
     * plusClick completes, the tab animation is restored and the parent's pack screen opens, but
     * only when there is a parent.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        if (animationId == PlatformService.getStringId("backClick")) {
            skeleton.setAnimationLooped(lastSkeletonAnim, true);
            Player.setUpgradeView(null);
            if (parentView != null) {
                parentView.onFocus();
            } else {
                Game.pushView(508);
            }
        }
        else if(animationId == PlatformService.getStringId("plusClick")){
            skeleton.setAnimationLooped(lastSkeletonAnim, true);
            if (parentView != null) {
                parentView.showPackScreen("UpgradeViewPlus");
            }
        }
    }

    /**
     * Releases what this view owns and clears the static instance. The gameplay preview is
     * deallocated only when not standalone, and the null checks let this run even if setup has not
     * run yet.
     */
    @Override
    public void deallocate() {
        instance = null;

        if (loadingScreen != null) {
            loadingScreen.deallocate();
        }
        loadingScreen = null;

        if (!standalone) {
            if (gameplayView != null) {
                gameplayView.deallocate();
            }
            gameplayView = null;
        }
        weaponBones = null;

        if (controlButtons != null) {
            controlButtons.clear();
        }
        controlButtons = null;

        if (skeleton != null) {
            skeleton.dispose();
        }
        skeleton = null;

        if (collision != null) {
            collision.deallocate();
        }
        collision = null;

        if (yellowLeftArrowButton != null) {
            yellowLeftArrowButton.deallocate();
        }
        yellowLeftArrowButton = null;

        if (yellowRightArrowButton != null) {
            yellowRightArrowButton.deallocate();
        }
        yellowRightArrowButton = null;

        if (whiteLeftArrowButton != null) {
            whiteLeftArrowButton.deallocate();
        }
        whiteLeftArrowButton = null;

        if (whiteRightArrowButton != null) {
            whiteRightArrowButton.deallocate();
        }
        whiteRightArrowButton = null;

        yellowArrowLeftBone = null;
        yellowArrowRightBone = null;

        if (basicButtonA != null) {
            basicButtonA.deallocate();
        }
        basicButtonA = null;

        if (basicButtonB != null) {
            basicButtonB.deallocate();
        }
        basicButtonB = null;

        if (basicButtonC != null) {
            basicButtonC.deallocate();
        }
        basicButtonC = null;

        if (shootButton != null) {
            shootButton.deallocate();
        }
        shootButton = null;

        if (combo1Button != null) {
            combo1Button.deallocate();
        }
        combo1Button = null;

        parentView = null;
        activeScreen = null;

        selectedWeaponButton = null;

        if (thoughtBubbleFont != null) {
            thoughtBubbleFont.dispose();
        }
        thoughtBubbleFont = null;

        if (smallFont != null) {
            smallFont.dispose();
        }
        smallFont = null;
    }

    /**
     * Per-frame update. syncIndices runs first so every branch below sees indices that match the
     * selected buttons. Then come the skeleton and collision bounds, the camera-shifted side
     * bones, the gameplay preview and controller, all buttons and cards, the indicators and
     * arrows, the purchase prompt, arrow hiding, control buttons, messages and VFX.
     */
    @Override
    public void updateView() {

        if (activeScreen != null) {
            activeScreen.updateView();
            return;
        }

        syncIndices();

        skeleton.update();
        collision.updateBounds();
        // The two bones move in opposite directions from their stored x. Example: rightArrowX 300,
        // leftArrowX 100 and cameraOffsetX 20 give right 280 and left 120.
        rightBone.setX(rightArrowX - GameManager.cameraOffsetX);
        leftBone.setX(leftArrowX + GameManager.cameraOffsetX);
        gameplayView.updateView();

        PlayerUpgradeViewController.update();

        bazookaButton.update();
        machineGunButton.update();
        gatlingGunButton.update();
        rocketLauncherButton.update();
        throwingKnivesButton.update();

        combo1Button.update();
        combo2Button.update();
        combo3Button.update();
        combo4Button.update();

        specialAttack1Button.update();
        specialAttack2Button.update();
        specialAttack3Button.update();
        specialAttack4Button.update();

        player1Card.update();
        player2Card.update();
        player3Card.update();
        player4Card.update();

        comboIndicatorSkeleton.update();
        // The indicators follow the arrow1 and arrow3 bones, whose world positions come from the
        // skeleton update above.
        comboIndicatorSkeleton.skeleton.setPosition(arrow1Bone.getWorldX(), arrow1Bone.getWorldY());

        specialIndicatorSkeleton.update();
        specialIndicatorSkeleton.skeleton.setPosition(arrow3Bone.getWorldX(), arrow3Bone.getWorldY());

        yellowLeftArrowButton.update();
        yellowRightArrowButton.update();

        // The arrows are put back on their bones every frame, which undoes the (9999, 9999)
        // parking applied further down in the previous frame.
        yellowLeftArrowButton.setPosition(yellowArrowLeftBone.getWorldX(), yellowArrowLeftBone.getWorldY());
        yellowRightArrowButton.setPosition(yellowArrowRightBone.getWorldX(), yellowArrowRightBone.getWorldY());

        whiteLeftArrowButton.update();
        whiteRightArrowButton.update();
        whiteLeftArrowButton.setPosition(whiteArrowLeftBone.getWorldX(), whiteArrowLeftBone.getWorldY());
        whiteRightArrowButton.setPosition(whiteArrowRightBone.getWorldX(), whiteArrowRightBone.getWorldY());

        // Purchase prompt for the active tab, placed on the selected button's anchor bone. When
        // that button is purchasable and player 1 can pay its cost, the first time on each tab
        // plays inter once and queues idle. After that, idle is restored only if something else is
        // playing, so inter is not cut short. Otherwise the prompt switches to blank.
        if (skeleton.animationId == combosAnim) {
            if (selectedComboButton != null) {

                purchaseIndicatorSkeleton.skeleton.setPosition(selectedComboButton.anchorBone.getWorldX(), selectedComboButton.anchorBone.getWorldY());
                if (selectedComboButton.upgradeState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedComboButton.getUpgradeCost()) {
                    if (!comboPromptShown) {
                        comboPromptShown = true;
                        purchaseIndicatorSkeleton.setAnimationQueued(interAnim, false, idleAnim);
                    } else if (purchaseIndicatorSkeleton.animationId != interAnim && purchaseIndicatorSkeleton.animationId != idleAnim) {
                        purchaseIndicatorSkeleton.setAnimationLooped(idleAnim, true);
                    }
                } else {
                    purchaseIndicatorSkeleton.setAnimationLooped(blankAnim, true);
                }
            }

        } else if (skeleton.animationId == specialAttacksAnim) {
            if (selectedSpecialButton != null) {

                purchaseIndicatorSkeleton.skeleton.setPosition(selectedSpecialButton.anchorBone.getWorldX(), selectedSpecialButton.anchorBone.getWorldY());
                if (selectedSpecialButton.upgradeState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedSpecialButton.getUpgradeCost()) {
                    if (!specialPromptShown) {
                        specialPromptShown = true;
                        purchaseIndicatorSkeleton.setAnimationQueued(interAnim, false, idleAnim);
                    } else if (purchaseIndicatorSkeleton.animationId != interAnim && purchaseIndicatorSkeleton.animationId != idleAnim) {
                        purchaseIndicatorSkeleton.setAnimationLooped(idleAnim, true);
                    }
                } else {
                    purchaseIndicatorSkeleton.setAnimationLooped(blankAnim, true);
                }
            }


        } else if (skeleton.animationId == weaponsAnim) {
            if (selectedWeaponButton != null) {

                purchaseIndicatorSkeleton.skeleton.setPosition(selectedWeaponButton.anchorBone.getWorldX(), selectedWeaponButton.anchorBone.getWorldY());
                if (selectedWeaponButton.upgradeState == WeaponButton.state.purchasable && PlayerWallet.getBalance(1) >= selectedWeaponButton.getUpgradeCost()) {
                    if (!weaponPromptShown) {
                        weaponPromptShown = true;
                        purchaseIndicatorSkeleton.setAnimationQueued(interAnim, false, idleAnim);
                    } else if (purchaseIndicatorSkeleton.animationId != interAnim && purchaseIndicatorSkeleton.animationId != idleAnim) {
                        purchaseIndicatorSkeleton.setAnimationLooped(idleAnim, true);
                    }
                } else {
                    purchaseIndicatorSkeleton.setAnimationLooped(blankAnim, true);
                }
            }
        }

        purchaseIndicatorSkeleton.update();

        // Parks a white arrow at (9999, 9999) when the active tab's level is at an end: the left
        // one at level 1, the right one at or above the maximum. The checks are else-if, so at
        // most one arrow is parked per frame.
        if (skeleton.animationId == weaponsAnim) {
            int maxLevel = PowerUpManager.getLevelCount(selectedWeaponButton.upgradeName);
            if (weaponLevel == 1) {
                whiteLeftArrowButton.setPosition(9999, 9999);
            } else if (weaponLevel >= maxLevel) {
                whiteRightArrowButton.setPosition(9999, 9999);
            }

        } else if (skeleton.animationId == combosAnim) {
            int maxLevel = ViewGameplay.getInstance().getMaxComboLevel();
            if (comboLevel == 1) {
                whiteLeftArrowButton.setPosition(9999, 9999);
            } else if (comboLevel >= maxLevel) {
                whiteRightArrowButton.setPosition(9999, 9999);
            }

        } else if (skeleton.animationId == specialAttacksAnim) {
            int maxLevel = ViewGameplay.getInstance().getMaxSpecialAttackLevel();
            if (specialLevel == 1) {
                whiteLeftArrowButton.setPosition(9999, 9999);
            } else if (specialLevel >= maxLevel) {
                whiteRightArrowButton.setPosition(9999, 9999);
            }
        }

        for (int i = 0; i < controlButtons.size(); i++) {
            ((ControlButtonUI) controlButtons.get(i)).update();
        }

        messageQueue.updateMessages();

        // Finished VFX are collected during the loop and removed after it, so removal doesn't
        // shift the indices still being walked; onDestroy runs as each one is collected.
        removableVfx.clear();
        for (int i = 0; i < vfxList.size(); i++) {
            ((AdditiveVFX) vfxList.get(i)).update();

            if (((AdditiveVFX) vfxList.get(i)).shouldRemove()) {
                removableVfx.add(vfxList.get(i));
                ((AdditiveVFX) vfxList.get(i)).onDestroy();
            }
        }

        vfxList.removeAll(removableVfx);
    }

    @Override
    public void onCommand(int eventId, String text) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, String[] data) {

    }

    /**
     * Calls the PlayerUpgradeViewController action that matches the help key; other keys do
     * nothing.
     */
    @Override
    public void onHelpRequested(String helpKey) {
        if (helpKey.equalsIgnoreCase("basicCombo")) {
            PlayerUpgradeViewController.performBasicCombo();
        } else if (helpKey.equalsIgnoreCase("specialAttack")) {
            PlayerUpgradeViewController.performSpecialAttack();
        } else if (helpKey.equalsIgnoreCase("shoot")) {
            PlayerUpgradeViewController.performShoot();
        }
    }

    /**
     * Deselects the old combo button and selects the one for comboLevel, so comboLevel must be
     * 1..4 here; it also aligns comboIndex and passes the level to gameplay.
     */
    public void selectComboButton() {
        if (selectedComboButton != null) {
            selectedComboButton.deselect();
        }

        selectedComboButton = (WeaponButton) comboButtons.get(comboLevel - 1);
        comboIndex = comboLevel - 1;
        selectedComboButton.attachToUpgradeView(ViewUpgradesBeatEmUp.this);

        ViewGameplay.getInstance().setComboLevel(comboLevel, false);
    }

    @Override
    public boolean onPointerDown(GUIObject guiObject) {
        return false;
    }

    /**
     * Same as selectComboButton for the special tab: specialLevel must be 1..4, and specialIndex
     * and the gameplay special level follow it.
     */
    public void selectSpecialButton() {
        if (selectedSpecialButton != null) {
            selectedSpecialButton.deselect();
        }

        selectedSpecialButton = (WeaponButton) specialButtons.get(specialLevel - 1);
        specialIndex = specialLevel - 1;
        selectedSpecialButton.attachToUpgradeView(ViewUpgradesBeatEmUp.this);


        ViewGameplay.getInstance().setSpecialAttackLevel(specialLevel, false);
    }

    /**
     * Plays idle on the current control button and advances the index, wrapping to 0. Example with
     * three buttons: 0, 1, 2, 0. controlButtons must be non-empty.
     */
    @Override
    public void onButtonReleased(AG2Action ag2Action) {
        ControlButtonUI temp = (ControlButtonUI) controlButtons.get(controlButtonIndex);
        temp.playIdle();

        controlButtonIndex++;
        if (controlButtonIndex > (controlButtons.size() - 1)) {
            controlButtonIndex = 0;
        }
    }

    /**
     * Chooses the first weapon with an unbought level and ignores the current weaponLevel and
     * weaponIndex.
     */
    public final void selectWeaponButton() {
        if (selectedWeaponButton != null) {
            selectedWeaponButton.deselect();
        }

        weaponIndex = firstAvailableWeaponIndex();
        selectedWeaponButton = (WeaponButton) weaponButtons.get(weaponIndex);
        selectedWeaponButton.attachToUpgradeView(ViewUpgradesBeatEmUp.this);
    }

    @Override
    public boolean onPointerUp(GUIObject guiObject) {
        return false;
    }

    /**
     * Index of the first weapon, in list order, whose purchased level is below its level count.
     * Example: throwing knives fully bought and the machine gun not gives 1. When every weapon is
     * fully bought it falls back to 0.
     */
    public final int firstAvailableWeaponIndex() {
        for (int i = 0; i < weaponButtons.size(); i++) {
            WeaponButton button = (WeaponButton) weaponButtons.get(i);
            if (PowerUpManager.getPurchasedLevel(button.upgradeName) < PowerUpManager.getLevelCount(button.upgradeName)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onButtonPressed(AG2Action ag2Action) {
        // Plays the click animation on the button that the next release will advance from.
        ControlButtonUI temp = (ControlButtonUI) controlButtons.get(controlButtonIndex);
        temp.playClick();
    }

    /**
     * Compares player 1's balance with the next combo's cost. The next level is gameplay's combo
     * level + 1, clamped to 0..4, and only values below comboButtons.size() (4) are checked, using
     * the button at next - 1. Example: level 1 gives next 2 and combo2Button's cost; level 3 gives
     * next 4 and false.
     */
    public final boolean canAffordCombo() {
        int nextCombo = (int) Utility.clamp(0, 4, ViewGameplay.getInstance().getComboLevel(false) + 1);
        if (nextCombo < comboButtons.size()) {
            WeaponButton comboBtn = (WeaponButton) comboButtons.get(nextCombo - 1);
            return PlayerWallet.getBalance(1) >= comboBtn.getUpgradeCost();
        }
        return false;
    }

    /**
     * Checks the first weapon with an unbought level, using getCostAt with its purchased level as
     * the index. When every weapon is fully bought, the fallback index 0 fails the level test and
     * this returns false.
     */
    public final boolean canAffordWeapon() {
        int idx = firstAvailableWeaponIndex();
        WeaponButton button = (WeaponButton) weaponButtons.get(idx);
        int current = PowerUpManager.getPurchasedLevel(button.upgradeName);
        if (current < PowerUpManager.getLevelCount(button.upgradeName)) {
            return PlayerWallet.getBalance(1) >= button.getCostAt(current);
        }
        return false;
    }

    /**
     * Makes combos the tab whose level is in use: comboLevel becomes gameplay's level + 1, clamped
     * to 0..4, and the other two become -999. comboIndicatorSkeleton shows the exclamation when
     * canAffordCombo holds and specialPromptShown is false; specialIndicatorSkeleton shows it when
     * canAffordWeapon holds and weaponPromptShown is false.
     */
    public final void refreshComboState() {
        comboLevel = (int) Utility.clamp(0, 4, ViewGameplay.getInstance().getComboLevel(false) + 1);
        specialLevel = -999;
        weaponLevel = -999;
        if (canAffordCombo() && !specialPromptShown) {
            comboIndicatorSkeleton.setAnimationLooped(exclamationAnim, true);
        } else {
            comboIndicatorSkeleton.setAnimationLooped(blankAnim, true);
        }

        if (canAffordWeapon() && !weaponPromptShown) {
            specialIndicatorSkeleton.setAnimationLooped(exclamationAnim, true);
        } else {
            specialIndicatorSkeleton.setAnimationLooped(blankAnim, true);
        }
    }

    /**
     * Re-derives the selection for the current tab. Only the combo and special tabs reset button
     * state first, and any other animation is handled as the weapons tab.
     */
    public void refreshSelection() {
        if (skeleton.animationId == combosAnim) {
            resetSelection();
            refreshComboState();
            selectComboButton();
        } else if (skeleton.animationId == specialAttacksAnim) {
            resetSelection();
            refreshSpecialState();
            selectSpecialButton();
        } else {
            refreshWeaponState();
            selectWeaponButton();
        }
    }

    /**
     * Makes the special tab's level the one in use: gameplay's special level + 1, clamped to 0..4,
     * with the other two set to -999. Only specialIndicatorSkeleton is updated.
     */
    public final void refreshSpecialState() {
        comboLevel = -999;
        specialLevel = (int) Utility.clamp(0, 4, ViewGameplay.getInstance().getSpecialAttackLevel(false) + 1);
        weaponLevel = -999;
        if (canAffordWeapon() && !weaponPromptShown) {
            specialIndicatorSkeleton.setAnimationLooped(exclamationAnim, true);
        } else {
            specialIndicatorSkeleton.setAnimationLooped(blankAnim, true);
        }
    }

    /**
     * weaponLevel becomes the next level to buy, clamped to 1..level count. Example: 2 of 3 bought
     * gives 3; 3 of 3 bought gives 4, clamped to 3. selectedWeaponButton must already be set.
     */
    public final void refreshWeaponState() {
        comboLevel = -999;
        specialLevel = -999;
        int currentLevel = PowerUpManager.getPurchasedLevel(selectedWeaponButton.upgradeName);
        weaponLevel = (int) Utility.clamp(1, PowerUpManager.getLevelCount(selectedWeaponButton.upgradeName), currentLevel + 1);
        if (canAffordCombo() && !specialPromptShown) {
            comboIndicatorSkeleton.setAnimationLooped(exclamationAnim, true);
        } else {
            comboIndicatorSkeleton.setAnimationLooped(blankAnim, true);
        }
    }

    /**
     * Does nothing when the button is already selected; otherwise it refreshes the combo state,
     * which rewrites comboLevel from gameplay. The current selection must be non-null because
     * equals is called on it.
     */
    public final void setSelectedCombo(WeaponButton newSelection) {
        if (!selectedComboButton.equals(newSelection)) {
            selectedComboButton = newSelection;
            refreshComboState();
        }
    }

    public final void setSelectedSpecial(WeaponButton newSelection) {
        if (!selectedSpecialButton.equals(newSelection)) {
            selectedSpecialButton = newSelection;
            refreshSpecialState();
        }
    }

    /**
     * Unlike the combo and special setters, this one also deselects the old button and attaches
     * the new one to the view.
     */
    public final void setSelectedWeapon(WeaponButton newSelection) {
        if (!selectedWeaponButton.equals(newSelection)) {
            selectedWeaponButton.deselect();
            selectedWeaponButton = newSelection;
            refreshWeaponState();
            selectedWeaponButton.attachToUpgradeView(ViewUpgradesBeatEmUp.this);
        }
    }

    /**
     * Selects the combo button for comboLevel and logs an analytics impression with player 1's
     * balance; any exception there is printed so entering continues. With an active tutorial, the
     * pointer goes to the white right arrow at comboLevel 1 and otherwise to the second combo
     * bone, matching the steps pointerPressed accepts.
     */
    @Override
    public void onEnterView() {

        try {
            selectComboButton();
            DictionaryKeyValue dkv = new DictionaryKeyValue<>();
            dkv.put("currency", "" + PlayerWallet.getBalance(1));

            AnalyticsManager.logEvent("upgradesImpression", dkv, false);
            DebugScreenDisplay.showMessage("upgradesImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (TutorialManager.getInstance().hasActiveTarget()) {
            if (comboLevel == 1) {

                TutorialManager.getInstance().attachTo(whiteArrowRightBone, TutorialManager.idleAnimation);
            } else {
                TutorialManager.getInstance().attachTo(comboBones[1], TutorialManager.idleAnimation);
            }
        }

        messageQueue.clearMessages();
    }

    /**
     * Sets pendingSelectionReset, resets every combo and special button while leaving the weapon
     * buttons as they are, and reselects for whichever tab is showing.
     */
    public void resetSelection() {

        pendingSelectionReset = true;

        for (int i = 0; i < comboButtons.size(); i++) {
            ((WeaponButton) comboButtons.get(i)).resetState();
        }

        for (int i = 0; i < specialButtons.size(); i++) {
            ((WeaponButton) specialButtons.get(i)).resetState();
        }

        if (skeleton.animationId == combosAnim) {
            refreshComboState();
            selectComboButton();
        }

        if (skeleton.animationId == specialAttacksAnim) {
            refreshSpecialState();
            selectSpecialButton();
        }

        if (skeleton.animationId == weaponsAnim) {
            refreshWeaponState();
            selectWeaponButton();
        }

    }

    /**
     * Logs a menu impression with player 1's balance on leaving; exceptions are printed and
     * ignored.
     */
    @Override
    public void onExitView() {
        try {
            DictionaryKeyValue dkv = new DictionaryKeyValue<>();
            dkv.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("menuImpression", dkv, false);
            DebugScreenDisplay.showMessage("menuImpression", 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-derives each tab's index from its selected button's position in that tab's list.
     */
    public final void syncIndices() {
        weaponIndex = weaponButtons.indexOf(selectedWeaponButton);
        comboIndex = comboButtons.indexOf(selectedComboButton);
        specialIndex = specialButtons.indexOf(selectedSpecialButton);
    }
}
