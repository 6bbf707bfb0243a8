/*
 * Checks how AppInitializeConfig takes its settings from the server reply and from a preference
 * cache. Every test clears serverFeedbackJson and resets the singleton both before and after. One
 * test shows that a server value is cached and read back by a later load that has no server reply.
 * The other shows that a malformed cache, a value of the wrong type, or a reply without the config
 * key keeps what is already set.
 */
package com.taltavik.riextensions.remoteConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInitializeConfigTest {

    @Before
    public void setUp() {
        ExtensionManager.hostActivity = RuntimeEnvironment.getApplication();
        ExtensionManager.serverFeedbackJson = null;
        AppInitializeConfig.reset();
    }

    @After
    public void tearDown() {
        ExtensionManager.serverFeedbackJson = null;
        AppInitializeConfig.reset();
    }

    /** The backend's config applies now and is read from the cache on the next start. */
    @Test
    public void serverConfigIsAppliedCachedAndReloaded() throws Exception {
        ExtensionManager.serverFeedbackJson = new JSONObject(
                "{\"appInitializeJson\":{\"maxWorkerLimit\":2,\"analyticsDbEnabled\":false,\"criticalEventNames\":[\"purchase\"]}}");
        // load(true) reads appInitializeJson from the server reply and applies it, which also
        // writes the cache used below.
        AppInitializeConfig.load(true);
        assertEquals(2, AppInitializeConfig.getInstance().getMaxWorkerLimit());

        AppInitializeConfig.reset();
        ExtensionManager.serverFeedbackJson = null;
        // With the config reset and no server reply, load(false) can only get these values from
        // the cache.
        AppInitializeConfig.load(false);
        assertEquals(2, AppInitializeConfig.getInstance().getMaxWorkerLimit());
        assertFalse(AppInitializeConfig.getInstance().isAnalyticsDbEnabled());
        assertEquals("purchase", AppInitializeConfig.getInstance().criticalEventNames.getString(0));
    }

    @Test
    public void malformedOrMistypedConfigKeepsTheDefaults() throws Exception {
        // The cached JSON is cut off, so parsing fails and the default limit of 5 stays.
        Utility.savePreference(Utility.NON_CLOUD_PREFS, AppInitializeConfig.CACHE_KEY, "{\"maxWorkerLimit\":2,");
        AppInitializeConfig.load(false);
        assertEquals(5, AppInitializeConfig.getInstance().getMaxWorkerLimit());

        // A value of the wrong type is skipped alone; the other keys still apply.
        AppInitializeConfig.getInstance().apply(new JSONObject("{\"maxWorkerLimit\":\"many\",\"connectionTimeout\":1500}"));
        assertEquals(5, AppInitializeConfig.getInstance().getMaxWorkerLimit());
        assertEquals(1500, AppInitializeConfig.getInstance().getConnectionTimeout());

        // A response without the config changes nothing, and the load falls back to the cache.
        ExtensionManager.serverFeedbackJson = new JSONObject("{\"other\":1}");
        // Neither this reply nor the malformed cache gives a timeout, so the 1500 set by apply()
        // above remains.
        AppInitializeConfig.load(true);
        assertEquals(1500, AppInitializeConfig.getInstance().getConnectionTimeout());
    }
}
