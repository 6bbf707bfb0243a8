package com.taltavik.newgameproject.player.guns;

public class AlienGun extends Gun {

    public boolean discharging2 = false;

    @Override
    public void discharge() {
        // Each class in the chain has its own flag, so Gun's flag still guards the base release.
        if(discharging2) return;
        discharging2 = true;

        super.discharge();

        discharging2 = false;
    }
}
