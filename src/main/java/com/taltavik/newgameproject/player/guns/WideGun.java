/*
 * Delegates discharge to Gun.discharge with a local flag that blocks nesting; the static hooks are
 * empty and hide Gun's.
 */
package com.taltavik.newgameproject.player.guns;

public class WideGun extends Gun {

    public boolean wideGunDischarging = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(wideGunDischarging) return;
        wideGunDischarging = true;

        super.discharge();

        wideGunDischarging = false;
    }

}
