package com.taltavik.newgameproject.player.guns;

public class WideGun extends Gun {

    public boolean discharging21 = false;

    /**
     * This gun has no static state, so clearing and resetting do nothing.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge() {
        if(discharging21) return;
        discharging21 = true;

        super.discharge();

        discharging21 = false;
    }

}
