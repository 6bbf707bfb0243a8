/*
 * Releases bullet data via Gun.discharge, and its own flag makes a nested discharge call return at
 * once.
 */
package com.taltavik.newgameproject.player.guns;

public class AlienGun extends Gun {

    public boolean alienGunDischarging = false;

    @Override
    public void discharge() {
        if(alienGunDischarging) return;
        alienGunDischarging = true;

        super.discharge();

        alienGunDischarging = false;
    }
}
