/*
 * Moves events left in the cache file of the older analytics path to the endpoint, one batch per
 * run. schedule saves the endpoint, parameters, batch size and threshold in preferences and
 * enqueues the work. Each doWork reads the cache, drops empty lines and lines listed in the
 * uploaded file, sends the first batchSize lines, rewrites the cache with the rest and enqueues
 * itself again after the threshold. A saved "endpoint" marks a migration in progress; it is
 * cleared once the cache is empty, and enqueue(Context) uses it to resume at the next start.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBCustomDataUploadTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Uploads, in the background, the events the older analytics way left in "analyticsReport_cached"
 * (skipping those listed in "analyticsReport_uploaded"): one batch a run, the file keeping what is
 * left, and again after the threshold until it is empty. The endpoint and parameters are kept in
 * preferences, so a migration left unfinished goes on at the next start (enqueue).
 */
public class RIAnalyticsMigrationUploadWorker extends Worker {

    public static final String WORK_NAME = "ri_analytics_migration";
    public static final String PREFS_NAME = "ri_analytics_migration";
    public static final String CACHE_FILE = "analyticsReport_cached";
    public static final String UPLOADED_FILE = "analyticsReport_uploaded";

    public RIAnalyticsMigrationUploadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void schedule(Context context, String endpoint, String requestParams, int batchSize, long thresholdMs) {
        getPrefs(context).edit()
                .putString("endpoint", endpoint)
                .putString("requestParams", requestParams)
                .putInt("batchSize", batchSize)
                .putLong("threshold", thresholdMs)
                .apply();
        enqueue(context, 0);
    }

    /**
     * Goes on with a migration that was scheduled and is not finished.
     */
    public static void enqueue(Context context) {
        // The saved endpoint is the in-progress marker: schedule writes it and a finished run
        // clears it with the rest of the preferences.
        if (getPrefs(context).getString("endpoint", null) != null) {
            enqueue(context, 0);
        }
    }

    public static void enqueue(Context context, long delayMs) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RIAnalyticsMigrationUploadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .addTag(WORK_NAME)
                .build();
        // REPLACE keeps a single pending migration run, so a resume at start replaces one already
        // waiting.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * The migration is over: nothing more is scheduled.
     */
    public static void cancel(Context context) {
        getPrefs(context).edit().clear().apply();
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = getPrefs(context);
        String endpoint = prefs.getString("endpoint", null);
        // Without a saved endpoint no migration is scheduled, and success keeps WorkManager from
        // retrying.
        if (endpoint == null) return Result.success();
        File cache = new File(context.getFilesDir(), CACHE_FILE);
        File uploadedFile = new File(context.getFilesDir(), UPLOADED_FILE);
        try {
            // An absent or empty cache ends the migration: the uploaded list and all preferences
            // go, so enqueue(Context) no longer resumes it.
            if (!cache.exists() || cache.length() == 0) {
                uploadedFile.delete();
                prefs.edit().clear().apply();
                return Result.success();
            }
            HashSet<String> uploaded = new HashSet<>(readLines(uploadedFile, Integer.MAX_VALUE));
            int batchSize = prefs.getInt("batchSize", 1000);
            List<String> batch = new ArrayList<>();
            List<String> rest = new ArrayList<>();
            for (String line : readLines(cache, Integer.MAX_VALUE)) {
                // Example: with batchSize 2 and kept lines a, b, c, d, the batch is a, b and the
                // rest is c, d.
                if (uploaded.contains(line) || line.isEmpty()) continue;
                if (batch.size() < batchSize) batch.add(line);
                else rest.add(line);
            }
            RIAnalyticsDBCustomDataUploadTask task = new RIAnalyticsDBCustomDataUploadTask(new Base64EncoderAndroid(), context, null);
            // On failure the cache is not rewritten, so the retry sends the same batch again.
            if (!task.upload(batch, endpoint, "migrationWorker", prefs.getString("requestParams", "")).isSuccessful()) {
                return Result.retry();
            }
            // Rewritten only after the endpoint confirmed the batch; deleting the uploaded list
            // afterwards leaves later runs to filter on the cache content alone.
            writeLines(cache, rest);
            uploadedFile.delete();
            if (!rest.isEmpty()) {
                // The next batch waits the saved threshold in milliseconds, or 0 when none was
                // saved.
                enqueue(context, prefs.getLong("threshold", 0));
            } else {
                prefs.edit().clear().apply();
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a read, encode or write error, leads to a retry.
            return Result.retry();
        }
    }

    /**
     * Reads at most max lines; a missing file gives an empty list rather than an error.
     */
    public static List<String> readLines(File file, int max) throws Exception {
        List<String> lines = new ArrayList<>();
        if (!file.exists()) return lines;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            // The loop checks the size before reading, so no line beyond max is read from the
            // file.
            String line;
            while (lines.size() < max && (line = reader.readLine()) != null) lines.add(line);
        } finally {
            reader.close();
        }
        return lines;
    }

    public static void writeLines(File file, List<String> lines) throws Exception {
        // Append is false, so the file is truncated and the list becomes its whole content; an
        // empty list leaves an empty file, which the next run treats as finished.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, false));
        try {
            for (String line : lines) {
                writer.write(line);
                writer.newLine();
            }
        } finally {
            writer.close();
        }
    }
}
