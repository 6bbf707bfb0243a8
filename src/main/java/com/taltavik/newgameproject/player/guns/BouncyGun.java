package com.taltavik.newgameproject.player.guns;

public class BouncyGun extends Gun {

    public boolean discharging3 = false;

    @Override
    public void discharge() {
        // A separate flag per level lets BouncyGun and Gun each run their part once.
        if(discharging3) return;
        discharging3 = true;

        super.discharge();

        discharging3 = false;
    }

}
