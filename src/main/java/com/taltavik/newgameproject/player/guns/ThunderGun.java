package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.Laser;

public class ThunderGun extends Gun {
    public Laser laserBeam;

    public boolean discharging19 = false;

    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    /**
     * laserBeam is not released here. Only bulletData is freed, through Gun.
     */
    @Override
    public void discharge() {
        if(discharging19) return;
        discharging19 = true;

        super.discharge();

        discharging19 = false;
    }
}
