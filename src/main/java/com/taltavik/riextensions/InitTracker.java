/*
 * Keeps step timings in static maps guarded by the class lock: init() clears them and stamps the
 * overall start, start() and end() fill them by step name, and finish() copies the results under
 * the lock and sends them once, after which it does nothing until init() runs again.
 */
package com.taltavik.riextensions;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.riextensions.analytics.AnalyticsManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Times the steps of the extensions' start-up: each step is started and ended by name with a
 * status, and finish() logs every step's status and duration as one analytics event.
 */
public class InitTracker {

    public enum status {
        success, failed, disabled
    }

    public static final Map<String, Long> startTimes = new LinkedHashMap<>();
    /**
     * Keyed by step name in the order steps first ended; each value is "status:millis", for
     * example "success:120" for a step ended 120 ms after its start.
     */
    public static final Map<String, String> results = new LinkedHashMap<>();
    public static long initStartTime;
    public static boolean finished;

    public static synchronized void init() {
        startTimes.clear();
        results.clear();
        initStartTime = System.currentTimeMillis();
        finished = false;
    }

    public static synchronized void start(String step) {
        startTimes.put(step, System.currentTimeMillis());
    }

    /**
     * A step ended without a start gets a duration of 0.
     */
    public static synchronized void end(String step, status result) {
        Long start = startTimes.get(step);
        long duration = start == null ? 0 : System.currentTimeMillis() - start;
        // A step ended twice keeps only its last result.
        results.put(step, result + ":" + duration);
    }

    /**
     * Logs the steps ended so far once, as "ri_init_tracker".
     */
    public static void finish() {
        DictionaryKeyValue params = new DictionaryKeyValue();
        synchronized (InitTracker.class) {
            if (finished) return;
            finished = true;
            for (Map.Entry<String, String> entry : results.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            params.put("total_ms", "" + (System.currentTimeMillis() - initStartTime));
        }
        // Logged outside the lock, so the analytics call does not hold up start() or end() on
        // other threads.
        AnalyticsManager.logEvent("ri_init_tracker", params, false);
    }
}
