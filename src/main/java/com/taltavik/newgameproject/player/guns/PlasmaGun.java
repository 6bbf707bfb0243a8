package com.taltavik.newgameproject.player.guns;

public class PlasmaGun extends Gun {

    public boolean discharging13 = false;

    /**
     * This gun has no static state, so clearing and resetting do nothing.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(discharging13) return;
        discharging13 = true;

        super.discharge();

        discharging13 = false;
    }

}
