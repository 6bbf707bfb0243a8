/*
 * Keeps a laser beam reference; discharge releases only the inherited bullet data, under a flag
 * that ignores nested calls. Its static hooks are empty.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;

public class LaserGun extends Gun {
    public Laser laserBeam;

    public boolean laserGunDischarging = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(laserGunDischarging) return;
        laserGunDischarging = true;

        super.discharge();

        laserGunDischarging = false;
    }

}
