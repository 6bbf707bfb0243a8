/*
 * Tests that AnalyticsManager holds an event logged before it is initialized and sends it later
 * under the same name and timed flag it would have had after initialization. FlurryAgent is built
 * with logging on, so sent events show up in Robolectric's ShadowLog under its tag. Events run on
 * eventExecutor, so the test queues empty tasks and waits on them before reading the log.
 */
package com.taltavik.riextensions.analytics;

import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;
import com.taltavik.platform.DictionaryKeyValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * AnalyticsManager's state is static, so the executor, flag and buffer are reset here to keep
     * tests apart.
     */
    @After
    public void tearDown() {
        AnalyticsManager.shutdownExecutor();
        AnalyticsManager.initialized = false;
        AnalyticsManager.pendingEvents = null;
    }

    /** An event logged before init is sent after it under the name and flag it would have had then. */
    @Test
    public void anEventBufferedBeforeInitIsSentAsItWouldBeAfter() throws Exception {
        // Logging is enabled so every event Flurry sends appears in the log with the tag
        // "FlurryAgent".
        new FlurryAgent.Builder().withLogEnabled(true).build(null, "key");
        AnalyticsManager.reset();
        // Logged while initialized is still false, so this timed event goes into the buffer.
        AnalyticsManager.logEvent("level_end", new DictionaryKeyValue(), true);
        // The flag is set directly instead of going through a full initialization.
        AnalyticsManager.initialized = true;
        AnalyticsManager.logEvent("level_start", new DictionaryKeyValue(), false);
        AnalyticsManager.eventExecutor.submit(() -> { }).get(); // the flush queues the buffered event
        // A second empty round waits for work the flush queued.
        AnalyticsManager.eventExecutor.submit(() -> { }).get();

        boolean sent = false;
        // The buffered event must go out with the "_ri" suffix on its name and be marked
        // "(timed)", as the true flag asked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
            sent |= item.msg.startsWith("event level_end_ri ") && item.msg.contains("(timed)");
        // The full log is the failure message, so a failed run shows what was actually sent.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").toString(), sent);
    }
}
