/*
 * Discharge releases bullet data via Gun.discharge, and its own flag returns early on nested
 * calls.
 */
package com.taltavik.newgameproject.player.guns;

public class SuperWideGun extends Gun {

    public boolean superWideGunDischarging = false;

    @Override
    public void discharge() {
        if(superWideGunDischarging) return;
        superWideGunDischarging = true;

        super.discharge();

        superWideGunDischarging = false;
    }
}
