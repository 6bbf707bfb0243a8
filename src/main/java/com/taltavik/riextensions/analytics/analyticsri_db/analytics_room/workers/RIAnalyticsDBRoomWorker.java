/*
 * Runs the event-table upload as WorkManager one-time work. schedule packs the endpoint,
 * parameters, threshold and batch size into the work input and enqueues it under a unique name,
 * with an optional network constraint and a delay. doWork skips when the last successful upload,
 * kept in the worker preferences, is younger than the threshold, and otherwise drains the shared
 * database through RIAnalyticsDBUploadTask. Every run saves its info JSON under its work id, and
 * only a successful upload moves the last-upload time forward.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Uploads the stored analytics events in the background (after the game lost focus or exited).
 * It skips the upload when another ran less than the threshold ago, and retries a failed one.
 * Each run keeps its info (JSON) under its work id in the worker preferences.
 */
public class RIAnalyticsDBRoomWorker extends Worker {

    /**
     * This one preferences file holds both the last-upload time and one info entry per work id, so
     * it gains an entry with every run.
     */
    public static final String PREFS_NAME = "ri_analytics_db_workers";
    public static final String LAST_UPLOAD_KEY = "last_upload_time";
    public static final int MAX_ATTEMPTS = 3;

    public RIAnalyticsDBRoomWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static SharedPreferences getWorkerInfoPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void schedule(Context context, String workName, String source, String requestParams, long delayMs,
                                String endpoint, long thresholdMs, int batchSize, boolean requireNetwork, boolean replace) {
        Data input = new Data.Builder()
                .putString("source", source)
                .putString("requestParams", requestParams)
                .putString("endpoint", endpoint)
                .putLong("threshold", thresholdMs)
                .putInt("batchSize", batchSize)
                .putLong("scheduleTime", System.currentTimeMillis())
                .build();
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(requireNetwork ? NetworkType.CONNECTED : NetworkType.NOT_REQUIRED)
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RIAnalyticsDBRoomWorker.class)
                .setInputData(input)
                .setConstraints(constraints)
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .addTag(workName)
                .build();
        // REPLACE cancels pending work of that name in favour of this request; APPEND_OR_REPLACE
        // chains it after the pending work, or replaces a chain that already failed or was
        // cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork(workName, replace ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.APPEND_OR_REPLACE, request);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = getWorkerInfoPreferences(context);
        JSONObject info = new JSONObject();
        try {
            info.put("source", getInputData().getString("source"));
            info.put("scheduleTime", getInputData().getLong("scheduleTime", 0));
            info.put("startTime", System.currentTimeMillis());
            long lastUpload = prefs.getLong(LAST_UPLOAD_KEY, 0);
            // Example: threshold 600000 with a last success 300000 ms ago gives 300000 < 600000,
            // so the run is skipped; with no stored time, lastUpload is 0 and the check passes.
            if (System.currentTimeMillis() - lastUpload < getInputData().getLong("threshold", 0)) {
                info.put("skipped", "upload less than threshold ago");
                prefs.edit().putString(getId().toString(), info.toString()).apply();
                return Result.success();
            }
            RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(
                    RIAnalyticsDBManager.getInstance(context).getDatabase(), context, null);
            // A missing batch size defaults to 1000; the appended requestSource field marks the
            // request as coming from this worker.
            RIAnalyticsDBUploadTaskResult result = task.upload(getInputData().getInt("batchSize", 1000),
                    getInputData().getString("endpoint"), getInputData().getString("source"),
                    getInputData().getString("requestParams") + "&requestSource=uploadWorker");
            info.put("task", task.getTaskInfo());
            // Saved before the result is checked, so failed attempts keep their record too.
            prefs.edit().putString(getId().toString(), info.toString()).apply();
            if (result.isSuccessful()) {
                prefs.edit().putLong(LAST_UPLOAD_KEY, System.currentTimeMillis()).apply();
                return Result.success();
            }
            // getRunAttemptCount starts at 0, so attempts 0 and 1 retry and the third gives up: 2
            // + 1 < 3 is false.
            return getRunAttemptCount() + 1 < MAX_ATTEMPTS ? Result.retry() : Result.failure();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
