/*
 * Gadget store item whose id may carry a quantity after "X", so an id "nameX3" has base "name" and
 * quantity 3. Suffixed ids load their info from the base entry, and change notices are passed on
 * under the base name. The buy state comes from the unlock status, the cost preference and whether
 * the chosen currency can be afforded. A purchase adds lives for life gadgets, and it consumes the
 * item while in view 500 unless the game mode is 1001 or has unlimited gadgets.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;

public class Gadgets extends Information {
    public Gadgets(String id, int i) {
        super(id, i);
        unlock();
    }

    public int getQuantity() {
        String[] splitString = Utility.splitBy(id, "X");
        // The part after X is parsed as an int, so a non-numeric suffix throws
        // NumberFormatException; an id with no X gives 1.
        if (splitString.length > 1) return Integer.parseInt(splitString[1]);
        else return 1;
    }

    @Override
    public boolean needsUpgrade() {
        // With getBaseCount fixed at 1, an upgrade is needed while fewer than quantity+1 are
        // owned; for example "nameX3" needs 4.
        if (quantityOwned < getBaseCount(getBaseName()) + getQuantity()) {
            return true;
        }
        return super.needsUpgrade();

    }


    @Override
    public int getBuyState(int costPreference, int currency1, int currency2) {
        // A build in progress for this preference returns 9 before any unlock or cost check.
        if (ItemBuilder.isBuilding(id, costPreference))
            return 9;
        if (!unlocked) {
            switch (costPreference) {
                case 101:
                    // For preference 101 while locked: a free unlock gives 15, a cost that is zero
                    // only in the chosen currency gives 11, an unaffordable cost gives 4, and
                    // otherwise 3. Any other preference while locked gives 8.
                    if (unlockCost.isZero()) return 15;
                    if (unlockCost.isZeroAt(currency1)) return 11;
                    if (!PlayerWallet.canAfford(unlockCost.valueAt(currency1), currency1))
                        return 4;
                    return 3;

                default:
                    return 8;
            }
        } else {
            if (costPreference == 101) return 10;
            if (costPreference == 100) {
                if (!PlayerWallet.canAfford(buyCost.valueAt(currency1), currency1)) {
                    return 4;
                }
                return 2;
            } else {
                // Other preferences index upgrade tracks: with no next level the result is 12;
                // otherwise the price of level upgradeLevels+1 in the chosen currency decides
                // between 4 and 1.
                if (!hasNextUpgrade(costPreference)) {
                    return 12;
                } else {
                    if (!PlayerWallet.canAfford(upgradeCosts[costPreference][upgradeLevels[costPreference] + 1].valueAt(currency1), currency1)) {
                        return 4;
                    }
                    return 1;
                }
            }
        }

    }

    @Override
    public void loadInfo(JsonValue preference, int c, JsonValue attributes) {
        String[] splitString = Utility.splitBy(id, "X");
        if (splitString.length > 1) {
            // Suffixed ids read the sibling entry named by the base under the parent node. The
            // attributes always come from this node's ItemInfo, and the passed attributes argument
            // is not used.
            super.loadInfo(preference.parent.get(splitString[0]), c, preference.get("ItemInfo"));
        } else {
            super.loadInfo(preference, c, preference.get("ItemInfo"));
        }
    }

    @Override
    public void applyPurchase() {
        // Only extra lives are stored here; the other gadget types have nothing to store.
        if (id.contains("airstrike")) {
        } else if (id.contains(StoreConstants.Gadgets.lifeGadget)) {
            PlayerProfile.addLives(getQuantity());
        } else if (id.contains("adrenaline")) {
        } else if (id.contains(StoreConstants.Gadgets.bulletsGadget)) {
        } else if (id.contains(StoreConstants.Gadgets.energyDrinkGadget)) {
        } else if (id.contains("chaserDrones")) {
        } else if (id.contains("machineGunDrone")) {
        } else if (id.contains("heavyDrone")) {
        }
        // Consumption needs a current game mode and view 500, and it is skipped in mode 1001 or in
        // modes with unlimited gadgets.
        if (LevelInfo.currentGameMode != null&&GameManager.currentView != null && GameManager.currentView.viewId == 500) {
            if (1001 != LevelInfo.currentGameMode.id && !LevelInfo.currentGameMode.unlimitedGadgets) {
                consume();
            }
            if (id.contains("adrenaline")) {
            } else if (id.contains("airstrike")) {
            } else if (id.contains("heavyDrone")) {
            } else if (id.contains("chaserDrones")) {
            } else if (id.contains("machineGunDrone")) {
            }
        }
    }
    public int getBaseCount(String name) {
        return 1;
    }

    public String getBaseName() {
        return Utility.splitBy(id, "X")[0];
    }

    @Override
    public void onChanged( int c, String id) {
        // The base name replaces the given id, so every quantity variant reports changes as its
        // base gadget.
        super.onChanged(c, getBaseName());
    }

    @Override
    public void refresh() {
    }
}
