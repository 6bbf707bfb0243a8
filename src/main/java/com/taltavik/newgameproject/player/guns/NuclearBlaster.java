package com.taltavik.newgameproject.player.guns;

public class NuclearBlaster extends Gun {

    public boolean discharging12 = false;

    /**
     * This gun has no static state, so clearing and resetting do nothing.
     */
    public static void clearCache() {}

    public static void resetStatics() {}

    @Override
    public void discharge() {
        if(discharging12) return;
        discharging12 = true;

        super.discharge();

        discharging12 = false;
    }
}
