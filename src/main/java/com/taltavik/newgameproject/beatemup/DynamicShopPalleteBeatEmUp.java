/*
 * A single purchasable tile in the beat-em-up shop, drawn as its own Spine skeleton pinned to a
 * bone of the shop view's skeleton. A touch on its bounding box plays the purchase animation. When
 * that animation completes, the item is bought through a rewarded ad or an in-app purchase, and
 * completePurchase then grants the items listed in the ShopMetaData. Ownership of non-consumables
 * is stored in Storage under the item's id and decides whether the tile loops its owned or idle
 * animation after the entry animation.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.ViewShopBeatEmUp;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.IAPManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class DynamicShopPalleteBeatEmUp implements AnimationEventListener, PendingItemListener, AdEventListener {

	public GameView view;
	public ShopMetaData metaData;
	public SpineSkeleton skeleton;
	public CollisionSpine skeletonCollision;
	/**
	 * Price text taken from Game.productDescriptions and refreshed by updateLayout. It is null
	 * until then, and paintPrice shows BUY in the meantime.
	 */
	public String priceLabel;

	public int idleAnimId = 0;
	public int purchaseAnimId = 0;
	public int ownedAnimId = 0;
	public int entryAnimId = 0;
	public Bone buttonBone;
	public Bone priceBone;

	/**
	 * Shared by all tiles and reassigned to Game.textFont by each constructor.
	 */
	public static GameFont font;
	public boolean alreadyPurchased;
	public DynamicShopPalleteBeatEmUp(GameView view, ShopMetaData shopMetaData)
	{
		this.view = view;
		this.metaData = shopMetaData;

		idleAnimId = PlatformService.hashAndStore(shopMetaData.idleAnimation);
		purchaseAnimId = PlatformService.hashAndStore(shopMetaData.purchaseAnimation);
		if (!shopMetaData.ownedAnimation.equals("")) {
			ownedAnimId = PlatformService.hashAndStore(shopMetaData.ownedAnimation);
		}
		entryAnimId = 	PlatformService.hashAndStore(shopMetaData.entryAnimation);

		BitmapCacher.loadShopPack();

		skeleton = new SpineSkeleton(this, BitmapCacher.shopPackSkeleton);
		skeletonCollision = new CollisionSpine(skeleton.skeleton);
		String boneName = shopMetaData.boneName;
		// The view must be a ViewShopBeatEmUp; its skeleton provides the bone that the tile
		// follows in updateLayout.
		buttonBone = ((ViewShopBeatEmUp)view).skeleton.skeleton.findBone(boneName);
		priceBone = skeleton.skeleton.findBone("price");
		skeleton.setAnimation(entryAnimId, 1);
		font = Game.textFont;

		// completePurchase stores "true" for non-consumables; any other stored value, or no entry
		// at all, reads as not purchased.
		alreadyPurchased = Boolean.parseBoolean(Storage.getString(shopMetaData.id, "false"));
	}


	@Override
	public void animationStateCompleteOfSkeleton(int stateDataName) {
		// After the entry animation, owned tiles loop the owned animation and all others loop
		// idle.
		if(stateDataName == entryAnimId)
		{
			if(alreadyPurchased)
			{
				skeleton.setAnimationLooped(ownedAnimId, true);
			}
			else {
				skeleton.setAnimationLooped(idleAnimId, true);
			}
		}
		else if(stateDataName == purchaseAnimId)
		{
			// When the purchase animation completes, the tile loops its owned or idle animation,
			// and purchaseOrAd runs in either case.
			if(alreadyPurchased)
			{
				PlatformService.showDialogSimple("Already Purchased", "You have already Purchased this item");
				skeleton.setAnimationLooped(ownedAnimId, true);
			}
			else {
				skeleton.setAnimationLooped(idleAnimId, true);
			}
			purchaseOrAd();
		}
	}

	public void completePurchase()
	{
		// Any exception, such as a non-numeric quantity in fulfillPurchases, is printed and ends
		// the method, so later items are skipped and a non-consumable is not marked as owned.
		try {
			SoundManager.playSoundLooped(153, false);
			fulfillPurchases(metaData.items);
			if (!metaData.consumable) {
				Storage.putString(metaData.id, "true");
				alreadyPurchased = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void purchaseOrAd()
	{
		// Rewarded-ad items always go through the ad. Other items complete at once on desktop and
		// open an in-app purchase on other platforms.
		if(Application.ApplicationType.Desktop  == Gdx.app.getType())
		{
			if(metaData.rewardedAd) 
			{
				Game.showRewardedVideo(metaData.id, this, "Shop_" + metaData.id);
			} 
			else { //during debug directly complete purchase on desktop
				completePurchase();
			}
		}
		else
		{
			if(metaData.rewardedAd) {
				Game.showRewardedVideo(metaData.id, this, "Shop_" + metaData.id);
			}
			else {
				openPurchaseThread(metaData.id, "");
			}
		}
	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float time, String eventName){
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
	}

	public static void fulfillPurchases(DictionaryKeyValue purchasedItems) {
		// Keys are cast to String, and each value is read as a quantity string.
		Object[] itemsArr = purchasedItems.keys();
		String[] keys = new String[itemsArr.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) itemsArr[i];
		}
		System.out.println("Dynamic Purchase fullFillPurchase ");
		for (int i = 0; i < keys.length; i++) {
			String qty = (String) purchasedItems.get(keys[i]);
			new PaymentInformation(1);
			// Booster keys match case-insensitively, while coins, P3 and P4 must match exactly;
			// unknown keys are ignored.
			if (keys[i].equalsIgnoreCase(BoosterManager.shieldBooster)) {
				BoosterManager.addBooster(BoosterManager.shieldBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.magicJumpBooster)) {
				BoosterManager.addBooster(BoosterManager.magicJumpBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.doubleCoinBooster)) {
				BoosterManager.addBooster(BoosterManager.doubleCoinBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.doubleBulletDamageBooster)) {
				BoosterManager.addBooster(BoosterManager.doubleBulletDamageBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.magnetBooster)) {
				BoosterManager.addBooster(BoosterManager.magnetBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.doublePunchDamageBooster)) {
				BoosterManager.addBooster(BoosterManager.doublePunchDamageBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.doubleBulletBooster)) {
				BoosterManager.addBooster(BoosterManager.doubleBulletBooster, Integer.parseInt(qty));
			} else if (keys[i].equalsIgnoreCase(BoosterManager.saveMeBooster)) {
				BoosterManager.addBooster(BoosterManager.saveMeBooster, Integer.parseInt(qty));
			}
			else if(keys[i].equals("coins")){
				PlayerWallet.addCurrency(Integer.parseInt(qty), 1);
			}
			else if(keys[i].equals("P3")){
				// P3 and P4 switch the current skin; their quantity is not used.
				PlayerProfile.setCurrentSkinAndSave("P3", true);
			}
			else if(keys[i].equals("P4")){
				PlayerProfile.setCurrentSkinAndSave("P4", true);
			}
		}
	}

	public void openPurchaseThread(final String itemIdentifier, final String quantity) {
		try {
			// The purchase call runs on a new thread. Its success callback posts a
			// PurchaseCompleter through Gdx.app.postRunnable, so the items are granted on the
			// libGDX application thread.
			Thread purchaseThread = new Thread(new Runnable() {

				@Override
				public void run() {
					IAPManager.purchase(itemIdentifier, iapId -> {
						PurchaseCompleter purchased = new PurchaseCompleter();
						purchased.owner = DynamicShopPalleteBeatEmUp.this;
						Gdx.app.postRunnable(purchased);
					}, metaData.consumable);
				}

			});
			purchaseThread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void paintPrice(PolygonSpriteBatch polyBatch){

		SpineSkeleton.renderSkeleton(polyBatch, skeleton.skeleton);
		// Rewarded-ad tiles show no price text. Other tiles show priceLabel, or BUY before
		// updateLayout has set it.
		if(!metaData.rewardedAd) {
			if(priceLabel != null) font.drawAtBone(polyBatch, priceLabel, priceBone);
			else font.drawAtBone(polyBatch, "BUY", priceBone);
		}

	}

	public void updateLayout()
	{
		priceLabel = (String) Game.productDescriptions.getOrDefault(metaData.id, "BUY");

		int animationId = skeleton.animationId;
		// On each layout pass, any animation other than purchase, entry or idle is replaced by
		// looping idle.
		if (animationId != purchaseAnimId && animationId != entryAnimId && animationId != idleAnimId ) {
			skeleton.setAnimationLooped(idleAnimId, true);
		}
		
		// The tile is placed at the button bone's world position and scaled by metaData.scale, and
		// its collision bounds are refreshed so that touches match what is drawn.
		skeleton.skeleton.setPosition(buttonBone.getWorldX(), buttonBone.getWorldY());
		skeleton.skeleton.getRootBone().setScale(metaData.scale);
		skeleton.update();
		//update skeleton collision coords
		skeletonCollision.updateBounds();
		
	}
	
	public boolean isTouchOnButton(float x , float y)
	{
		// Only the attachment named boundingbox counts as the button. A hit plays the select sound
		// and the purchase animation once, and the completion of that animation continues the
		// purchase.
		String attachmentName = skeletonCollision.attachmentNameOrEmpty(x,y);
		if(attachmentName.equals("boundingbox"))
		{
			Game.playSelectSound();
			skeleton.setAnimationLooped(purchaseAnimId, false);
			return true;
		}
		return false;
	}

	@Override
	public void onAdFailed() {
	}

	@Override
	public void onAdLoaded() {
	}

	@Override
	public void onAdShown() {
	}

	@Override
	public void onAdClosed() {
		// Closing the rewarded ad grants the item through completePurchase.
		completePurchase();
	}

    /**
     * Runs on the application thread after a successful in-app purchase; it removes ads and then
     * grants the owner tile's items.
     */
    private static class PurchaseCompleter implements Runnable {
        public DynamicShopPalleteBeatEmUp owner;

        @Override
        public void run() {
            Game.removeAds();
            owner.completePurchase();
        }
    }

    private static class NoOpRunnable implements Runnable {
        @Override
        public void run() {
        }
    }
		
}
