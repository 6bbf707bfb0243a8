/*
 * Drives one Spine-animated button on the beat-em-up upgrades screen, for a combo level, a
 * special-attack level, or, for any other upgrade name, a bullet power-up. Two states are kept:
 * upgradeState is worked out from the player's levels by refreshState, and displayState follows
 * only once an entry animation finishes. A click picks a click animation, may buy the upgrade, and
 * refreshes upgradeState. The skeleton's completion callback then chains exit, entry and idle
 * animations. Selection is shared through ViewUpgradesBeatEmUp.instance (comboLevel, specialLevel,
 * weaponLevel, selectedWeaponButton), where -999 means nothing is selected. update() positions the
 * skeleton and collision each frame before render() draws the skeleton and labels.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.gamemanager.MessageQueue;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BulletSpawnerPowerUpVariants;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.PowerUpInfo;
import com.taltavik.newgameproject.beatemup.PowerUpManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.sf2.TutorialManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Registers itself as the skeleton's listener, so animation completions, not the click itself,
 * move displayState forward.
 */
public class WeaponButton implements AnimationEventListener {
    /**
     * Reassigned by updateClickAnim for each display state, and replaced with insufficientAnim by
     * purchase when the player has too few coins.
     */
    public int clickAnim;
    public int insufficientAnim;
    public int maxEntryAnim;
    public int maxIdleAnim;
    public int maxExitAnim;
    public int selectedEntryAnim;
    public int selectedIdleAnim;
    public int selectedExitAnim;
    public int grayEntryAnim;
    public int grayIdleAnim;
    public int grayExitAnim;
    public int purchasedEntryAnim;
    public int purchasedIdleAnim;
    public int purchasedExitAnim;
    public int unselectedAnim;
    /**
     * -999 means no level; combo and special buttons replace it with the number after their
     * prefix, and weapon buttons keep it.
     */
    public int level = -999;
    /**
     * Null until refreshState or resetState runs; while null, playStateAnim starts no animation.
     */
    public state upgradeState;
    /**
     * Lags behind upgradeState and only catches up when an entry animation completes or the
     * unselected animation is set.
     */
    public state displayState = state.unselected;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    /**
     * World position of this bone is copied to the skeleton every update and used as the spawn
     * point for purchase effects.
     */
    public final Bone anchorBone;
    /**
     * Bones looked up by name in the button skeleton; render draws the level text at
     * bubbleTextBone and the cost at coinAmountBone.
     */
    public Bone bubbleTextBone;
    public Bone coinAmountBone;
    public Bone arrowBone;
    /**
     * When both labels are non-null, render draws these cached strings instead of computing the
     * text again.
     */
    public String levelLabel;
    public String costLabel;
    /**
     * buttonType selects animation and attachment names, while upgradeName selects upgrade data
     * and costs; the second constructor lets them differ.
     */
    public String buttonType;
    public String upgradeName;
    public GameView view;

    public WeaponButton(SkeletonResources skeletonResources, String type, Bone anchorBone, GameView view) {
        this.upgradeName = type;
        // The prefix is removed and the rest parsed, e.g. "combo3" gives level 3; a name with no
        // trailing integer makes parseInt throw NumberFormatException.
        if (type.contains("combo"))
            this.level = Integer.parseInt(type.replace("combo", ""));
        else if (type.contains("specialAttack"))
            this.level = Integer.parseInt(type.replace("specialAttack", ""));
        buttonType = type;
        // The skeleton is given this object as its listener, so completions reach
        // animationStateCompleteOfSkeleton.
        skeleton = new SpineSkeleton(this, skeletonResources);
        collision = new CollisionSpine(skeleton.skeleton);
        // Each animation name is turned into an integer id, e.g. type "gun" gives the id for
        // "gun_click"; callbacks compare against these ids.
        clickAnim = PlatformService.hashAndStore(type + "_click");
        insufficientAnim = PlatformService.hashAndStore(type + "_selected_insufficient");
        maxEntryAnim = PlatformService.hashAndStore(type + "_max_entry");
        maxIdleAnim = PlatformService.hashAndStore(type + "_max_idle");
        maxExitAnim = PlatformService.hashAndStore(type + "_max_exit");
        selectedEntryAnim = PlatformService.hashAndStore(type + "_selected_entry");
        selectedIdleAnim = PlatformService.hashAndStore(type + "_selected_idle");
        selectedExitAnim = PlatformService.hashAndStore(type + "_selected_exit");
        grayEntryAnim = PlatformService.hashAndStore(type + "_gray_entry");
        grayIdleAnim = PlatformService.hashAndStore(type + "_gray_idle");
        grayExitAnim = PlatformService.hashAndStore(type + "_gray_exit");
        // The purchased animations are hashed from the same "_max_" names, so the purchased state
        // reuses the max animations.
        purchasedEntryAnim = PlatformService.hashAndStore(type + "_max_entry");
        purchasedIdleAnim = PlatformService.hashAndStore(type + "_max_idle");
        purchasedExitAnim = PlatformService.hashAndStore(type + "_max_exit");

        unselectedAnim = PlatformService.hashAndStore(type + "_unselected");
        // A fresh button loops its unselected animation until a state animation replaces it.
        skeleton.setAnimationLooped(unselectedAnim, true);
        this.anchorBone = anchorBone;

        // findBone returns null when the skeleton has no bone of that name.
        this.bubbleTextBone = skeleton.skeleton.findBone("bubbleText");
        this.coinAmountBone = skeleton.skeleton.findBone("coinAmount");
        arrowBone = skeleton.skeleton.findBone("arrow");
        this.view = view;
        BitmapCacher.loadUpgradeArrow();
    }

    /**
     * type names the animations and upgradeName names the data, so the level parsed from type in
     * the delegated constructor is parsed again from upgradeName.
     */
    public WeaponButton(SkeletonResources resources, String type, String upgradeName, Bone anchorBone, GameView view) {
        this(resources, type, anchorBone, view);
        this.upgradeName = upgradeName;
        this.buttonType = type;
        this.view = view;
        if (upgradeName.contains("combo"))
            this.level = Integer.parseInt(upgradeName.replace("combo", ""));
        else if (upgradeName.contains("specialAttack"))
            this.level = Integer.parseInt(upgradeName.replace("specialAttack", ""));
        // Combo and special buttons get their state from the player's levels at once; weapon
        // buttons stay unselected until one is chosen.
        if (this.upgradeName.contains("combo") || upgradeName.contains("specialAttack"))
            refreshAnim();
    }

    //region Power Control

    //Attach power up for a list of bullet varients
    public static void applyPowerUp(String powerUpName, boolean updateElse) {

        // Static: reads the upgrades view's weaponLevel and the gameplay player rather than any
        // button.
        PowerUpInfo info = null;
        //Use the current info when no weapon level is selected
        if (ViewUpgradesBeatEmUp.instance.weaponLevel == -999) {
            info = PowerUpManager.getCurrentInfo(powerUpName);

        } else {
            // Displayed weapon levels start at 1 and level info is indexed from 0, e.g.
            // weaponLevel 3 reads index 2.
            info = PowerUpManager.getLevelInfo(powerUpName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1);
        }

        String variantName = info.bulletSpawnerNamespace;
        // When updateElse is true, info.maxCount is added to the power-up stock before the spawners
        // are loaded.
        if (updateElse)
            PowerUpManager.addPowerUp(powerUpName, info.maxCount);
        // When no variants exist for the namespace, no spawners are loaded, although the stock may
        // already have been added above.
        ArrayList varients = BulletSpawnerPowerUpVariants.getVariants(variantName);
        PlayerBeatEmUp player = ViewGameplay.getBeatEmUpPlayer();
        if (varients != null)
            player.loadAttackSpawners(powerUpName, varients);
    }

    //endregion
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // animationId is compared against the animation ids stored above.
        if (animationId == insufficientAnim) {
            // A finished insufficient-coins animation opens the pack screen for this upgrade.
            if (view != null)
                view.showPackScreen("" + upgradeName);
        } else if (animationId == clickAnim) {
            // click() has already refreshed upgradeState by now, so the entry animation reflects
            // any purchase just made.
            playStateAnim();
        } else if (animationId == selectedEntryAnim) {
            // The idles are started with -1, while entry, exit and click animations are started
            // with 1.
            updateLabels();
            displayState = upgradeState;
            skeleton.setAnimation(selectedIdleAnim, -1);
        } else if (animationId == grayEntryAnim) {
            updateLabels();
            displayState = upgradeState;
            skeleton.setAnimation(grayIdleAnim, -1);
        } else if (animationId == purchasedEntryAnim) {
            updateLabels();
            displayState = upgradeState;
            skeleton.setAnimation(purchasedIdleAnim, -1);
        } else if (animationId == maxEntryAnim) {
            updateLabels();
            displayState = upgradeState;
            skeleton.setAnimation(maxIdleAnim, -1);
        } else if (animationId == purchasedExitAnim || animationId == selectedExitAnim || animationId == grayExitAnim || animationId == maxExitAnim) {
            // After an exit, the labels are cleared and the entry animation for the new
            // upgradeState starts, which completes the exit-to-entry chain.
            clearLabels();
            playStateAnim();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    /**
     * Chooses the click animation from what the button currently shows, not from upgradeState.
     */
    public final void updateClickAnim() {
        //Update Animations according to state
        if (displayState == state.unselected) {
            clickAnim = PlatformService.hashAndStore(buttonType + "_unselected_click");
        } else if (displayState == state.purchasable) {//Next level, can be bought
            clickAnim = PlatformService.hashAndStore(buttonType + "_selected_click");
            // purchase runs after the hash is stored, so if coins are short its override to
            // insufficientAnim wins and click() plays that animation.
            purchase();
        } else if (displayState == state.locked) {//Not yet available
            clickAnim = PlatformService.hashAndStore(buttonType + "_gray_click");
        } else if (displayState == state.purchased) {
            clickAnim = PlatformService.hashAndStore(buttonType + "_max_click");
        }
    }

    /**
     * Starts the entry animation that matches upgradeState; when upgradeState is null no branch
     * matches.
     */
    public final void playStateAnim() {
        if (upgradeState == state.purchasable) {
            skeleton.setAnimation(selectedEntryAnim, 1);
        } else if (upgradeState == state.locked) {
            skeleton.setAnimation(grayEntryAnim, 1);
        } else if (upgradeState == state.purchased) {
            skeleton.setAnimation(purchasedEntryAnim, 1);
        } else if (upgradeState == state.purchased) {
            skeleton.setAnimation(maxEntryAnim, 1);
        } else if (upgradeState == state.unselected) {
            // Unselected has no entry animation, so displayState is synced here rather than in the
            // completion callback.
            displayState = upgradeState;
            skeleton.setAnimation(unselectedAnim, -1);
        }

        // Every setAnimation in this class is followed by the same pair of update calls.
        skeleton.update();
        skeleton.update();
    }

    /**
     * The exit is chosen by displayState because it must leave the animation now on screen; on
     * completion the callback starts the entry for upgradeState.
     */
    public void playExitAnim() {

        if (displayState == state.unselected) {
            // Unselected has no exit animation, so the entry for upgradeState begins straight
            // away.
            playStateAnim();
        } else if (displayState == state.purchasable) {//Next level, can be bought
            skeleton.setAnimation(selectedExitAnim, 1);
        } else if (displayState == state.locked) {//Not yet available
            skeleton.setAnimation(grayExitAnim, 1);
        } else if (displayState == state.purchased) {
            // The purchased display exits with maxExitAnim, whose name is the same one hashed for
            // purchasedExitAnim.
            skeleton.setAnimation(maxExitAnim, 1);
        }

        skeleton.update();
        skeleton.update();
    }

    /**
     * Once this runs, update, render and hitTest dereference null fields, so the button must not
     * be used again.
     */
    public void deallocate() {
        if (skeleton != null)
            skeleton.deallocate();
        skeleton = null;

        if (collision != null)
            collision.deallocate();
        collision = null;

        view = null;
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String eventName) {

    }

    //Sets the upgrade state from the player's current levels
    public final void refreshState() {

        if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {

            int upgradeLevel = level;
            // The combo level is read first and replaced when the name is a special attack.
            int currentLevel = ViewGameplay.getBeatEmUpPlayer().getComboLevel(false);
            if (upgradeName.contains("specialAttack")) {
                upgradeLevel = level;
                currentLevel = ViewGameplay.getBeatEmUpPlayer().getSpecialLevel(false);
            }

            if (upgradeLevel < currentLevel) {//Current Level is more than this level, so this upgrade is purchased
                upgradeState = state.purchased;
            } else if (upgradeLevel - currentLevel == 1) {//If the level is right after the one player has
                if (PlayerProfile.getCurrentSkinName().equals(PlayerProfile.getSavedSkin()))
                    upgradeState = state.purchasable;
                else
                    upgradeState = state.locked;
            } else if (upgradeLevel > currentLevel) {
                upgradeState = state.locked;
            } else {
                upgradeState = state.purchased;
            }

        } else {
            int purchasedLevel = PowerUpManager.getPurchasedLevel(upgradeName);
            int maxLevel = PowerUpManager.getLevelCount(upgradeName);
            int selectedLevel = ViewUpgradesBeatEmUp.instance.weaponLevel;

            // A fully upgraded power-up counts as purchased whatever level is selected.
            if (purchasedLevel >= maxLevel) {
                upgradeState = state.purchased;
            } else if (selectedLevel - purchasedLevel == 1) {//If the level is right after the one player has
                if (PlayerProfile.getCurrentSkinName().equals(PlayerProfile.getSavedSkin()))
                    upgradeState = state.purchasable;
                else
                    upgradeState = state.locked;
            } else if (selectedLevel > purchasedLevel) {
                upgradeState = state.locked;
            } else {
                upgradeState = state.purchased;
            }
        }
    }

    public final void clearLabels() {
        costLabel = null;
        levelLabel = null;
    }

    /**
     * Buys the selected level; each branch spends coins, applies the upgrade, shows feedback, logs
     * it and resets the view's selection.
     */
    public final void purchase() {

        int coins = PlayerWallet.getBalance(1);
        // The click is logged before any coin check, so it is logged even when the purchase fails.
        this.logUpgradeClicked();

        if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {//Upgrade ability

            // Combo and special buttons both use whichever of comboLevel or specialLevel is set,
            // checked in that order.
            if (ViewUpgradesBeatEmUp.instance.comboLevel != -999) {
                int cost = ViewGameplay.getBeatEmUpPlayer().getComboUpgradeCost(level);
                // With an active tutorial target the coin check and the spending are both skipped.
                if (coins < cost && !TutorialManager.getInstance().hasActiveTarget()) {
                    clickAnim = insufficientAnim;
                    return;
                }

                if (!TutorialManager.getInstance().hasActiveTarget())
                    PlayerWallet.spendCurrency(cost, 1);

                if (TutorialManager.getInstance().hasActiveTarget()) {
                    ViewLevelSelect.setSuppressLoading(true);
                    // When the tutorial completes at combo level 2, the pointer is attached to the
                    // second combo bone.
                    TutorialManager.getInstance().completeTutorial();

                    if (ViewUpgradesBeatEmUp.instance.comboLevel == 2) {
                        TutorialManager.getInstance().attachTo(ViewUpgradesBeatEmUp.instance.comboBones[1], TutorialManager.idleAnimation);
                    }
                }

                ViewGameplay.getBeatEmUpPlayer().upgradeCombo();
                // view must be non-null here, because its previousView supplies the message queue
                // and receives the effect.
                MessageQueue msg = view.previousView.messageQueue;
                if (msg != null) {
                    // Float math gives (int)(100 / L): level 2 gives 50 and shows "+50% Damage",
                    // level 3 gives 33 and shows "+67%", and level 1 shows "+0%".
                    int increase = (int) ((float) 5 / ((5 * (ViewUpgradesBeatEmUp.instance.comboLevel - 1)) + 5) * 100);
                    msg.addScaledMessage("+" + (100 - increase) + "% Damage", 1000, new Point(GameManager.designWidth / 2.0F, GameManager.designHeight / 2.0F), new Point(0, -2.0F), 255, 255, 255, 1.0f, 1.3f);

                    // The effect is removed from the polygon map's entities and handed to the
                    // previous view, so that view draws it.
                    AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("purchased"), anchorBone.getWorldX(), anchorBone.getWorldY(), false, 1, InvalidEntity.getInstance());
                    if (vfx != null) {
                        PolygonMap.getInstance().entities.remove(vfx);
                        view.previousView.addVfx(vfx);
                    }
                }
                logUpgradePurchased();
                // The event name holds the upgrade name and selected level, e.g.
                // "Upgrades_combo3_3"; the last unlocked level id plus one is sent as text.
                ScoreManager.logEvent("Upgrades_" + upgradeName + "_" + ViewUpgradesBeatEmUp.instance.comboLevel, cost, LevelInfo.getLastUnlockedLevelId() + 1 + "");
                ViewUpgradesBeatEmUp.instance.resetSelection();
            } else if (ViewUpgradesBeatEmUp.instance.specialLevel != -999) {
                // The special branch has no tutorial bypass, so coins are always checked and
                // spent.
                int cost = ViewGameplay.getBeatEmUpPlayer().getSpecialUpgradeCost(level);
                if (coins < cost) {
                    clickAnim = insufficientAnim;
                    return;
                }

                PlayerWallet.spendCurrency(cost, 1);
                ViewGameplay.getBeatEmUpPlayer().upgradeSpecialAttack();
                MessageQueue msg = view.previousView.messageQueue;
                if (msg != null) {
                    // Shows 5 * (L - 1) + 60, e.g. level 1 shows "+60% Damage" and level 3 "+70%".
                    msg.addScaledMessage("+" + ((5 * (ViewUpgradesBeatEmUp.instance.specialLevel - 1)) + 60) + "% Damage", 1000, new Point(GameManager.designWidth / 2.0F, GameManager.designHeight / 2.0F), new Point(0, -2.0F), 255, 255, 255, 1.0f, 1.3f);
                    AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("purchased"), anchorBone.getWorldX(), anchorBone.getWorldY(), false, 1, InvalidEntity.getInstance());
                    if (vfx != null) {
                        PolygonMap.getInstance().entities.remove(vfx);
                        view.previousView.addVfx(vfx);
                    }
                }
                logUpgradePurchased();
                ScoreManager.logEvent("Upgrades_" + upgradeName + "_" + ViewUpgradesBeatEmUp.instance.specialLevel, cost, LevelInfo.getLastUnlockedLevelId() + 1 + "");
                ViewUpgradesBeatEmUp.instance.resetSelection();
            }

        } else {
            //Bullets
            if (ViewUpgradesBeatEmUp.instance.weaponLevel != -999 && ViewUpgradesBeatEmUp.instance.selectedWeaponButton.upgradeName.equalsIgnoreCase(upgradeName)) {
                int cost = PowerUpManager.getCost(upgradeName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1);

                if (coins < cost) {
                    clickAnim = insufficientAnim;
                    return;
                }

                // The capacity gain is the selected level's max count minus level index 0's, e.g.
                // 10 and 16 show "+6 Capacity".
                int bluefireMax = PowerUpManager.getMaxCount(upgradeName, 0);
                int bluefireMaxNext = PowerUpManager.getMaxCount(upgradeName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1);

                MessageQueue msg = view.previousView.messageQueue;
                if (msg != null)
                    msg.addScaledMessage("+" + (bluefireMaxNext - bluefireMax) + " Capacity", 1000, new Point(GameManager.designWidth / 2.0F, GameManager.designHeight / 2.0F), new Point(0, -2.0F), 255, 255, 255, 1.0f, 1.3f);

                // The power-up is upgraded before the coins are spent; the message above is queued
                // before either.
                PowerUpManager.upgradePowerUp(upgradeName);
                PlayerWallet.spendCurrency(cost, 1);

                AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(PlatformService.hashAndStore("purchasedWeapon"), anchorBone.getWorldX(), anchorBone.getWorldY(), false, 1, InvalidEntity.getInstance());
                if (vfx != null) {
                    PolygonMap.getInstance().entities.remove(vfx);
                    view.previousView.addVfx(vfx);
                }

                logUpgradePurchased();
                ScoreManager.logEvent("Upgrades_" + upgradeName + "_" + ViewUpgradesBeatEmUp.instance.weaponLevel, cost, LevelInfo.getLastUnlockedLevelId() + 1 + "");
                ViewUpgradesBeatEmUp.instance.resetSelection();

            }
        }
    }

    /**
     * contains, onClick and update are thin delegates to hitTest, click and updateWeapon.
     */
    public boolean contains(int x, int y) {
        return hitTest(x, y);
    }

    public void onClick() {
        click();
    }

    public void update() {
        updateWeapon();
    }

    public boolean hitTest(int x, int y) {
        // Uses the collision bounds refreshed in updateWeapon, so the result can lag by a frame.
        return collision.containsPoint(x, y);
    }

    //Reset this upgrade state
    public void resetState() {
        if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
            clearLabels();
            refreshAnim();
        } else {
            clearLabels();
            upgradeState = state.unselected;
            displayState = upgradeState;
            skeleton.setAnimation(unselectedAnim, -1);
        }
    }

    public int getUpgradeCost() {
        // The name is checked for "combo" first; weapon costs use index weaponLevel - 1.
        return upgradeName.contains("combo") ? ViewGameplay.getBeatEmUpPlayer().getComboUpgradeCost(level) : upgradeName.contains("specialAttack") ? ViewGameplay.getBeatEmUpPlayer().getSpecialUpgradeCost(level) : PowerUpManager.getCost(upgradeName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1);
    }

    public int getCostAt(int level) {
        // Unlike getUpgradeCost, the given level is passed on unchanged, so for weapons it is a
        // 0-based index.
        return upgradeName.contains("combo") ? ViewGameplay.getBeatEmUpPlayer().getComboUpgradeCost(level) : upgradeName.contains("specialAttack") ? ViewGameplay.getBeatEmUpPlayer().getSpecialUpgradeCost(level) : PowerUpManager.getCost(upgradeName, level);
    }

    public void logUpgradeClicked() {
        // Errors are caught and printed so an analytics failure cannot stop the purchase that
        // follows.
        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
                if (upgradeName.contains("combo")) {
                    params.put("level", ViewUpgradesBeatEmUp.instance.comboLevel + "");
                } else {
                    params.put("level", ViewUpgradesBeatEmUp.instance.specialLevel + "");
                }
            } else {
                params.put("level", ViewUpgradesBeatEmUp.instance.weaponLevel + "");
            }
            params.put("upgradeName", upgradeName + "");
            // The level is sent as text, so an unset level is sent as "-999".
            AnalyticsManager.trackEvent("upgradeClicked", params, false);
            DebugScreenDisplay.addDebugText("upgradeClicked", 1000 * 3);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void logUpgradePurchased() {

        try {
            DictionaryKeyValue params = new DictionaryKeyValue();
            if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
                if (upgradeName.contains("combo")) {
                    params.put("level", ViewUpgradesBeatEmUp.instance.comboLevel + "");
                } else {
                    params.put("level", ViewUpgradesBeatEmUp.instance.specialLevel + "");
                }
            } else {
                params.put("level", ViewUpgradesBeatEmUp.instance.weaponLevel + "");
            }
            params.put("upgradeName", upgradeName + "");
            AnalyticsManager.trackEvent("upgradePurchased", params, false);
            DebugScreenDisplay.addDebugText("upgradePurchased", 1000 * 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * refreshState runs last, so upgradeState already shows a purchase when the click animation
     * completes and playStateAnim picks the entry.
     */
    public void click() {
        Game.playSelectSound();
        updateClickAnim();
        skeleton.setAnimation(clickAnim, 1);
        skeleton.update();
        skeleton.update();
        refreshState();
    }

    public void refreshAndPlayExit() {
        refreshState();
        playExitAnim();
    }

    public void render(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.renderSkeleton(spriteBatch, skeleton.skeleton);
        // The selector attachment is changed after the skeleton is drawn, so the change appears
        // from the next frame.
        updateSelector();
        if (levelLabel != null && costLabel != null) {
            ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawStringAtBone(spriteBatch, levelLabel, bubbleTextBone);
            // "~FREE" replaces the cost while the purchase tutorial has not been shown, comboLevel
            // is 2, and buttonType is "upgradeButton".
            if (ViewUpgradesBeatEmUp.instance.comboLevel == 2 && !TutorialManager.getInstance().isPurchaseTutShown() && buttonType.equalsIgnoreCase("upgradeButton")) {
                ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, "~FREE", coinAmountBone);
            } else {
                ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, costLabel, coinAmountBone);
            }
        } else if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
            //Upgrade ability
            if (ViewUpgradesBeatEmUp.instance.comboLevel != -999) {
                if (ViewUpgradesBeatEmUp.instance.comboLevel == 2 && !TutorialManager.getInstance().isPurchaseTutShown()) {
                    ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, "~FREE", coinAmountBone);
                } else {
                    ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, "~" + ViewGameplay.getBeatEmUpPlayer().getComboUpgradeCost(level), coinAmountBone);
                }
                ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawStringAtBone(spriteBatch, "LEVEL " + level, bubbleTextBone);
            } else if (ViewUpgradesBeatEmUp.instance.specialLevel != -999) {
                ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawStringAtBone(spriteBatch, "LEVEL " + level, bubbleTextBone);
                ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, "~" + ViewGameplay.getBeatEmUpPlayer().getSpecialUpgradeCost(level), coinAmountBone);
            }
        } else {
            //Bullets
            if (ViewUpgradesBeatEmUp.instance.weaponLevel != -999 && ViewUpgradesBeatEmUp.instance.selectedWeaponButton.upgradeName.equalsIgnoreCase(upgradeName)) {
                ViewUpgradesBeatEmUp.instance.thoughtBubbleFont.drawStringAtBone(spriteBatch, "LEVEL " + ViewUpgradesBeatEmUp.instance.weaponLevel, bubbleTextBone);
                ViewUpgradesBeatEmUp.instance.smallFont.drawStringAtBone(spriteBatch, "~" + PowerUpManager.getCost(upgradeName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1), coinAmountBone);
            }
        }

        if (Debug.debugMode) {
            // In debug mode the name of the current animation is drawn in red, 50 units left of
            // the anchor.
            Bitmap.drawStringRgbaScaled(spriteBatch, PlatformService.getHashedString(skeleton.animationId), anchorBone.getWorldX() - 50, anchorBone.getWorldY(), ColorRGBA.RED, 0.5f);

        }
    }

    /**
     * Fills the labels that render prefers; it is called as each entry animation completes.
     */
    public final void updateLabels() {
        if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
            //Upgrade ability
            if (ViewUpgradesBeatEmUp.instance.comboLevel != -999) {
                levelLabel = "LEVEL " + level;
                costLabel = "~" + ViewGameplay.getBeatEmUpPlayer().getComboUpgradeCost(level);
            } else if (ViewUpgradesBeatEmUp.instance.specialLevel != -999) {
                levelLabel = "LEVEL " + level;
                costLabel = "~" + ViewGameplay.getBeatEmUpPlayer().getSpecialUpgradeCost(level);
            }
        } else {
            //Bullets
            if (ViewUpgradesBeatEmUp.instance.weaponLevel != -999 && ViewUpgradesBeatEmUp.instance.selectedWeaponButton.upgradeName.equalsIgnoreCase(upgradeName)) {
                levelLabel = "LEVEL " + ViewUpgradesBeatEmUp.instance.weaponLevel;
                costLabel = "~" + PowerUpManager.getCost(upgradeName, ViewUpgradesBeatEmUp.instance.weaponLevel - 1);
            }
        }
    }

    //Show the player upgrade view for this button
    public void attachToUpgradeView(ViewUpgradesBeatEmUp viewUpgradesBeatEmUp) {
        // The controller is reset before a mode is shown.
        PlayerUpgradeViewController.reset();
        if (upgradeName.contains("combo")) {
            PlayerUpgradeViewController.show(viewUpgradesBeatEmUp, "basicCombo");
        } else if (upgradeName.contains("specialAttack")) {
            PlayerUpgradeViewController.show(viewUpgradesBeatEmUp, "specialAttack");
        } else {
            PlayerUpgradeViewController.show(viewUpgradesBeatEmUp, "shoot");
            // updateElse true adds the level's maxCount to the stock before the spawners load.
            applyPowerUp(upgradeName, true);
        }
        refreshAnim();
    }

    public void refreshAnim() {
        refreshState();
        playStateAnim();
    }

    /**
     * Only a combo or special button whose level equals the selected level shows the selector;
     * weapon buttons never do.
     */
    public final void updateSelector() {
        if (this.upgradeName.contains("combo")) {
            if (ViewUpgradesBeatEmUp.instance.comboLevel == level) {
                skeleton.skeleton.setAttachment("selector", "selector");
            } else {
                skeleton.skeleton.setAttachment("selector", null);
            }
        } else if (this.upgradeName.contains("specialAttack")) {
            if (ViewUpgradesBeatEmUp.instance.specialLevel == level) {
                skeleton.skeleton.setAttachment("selector", "selector");
            } else {
                skeleton.skeleton.setAttachment("selector", null);
            }
        } else {
            skeleton.skeleton.setAttachment("selector", null);
        }
    }

    public void deselect() {
        if (upgradeName.contains("combo") || upgradeName.contains("specialAttack")) {
            refreshState();
        } else {
            // Weapon buttons always return to unselected; the exit animation then chains to
            // playStateAnim, which loops the unselected animation.
            upgradeState = state.unselected;
        }

        playExitAnim();
    }

    public void updateWeapon() {
        skeleton.update();
        collision.updateBounds();
        skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());

        // For "gun" buttons with a weapon level selected, a button in any animation but unselected
        // shows the selected level's weapon; an unselected one shows the purchased level, e.g.
        // "weapons/" + name + "2". With no selection the attachment is left unchanged.
        if (buttonType.equalsIgnoreCase("gun") && ViewUpgradesBeatEmUp.instance.weaponLevel != -999 && skeleton.animationId != unselectedAnim) {
            skeleton.skeleton.setAttachment("weapon", "weapons/" + upgradeName + ViewUpgradesBeatEmUp.instance.weaponLevel);
        } else if (buttonType.equalsIgnoreCase("gun") && ViewUpgradesBeatEmUp.instance.weaponLevel != -999 && skeleton.animationId == unselectedAnim) {
            int level = PowerUpManager.getPurchasedLevel(upgradeName);
            skeleton.skeleton.setAttachment("weapon", "weapons/" + upgradeName + level);
        }
    }

    /**
     * Shared by upgradeState and displayState; unselected is the only value with no entry or exit
     * animation.
     */
    public enum state {
        unselected,
        purchasable,
        purchased,
        locked
    }
}
