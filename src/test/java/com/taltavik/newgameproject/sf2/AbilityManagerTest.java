/*
 * Checks that an ability's purchase, reset and unlock-notice flags are written to Storage under
 * keys made of the ability id and a suffix.
 */
package com.taltavik.newgameproject.sf2;

import static org.junit.Assert.*;

import com.taltavik.platform.Storage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Abilities: an ability's purchase is what Storage keeps.
 */
public class AbilityManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void purchaseAndResetAreStoredUnderTheAbilityId() {
        PlayerDataManagerTest.openStorage(new java.io.File(tmp.getRoot(), "prefs"));
        AbilityInfo info = new AbilityInfo();
        info.id = "dash";
        info.purchase();
        assertEquals("true", Storage.getString("dash_purchased", ""));
        info.activate();
        // reset clears the active flag and writes "false" back to the purchased key.
        info.reset();
        assertFalse(info.isActive());
        assertEquals("false", Storage.getString("dash_purchased", ""));

        info.showUnlockNotification = true;
        info.dismissUnlockNotification();
        assertEquals("false", Storage.getString("dash_shouldShowUnlockNotification", ""));
        Storage.putString("dash_shouldShowUnlockNotification", "true");
        // The first dismissal turned the notice off, so this one writes nothing and the hand-put
        // "true" stays.
        info.dismissUnlockNotification();
        assertEquals("a second dismissal writes nothing", "true", Storage.getString("dash_shouldShowUnlockNotification", ""));
    }
}
