/*
 * Character store item: every id except "max" starts purchasable, and owning one makes it the
 * player's current skin. When the present value is not a paid pack and the shared item list holds
 * four or more entries, the buy state is replaced. Refresh unlocks the item and then applies the
 * purchase.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.ArrayList;

/**
 * Store item for characters.
 */
public class CharacterItems extends Information {

    public CharacterItems(String id, int category) {
        super(id, category);
        if (!id.equals("max"))
            purchasable = true;
    }

    /** Mark owned and make it the current skin. */
    @Override
    public void markOwned() {
        owned = true;
        PlayerProfile.setCurrentSkinName(id);
    }

    @Override
    public ArrayList getItemList() {
        return InformationCenter.items;
    }

    @Override
    public int getBuyState(int cost, int c, int present) {
        if (!InformationCenter.isPaidPack(present) && InformationCenter.items.size() >= 4) {
            // This replacement applies only outside paid packs with four or more listed items:
            // unlocked with cost 101 returns 10, equipped with cost 100 returns 5, and anything
            // else returns 13.
            if (unlocked && cost == 101) return 10;
            else if (equipped && cost == 100) return 5;
            else return 13;

        }
        return super.getBuyState(cost,c, present);
    }

    @Override
    public void refresh() {
        unlock();
        applyPurchase();
    }
}
