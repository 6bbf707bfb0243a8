/*
 * Loads the store data into Information objects through createItem, loadInfo and onLoad, and keeps
 * them in three collections for lookup by order, by weapon kind and by id. The static helpers
 * answer by id and treat an unknown id as a neutral default rather than an error. Purchases either
 * go to PaymentManager for money or spend game currency through PlayerWallet and then go through
 * completePurchase, which also saves the item.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * The store's items by id. The store data (STORE_FILE) is a JSON object with one entry per item,
 * named by its id:
 * "type" (character, gun, melee, gadget, consumable, utility, credits, combo or daily), "category",
 * "name", "plural", "description", "max", "unlockCost" and "buyCost" ("premium,regular,money"),
 * "attributes" (one "level0|level1|..." per attribute), "upgradeCosts" (one "cost;cost;..." per
 * attribute) and "ItemInfo" (what the item type reads itself).
 */
public class InformationCenter {
    public static final String STORE_FILE = "jsonFiles/store.json";

    /** Every item, in store order. */
    public static ArrayList items = new ArrayList();
    /** Guns and melee weapons, in store order. */
    public static ArrayList itemsInQueue = new ArrayList();
    /**
     * id -> Information. An id repeated in the data replaces the earlier map entry, but both stay
     * in items.
     */
    public static DictionaryKeyValue itemsById = new DictionaryKeyValue();

    public static void initialize() {
        resetState();
    }

    public static void resetState() {
        // New collections are made rather than old ones cleared, so a list read earlier keeps its
        // old contents.
        items = new ArrayList();
        itemsInQueue = new ArrayList();
        itemsById = new DictionaryKeyValue();
        CreditPacks.premiumPacks = new ArrayList();
        CreditPacks.standardPacks = new ArrayList();
    }

    /**
     * Reads the store data and what the player holds of each item. Without the file the store is
     * empty.
     */
    public static void loadPackages() {
        FileHandle file = Gdx.files.internal(STORE_FILE);
        // Without the file the log is written and every collection stays empty.
        if (!file.exists()) {
            Debug.log("InformationCenter: no store data at " + STORE_FILE);
            return;
        }
        JsonValue store = new JsonReader().parse(file);
        for (JsonValue entry = store.child; entry != null; entry = entry.next) {
            // Each entry fails alone: an exception skips that item, and nothing of it is added,
            // since the adds come after loading.
            try {
                Information item = createItem(entry.name, entry);
                // An entry without "ItemInfo" passes itself as its attributes.
                item.loadInfo(entry, item.category, entry.has("ItemInfo") ? entry.get("ItemInfo") : entry);
                // Must follow loadInfo, which sizes upgradeLevels for the stored levels.
                item.onLoad();
                if (item.owned) item.onUpdate();
                items.add(item);
                if (item instanceof GunAndMeleeItems) itemsInQueue.add(item);
                itemsById.put(item.id, item);
            } catch (Exception e) {
                Debug.log("InformationCenter: bad store entry " + entry.name + ": " + e);
            }
        }
    }

    public static Information createItem(String id, JsonValue entry) {
        // Missing fields give category 0 and type "", which falls through to a plain Information.
        int category = entry.getInt("category", 0);
        String type = entry.getString("type", "");
        if (type.equals("character")) return new CharacterItems(id, category);
        if (type.equals("gun") || type.equals("melee")) return new GunAndMeleeItems(id, category);
        if (type.equals("gadget")) return new Gadgets(id, category);
        if (type.equals("consumable")) return new ConsumableItems(id, category);
        if (type.equals("utility")) return new UtilitiesItems(id, category);
        if (type.equals("credits")) return new CreditPacks(id, category);
        if (type.equals("combo")) return new ComboPack(id, category, entry);
        if (type.equals("daily")) return new DailyPackInformation(id, category, entry);
        return new Information(id, category);
    }

    public static Information getItem(String id) {
        // A null id gives null without a lookup.
        return id == null ? null : (Information) itemsById.get(id);
    }

    public static boolean containsItem(String id) {
        return getItem(id) != null;
    }

    public static boolean hasItem(String id) {
        return containsItem(id);
    }

    public static boolean isItemOwned(String id) {
        Information item = getItem(id);
        return item != null && item.owned;
    }

    public static boolean isOwned(String id) {
        return isItemOwned(id);
    }

    /** True once the player bought the item. */
    public static boolean isAvailable(String id) {
        return isItemOwned(id);
    }

    /** True when the player holds as many of the item as it allows. */
    public static boolean canUse(String id) {
        Information item = getItem(id);
        // Items with no limit (maxQuantity 0) always give false.
        return item != null && item.maxQuantity > 0 && item.quantityOwned >= item.maxQuantity;
    }

    /** Categories 13 and 14 are packs paid with money. */
    public static boolean isPaidPack(int category) {
        return category == 13 || category == 14;
    }

    public static int getItemType(String id) {
        Information item = getItem(id);
        return item == null ? -1 : item.category;
    }

    /** The most of the item the player may hold. */
    public static int getItemValue(String id) {
        Information item = getItem(id);
        return item == null ? 0 : item.maxQuantity;
    }

    public static String getPluralName(String id) {
        Information item = getItem(id);
        // An unknown id is returned as its own name.
        return item == null ? id : item.pluralName;
    }

    public static String getComboDescription(String id) {
        Information item = getItem(id);
        return item == null ? null : item.description;
    }

    /** The item's attribute now; "0" for an unknown item. */
    public static String getAttributeLabel(int attribute, String id) {
        Information item = getItem(id);
        return item == null ? "0" : item.getAttribute(attribute);
    }

    /** Gives the item without payment. */
    public static void refreshItem(String id) {
        Information item = getItem(id);
        if (item == null) return;
        item.refresh();
        // Passing BUY makes onChanged save the item's new state.
        item.onChanged(Information.BUY, id);
    }

    /** A store amount for display: "15000" gives "15K". */
    public static String formatAmount(String amount) {
        return Utility.formatWithoutDecimal(amount.trim());
    }

    /**
     * Pays for the cost preference in currency and gives it. Real money goes through
     * PaymentManager; game currency must cover the price, else the item waits in
     * ShopManagerV2.pendingItemId while the player is offered credits.
     */
    public static boolean purchaseItem(String id, int costPreference, int currency, int quantity) {
        Information item = getItem(id);
        if (item == null) {
            Debug.log("InformationCenter: unknown item " + id);
            return false;
        }
        // A money purchase always returns false here; the item is given later, once the payment's
        // answer arrives.
        if (currency == 2) {
            PaymentManager.requestPayment(new PaymentInformation(id, costPreference, quantity));
            return false;
        }
        float cost = item.getCost(costPreference, currency) * quantity;
        // getCost returns -1 when there is nothing to pay for, such as an attribute already at its
        // last level, which makes the product negative.
        if (cost < 0) return false;
        if (!PlayerWallet.canAfford(cost, currency)) {
            ShopManagerV2.offerCredits(id, cost, currency);
            return false;
        }
        // The cast truncates: a cost of 12.5 spends 12.
        PlayerWallet.spendCurrency((int) cost, currency);
        completePurchase(item, costPreference, quantity);
        return true;
    }

    /**
     * Gives what was paid for: an unlock, quantity of the item, or an upgrade of the attribute.
     */
    public static void completePurchase(Information item, int costPreference, int quantity) {
        // An upgrade past the last level changes nothing, but onChanged still runs and saves.
        if (costPreference == Information.UNLOCK) {
            item.unlock();
        } else if (costPreference == Information.BUY) {
            // For BUY the quantity is added first, then the item is unlocked and marked owned.
            item.quantityOwned += quantity;
            item.applyPurchase();
        } else if (item.hasNextUpgrade(costPreference)) {
            item.upgradeLevels[costPreference]++;
        }
        item.onChanged(costPreference, item.id);
    }

    /**
     * Asks the player to confirm the purchase. The answer reaches the current view as event 2008,
     * 2007 or 2012 (premium, regular or money) with the item id.
     */
    public static void showMessage(String id, int costPreference, int currency, int quantity) {
        Information item = getItem(id);
        if (item == null) return;
        // Currency 0 gives event 2008, 1 gives 2007 and anything else gives 2012.
        int event = currency == 0 ? 2008 : currency == 1 ? 2007 : 2012;
        // Money purchases show no price; other currencies show the truncated total, for example "
        // for 300".
        String price = currency == 2 ? "" : " for " + (int) (item.getCost(costPreference, currency) * quantity);
        // A quantity above one uses the plural: "Buy 3 <plural> for 300?".
        PlatformService.showDialogWithButtons(event, item.name, "Buy " + (quantity > 1 ? quantity + " " + item.pluralName : item.name) + price + "?", new String[]{"Yes", "No"}, new String[]{id});
    }

    /**
     * What a money purchase holds, for the store's pending purchase record: item ids and
     * quantities.
     */
    public static DictionaryKeyValue parseBundleContents(PaymentInformation paymentInformation) {
        DictionaryKeyValue contents = new DictionaryKeyValue();
        Information item = getItem(paymentInformation.id);
        if (item instanceof ComboPack) {
            // A combo's attribute 0 lists its contents: "idA|2,idB" gives idA -> "2" and idB ->
            // "1".
            String[] values = Utility.splitBy(item.getAttribute(0), ",");
            for (int i = 0; i < values.length; i++) {
                String[] valueset = Utility.splitBy(values[i], "\\|");
                contents.put(valueset[0], valueset.length > 1 ? valueset[1] : "1");
            }
        } else {
            // Any other item holds only itself, with the quantity as a string.
            contents.put(paymentInformation.id, "" + paymentInformation.quantity);
        }
        return contents;
    }

    /**
     * Items bought for one game ("...InGame") start each game at none.
     */
    public static void resetItemTimers() {
        for (int i = 0; i < items.size(); i++) {
            Information item = (Information) items.get(i);
            if (item.id.endsWith("InGame")) {
                // Only the held quantity is reset; nothing is saved here.
                item.quantityOwned = 0;
            }
        }
    }
}
