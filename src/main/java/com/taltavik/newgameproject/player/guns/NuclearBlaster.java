/*
 * Discharge releases bullet data via Gun.discharge and ignores nested calls through its own flag;
 * the static cache hooks do nothing.
 */
package com.taltavik.newgameproject.player.guns;

public class NuclearBlaster extends Gun {

    public boolean nuclearBlasterDischarging = false;

    public static void clearCache() {}

    public static void resetStatics() {}

    @Override
    public void discharge() {
        if(nuclearBlasterDischarging) return;
        nuclearBlasterDischarging = true;

        super.discharge();

        nuclearBlasterDischarging = false;
    }
}
