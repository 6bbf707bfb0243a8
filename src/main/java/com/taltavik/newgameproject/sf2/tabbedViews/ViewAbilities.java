/*
 * Runs the abilities and profile tab of a tabbed view. It shows player stats, a scrollable grid of
 * ability buttons, a wrap-around skin carousel with arrows and page dots, and one shared pop-up
 * panel for buying or equipping an ability. The constructor loads the Spine layout, finds its
 * bones, and builds the buttons and skins. Each frame, updateView lays out the skeleton, scrolls
 * and refreshes state, and drawContent renders that state. Touches go to any overlay screen first.
 * After that, the tutorial target, the open panel, the arrows and the ability taps get them in
 * turn. A skin buy or equip happens only when the pressed animation completes.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.TextBox;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.AbilityInfo;
import com.taltavik.newgameproject.sf2.AbilityManager;
import com.taltavik.newgameproject.sf2.GameConfigManager;
import com.taltavik.newgameproject.sf2.PlayerDataManager;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class ViewAbilities extends GameView implements AnimationEventListener, PendingItemListener {

    /**
     * Upper scroll limit, taken from the layout's collision bounds. The constructor sets it with
     * an offset of 160 and onEnterView sets it again with 140. It is static, so every instance
     * shares the last value set.
     */
    public static float scrollEdge;
    /**
     * Carousel skins in config order, rebuilt by loadSkins each time a view is built and shared
     * statically.
     */
    public static ArrayList<PlayerSkin> skins;
    public static final int idleAnimId = PlatformService.nameToId("idle");
    public static final int pressedAnimId = PlatformService.nameToId("pressed");
    public final TabbedViewBase parentView;

    /**
     * Fixed 0 and 1 used as list offsets, direction steps, a colour channel and the wallet
     * currency argument.
     */
    public final int zeroIndex = 0, oneIndex = 1;
    public SpineSkeleton viewSkeleton;
    public CollisionSpine collision;

    public Bone abilitiesBone;
    public float initialAbilitiesY;
    public ArrayList<AbilityButton> abilityButtons;

    public Bone nameBone, deathsBone, killsBone, trophiesBone, abilitiesUnlockedBone, abilitiesUnlockedTextBone, leftArrowBone, rightArrowBone, playerPlaneBone, titleBone, costBone, notificationBone, xpBone;
    public Slot infoSlot;
    public Attachment equippedAttachment, equipAttachment, buyAttachment;
    public GUIObject leftButton, rightButton;
    public final SpineSkeleton highlightSkeleton;
    /**
     * -999 means no pointer is being tracked for dragging; the first free press takes it.
     */
    public int activeTouchId = -999;
    /**
     * lastTouchY is the previous drag sample. dragDistance adds up the absolute velocity, and
     * above 10 a release counts as a drag rather than a tap.
     */
    public int lastTouchY, dragDistance;
    /**
     * Velocity is subtracted from the abilities bone Y each frame and then eased toward 0 by
     * scrollDamping. For example, 20 becomes 18, then 16.2.
     */
    public float scrollVelocity = 0, scrollDamping = 0.1f;

    /**
     * Set on press and cleared on release, so a release without a matching press in this view is
     * ignored.
     */
    public boolean isTouchHeld = false;
    /**
     * Index of the ability button the tutorial points at, or -1 when there is none.
     */
    public int pressedButtonIndex = -1;

    public Bitmap backgroundBitmap;
    public PlayerSkin selectedSkin;
    public InfoPanel infoPanel;
    public Bitmap deselectedDotBitmap, selectedDotBitmap;
    /**
     * When set, this screen receives all touches and the back key, and shouldSkipUpdate reports
     * true.
     */
    public Screen overlayScreen = null;
    public int selectedSkinIndex;

    public ViewAbilities(TabbedViewBase parent) {

        parentView = parent;
        // Creates the shared info panel up front and binds it to the parent so its equip calls
        // reach the tabbed view.
        InfoPanel.init(parentView);
        dynamicPackScreen = new DynamicPackScreen(this);

        // The scale is read as a string from the scale config, defaulting to "1f", which parses to
        // 1.
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/abilitiesView/abilitiesScreen_skeleton", Float.parseFloat((String) BitmapCacher.scaleConfig.getOrDefault("abilityScreenScale", "1f")));
        viewSkeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(viewSkeleton.skeleton);
        viewSkeleton.setAnimationLooped(idleAnimId, true);

        // The animation is applied and bounds are computed before positioning, because the Y
        // position is taken from the collision bounds.
        viewSkeleton.update();
        collision.updateBounds();
        viewSkeleton.skeleton.setPosition(getOffsetX() + GameManager.designWidth / 2f, collision.getMaxX() + GameManager.screenOffsetY);

        abilitiesBone = viewSkeleton.skeleton.findBone("abilities");
        // Remembered so onEnterView can undo any scrolling.
        initialAbilitiesY = abilitiesBone.getY();

        refreshSkeletonLayout();
        scrollEdge = collision.getMinX() + 160;

        abilityButtons = new ArrayList<>();
        ArrayList<AbilityInfo> abilities = AbilityManager.getAbilityList();
        for (int i = 0; i < abilities.size(); i++) {
            AbilityInfo ability = abilities.get(i);
            // Ability i is bound to bone "ability" + (i + 1), so the skeleton needs one such bone
            // per listed ability, for example "ability1" for index 0.
            abilityButtons.add(new AbilityButton(ability, viewSkeleton.skeleton.findBone("ability" + (i + oneIndex))));
        }

        nameBone = viewSkeleton.skeleton.findBone("name");
        deathsBone = viewSkeleton.skeleton.findBone("deaths");
        killsBone = viewSkeleton.skeleton.findBone("kills");
        trophiesBone = viewSkeleton.skeleton.findBone("trophies");
        abilitiesUnlockedBone = viewSkeleton.skeleton.findBone("abilitiesUnlocked");
        abilitiesUnlockedTextBone = viewSkeleton.skeleton.findBone("abilitiesUnlockedText");
        leftArrowBone = viewSkeleton.skeleton.findBone("left");
        rightArrowBone = viewSkeleton.skeleton.findBone("right");
        playerPlaneBone = viewSkeleton.skeleton.findBone("playerPlane");
        titleBone = viewSkeleton.skeleton.findBone("title");
        costBone = viewSkeleton.skeleton.findBone("cost");
        notificationBone = viewSkeleton.skeleton.findBone("playerPlane_notification");
        xpBone = viewSkeleton.skeleton.findBone("xp");

        infoSlot = viewSkeleton.skeleton.findSlot("info");
        equippedAttachment = viewSkeleton.skeleton.getAttachment("info", "equipped");
        equipAttachment = viewSkeleton.skeleton.getAttachment("info", "equip");
        buyAttachment = viewSkeleton.skeleton.getAttachment("info", "buy");

        // both arrows share the same bitmaps
        Bitmap arrowBitmap = new Bitmap("Images/GUI/abilitiesView/arrow");
        Bitmap arrowPressedBitmap = new Bitmap("Images/GUI/abilitiesView/arrow_pressed");
        // Both arrows start at their bone's world position, and updateView moves them to follow
        // the bones each frame.
        leftButton = GUIObject.createAnimatedLabel(zeroIndex, "left", (int) leftArrowBone.getWorldX(), (int) leftArrowBone.getWorldY(), new Bitmap[]{arrowBitmap, arrowPressedBitmap}, 1, 4);
        rightButton = GUIObject.createAnimatedLabel(oneIndex, "right", (int) rightArrowBone.getWorldX(), (int) rightArrowBone.getWorldY(), new Bitmap[]{arrowBitmap, arrowPressedBitmap}, 1, 4);

        // Skins must be loaded before findSkinIndex and the relative-position loop below use them.
        loadSkins();
        highlightSkeleton = new SpineSkeleton(this, BitmapCacher.abilitiesSelectorSkeleton);
        highlightSkeleton.setAnimation(PlatformService.nameToId("idle"), -1);
        backgroundBitmap = new Bitmap("Images/GUI/TabbedView/bg.png");
        deselectedDotBitmap = new Bitmap("Images/GUI/TabbedView/packed/Ellipse_deselected.png");
        selectedDotBitmap = new Bitmap("Images/GUI/TabbedView/packed/Ellipse.png");

        // An unknown current skin name falls back to index 0.
        selectedSkinIndex = findSkinIndex(PlayerProfile.getCurrentSkinName());

        // calculate relative indexes from selected skin
        for (int i = 0; i < skins.count(); i++) {
            // Position relative to the selected skin. With 5 skins and index 2 selected, the
            // values are -2, -1, 0, 1, 2, and the arrows later shift every value by ±1.
            int relativeIndex = i - selectedSkinIndex;
            skins.get(i).setPositionIndex(relativeIndex);
        }

    }

    /**
     * Centers the text on the bone both ways, with offsets scaled like the glyphs. A 100-wide
     * string at scale 0.5 starts 25 left of the bone.
     */
    private void drawCenteredText(PolygonSpriteBatch polygonSpriteBatch, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        font.drawString(text, polygonSpriteBatch, bone.getWorldX() - (font.stringWidth(text) / 2f) * scale,
                bone.getWorldY() - (font.lineHeight() / 2f) * scale, r, g, b, 255, scale);
    }

    /**
     * This tab's horizontal place in the tabbed view; 0 while it is the settled selected tab.
     */
    public float getOffsetX() {
        return tabViewController != null ? tabViewController.getOffsetX(this) : 0;
    }

    public static float getScrollBottomEdge() {

        // 80% of design height, less the device's vertical inset, plus 50. Debug mode draws it as
        // a red line.
        return GameManager.designHeight * 0.8f - GameGDX.verticalInset + 50f;
    }

    public static void initStatic() {
        InfoPanel.setInstance(null);
    }

    public static float getScrollTopEdge() {
        return scrollEdge;
    }

    /**
     * Shows the glow attachment only while the selected skin is equipped. The skeleton is placed
     * from the tab offset so it slides with tab transitions. Bones are updated before bounds so
     * later hit tests use this frame's layout.
     */
    private void refreshSkeletonLayout() {
        if (selectedSkin != null) {
            if (selectedSkin.isEquipped()) collision.skeleton.setAttachment("glow", "glow");
            else collision.skeleton.setAttachment("glow", null);
        }
        viewSkeleton.skeleton.setX(getOffsetX() + GameManager.designWidth * 0.5f);
        viewSkeleton.skeleton.setY(collision.getMaxX() + GameManager.screenOffsetY);
        viewSkeleton.update();
        collision.updateBounds();
    }

    @Override
    public void onSwipe(int direction, int pointerId) {

    }

    /**
     * Treated as an overlay while any ability button is still animating.
     */
    @Override
    public boolean isOverlay() {
        for (int i = 0; i < abilityButtons.size(); i++) {
            if (abilityButtons.get(i).isAnimating()) return true;
        }
        return false;
    }

    @Override
    public boolean shouldSkipUpdate() {

        return overlayScreen != null;
    }

    @Override
    public void keyPressed(int keyCode, int playerId) {

    }

    @Override
    public void keyReleased(int keyCode, int playerId) {

    }

    /**
     * The back key only cancels an open overlay screen; otherwise nothing happens.
     */
    @Override
    public void onBackKey() {
        if (overlayScreen != null) {
            overlayScreen.onCancel();
        }
    }

    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch, float co) {
    }

    @Override
    public void render3D(ModelBatch modelBatch) {
    }

    /**
     * Nothing is drawn on the GUI layer; the tabbed view draws everything in drawBackground.
     */
    @Override
    public void renderGui(PolygonSpriteBatch spriteBatch) {
    }

    /**
     * Draw order gives the layering: background, ability buttons and their markers, the layout
     * skeleton, stats text, the five carousel skins, arrows, labels, page dots, then the info
     * panel on top of everything.
     */
    @Override
    public void drawContent(PolygonSpriteBatch polygonSpriteBatch) {


        Bitmap.drawTransformed(polygonSpriteBatch, backgroundBitmap, getOffsetX() + GameManager.designWidth / 2f - backgroundBitmap.getWidth() / 2f, GameManager.screenOffsetY, backgroundBitmap.getWidth() / 2f, 0, 0, 1, 1);

        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).draw(polygonSpriteBatch);
            if (abilityButtons.get(i).ability.shouldShowUnlockNotification()) {
                // One highlight skeleton is reused for every notification marker: it is moved, its
                // transform is updated, and it is rendered once per marked button.
                highlightSkeleton.skeleton.setPosition(abilityButtons.get(i).notificationBone.getWorldX(), abilityButtons.get(i).notificationBone.getWorldY());
                highlightSkeleton.skeleton.updateWorldTransform();
                SpineSkeleton.renderSkeleton(polygonSpriteBatch, highlightSkeleton.skeleton);
            }
        }

        // Parked at -999, -999 so it is out of view until it is moved again.
        highlightSkeleton.skeleton.setPosition(-999, -999);
        highlightSkeleton.skeleton.updateWorldTransform();
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, viewSkeleton.skeleton);

        drawText(polygonSpriteBatch, PlayerDataManager.getPlayerName(), nameBone, Game.largeFont, nameBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getKills(), killsBone, Game.largeFont, killsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getDeaths(), deathsBone, Game.largeFont, deathsBone.getScaleX(), 255, 255, 255);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getTrophies(), trophiesBone, Game.largeFont, trophiesBone.getScaleX(), 255, 255, 255);
        // Shows unlocked over total, for example "3/8", in a warm tint at 70% of the bone scale.
        drawCenteredText(polygonSpriteBatch, AbilityManager.getUnlockedCount() + "/" + AbilityManager.getAbilityList().size(), abilitiesUnlockedBone, Game.textFont, abilitiesUnlockedBone.getScaleX() * 0.7f, 255, 224, 139);
        drawCenteredText(polygonSpriteBatch, "" + "Upgrades Unlocked : ".toUpperCase(), abilitiesUnlockedTextBone, Game.textFont, abilitiesUnlockedTextBone.getScaleX() * 0.7f, 255, 255, 255);

        PlayerSkin selectedSkin = this.selectedSkin;
        selectedSkin.draw(polygonSpriteBatch);

        // Neighbour indexes wrap. With 5 skins and index 0 selected, indexes 4 and 3 are drawn on
        // the left side.
        skins.get(previousSkinIndex(selectedSkinIndex)).draw(polygonSpriteBatch);
        skins.get(nextSkinIndex(selectedSkinIndex)).draw(polygonSpriteBatch);


        skins.get(previousSkinIndex(previousSkinIndex(selectedSkinIndex))).draw(polygonSpriteBatch);
        skins.get(nextSkinIndex(nextSkinIndex(selectedSkinIndex))).draw(polygonSpriteBatch);

        // The left arrow reuses the right arrow's bitmaps, mirrored with an x scale of -1.
        leftButton.drawScaled(polygonSpriteBatch, -1, 1);
        rightButton.draw(polygonSpriteBatch);

        if (selectedSkin.hasNotification()) {
            highlightSkeleton.skeleton.setPosition(notificationBone.getWorldX(), notificationBone.getWorldY());
            highlightSkeleton.skeleton.updateWorldTransform();
        }

        // The colour 255, 255, 0 renders the skin name in yellow.
        drawCenteredText(polygonSpriteBatch, selectedSkin.getName(), titleBone, Game.textFont, titleBone.getScaleX(), 255, 255, zeroIndex);
        drawCenteredText(polygonSpriteBatch, "" + PlayerDataManager.getXp(), xpBone, Game.largeFont, xpBone.getScaleX() * 0.65f, 255, 255, 255);

        // Cost is drawn only while the skin is not owned.
        if (!selectedSkin.isOwned()) {
            drawCenteredText(polygonSpriteBatch, "~" + selectedSkin.getCost(), costBone, Game.largeFont, costBone.getScaleX(), 255, 255, 255);
        }

        int total = skins.size();

        float offset = 0;

        // with an even count the dots are shifted by half a step to stay centered
        if (total % 2 == 0) {
            // With 4 skins of dot width 20, the step is 35 and the offset is 17.5. The dot centers
            // then fall at -52.5, -17.5, 17.5 and 52.5 around mid-screen.
            offset = deselectedDotBitmap.getWidth() / 2f + 15 / 2f;
        }

        // i runs from -total/2 while count indexes skins. count < total stops an even count one
        // step early, for example i from -2 to 1 for 4 skins, since i alone would reach 2.
        for (int i = -total / 2, count = 0; i <= total / 2 && count < total; i++, count++) {
            if (count == selectedSkinIndex) {
                // The selected dot is centered by its own width, so a bitmap of a different size
                // still sits on the same center.
                Bitmap.drawBitmap(polygonSpriteBatch, selectedDotBitmap, GameManager.designWidth / 2f + (deselectedDotBitmap.getWidth() + 15) * i + offset - (selectedDotBitmap.getWidth() / 2f) + getOffsetX(), GameManager.designHeight * 0.435f + GameManager.screenOffsetY);
            } else {
                Bitmap.drawBitmap(polygonSpriteBatch, deselectedDotBitmap, GameManager.designWidth / 2f + (deselectedDotBitmap.getWidth() + 15) * i + offset - (deselectedDotBitmap.getWidth() / 2f) + getOffsetX(), GameManager.designHeight * 0.435f + GameManager.screenOffsetY);
            }
        }

        if (infoPanel != null) {
            infoPanel.draw(polygonSpriteBatch);
        }
        collision.debugDraw(polygonSpriteBatch, Point.ZERO);
        if (Debug.enabled) {
            Bitmap.drawLine(polygonSpriteBatch, 0, getScrollTopEdge() - 50f, GameManager.designWidth, getScrollTopEdge() - 50f, 5, 255, 0, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, 0, getScrollBottomEdge(), GameManager.designWidth, getScrollBottomEdge(), 5, 255, 0, 0, 255);

        }
    }

    @Override
    public void drawBackground(PolygonSpriteBatch polygonSpriteBatch) {
        // The overlay screen is painted here rather than in drawContent.
        if (overlayScreen != null) overlayScreen.paint(polygonSpriteBatch);
    }

    @Override
    public void pause() {
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // Drags are ignored while a tutorial target is active or the view is not active.
        if (TutorialManager.getInstance().hasActiveTarget() || !isActive)
            return;

        if (overlayScreen != null) {
            overlayScreen.pointerDragged(id, x, y);
            return;
        }
        // An open info panel freezes scrolling; only the pointer that started the drag scrolls.
        if (infoPanel != null) return;
        if (activeTouchId == id) {
            dragScroll(x, y);
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Set before the overlay check, so the overlay also gets the matching release.
        isTouchHeld = true;
        if (overlayScreen != null) {
            overlayScreen.pointerPressed(id, x, y);
            return;
        }
        if (TutorialManager.getInstance().hasActiveTarget()) return;
        if (infoPanel != null) return;

        if (leftButton.contains(x, y)) leftButton.frameIndex = 1;
        if (rightButton.contains(x, y)) rightButton.frameIndex = 1;

        // A press on the frame's bounding box, or on an arrow box, is consumed without starting a
        // drag. The arrow boxes still show their pressed frame.
        if (collision.attachmentNameOrEmpty(x, y).equals("boundingbox")) return;
        else if (collision.attachmentNameOrEmpty(x, y).equals("rightBox")) {
            rightButton.frameIndex = 1;
            return;
        } else if (collision.attachmentNameOrEmpty(x, y).equals("leftBox")) {
            leftButton.frameIndex = 1;
            return;
        }

        // Only the first free pointer is tracked; later pointers do not reset the drag.
        if (activeTouchId == -999) {
            activeTouchId = id;
            lastTouchY = y;
            dragDistance = 0;
        }

        // The press starts the pressed animation only once, and only when the selected skin can be
        // bought or equipped. The purchase or equip itself runs in
        // animationStateCompleteOfSkeleton when that animation ends.
        if (collision.attachmentNameOrEmpty(x, y).equals("buyBox") && viewSkeleton.animationId != pressedAnimId && selectedSkin != null && (!selectedSkin.isOwned() || selectedSkin.isOwned() && !selectedSkin.isEquipped())) {
            Game.playClickSound();
            viewSkeleton.setAnimation(pressedAnimId, 1);
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (!isTouchHeld) return;
        isTouchHeld = false;

        if (overlayScreen != null) {
            overlayScreen.pointerReleased(pointerId, x, y);
            return;
        }
        // While the tutorial is active, only the targeted button and the panel it opens react.
        // Every other release is swallowed here.
        if (TutorialManager.getInstance().hasActiveTarget()) {
            if (pressedButtonIndex > -1 && !parentView.isBusy()) {

                if (infoPanel != null) {
                    infoPanel.handleTouch(x, y, this);
                    // With a tutorial bone set, any touch on the open panel completes the tutorial
                    // step and closes the panel.
                    if (TutorialManager.targetBone != null) {
                        parentView.completeTutorialStep();
                        infoPanel.hide();
                    }
                    return;
                }

                if (abilityButtons.get(pressedButtonIndex).contains(x, y)) {
                    // Moves the tutorial pointer from the button to its action bone, which the
                    // panel's buy button is placed on.
                    TutorialManager.getInstance().attachTo(abilityButtons.get(pressedButtonIndex).actionBone, TutorialManager.upgradeAnimation);
                    AbilityInfo ability = abilityButtons.get(pressedButtonIndex).ability;
                    float yPos = abilityButtons.get(pressedButtonIndex).bone.getWorldY() - abilityButtons.get(pressedButtonIndex).icon.getHeight() / 2f;
                    ability.dismissUnlockNotification();
                    infoPanel = InfoPanel.show(yPos, abilityButtons.get(pressedButtonIndex));
                    infoPanel.setSlotForIndex(pressedButtonIndex);
                    return;
                }
            }
            return;
        }


        if (activeTouchId == pointerId) {
            // Releasing the tracked pointer ends the drag.
            isReady = false;
            activeTouchId = -999;

            // a drag is not treated as a tap
            if (dragDistance > 10) return;
        }

        // Left wraps from the first skin to the last, otherwise it steps back by one. With 5
        // skins, index 0 becomes 4. Shifting every position by +1 makes the new selection's
        // relative index 0.
        if (leftButton.contains(x, y) || collision.attachmentNameOrEmpty(x, y).equals("leftBox")) {
            Game.playSelectSound();
            int previousSkinIndex = selectedSkinIndex;
            if (selectedSkinIndex == 0) {
                selectedSkinIndex = skins.size() - 1;
            } else {
                selectedSkinIndex = (int) Utility.clamp(0, skins.size() - 1, --selectedSkinIndex);
            }
            selectedSkin = skins.get(selectedSkinIndex);

            // onSelected fires only when the index really changed. With a single skin it stays 0
            // and does not fire.
            if (previousSkinIndex != selectedSkinIndex) {
                selectedSkin.onSelected();
            }
            shiftSkinPositions(oneIndex);
        }

        // Right mirrors left: the last skin wraps to 0 and positions shift by -1.
        if (rightButton.contains(x, y) || collision.attachmentNameOrEmpty(x, y).equals("rightBox")) {
            Game.playSelectSound();
            int previousSkinIndex = selectedSkinIndex;
            if (selectedSkinIndex == skins.size() - 1) {
                selectedSkinIndex = 0;
            } else {
                selectedSkinIndex = (int) Utility.clamp(0, skins.size() - 1, ++selectedSkinIndex);
            }
            selectedSkin = skins.get(selectedSkinIndex);
            if (previousSkinIndex != selectedSkinIndex) {
                selectedSkin.onSelected();
            }
            shiftSkinPositions(-oneIndex);
        }

        // Arrow frames return to normal on every release, whether or not an arrow was hit.
        rightButton.frameIndex = 0;
        leftButton.frameIndex = 0;

        scrollVelocity = 0;
        if (infoPanel != null) {
            // handleTouch returns false on every path, so any release while the panel is open
            // starts its exit animation after the touch is handled.
            if (!infoPanel.handleTouch(x, y, this)) {
                infoPanel.hide();
            }
            return;
        }

        // Touches on the layout's own boxes never open an ability panel.
        if (collision.attachmentNameOrEmpty(x, y).equals("boundingbox")) return;
        else if (collision.attachmentNameOrEmpty(x, y).equals("rightBox")) return;
        else if (collision.attachmentNameOrEmpty(x, y).equals("leftBox")) return;
        else if (collision.attachmentNameOrEmpty(x, y).equals("buyBox")) return;

        // Tapping an ability opens the shared panel just below the button. A locked ability still
        // opens it to show the unlock XP, and analytics records the locked state.
        for (int i = 0; i < abilityButtons.size(); i++) {
            if (abilityButtons.get(i).contains(x, y) && infoPanel == null) {

                AbilityInfo ability = abilityButtons.get(i).ability;
                float yPos = abilityButtons.get(i).bone.getWorldY() - abilityButtons.get(i).icon.getHeight() / 2f;
                // Only an unlocked ability clears its unlock notification marker.
                if (abilityButtons.get(i).isUnlocked()) {
                    ability.dismissUnlockNotification();
                    infoPanel = InfoPanel.show(yPos, abilityButtons.get(i));
                    infoPanel.setSlotForIndex(i);
                    reportUpgradeClicked(abilityButtons.get(i).ability.id, false);
                } else {
                    infoPanel = InfoPanel.show(yPos, abilityButtons.get(i));
                    infoPanel.setSlotForIndex(i);
                    reportUpgradeClicked(abilityButtons.get(i).ability.id, true);
                }
            }
        }
    }

    @Override
    public void onDispose() {
    }

    @Override
    public void onScreenChanged(Screen screen) {
        // The old overlay gets onExit before the new one gets onEnter. Passing null just closes
        // the current overlay.
        pendingScreen = overlayScreen;
        if (pendingScreen != null) {
            pendingScreen.onExit();
        }
        overlayScreen = screen;
        if (overlayScreen != null) {
            overlayScreen.onEnter();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {
    }

    /**
     * Runs when the pressed animation started by the buy box completes. An owned skin is equipped
     * and saved. An unowned skin is bought when currency 1 covers its cost; otherwise the pack
     * screen opens for that skin. The view then returns to idle.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        PlayerSkin skin = selectedSkin;
        if (skin.isOwned()) {
            if (!skin.isEquipped()) {
                PlayerProfile.setCurrentSkinAndSave(skin.getId(), false);
            }
        } else {
            if (PlayerWallet.getBalance(oneIndex) >= skin.getCost()) {
                PlayerWallet.spendCurrency(skin.getCost(), oneIndex);
                SoundManager.playSoundReturnId(222, 1, false);
                skin.unlock();
            } else {
                showPackScreen(selectedSkin.getId());
            }
        }
        viewSkeleton.setAnimation(idleAnimId, -1);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void deallocate() {
        // Clears the shared panel so the next construction starts fresh.
        InfoPanel.setInstance(null);
        if (dynamicPackScreen != null) dynamicPackScreen.deallocate();
        dynamicPackScreen = null;
    }

    @Override
    public void updateView() {
        // Layout runs first so the arrows, scroll limits and buttons read bone positions from this
        // frame.
        refreshSkeletonLayout();
        leftButton.setPosition(leftArrowBone.getWorldX(), leftArrowBone.getWorldY());
        rightButton.setPosition(rightArrowBone.getWorldX(), rightArrowBone.getWorldY());
        applyScrollPhysics();

        for (int i = 0; i < abilityButtons.size(); i++) {
            abilityButtons.get(i).update();
            abilityButtons.get(i).updateState();
        }

        // Every skin is reset, then only the selected skin and two on each side are updated, which
        // is the same set drawContent draws.
        for (int i = 0; i < skins.count(); i++) {
            skins.get(i).resetState();
        }

        // The selected skin is re-read from its index every frame, so arrow changes and onEnter
        // both resolve here.
        selectedSkin = skins.get(selectedSkinIndex);
        selectedSkin.update();

        skins.get(previousSkinIndex(selectedSkinIndex)).update();
        skins.get(nextSkinIndex(selectedSkinIndex)).update();

        skins.get(previousSkinIndex(previousSkinIndex(selectedSkinIndex))).update();
        skins.get(nextSkinIndex(nextSkinIndex(selectedSkinIndex))).update();

        // The info slot shows equipped, equip or buy to match the selected skin's state.
        if (selectedSkin.isOwned()) {
            if (selectedSkin.isEquipped()) {
                infoSlot.setAttachment(equippedAttachment);
            } else {
                infoSlot.setAttachment(equipAttachment);
            }
        } else {
            infoSlot.setAttachment(buyAttachment);
        }
        highlightSkeleton.update();
        if (infoPanel != null) {
            // Once the exit animation has marked the panel finished, the view drops it; until then
            // it is advanced each frame.
            if (InfoPanel.isFinished(infoPanel)) {
                infoPanel = null;
            } else {
                infoPanel.refresh();
            }
        }

        if (overlayScreen != null) overlayScreen.update();
    }

    @Override
    public void onPendingItemPurchased(String itemID) {
        // Only a purchase matching the selected skin is applied. It is equipped and saved, then
        // unlocked.
        if (itemID.equals(selectedSkin.getId())) {

            Game.onSkinPurchased();
            PlayerProfile.setCurrentSkinAndSave(selectedSkin.getId(), false);
            SoundManager.playSoundReturnId(222, 1, false);
            selectedSkin.unlock();
        }
    }

    /**
     * Like drawCenteredText but left-aligned at the bone's x, centered only vertically.
     */
    public final void drawText(PolygonSpriteBatch polygonSpriteBatch, String text, Bone bone, GameFont font, float scale, int r, int g, int b) {
        font.drawString(text, polygonSpriteBatch, bone.getWorldX(),
                bone.getWorldY() - (font.lineHeight() / 2f) * scale, r, g, b, 255, scale);
    }

    @Override
    public void onEnterView() {
        super.onEnterView();
        // Entering the tab resets scrolling to the layout's starting offset.
        abilitiesBone.setY(initialAbilitiesY);
        viewSkeleton.update();
        scrollVelocity = 0;
        scrollEdge = collision.getMinX() + 140;
        // The ability tutorial runs only when it is pending, its purchase step has not been shown,
        // and at least one ability is unlocked. It targets the first unlocked button and locks tab
        // input.
        if (PlayerDataManager.isAbilityTutorialPending() && !TutorialManager.getInstance().isPurchaseTutShown() && AbilityManager.getUnlockedCount() > 0) {
            pressedButtonIndex = -1;
            for (int i = 0; i < abilityButtons.size(); i++) {
                if (abilityButtons.get(i).isUnlocked()) {
                    pressedButtonIndex = i;
                    break;
                }
            }

            if (pressedButtonIndex > -1) {
                TutorialManager.getInstance().attachTo(abilityButtons.get(pressedButtonIndex).bone, TutorialManager.upgradeAnimation);
                TabbedViewBase.lockInput();
            }

        }
        isActive = true;
        reportProfileAnalytics();
    }

    @Override
    public void onExitView() {
        super.onExitView();
        scrollVelocity = 0;
        // The panel reference is dropped immediately, with no exit animation.
        if (infoPanel != null) {
            infoPanel = null;
        }
        this.isActive = false;
        for (int i = 0; i < skins.size(); i++) {
            skins.get(i).onExit();
        }
    }

    public final void reportProfileAnalytics() {
        // Errors are only printed, so an analytics failure never interrupts entering the view.
        try {
            DictionaryKeyValue<String, Object> keyValueMap = new DictionaryKeyValue<>();
            keyValueMap.put("unlockedLevel", LevelInfo.getLastUnlockedLevelId());
            keyValueMap.put("unlockedUpgrades", AbilityManager.getUnlockedCount());
            keyValueMap.put("currency", PlayerWallet.getBalance(1) + "");
            AnalyticsManager.logEvent("profileClicked", keyValueMap, false);
            DebugScreenDisplay.showDebugText("profileClicked" + "|" + LevelInfo.getLastUnlockedLevelId() + "|" + AbilityManager.getUnlockedCount() + "|" + PlayerWallet.getBalance(1) + "|", 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void reportUpgradeClicked(String upgradeName, boolean state) {
        try {
            DictionaryKeyValue<String, Object> keyValueMap = new DictionaryKeyValue<>();
            keyValueMap.put("upgradeName", upgradeName);
            keyValueMap.put("isLocked", state);
            AnalyticsManager.logEvent("upgradeClicked", keyValueMap, false);
            DebugScreenDisplay.showDebugText("upgradeClicked" + "|" + upgradeName, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final float getBottomClipY() {
        // Lower scroll limit, at 80% of design height shifted by the screen offset.
        return GameManager.designHeight * 0.8f + GameManager.screenOffsetY;
    }

    @Override
    public void onCommand(int id, String params) {
    }

    @Override
    public void onActivityResult(int id, int replyId, String[] params) {
    }

    /**
     * Each config entry needs "name", "cost" and "skinID". The cost string is parsed as an int, so
     * a non-numeric value throws NumberFormatException. skinID serves as both the skin id and its
     * texture file name.
     */
    public final void loadSkins() {
        JsonValue rootNode = GameConfigManager.skinConfig;
        skins = new ArrayList<>();
        for (int i = 0; i < rootNode.size; i++) {
            JsonValue node = rootNode.get(i);
            String skinName = node.getString("name");
            int skinCost = Integer.parseInt(node.getString("cost"));
            String textureName = node.getString("skinID");
            String texturePath = "Images/GUI/abilitiesView/playerSkins/" + textureName;
            PlayerSkin skin = new PlayerSkin(this, textureName, skinName, skinCost, texturePath, playerPlaneBone);
            skins.add(skin);
        }
    }

    /**
     * Linear search returning the first matching id, or 0 when none matches.
     */
    public final int findSkinIndex(String skinID) {
        for (int i = 0; i < skins.count(); i++) {
            if (skins.get(i).getId().equals(skinID)) return i;
        }
        return 0;
    }

    public final int nextSkinIndex(int skinIndex) {
        // Wraps at the end. With 5 skins, 4 becomes 0; with one skin, the result is always 0.
        return skinIndex == skins.count() - oneIndex ? 0 : skinIndex + oneIndex;
    }

    /**
     * Wraps at the start. With 5 skins, 0 becomes 4.
     */
    public final int previousSkinIndex(int skinIndex) {
        return skinIndex == 0 ? skins.count() - oneIndex : skinIndex - oneIndex;
    }

    public void dragScroll(int x, int y) {
        // Velocity is eased halfway toward the finger's Y delta. From 0, a 30 px move gives 15,
        // and a second 30 px move gives 22.5.
        scrollVelocity = Utility.lerp(scrollVelocity, (y - lastTouchY), 0.5f);
        lastTouchY = y;
        // A sample above 100 still updates velocity but adds nothing to dragDistance and does not
        // set isReady.
        if (scrollVelocity > 100) return;
        dragDistance += (int) Math.abs(scrollVelocity);
        isReady = true;

    }

    /**
     * Before moving, the velocity is cut by however far it would carry a limit button past its
     * bound. The last button is checked against the bottom clip and the first button against the
     * top edge.
     */
    public final void applyScrollPhysics() {
        Bone first = abilityButtons.get(abilityButtons.size() - 1).bone;
        Bone last = abilityButtons.get(0).bone;

        if (scrollVelocity < 0 && first.getWorldY() + scrollVelocity < getBottomClipY()) {
            // For example, a world Y of 100 with velocity -30 and a clip of 90 overshoots by 20,
            // so velocity becomes -10 and Y plus velocity lands exactly on 90.
            scrollVelocity += Math.abs(first.getWorldY() + scrollVelocity - getBottomClipY());
        } else if (scrollVelocity > 0 && last.getWorldY() + scrollVelocity > getScrollTopEdge()) {
            scrollVelocity -= Math.abs(last.getWorldY() + scrollVelocity - getScrollTopEdge());
        }

        abilitiesBone.setY(abilitiesBone.getY() - scrollVelocity);
        // Damping runs after the move, so each frame moves by the velocity before easing.
        scrollVelocity = Utility.lerp(scrollVelocity, 0, scrollDamping);
    }

    public static float getScrollTopInset() {
        // Top edge pulled in by 50, matching the debug line drawn in drawContent.
        return scrollEdge - 50;
    }

    /**
     * Adds the offset to every skin's carousel position. +1 moves all of them one slot right.
     */
    public final void shiftSkinPositions(int offset) {
        for (int i = 0; i < skins.count(); i++) {
            skins.get(i).positionIndex += offset;
        }
    }

    /**
     * One shared panel, kept in a static instance and reconfigured by show for whichever button
     * was tapped. The enter animation loops into idle; hide plays the exit animation, which sets
     * finished, and the owning view then drops its reference.
     */
    public static class InfoPanel implements AnimationEventListener, PendingItemListener {


        public static InfoPanel instance;
        /**
         * These animation ids belong to the panel and hide the outer view's idleAnimId inside this
         * class.
         */
        public final int enterAnimId = PlatformService.nameToId("infoEnter");
        public final int exitAnimId = PlatformService.nameToId("infoExit");
        public final int idleAnimId = PlatformService.nameToId("infoIdle");
        public SpineSkeleton skeleton;
        public CollisionSpine collision;

        public Bone infoBone;
        public Slot panelSlot;
        public Attachment leftPanelAttachment, rightPanelAttachment, middlePanelAttachment;
        /**
         * finished is set when the exit animation completes. unlocked is fixed at show time and
         * picks the description text and XP label.
         */
        public boolean finished, unlocked;
        public String description;
        public TextBox descriptionBox;
        public AbilityButton button;
        public Bone xpBone;
        public final GUIObject actionButton;
        public TabbedViewBase parentView;

        public InfoPanel() {
            // Cached abilities assets must be loaded before the shared skeleton and price bitmaps
            // below are used.
            BitmapCacher.loadAbilitiesView();
            skeleton = new SpineSkeleton(this, BitmapCacher.abilitiesInfoPanelSkeleton);
            collision = new CollisionSpine(skeleton.skeleton);
            infoBone = skeleton.skeleton.findBone("info");
            panelSlot = skeleton.skeleton.findSlot("panel");
            leftPanelAttachment = skeleton.skeleton.getAttachment("panel", "leftPanel");
            rightPanelAttachment = skeleton.skeleton.getAttachment("panel", "rightPanel");
            middlePanelAttachment = skeleton.skeleton.getAttachment("panel", "middlePanel");
            xpBone = skeleton.skeleton.findBone("xp");
            actionButton = GUIObject.createAnimated(0, 0, 0, new Bitmap[]{BitmapCacher.priceButtonBitmap, BitmapCacher.priceButtonPressedBitmap});
        }

        public static InfoPanel setInstance(InfoPanel i) {
            // Returns the value it stores; null clears the shared panel.
            return instance = i;
        }

        public static boolean isFinished(InfoPanel i) {
            return i.finished;
        }

        public static void init(TabbedViewBase v) {
            instance = new InfoPanel();
            instance.parentView = v;
        }

        public static InfoPanel show(float y, AbilityButton btn) {
            // A panel is created on demand, and otherwise the same instance is reused and
            // reconfigured.
            if (instance == null) instance = new InfoPanel();
            instance.playEnterAnimation();
            instance.setButton(btn);
            instance.unlocked = instance.button.ability.isUnlocked();
            instance.description = instance.button.ability.displayName;
            if (instance.unlocked) {
                // Unlocked abilities show their description. Locked ones show "Unlocks at ", with
                // the XP number drawn separately at the xp bone.
                instance.descriptionBox = new TextBox(Game.textFont, 450, instance.button.ability.description, 1, 1, 0.8f, 8);
            } else {
                instance.descriptionBox = new TextBox(Game.textFont, 450, "Unlocks at ", 1, 1, 0.8f, 8);
            }
            // Centered horizontally at the Y the caller computed from the button.
            instance.skeleton.skeleton.setPosition(GameManager.designWidth / 2f, y);
            return instance;
        }

        private void playEnterAnimation() {
            // Cleared so a reused panel is not dropped as finished.
            finished = false;
            skeleton.setAnimationLooped(enterAnimId, false);
        }

        @Override
        public void animationEventOfSkeleton(int trackIndex, float time, String event) {
        } // ignore

        @Override
        public void animationStateCompleteOfSkeleton(int trackIndex) {
            // The enter animation hands over to a looping idle. The exit animation marks the panel
            // finished so updateView can discard it.
            if (trackIndex == enterAnimId) {
                skeleton.setAnimationLooped(idleAnimId, true);
            } else if (trackIndex == exitAnimId) {
                finished = true;
            }
        }

        @Override
        public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
        } // ignore

        public boolean handleTouch(float x, float y, ViewAbilities abilitiesView) {

            // A tap on the close box reports false so the caller hides the panel.
            if (collision.attachmentNameOrEmpty(x, y).equals("closeBox")) {
                return false;
            }

            // The action button buys or equips. An owned but unequipped ability is equipped.
            // During the tutorial the ability is granted free and equipped. Otherwise currency 1
            // is spent when it covers the cost, or the pack screen opens for the ability. Every
            // path returns false.
            if (actionButton.contains((int) x, (int) y)) {
                Game.playClickSound();

                if (button.ability.isPurchased()) {
                    if (!button.ability.isEquipped()) {
                        parentView.equipAbility(button.ability);
                        return false;
                    }
                    return false;
                } else if (TutorialManager.getInstance().hasActiveTarget()) {
                    button.ability.purchase();
                    parentView.equipAbility(button.ability);
                    return false;
                } else if (PlayerWallet.getBalance(1) >= button.ability.getCost()) {
                    ScoreManager.logCurrencySinkAsync("PlayerProfile", button.ability.id, button.ability.getCost(), LevelInfo.getLastUnlockedLevelId() + "", false);
                    PlayerWallet.spendCurrency(button.ability.getCost(), 1);
                    SoundManager.playSoundReturnId(222, 1, false);
                    button.ability.purchase();
                    logPurchase(button.ability.id);
                    parentView.equipAbility(button.ability);
                } else {
                    abilitiesView.showPackScreen(button.ability.id);
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onPendingItemPurchased(String itemID) {
            // Completes a purchase made through the pack screen, but only if it matches the
            // ability the panel currently shows.
            if (button != null && itemID.equals(button.ability.id)) {

                ScoreManager.logCurrencySinkAsync("PlayerProfile", button.ability.id, button.ability.getCost(), LevelInfo.getLastUnlockedLevelId() + "", true);
                SoundManager.playSoundReturnId(222, 1, false);
                button.ability.purchase();
                logPurchase(button.ability.id);
                parentView.equipAbility(button.ability);
            }
        }

        public void hide() {
            // Plays the exit animation once; its completion sets finished.
            skeleton.setAnimationLooped(exitAnimId, false);
        }

        public final void logPurchase(String upgradeName) {
            try {
                DictionaryKeyValue<String, Object> keyValueMap = new DictionaryKeyValue<>();
                keyValueMap.put("upgradeName", upgradeName);
                AnalyticsManager.logEvent("upgradePurchased", keyValueMap, false);
                DebugScreenDisplay.showDebugText("upgradePurchased" + "|" + upgradeName, 8000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void draw(PolygonSpriteBatch polygonSpriteBatch) {
            // Dims everything with a black rectangle at alpha 100. It spans 140% of the design
            // size from -20% on each axis, so it covers past the screen edges.
            Bitmap.drawPixel(polygonSpriteBatch, -GameManager.designWidth * 0.2f, -GameManager.designHeight * 0.2f, GameManager.designWidth * 1.4f, GameManager.designHeight * 1.4f, 0, 0, 0, 100);

            // The button is redrawn above the dim layer. The action button shows the cost while
            // unbought, "EQUIP" while bought but not equipped, and nothing once equipped.
            if (unlocked) {
                button.draw(polygonSpriteBatch);
                if (!button.ability.isPurchased()) {
                    actionButton.setPosition(button.actionBone.getWorldX(), button.actionBone.getWorldY());
                    actionButton.draw(polygonSpriteBatch);
                    Game.largeFont.drawString(polygonSpriteBatch, "~" + button.ability.getCost(), actionButton.getX(), actionButton.getY(), 0.73f, 0);
                } else {
                    if (!button.ability.isEquipped()) {
                        actionButton.setPosition(button.actionBone.getWorldX(), button.actionBone.getWorldY());
                        actionButton.draw(polygonSpriteBatch);
                        Game.largeFont.drawString(polygonSpriteBatch, "EQUIP", actionButton.getX(), actionButton.getY(), 0.73f, 0);
                    }
                }
            }

            SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);

            // Locked abilities show their unlock XP at the panel's xp bone.
            if (!unlocked) {
                Game.textFont.drawString(polygonSpriteBatch, "" + button.ability.getUnlockXp(), xpBone.getWorldX(), xpBone.getWorldY(), xpBone.getScaleX() * 0.8f, 0);
            }
            // Lines are laid out again each frame at the info bone's current scale, so the
            // animated panel and its text scale together.
            descriptionBox.layoutLines(infoBone.getScaleX());
            descriptionBox.drawLines(polygonSpriteBatch, infoBone.getWorldX(), infoBone.getWorldY(), 1, 255, 255, 255, 255);

        }

        // picks the panel variant from the button's column
        public void setSlotForIndex(int index) {
            // Index 0, 3, 6 picks left. Index 1, 4, 7 picks middle, since |1-4| = 3 and |7-4| = 3.
            // Index 2 and 5 pick right.
            if (index % 3 == 0) {
                panelSlot.setAttachment(leftPanelAttachment);
            } else if (Math.abs(index - 4) % 3 == 0) {
                panelSlot.setAttachment(middlePanelAttachment);
            } else {
                panelSlot.setAttachment(rightPanelAttachment);
            }
        }

        public final void setButton(AbilityButton btn) {
            button = btn;
        }

        public void refresh() {
            // Advancing the skeleton and bounds keeps the close-box hit test in step with the
            // animation. The xp attachment shows only for locked abilities.
            skeleton.update();
            collision.updateBounds();
            if (unlocked) skeleton.skeleton.setAttachment("xp", null);
            else skeleton.skeleton.setAttachment("xp", "xp");
        }
    }
}
