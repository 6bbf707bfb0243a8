/*
 * Checks the event database and the worker that uploads from it under Robolectric. Each test opens
 * the database through RIAnalyticsDBManager on the test application and clears WorkManager. Events
 * are stored directly or logged through RIAnalyticsAgentRoomDBClient. A loopback HTTP server
 * records each request body and gives a fixed reply. The tests then schedule the unique worker and
 * check its final state, the rows left and the requests received.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpServer;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RIAnalyticEventDBTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private RIAnalyticsDBAccessor accessor;
    private HttpServer server;
    /**
     * The server handler adds to this list on its own thread, so both sides use it under its lock.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ExtensionManager.hostActivity = app;
        // The database is closed first so the accessor below comes from one opened for this test's
        // application.
        RIAnalyticsDBManager.close();
        // WorkManager is one per process; start each test with one on this test's application.
        Field instance = WorkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        accessor = RIAnalyticsDBManager.getInstance(app).getDatabase().getAccessor();
    }

    @After
    public void tearDown() {
        WorkManager.getInstance(app).cancelAllWork();
        if (server != null) server.stop(0);
        RIAnalyticsDBManager.close();
        // The client's initialized flag is static and one test sets it by hand, so it is cleared
        // here.
        RIAnalyticsAgentRoomDBClient.initialized = false;
    }

    private void store(String... payloads) {
        // Rows are inserted in argument order, and their ids rise in that order, as
        // rowsReadOldestFirstAndDeleteByRange shows.
        for (String p : payloads) accessor.insert(new RIAnalyticEventsTableRow(p));
    }

    /** An endpoint on this machine that answers every upload with body. */
    private String startEndpoint(final String body) throws Exception {
        // Binding to port 0 on loopback gives a free local port; the URL is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/upload", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (requests) {
                requests.add(request);
            }
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/upload";
    }

    /**
     * Polls the most recent entry of the unique work every 20 ms for up to 20 s. It returns once
     * that entry has finished or has run at least attempts times. Passing 99 waits for a finished
     * state, and passing 1 stops after the first run even if the worker is queued again to retry.
     */
    private WorkInfo waitForWorker(int attempts) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("analytics_db_worker").get();
            WorkInfo info = infos.get(infos.size() - 1);
            if (info.getState().isFinished() || info.getRunAttemptCount() >= attempts) return info;
            Thread.sleep(20);
        }
        throw new AssertionError("worker did not run");
    }

    /** An event the game logs is stored as a row holding its name and number. */
    @Test
    public void loggedEventIsStoredInTheDatabase() throws Exception {
        // The client's statics are set by hand: a counter starting at 0 and saved in a temporary
        // file, and a single-thread executor so logs run in call order.
        RIAnalyticsAgentRoomDBClient.dbAccessor = accessor;
        RIAnalyticsAgentRoomDBClient.eventCounter = 0;
        RIAnalyticsAgentRoomDBClient.eventCounterFile = new FileHandle(tmp.newFile("counter"));
        RIAnalyticsAgentRoomDBClient.logExecutor = Executors.newSingleThreadExecutor();
        RIAnalyticsAgentRoomDBClient.initialized = true;

        Map params = new HashMap();
        params.put("level", "3");
        RIAnalyticsAgentRoomDBClient.logEvent("level_start", params, null);
        RIAnalyticsAgentRoomDBClient.logEvent(null, params, null);
        // shutdown followed by awaitTermination waits for both queued log calls to finish before
        // the table is read.
        RIAnalyticsAgentRoomDBClient.logExecutor.shutdown();
        assertTrue(RIAnalyticsAgentRoomDBClient.logExecutor.awaitTermination(10, TimeUnit.SECONDS));

        List<RIAnalyticEventsTableRow> rows = accessor.getOldest(10);
        assertEquals("an event without a name is not stored", 1, rows.size());
        JSONObject event = new JSONObject(rows.get(0).payload);
        assertEquals("level_start", event.getString("eventName"));
        assertEquals(1, event.getInt("eventNum"));
        // The counter went from 0 to 1 and the first event got number 1, so the event without a
        // name did not advance it.
        assertEquals("1", RIAnalyticsAgentRoomDBClient.eventCounterFile.readString());
    }

    @Test
    public void rowsReadOldestFirstAndDeleteByRange() {
        assertEquals(0, accessor.getOldest(5).size());
        store("e1", "e2", "e3");
        List<RIAnalyticEventsTableRow> oldest = accessor.getOldest(2);
        assertEquals(2, oldest.size());
        assertEquals("e1", oldest.get(0).payload);
        assertEquals("e2", oldest.get(1).payload);
        assertTrue(oldest.get(0).id < oldest.get(1).id);

        // deleteRange takes both ends: the ids of e1 and e2 remove two rows and leave e3.
        assertEquals(2, accessor.deleteRange(oldest.get(0).id, oldest.get(1).id));
        assertEquals(1, accessor.count());
        assertEquals("e3", accessor.getOldest(5).get(0).payload);
        // Deleting the same range again finds nothing and returns 0.
        assertEquals(0, accessor.deleteRange(oldest.get(0).id, oldest.get(1).id));
    }

    /** The background worker uploads the stored events in batches and deletes what was taken. */
    @Test
    public void uploadWorkerSendsBatchesAndDeletesThem() throws Exception {
        store("{\"eventName\":\"a\"}", "{\"eventName\":\"b\"}", "{\"eventName\":\"c\"}");
        String endpoint = startEndpoint("{\"response\":\"ok\"}");

        // As these tests use it, the seventh argument is the minimum gap in ms since the last
        // upload and the eighth is the batch size. Three rows with a batch size of 2 give two
        // requests, the first holding 2 events and the second 1.
        RIAnalyticsDBRoomWorker.schedule(app, "analytics_db_worker", "test", "game=ja4", 0, endpoint, 0, 2, false, true);

        assertEquals(WorkInfo.State.SUCCEEDED, waitForWorker(99).getState());
        assertEquals(0, accessor.count());
        assertEquals(2, requests.size());
        // Each request body starts with the given parameter string, followed by
        // requestSource=uploadWorker.
        assertTrue(requests.get(0).startsWith("game=ja4&requestSource=uploadWorker"));
        assertTrue(requests.get(0).contains("&eventCount=2&"));
        assertTrue(requests.get(1).contains("&eventCount=1&"));
        // A successful run records its upload time, which is what the threshold test checks
        // against.
        assertTrue(RIAnalyticsDBRoomWorker.getWorkerInfoPreferences(app).getLong(RIAnalyticsDBRoomWorker.LAST_UPLOAD_KEY, 0) > 0);
    }

    @Test
    public void refusedUploadKeepsTheEventsAndRetries() throws Exception {
        store("{\"eventName\":\"a\"}", "{\"eventName\":\"b\"}");
        String endpoint = startEndpoint("{\"response\":\"error\"}");

        // A batch size of 10 holds both rows, so a single request is made.
        RIAnalyticsDBRoomWorker.schedule(app, "analytics_db_worker", "test", "game=ja4", 0, endpoint, 0, 10, false, true);

        WorkInfo info = waitForWorker(1);
        // After the refused reply the worker is queued again, not finished, and both rows stay in
        // the table.
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        assertEquals(2, accessor.count());
        assertEquals(1, requests.size());
    }

    @Test
    public void uploadWithinTheThresholdIsSkipped() throws Exception {
        store("{\"eventName\":\"a\"}");
        String endpoint = startEndpoint("{\"response\":\"ok\"}");
        // commit() writes at once, so the worker reads a last upload time of now.
        RIAnalyticsDBRoomWorker.getWorkerInfoPreferences(app).edit()
                .putLong(RIAnalyticsDBRoomWorker.LAST_UPLOAD_KEY, System.currentTimeMillis()).commit();

        RIAnalyticsDBRoomWorker.schedule(app, "analytics_db_worker", "test", "game=ja4", 0, endpoint, 3600000, 10, false, true);

        // Skipping still counts as success: the row stays and no request is made.
        assertEquals(WorkInfo.State.SUCCEEDED, waitForWorker(99).getState());
        assertEquals(1, accessor.count());
        assertEquals(0, requests.size());
    }
}
