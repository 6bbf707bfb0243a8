package com.taltavik.newgameproject.player.guns;

/**
 * Abstract base for machine guns. Subclasses chain discharge through it.
 */
public abstract class MachineGun extends Gun {

    public boolean discharging10 = false;

    @Override
    public void discharge() {
        if(discharging10) return;
        discharging10 = true;

        super.discharge();

        discharging10 = false;
    }

}
