/*
 * Releases bullet data through Gun.discharge under its own re-entry flag; its static clearCache
 * and resetStatics do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public class WeaponX extends Gun {

    public boolean weaponXDischarging = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge(){
        if(weaponXDischarging) return;
        weaponXDischarging = true;

        super.discharge();

        weaponXDischarging = false;
    }

}
