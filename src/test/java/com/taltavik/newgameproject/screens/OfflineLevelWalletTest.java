/*
 * Tracks a stored balance of levels playable offline: onOffline takes one and never goes below
 * zero, syncWallet refills it to capacity, and reset drops the in-memory copy so the next read
 * comes from Storage. update and refresh read a JSON entry from RemoteConfigManager that can
 * switch the wallet on and lower its capacity. configPending stays set while no entry exists.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.newgameproject.Headless;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import org.junit.After;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class OfflineLevelWalletTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Headless.storageIn(tmp.getRoot());
        // capacity and enabled are static, so each test starts from 3 and off, with the wallet and
        // remote values cleared.
        OfflineLevelWallet.capacity = 3;
        OfflineLevelWallet.enabled = false;
        OfflineLevelWallet.reset();
        RemoteConfigManager.reset();
    }

    @After
    public void tearDown() {
        RemoteConfigManager.reset();
        OfflineLevelWallet.capacity = 3;
        OfflineLevelWallet.reset();
    }

    @Test
    public void offlineLevelsAreCountedInStorage() {
        assertEquals("a new player starts full", 3, OfflineLevelWallet.getBalance());
        OfflineLevelWallet.onOffline();
        OfflineLevelWallet.onOffline();
        // 3 − 2 = 1, written as "1" at once.
        assertEquals("1", Storage.getString(OfflineLevelWallet.STORAGE_KEY, null));

        OfflineLevelWallet.reset(); // a new session reads the stored balance
        assertEquals(1, OfflineLevelWallet.getBalance());
        OfflineLevelWallet.onOffline();
        OfflineLevelWallet.onOffline();
        // From 1, two more calls give 0, not -1.
        assertEquals("never below zero", 0, OfflineLevelWallet.getBalance());
        assertTrue(OfflineLevelWallet.isExhausted());

        OfflineLevelWallet.syncWallet();
        OfflineLevelWallet.reset();
        assertEquals(3, OfflineLevelWallet.getBalance());
        assertFalse(OfflineLevelWallet.isExhausted());
    }

    @Test
    public void unreadableStoredBalanceCountsAsFull() {
        // A stored value that does not parse as a number reads as full, here capacity 3.
        Storage.putString(OfflineLevelWallet.STORAGE_KEY, "lots");
        assertEquals(3, OfflineLevelWallet.getBalance());
    }

    @Test
    public void remoteSettingsApplyOnceTheyCome() {
        OfflineLevelWallet.update();
        assertTrue("no entry yet: asked again next frame", OfflineLevelWallet.configPending);
        assertEquals(3, OfflineLevelWallet.getBalance());

        // Capacity 1 below the balance of 3 clamps it to 1 and writes "1".
        RemoteConfigManager.values.put(OfflineLevelWallet.CONFIG_KEY, "{\"enabled\":true,\"capacity\":1}");
        OfflineLevelWallet.update();
        assertFalse(OfflineLevelWallet.configPending);
        assertTrue(OfflineLevelWallet.enabled);
        assertEquals("a smaller capacity cuts the balance", 1, OfflineLevelWallet.getBalance());
        assertEquals("1", Storage.getString(OfflineLevelWallet.STORAGE_KEY, null));

        RemoteConfigManager.values.put(OfflineLevelWallet.CONFIG_KEY, "{not json");
        // An entry that fails to parse leaves capacity and enabled as the last good entry set
        // them.
        OfflineLevelWallet.refresh(false);
        assertEquals("a malformed entry keeps the settings", 1, OfflineLevelWallet.capacity);
        assertTrue(OfflineLevelWallet.enabled);
    }
}
