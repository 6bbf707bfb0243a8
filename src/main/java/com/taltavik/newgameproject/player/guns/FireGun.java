/*
 * Holds a fire-stream animation and a shared static active gun; discharge chains to Gun.discharge
 * under its own flag.
 */
package com.taltavik.newgameproject.player.guns;

import com.taltavik.newgameproject.bullets.playerbullets.PlayerFireStreamBulletAnimation;

public class FireGun extends Gun {
    public static Gun activeGun = null;
    public PlayerFireStreamBulletAnimation streamAnimation;

    public boolean fireGunDischarging = false;

    @Override
    public void discharge() {
        if(fireGunDischarging) return;
        fireGunDischarging = true;

        super.discharge();

        fireGunDischarging = false;
    }

    public void setStreamAnimation(PlayerFireStreamBulletAnimation streamAnimation) {
        this.streamAnimation = streamAnimation;
    }

    /**
     * Discharges whichever gun is stored in activeGun, which releases its bullet data, then drops
     * the reference; with no active gun it only clears the reference.
     */
    public static void clearCache() {
        if (FireGun.activeGun != null) {
            FireGun.activeGun.discharge();
        }
        FireGun.activeGun = null;
    }

    public static void resetStatics() {
        activeGun = null;
    }

}
