/*
 * Holds a pellets list and fetches its instance from PlayerSupplies.getGun with the argument 4;
 * discharge releases base bullet data, then drops the pellets list.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.platform.ArrayList;

public class HammerGun extends Gun {
    public ArrayList pellets;

    public boolean hammerGunDischarging = false;

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 4);
    }

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(hammerGunDischarging) return;
        hammerGunDischarging = true;

        super.discharge();

        // Only the list reference is cleared; the pellet entries themselves are not released here.
        pellets = null;

        hammerGunDischarging = false;
    }

}
