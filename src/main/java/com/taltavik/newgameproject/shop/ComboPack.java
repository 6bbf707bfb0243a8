/*
 * Combo pack store item whose purchase hands out each entry of its comma-separated attribute
 * label. Entries naming a known item refresh that item, and other entries of the form "a|b" are
 * given as a reward. Categories 13 and 14 are paid packs and skip the base purchase step. After
 * delivery, side packs carrying this product are removed, the 70%-off pack also triggers an event
 * pack, and then a queued pack is activated.
 */
package com.taltavik.newgameproject.shop;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.player.PlayerProfile;

public class ComboPack extends Information {

    /** Category of this combo pack from ItemInfo.comboPackCategory; "utility" when absent. */
    public String comboPackCategory;

    public ComboPack(String id, int i, JsonValue attributes) {
        super(id, i);
        unlock();
        // A missing comboPackCategory key yields null through the default, which the next line
        // turns into "utility"; a missing ItemInfo node would fail here.
        this.comboPackCategory = attributes.get("ItemInfo").getString("comboPackCategory", null);
        if (comboPackCategory == null) comboPackCategory = "utility";
        if (i == 14 || i == 13) {
            paidPack = true;
        }
    }


    @Override
    public void applyPurchase() {
        switch (category) {
            case 13:
            case 14:break;
            default:super.applyPurchase();
        }
        String value = InformationCenter.getAttributeLabel( 0, id);
        String[] values = Utility.splitBy(value, ",");
        for (int i = 0; i < values.length; i++) {
            if (InformationCenter.containsItem(values[i])) {
                InformationCenter.refreshItem(values[i]);
            } else {
                String[] valueset = Utility.splitBy(values[i], "\\|");
                // Entries with fewer than two parts are skipped without a reward, and parts past
                // the second are ignored.
                if (valueset.length >= 2)
                    PlayerProfile.giveReward(valueset[0], valueset[1]);
            }
        }

        SidePacksManager.removePacksWithProduct(id);

        // Buying the 70%-off pack triggers the champion event.
        if (id.equalsIgnoreCase("pack70PercentOff")) {
            SidePacksManager.triggerEventPack("EVENT_CHAMPION");
        }

        SidePacksManager.activateQueuedPack();

    }
    @Override
    public void refresh(){
        String value = InformationCenter.getAttributeLabel( 0, id);
        String[] values = Utility.splitBy(value, ",");
        for (int i = 0; i < values.length; i++) {
            // Unlike applyPurchase, refresh touches only listed items not yet owned and gives no
            // rewards for non-item entries.
            if (InformationCenter.containsItem(values[i])&&!InformationCenter.isItemOwned(values[i])) {
                InformationCenter.refreshItem(values[i]);
            }
        }


    }
    /**
     * Empty override, so change notices never reach the base handler.
     */
    @Override
    public void onChanged( int prev, String id){}

}
