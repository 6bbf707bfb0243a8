/*
 * Checks that a WaveManager receiving an "activation" switch event unlocks a player that was
 * locked through the shared PlayerQuery. The manager and the PlayerJA4 are allocated without their
 * constructors. ViewGameplay.playerQuery is set for the test and cleared afterwards so no other
 * test sees this player.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.newgameproject.ja4.PlayerJA4;
import com.taltavik.newgameproject.ja4.playerstates.PlayerStateManagerTest;
import com.taltavik.newgameproject.views.PlayerQuery;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import org.junit.After;
import org.junit.Test;

/** A wave manager and the players, built without their constructors (they load config and Spine). */
public class WaveManagerTest {

    @After
    public void tearDown() {
        ViewGameplay.playerQuery = null;
    }

    @Test
    public void finishingFreesThePlayerThatLockScreenAndPlayerLocked() throws Exception {
        WaveManager manager = PlayerStateManagerTest.allocate(WaveManager.class);
        manager.entityMapInfo = new EntityMapInfo();
        manager.entityMapInfo.attributes = new DictionaryKeyValue(); // no end switch
        PlayerJA4 player = PlayerStateManagerTest.allocate(PlayerJA4.class);
        ViewGameplay.playerQuery = new PlayerQuery();
        ViewGameplay.playerQuery.add(player);

        // Locking through the query sets movementLocked on the added player, which the next
        // assertion confirms before the event is sent.
        ViewGameplay.playerQuery.setLocked(true); // the player half of "lockScreenAndPlayer" 1
        assertTrue(player.movementLocked);
        manager.onSwitchEvent(null, "activation", 0);
        assertFalse(player.movementLocked);
    }
}
