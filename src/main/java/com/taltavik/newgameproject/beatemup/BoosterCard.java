/*
 * A tappable Spine card for one booster on the level-clear screen. handleTouch starts
 * purchaseAnimation, and when that finishes animationStateCompleteOfSkeleton either asks for a
 * rewarded video (cost 0) or spends coins; both paths mark the booster active through
 * BoosterManager. onAdRewarded completes the free path. draw renders the skeleton plus a count or
 * price at countBone, and refreshVisuals must run before drawing so the skeleton follows labelBone
 * and shows the selector only on levelClearScreen.selectedCard.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearBeatEmUp;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class BoosterCard implements AnimationEventListener, AdEventListener {

    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public Bone labelBone;
    public Bone countBone;
    public String itemName;
    public String boosterId;
    public int purchaseAnimation;
    public int lockedAnimation;
    public int ownedAnimation;
    public int idleAnimation;
    public int currentCount;
    public int maxCount;
    public int cost;
    public ScreenLevelClearBeatEmUp levelClearScreen;

    public void draw(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.drawSkeleton(spriteBatch, this.skeleton.skeleton);

        if (Debug.enabled) {
            Bitmap.drawStringCentered(spriteBatch, "" + boosterId, labelBone.getWorldX(), labelBone.getWorldY(), 0.4F);
        }

        // The count text appears only while the booster is inactive, cost is above 0 and
        // currentCount is not 0 (currentCount 2 and maxCount 5 draw "2/5"). Otherwise an inactive
        // paid card shows "~" plus cost, and active or free cards show neither.
        if (!BoosterManager.isBoosterActive(boosterId) && cost > 0 && currentCount != 0)
            BitmapCacher.gameFont.drawAtBone(spriteBatch, currentCount + "/" + maxCount, countBone);
        else if (cost > 0 && !BoosterManager.isBoosterActive(boosterId))
            BitmapCacher.gameFont.drawAtBone(spriteBatch, "~" + cost, countBone);
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdRewarded() {
        // Reached when the rewarded video pays out for a free card: the card switches to owned,
        // and itemName, if set, becomes the selected booster.
        skeleton.setAnimationLooped(ownedAnimation, true);
        BoosterManager.activateBooster(boosterId);
        if (itemName != null)
            BoosterManager.selectedBooster = itemName;

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Only completion of the purchase animation is handled here; the free branch requests a
        // video and the paid branch checks the wallet.
        if (trackIndex == purchaseAnimation) {
            if(cost == 0)
            {
                Game.showRewardedVideo(boosterId, this, "Booster_" + boosterId) ;
                // The card falls back to locked while the video runs unless the booster is already
                // active; onAdRewarded later switches it to owned.
                if (!BoosterManager.isBoosterActive(boosterId))
                    skeleton.setAnimationLooped(lockedAnimation, true);
            }
            else {
                // Currency type 1 is checked, and a balance equal to cost is enough; the logged
                // level is the 1-based index.
                if (PlayerWallet.getBalance(1) >= cost) {
                    //Deduct the coins
                    skeleton.setAnimationLooped(ownedAnimation, true);
                    ScoreManager.logEvent("Booster_" + boosterId, cost, "" + (LevelInfo.getCurrentLevel().getIndex() + 1));
                    PlayerWallet.spendCurrency(cost, 1);
                    BoosterManager.activateBooster(boosterId);
                } else {
                    // With too few coins the card returns to locked and the pack screen opens with
                    // the same "Booster_" tag.
                    skeleton.setAnimationLooped(lockedAnimation, true);
                    GameManager.currentView.showPackScreen("Booster_" + boosterId);
                }
            }
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    /**
     * Only hits on the "boundingbox" attachment count, and taps on active boosters do nothing
     * beyond the click sound. A tap on a locked card plays the purchase animation once and returns
     * false. A tap in any other non-purchase state plays locked and returns true, and taps during
     * the purchase animation are ignored.
     */
    public boolean handleTouch(int x, int y) {
        if (collision.attachmentNameOrEmpty(x, y).equals("boundingbox")) {
            Game.playClickSound();
            if(!BoosterManager.isBoosterActive(boosterId)) {
                if(skeleton.animationId == lockedAnimation && skeleton.animationId != purchaseAnimation) {
                    skeleton.setAnimationLooped(purchaseAnimation, false);
                    return false;
                }
                if (skeleton.animationId != purchaseAnimation) {
                    skeleton.setAnimationLooped(lockedAnimation, false);
                    return true;
                }

            }
        }
        return false;
    }

    public void playStateAnimation() {
        if (BoosterManager.isBoosterActive(boosterId))
            skeleton.setAnimationLooped(ownedAnimation, true);
        else
            skeleton.setAnimationLooped(idleAnimation, true);
    }

    public void refreshVisuals() {
        // Bone.setScale sets both axes, so the card takes labelBone's X scale uniformly before
        // being moved to the bone's world position.
        skeleton.skeleton.getRootBone().setScale(labelBone.getScaleX());
        skeleton.skeleton.setPosition(labelBone.getWorldX(), labelBone.getWorldY());
        skeleton.updateFrame();
        collision.update();

        if (this.equals(levelClearScreen.selectedCard))
            skeleton.skeleton.setAttachment("selector", "selector");
        else
            skeleton.skeleton.setAttachment("selector", null);

        // The item attachment name is "booster/" plus itemName plus the skin suffix from
        // PowerUpManager.
        if (itemName != null)
            skeleton.skeleton.setAttachment("items", "booster/" + itemName + PowerUpManager.getSkinSuffix(itemName));

    }

}
