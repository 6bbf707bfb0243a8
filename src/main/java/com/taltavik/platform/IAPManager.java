/*
 * Maps shop item ids to store product ids (iapIds) and store product ids to item names
 * (productNames), and runs store purchases on background threads. initialize must run first,
 * because getIapIds and requestPurchase read iapIds without a null check. purchase reports success
 * straight to the given listener. requestPurchase hands the response code to
 * PaymentManager.onPurchaseResult and keeps it in responseCode. On desktop, purchase succeeds at
 * once, and in Debug.debugMode requestPurchase reports code 101; neither case contacts the store.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.IAPPurchaseListener;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.PaymentInformation;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;

public class IAPManager {
    /**
     * Item id to store product id, for example "GoldPack1" to "goldpack1"; filled only by
     * initialize.
     */
    public static DictionaryKeyValue iapIds;
    /**
     * Store product id to item name, the opposite direction to iapIds; it holds many products that
     * have no iapIds entry.
     */
    public static DictionaryKeyValue productNames;
    /**
     * Code from the latest requestPurchase response; it is written on the worker thread, not the
     * caller's.
     */
    public static int responseCode;

    /**
     * Returns the values of iapIds, which are the store product ids, one per item, in the order
     * DictionaryKeyValue.values() gives.
     */
    public static String[] getIapIds() {
        Object[] keys = iapIds.values();
        String[] results = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            results[i] = (String) keys[i];
            Debug.log("IAP=> getIapIds " + results[i]);
        }
        return results;
    }

    public static void initialize() {
        iapIds = new DictionaryKeyValue();
        productNames = new DictionaryKeyValue();
        iapIds.put("GoldPack1", "goldpack1");
        iapIds.put("GoldPack2", "goldpack2");
        iapIds.put("GoldPack3", "goldpack3");
        iapIds.put("GoldPack4", "goldpack4");
        iapIds.put("GoldPack5", "goldpack5");
        iapIds.put("CashPack1", "cash_pack_1");
        iapIds.put("CashPack2", "cash_pack_2");
        iapIds.put("CashPack3", "cash_pack_3");
        iapIds.put("CashPack4", "cash_pack_4");
        iapIds.put("CashPack5", "cash_pack_5");
        // Game.isLoadingLevel is read once here, so the choice between the "_india" product ids
        // and the plain ones for these six items holds until initialize runs again.
        if (Game.isLoadingLevel) {
            productNames.put("cash_pack_1_india", "CashPack1");
            productNames.put("cash_pack_2_india", "CashPack2");
            productNames.put("gold_pack_1_india", "GoldPack1");
            productNames.put("gold_pack_2_india", "GoldPack2");
            productNames.put("dailypackcash1_india", "dailyPackCash1");
            productNames.put("dailypackgold1_india", "dailyPackGold1");
        } else {
            productNames.put("cash_pack_1", "CashPack1");
            productNames.put("cash_pack_2", "CashPack2");
            productNames.put("goldpack1", "GoldPack1");
            productNames.put("goldpack2", "GoldPack2");
            productNames.put("dailypackcash1", "dailyPackCash1");
            productNames.put("dailypackgold1", "dailyPackGold1");
        }
        // Entries from here on are added whichever branch ran.
        productNames.put("supplypack", "supplyPack");
        productNames.put("cash_pack_3", "CashPack3");
        productNames.put("cash_pack_4", "CashPack4");
        productNames.put("cash_pack_5", "CashPack5");
        productNames.put("cash_pack_7", "CashPack7");
        productNames.put("goldpack3", "GoldPack3");
        productNames.put("goldpack4", "GoldPack4");
        productNames.put("goldpack5", "GoldPack5");
        productNames.put("gold_pack_7", "GoldPack7");
        productNames.put("double_jump", "doubleJump");
        productNames.put("ninja_jump", "ninjaJump");
        productNames.put("double_cash", "doubleCash");
        productNames.put("double_damage", "doubleDamage");
        productNames.put("remove_ads", "removeAds");
        productNames.put("firegun", "fireGun");
        productNames.put("grenadelauncher", "grenadeLauncher");
        productNames.put("hammergun", "hammerGun");
        productNames.put("hominggun", "homingGun");
        productNames.put("lasergun", "laserGun");
        productNames.put("machinegun5", "machineGun5");
        productNames.put("rocketlauncher1", "rocketLauncher1");
        productNames.put("shotgun5", "shotGun5");
        productNames.put("weaponx", "weaponX");
        productNames.put("widegun", "wideGun");
        productNames.put("smg4", "smg4");
        productNames.put("plasmagun", "plasmaGun");
        productNames.put("bat", "bat");
        productNames.put("crowbar", "crowbar");
        productNames.put("karambit", "karambit");
        productNames.put("machete", "machete");
        productNames.put("sword", "sword");
        productNames.put("starterpack70", "pack70PercentOff");
        productNames.put("starterpack70india", "pack70PercentOffIndia");
        productNames.put("cashsupplypack", "cashComboPack");
        productNames.put("goldsupplypack", "goldComboPack");
        productNames.put("ultrapack", "ultraPackSticker");
        productNames.put("killerpack", "killerPackSticker");
        productNames.put("destructionpack", "destructionPack");
        productNames.put("hunterpack", "hunterPack");
        productNames.put("smallcashpack", "smallPack");
        productNames.put("smallgoldpack", "smallPack");
        productNames.put("smallcashpack", "smallPack");
        productNames.put("smallgoldpack", "smallPackGold");
        productNames.put("supersaver", "superSaverPack");
        productNames.put("supersaverindia", "superSaverPackIndia");
        productNames.put("championspacks", "championsPacks");
        productNames.put("hunterpackindia", "hunterPackIndia");
        productNames.put("bigsaverpack", "bigSaverPack");
        productNames.put("survivalpack", "survivalPack");
        productNames.put("hammerpack", "hammerPack");
        productNames.put("utility", "utility");
        productNames.put("alien", "alien");
        productNames.put("cashsupply", "cashSupply");
        productNames.put("goldsupply", "goldSupply");
        productNames.put("golddailydeals1", "goldDailyDeal1");
        productNames.put("golddailydeals2", "goldDailyDeal2");
        productNames.put("goldcashdailydeal", "goldCashDailyDeal1");
        productNames.put("cashdailydeals1", "cashDailyDeal1");
        productNames.put("cashdailydeals2", "cashDailyDeal2");
        productNames.put("utilitydailydeal", "utilityDailyDeal1");
        productNames.put("goldweeklydeals1", "weekGoldDeal");
        productNames.put("goldcashweeklydeal", "weekGoldCashDeal");
        productNames.put("cashweeklydeals1", "weekCashDeal");
        productNames.put("utilityweeklydeal", "weekgoldUtilityDeal");
    }

    /**
     * Defaults to "false" when nothing is stored; Boolean.parseBoolean is true only for "true",
     * ignoring case, so any other stored text counts as not removed.
     */
    public static boolean isAdsRemoved() {
        return Boolean.parseBoolean(Storage.getString("REMOVE_ADS", "false"));
    }

    /**
     * On desktop the listener runs synchronously on the caller's thread, and nothing happens if it
     * is null. Elsewhere a new thread calls IAP.purchaseProduct, and the listener is called only
     * when a purchase object comes back. Exceptions are printed and the listener is not told.
     */
    public static void purchase(final String iapId, final IAPPurchaseListener iapPurchaseListener, final boolean consumable) {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (iapPurchaseListener != null) {
                iapPurchaseListener.onPurchased(iapId);
                return;
            }
            return;
        }
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        try {
                            IAPPurchaseResponse sendRequest = IAP.purchaseProduct(iapId, consumable, true);
                            IAPPurchase iapPurchase = sendRequest.purchase;
                            // This local shadows the static field, so this path leaves
                            // IAPManager.responseCode unchanged.
                            int responseCode = sendRequest.responseCode;
                            Debug.log(" IAPResponse = " + responseCode);
                            if (iapPurchase != null) {
                                // A consumable purchase is consumed before the listener hears of
                                // it, so it can be bought again.
                                if (consumable) {
                                    IAP.consume(iapPurchase);
                                }
                                iapPurchaseListener.onPurchased(iapId);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * The result reaches PaymentManager.onPurchaseResult on the worker thread, after this method
     * has already returned.
     */
    public static void requestPurchase(final PaymentInformation paymentInformation, String extra) {
        if (Debug.debugMode) {
            PaymentManager.onPurchaseResult(paymentInformation, 101);
            return;
        }
        // The store product id is looked up from the shop item id, so the item must have an iapIds
        // entry.
        final String iapId = (String) iapIds.get(paymentInformation.id);
        Debug.logCategory("IAP request made : " + iapId, Debug.LOG_GENERAL);
        try {
            new Thread(new Runnable() {
                public void run() {
                    // The pending info carries the product id, whether the item is already owned,
                    // and the bundle contents parsed from the payment information.
                    PendingIAPInfo pendingIAPInfo = new PendingIAPInfo(iapId, InformationCenter.isOwned(paymentInformation.id), InformationCenter.parseBundleContents(paymentInformation));
                    IAPPurchaseResponse response = IAP.purchasePending(iapId, pendingIAPInfo, false);
                    // A null response ends the thread without reporting any result to
                    // PaymentManager.
                    if (response == null) {
                        Debug.log("iapPurchase null ");
                        return;
                    }
                    // The purchase is stored before onPurchaseResult runs, so the callback can
                    // read it from paymentInformation.
                    paymentInformation.setPurchase(response.purchase);
                    GameGDX.instance.platform.hideSpinner();
                    IAPManager.responseCode = response.responseCode;
                    Debug.log(" IAPResponse = " + IAPManager.responseCode);
                    PaymentManager.onPurchaseResult(paymentInformation, IAPManager.responseCode);
                }
            }).start();
            // Runs as soon as the thread starts, before the purchase completes. Integer halves: a
            // design width of 1281 gives 640.
            PlatformService.showSpinnerAt(GameManager.designWidth / 2, GameManager.designHeight / 2);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e2) {
            e2.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
