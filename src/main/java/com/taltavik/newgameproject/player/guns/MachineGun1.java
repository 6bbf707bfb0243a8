/*
 * Discharge passes three guards in turn, this class's flag, then MachineGun's, then Gun's, before
 * the bullet data is released.
 */
package com.taltavik.newgameproject.player.guns;

public class MachineGun1 extends MachineGun {

    public boolean machineGun1Discharging = false;

    @Override
    public void discharge() {
        if(machineGun1Discharging) return;
        machineGun1Discharging = true;

        super.discharge();

        machineGun1Discharging = false;
    }
}
