/*
 * Records sampled game frames into in-memory containers, writes them to local files under
 * recorderData, and schedules background upload jobs for those files. The recorded content covers
 * skeleton and bitmap draws, text, touches, the camera, and device, level, view, focus and ad
 * metadata. Game hooks drive the flow: onFrameStart/onFrameUpdate decide which updates are sampled
 * frames, the record methods fill containers keyed by per-frame slot, and onFrameEnd/processFrame
 * hands writes to a single-thread executor. Each write serializes, gzips and base64-encodes every
 * container; an indexed write also returns pooled containers and restarts recording. All state is
 * static and shared by the game thread and two executors. resetState must run before initialize,
 * and initialize before the first processFrame, because workExecutor is only created in
 * initialize.
 */
package com.taltavik.riextensions.recorder;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.ext_gamemanager.assetbundles.GameViewInterface;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.multispine.ri_spine.SpineSkeletonRI;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.compression.GzipUtils;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.TouchDataContainer;
import com.taltavik.riextensions.recorder.utils.RecorderConfig;
import com.taltavik.riextensions.recorder.workers.RecordingUploadWorker;
import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValueConcurrent;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds one recorder per process; every member is static.
 */
public class RIGamePlayRecorder {
    public static boolean verboseLogging = true;
    public static int lastLaunchCount;
    /**
     * initFailed is set when initialize throws a caught Error or IOException, and startRecording
     * refuses to start while it holds.
     */
    public static boolean initFailed, shutdownRequested;
    /**
     * workExecutor runs the container writes, and recorderExecutor runs upload scheduling and file
     * cleanup; each is single-threaded, so its jobs run in submission order.
     */
    public static ExecutorService workExecutor;
    public static ExecutorService recorderExecutor;
    /**
     * Slot number in the indexed file name; it rises by one each time totalBytesWritten reaches
     * RecorderConfig.maxFileSizeBytes.
     */
    public static int recorderFileIndex =1;
    /**
     * Compressed bytes indexed in the current session; once this reaches
     * RecorderConfig.maxSessionBytes, a flush no longer restarts recording.
     */
    public static long bufferedBytes;
    /**
     * Compressed bytes in the current indexed slot file; reset to the crossing chunk's size on
     * rollover.
     */
    public static long totalBytesWritten;
    /**
     * Stays 1 until the first indexed write of a session; writeRecordingData uses it to choose
     * between overwriting and appending.
     */
    public static int dataIndex =1;
    /**
     * recording means draw calls are captured during this update; the record methods check it
     * first.
     */
    public static boolean recording;
    /**
     * Armed means waiting for the next sampled update; touches are still captured while armed.
     */
    public static boolean recordingArmed;
    public static boolean recordingSuspended;
    public static boolean recordingStopped;
    public static boolean recordingDisabled;
    public static ArrayList recordedSessions;
    public static boolean recorderReady;
    public static boolean sessionActive;
    /**
     * lastFrameChecked lets processFrame handle each sampled frame once, even though it is called
     * on every frame end.
     */
    public static long lastFrameChecked = -1, recordingStartTime = 0;
    /**
     * lastUploadTime is loaded from Storage in resetState and used only by scheduleUpload.
     * nextUploadTime is the wall-clock alarm polled in onFrameUpdate, with -1 meaning no alarm is
     * pending.
     */
    public static long lastUploadTime;
    public static long nextUploadTime;
    public static long adStartTimeMs, adStartFrame,focusLostTimeMs,focusLostFrame;
    /**
     * Keys are "Skeleton#n", "Bitmap#n" and "text#n" for draw slots, "touch#pointer",
     * "camera#frame" and "metaData#view". Every entry is serialized on each write.
     */
    public static DictionaryKeyValueConcurrent containers;
    /**
     * counters holds, per type, the number of draws in the current frame, which gives the next
     * slot index. frameCounters counts repeats of each state key in the frame. processFrame clears
     * both.
     */
    public static DictionaryKeyValueTyped counters, frameCounters;
    /**
     * The pools are filled in initialize; record methods take index 0 and indexed writes put
     * containers back.
     */
    public static ArrayList spinePool;
    public static ArrayList bitmapPool;
    public static ArrayList decoPolyPool;
    public static ArrayList gameFontPool;
    public static DictionaryKeyValueTyped frameStateMap;

    public static MetaDataContainer fontsMetaData,skeletonPathsMetaData,bitmapPathsMetaData;
    public static DeviceMetaDataContainer deviceMetaData;
    public static CameraDataContainer cameraContainer;
    public static int currentViewMode, frameEventCount;
    /**
     * updateCount counts game updates while recording or armed, frameNumber counts sampled frames,
     * and lastSampledCount is the updateCount at the last sample.
     */
    public static long updateCount, frameNumber, lastSampledCount;
    public static AppLifeCycleEventsTracker lifeCycleTracker;

    /**
     * Promotes an armed recorder to recording and does nothing otherwise; from a stopped state
     * only startRecording resumes.
     */
    public static void startPendingRecording() {
        if (recordingArmed) {
            recordingSuspended = false;
            recordingArmed = false;
            recording = true;
        }
    }

    /**
     * Used for unsampled updates: turns recording off but leaves it armed so the next sampled
     * update resumes. It does nothing after stopRecording.
     */
    public static void pauseRecording() {
        if (recordingStopped) return;
        recordingSuspended = true;
        recordingArmed = true;
        recording = false;
    }

    /**
     * Also clears sessionActive, so onFrameUpdate returns early and frames stop advancing until
     * startRecording runs again.
     */
    public static void stopRecording() {
        sessionActive = false;
        recordingStopped = true;
        recordingSuspended = false;
        recordingArmed = false;
        recording = false;
    }

    /**
     * Starts a new chunk. It is called by the game and again by writeRecordingData after each
     * indexed write while the session byte cap is not reached.
     */
    public static void startRecording() {
        if (initFailed) return;
        if (recording) return;
        sessionActive = true;
        recordingStopped = false;
        recordingStartTime = System.currentTimeMillis();
        if(!recording) {
            // Creates fresh device metadata for each chunk; on desktop the device name is "NA". It
            // is stored under the current view object's string form.
            deviceMetaData = new DeviceMetaDataContainer(Gdx.graphics.getHeight(), Gdx.graphics.getWidth(), Gdx.app.getType() == Application.ApplicationType.Desktop?"NA": Utility.getDeviceName());
            containers.put("metaData#" + ExtensionGDX.clientInterface.getCurrentView(), deviceMetaData);
        }
        recording = true;
    }

    /**
     * Sets up collections, sizes the container pools against a memory budget and registers the
     * lifecycle tracker; on a caught failure it sets initFailed instead.
     */
    public static void initialize() {
        try {
            // Removes upload jobs that are not running before new state is built.
            cancelAllWorkers();
            workExecutor = Executors.newSingleThreadExecutor();
            frameEventCount = 0;
            recordingStartTime = -1;
            recordingStopped = false;
            recordingSuspended = false;
            recordingArmed = false;
            recording = false;
            lastSampledCount = -1;
            recordedSessions = new ArrayList();
            containers = new DictionaryKeyValueConcurrent();
            counters = new DictionaryKeyValueTyped();
            frameCounters = new DictionaryKeyValueTyped();
            spinePool = new ArrayList();
            bitmapPool = new ArrayList();
            decoPolyPool = new ArrayList();
            gameFontPool = new ArrayList();


            MetaDataContainer premadeFontsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "fonts");
            MetaDataContainer premadeSkeletonMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "skeletonPaths");
            MetaDataContainer premadeBitmapMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "bitmapPaths");

            // The loop bound uses only the spine, bitmap and font limits, so the deco pool also
            // stops growing at that count.
            int max = maxOf(RecorderConfig.maxSpineContainers, RecorderConfig.maxBitmapContainers, RecorderConfig.maxFontContainers);

            // Serialized size of the three empty metadata containers, measured on throwaway
            // instances.
            long total = premadeFontsMetaData.serialize().length + premadeBitmapMetaData.serialize().length + premadeSkeletonMetaData.serialize().length;

            // Size of a container holding one frame; this serves as each type's base cost.
            long spineMetaData = new SpineDataContainer(1).serialize().length;
            long bitmapMetaData = new BitmapDataContainer(1).serialize().length;
            long fontMetaData = new GameFontDataContainer(1).serialize().length;
            long decoMetaData = new DecoPolyDataContainer(1).serialize().length;

            // Cost of each extra frame per container: the two-frame size minus the one-frame size.
            long spineFrameGrowth = new SpineDataContainer(2).serialize().length - spineMetaData;
            long bitmapFrameGrowth = new BitmapDataContainer(2).serialize().length - bitmapMetaData;
            long fontFrameGrowth = new GameFontDataContainer(2).serialize().length - fontMetaData;
            long decoFrameGrowth = new DecoPolyDataContainer(2).serialize().length - decoMetaData;

            // These are the live metadata containers; the premade ones above were only measured.
            fontsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "fonts");
            skeletonPathsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "skeletonPaths");
            bitmapPathsMetaData = new MetaDataContainer(RecorderConfig.metaDataCapacity, "bitmapPaths");

            // The first estimate counts the metadata twice, later ones add the pooled containers to it
            long totalMemory = total + total;
            // Adds one container of each type per pass while the estimate fits
            // RecorderConfig.maxMemoryBytes. The check comes before adding, so the final pass can
            // overshoot the budget.
            for (int i = 0; totalMemory <= RecorderConfig.maxMemoryBytes && i <= max; i++) {
                if (i < RecorderConfig.maxSpineContainers) spinePool.add(new SpineDataContainer());
                if (i < RecorderConfig.maxBitmapContainers) bitmapPool.add(new BitmapDataContainer());
                if (i < RecorderConfig.maxFontContainers) gameFontPool.add(new GameFontDataContainer());
                if (i < RecorderConfig.maxDecoPolyContainers) decoPolyPool.add(new DecoPolyDataContainer());

                // Per type, the estimate is base + (framesPerFlush−1) × growth × pool size. For
                // example, with framesPerFlush 10, spine growth 40 and 3 spine containers, the
                // spine term is base + 9×40×3 = base + 1080.
                totalMemory = total + (decoMetaData + (RecorderConfig.framesPerFlush - 1) * (decoFrameGrowth * decoPolyPool.size())) + (spineMetaData + (RecorderConfig.framesPerFlush - 1) * (spineFrameGrowth * spinePool.size()))
                        + (fontMetaData + (RecorderConfig.framesPerFlush - 1) * (fontFrameGrowth * gameFontPool.size())) + (bitmapMetaData + (RecorderConfig.framesPerFlush - 1) * (bitmapFrameGrowth * bitmapPool.size()));

            }
            if(verboseLogging) System.out.println("MEMORY " + totalMemory);
            recorderReady = true;
            // Tracks activity lifecycle through both the extension manager's listener list and the
            // Application callbacks; onAppPause unregisters the Application callback.
            lifeCycleTracker = new AppLifeCycleEventsTracker((Context) ExtensionManager.hostActivity);
            ExtensionManager.lifeCycleListeners.add(lifeCycleTracker);
            ((Activity)ExtensionManager.hostActivity).getApplication().registerActivityLifecycleCallbacks(lifeCycleTracker);

        } catch (Error | java.io.IOException e) {
            // Leaves recorderReady as last set. startRecording checks initFailed and will not
            // start.
            initFailed = true;
        }
    }

    /**
     * Returns a new array ordered newest session first; within a session the buffered file comes
     * first, then higher slot numbers.
     */
    public static FileHandle[] sortRecorderFiles(FileHandle[] files) {
        ArrayList fileHandles = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            FileHandle f = files[i];
            fileHandles.add(f);
        }
        FileHandle[] fileArrSorted = new FileHandle[fileHandles.size()];
        try {
            // Sorts the platform list's backing list in place, then copies it out below.
            Collections.sort(fileHandles.list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {

                    try {
                        FileHandle f1 = (FileHandle) o1;
                        FileHandle f2 = (FileHandle) o2;

                        String fileName1 = f1.name();
                        String fileName2 = f2.name();

                        // Names split on "-" into country, date, session key, slot, kind and
                        // version, so index 2 is the session and index 3 the slot.
                        String[] splitSlotCounts1 = fileName1.split("-");
                        String[] splitSlotCounts2 = fileName2.split("-");

                        int sessionCount1 = Integer.parseInt(splitSlotCounts1[2]);
                        int sessionCount2 = Integer.parseInt(splitSlotCounts2[2]);

                        int slotCount1 = Integer.parseInt(splitSlotCounts1[3]);
                        int slotCount2 = Integer.parseInt(splitSlotCounts2[3]);


                        if (sessionCount1 != sessionCount2) {
                            // Sorts sessions in descending order; for example, session 5 files
                            // precede session 4 files.
                            return (sessionCount1 < sessionCount2) ? 1 : -1;
                        } else {
                            // A "buffered" kind field puts that file ahead of any other file of
                            // the same session.
                            if (splitSlotCounts1[splitSlotCounts1.length - 2].contains("buffered")) {
                                return -1;
                            } else if (splitSlotCounts2[splitSlotCounts2.length - 2].contains("buffered")) {
                                return 1;
                            } else if (slotCount1 > slotCount2) {
                                return -1;
                            } else if (slotCount1 < slotCount2) {
                                return 1;
                            }

                        }

                    } catch (Exception e) {
                        // A name that fails to split or parse is logged and compared as equal, so
                        // it keeps no defined position.
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < fileHandles.size(); i++) {
            fileArrSorted[i] = (FileHandle) fileHandles.get(i);
        }
        return fileArrSorted;
    }

    /**
     * Logs the reason and enqueues the upload job with the configured URL, request parameters and
     * byte limit.
     */
    public static void logAndScheduleUpload(String message, int delayMs, int recorderFileIndex, int sessionKey) {
        System.out.println(message);
        enqueueUploadWorker(delayMs, RecorderConfig.uploadUrl, Utility.toQueryString(Utility.getRequestParams(false)), RecorderConfig.maxUploadBytes,recorderFileIndex,sessionKey);
    }

    public static void setCurrentViewMode(int v) {
        currentViewMode = v;
    }

    /**
     * Builds a one-off WorkManager job that runs RecordingUploadWorker after delayMs once a
     * network connection exists.
     */
    public static void enqueueUploadWorker(int delayMs, String url, String params, long maxUploadBytes, int recorderFileIndex, int sessionKey) {
        try {
            Constraints builder = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> worker = new OneTimeWorkRequest.Builder(RecordingUploadWorker.class);
            // The session key is sent under "launchCount", along with the file slot, URL, request
            // parameters and byte limit.
            Data data = new Data.Builder().putString("url", url).putInt("recorderFileIndex",recorderFileIndex).putInt("launchCount",sessionKey).putString("requestParams", params).putLong("max_upload_bytes", maxUploadBytes).build();
            worker.setInputData(data);
            worker.addTag("RECORDER_WORKER");
            worker.setConstraints(builder).setInitialDelay(delayMs, TimeUnit.MILLISECONDS);

            WorkRequest request = worker.build();
            // Enqueues as unique work with REPLACE, so each call replaces any unfinished job named
            // "RECORDER_WORKER"; the most recent schedule wins.
            WorkManager.getInstance((Context) ExtensionManager.hostActivity).enqueueUniqueWork("RECORDER_WORKER", ExistingWorkPolicy.REPLACE, (OneTimeWorkRequest) request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs scheduleUpload on recorderExecutor so the caller's thread does not wait on the
     * calculation or on WorkManager.
     */
    public static void postUpload(final boolean forceFlush) {
        try {
            // Lazily creates recorderExecutor through resetState, which also resets every counter
            // and flag that resetState touches.
            if(recorderExecutor == null) resetState();
            recorderExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Desktop builds never schedule uploads.
                        if(Gdx.app.getType() != Application.ApplicationType.Desktop) {
                            scheduleUpload(forceFlush);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Looks up jobs under the shared unique name and cancels each one that is not running. The
     * get() blocks the calling thread until WorkManager answers.
     */
    public static void cancelAllWorkers() {
        try {
            System.out.println("<<WORKER>> Cancelling All Workers");
            List<WorkInfo> list = WorkManager.getInstance((Context) ExtensionManager.hostActivity).getWorkInfosForUniqueWork("RECORDER_WORKER").get();
            for (int i = 0; i < list.size(); i++) {
                try {
                    WorkInfo workInfo = list.get(i);
                    // Running jobs are left alone, so an upload already in progress finishes.
                    if (workInfo.getState() != WorkInfo.State.RUNNING) {
                        WorkManager.getInstance((Context) ExtensionManager.hostActivity).cancelWorkById(workInfo.getId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FileHandle[] sortFileHandles(FileHandle[] files) {
        return sortRecorderFiles(files);
    }

    /**
     * On recorderExecutor, deletes recorder files from sessions older than the current session key
     * minus RecorderConfig.keepSessionCount; a count of 0 or less disables deletion.
     */
    public static void cleanupOldFiles() {
        try {
            if(recorderExecutor == null) resetState();
            recorderExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (RecorderConfig.keepSessionCount > 0) {
                        // With session 10 and keepSessionCount 3 the threshold is 7, so sessions 7
                        // to 10 are kept and 6 and below are deleted.
                        int currentLaunch = getSessionKey() - RecorderConfig.keepSessionCount;
                        FileHandle file = Gdx.files.local("recorderData");
                        FileHandle[] files = RIGamePlayRecorder.sortFileHandles(file.list());
                        for (int i = 0; i < files.length; i++) {
                            FileHandle f = files[i];
                            String[] splitSlotCounts1 = f.name().split("-");
                            // The session key is parsed from field 2 of the name; a name that does
                            // not parse throws out of this job.
                            int sessionCount1 = Integer.parseInt(splitSlotCounts1[2]);
                            if (sessionCount1 < currentLaunch) {
                                Gdx.files.local(f.path()).delete();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the gzip output as base64 text. The Android encoder is preferred; other platforms
     * return an empty string.
     */
    public static String encodeBase64(byte[] array) {
        if(PlatformService.isAndroid()) {
            // NO_WRAP keeps each record on one line, since indexed records are separated by
            // newlines.
            return Base64.encodeToString(array, Base64.NO_WRAP);
        }else  if(PlatformService.isDesktop() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return java.util.Base64.getEncoder().encodeToString(array);
        }else {
            return "";
        }
    }

    /**
     * Serializes the metadata and every container into one gzip-compressed, base64-encoded record.
     * An indexed write (indexData) appends the record to the slot file and recycles the
     * containers; a partial write only rewrites the in-progress snapshot.
     */
    public static void writeRecordingData(boolean indexData) {
        ObjectOutputStream oos = null;
        try {
            String countryCode = ExtensionManager.country;
            if(countryCode == null || countryCode.equals("")) {
                // A null or empty country code becomes "NA" so the name keeps six "-"-separated
                // fields.
                countryCode = "NA";
            }

            // The date uses underscores and UTC, so it stays a single name field and does not
            // depend on the device zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = dateFormat.format(new Date(RIAnalyticsAgent.getCurrentTime()));
            long time = System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            // The metadata containers go first, ahead of every data container, in this order:
            // fonts, skeleton paths, bitmap paths.
            fontsMetaData.serializeLinear(oos);
            skeletonPathsMetaData.serializeLinear(oos);
            bitmapPathsMetaData.serializeLinear(oos);
            Object keys[] = containers.keys();
            for (int i = 0; i < keys.length; i++) {
                try {
                    RecorderDataContainer rcs = getContainer((String) keys[i]);
                    rcs.serializeLinear(oos);
                    // Only indexed writes hand draw containers back to their pools. Touch, camera
                    // and device containers are not pooled and are dropped when containers is
                    // cleared below.
                    if (indexData) {
                        if(rcs instanceof BitmapDataContainer) {
                            bitmapPool.add((BitmapDataContainer) rcs);
                        }else if(rcs instanceof SpineDataContainer){
                            spinePool.add((SpineDataContainer) rcs);
                        }else if(rcs instanceof GameFontDataContainer) {
                            gameFontPool.add((GameFontDataContainer) rcs);
                        }else if(rcs instanceof DecoPolyDataContainer){
                            decoPolyPool.add((DecoPolyDataContainer) rcs);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            byte[] bytes = baos.toByteArray();
            long uncompressedSize = bytes.length;
            // Compresses the whole serialized buffer at once; the compressed size drives the byte
            // caps below.
            byte[] compressedData = GzipUtils.compress(bytes);
            long compressedSize = compressedData.length;
            String dataString = encodeBase64(compressedData);

            // Partial writes leave containers intact, so the next write serializes them again with
            // the extra frames.
            if (indexData) {
                containers.clear();
                bufferedBytes += compressedSize;
                totalBytesWritten += compressedSize;
                // Rolls over to a new slot when the running size reaches the limit. With a limit
                // of 100000, a total of 98000 plus a 5000-byte chunk gives 103000, so the slot
                // goes to 2 and the total becomes 5000. This matches the chunk, because the
                // indexed file name below is built after the increment.
                if (totalBytesWritten >= RecorderConfig.maxFileSizeBytes) {
                    totalBytesWritten = compressedSize;
                    recorderFileIndex++;
                }
            }
            // Restarts recording for the next chunk with fresh path metadata and camera. Once
            // bufferedBytes reaches maxSessionBytes, recording stays stopped for the rest of the
            // session.
            if (bufferedBytes < RecorderConfig.maxSessionBytes && indexData) {
                skeletonPathsMetaData.clear();
                fontsMetaData.clear();
                bitmapPathsMetaData.clear();
                cameraContainer = null;
                startRecording();
            }

            long diff = System.currentTimeMillis() - time;
            if (verboseLogging) {
                // The reduction is 100 − compressed/uncompressed×100; for example, 2000 bytes
                // compressed to 500 logs 75%.
                System.out.println("Duration To Compress = " + diff + " Total Size in Bytes->Uncompressed:" + uncompressedSize + ",Compressed:" + compressedSize + ",Reduction:" + (100 - (compressedSize / (uncompressedSize * 1.0f)) * 100) + "%");
            }


            // Yields country-date-session; the slot, kind and version are appended below as fields
            // 3, 4 and 5.
            String indexedFileName = countryCode + "-" + date + "-" + getSessionKey();
            // The version's dots become underscores; the desktop version is "0.0".
            String osVersion = (Gdx.app.getType() == Application.ApplicationType.Desktop ? "0.0" : Utility.getVersionName()).replace(".","_");
            // The buffered snapshot always uses slot 0, while indexed records go to the current
            // recorderFileIndex slot.
            String bufferFile = "recorderData/" + (indexedFileName + "-" + 0 +"-buffered-"+osVersion + ".txt");
            String indexFile = "recorderData/" + (indexedFileName + "-" + recorderFileIndex +"-indexed-"+osVersion + ".txt");


            // The session's first write goes to the indexed file in overwrite mode, whether
            // partial or indexed. After the first indexed write, partial writes replace the
            // buffered file, and indexed writes append a line to the indexed file.
            if (indexData || dataIndex == 1) {
                if (dataIndex > 1) {
                    if (verboseLogging) {
                            System.out.println("Container Reset: indexing buffered container:" + (dataIndex));
                    }
                    Gdx.files.local(indexFile).writeString(dataString + "\n", true);
                    // Empties the buffered snapshot, because the record just appended already
                    // contains its data.
                    LoadResources.saveText(bufferFile, "");
                } else {
                    if (verboseLogging) {
                        System.out.println("Writing To Buffered Container :" + (dataIndex));
                    }
                    // Overwrites rather than appends, so repeated partial writes before the first
                    // indexed one leave a single line.
                    Gdx.files.local(indexFile).writeString(dataString + "\n", false);
                }
                if (indexData) {
                    if (verboseLogging) {
                        System.out.println("Container Reset DataIndex :" + (dataIndex));
                    }
                    dataIndex++;
                }
            } else {
                if (verboseLogging) {
                    System.out.println("Writing To Buffered Container :" + (dataIndex));
                }
                // Replaces the snapshot without a trailing newline; only the latest partial state
                // is kept.
                LoadResources.saveText(bufferFile, dataString);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Closed only on success; an exception returns before this point.
        if(oos!=null){
            try {oos.close();}catch (Exception e){}
        }
    }

    /**
     * Entry point used by uploadAsync; it delegates to writeRecordingData.
     */
    public static void flushData(boolean indexData) {
        writeRecordingData(indexData);
    }

    public static boolean isVerboseLogging() {
        return verboseLogging;
    }

    /**
     * The session key is the host's launch count, which appears in file names and upload data.
     */
    public static int getSessionKey() {
        return getSessionCount();
    }

    public static void runScheduledUpload(final boolean forceUpload) {
        scheduleUpload(forceUpload);
    }

    /**
     * Schedules an upload no more often than RecorderConfig.uploadIntervalSeconds. Within the
     * interval it sets an in-game alarm and, if none was pending, a backup job; otherwise it
     * schedules a job almost at once.
     */
    public static void scheduleUpload(boolean forceFlushBuffer) {

        long currentTime = System.currentTimeMillis();
        // Whole seconds since the last upload. A stored -1 gives a huge elapsed time, so an upload
        // is scheduled at once.
        long lastUpload = TimeUnit.MILLISECONDS.toSeconds(currentTime - lastUploadTime);
        // A negative elapsed time, meaning lastUploadTime lies ahead of the clock, counts as a
        // full interval, which leaves zero seconds and forces an immediate schedule.
        if (lastUpload < 0) lastUpload = RecorderConfig.uploadIntervalSeconds;
        long timeUntilNextUploadSeconds = RecorderConfig.uploadIntervalSeconds - lastUpload;

        if (timeUntilNextUploadSeconds > 0) {

            if (nextUploadTime == -1) { //Since Post missed due to threshold, schedule a reliable worker
                // For example, with an interval of 300 s and a last upload 120 s ago, 180 s remain
                // and the job is delayed 181 s.
                long delaySeconds = timeUntilNextUploadSeconds + 1;
                logAndScheduleUpload("<<RecordingWorker>> Scheduling Worker Since post restricted by threshold," + delaySeconds, (int) delaySeconds * 1000, recorderFileIndex, getSessionCount());
            }

            // onFrameUpdate fires this alarm. If lastUploadTime has not changed by then, the next
            // call lands in the else branch and replaces the 181 s job with a 100 ms one.
            nextUploadTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeUntilNextUploadSeconds);
        } else {

            nextUploadTime = -1;
            logAndScheduleUpload("<<RecordingWorker>> Scheduling Reliable Worker, Threshold exceeded", 100, recorderFileIndex, getSessionCount());
        }

    }

    /**
     * Runs once per game update. It fires the upload alarm, stops recording when the session or
     * setup is inactive, logs level and view changes, and decides whether this update is a sampled
     * frame.
     */
    public static void onFrameUpdate() {
        final long alarmTime = nextUploadTime;
        // The alarm is checked before the session test, so scheduled uploads still fire while
        // nothing is being recorded.
        if (alarmTime > 0) {
            long diff = alarmTime - System.currentTimeMillis();
            if (diff <= 0) {
                nextUploadTime = -1;
                postUpload(false);
            }
        }

        // Because stopRecording also clears sessionActive, only startRecording can end this early
        // return.
        if (!sessionActive || !recorderReady) {
            stopRecording();
            return;
        }

        final GameViewInterface v = ExtensionGDX.clientInterface.getCurrentView();
        if (v == null) {
            return;
        }

        // View type 0 skips the update without stopping the recorder; the configured stop view
        // stops it.
        if (v.getViewType() == 0) {
            Debug.log("WARNING: Current view ID is 0.");
            return;
        }

        if (v.getViewType() == RecorderConfig.stopRecordingViewId) {
            stopRecording();
            return;
        }

        if(deviceMetaData!=null) {
            if (v.getViewType() == RecorderConfig.gameplayViewId) {
                String levelName = ExtensionGDX.clientInterface.getCurrentLevelPath();
                // Logs a level only when its path differs from the last one, keyed by the frame
                // where it first appeared.
                if(deviceMetaData.lastRecordedPath==null || !deviceMetaData.lastRecordedPath.equals(levelName)) {
                    if(levelName != null) {
                        deviceMetaData.lastRecordedPath = levelName;
                        deviceMetaData.frameCountVsLevelMapping.put((int) frameNumber, levelName + ":" + ExtensionGDX.clientInterface.getLevelChecksum() + ":" + ExtensionGDX.clientInterface.getLevelInfo());
                        String temp = AssetsBundleManager.getBundleName(levelName);
                        if(temp!=null) {
                            deviceMetaData.bundleMapping.put(temp,ExtensionGDX.clientInterface.getLevelChecksum());
                        }
                    }
                }
                // Runs every gameplay update, even when levelName is null.
                deviceMetaData.checksumMapping.put(levelName,ExtensionGDX.clientInterface.getLevelChecksum());
                String viewMapping = "" + v.getViewType();
                if(deviceMetaData.lastRecordedView==null || !deviceMetaData.lastRecordedView.equals(viewMapping)){
                    deviceMetaData.lastRecordedView = viewMapping;
                    deviceMetaData.frameCountVsViewMapping.put((int) frameNumber, v.getViewType() + "");
                }
            }
        }
        // Touches and sampling run only while recording or armed; a stopped recorder neither
        // counts updates nor advances frames.
        if ((recording || recordingArmed) && !recordingSuspended) {
            updateCount++;
            // With updatesPerFrame 3 and lastSampledCount 0 (after resetState), updates 1 and 2
            // pause, and update 3 becomes frame 1 and enables recording. A lastSampledCount of -1
            // (after initialize) samples the first update at once.
            if ((updateCount - lastSampledCount) >= RecorderConfig.updatesPerFrame || lastSampledCount == -1) {
                lastSampledCount = updateCount;
                frameNumber++;
                startPendingRecording();
            } else {
                // Unsampled updates keep draw calls from being recorded but leave the recorder
                // armed.
                pauseRecording();
            }
            // Clears the suspension that pauseRecording set, so the next update is counted again.
            recordingSuspended = false;
        }
    }

    /**
     * A pointer pressed or dragged.
     */
    public static void onPointerEvent(int pointerId, float screenX, float screenY) {
        recordTouchDown(pointerId, screenX, screenY);
    }

    public static void onPointerReleased(int pointerId) {
        recordTouchUp(pointerId);
    }

    /**
     * The game's update of this frame starts.
     */
    public static void onFrameStart() {
        onFrameUpdate();
    }

    /**
     * A render pass starts; what it draws is recorded under its view mode.
     */
    public static void onRenderPass(int viewMode) {
        setCurrentViewMode(viewMode);
    }

    /**
     * The frame is drawn: its data may be written.
     */
    public static void onFrameEnd(boolean forceFlush) {
        processFrame(forceFlush);
    }

    public static RecorderDataContainer getContainer(String name) {
        return (RecorderDataContainer) containers.get(name);
    }

    /**
     * Called at each frame end. It resets per-frame slot counters, and on sampled frames at the
     * configured intervals it queues a write; at flush frames it first stops recording.
     */
    public static void processFrame(boolean forceFlush) {
        boolean flushToDisk;
        // Each frame's slot numbering restarts at 0, so the nth skeleton drawn in any frame lands
        // in container "Skeleton#n".
        frameEventCount = 0;
        if(counters!=null) counters.clear();
        if(frameCounters!=null) frameCounters.clear();


        // A new launch count starts a new session: the write mode, slot and session byte count
        // start over.
        if (getSessionCount() != lastLaunchCount) {
            lastLaunchCount = getSessionCount();
            dataIndex = 1;
            recorderFileIndex = 1;
            bufferedBytes = 0;
        }

        if (!forceFlush) {
            if (recordingStopped) return;
            // Skips frame 0 and frames already handled; frameNumber advances only on sampled
            // updates.
            if (frameNumber <= 0 || frameNumber == lastFrameChecked)
                return;
            // With framesPerBufferWrite 30 and framesPerFlush 120, frames 30, 60 and 90 get
            // partial writes, frame 120 gets an indexed write, and other frames get nothing.
            // forceFlush bypasses these checks.
            if ((frameNumber % RecorderConfig.framesPerBufferWrite != 0) && (RIGamePlayRecorder.frameNumber % RecorderConfig.framesPerFlush != 0))
                return;
        }
        lastFrameChecked = RIGamePlayRecorder.frameNumber;
        // Even a forced call makes an indexed write only on a multiple of framesPerFlush.
        flushToDisk = RIGamePlayRecorder.frameNumber % RecorderConfig.framesPerFlush == 0;
        final long finalTime = flushToDisk ? System.currentTimeMillis() : -1;

        if (flushToDisk) {
            // Recording stays off until the queued indexed write calls startRecording on
            // workExecutor. That gap is the "Down Time" logged below.
            stopRecording();
        }
        uploadAsync(flushToDisk, finalTime);
    }

    /**
     * Runs the write and then the upload scheduling on workExecutor, so writes keep their call
     * order. finalTime is used only to log the gap after an indexed write.
     */
    public static void uploadAsync(boolean finalFlush, long finalTime) {
        workExecutor.execute(new Runnable() {
            @Override
            public void run() {
                RIGamePlayRecorder.flushData(finalFlush);
                RIGamePlayRecorder.postUpload(false);
                if (finalFlush)
                    if (isVerboseLogging()) {
                        System.out.println("Down Time: " + (System.currentTimeMillis() - finalTime));
                    }
            }
        });
    }

    public static int getSessionCount() {
        return ExtensionManager.launchCount;
    }

    /**
     * Returns the largest argument, or Integer.MIN_VALUE when none are given.
     */
    public static int maxOf(int... values) {
        int max = Integer.MIN_VALUE;
        for (int value : values) {
            if (value >= max) max = value;
        }
        return max;
    }

    /**
     * Gives each draw record its position within the frame. The position is cast to short by most
     * callers and is reset in processFrame.
     */
    public static void incrementFrameEvents() {
        frameEventCount++;
    }

    /**
     * Records an animation state into the next skeleton slot; it shares the "Skeleton" slot
     * counter with recordSkeleton.
     */
    public static void recordSpineState(String animationName, float trackId, int timesPlayed, float xLocation, float yLocation, float rx, float ry, float rotation, boolean flip, float damageEffect) {
        if (recordingDisabled) return;
        if (!recording) return;

        incrementFrameEvents();

        // The trailing 1 or 0 marks draws made in a view mode other than
        // RecorderConfig.defaultViewMode.
        String stateKey = animationName + ":" + trackId + ":" + (currentViewMode != RecorderConfig.defaultViewMode ? 1 : 0);
        int currentItemCount = ((Integer) counters.get("Skeleton", 0));
        String key = "Skeleton" + "#" + currentItemCount;

        int playThreshold = timesPlayed;
        // A zero play count drops the draw after the event number was already taken, which leaves
        // a gap in the numbering.
        if (playThreshold == 0) return;
        SpineDataContainer drc = (SpineDataContainer) getContainer(key);
        if (drc == null) {
            // With no container in the slot and an empty pool, the draw is dropped; containers
            // leave the pool only here, and an indexed write puts them back.
            if (spinePool.size() <= 0) {
                return;
            }
            drc = (SpineDataContainer) spinePool.get(0);
            containers.put(key, drc);
            spinePool.remove(drc);
            drc.initialize(stateKey + currentItemCount, frameNumber);
        }
        if (drc != null) {
            counters.put("Skeleton", currentItemCount + 1);
            // Counts how many times this state key has appeared in the frame; the count is passed
            // to the container.
            Integer frameCount = ((Integer) frameCounters.get(stateKey, 0)) + 1;
            frameCounters.put(stateKey, frameCount);
            drc.record(frameNumber, stateKey, frameCount, skeletonPathsMetaData, xLocation, yLocation, rx, ry, rotation, playThreshold, flip, damageEffect, (short) frameEventCount);
        }
    }

    /**
     * Records a live skeleton's position, root bone transform, flip and damage effect into the
     * next skeleton slot.
     */
    public static void recordSkeleton(SpineSkeletonRI skeleton) {
        if (recordingDisabled) return;
        if (skeleton == null || !recording || skeleton.skeletonInfo == null) {
            return;
        }

        incrementFrameEvents();

        // The state key combines the skeleton's path, its scale and the view-mode flag.
        String stateKey = skeleton.skeletonInfo.path + ":" + skeleton.skeletonInfo.scale + ":" + (currentViewMode != RecorderConfig.defaultViewMode ? 1 : 0);
        int currentItemCount = ((Integer) counters.get("Skeleton", 0));
        String key = "Skeleton" + "#" + currentItemCount;


        int playThreshold = skeleton.getTimesPlayed();
        if (playThreshold == 0) return;
        BoneRI root = skeleton.skeleton.getRootBone();
        float xLocation = skeleton.skeleton.getX();
        float yLocation = skeleton.skeleton.getY();
        float scaleX = root.getScaleX();
        float scaleY = root.getScaleX();
        float rotation = root.getRotation();
        boolean flip = skeleton.skeleton.getFlipX();
        float damageEffect = skeleton.getDamageEffect();
        SpineDataContainer drc = (SpineDataContainer) getContainer(key);

        if (drc == null) {
            if (spinePool.size() <= 0) {
                return;
            }
            drc = (SpineDataContainer) spinePool.get(0);
            containers.put(key, drc);
            spinePool.remove(drc);
            drc.initialize(stateKey + currentItemCount, frameNumber);
        }

        if (drc != null) {
            counters.put("Skeleton", currentItemCount + 1);
            Integer frameCount = ((Integer) frameCounters.get(stateKey, 0)) + 1;
            frameCounters.put(stateKey, frameCount);
            drc.record(frameNumber, stateKey, frameCount, skeletonPathsMetaData, xLocation, yLocation, scaleX, scaleY, rotation, playThreshold, flip, damageEffect, (short) frameEventCount);
        }
    }

    /**
     * Records a bitmap draw into the next bitmap slot. Unlike the skeleton methods, it does not
     * check recordingDisabled.
     */
    public static void recordBitmap(String path, float xLocation, float yLocation, float originX, float originY, float rotation, float scaleX, float scaleY) {
        if (!recording)
            return;

        incrementFrameEvents();
        String key = path + ":" + (RIGamePlayRecorder.currentViewMode != RecorderConfig.defaultViewMode ? 1 : 0);

        int currentItemCount = ((Integer) counters.get("Bitmap", 0));
        String containerKey = "Bitmap" + "#" + currentItemCount;
        BitmapDataContainer drc = (BitmapDataContainer) getContainer(containerKey);
        if (drc == null && bitmapPool.size() > 0) {
            BitmapDataContainer bcd = ((BitmapDataContainer) bitmapPool.get(0));
            containers.put(containerKey, bcd);
            bitmapPool.remove(bcd);
            bcd.initialize(key + currentItemCount, RIGamePlayRecorder.frameNumber);
            drc = bcd;
        }

        if (drc != null) {
            counters.put("Bitmap", currentItemCount + 1);
            drc.record(frameNumber, key, bitmapPathsMetaData, xLocation, yLocation, scaleX, scaleY, originX, originY, rotation, (short) frameEventCount);
        } else {
            // Reached when the slot is empty and the pool is exhausted; the draw is not recorded.
            Debug.log("");
        }
    }

    /**
     * Records a text draw, sized by text length over line height; draws far outside the screen are
     * skipped.
     */
    public static void recordGameFont(String fontName, float xLocation, float yLocation, float fontSize, int textLength) {
        if (!recording) return;
        incrementFrameEvents();
        // fontSize cancels out, leaving textLength / lineHeight. With length 10, size 2 and line
        // height 20, scale is 0.5 and the recorded size is 1.
        float scale = textLength * fontSize / (Bitmap.font.lineHeight * fontSize);
        // Keeps positions from -200 up to 1.77 times the screen size on each axis; a width of 1000
        // allows x up to 1770.
        if (!(xLocation >= -200 && xLocation <= ExtensionGDX.clientInterface.getScreenWidth() * 1.77f && yLocation >= -200 && yLocation <= ExtensionGDX.clientInterface.getScreenHeight() * 1.77f)) {
            return;
        }

        String fontKey = fontName + ":" + (RIGamePlayRecorder.currentViewMode != RecorderConfig.defaultViewMode ? 1 : 0);

        int currentItemCount = (Integer) counters.get("text", 0);
        String key = "text" + "#" + currentItemCount;
        GameFontDataContainer drc = (GameFontDataContainer) getContainer(key);
        if (drc == null) {
            if (gameFontPool.size() <= 0) return;
            GameFontDataContainer bcd = ((GameFontDataContainer) gameFontPool.get(0));
            containers.put(key, bcd);
            gameFontPool.remove(bcd);
            bcd.initialize(fontKey + currentItemCount, RIGamePlayRecorder.frameNumber);
            drc = bcd;
        }

        if (drc != null) {
            counters.put("text", currentItemCount + 1);
            drc.record(frameNumber, fontsMetaData, fontKey, xLocation, yLocation, fontSize * scale, frameEventCount);
        }
    }

    /**
     * Records a pointer position into a per-pointer container. It runs while recording or armed,
     * so unsampled updates still capture touches, stamped with the current frame.
     */
    public static void recordTouchDown(int pointerId, float screenX, float screenY) {
        if (!recording && !recordingArmed) return;
        TouchDataContainer drc = (TouchDataContainer) containers.get("touch#" + pointerId);

        if (drc == null) {
            drc = new TouchDataContainer();
            // Touch containers are created on demand rather than pooled, and they are named after
            // the frame they started in.
            drc.initialize(RIGamePlayRecorder.frameNumber + "", RIGamePlayRecorder.frameNumber);
            containers.put("touch#" + pointerId, drc);
        }
        if (verboseLogging) System.out.println(pointerId + " Touch Down : " + frameNumber);
        drc.record(frameNumber, screenX, screenY);
    }

    public static void recordTouchUp(int pointerId) {
        if (!recording && !recordingArmed) return;
        TouchDataContainer drc = (TouchDataContainer) containers.get("touch#" + pointerId);

        if (drc == null) {
            drc = new TouchDataContainer();
            drc.initialize(RIGamePlayRecorder.frameNumber + "", RIGamePlayRecorder.frameNumber);
            containers.put("touch#" + pointerId, drc);
        }
        if (verboseLogging) System.out.println(pointerId + " Touch Up : " + frameNumber);
        // A release is stored as the coordinates (-1, -1).
        drc.record(frameNumber, -1, -1);
    }

    /**
     * Keeps one camera container per chunk; the recorder drops it after each indexed write that
     * restarts recording.
     */
    public static void recordCamera(float x, float y, float zoom, float width, float height) {
        if (!recording) return;
        if (cameraContainer == null) {
            cameraContainer = new CameraDataContainer();
            cameraContainer.initialize(RIGamePlayRecorder.frameNumber + "", RIGamePlayRecorder.frameNumber);
            // Keyed by the frame where the chunk's camera first appeared.
            containers.put("camera" + "#" + frameNumber, cameraContainer);
        }
        // Width and height are cast to short, so values above 32767 wrap.
        cameraContainer.record(frameNumber, x, y, zoom, (short) width, (short) height);
    }

    /**
     * Resets counters, flags and byte caps, and creates recorderExecutor. It clears recorderReady
     * and the flags that initialize sets, so calling it after initialize undoes that setup.
     */
    public static void resetState() {
        frameEventCount = 0;
        focusLostFrame = focusLostTimeMs = 0;
        adStartFrame = adStartTimeMs = 0;
        currentViewMode = 0;
        updateCount = 0;
        frameNumber = 0;
        // Unlike initialize's -1, a value of 0 makes the first sample wait a full updatesPerFrame
        // updates.
        lastSampledCount = 0;
        dataIndex = 1;
        recorderFileIndex = 1;
        bufferedBytes = 0;
        totalBytesWritten = 0;
        initFailed = false;
        shutdownRequested = false;
        // Matches the current session so that processFrame does not reset counters again at once.
        lastLaunchCount = getSessionCount();
        recorderExecutor = Executors.newSingleThreadExecutor();
        recordingStopped = false;
        recordingSuspended = false;
        recordingArmed = false;
        recording = false;
        sessionActive = false;
        recorderReady = false;
        nextUploadTime = -1;
        frameStateMap = new DictionaryKeyValueTyped();
        // A stored value that is not a number throws here; postUpload and cleanupOldFiles swallow
        // that exception.
        lastUploadTime = Long.parseLong(Storage.get("recorder_lastUploadTime", "-1"));
        focusLostTimeMs=focusLostFrame=adStartFrame=adStartTimeMs=0;
    }

    /**
     * Logs an activity name against the current frame; ignored before setup or before the first
     * chunk's metadata exists.
     */
    public static void recordActivity(String item) {
        if (!recorderReady || deviceMetaData == null) return;
        deviceMetaData.frameCountVsActivityMapping.put((int) frameNumber, item);
    }

    public static void recordBackKey() {
        if (!recorderReady || deviceMetaData == null) return;
        deviceMetaData.frameCountVsBackKeyMapping.put((int) frameNumber, "");
    }

    /**
     * Records the start time and frame; markAdEnd converts them into a duration.
     */
    public static void markAdStart() {
        adStartTimeMs = System.currentTimeMillis();
        adStartFrame = RIGamePlayRecorder.frameNumber;
    }

    /**
     * Stores the duration under the start frame and clears the start. For example, an ad starting
     * at frame 500 and ending 3000 ms later maps 500 to 3000.
     */
    public static void markAdEnd() {
        if (!recorderReady) return;
        if (adStartTimeMs == 0) return;
        long diffTimeMs = System.currentTimeMillis() - adStartTimeMs;
        deviceMetaData.adDurationMapping.put((int) adStartFrame, diffTimeMs);
        adStartTimeMs = 0;
        adStartFrame = 0;
    }

    /**
     * Times focus losses, logs focus changes, and on loss writes the partial state or schedules an
     * upload, depending on RecorderConfig.flushOnPause.
     */
    public static void onFocusChanged(boolean inForeground, String info) {
        if (!inForeground) {
            focusLostFrame = RIGamePlayRecorder.frameNumber;
            focusLostTimeMs = System.currentTimeMillis();
        } else {
           // A loss at frame 0 is not timed, because 0 also means no loss is pending.
           if(focusLostFrame!=0 && focusLostTimeMs!=0) {
               long diff = System.currentTimeMillis()-focusLostTimeMs;
               deviceMetaData.focusDurationMapping.put((int) focusLostFrame, diff);
               focusLostFrame = focusLostTimeMs = 0;
           }
        }
        try {
            System.out.println("Focus Changed " + inForeground + " Reason " + info);
            if (!recorderReady) return;
            // The logged state comes from ExtensionManager.inForeground, not from the inForeground
            // parameter.
            deviceMetaData.frameCountVsFocusMapping.put((int) frameNumber, ExtensionManager.inForeground + ":" + info);
            if (!inForeground) {
                if (RecorderConfig.flushOnPause) {
                    uploadAsync(false, System.currentTimeMillis());
                } else {
                    postUpload(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On pause, records any pending focus-loss duration, writes or schedules an upload, and
     * unregisters the lifecycle callback.
     */
    public static void onAppPause() {
        try {
            if (!recorderReady) return;
            // Leaves the focus-loss fields set, so a later regain in onFocusChanged writes the
            // same frame key again with the longer duration.
            if(focusLostFrame!=0 && focusLostTimeMs!=0) {
                long diff = System.currentTimeMillis()-focusLostTimeMs;
                deviceMetaData.focusDurationMapping.put((int) focusLostFrame, diff);
            }
            if (RecorderConfig.flushOnPause) {
                uploadAsync(false, System.currentTimeMillis());
            } else {
                postUpload(false);
            }
            if (lifeCycleTracker != null) {
                ((Activity) ExtensionManager.hostActivity).getApplication().unregisterActivityLifecycleCallbacks(lifeCycleTracker);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both calls queue onto recorderExecutor, so upload scheduling runs before old files are
     * deleted.
     */
    public static void flushAndCleanup() {
        postUpload(true);
        cleanupOldFiles();
    }
}
