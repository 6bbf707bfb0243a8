/*
 * Hands discharge to Gun.discharge to release bullet data, and ignores nested calls while its own
 * flag is set.
 */
package com.taltavik.newgameproject.player.guns;

public class BouncyGun extends Gun {

    public boolean bouncyGunDischarging = false;

    @Override
    public void discharge() {
        if(bouncyGunDischarging) return;
        bouncyGunDischarging = true;

        super.discharge();

        bouncyGunDischarging = false;
    }

}
