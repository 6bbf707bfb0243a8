/*
 * Holds one store item's prices, attribute tables and the player's holding of it. loadInfo fills
 * the tables from the store data and sizes upgradeLevels; onLoad must follow it, because it writes
 * into that array. getCost and getBuyState read the tables against upgradeLevels to price the next
 * step and to rate what the shop may offer. save and onLoad share a pipe-separated record, so any
 * change to its field order must be made in both.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Storage;

/**
 * One store item as InformationCenter reads it from the store data: its costs, the values of its
 * attributes at each upgrade level, and what the player holds of it (kept in Storage under
 * "SHOP_" + id).
 * A cost preference of 100 means buying the item, 101 unlocking it, and 0 and up upgrading that
 * attribute. Currency 0 is premium, 1 regular and 2 real money (see Cost).
 * getBuyState answers: 1 upgrade affordable, 2 buy affordable, 3 unlock affordable, 4 not
 * affordable, 5 equipped, 6 owned, 7 buy first, 8 locked, 9 a payment for it is on its way,
 * 10 already unlocked, 11 free in this currency, 12 fully upgraded, 13 not for sale, 15 free
 * unlock.
 */
public class Information {
    public static final int BUY = 100;
    public static final int UNLOCK = 101;

    public String id;
    public int category;
    public String name;
    public String pluralName;
    public String description;

    /**
     * When false, the BUY preference on an unlocked, not fully held item answers 13.
     */
    public boolean purchasable = true;
    public boolean owned;
    public boolean unlocked;
    public boolean equipped;
    public boolean paidPack;

    public int quantityOwned;
    /** Most the player may hold at once; 0 for no limit. */
    public int maxQuantity;

    /**
     * Zero in every currency until the store data gives a price.
     */
    public Cost unlockCost = new Cost("0,0,0");
    public Cost buyCost = new Cost("0,0,0");

    /** attributeValues[attribute][level]. */
    public String[][] attributeValues = new String[0][];
    /** upgradeCosts[attribute][level]: the price of reaching that level. */
    public Cost[][] upgradeCosts = new Cost[0][];
    /** The level each attribute is upgraded to. */
    public int[] upgradeLevels = new int[0];

    /**
     * nextLevel is kept clamped to the last item level.
     */
    public int currentLevel;
    public int nextLevel;
    public float dps;

    public Information(String id, int category) {
        this.id = id;
        this.category = category;
        this.name = id;
        this.pluralName = id;
    }

    public void unlock() {
        unlocked = true;
    }

    public void markOwned() {
        owned = true;
    }

    /**
     * Gives what was bought: the item becomes unlocked and owned.
     */
    public void applyPurchase() {
        unlock();
        markOwned();
    }

    /**
     * Gives the item without payment (a reward, or an item inside a pack).
     */
    public void refresh() {
        unlock();
        applyPurchase();
    }

    /**
     * Runs at start for an item the player owns, so that what it gives is in place.
     */
    public void onUpdate() {
    }

    /**
     * Restores what the player holds of the item from Storage.
     */
    public void onLoad() {
        // The record is owned|unlocked|equipped|quantity|currentLevel|upgradeLevels, for example
        // "true|true|false|3|0|1,2".
        String record = Storage.getString("SHOP_" + id, null);
        if (record == null) return;
        String[] values = Utility.splitBy(record, "\\|");
        owned = Boolean.parseBoolean(values[0]);
        // ORed, so a stored false never re-locks an item already unlocked before loading.
        unlocked = unlocked || Boolean.parseBoolean(values[1]);
        equipped = Boolean.parseBoolean(values[2]);
        quantityOwned = Integer.parseInt(values[3]);
        currentLevel = Integer.parseInt(values[4]);
        // With 3 levels and currentLevel 2, this gives min(3, 2) = 2, never past the last level.
        nextLevel = Math.min(currentLevel + 1, getLevelCount() - 1);
        // A record without a sixth field leaves upgradeLevels at the zeros set by loadInfo.
        if (values.length > 5) {
            String[] levels = Utility.splitBy(values[5], ",");
            // Bounded by both lengths, so stored entries beyond the item's attributes are ignored.
            for (int i = 0; i < levels.length && i < upgradeLevels.length; i++) {
                upgradeLevels[i] = Integer.parseInt(levels[i]);
            }
        }
    }

    public void save() {
        String levels = "";
        for (int i = 0; i < upgradeLevels.length; i++) {
            // upgradeLevels {1, 0, 2} becomes "1,0,2", the form onLoad splits.
            levels += (i > 0 ? "," : "") + upgradeLevels[i];
        }
        // The field order must match the one onLoad reads.
        Storage.putString("SHOP_" + id, owned + "|" + unlocked + "|" + equipped + "|" + quantityOwned + "|" + currentLevel + "|" + levels);
    }

    /**
     * Told after a purchase or upgrade with its cost preference; saves the item.
     */
    public void onChanged(int cost, String id) {
        save();
    }

    /** Spends one of the item. */
    public void consume() {
        // Never drops below zero; the record is saved even when nothing was spent.
        if (quantityOwned > 0) quantityOwned--;
        save();
    }

    /** The items this one is shown among. */
    public ArrayList getItemList() {
        return InformationCenter.items;
    }

    public boolean needsUpgrade() {
        for (int i = 0; i < upgradeLevels.length; i++) {
            if (hasNextUpgrade(i)) return true;
        }
        return false;
    }

    public boolean hasNextUpgrade(int attribute) {
        // With 4 upgrade costs (levels 0 to 3), level 2 has a next upgrade (3 < 4) and level 3
        // does not.
        return attribute >= 0 && attribute < upgradeCosts.length && upgradeLevels[attribute] + 1 < upgradeCosts[attribute].length;
    }

    /**
     * What the cost preference costs in currency, or -1 when there is nothing to pay for.
     */
    public float getCost(int costPreference, int currency) {
        // UNLOCK and BUY are checked first, so the values 100 and 101 are never used as attribute
        // indexes.
        if (costPreference == UNLOCK) return unlockCost.valueAt(currency);
        if (costPreference == BUY) return buyCost.valueAt(currency);
        if (!hasNextUpgrade(costPreference)) return -1;
        // The price is the one at the next level's index, so upgradeCosts[a][0] is never charged.
        return upgradeCosts[costPreference][upgradeLevels[costPreference] + 1].valueAt(currency);
    }

    public int getBuyState(int costPreference, int currency, int category) {
        // A money payment already in progress outranks every other state.
        if (ItemBuilder.isBuilding(id, costPreference)) return 9;
        if (!unlocked) {
            // A locked item answers 8 to every preference except UNLOCK.
            if (costPreference != UNLOCK) return 8;
            // Zero in every currency (15) is checked before zero only in this currency (11).
            if (unlockCost.isZero()) return 15;
            if (unlockCost.isZeroAt(currency)) return 11;
            return PlayerWallet.canAfford(unlockCost.valueAt(currency), currency) ? 3 : 4;
        }
        if (costPreference == UNLOCK) return 10;
        if (costPreference == BUY) {
            // An item held singly (maxQuantity 0) and already owned shows 5 or 6. Paid-pack
            // categories and items with a limit skip this and can be bought again.
            if (owned && maxQuantity == 0 && !InformationCenter.isPaidPack(category)) return equipped ? 5 : 6;
            // With max 3 and 3 held, the answer is 13.
            if (!purchasable || (maxQuantity > 0 && quantityOwned >= maxQuantity)) return 13;
            if (buyCost.isZeroAt(currency)) return 11;
            return PlayerWallet.canAfford(buyCost.valueAt(currency), currency) ? 2 : 4;
        }
        // Upgrades need the item owned first.
        if (!owned) return 7;
        if (!hasNextUpgrade(costPreference)) return 12;
        return PlayerWallet.canAfford(getCost(costPreference, currency), currency) ? 1 : 4;
    }

    /**
     * Reads the item's entry of the store data (see InformationCenter). attributes is its
     * "ItemInfo" part.
     */
    public void loadInfo(JsonValue preference, int c, JsonValue attributes) {
        // A missing entry leaves the constructor defaults: the name is the id and all prices are
        // zero.
        if (preference == null) return;
        name = preference.getString("name", id);
        pluralName = preference.getString("plural", name);
        description = preference.getString("description", null);
        maxQuantity = preference.getInt("max", 0);
        if (preference.has("unlockCost")) unlockCost = new Cost(preference.getString("unlockCost"));
        if (preference.has("buyCost")) buyCost = new Cost(preference.getString("buyCost"));
        if (preference.has("attributes")) {
            String[] values = preference.get("attributes").asStringArray();
            attributeValues = new String[values.length][];
            for (int i = 0; i < values.length; i++) {
                // "10|15|20" gives three levels of this attribute.
                attributeValues[i] = Utility.splitBy(values[i], "\\|");
            }
        }
        if (preference.has("upgradeCosts")) {
            String[] costs = preference.get("upgradeCosts").asStringArray();
            upgradeCosts = new Cost[costs.length][];
            for (int i = 0; i < costs.length; i++) {
                // "0,100,0;0,200,0" gives two level costs for this attribute.
                String[] levels = Utility.splitBy(costs[i], ";");
                upgradeCosts[i] = new Cost[levels.length];
                for (int j = 0; j < levels.length; j++) {
                    upgradeCosts[i][j] = new Cost(levels[j]);
                }
            }
        }
        // Sized to the larger table so both hasNextUpgrade and getAttributeLabel index it within
        // range. It also resets every level to 0, so onLoad must come after it.
        upgradeLevels = new int[Math.max(attributeValues.length, upgradeCosts.length)];
        nextLevel = Math.min(currentLevel + 1, getLevelCount() - 1);
    }

    /** Levels of the item itself: the most values any attribute has. */
    public int getLevelCount() {
        // Starts at 1, so an item without attributes still has one level and getLevelCount() - 1
        // is never negative.
        int count = 1;
        for (int i = 0; i < attributeValues.length; i++) {
            count = Math.max(count, attributeValues[i].length);
        }
        return count;
    }

    /** The attribute's value now. */
    public String getAttribute(int attribute) {
        return getAttributeLabel(attribute, 0);
    }

    /**
     * The attribute's value levelsAhead upgrades after the current one (0 for now), held at the
     * last level; "0" for an attribute the item lacks.
     */
    public String getAttributeLabel(int attribute, int levelsAhead) {
        if (attribute < 0 || attribute >= attributeValues.length || attributeValues[attribute].length == 0) return "0";
        String[] values = attributeValues[attribute];
        // currentLevel 0, upgrade level 2 and levelsAhead 1 give 3; with three values this clamps
        // to index 2, the last one.
        int level = currentLevel + upgradeLevels[attribute] + levelsAhead;
        return values[Math.max(0, Math.min(level, values.length - 1))];
    }
}
