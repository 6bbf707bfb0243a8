package com.taltavik.newgameproject.player.guns;

public class ShotGun1 extends ShotGun {

    public boolean discharging15 = false;

    @Override
    public void discharge() {
        // Returns early while discharging15 is set, otherwise leaves the flag cleared.
        if(discharging15) return;
        discharging15 = false;
        super.discharge();
    }
}
