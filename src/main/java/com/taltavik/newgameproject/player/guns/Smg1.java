package com.taltavik.newgameproject.player.guns;

public class Smg1 extends Smg {

    public boolean discharging17 = false;

    @Override
    public void discharge() {
        // Discharge runs through Smg and then Gun, each with its own guard.
        if(discharging17) return;
        discharging17 = true;

        super.discharge();

        discharging17 = false;
    }

}
