/*
 * Abstract machine-gun layer whose discharge adds its own re-entry flag before handing off to
 * Gun.discharge.
 */
package com.taltavik.newgameproject.player.guns;

public abstract class MachineGun extends Gun {

    public boolean machineGunDischarging = false;

    @Override
    public void discharge() {
        if(machineGunDischarging) return;
        machineGunDischarging = true;

        super.discharge();

        machineGunDischarging = false;
    }

}
