/*
 * Routes a shop tap: purchase asks the item for a buy state, then either buys one unit or calls
 * offerCredits. offerCredits stores the waiting item in static fields and shows dialog 2006. The
 * chosen pack comes back through onActivityResult and is bought like any other item.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.PlatformService;

/**
 * Entry point of the shop's buttons and dialogs. An item the player cannot afford waits in
 * pendingItemId while a credit pack is offered (dialog 2006); CreditPacks buys it once credits
 * come. A listener in pendingListener is told instead, after pendingAmount is spent.
 */
public class ShopManagerV2 {
    public static PendingItemListener pendingListener;
    public static int pendingAmount;
    public static String pendingItemId;

    /**
     * Buys the cost preference (see Information) of the item in currency, or offers credits when
     * the player cannot afford it.
     */
    public static void purchase(String id, int costPreference, int currency) {
        Information item = InformationCenter.getItem(id);
        if (item == null) return;
        // The states in the first group buy one unit at once, 4 means the player cannot afford it,
        // and any other state leaves the tap without effect.
        switch (item.getBuyState(costPreference, currency, item.category)) {
            case 1:
            case 2:
            case 3:
            case 11:
            case 15:
                InformationCenter.purchaseItem(id, costPreference, currency, 1);
                break;
            case 4:
                offerCredits(id, item.getCost(costPreference, currency), currency);
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the item waiting and offers the credit pack that covers what is missing.
     */
    public static void offerCredits(String id, float cost, int currency) {
        pendingItemId = id;
        // The cast truncates, so a cost of 12.7 is kept as 12.
        pendingAmount = (int) cost;
        // Currency 0 picks the premium packs and wallet type 0; any other currency picks the
        // standard packs and type 1.
        int type = currency == 0 ? 0 : 1;
        if ((type == 0 ? CreditPacks.premiumPacks : CreditPacks.standardPacks).size() < 2) {
            PlatformService.showDialogSimple("Sorry", "You do not have enough credits.");
            return;
        }
        // The pack is chosen for the shortfall: a cost of 100 with a balance of 30 asks for the
        // pack closest to 70.
        String packId = CreditPacks.findClosestPack(cost - PlayerWallet.getBalance(type), type);
        PlatformService.showDialogWithButtons(2006, "Not enough credits", "Get " + InformationCenter.getItem(packId).name + "?", new String[]{"Yes", "No"}, new String[]{packId});
    }

    /**
     * The answer to a shop dialog: for 2006 (credits offered), the pack to buy with money.
     */
    public static void onActivityResult(int requestCode, String[] data) {
        if (requestCode == 2006 && data != null && data.length > 0) {
            // The pack is bought in currency 2, through the same buy-state switch as a tap.
            purchase(data[0], Information.BUY, 2);
        }
    }

    /**
     * Reads again what the player holds of each item, e.g. after the saved game changed.
     */
    public static void refreshShop() {
        for (int i = 0; i < InformationCenter.items.size(); i++) {
            ((Information) InformationCenter.items.get(i)).onLoad();
        }
    }
}
