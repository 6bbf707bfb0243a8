package com.taltavik.newgameproject.player.guns;

public class SuperWideGun extends Gun {

    public boolean discharging18 = false;

    @Override
    public void discharge() {
        // Guarded by its own flag, so nested calls end before Gun runs.
        if(discharging18) return;
        discharging18 = true;

        super.discharge();

        discharging18 = false;
    }
}
