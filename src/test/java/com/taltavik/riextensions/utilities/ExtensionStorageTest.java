/*
 * Checks the string preference store the extensions use. It shows that values are saved, read back
 * and removed. It also shows they are visible through Utility.getPreference, so both go through
 * the same preferences, and that a stored value of another type reads as the default.
 */
package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertEquals;

import com.taltavik.riextensions.ExtensionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionStorageTest {

    @Before
    public void setUp() {
        ExtensionManager.hostActivity = RuntimeEnvironment.getApplication();
        // Storage.prefs is static; clearing it means no preferences object held by an earlier test
        // is reused.
        Storage.prefs = null;
    }

    /** A value saved is read back, from the preference file the extensions share. */
    @Test
    public void savedValueReadsBackFromTheSharedPreferences() {
        assertEquals("1000", Storage.get("custom_notif_ids", "1000"));
        Storage.save("custom_notif_ids", "1003");
        assertEquals("1003", Storage.get("custom_notif_ids", "1000"));
        assertEquals("1003", Utility.getPreference("custom_notif_ids", null));

        Storage.remove("custom_notif_ids");
        assertEquals("1000", Storage.get("custom_notif_ids", "1000"));
    }

    @Test
    public void aValueOfAnotherTypeReadsAsTheDefault() {
        // SharedPreferences.getString throws ClassCastException for a stored long, but Storage.get
        // returns the default instead.
        Storage.getPrefs().edit().putLong("recorder_lastUploadTime", 5L).commit();
        assertEquals("-1", Storage.get("recorder_lastUploadTime", "-1"));
    }
}
