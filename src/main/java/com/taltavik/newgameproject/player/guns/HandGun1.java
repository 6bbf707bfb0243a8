package com.taltavik.newgameproject.player.guns;

public class HandGun1 extends Pistol {

    public boolean discharging7 = false;

    @Override
    public void discharge() {
        // Returns early while discharging7 is set, otherwise leaves the flag cleared.
        if(discharging7) return;
        super.discharge();
        discharging7 = false;
    }

}
