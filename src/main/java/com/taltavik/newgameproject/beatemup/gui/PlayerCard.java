/*
 * Shop card for one player skin: a Spine card placed at a bone, a touch handler that equips, buys
 * or unlocks, and labels drawn at the card's bones. Unlock state persists in Storage under the
 * skin name plus _unlocked, while the equipped skin lives in PlayerProfile, and equipping reloads
 * the gameplay player. A price text of --- marks a card paid in currency 1 at the integer price;
 * any other text goes through onBuyRequested. render() casts view to ViewUpgradesBeatEmUp without
 * a check.
 */
package com.taltavik.newgameproject.beatemup.gui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.platform.DictionaryKeyValue;

public class PlayerCard implements AnimationEventListener {

    public Bone positionBone, nameBone, buyBone;
    public final GameView view;
    public final String id;
    public String skinName;
    public String priceText;
    public int price;
    public int idleAnim, clickAnim;
    public SpineSkeleton skeleton;
    public CollisionSpine collision;
    public boolean unlocked;

    public PlayerCard(GameView view, String id, String price, String skinName, int priceI, SkeletonResources cardResource, Bone position) {

        this.priceText = price;
        this.id = id;
        this.skinName = skinName;
        this.price = priceI;

        idleAnim = PlatformService.getAnimationId(id);
        clickAnim = PlatformService.getAnimationId("buyClick");

        skeleton = new SpineSkeleton(this, cardResource);
        skeleton.setAnimation(idleAnim, -1);
        collision = new CollisionSpine(skeleton.skeleton);

        nameBone = skeleton.skeleton.findBone("name");
        buyBone = skeleton.skeleton.findBone("buy");
        unlocked = Boolean.parseBoolean(Storage.getString(skinName + "_unlocked", "false"));


        // A free card (price 0 with --- text) and every card on a first run unlock at once;
        // unlock() also equips, so on a first run each constructed card becomes the current skin
        // in turn.
        if ((priceI == 0 && price.equalsIgnoreCase("---")) || Game.isFirstRun) {
            unlock();
        }

        // check if objects id selected id
        if (id.equals(PlayerProfile.getCurrentSkinName())) {
            // view is still null here because it is assigned below, so equip() skips
            // refreshSelection during construction.
            equip();
        }

        this.view = view;
        positionBone = position;
    }


    public int getPrice() {
        return price;
    }


    /**
     * Any finished animation, including the click started by equip(), returns the card to its idle
     * animation.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {

        skeleton.setAnimation(idleAnim, -1);
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {

    }

    @Override
    public void animationEventOfSkeleton(int eventId, float value, String stringEventName) {

    }


    public String getId() {
        return id;
    }

    public boolean isEquipped() {
        if (PlayerProfile.getCurrentSkinName().equals(getId()))
            return true;
        return false;
    }

    public boolean isSelected() {
        if (PlayerProfile.getCurrentSkinName().equals(getId()))
            return true;
        return false;
    }

    public final void recordPurchase() {
        try {
            DictionaryKeyValue dictionary = new DictionaryKeyValue();

            dictionary.put("skinName", skinName);
            // onTouch spends before unlock() calls this, so on the currency path the logged
            // balance is already reduced by the price.
            dictionary.put("currency", "" + PlayerWallet.getBalance(1));
            AnalyticsManager.logEvent("skinPurchased", dictionary, false);
            DebugScreenDisplay.addDebugText("skinPurchased|" + skinName, 8000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onBuyRequested(String pItemID, String OrderIdentifier) {

        // Only the desktop build unlocks here; on other application types nothing happens and both
        // arguments are unused.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            unlock();
        }
    }

    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        SpineSkeleton.renderSkeleton(polygonSpriteBatch, skeleton.skeleton);
        // Unlocked cards show EQUIPPED or EQUIP; locked cards show BUY unless the price text is
        // ---, in which case a tilde and the price appear, e.g. ~250.
        if (unlocked) {
            if (isSelected()) {
                ((ViewUpgradesBeatEmUp) view).smallFont.drawStringAtBone(polygonSpriteBatch, "EQUIPPED", buyBone);
            } else {
                ((ViewUpgradesBeatEmUp) view).smallFont.drawStringAtBone(polygonSpriteBatch, "EQUIP", buyBone);
            }
        } else {
            if (!priceText.equalsIgnoreCase("---")) {
                ((ViewUpgradesBeatEmUp) view).smallFont.drawStringAtBone(polygonSpriteBatch, "BUY", buyBone);

            } else {
                ((ViewUpgradesBeatEmUp) view).smallFont.drawStringAtBone(polygonSpriteBatch, "~" + price, buyBone);
            }

        }
        ((ViewUpgradesBeatEmUp) view).smallFont.drawStringAtBone(polygonSpriteBatch, "" + skinName, nameBone);
    }

    public void onTouch(int x, int y) {

        // The attachment under the touch picks the action: the card body equips, the buy box
        // purchases, and any other name, including an empty result, does nothing.
        String attachmentName = collision.attachmentNameOrEmpty(x, y);
        if (attachmentName.equalsIgnoreCase("boundingbox")) {
            Game.playBackSound();
            equip();
        } else if (attachmentName.equalsIgnoreCase("buyBox")) {
            Game.playBackSound();

            if (!priceText.equalsIgnoreCase("---")) {

                onBuyRequested(priceText, "");
            } else if (PlayerWallet.getBalance(1) >= getPrice() && !unlocked) {
                PlayerWallet.spendCurrency(price, 1);
                unlock();
            } else if (view != null && !unlocked) {
                equip();
                try {
                    ((ViewUpgradesBeatEmUp) view).showPackScreen("" + id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void equip() {
        // The skin is saved even while locked, with the locked flag passed along, before the
        // gameplay player is reloaded and refreshed.
        PlayerProfile.setCurrentSkinAndSave(id, unlocked);
        ViewGameplay.getBeatEmUpPlayer().loadSkeleton();
        ViewGameplay.getInstance().refreshPlayer();
        ViewGameplay.getInstance().refreshHud();

        if (view != null) {
            ((ViewUpgradesBeatEmUp) view).refreshSelection();
        }
        skeleton.setAnimation(clickAnim, 1);
    }

    public void unlock() {
        // The early return means analytics and the currency sink are logged once per skin,
        // including across runs, since unlocked is read back from Storage.
        if (unlocked) {
            return;
        }

        // Only paid cards log a currency sink; recordPurchase also covers a non --- price text, so
        // a free --- card logs neither.
        if (price > 0) {
            ScoreManager.logCurrencySink("PlayerProfile", skinName, price, "" + (LevelInfo.getLastUnlockedLevelId()));
        }
        if (price > 0 || !priceText.equals("---")) {
            recordPurchase();
        }

        unlocked = true;
        PlayerProfile.setCurrentSkinAndSave(id, true);
        equip();
        Storage.putString(skinName + "_unlocked", "true");
    }

    public void update() {
        // Setting the position before the skeleton update means the update and the collision
        // bounds use this frame's bone position.
        skeleton.skeleton.setPosition(positionBone.getWorldX(), positionBone.getWorldY());
        skeleton.update();
        collision.updateBounds();
        // The buy slot shows equipped only for an unlocked current skin; the selector slot gets a
        // null attachment unless this card is the current skin.
        if (unlocked) {
            if (PlayerProfile.getCurrentSkinName().equals(id)) {
                skeleton.skeleton.setAttachment("buy", "equipped");
            } else {
                skeleton.skeleton.setAttachment("buy", "buy");

            }
        } else {
            skeleton.skeleton.setAttachment("buy", "buy");

        }
        if (isEquipped()) {
            skeleton.skeleton.setAttachment("selector", "selector");
        } else {
            skeleton.skeleton.setAttachment("selector", null);
        }
    }
}
