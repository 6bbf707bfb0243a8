/*
 * Abstract layer whose discharge wraps Gun.discharge in an Smg-level flag against nested calls.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class Smg extends Gun {

    public boolean smgDischarging = false;

    @Override
    public void discharge() {
        if(smgDischarging) return;
        smgDischarging = true;

        super.discharge();

        smgDischarging = false;
    }

}
