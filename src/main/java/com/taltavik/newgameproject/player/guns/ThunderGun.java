/*
 * Holds a laser beam reference; discharge releases only the inherited bullet data through
 * Gun.discharge, guarded by a flag, and the static hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;

public class ThunderGun extends Gun {
    public Laser laserBeam;

    public boolean thunderGunDischarging = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(thunderGunDischarging) return;
        thunderGunDischarging = true;

        super.discharge();

        thunderGunDischarging = false;
    }
}
