/*
 * Currency pack store item. Construction sorts each pack into a static premium list for category 2
 * or a standard list otherwise, leaving out smallPack and any WatchAd pack. Buying credits the
 * amount in attribute label 0 to currency 0 for category 2 and to currency 1 otherwise. It then
 * settles the purchase waiting in ShopManagerV2: through its listener when the balance covers it,
 * or by purchasing the pending item id directly.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;

public class CreditPacks extends Information {
    public static  ArrayList premiumPacks = new ArrayList();
    public static ArrayList standardPacks = new ArrayList();
    public CreditPacks(String id, int i) {
        super(id, i);
        unlock();
        if (!id.equals("smallPack") && !id.contains("WatchAd")) {
            if (i == 2) {
                premiumPacks. add(this);
            }else {
                standardPacks. add(this);
            }
        }
    }

    public static String findClosestPack(float offeringCost, int type){
        ArrayList array = type == 0 ? premiumPacks : standardPacks;
        // The search starts at index 1, so index 0 is never returned and the list needs at least
        // two entries. It moves to the next pack whenever the current choice is below
        // offeringCost, and it also takes a cheaper pack that is still above offeringCost.
        Information closest = (CreditPacks) array.get(1);
        for (int i = 2; i < array.size(); i++) {
            int c = Integer.parseInt(((CreditPacks)array.get(i)).getAttributeLabel(0,0));
            if(Integer.parseInt(closest.getAttributeLabel(0,0)) < offeringCost){
                closest = (CreditPacks) array.get(i);
            }
            if(c < Integer.parseInt(closest.getAttributeLabel(0,0))&&c > offeringCost){
                closest = (CreditPacks) array.get(i);
            }
        }
        return closest.id;
    }
    @Override
    public void onChanged( int cost, String id) {
    }

    @Override
    public void refresh() {
    }
    /**
     * Credits the purchased pack's currency, then completes the pending
     * purchase that was waiting for it, if any.
     */
    @Override
    public void applyPurchase() {
        if (category == 2) {
            PlayerWallet.addCurrency(Integer.parseInt(InformationCenter.getAttributeLabel( 0, id)), 0);
        } else {
            PlayerWallet.addCurrency(Integer.parseInt(InformationCenter.getAttributeLabel( 0, id)), 1);
        }
        if (ShopManagerV2.pendingListener != null) {
            int balance = PlayerWallet.getBalance(1);
            // The balance is read from currency 1 and must be strictly greater than the pending
            // amount. The listener is cleared whether or not the item was paid for.
            if (balance > ShopManagerV2.pendingAmount) {
                if (category == 2) {
                    PlayerWallet.spendCurrency(ShopManagerV2.pendingAmount, 0);
                } else {
                    PlayerWallet.spendCurrency(ShopManagerV2.pendingAmount, 1);
                }
                ShopManagerV2.pendingListener.onPendingItemPurchased(ShopManagerV2.pendingItemId);
            }
            ShopManagerV2.pendingListener = null;
        } else if (ShopManagerV2.pendingItemId != null) {
            InformationCenter.purchaseItem(ShopManagerV2.pendingItemId, 100, 0, 1);
        }
        // Cleared on every path, so a pending item is tried only once.
        ShopManagerV2.pendingItemId = null;
    }

}
