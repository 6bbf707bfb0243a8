/*
 * Discharges through Gun.discharge behind its own re-entry flag; its static clearCache and
 * resetStatics are empty and leave Gun's statics alone.
 */
package com.taltavik.newgameproject.player.guns;

public class PlasmaGun extends Gun {

    public boolean plasmaGunDischarging = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(plasmaGunDischarging) return;
        plasmaGunDischarging = true;

        super.discharge();

        plasmaGunDischarging = false;
    }

}
