/*
 * Checks that WorkManagerHelper queues upload workers on a real WorkManager under Robolectric. The
 * workers post to an HTTP server on the loopback interface, and the test can change that server's
 * reply between runs. The test waits until every worker with the given tag has finished. It then
 * checks which event data comes back and that flushing removes the finished workers. A second test
 * checks that no worker is queued when the configured worker limit is 0.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkManagerHelperTest {

    private Application app;
    private HttpServer server;
    private String endpoint;
    /**
     * The server handler reads this on its own thread while the test thread changes it, so it is
     * volatile to make the new reply visible.
     */
    private volatile String answer = "{\"response\":\"ok\"}";

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExtensionManager.hostActivity = app;
        AppInitializeConfig.reset();
        // WorkManager keeps one instance per process; clearing the private field through
        // reflection makes getInstance build a new one for this test's application.
        Field instance = WorkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Port 0 lets the system pick a free port, and the real port is read back for the
        // endpoint.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        endpoint = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/upload";
    }

    @After
    public void tearDown() {
        WorkManager.getInstance(app).cancelAllWork();
        server.stop(0);
        AppInitializeConfig.reset();
    }

    /**
     * Polls every 20 ms for up to 20 s. The &= leaves finished false if any worker with the tag is
     * still running. A tag with no workers counts as finished at once.
     */
    private void waitUntilFinished() throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            boolean finished = true;
            for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get()) {
                finished &= info.getState().isFinished();
            }
            if (finished) return;
            Thread.sleep(20);
        }
        throw new AssertionError("upload worker did not finish");
    }

    /** Uploaded event data comes back from the finished worker; a refused upload's does not. */
    @Test
    public void enqueuedUploadRunsAndItsDeliveredEventsAreReadBack() throws Exception {
        String data = "{\"eventName\":\"level_start\",\"eventNum\":1}\n{\"eventName\":\"level_end\",\"eventNum\":2}";
        assertTrue(WorkManagerHelper.enqueueUpload(data, "game=ja4", 0, endpoint, "ri_analytics"));
        waitUntilFinished();
        // The reply changes only after the first worker has finished, so only the second upload
        // gets the error.
        answer = "{\"response\":\"error\"}";
        assertTrue(WorkManagerHelper.enqueueUpload("{\"eventName\":\"lost\",\"eventNum\":3}", "game=ja4", 0, endpoint, "ri_analytics"));
        waitUntilFinished();

        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get();
        // Both finished workers are still listed until flushSucceededWorkers runs.
        assertEquals(2, infos.size());
        com.taltavik.platform.ArrayList events = WorkManagerHelper.getPendingEvents();
        // Only the two events from the accepted upload come back, in the order of the lines in its
        // data; the refused upload's event is not among them.
        assertEquals(2, events.size());
        assertEquals("level_start", ((JSONObject) events.get(0)).getString("eventName"));
        assertEquals("level_end", ((JSONObject) events.get(1)).getString("eventName"));

        WorkManagerHelper.flushSucceededWorkers();
        // After the flush no worker with the tag is left, so both of the two listed above are
        // gone.
        assertEquals(0, WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get().size());
    }

    @Test
    public void noFreeWorkerSlotRefusesTheUpload() throws Exception {
        // Null data still returns true, yet, as the count below shows, no worker is queued for it.
        assertTrue("null data is nothing to send", WorkManagerHelper.enqueueUpload(null, "p", 0, endpoint, "ri_analytics"));
        AppInitializeConfig.getInstance().maxWorkerLimit = 0;
        // With maxWorkerLimit at 0 no slot is free, so the call returns false.
        assertFalse(WorkManagerHelper.enqueueUpload("{\"eventName\":\"a\",\"eventNum\":1}", "p", 0, endpoint, "ri_analytics"));
        assertEquals(0, WorkManager.getInstance(app).getWorkInfosByTag("ri_analytics").get().size());
    }
}
