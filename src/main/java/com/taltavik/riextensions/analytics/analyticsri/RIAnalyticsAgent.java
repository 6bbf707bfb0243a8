/*
 * Picks a store on every call: once RIAnalyticsAgentRoomDBClient.initialized is true, logEvent
 * forwards events there, and the file path and flush do nothing. Until then, events are numbered
 * within the session and appended to the cache file as JSON lines. On pause or exit, flush
 * rewrites the cache without the lines reported as delivered and enqueues the rest as one upload.
 * setPendingData records delivered data and closes that loop.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.AnalyticsClientImpl;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsAgentRoomDBClient;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The RI analytics agent. Events go to the event database (RIAnalyticsAgentRoomDBClient) when it
 * runs; without it they take the older way: each event is a JSON line appended to
 * "analyticsReport_cached", flush() hands the lines not yet delivered to an upload worker, and
 * the lines the workers delivered are listed in "analyticsReport_uploaded". The database client
 * migrates whatever that older way left behind.
 */
public class RIAnalyticsAgent {

    public static final String CACHE_FILE = "analyticsReport_cached";
    public static final String UPLOADED_FILE = "analyticsReport_uploaded";
    public static final String UPLOAD_URL = "https://backend.example/AnalyticsRI/upload.php";

    public static final SimpleDateFormat utcDateFormat = createUtcFormat();

    public static AnalyticsClient client;
    public static long sessionTimestamp;
    public static long firstSessionTimestamp;
    public static int eventNumber;
    public static boolean initialized;

    public static SimpleDateFormat createUtcFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static void reset() {
        initialized = false;
        eventNumber = 0;
        RIEventJSON.clearCachedValues();
    }

    /**
     * Starts a session; the first session's time is kept for good. The event database starts in
     * the background once libGDX runs.
     */
    public static synchronized void init() {
        if (initialized) return;
        client = new AnalyticsClientImpl();
        sessionTimestamp = System.currentTimeMillis();
        // On the first run the preference is missing, so the current session time is used and
        // saved; later runs parse and keep the saved value.
        firstSessionTimestamp = Long.parseLong(Utility.getPreference("ri_first_session_timestamp", "" + sessionTimestamp));
        Utility.savePreference("ri_first_session_timestamp", "" + firstSessionTimestamp);
        // Set before the database thread starts, so events are stored the old way while the
        // database is still starting.
        initialized = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // the event store keeps its counters in the game's files, which exist once libGDX runs
                while (Gdx.files == null) {
                    // Polls every 100 ms with no limit, so the database never starts in a process
                    // where Gdx.files stays null.
                    Utility.sleep(100);
                }
                RIAnalyticsAgentRoomDBClient.initialize();
            }
        }, "ri_analytics_db_init").start();
    }

    public static long getSessionTimestamp() {
        return sessionTimestamp;
    }

    public static long getFirstSessionTimestamp() {
        return firstSessionTimestamp;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void logEvent(String eventName, Map parameters) {
        // Read without the lock; the synchronized overload checks the flag again and stores
        // nothing once the database runs.
        if (RIAnalyticsAgentRoomDBClient.initialized) {
            RIAnalyticsAgentRoomDBClient.logEvent(eventName, parameters, null);
        } else {
            logEvent(eventName, parameters, null);
        }
    }

    /**
     * Stores the event the older way (only while the event database does not run); report, when
     * given, replaces the event's offset.
     */
    public static synchronized void logEvent(String eventName, Map parameters, String report) {
        if (!initialized || RIAnalyticsAgentRoomDBClient.initialized || eventName == null) return;
        try {
            // The pre-increment makes a session's first event number 1.
            RIEventJSON event = new RIEventJSON(++eventNumber, eventName, parameters);
            if (report != null) event.getEventJson().put("eventOffset", report);
            // The trailing newline keeps each event on its own line, which flush relies on when it
            // splits the file.
            client.writeFile(CACHE_FILE, event.getEventJson().toString() + "\n", true);
        } catch (Exception e) {
            RIAnalyticsDebug.log("Could not store event " + eventName, "RIAnalyticsAgent", "Error");
        }
    }

    public static void onPause() {
        flush();
    }

    public static void onExit() {
        flush();
    }

    /**
     * Hands the stored lines not yet delivered to an upload worker (when a worker slot is free).
     */
    public static synchronized void flush() {
        if (!initialized || RIAnalyticsAgentRoomDBClient.initialized) return;
        try {
            WorkManagerHelper.flushSucceededWorkers();
            if (!client.fileExists(CACHE_FILE)) return;
            HashSet<String> uploaded = new HashSet<>();
            if (client.fileExists(UPLOADED_FILE)) {
                for (String line : client.readFile(UPLOADED_FILE).split("\n")) uploaded.add(line);
            }
            StringBuilder pending = new StringBuilder();
            for (String line : client.readFile(CACHE_FILE).split("\n")) {
                // Lines of one character or less are skipped, and a line counts as delivered only
                // when its text is identical to a line in the uploaded file.
                if (line.length() > 1 && !uploaded.contains(line)) pending.append(line).append('\n');
            }
            // delivered lines leave both files
            client.overwriteFile(CACHE_FILE, pending.toString());
            // This must follow the cache rewrite: in the reverse order, a crash between the two
            // writes would leave delivered lines in the cache with nothing marking them delivered.
            client.overwriteFile(UPLOADED_FILE, "");
            if (pending.length() == 0) return;
            String params = Utility.toQueryString(Utility.getRequestParams(false));
            // All pending lines go as one upload, with request parameters built now; they stay in
            // the cache until setPendingData records their delivery, so a flush before that sends
            // them again.
            WorkManagerHelper.enqueueUpload(pending.toString(), params, 0, UPLOAD_URL, "ri_analytics");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data of the uploads the workers delivered: its lines are listed as delivered.
     */
    public static synchronized void setPendingData(ArrayList deliveredData) {
        if (client == null || deliveredData == null || deliveredData.size() == 0) return;
        String lines = toEventLines(deliveredData);
        // For data {"e1\ne2\n", "Failed"} the lines are "e1\ne2", written with a closing newline
        // so the next append starts on a fresh line.
        if (!lines.isEmpty()) client.writeFile(UPLOADED_FILE, lines.endsWith("\n") ? lines : lines + "\n", true);
    }

    /**
     * The event lines of several uploads' data, one a line; data that is no text (a failed
     * upload's status, null) is left out.
     */
    public static String toEventLines(ArrayList dataList) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            Object data = dataList.get(i);
            // Only the exact text "Failed" is skipped; the trim below strips trailing newlines
            // such as the one flush's upload text ends with, so items are joined by exactly one
            // newline.
            if (data == null || "Failed".equals(data)) continue;
            String text = data.toString().trim();
            if (text.isEmpty()) continue;
            if (builder.length() > 0) builder.append('\n');
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * One event of an upload in transit: its name and number, checked to be there.
     */
    public static JSONObject parseEvent(JSONObject json) throws Exception {
        // Both lookups throw when the key is missing, so a malformed event surfaces as an
        // exception; the object itself is returned unchanged.
        json.getString("eventName");
        json.get("eventNum");
        return json;
    }

}
