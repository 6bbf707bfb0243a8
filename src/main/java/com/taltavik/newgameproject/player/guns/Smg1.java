/*
 * Discharge nests three flags, Smg1's, Smg's and Gun's, before the bullet data is released.
 */
package com.taltavik.newgameproject.player.guns;

public class Smg1 extends Smg {

    public boolean smg1Discharging = false;

    @Override
    public void discharge() {
        if(smg1Discharging) return;
        smg1Discharging = true;

        super.discharge();

        smg1Discharging = false;
    }

}
