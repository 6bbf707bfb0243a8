/*
 * Builds a drone booster from its name and offset, and clears the drones' shared timer between
 * levels.
 */
package com.taltavik.newgameproject;

import com.taltavik.newgameproject.sf2.activeAbilities.DroneBooster;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Spawns the player's drone boosters.
 */
public class Boosters {
    private static final int LEFT_DRONE_ID = 505050;
    private static final int RIGHT_DRONE_ID = 606060;

    /**
     * The name ("chaserDroneLeft", "laserDroneRight", ...) picks the drone and its side; the offset
     * from the player is passed as that side's map attributes, the rest come from the drone config.
     * The drone's bullet spawner is started at once; the caller adds the drone to the map.
     */
    public static DroneBooster spawnDrone(String name, float offsetX, float offsetY) {
        // Any name that does not end in "Left" is treated as a right drone.
        boolean left = name.endsWith("Left");
        String side = left ? "Left" : "Right";

        EntityMapInfo info = new EntityMapInfo();
        info.name = name;
        info.attributes = new DictionaryKeyValue();
        // Example: "chaserDroneLeft" with offset 40, -20 stores LeftOffsetX "40.0" and LeftOffsetY
        // "-20.0", and the drone gets LEFT_DRONE_ID.
        info.attributes.put(side + "OffsetX", "" + offsetX);
        info.attributes.put(side + "OffsetY", "" + offsetY);

        DroneBooster drone = new DroneBooster(left ? LEFT_DRONE_ID : RIGHT_DRONE_ID, info, name);
        drone.startSpawner();
        return drone;
    }

    /** Drops the drones' shared timer when gameplay ends, so the next level reads it anew. */
    public static void reset() {
        DroneBooster.sharedDroneTimer = null;
    }
}
