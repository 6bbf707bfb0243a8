/*
 * Stores analytics events as rows in a Room database and uploads them in batches to a configured
 * endpoint, alongside a one-time upload of a legacy line-based cache file. initialize must run
 * first: it reads config, restores the event counter and last upload time from local files
 * (falling back to Storage), creates the executors and sends an "init" upload. Events pass through
 * logEventOrWait onto a single-thread log executor that numbers and inserts them, and critical
 * events trigger an upload. requestUpload records the schedule time that autoUpdate uses to
 * throttle itself, then runs the legacy migration after a successful upload. Focus loss and exit
 * also request an upload and schedule a background worker.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIEventJSON;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBCustomDataUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBManager;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTask;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils.RIAnalyticsDBUploadTaskResult;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsDBRoomWorker;
import com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.workers.RIAnalyticsMigrationUploadWorker;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgentRoomDBClient {
    /**
     * Defaults to 1000 until initialize replaces it with the configured batch size; it caps each
     * legacy migration batch, the lines read by readLinesFromFile, and the rows passed to each
     * upload task.
     */
    public static int batchSize = 1000;
    /**
     * Minimum gap in ms between the last upload request and an auto upload; the migration also
     * sleeps this long (cast to int) after each legacy batch.
     */
    public static long autoUpdateThreshold;
    /**
     * Set true only near the end of a successful initialize and false again by shutdown;
     * requestUpload, logEventOrWait, scheduleWorker, onExit and autoUpdate do nothing while it is
     * false.
     */
    public static boolean initialized;
    public static String endpoint;
    public static Base64EncoderAndroid base64Encoder;
    public static RIAnalyticsDBAccessor dbAccessor;
    public static RIAnalyticEventDB eventDb;
    /**
     * Set once the legacy cache is missing or empty; after that uploadCachedReport and
     * migrateLegacyData return at once. It lives only in memory, so every process start checks the
     * legacy files again.
     */
    public static boolean migrationComplete;
    /**
     * Persisted in eventCounterFile; each logged event receives the incremented value as its
     * eventNum.
     */
    public static int eventCounter;
    public static FileHandle eventCounterFile;
    public static FileHandle uploadScheduleFile;
    /**
     * Wall-clock ms of the latest upload request, mirrored in uploadScheduleFile so the throttle
     * in autoUpdate survives restarts.
     */
    public static long uploadScheduleTime;
    /**
     * logExecutor is single-threaded so inserts keep submission order; criticalExecutor is
     * single-threaded so critical uploads run one at a time; uploadExecutor lets up to four other
     * uploads run together. All are null until initialize creates them.
     */
    public static ExecutorService logExecutor, criticalExecutor, uploadExecutor;
    public static ExecutorService initExecutor, workerExecutor;
    /**
     * elapsedDelta accumulates ms since startAutoUpdateTimer; lastCheckTime is the time of the
     * previous autoUpdate check.
     */
    public static long elapsedDelta, lastCheckTime;

    /**
     * Resets the accumulator so the first auto upload interval counts from currentTime, and marks
     * the window as focused.
     */
    public static void startAutoUpdateTimer(long currentTime) {
        hasWindowFocus = true;
        elapsedDelta = 0;
        lastCheckTime = currentTime;
    }

    /**
     * Meant to be called repeatedly; it fires an upload once the configured interval has
     * accumulated, unless an upload was requested recently. Example with interval 60000 and
     * threshold 10000: delta reaches 60000 but the last request was 4000 ms ago, so delta drops by
     * 6000 to 54000 and the next upload comes about 6000 ms later, exactly when the threshold has
     * passed.
     */
    public static void autoUpdate() {
        try {
            if (initialized && AppInitializeConfig.getInstance().getAnalyticsDbAutoUploadInterval() > 0) {
                final long currentTime = System.currentTimeMillis();
                // The absolute value keeps the accumulator growing even if the system clock moves
                // backwards.
                elapsedDelta += Math.abs(currentTime - lastCheckTime);

                lastCheckTime = currentTime;

                if (elapsedDelta >= AppInitializeConfig.getInstance().getAnalyticsDbAutoUploadInterval()) {
                    long timeSinceUploadSchedule = Math.abs(currentTime - uploadScheduleTime);
                    // A request inside the threshold window makes this interval's upload
                    // redundant, so it is postponed by the time left in the window instead of
                    // being dropped.
                    if (timeSinceUploadSchedule < autoUpdateThreshold) {

                        long _elapsedDelta = elapsedDelta;
                        elapsedDelta -= autoUpdateThreshold - timeSinceUploadSchedule;
                        logDebug("Skipping Auto update, Adjusting threshold to " + (autoUpdateThreshold - timeSinceUploadSchedule) + "old delta : " + _elapsedDelta + " new delta : " + elapsedDelta);

                        return;
                    } else {
                        // Reset before the foreground check, so an interval that ends in the
                        // background is used up without an upload.
                        elapsedDelta = 0;
                    }
                    if (ExtensionManager.inForeground) {
                        requestUpload("auto");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends the raw legacy lines in one request, always tagged with the "init" initiator; any
     * exception yields false, which stops the migration chain.
     */
    public static boolean uploadEventList(List<String> eventList) {
        try {
            DictionaryKeyValue outerDict = Utility.getRequestParams(false);
            outerDict.put("requestInitiator", "init");
            RIAnalyticsDBCustomDataUploadTask dbApiTask = new RIAnalyticsDBCustomDataUploadTask(base64Encoder, Utility.getContext(), null);
            return dbApiTask.upload(eventList, endpoint, "init", Utility.toQueryString(outerDict)).isSuccessful();
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Reads from the file start until batchSize lines not in uploadedEventSet are collected; lines
     * already in the set are consumed but dropped. After a successful upload the rest of the file
     * is rewritten, then the method recurses until the cache is empty or an upload fails. Example
     * with batchSize 1000 and 2500 new lines: uploads 1000, 1000, then 500, and the empty cache
     * completes the migration.
     */
    public static void uploadCachedReport(HashSet<String> uploadedEventSet, String filename) throws Exception {
        if (migrationComplete) {
            return;
        }
        File uploadedFile = Gdx.files.local(filename).file();

        // A missing or empty legacy file means there is nothing left to migrate.
        if (!uploadedFile.exists() || uploadedFile.length() == 0) {
            migrationComplete = true;
            return;
        }

        FileHandle cachedFile = Gdx.files.local(filename);
        String cachedFilePath = cachedFile.file().getPath();
        BufferedReader cachedFileReader = new BufferedReader(new FileReader(cachedFilePath));

        List<String> eventList = new ArrayList<>();
        String eventLine;
        boolean isSuccessful = false;
        // Stops at end of file or once a full batch is gathered, leaving the reader positioned
        // just after the last consumed line.
        while (true) {
            eventLine = cachedFileReader.readLine();
            if (eventLine == null) {
                break;
            }
            //if Event not in uploadedEventSet
            if (!uploadedEventSet.contains(eventLine)) {
                eventList.add(eventLine);
            }

            if (eventList.size() >= batchSize)
                break;
        }

        // Any non-empty batch is uploaded, and on success the cache is cut to the lines after the
        // reader position; the sleep runs whether or not the upload worked, spacing requests by
        // the threshold.
        if (eventList.size() >= batchSize) {
            isSuccessful = uploadBatch(eventList, cachedFileReader);
            Utility.sleep((int) autoUpdateThreshold);
        } else if (!eventList.isEmpty()) {
            isSuccessful = uploadBatch(eventList, cachedFileReader);
            Utility.sleep((int) autoUpdateThreshold);
        } else {
            // Every remaining line was already uploaded, so the cache is emptied.
            rewriteCacheFile(cachedFileReader);
        }


        // The cache is checked by its fixed name regardless of the filename argument.
        FileHandle cache = Gdx.files.local("analyticsReport_cached");

        if (cache.file().length() > 0) {
            //Continue upload only if previous upload successful
            if (isSuccessful) {
                // A failed upload leaves the file untouched and migrationComplete false, so a
                // later migration run retries the same lines.
                uploadCachedReport(uploadedEventSet, "analyticsReport_cached");
            }
        } else {
            migrationComplete = true;
            // The uploaded-lines file is only read to skip duplicates during migration, so it is
            // deleted once the cache is empty.
            FileHandle analyticsReportUploadedFile = Gdx.files.local("analyticsReport_uploaded");
            analyticsReportUploadedFile.delete();
        }
    }

    public static void runMigration() {
        migrateLegacyData();
    }

    public static int getEventCounter() {
        return eventCounter;
    }

    /**
     * Post-increment returns the old value; callers read getEventCounter afterwards, so starting
     * from 0 the first event gets eventNum 1.
     */
    public static int incrementEventCounter() {
        return eventCounter++;
    }

    public static FileHandle getEventCounterFile() {
        return eventCounterFile;
    }

    public static RIAnalyticsDBAccessor getDbAccessor() {
        return dbAccessor;
    }

    /**
     * Persists through saveUploadScheduleTime, so initialize must already have set
     * uploadScheduleFile.
     */
    public static void updateUploadScheduleTime(long uploadScheduleTime) {
        saveUploadScheduleTime(uploadScheduleTime);
    }


    public static int getBatchSize() {
        return batchSize;
    }

    public static String getEndpoint() {
        return endpoint;
    }

    public static ExecutorService getInitExecutor() {
        return initExecutor;
    }

    public static long getAutoUpdateThreshold() {
        return autoUpdateThreshold;
    }

    /**
     * Copies whatever the reader has not consumed into a temp file, deletes the cache and moves
     * the temp file into its place, leaving only the unconsumed lines. Copy errors are swallowed,
     * while delete or move failures surface as exceptions to the migration.
     */
    public static void rewriteCacheFile(BufferedReader cachedFileReader) throws Exception {
        // Creating internal storage for temp cache

        try {
            FileHandle fileHandle = Gdx.files.local("analyticsReport_cached_temp");
            fileHandle.parent().mkdirs();
            // Copying the remaining lines into the temp cache file
            BufferedWriter writer = new BufferedWriter(new FileWriter(fileHandle.file().getPath()));
            String line;
            while ((line = cachedFileReader.readLine()) != null) {
                writer.write(line);
                writer.newLine();
            }
            writer.close();
        } catch (Exception e) {
        }

        // If the delete fails the temp file stays behind; initialize moves a leftover temp file
        // over the cache on the next start.
        if (!Gdx.files.local("analyticsReport_cached").delete()) {
            throw new Exception("Could not delete old cache file");
        }

        try {
            Gdx.files.local("analyticsReport_cached_temp").moveTo(Gdx.files.local("analyticsReport_cached"));
            // The extra existence check removes a temp file that the move left behind.
            if (Gdx.files.local("analyticsReport_cached_temp").exists() && !Gdx.files.local("analyticsReport_cached_temp").delete()) {
                throw new Exception("Could not delete temp cache file");
            }
        } catch (Exception e) {
            throw new Exception("Error Moving temp cache file");
        }

    }


    /**
     * Builds the set of already-uploaded lines, runs the batched cache upload and cancels the
     * migration worker once everything is sent. Both Exception and Error are caught so a failure,
     * including running out of memory, is reported as an analytics event instead of crashing the
     * calling thread.
     */
    public static void migrateLegacyData() {
        try {

            if (migrationComplete) {
                return;
            }
            // Only the first batchSize lines of the uploaded file are loaded, since
            // readLinesFromFile stops there.
            List<String> uploadedEventList = readLinesFromFile("analyticsReport_uploaded");
            HashSet<String> uploadedEventSet = new HashSet<>();

            for (int i = 0; i < uploadedEventList.size(); i++) {
                // Interned strings let equal lines share one instance in the set.
                uploadedEventSet.add(uploadedEventList.get(i).intern());
            }

            uploadCachedReport(uploadedEventSet, "analyticsReport_cached");

            if (migrationComplete) {
                RIAnalyticsMigrationUploadWorker.cancel((Context) ExtensionManager.hostActivity);
            }

        } catch (Error | Exception e) {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("reason", e.getMessage());
            AnalyticsManager.logEvent("ri_migrationDataUploadError", params, false);
            e.printStackTrace();
        }
    }

    /**
     * The cache file is cut only after a successful upload, so failed batches stay on disk for a
     * retry.
     */
    public static boolean uploadBatch(List<String> eventList, BufferedReader cachedFileReader) throws Exception {
        boolean isSuccessful = uploadEventList(eventList);
        if (isSuccessful) {
            rewriteCacheFile(cachedFileReader);
        }
        return isSuccessful;
    }

    /**
     * Returns at most batchSize lines, or an empty list when the file is missing or cannot be
     * read.
     */
    public static List<String> readLinesFromFile(String filename) {
        FileHandle uploadedEventFile = Gdx.files.local(filename);
        File file = uploadedEventFile.file();

        if (file.exists()) {
            try (BufferedReader cachedFileReader = new BufferedReader(new FileReader(file.getPath()))) {
                List<String> eventList = new ArrayList<>();
                String line;

                while ((line = cachedFileReader.readLine()) != null) {
                    eventList.add(line.intern());
                    if (eventList.size() >= batchSize) {
                        break;
                    }
                }
                return eventList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }


    /**
     * Does nothing before initialize. The task records the schedule time, uploads up to batchSize
     * rows from the Room database with the initiator in the query string, saves the task info to
     * Storage and, on success, queues the legacy migration.
     */
    public static void requestUpload(final String initiator) {

        if (!initialized) {
            return;
        }

        if (AppInitializeConfig.getInstance().isVerboseLogging()) {
            logDebug("Upload Request Received..." + initiator);
        }

        Runnable uploadTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppInitializeConfig.getInstance().isWorkerInfoLoggingEnabled()) {
                        logWorkerInfo(initiator, hasWindowFocus);
                    }

                    // Recorded before the upload itself, so autoUpdate treats this as a recent
                    // upload even if the request fails.
                    updateUploadScheduleTime(System.currentTimeMillis());

                    DictionaryKeyValue outerDict = Utility.getRequestParams(false);
                    outerDict.put("requestInitiator", initiator);
                    RIAnalyticsDBUploadTask task = new RIAnalyticsDBUploadTask(RIAnalyticsDBManager.getInstance((Context) ExtensionManager.hostActivity).getDatabase(),
                            Utility.getContext(), null);

                    RIAnalyticsDBUploadTaskResult taskResult = task.upload(getBatchSize(), getEndpoint(), initiator, Utility.toQueryString(outerDict));
                    if (AppInitializeConfig.getInstance().isWorkerInfoLoggingEnabled()) {

                        DictionaryKeyValue taskResultObj = new DictionaryKeyValue();
                        taskResultObj.put("isSuccessful", taskResult.isSuccessful());
                        taskResultObj.put("taskInfo", task.getTaskInfo());
                        AnalyticsManager.logEvent("ri_db_uploadTaskInfoUpdated", taskResultObj, false);
                    }
                    Storage.save("last_executed_task_info", task.getTaskInfo().toString());

                    if (taskResult.isSuccessful()) {
                        //Running migration after successful uploadRequest
                        getInitExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                runMigration();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Critical-event uploads are serialized on their own thread; every other initiator shares
        // the four-thread pool.
        if (initiator.equals("criticalEvent")) {
            criticalExecutor.execute(uploadTask);
        } else {
            uploadExecutor.execute(uploadTask);
        }

    }


    /**
     * Startup order matters: the enabled check, executors and DB accessor, persisted counters,
     * config values, then initialized is set true before the "init" upload, because requestUpload
     * returns early while it is false. Any exception logs an event and leaves initialized false.
     */
    public static void initialize() {

        try {


            InitTracker.start("ri_analytics_db_client");

            if (!AppInitializeConfig.getInstance().isAnalyticsDbEnabled()) {
                InitTracker.end("ri_analytics_db_client", InitTracker.status.disabled);
                initialized = false;
                return;
            }

            initExecutor = Executors.newSingleThreadExecutor();

            base64Encoder = new Base64EncoderAndroid();

            if (!AppInitializeConfig.getInstance().isLegacyMigrationDisabled()) {
                //Old file migration
                initExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Flushed before the legacy work begins on this background thread.
                        WorkManagerHelper.flushSucceededWorkers();

                        try {
                            FileHandle tempCache = Gdx.files.local("analyticsReport_cached_temp");
                            // A temp cache left by an interrupted rewrite holds the newest
                            // remaining lines, so it replaces the cache.
                            if (tempCache.exists()) {
                                // The temp file is kept when moving it fails
                                boolean moveFailed = false;
                                try {
                                    tempCache.moveTo(Gdx.files.local("analyticsReport_cached"));
                                } catch (Exception e) {
                                    moveFailed = true;
                                } finally {
                                    // The temp file is deleted only after a successful move, so
                                    // its lines are never lost.
                                    if (!moveFailed) {
                                        tempCache.delete();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        FileHandle cacheFileFile = Gdx.files.local("analyticsReport_cached");


                        if (cacheFileFile.exists()) {

                            // A non-empty legacy cache gets a background migration worker, built
                            // from config values directly, and is also migrated right away on this
                            // thread.
                            if (cacheFileFile.file().length() > 0) {

                                String outerDict = Utility.toQueryString(Utility.getRequestParams(false));
                                RIAnalyticsMigrationUploadWorker.schedule((Context) ExtensionManager.hostActivity,
                                        AppInitializeConfig.getInstance().getAnalyticsDbEndpoint(),
                                        outerDict,
                                        AppInitializeConfig.getInstance().getAnalyticsDbBatchSize(),
                                        AppInitializeConfig.getInstance().getAnalyticsDbAutoUpdateThreshold()
                                );
                                //Ready For Migration

                                runMigration();
                            }
                        }
                    }
                });

            }


            eventDb = RIAnalyticsDBManager.getInstance((Context) ExtensionManager.hostActivity).getDatabase();
            dbAccessor = eventDb.getAccessor();


            /**
             * Setting the event counter value
             */

            eventCounterFile = Gdx.files.local("globalEventCounter_db_room");
            uploadScheduleFile = Gdx.files.local("RIAnalyticsDBUploadScheduleTime");

            // With no counter file, the value comes from Storage key "globalEventCounter_db_room",
            // falling back to "EVENT_COUNTER" and then "0"; e.g. with neither stored the counter
            // starts at 0 and "0" is written to the new file.
            if (!eventCounterFile.exists()) {
                String nValue = Storage.get("EVENT_COUNTER", "0");
                String oldValue = Storage.get("globalEventCounter_db_room", nValue);

                eventCounter = Integer.parseInt(oldValue);

                try {
                    eventCounterFile.writeString("" + eventCounter, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    eventCounter = Integer.parseInt(eventCounterFile.readString());
                } catch (Exception e) {
                    // An unreadable or non-numeric counter file is reset to 0 and rewritten.
                    eventCounter = 0;

                    eventCounterFile.writeString("0", false);
                }
            }


            // The same file-first, Storage-fallback restore is used for the last upload time; a
            // bad file resets it to 0, which makes the first autoUpdate check unthrottled.
            if (!uploadScheduleFile.exists()) {
                uploadScheduleTime = Long.parseLong(Storage.get("RIAnalyticsDBUploadScheduleTime", "0"));
                try {
                    uploadScheduleFile.writeString("" + uploadScheduleTime, false);
                } catch (Exception e) {
                }
            } else {
                try {
                    uploadScheduleTime = Long.parseLong(uploadScheduleFile.readString());
                } catch (Exception e) {
                    uploadScheduleTime = 0;

                    uploadScheduleFile.writeString("0", false);
                }
            }

            // Created before initialized becomes true; events logged before that point are
            // rejected by the initialized check instead of reaching a null executor.
            criticalExecutor = Executors.newSingleThreadExecutor();
            uploadExecutor = Executors.newFixedThreadPool(4);
            workerExecutor = Executors.newFixedThreadPool(2);
            logExecutor = Executors.newSingleThreadExecutor();


            // Config values replace the defaults used by uploads, migration batching and
            // autoUpdate throttling.
            batchSize = AppInitializeConfig.getInstance().getAnalyticsDbBatchSize();
            autoUpdateThreshold = AppInitializeConfig.getInstance().getAnalyticsDbAutoUpdateThreshold();
            endpoint = AppInitializeConfig.getInstance().getAnalyticsDbEndpoint();

            logWorkerInfo("init", hasWindowFocus);


            // Must precede requestUpload("init"), which returns early while initialized is false.
            initialized = true;
            InitTracker.end("ri_analytics_db_client", InitTracker.status.success);


            // Send init request
            requestUpload("init");


        } catch (Exception e) {
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("reason", e.getMessage());
            AnalyticsManager.logEvent("db_analytics_client_exception", params, false);

            InitTracker.end("ri_analytics_db_client", InitTracker.status.failed);
        }
    }

    /**
     * Later calls become no-ops once initialized is false; focus is reset to true and the database
     * is closed.
     */
    public static void shutdown() throws IOException {
        hasWindowFocus = true;
        initialized = false;
        RIAnalyticsDBManager.close();
    }


    public static void logEvent(final String eventName,
                                final Map parameters,
                                final String analyticsReport) {
        logEventOrWait(eventName, parameters, analyticsReport, false);
    }

    /**
     * Synchronized, so callers build and submit payloads one at a time and the single-thread log
     * executor receives them in call order. Null parameters become a marker map. The counter,
     * eventNum and insert happen on the log thread, so numbering follows insert order. With wait
     * true the caller polls every 16 ms and gives up after 13 sleeps (16 × 13 = 208 ≥ 200),
     * whether or not the insert has finished.
     */
    public static synchronized void logEventOrWait(final String eventName,
                                                   final Map parameters,
                                                   final String analyticsReport,
                                                   boolean wait) {

        if (!initialized) {
            RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        } else if (eventName == null) {
            RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }

        Map parametersFinal = parameters;

        if (parameters == null) {
            parametersFinal = new HashMap();
            parametersFinal.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }

        try {


            final RIEventJSON eventJSON = new RIEventJSON(-1, eventName, parametersFinal);

            // The optional report string is stored under "eventOffset" in the payload.
            if (analyticsReport != null) {
                eventJSON.getEventJson().put("eventOffset", analyticsReport);
            }
            final JSONObject payload = eventJSON.getEventJson();
            // A one-element array gives the runnable a flag it can set and the waiting caller can
            // poll.
            final boolean[] logged = new boolean[]{false};

            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        long start = System.currentTimeMillis();
                        RIAnalyticsAgentRoomDBClient.incrementEventCounter();
                        // The counter is written to its file before the insert, so a failed insert
                        // still uses up that number.
                        RIAnalyticsAgentRoomDBClient.getEventCounterFile().writeString("" + RIAnalyticsAgentRoomDBClient.getEventCounter(), false);


                        payload.put("eventNum", RIAnalyticsAgentRoomDBClient.getEventCounter());


                        RIAnalyticEventsTableRow row = new RIAnalyticEventsTableRow(payload.toString());
                        RIAnalyticsAgentRoomDBClient.getDbAccessor().insert(row);

                        long end = System.currentTimeMillis();
                        if (RIAnalyticsDebug.isDebugEnabled()) {
                            RIAnalyticsDebug.log(
                                    "Log Event Scheduled"
                                            + "[took " + (end - start) + " ms]"
                                            + payload,
                                    "DATABASE_ROOM"
                            );
                        }


                        // The row is already inserted when the critical upload is queued.
                        if (AnalyticsManager.isCriticalEvent(eventName)) {
                            requestUpload("criticalEvent");
                        }

                        logged[0] = true;

                    } catch (Exception e) {
                        // Set on failure too, so a waiting caller stops polling.
                        logged[0] = true;
                        e.printStackTrace();
                    }
                }
            });


            if (wait) {
                //Max wait time in millis
                int interval = 16;
                int timeout = 200;
                int time = 0;
                while (!logged[0] && time < timeout) {
                    time += interval;
                    Utility.sleep(interval);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Printed to standard output only when verbose logging is configured.
     */
    public static void logDebug(String log) {
        if (AppInitializeConfig.getInstance().isVerboseLogging()) {
            System.out.println("DBRoomClient>> " + log);
        }

    }


    /**
     * The in-memory value is updated first; the write needs uploadScheduleFile, which initialize
     * creates.
     */
    public static void saveUploadScheduleTime(long value) {
        uploadScheduleTime = value;
        uploadScheduleFile.writeString("" + uploadScheduleTime, false);

    }


    /**
     * Schedules the exit worker, which may block for up to 800 ms, then flushes the database;
     * before initialize, eventDb is null and the flush exception is caught and printed.
     */
    public static void flushEvents() {

        onExit();

        try {
            eventDb.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Without init, no worker is scheduled. flushEvents still calls eventDb.flush() afterwards.
     */
    public static void onExit() {
        if (!initialized) {
            return;
        }
        scheduleWorker(false, true);
    }


    /**
     * Tracks the latest focus state and is passed into worker info logs; startAutoUpdateTimer and
     * shutdown set it back to true.
     */
    public static boolean hasWindowFocus = false;

    public static void onWindowFocusChanged(boolean hasFocus) {
        hasWindowFocus = hasFocus;

        if (!initialized) {
            return;
        }
        // Gaining focus changes nothing, because scheduleWorker acts only when focus is lost.
        scheduleWorker(hasFocus, false);

    }


    /**
     * On focus loss or exit, requests an immediate upload, then on the worker executor logs a
     * scheduling event and enqueues a Room worker under tag "analytics_db_worker" with a 1000 ms
     * delay, using the current endpoint, threshold and batch size.
     */
    public static void scheduleWorker(final boolean hasFocus, final boolean isExit) {
        if (!initialized) {
            return;
        }

        if (!hasFocus) {

            requestUpload("onWindowFocusChanged");


            final boolean[] completed = new boolean[]{false};
            workerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    DictionaryKeyValue obj = new DictionaryKeyValue();
                    // "place" tells exit apart from focus loss, though the worker is scheduled
                    // with "onWindowFocusChanged" in both cases.
                    obj.put("place", isExit ? "onExit" : "onWindowFocusChanged");
                    obj.put("delayMs", 1000L);

                    AnalyticsManager.logEvent("db_worker_scheduled", obj, false);
                    DictionaryKeyValue outerDict = Utility.getRequestParams(false);
                    outerDict.put("requestInitiator", isExit ? "onExit" : "onWindowFocusChanged");

                    RIAnalyticsDBRoomWorker.schedule(
                            (Context) ExtensionManager.hostActivity,
                            "analytics_db_worker",
                            "onWindowFocusChanged",
                            Utility.toQueryString(outerDict),
                            1000L,
                            getEndpoint(),
                            getAutoUpdateThreshold(),
                            getBatchSize(),
                            true,
                            true
                    );
                    completed[0] = true;
                    logWorkerInfo("onWindowFocusChanged", hasWindowFocus);

                }
            });

            // On exit the caller blocks until the worker is scheduled or 800 ms pass; the flag is
            // checked before each 16 ms sleep, so there are at most 50 sleeps.
            if (isExit) {
                int interval = 16;
                int timeout = 800;//Wait for 0.8 secs
                int elapsed = 0;

                do {
                    if (completed[0]) {
                        break;
                    }
                    elapsed += interval;
                    Utility.sleep(interval);
                } while (elapsed < timeout);

            }


        }
    }

    /**
     * Blocks on WorkManager for every work tagged "analytics_db_worker", reports each by id with
     * its state, and attaches the saved SharedPreferences info for running, succeeded and failed
     * work. Entries left in the preferences map are reported as "NA" and removed unless they
     * belong to a running worker. The result is logged as one event, and finished work records are
     * then pruned.
     */
    public static void logWorkerInfo(String place, boolean hasWindowFocus) {
        try {
            SharedPreferences sharedPreferences = RIAnalyticsDBRoomWorker.getWorkerInfoPreferences((Context) ExtensionManager.hostActivity);

            Map<String, ?> currentValues = sharedPreferences.getAll();


            Map<String, String> currentWorkerMap = new HashMap<>();


            DictionaryKeyValue currentWorkerInfoDict = new DictionaryKeyValue();
            // Placeholder only; replaced by the real count once all work has been examined.
            currentWorkerInfoDict.put("total_workers", 0);

            List<WorkInfo> listWorkInfo = WorkManager.getInstance((Context) ExtensionManager.hostActivity)
                    .getWorkInfosByTag("analytics_db_worker")
                    .get();
            int total = 0;
            for (int i = 0; i < listWorkInfo.size(); i++) {
                WorkInfo workInfo = listWorkInfo.get(i);

                JSONObject workerData = new JSONObject();
                workerData.put("state", workInfo.getState());


                String workerId = String.valueOf(workInfo.getId());
                // Enqueued, blocked and cancelled work is reported with its state alone, without
                // saved info.
                if (!(workInfo.getState() == WorkInfo.State.SUCCEEDED ||
                        workInfo.getState() == WorkInfo.State.FAILED
                )) {
                    //Not completed
                    if (workInfo.getState() == WorkInfo.State.RUNNING) {
                        String wInfo = sharedPreferences.getString(workerId, "{}");
                        workerData.put("info", wInfo);

                        // Running workers are recorded so their saved info survives the cleanup
                        // loop below.
                        currentWorkerMap.put(workerId, workerId);
                    }
                } else {
                    String wInfo = sharedPreferences.getString(workerId, "{}");
                    workerData.put("info", wInfo);
                }

                currentWorkerInfoDict.put(workInfo.getId(), workerData);

                currentValues.remove(workInfo.getId());
                total++;
            }


            for (String k : currentValues.keySet()) {
                JSONObject workData = new JSONObject();
                if (!currentWorkerMap.containsKey(k)) {
                    workData.put("state", "NA");
                    String wInfo = sharedPreferences.getString(k, "{}");
                    workData.put("info", wInfo);

                    currentWorkerInfoDict.put(k, workData);
                    sharedPreferences.edit().remove(k).apply();
                }
            }

            currentWorkerInfoDict.put("total_workers", total);
            currentWorkerInfoDict.put("place", place);
            currentWorkerInfoDict.put("hasWindowFocus", hasWindowFocus);

            AnalyticsManager.logEvent("db_workerInfoUpdated", currentWorkerInfoDict, false);

            // pruneWork deletes finished work records from WorkManager's own database.
            WorkManager.getInstance((Context) ExtensionManager.hostActivity).pruneWork();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

}
