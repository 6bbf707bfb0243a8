package com.taltavik.newgameproject.player.guns;

public class MachineGun1 extends MachineGun {

    public boolean discharging11 = false;

    @Override
    public void discharge() {
        // Runs MachineGun's release, then Gun's, each behind its own flag.
        if(discharging11) return;
        discharging11 = true;

        super.discharge();

        discharging11 = false;
    }
}
