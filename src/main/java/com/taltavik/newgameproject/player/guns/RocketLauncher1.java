/*
 * Obtains its instance from PlayerSupplies.getGun with the argument 8 and releases bullet data
 * through Gun.discharge, with a flag that turns nested calls away.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.PlayerSupplies;
import com.taltavik.newgameproject.player.Player;

public class RocketLauncher1 extends Gun {

    public boolean rocketLauncher1Discharging = false;

    /**
     * Empty; because it is static, it hides Gun.clearCache rather than overriding it.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    public static Gun fromSupplies(Player player) {
        return PlayerSupplies.getGun(player, 8);
    }

    @Override
    public void discharge() {
        if(rocketLauncher1Discharging) return;
        rocketLauncher1Discharging = true;

        super.discharge();

        rocketLauncher1Discharging = false;
    }

}
