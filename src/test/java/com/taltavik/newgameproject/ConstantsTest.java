/*
 * Checks Constants' id classifiers. Each sample id must match exactly one of the power-up,
 * spawner, hazard and cannon tests, the basket id must match none, and the boss, semi-boss and
 * mini-boss checks must accept and reject ids at the edges of their groups.
 */
package com.taltavik.newgameproject;

import org.junit.Test;

import static org.junit.Assert.*;

/** The entity ids the spawners and kill counting tell apart (ids as the entity classes are built). */
public class ConstantsTest {
    @Test
    public void entityKindsAreToldApartById() {
        // One sample id for each kind; basket serves as an id that lies outside all four groups.
        int powerUp = 112, spawner = 353, mine = 377, explosive = 421, cannon = 503, basket = 113;
        assertTrue(Constants.isPowerUpId(powerUp));
        assertTrue(Constants.isSpawnerId(spawner));
        assertTrue(Constants.isHazardId(mine));
        assertTrue(Constants.isHazardId(explosive));
        assertTrue(Constants.isCannonId(cannon));
        int[] all = {powerUp, spawner, mine, explosive, cannon, basket};
        for (int id : all) {
            // Counts how many classifiers claim the id, so groups that overlap would show a count
            // of 2.
            int kinds = (Constants.isPowerUpId(id) ? 1 : 0) + (Constants.isSpawnerId(id) ? 1 : 0)
                    + (Constants.isHazardId(id) ? 1 : 0) + (Constants.isCannonId(id) ? 1 : 0);
            assertEquals("id " + id, id == basket ? 0 : 1, kinds);
        }
        // boss ranks: one group each
        assertTrue(Constants.isBoss(4001) && Constants.isBoss(7000) && !Constants.isBoss(4005));
        assertTrue(Constants.isSemiBoss(5004) && !Constants.isSemiBoss(5005));
        // 300 and 308 pass while 309 fails, so 308 is the last mini-boss id.
        assertTrue(Constants.isMiniBoss(300) && Constants.isMiniBoss(308) && !Constants.isMiniBoss(309));
    }
}
