package com.taltavik.newgameproject.player.guns;

public class HandGun1 extends Pistol {

    public boolean handGun1Discharging = false;

    @Override
    public void discharge() {
        // Returns early while handGun1Discharging is set, otherwise leaves the flag cleared.
        if(handGun1Discharging) return;
        super.discharge();
        handGun1Discharging = false;
    }

}
