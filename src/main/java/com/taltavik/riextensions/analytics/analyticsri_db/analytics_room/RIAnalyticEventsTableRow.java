/*
 * Carries one event between the table and the upload code; the one-argument constructor stamps
 * createdAt with the current time, and insert later writes the new row id back into id.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

/**
 * One stored analytics event: its row id (0 until stored), its JSON and when it was stored.
 */
public class RIAnalyticEventsTableRow {

    public long id;
    public String payload;
    public long createdAt;

    public RIAnalyticEventsTableRow(String payload) {
        this(0, payload, System.currentTimeMillis());
    }

    public RIAnalyticEventsTableRow(long id, String payload, long createdAt) {
        this.id = id;
        this.payload = payload;
        this.createdAt = createdAt;
    }
}
