/*
 * Holds a bounded, process-wide queue of timestamped event strings. logEvent appends one and drops
 * the oldest once MAX_EVENTS are held, getEvents joins them for a report, and reset empties the
 * queue. The deque is static and shared, so every access goes through the class lock.
 */
package com.github.anrwatchdog;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last app life-cycle events with their times, so an ANR report can tell what the app
 * was doing before it stopped responding.
 */
public class EventLogger {

    public static final int MAX_EVENTS = 20;

    private static final ArrayDeque<String> events = new ArrayDeque<>();

    public static synchronized void reset() {
        events.clear();
    }

    public static synchronized void logEvent(String event) {
        // With 20 entries held, the 21st call drops the oldest first, so the size never exceeds
        // MAX_EVENTS.
        if (events.size() >= MAX_EVENTS) {
            events.removeFirst();
        }
        // A new formatter is built on each call, and the time is in the default time zone, e.g.
        // "14:03:07.250 onPause".
        events.addLast(new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + " " + event);
    }

    /**
     * The kept events, oldest first, one a line.
     */
    public static synchronized String getEvents() {
        // An empty log yields an empty string.
        StringBuilder builder = new StringBuilder();
        for (String event : events) {
            builder.append(event).append('\n');
        }
        return builder.toString();
    }
}
