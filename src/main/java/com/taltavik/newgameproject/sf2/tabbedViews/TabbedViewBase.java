/*
 * Runs a three-tab menu screen whose tab, drawn by one Spine skeleton, is kept in the static
 * selectedTab and pushed each frame into that skeleton's looped animation and into a
 * TabViewController that owns the three views. The constructor only sets statics and starts a
 * loading screen. Its Runnable builds the skeletons, bones, views and ability buttons, and until
 * activeScreen is cleared, input, drawing and updates go to that screen. Pointer input goes first
 * to the ability slots and the change/remove panel, then to tab boxes found by attachment name,
 * then to the controller. Two nested panels, one of them a shared singleton, carry out their
 * actions in animation-complete callbacks.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Hosts three tabs indexed 0 abilities, 1 home, 2 leaderboard. selectedTab is the single source of
 * truth, and updateView pushes it into the skeleton animation and the TabViewController every
 * frame.
 */
public class TabbedViewBase extends GameView implements AnimationEventListener {

    /**
     * Static, so it outlives each instance and can be set by the nested panels and by other
     * classes. Values 0..2 match the order of the views list, and resetState puts it back to 1.
     */
    public static int selectedTab = 1;

    public SpineSkeleton mainSkeleton;
    public CollisionSpine collision;
    public TabViewController tabController;

    private Bone tabBone0, tabBone1, tabBone2;

    /**
     * Hashed animation ids of the three tab poses. The loading Runnable gives each ordered pair of
     * them a mix, and tabIdForIndex maps tab indices onto them.
     */
    private static int homeTabId = PlatformService.hashAndStore("home");
    private static int abilitiesTabId = PlatformService.hashAndStore("abilities");
    private static int leaderboardTabId = PlatformService.hashAndStore("leaderboard");

    private Bone topBone;
    private Bone bottomBone;
    private Bone barBone;
    private Bone coinsBone;
    private Bone infoBone;
    private Bone ability1Bone;
    private Bone ability2Bone;
    private Bone ability3Bone;
    /**
     * Y values of the top and bottom bones, read once after loading. updateView rewrites those
     * bones from these values each frame, moving them in opposite directions by
     * GameManager.cameraOffsetX.
     */
    private float topBarOffset;
    private float bottomBarOffset;
    private Bitmap barBitmap;
    private Bitmap plusBitmap;
    private Bitmap fillBitmap;
    private Bitmap xpBitmap;

    private SpineSkeleton abilitySkeleton;

    /**
     * Fill position used by equipAbility when pendingSlot is -1. It only grows and is reduced
     * modulo 3 when indexing, so a cursor of 4 means slot 1.
     */
    public int abilityCursor;
    private AbilityButton[] abilityButtons;
    public Timer changeTimer, introTimer;
    private Timer cooldownTimer;
    private GUIObject infoButton;
    private InfoPanelSimplified infoPanel;

    public static Screen activeScreen;
    public static int pendingSlot; // -1 means cursor


    private static boolean transitioning; // set by lockInput(); stops the tab boxes from switching tabs

    private ChangeRemovePanel changeRemovePanel;
    /**
     * awaitingHomeBox is set by showTutorial and lets pointerPressed accept the home box even
     * while tab switching is locked. Once that box is used, homeBoxSelected stays true and turns
     * off the ability-slot and change/remove handling in pointerPressed for this instance.
     */
    private boolean awaitingHomeBox;
    private boolean homeBoxSelected;

    /**
     * Only light setup happens here. The skeletons, bones, views, bitmaps and ability buttons are
     * built by the Runnable handed to ScreenTabViewLoading. Until activeScreen is cleared, input
     * handlers return early, drawBackground paints the loading screen and updateView only updates
     * it, so those fields may still be null.
     */
    public TabbedViewBase() {
        super();
        viewId = 531;
        changeTimer = new Timer(0.5f);
        BitmapCacher.loadNotification();


        // A pending load request opens on the leaderboard tab with fetchPending cleared. Otherwise
        // the home tab opens and the leaderboard is marked to fetch.
        if (ScreenLoading.isLoadRequested()) {
            ViewLeaderBoard.fetchPending = false;
            selectedTab = 2;
        } else {
            ViewLeaderBoard.fetchPending = true;
            selectedTab = 1;
        }
        // introTimer and the later cooldownTimer last ten frames converted to seconds. While
        // either runs, swipes, drags, presses and releases are ignored.
        introTimer = new Timer(Timer.framesToSeconds(10));
        abilityCursor = 0;
        PlatformService.initGesture();
        introTimer.end();

        activeScreen = new ScreenTabViewLoading(
                new Runnable() {
                    @Override
                    public void run() {

                        // The atlas is loaded first so the Bitmaps from the packed folder below
                        // can resolve.
                        Bitmap.loadAtlas("Images/GUI/TabbedView/packed/package");

                        // Builds the shared info panel ahead of time so show() finds an existing
                        // instance.
                        InfoPanelSimplified.createInstance();


                        setChangeRemovePanel(new ChangeRemovePanel());
                        // Only one notification skeleton is created; drawTabBones reuses it for
                        // all three tab badges.
                        setAbilitySkeleton(new SpineSkeleton(TabbedViewBase.this, BitmapCacher.notificationSkeleton));
                        getAbilitySkeleton().setAnimation(PlatformService.hashAndStore("idle"), -1);
                        SkeletonResources skeletonResources0 = new SkeletonResources("Images/GUI/TabbedView", 0.7f);
                        mainSkeleton = new SpineSkeleton(TabbedViewBase.this, skeletonResources0);
                        // Centered on the design area; every bone world position read later
                        // derives from this placement.
                        mainSkeleton.skeleton.setPosition(GameManager.designWidth / 2.0f, GameManager.designHeight / 2.0f);
                        mainSkeleton.update();
                        // Hit tests use this collision: attachmentNameOrEmpty on it is how the
                        // pointer handlers tell which named box was touched.
                        setCollision(new CollisionSpine(mainSkeleton.skeleton));

                        // Six calls cover every ordered pair of the three tab animations with a
                        // 0.6 mix. Whichever tab is left for whichever other, setAnimationLooped
                        // in updateView blends rather than snaps.
                        mainSkeleton.setMix(getHomeTabId(), getLeaderboardTabId(), 0.6f);
                        mainSkeleton.setMix(getHomeTabId(), getAbilitiesTabId(), 0.6f);
                        mainSkeleton.setMix(getAbilitiesTabId(), getHomeTabId(), 0.6f);
                        mainSkeleton.setMix(getAbilitiesTabId(), getLeaderboardTabId(), 0.6f);
                        mainSkeleton.setMix(getLeaderboardTabId(), getHomeTabId(), 0.6f);
                        mainSkeleton.setMix(getLeaderboardTabId(), getAbilitiesTabId(), 0.6f);

                        // The starting pose is the selected tab's animation, looped.
                        mainSkeleton.setAnimationLooped(tabIdForIndex(getSelectedTab()),true);
                        // Five updates advance the skeleton before any bone is read, so the stored
                        // top and bottom Y values come from the posed tab animation.
                        for(int i = 0; i < 5; i++){
                            mainSkeleton.update();
                        }

                        setTopBone(mainSkeleton.skeleton.findBone("top"));
                        setBottomBone(mainSkeleton.skeleton.findBone("bottom"));
                        setBarBone(mainSkeleton.skeleton.findBone("bar"));
                        setCoinsBone(mainSkeleton.skeleton.findBone("coins"));
                        setTabBone1(mainSkeleton.skeleton.findBone("home_notification"));
                        setTabBone0(mainSkeleton.skeleton.findBone("abilities_notification"));
                        setTabBone2(mainSkeleton.skeleton.findBone("leaderboard_notification"));
                        setInfoBone(mainSkeleton.skeleton.findBone("infoButton"));
                        ability1Bone = mainSkeleton.skeleton.findBone("ability1");
                        setAbility2Bone(mainSkeleton.skeleton.findBone("ability2"));
                        setAbility3Bone(mainSkeleton.skeleton.findBone("ability3"));

                        // Captured once here. Afterwards updateView rewrites these bones' Y every
                        // frame, so a later read would already include the camera offset.
                        setTopBarOffset(getTopBone().getY());
                        setBottomBarOffset(getBottomBone().getY());

                        // List order must match tab indices: 0 abilities, 1 level select, 2
                        // leaderboard. tabFromName and drawTabBones rely on the same order.
                        ArrayList<GameView> views = new ArrayList<>();
                        ViewLevelSelect levelSelectView = new ViewLevelSelect();
                        ViewLeaderBoard leaderboardView = new ViewLeaderBoard(TabbedViewBase.this);
                        views.add(new ViewAbilities(TabbedViewBase.this));
                        views.add(levelSelectView);
                        views.add(leaderboardView);
                        TabbedViewBase.this.setViews(views);

                        setBarBitmap(new Bitmap("Images/GUI/TabbedView/packed/bar.png"));
                        setFillBitmap(new Bitmap("Images/GUI/TabbedView/packed/fill.png"));
                        setXpBitmap(new Bitmap("Images/GUI/TabbedView/packed/xp.png"));
                        setPlusBitmap(new Bitmap("Images/GUI/TabbedView/packed/plus.png"));
                        setCooldownTimer(new Timer(Timer.framesToSeconds(10)));
                        getCooldownTimer().end();
                        // Three buttons, each bound to its bone; index i pairs with bone "ability"
                        // followed by i+1.
                        abilityButtons = new AbilityButton[3];
                        for (int i = 0; i < abilityButtons.length; i++) {
                            if (i == 0)
                                abilityButtons[i] = new AbilityButton(TabbedViewBase.this, ability1Bone);
                            else if (i == 1)
                                abilityButtons[i] = new AbilityButton(TabbedViewBase.this, getAbility2Bone());
                            else if (i == 2)
                                abilityButtons[i] = new AbilityButton(TabbedViewBase.this, getAbility3Bone());
                        }

                        // Two frames, normal and pressed, created at the origin. drawBackground
                        // moves the button onto infoBone each frame.
                        setInfoButton(GUIObject.createAnimated(0, 0, 0, new Bitmap[]{
                                new Bitmap("Images/GUI/TabbedView/packed/infoButton"),
                                new Bitmap("Images/GUI/TabbedView/packed/infoButton_pressed")}));


                    }
                }, this);

        // Starts the loading screen that holds the build Runnable. Every handler checks
        // activeScreen before touching the fields built there.
        activeScreen.onEnter();
    }

    public static int getHomeTabId() {
        return homeTabId;
    }

    public static int getLeaderboardTabId() {
        return leaderboardTabId;
    }

    public static int getAbilitiesTabId() {
        return abilitiesTabId;
    }

    public static int getSelectedTab() {
        return selectedTab;
    }

    public static int setSelectedTab(int selectedTab) {
        TabbedViewBase.selectedTab = selectedTab;
        return selectedTab;
    }

    public Bone getTopBone() {
        return topBone;
    }

    public Bone setTopBone(Bone topBone) {
        this.topBone = topBone;
        return topBone;
    }

    public Bone getBottomBone() {
        return bottomBone;
    }

    public Bone setBottomBone(Bone bottomBone) {
        this.bottomBone = bottomBone;
        return bottomBone;
    }

    private Bitmap setXpBitmap(Bitmap xpBitmap) {
        this.xpBitmap = xpBitmap;
        return xpBitmap;
    }

    private Bitmap setPlusBitmap(Bitmap plusBitmap) {
        this.plusBitmap = plusBitmap;
        return plusBitmap;
    }

    private CollisionSpine setCollision(CollisionSpine collision) {
        this.collision = collision;
        return collision;
    }

    private Bitmap setBarBitmap(Bitmap templateBitmap) {
        this.barBitmap = templateBitmap;
        return templateBitmap;
    }

    private float setBottomBarOffset(float v) {
        this.bottomBarOffset = v;
        return v;
    }

    private float setTopBarOffset(float t) {
        this.topBarOffset = t;
        return t;
    }

    private Bone setAbility3Bone(Bone t) {
        this.ability3Bone = t;
        return this.ability3Bone;
    }

    private Bone getAbility3Bone() {
        return ability3Bone;
    }

    private Bone setAbility2Bone(Bone t) {
        this.ability2Bone = t;
        return this.ability2Bone;
    }

    private Bone getAbility2Bone() {
        return ability2Bone;
    }

    private Bone setInfoBone(Bone t) {
        this.infoBone = t;
        return this.infoBone;
    }

    private GUIObject setInfoButton(GUIObject gameNewLabel) {
        this.infoButton = gameNewLabel;
        return gameNewLabel;
    }

    private Bone setTabBone2(Bone t) {
        this.tabBone2 = t;
        return this.tabBone2;
    }

    private Bone setTabBone0(Bone t) {
        this.tabBone0 = t;
        return this.tabBone0;
    }

    private Bone setTabBone1(Bone t) {
        this.tabBone1 = t;
        return this.tabBone1;
    }

    private Bone setCoinsBone(Bone t) {
        this.coinsBone = t;
        return this.coinsBone;
    }

    private SpineSkeleton setAbilitySkeleton(SpineSkeleton skeleton) {
        this.abilitySkeleton = skeleton;
        return skeleton;
    }

    public SpineSkeleton getAbilitySkeleton() {
        return abilitySkeleton;
    }

    private Bone setBarBone(Bone t) {
        this.barBone = t;
        return this.barBone;
    }

    private ChangeRemovePanel setChangeRemovePanel(ChangeRemovePanel panel) {
        this.changeRemovePanel = panel;
        return panel;
    }

    private Bitmap setFillBitmap(Bitmap templateBitmap) {
        this.fillBitmap = templateBitmap;
        return templateBitmap;
    }

    private Timer getCooldownTimer() {
        return cooldownTimer;
    }

    private Timer setCooldownTimer(Timer timer) {
        this.cooldownTimer = timer;
        return timer;
    }

    /**
     * Maps a tab index to its animation id. An index outside 0..2 falls back to home; for example,
     * 5 gives homeTabId.
     */
    private int tabIdForIndex(int index) {
        switch (index) {
            case 1:
                return getHomeTabId();
            case 0:
                return getAbilitiesTabId();
            case 2:
                return getLeaderboardTabId();
        }
        return getHomeTabId();
    }

    @Override
    public int getFallbackId() {
        // -1 while no controller exists, for example during loading.
        return tabController != null ? tabController.getFallbackId() : -1;
    }

    @Override
    public void onSwipe(int direction, int pointerId) {
        // TutorialManager's release is checked before getInstance is called. An active tutorial
        // target, the loading screen, an open info panel, a controller transition or a running
        // timer each drops the swipe.
        if (TutorialManager.isInstanceReleased()) return;
        if (TutorialManager.getInstance().hasActiveTarget()) return;
        if (activeScreen != null) return;
        if (infoPanel != null) return;
        if (tabController.isTransitioning()) return;
        if ((introTimer != null && introTimer.isRunning()) || cooldownTimer.isRunning()) return;
        // Only acts when the controller allows a switch. The new selectedTab reaches the skeleton
        // and controller in updateView, not here. For example, on tab 0, direction 119 leaves it
        // at 0.
        if (tabController != null && tabController.canSwitchTab()) {
            // direction is compared against the fixed values 119 and 118, stepping the tab down or up by
            // one and clamping to 0..2.
            if (direction == 119) {
                changeTimer.end();
                if (selectedTab > 0) selectedTab--;
            } else if (direction == 118) {
                changeTimer.end();
                if (selectedTab < 2) selectedTab++;
            }
        }
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {
    }

    @Override
    public void keyReleased(int keyCode, int playerId) {
    }

    @Override
    public void onBackKey() {
        // Ignored during loading or a transition; otherwise the controller handles it.
        if (activeScreen != null || tabController.isTransitioning()) return;
        if (tabController != null) tabController.onBackKey();
    }

    @Override
    public void render(PolygonSpriteBatch spriteBatch, float alpha) {
        // Scene rendering goes entirely to the controller; the tab chrome and overlays come from
        // drawBackground.
        if (tabController != null) tabController.render(spriteBatch);
    }

    @Override
    public void render3D(ModelBatch modelBatch3D) {}

    /**
     * Nothing is drawn on the GUI layer; the tabbed view draws everything in drawBackground.
     */
    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {
    }

    @Override
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        // During loading only the loading screen paints, since the skeletons and buttons may not
        // exist yet.
        if (activeScreen != null) {
            activeScreen.paint(spriteBatch);
            return;
        }
        // Draw order is back to front: view background, tab skeleton, top bar, view foreground,
        // info button, tab badges, ability buttons, tutorial, info panel, and last the
        // change/remove panel so it covers the rest.
        if (tabController != null) tabController.drawBackground(spriteBatch);



        SpineSkeleton.renderSkeleton(spriteBatch, mainSkeleton.skeleton);
        drawTopBar(spriteBatch);
        if (tabController != null) tabController.drawForeground(spriteBatch);
        // The info button follows infoBone each frame, so it moves with the tab animation.
        infoButton.setPosition(infoBone.getWorldX(), infoBone.getWorldY());
        infoButton.draw(spriteBatch);
        drawTabBones(spriteBatch);
        for (int i = 0; i < abilityButtons.length; i++) {
            AbilityButton ab = abilityButtons[i];
            if (ab != null) {
                ab.draw(spriteBatch);
                // An empty slot gets a plus icon offset by 10 and 7 from its bone's world
                // position.
                if (ab.ability == null) {
                    if (i == 0)
                        Bitmap.drawBitmap(spriteBatch, plusBitmap, ability1Bone.getWorldX() + 10, ability1Bone.getWorldY() + 7);
                    else if (i == 1)
                        Bitmap.drawBitmap(spriteBatch, plusBitmap, getAbility2Bone().getWorldX() + 10, getAbility2Bone().getWorldY() + 7);
                    else
                        Bitmap.drawBitmap(spriteBatch, plusBitmap, getAbility3Bone().getWorldX() + 10, getAbility3Bone().getWorldY() + 7);
                }
            }
        }
        TutorialManager.getInstance().paintTutorial(spriteBatch);
        if (infoPanel != null) infoPanel.draw(spriteBatch);


        changeRemovePanel.draw(spriteBatch);

    }

    /**
     * The bar is drawn centered on barBone with its origin at its center, so the bone's scale
     * grows it about its middle.
     */
    private void drawTopBar(PolygonSpriteBatch spriteBatch) {
        //bar
        Bitmap.drawBitmapRect(spriteBatch, barBitmap,  barBone.getWorldX()-(barBitmap.getWidth()/2.0f), barBone.getWorldY()-(barBitmap.getHeight()/2.0f)
                , barBitmap.getWidth()/2.0f, barBitmap.getHeight()/2.0f,0, barBone.getScaleX(), barBone.getScaleY());

        // When PlayerDataManager.isReady, the fill spans the whole gap and the label reads "max".
        // gap is 97% of the bar width truncated to int, and scaleX stretches the fill to it: bar
        // 200, fill 10 gives gap 194 and scaleX 19.4.
        if (PlayerDataManager.isReady()) {
            int gap = (int) (barBitmap.getWidth() * 0.97f);
            float scaleX = (gap / (fillBitmap.getWidth() * 1.0f));
            //fill
            Bitmap.drawBitmapRect(spriteBatch, fillBitmap, barBone.getWorldX() - ((barBitmap.getWidth()*barBone.getScaleX() )/2)*0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2.0f,
                     0, fillBitmap.getHeight() / 2.0f,0,scaleX*barBone.getScaleX(),barBone.getScaleY()*1.0f);
            //xp
            Bitmap.drawBitmapRect(spriteBatch, xpBitmap, barBone.getWorldX() - (barBitmap.getWidth()*barBone.getScaleX() / 2)-(xpBitmap.getWidth()/2.0f), barBone.getWorldY() - xpBitmap.getHeight() / 2.0f,
                    xpBitmap.getWidth()/2.0f, xpBitmap.getHeight()/2.0f,0, barBone.getScaleX(), barBone.getScaleY());
            //max
            drawCenteredText(spriteBatch, "max", barBone.getWorldX() - (barBitmap.getWidth()*barBone.getScaleX() / 2), barBone.getWorldY(), Game.largeFont, barBone.getScaleX() * 0.5f, 255, 255, 255);
        } else {
            // The fill fraction is coin count over best time, applied to a 96.2% gap. For example,
            // 30 coins, best time 60, bar 200 and fill 10 give percentage 0.5, gap (int)192.4 =
            // 192 and scaleX 9.6 before the bone scale.
            float percentage = 1.0f * ((PlayerDataManager.getCoinCount() / ((float) PlayerDataManager.getBestTime()) * 1.0f));
            int gap = (int) (barBitmap.getWidth() * 0.962f);
            float scaleX = percentage * (gap / (fillBitmap.getWidth() * 1.0f));


            //fill
            Bitmap.drawBitmapRect(spriteBatch, fillBitmap, barBone.getWorldX() - ((barBitmap.getWidth()*barBone.getScaleX() )/2)*0.97f, barBone.getWorldY() - fillBitmap.getHeight() / 2.0f,
                    0, fillBitmap.getHeight() / 2.0f,0,scaleX*barBone.getScaleX(),barBone.getScaleY()*1.0f);
            //xp
            Bitmap.drawBitmapRect(spriteBatch, xpBitmap, barBone.getWorldX() - (barBitmap.getWidth()*barBone.getScaleX() / 2)-(xpBitmap.getWidth()/2.0f), barBone.getWorldY() - xpBitmap.getHeight() / 2.0f,
                    xpBitmap.getWidth()/2.0f, xpBitmap.getHeight()/2.0f,0, barBone.getScaleX(), barBone.getScaleY());

            // The star count is centered on the bar's left end at full bone scale, where the other
            // branch shows "max" at half scale.
            drawCenteredText(spriteBatch, "" + PlayerDataManager.getStarCount(), barBone.getWorldX() - barBitmap.getWidth() * barBone.getScaleX() / 2, barBone.getWorldY(), Game.largeFont, barBone.getScaleX(), 255, 255, 255);

        }
        // The balance of wallet currency 1 is centered on coinsBone.
        String levelText = "" + PlayerWallet.getBalance(1);
        drawTextAtBone(spriteBatch, levelText, coinsBone, Game.largeFont, coinsBone.getScaleX(), 255, 255, 255);
    }

    /**
     * Centers text on the bone by subtracting half the scaled width and half the scaled line
     * height; a width of 40 at scale 0.5 shifts it 10 left. Alpha is fixed at 255.
     */
    public final void drawTextAtBone(PolygonSpriteBatch spriteBatch, String levelText, Bone bone, GameFont gameFont, float scale, int r, int g, int b) {
        gameFont.drawString(levelText, spriteBatch, bone.getWorldX() - (gameFont.getStringWidth(levelText) / 2.0f) * scale, bone.getWorldY() - (gameFont.getLineHeight() / 2.0f) * scale, r, g, b, 255, scale);
    }

    /**
     * Same centering as drawTextAtBone but around an arbitrary point.
     */
    private void drawCenteredText(PolygonSpriteBatch spriteBatch, String text, float x, float y, GameFont font, float scale, int r, int g, int b) {
        float offsetX = (font.getStringWidth(text) * scale) / 2;
        float offsetY = (font.getLineHeight() * scale) / 2;
        font.drawString(text, spriteBatch, x - offsetX, y - offsetY, r, g, b, 255, scale);
    }

    /**
     * The previous screen gets onExit before it is replaced. Passing null ends loading mode, so
     * handlers and drawing switch to the tab view.
     */
    public static void setActiveScreen(Screen screen) {
        if (activeScreen != null) {
            activeScreen.onExit();
        }
        activeScreen = screen;
    }

    @Override
	public void deallocate() {
        // Each view is deallocated inside its own try, so one failing view does not stop the rest;
        // errors are only printed.
        for (int i = 0; i < tabController.views.size(); i++) {
            try {
                tabController.views.get(i).deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        tabController.views.clear();
        // ViewAbilities statics are reinitialized, and the static activeScreen and the shared info
        // panel are cleared, because statics would otherwise carry into the next instance.
        ViewAbilities.initStatic();
        clearSubViews();
        if (tabController != null) tabController.deallocate();
        activeScreen = null;
        tabController = null;
        InfoPanelSimplified.setInstance(null);
    }

    /**
     * Set by onActivityResult and acted on at the start of the next updateView.
     */
    public boolean exitRequested;



    @Override
    public void updateView() {
        // While loading, only the loading screen advances, and the rest of the frame is skipped.
        if (activeScreen != null) {
            activeScreen.update();
            return;
        }
        // Teardown detaches the current view from GameManager before disposing lists and
        // deallocating it, then disables the dispose lists. exit is called even if teardown
        // throws, and the return skips the rest of the frame.
        if (exitRequested) {
            try {
                GameView current = GameManager.currentView;
                GameManager.currentView = null;
                ListsToDisposeLists.disposeAll();
                if (current != null) current.deallocate();
                ListsToDisposeLists.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PlatformService.exit();
            return;
        }
        // When the cooldown finishes and no player data is available, the platform is asked for a
        // name under command 111, which onCommand handles.
        if (cooldownTimer.tick()) {
            cooldownTimer.stop();
            if (!PlayerDataManager.isAvailable()) {
                GameGDX.instance.platform.askForText(111, "Set Your User Name, Max 8 characters");
            }
        }
        if (introTimer != null && introTimer.tick()) {
            introTimer.stop();
        }
        if (changeTimer.tick()) {
            changeTimer.stop();
        }
        // Compares the playing animation's name with the selected tab's hashed name and restarts
        // the loop only on a change, so the mix is not restarted every frame. A selectedTab change
        // from any handler takes effect here.
        if (mainSkeleton.getAnimationName().equals(PlatformService.getHashedString(tabIdForIndex(selectedTab))) == false) {
            mainSkeleton.setAnimationLooped(tabIdForIndex(selectedTab), true);
        }
        if (tabController != null) {
            // The controller is told the selected tab every frame, then updated.
            tabController.selectTab(selectedTab);
            tabController.update();
        }
        // The skeleton is updated before the collision bounds so hit tests match this frame's
        // pose.
        mainSkeleton.update();
        collision.updateBounds();
        topBone.setY(topBarOffset - GameManager.cameraOffsetX);
        bottomBone.setY(bottomBarOffset + GameManager.cameraOffsetX);
        abilitySkeleton.update();
        TutorialManager.getInstance().positionSkeleton();
        // A finished info panel is dropped, which re-enables pointer input. Otherwise its
        // attachments are reset and it is advanced.
        if (infoPanel != null) {
            if (InfoPanelSimplified.isFinished(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.resetPanel();
            }
        }
        for (int i = 0; i < abilityButtons.length; i++) {
            AbilityButton ab = abilityButtons[i];
            if (ab != null) {
                ab.update();
            }
        }
        // The change/remove panel follows its anchor bone and refreshes its hit bounds.
        changeRemovePanel.updatePosition();
    }

    @Override
    public void onCommand(int commandId, String command) {
        // 111 is the id passed to askForText in updateView. Only non-null, non-empty names of
        // letters and digits pass. "Ab12" restores player data and selects the home tab, while "Ab
        // 12" or "Ab_12" shows the error dialog.
        if (commandId == 111) {
            if (command != null && !command.contains(" ") && isAlphanumeric(command) && !command.equals("")) {
                PlayerDataManager.restore(command);
                try {
                    selectedTab = 1;
                } catch (Exception e) {
                }
            } else {
                PlatformService.showDialogSimple("Error", "Name cannot contain spaces or special characters");
                // After the error, the cooldown timer gets the same end() call as at setup. Its
                // completion in updateView is where the name prompt is shown again while no player
                // data is available.
                cooldownTimer.end();
            }
        }
    }

    /**
     * matches needs the whole string to fit, and the * lets "" return true, which is why onCommand
     * checks for emptiness separately.
     */
    public static boolean isAlphanumeric(String name) {
        if (name == null) return false;
        return name.matches("^[a-zA-Z0-9]*$");
    }

    @Override
    public void onActivityResult(int eventId, int selection, String[] payload) {
        // This only sets a flag; teardown happens on the next updateView.
        if (eventId == 999 && selection == 0) {
            exitRequested = true;
        }
    }

    @Override
    public void pause() {}

    /**
     * Same guards as onSwipe, plus a running changeTimer.
     */
    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (TutorialManager.isInstanceReleased()) return;
        if (TutorialManager.getInstance().hasActiveTarget()) return;
        if (activeScreen != null) return;
        if (infoPanel != null) return;
        if (tabController.isTransitioning()) return;
        if ((introTimer != null && introTimer.isRunning()) || cooldownTimer.isRunning()) return;
        if (changeTimer != null && changeTimer.isRunning()) return;
        if (tabController != null) tabController.pointerDragged(pointerId, x, y);
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        // The loading screen, an open info panel, or a running intro or cooldown timer drops the
        // press.
        if (activeScreen != null || infoPanel != null) return;
        if ((introTimer != null && introTimer.isRunning()) || cooldownTimer.isRunning()) return;
        // Until the tutorial home box has been used, presses check the ability buttons first.
        // Pressing an equipped button opens the change/remove panel for that slot.
        if (!homeBoxSelected) {
            for (int i = 0; i < abilityButtons.length; i++) {
                AbilityButton ab = abilityButtons[i];
                if (ab != null && ab.contains(x, y)) {
                    if (ab.ability != null) {
                        changeRemovePanel.open(i, ab);
                        return;
                    }
                }
            }
            // While the panel is visible, any other press goes to onHover, which dismisses the
            // panel unless the press is on its change or remove box. Nothing else handles that
            // press.
            if (changeRemovePanel.isVisible()) {
                changeRemovePanel.onHover(x, y);
                return;
            }
            // "abilitiesBox" does not contain "ability", so only slot boxes enter here. The slot
            // number comes from the name: "ability2Box" becomes "2Box", then 2. Analytics are
            // skipped while a tutorial target is active, and the tap always moves to the abilities
            // tab.
            String tappedBox = collision.attachmentNameOrEmpty(x, y);
            if (tappedBox.contains("ability") && !homeBoxSelected) {
                int slotNumber = Integer.parseInt(tappedBox.replace("ability", "").replace("Box", ""));
                if (!TutorialManager.getInstance().hasActiveTarget()) {
                    trackSlotClick(slotNumber);
                }
                selectedTab = 0;
                Game.playBackSound();
                return;
            }
        }
        // When not locked, the tapped box name selects the tab. Unknown or empty names keep the
        // current tab, and the sound plays only on a change. Any named attachment consumes the
        // press; only empty space reaches the controller.
        if (!transitioning && !tabController.isTransitioning()) {
            String tappedBox = collision.attachmentNameOrEmpty(x, y);
            int prev = selectedTab;
            selectedTab = tabFromName(tappedBox, selectedTab);
            if (selectedTab != prev) Game.playBackSound();

            if (!tappedBox.equals("")) return;
        } else if (awaitingHomeBox) {
            String tappedBox = collision.attachmentNameOrEmpty(x, y);
            if (tappedBox.equals("homeBox")) {
                awaitingHomeBox = false;
                homeBoxSelected = true;
                int prev = selectedTab;
                selectedTab = tabFromName(tappedBox, selectedTab);
                if (selectedTab != prev) Game.playBackSound();
            }
        }

        if (tabController != null) tabController.pointerPressed(pointerId, x, y);
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        // A release while the info panel is open starts its exit animation. A release during
        // loading is ignored.
        if (activeScreen != null || infoPanel != null) {
            if (infoPanel != null) infoPanel.hide();
            return;
        }
        if ((introTimer != null && introTimer.isRunning()) || cooldownTimer.isRunning()) return;
        if (changeTimer.isRunning()) return;

        // The change/remove panel sees the release first and consumes it on its boxes or while it
        // is visible.
        if (changeRemovePanel.handlePress(x, y)) return;
        // The info button opens the shared panel at the button's position, unless a tutorial
        // target is active.
        if (infoButton.contains(x, y) && !TutorialManager.getInstance().hasActiveTarget()) {
            infoPanel = InfoPanelSimplified.show(infoButton.getX(), infoButton.getY());
            return;
        }

        // When not scrolling, releases over any named attachment stop here so tab boxes do not
        // also reach the view. While scrolling, the controller always gets the release.
        if (!tabController.isScrolling()) {
            String tappedBox = collision.attachmentNameOrEmpty(x, y);
            if (!tappedBox.equals("")) return;
        }
        if (tabController != null) tabController.pointerReleased(pointerId, x, y);
    }

    /**
     * Maps attachment names to tab indices in view order. Any other name, including "", returns
     * fallback, so taps elsewhere leave the tab unchanged.
     */
    private int tabFromName(String name, int fallback) {
        switch (name) {
            case "abilitiesBox":
                return 0;
            case "homeBox":
                return 1;
            case "leaderboardBox":
                return 2;
            default:
                return fallback;
        }
    }

    @Override
    public void onDispose() {

    }

    /**
     * Logs the slot number, the three equipped ids ("NA" for empty) and the currency-1 balance,
     * and echoes them to the debug display. Exceptions are only printed, so logging cannot break
     * the press.
     */
    private void trackSlotClick(int slotNumber) {
        try {
            DictionaryKeyValue<String, Object> event = new DictionaryKeyValue<>();
            event.put("slotNumber", slotNumber);
            event.put("selectedUpgrade1", getEquippedName(0));
            event.put("selectedUpgrade2", getEquippedName(1));
            event.put("selectedUpgrade3", getEquippedName(2));
            event.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("upgradeSlotClick", event, false);
            DebugScreenDisplay.addMessage("upgradeSlotClick|" + slotNumber + "|" + getEquippedName(0) + "|" + getEquippedName(1) + "|" + getEquippedName(2) + "|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points the tutorial at the "home" bone and arms the one-time home box path in pointerPressed.
     */
    public void showTutorial() {
        // Acts only if the purchase tutorial has not been shown yet.
        if (!TutorialManager.getInstance().isPurchaseTutShown()) {
            TutorialManager.getInstance().attachTo(mainSkeleton.skeleton.findBone("home"), TutorialManager.down2Animation);
            awaitingHomeBox = true;
        }
    }

    /**
     * The one notification skeleton is moved to the badge bone of each tab whose view reports
     * isOverlay, then drawn there. updateWorldTransform follows each setPosition so the draw uses
     * the new spot. It can be drawn up to three times a frame, in the order home, abilities,
     * leaderboard.
     */
    private void drawTabBones(PolygonSpriteBatch sb) {
        if (tabController.views.get(1).isOverlay()) {
            abilitySkeleton.skeleton.setPosition(tabBone1.getWorldX(), tabBone1.getWorldY());
            abilitySkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.renderSkeleton(sb, abilitySkeleton.skeleton);
        }
        if (tabController.views.get(0).isOverlay()) {
            abilitySkeleton.skeleton.setPosition(tabBone0.getWorldX(), tabBone0.getWorldY());
            abilitySkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.renderSkeleton(sb, abilitySkeleton.skeleton);
        }
        if (tabController.views.get(2).isOverlay()) {
            abilitySkeleton.skeleton.setPosition(tabBone2.getWorldX(), tabBone2.getWorldY());
            abilitySkeleton.skeleton.updateWorldTransform();
            SpineSkeleton.renderSkeleton(sb, abilitySkeleton.skeleton);
        }
    }

    /**
     * Returns "NA" for an empty slot; used only in the analytics payload.
     */
    private String getEquippedName(int slot) {
        AbilityInfo info = abilityButtons[slot].ability;
        return info != null ? info.id : "NA";
    }

    /**
     * With pendingSlot -1, the first empty slot gets the ability; if none is empty, the slot at
     * abilityCursor mod 3 is replaced and its old ability deactivated. For example, slots [A,
     * null, null] with cursor 0 fill slot 1 and leave the cursor at 2. With all full and cursor 4,
     * slot 1 is replaced and the cursor becomes 5.
     */
    public void equipAbility(AbilityInfo info) {
        if (pendingSlot == -1) {
            AbilityInfo existed = abilityButtons[abilityCursor % abilityButtons.length].ability;

            int free = -1;
            for (int a = 0; a < abilityButtons.length; a++) {
                if (abilityButtons[a].ability == null) {
                    free = a;
                    break;
                }
            }
            if (free != -1) abilityCursor = free;
            else if (existed != null) existed.deactivate();

            abilityButtons[abilityCursor % abilityButtons.length].setAbility(info);
            info.activate();
            abilityCursor++;
        } else {
            AbilityInfo existed = abilityButtons[pendingSlot].ability;
            if (existed != null) existed.deactivate();
            abilityButtons[pendingSlot].setAbility(info);
            info.activate();
            pendingSlot = -1;
        }
    }

    /**
     * Each view gets its index as elapsedTime and status, then onShow. The controller starts at
     * selectedTab, and only that view gets onEnterView, so selectedTab must already be final.
     */
    public void setViews(ArrayList<GameView> views) {
        for (int a = 0; a < views.size(); a++) {
            views.get(a).elapsedTime = a;
            views.get(a).status = a;
            views.get(a).onShow();
        }
        tabController = new TabViewController(this, views, selectedTab);
        tabController.init();
        tabController.views.get(selectedTab).onEnterView();
    }

    /**
     * Restores the statics to their start values: home tab, cursor mode, input unlocked, no
     * loading screen.
     */
    public static void resetState(){
        transitioning = false;
        activeScreen=null;
        selectedTab = 1;
        pendingSlot = -1;
        ViewLeaderBoard.fetchPending = false;
    }

    /** Whether the tabs are switching (input locked or the controller mid-transition). */
    public boolean isBusy() {
        return transitioning || (tabController != null && tabController.isTransitioning());
    }

    /** The info panel closed on a tutorial step: that tutorial is done. */
    public void completeTutorialStep() {
        TutorialManager.getInstance().completeTutorial();
    }

    /**
     * While set, pointerPressed ignores tab boxes except the tutorial home box. It is cleared by
     * unlockInput or resetState, and being static, it is shared across instances.
     */
    public static void lockInput() {
        transitioning = true;
    }

    public static void unlockInput() {
        transitioning = false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    /**
     * Popup over an equipped ability slot. The blank animation is its hidden state and idle its
     * open state; the pressed animations play first, and the action runs when they complete.
     */
    public static class ChangeRemovePanel implements AnimationEventListener {
        public final int changePressedAnim = PlatformService.hashAndStore("changePressed");
        public final int removePressedAnim = PlatformService.hashAndStore("removePressed");
        public final int idleAnim = PlatformService.hashAndStore("idle");
        public final int blankAnim = PlatformService.hashAndStore("blank");

        /**
         * Stays -1 until open is called.
         */
        private int slotIndex = -1;
        public Bone anchorBone;

        private SpineSkeleton skeleton;
        private CollisionSpine collision;
        private AbilityButton button;

        public enum actions {changeTab, removeEquippedAbility, dismiss}

        public ChangeRemovePanel() {
            // Starts in blank, so the panel is hidden until open.
            skeleton = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\TabbedView\\changeRemovePanel", 1f));
            collision = new CollisionSpine(skeleton.skeleton);
            skeleton.setAnimation(blankAnim, -1);
        }


        /**
         * Visible means any animation other than blank.
         */
        public boolean isVisible() {
            return skeleton.animationId != blankAnim;
        }

        @Override
        public void animationEventOfSkeleton(int eventId, float value, String name) {
        }

        /**
         * animationId is compared with animation ids, and any completed animation returns the panel to
         * blank. Remove unequips the button. Change switches to the abilities tab and stores
         * slotIndex in pendingSlot, so the next equipAbility fills that slot.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            if (button != null) {

                if (animationId == removePressedAnim) {
                    button.unequip();
                } else if (animationId == changePressedAnim) {
                    TabbedViewBase.setSelectedTab(0);
                    pendingSlot = slotIndex;
                }

            }
            skeleton.setAnimation(blankAnim, -1);
        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
        }

        public void draw(PolygonSpriteBatch pg) {
            SpineSkeleton.renderSkeleton(pg, skeleton.skeleton);
        }

        /**
         * A press outside the change and remove boxes returns the panel to blank unless it is
         * already blank. Presses on the boxes leave it open for handlePress on release.
         */
        public void onHover(float px, float py) {
            String tappedBox = collision.attachmentNameOrEmpty(px, py);
            if (tappedBox.equals("changeBox")) {
                return;
            } else if (tappedBox.equals("removeBox")) return;
            if (skeleton.animationId != blankAnim) skeleton.setAnimationLooped(blankAnim, false);
        }

        /**
         * Starts the matching pressed animation; the action waits for its completion. It also
         * returns true while the panel is visible with no box hit, so a release near the open
         * panel is not passed on.
         */
        public boolean handlePress(float px, float py) {
            String tappedBox = collision.attachmentNameOrEmpty(px, py);
            if (tappedBox.equals("changeBox")) {
                skeleton.setAnimationLooped(changePressedAnim, false);
                return true;
            } else if (tappedBox.equals("removeBox")) {
                skeleton.setAnimationLooped(removePressedAnim, false);
                return true;
            }
            return skeleton.animationId != blankAnim;
        }

        /**
         * Records the slot, shows idle, and anchors the panel to the button's bone. The button is
         * kept for the remove action.
         */
        public void open(int cursual, AbilityButton ab) {
            this.slotIndex = cursual;
            playIdle();
            anchorBone = ab.bone;
            this.button = ab;
        }

        public void playIdle() {
            skeleton.setAnimation(idleAnim, -1);
        }

        /**
         * Position follows the anchor, then the skeleton updates, then the bounds refresh, so hit
         * tests match the drawn spot. Before any open there is no anchor, and the position is left
         * as is.
         */
        public void updatePosition() {
            if (anchorBone != null) {
                skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
            }
            skeleton.update();
            collision.updateBounds();
        }
    }

    /**
     * Single shared info panel. Enter is followed by a looping idle, hide plays exit, and the
     * exit's completion sets finished.
     */
    public static class InfoPanelSimplified implements AnimationEventListener {
        private SpineSkeleton skeleton;
        public CollisionSpine collision;
        public final int enterAnim = PlatformService.hashAndStore("infoEnter");
        public final int exitAnim = PlatformService.hashAndStore("infoExit");
        public final int idleAnim = PlatformService.hashAndStore("infoIdle");
        private Slot panelSlot;
        private Attachment panelAttachment;
        private boolean finished;

        private static InfoPanelSimplified instance;

        /**
         * Static read of finished; updateView drops its reference when it is true.
         */
        public static boolean isFinished(InfoPanelSimplified infoPanelSimplified) {
            return infoPanelSimplified.finished;
        }

        public static InfoPanelSimplified setInstance(InfoPanelSimplified instance) {
            InfoPanelSimplified.instance = instance;
            return instance;
        }

        public static void createInstance() {
            instance = new InfoPanelSimplified();
        }

        /**
         * Reuses or creates the instance, restarts enter and positions it. Reopening after a close
         * reuses the same skeleton.
         */
        public static InfoPanelSimplified show(float x, float y) {
            if (instance == null) {
                instance = new InfoPanelSimplified();
            }
            instance.playEnter();
            instance.skeleton.skeleton.setPosition(x, y);
            return instance;
        }

        /**
         * loadAbilities runs before the skeleton is built from BitmapCacher.abilitiesInfoPanelSkeleton.
         */
        public InfoPanelSimplified() {
            BitmapCacher.loadAbilitiesView();
            skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesInfoPanelSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            panelSlot = skeleton.skeleton.findSlot("panel");
            panelAttachment = skeleton.skeleton.getAttachment("panel", "info");
        }

        /**
         * Clearing finished keeps a reopened panel from being dropped by the next updateView.
         */
        private void playEnter() {
            finished = false;
            skeleton.setAnimationLooped(enterAnim, false);
        }

        /**
         * Enter is followed by a looping idle. Exit sets finished, which updateView uses to drop
         * the panel.
         */
        @Override
        public void animationStateCompleteOfSkeleton(int animationId) {
            if (animationId == enterAnim) {
                skeleton.setAnimationLooped(idleAnim, true);
            } else if (animationId == exitAnim) {
                finished = true;
            }
        }

        @Override
        public void animationEventOfSkeleton(int eventId, float value, String name) {
        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
        }

        /**
         * finished is set only when the exit animation completes, so the panel is still drawn and
         * still blocks input until then.
         */
        public void hide() {
            skeleton.setAnimationLooped(exitAnim, false);
        }

        public void draw(PolygonSpriteBatch pg) {
            SpineSkeleton.renderSkeleton(pg, skeleton.skeleton);
        }

        /**
         * Called each frame by updateView while the panel is open. It restores the info attachment
         * on the panel slot, clears the xp slot's attachment, then advances the skeleton and
         * refreshes its bounds.
         */
        public void resetPanel() {
            this.panelSlot.setAttachment(this.panelAttachment);
            skeleton.skeleton.setAttachment("xp", null);
            skeleton.update();
            collision.updateBounds();
        }
    }
}
