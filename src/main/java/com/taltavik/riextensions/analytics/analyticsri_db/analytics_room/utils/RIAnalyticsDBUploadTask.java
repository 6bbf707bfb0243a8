/*
 * Drains the event table: each round reads the oldest batchSize rows through the accessor, sends
 * their payloads with RIAnalyticsDBCustomDataUploadTask.send, and deletes exactly those rows only
 * after the endpoint accepts them, so a failed send leaves them for a later run. After the loop it
 * writes a summary into taskInfo, which the worker stores, and returns the same outcome as a
 * result.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventDB;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticEventsTableRow;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.RIAnalyticsDBAccessor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the stored events, oldest first, a batch at a time, deleting each batch once the
 * endpoint took it; it stops at the first batch not taken, or after MAX_BATCHES batches.
 */
public class RIAnalyticsDBUploadTask {

    public static final int MAX_BATCHES = 20;

    public final RIAnalyticsDBAccessor accessor;
    public final RIAnalyticsDBCustomDataUploadTask sender;
    /**
     * Filled at the end of each upload call; a second call on the same task overwrites the keys.
     */
    public final JSONObject taskInfo = new JSONObject();

    public RIAnalyticsDBUploadTask(RIAnalyticEventDB database, Context context, Runnable onComplete) {
        this.accessor = database.getAccessor();
        this.sender = new RIAnalyticsDBCustomDataUploadTask(new Base64EncoderAndroid(), context, onComplete);
    }

    public RIAnalyticsDBUploadTaskResult upload(int batchSize, String endpoint, String initiator, String requestParams) {
        long start = System.currentTimeMillis();
        int uploaded = 0;
        int batches = 0;
        String error = null;
        boolean successful = true;
        try {
            // The cap bounds one call: with MAX_BATCHES 20 and batchSize 1000, at most 20000
            // events move per call.
            while (batches < MAX_BATCHES) {
                List<RIAnalyticEventsTableRow> rows = accessor.getOldest(batchSize);
                if (rows.isEmpty()) break;
                List<String> lines = new ArrayList<>();
                for (RIAnalyticEventsTableRow row : rows) lines.add(row.payload);
                // Counted before the send, so a batch that failed still shows in "batches".
                batches++;
                if (!sender.send(lines, endpoint, initiator, requestParams)) {
                    successful = false;
                    error = sender.lastResponse;
                    break;
                }
                // Deletes by the batch's first and last id; example: rows 101 to 600 sent with
                // batchSize 500 remove ids 101 through 600.
                accessor.deleteRange(rows.get(0).id, rows.get(rows.size() - 1).id);
                uploaded += rows.size();
                // A short batch means the table is drained; example: batchSize 500 over 1200 rows
                // sends 500, 500 and 200 and stops after the third.
                if (rows.size() < batchSize) break;
            }
        } catch (Exception e) {
            successful = false;
            error = e.toString();
        } finally {
            // Runs onComplete once for the whole upload, not per batch, since send itself never
            // runs it.
            if (sender.onComplete != null) sender.onComplete.run();
        }
        try {
            taskInfo.put("initiator", initiator);
            taskInfo.put("successful", successful);
            taskInfo.put("batches", batches);
            taskInfo.put("uploadedEvents", uploaded);
            taskInfo.put("durationMs", System.currentTimeMillis() - start);
            taskInfo.put("finishedAt", System.currentTimeMillis());
            if (error != null) taskInfo.put("error", error);
        } catch (Exception ignored) {
        }
        return new RIAnalyticsDBUploadTaskResult(successful, uploaded, error);
    }

    public JSONObject getTaskInfo() {
        return taskInfo;
    }
}
