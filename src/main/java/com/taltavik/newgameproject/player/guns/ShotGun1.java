package com.taltavik.newgameproject.player.guns;

public class ShotGun1 extends ShotGun {

    public boolean shotGun1Discharging = false;

    @Override
    public void discharge() {
        // Returns early while shotGun1Discharging is set, otherwise leaves the flag cleared.
        if(shotGun1Discharging) return;
        shotGun1Discharging = false;
        super.discharge();
    }
}
