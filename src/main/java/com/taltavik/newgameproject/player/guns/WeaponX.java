package com.taltavik.newgameproject.player.guns;

public class WeaponX extends Gun {

    public boolean discharging20 = false;

    /**
     * This gun has no static state, so clearing and resetting do nothing.
     */
    public static void clearCache() {
    }

    public static void resetStatics() {
    }

    @Override
    public void discharge(){
        if(discharging20) return;
        discharging20 = true;

        super.discharge();

        discharging20 = false;
    }

}
