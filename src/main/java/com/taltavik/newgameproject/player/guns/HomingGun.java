/*
 * Fetched via PlayerSupplies.getGun with the argument 12; discharge runs Gun.discharge behind its
 * own re-entry flag.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class HomingGun extends Gun {

    public boolean homingGunDischarging = false;

    public static Gun fromSupplies(Player owner) {
        return PlayerSupplies.getGun(owner, 12);
    }

    /**
     * Empty, and as a static method it hides Gun.clearCache, so calling it leaves Gun.gunCache
     * untouched.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(homingGunDischarging) return;
        homingGunDischarging = true;

        super.discharge();

        homingGunDischarging = false;
    }
}
