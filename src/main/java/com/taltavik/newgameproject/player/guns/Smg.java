package com.taltavik.newgameproject.player.guns;

/**
 * Abstract base for SMGs. Chains discharge to Gun behind its own flag.
 */
public abstract class Smg extends Gun {

    public boolean discharging16 = false;

    @Override
    public void discharge() {
        if(discharging16) return;
        discharging16 = true;

        super.discharge();

        discharging16 = false;
    }

}
