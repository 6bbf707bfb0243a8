/*
 * Tracks an impact point and a shared static active gun, and on discharge releases both the point
 * and the inherited bullet data.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.gamemanager.Point;

public class GrenadeLauncher extends Gun {
    public static Gun activeGun = null;
    public Point impactPoint;

    public boolean grenadeLauncherDischarging = false;

    public static void clearCache() {
        if (GrenadeLauncher.activeGun != null) {
            GrenadeLauncher.activeGun.discharge();
        }
        GrenadeLauncher.activeGun = null;
    }

    public static void resetStatics() {
        activeGun = null;
    }

    @Override
    public void discharge() {
        if(grenadeLauncherDischarging) return;
        grenadeLauncherDischarging = true;

        // The impact point is released before the base bullet data and then nulled, so a second
        // discharge finds nothing to release again.
        if(impactPoint!=null){
            impactPoint.release();
        }
        impactPoint = null;

        super.discharge();

        grenadeLauncherDischarging = false;
    }
}
