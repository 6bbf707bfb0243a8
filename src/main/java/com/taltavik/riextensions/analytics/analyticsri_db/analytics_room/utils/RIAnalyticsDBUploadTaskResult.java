/*
 * Immutable outcome of an upload: successful is false with an error text when a send or database
 * step failed, and uploadedEvents counts only events the endpoint confirmed.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

/**
 * How an upload went: whether every batch was delivered, and how many events were.
 */
public class RIAnalyticsDBUploadTaskResult {

    public final boolean successful;
    public final int uploadedEvents;
    public final String error;

    public RIAnalyticsDBUploadTaskResult(boolean successful, int uploadedEvents, String error) {
        this.successful = successful;
        this.uploadedEvents = uploadedEvents;
        this.error = error;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
