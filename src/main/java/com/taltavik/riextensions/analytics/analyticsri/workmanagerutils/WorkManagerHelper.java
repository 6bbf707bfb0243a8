/*
 * Wraps WorkManager for analytics uploads. enqueueUpload creates one-shot AnalyticsUploadWorker
 * requests that need a network connection, but only while getAvailableWorkerSlots finds fewer
 * active "ri_analytics" workers than the configured limit. getPendingEvents and
 * flushSucceededWorkers query that same tag again: the first rebuilds events from the payloads of
 * succeeded and running workers, and the second hands succeeded payloads to the agent before
 * pruning finished work. Every method uses ExtensionManager.hostActivity as the Context and blocks
 * on Future.get for WorkManager queries.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class WorkManagerHelper {


    /**
     * Enqueues a job in background
     *
     * @param data           json string to be sent
     * @param requestParams  request parameters sent ahead of the data
     * @param delay          initial delay in seconds, 0 for none
     * @param url            place where to send request
     * @param taggedResource tags added to the work request
     * @return false when no worker slot is free
     */
    public static boolean enqueueUpload(String data, String requestParams, long delay, String url, String... taggedResource) {

        // With nothing to send, the call counts as handled.
        if (data == null) {
            return true;
        }
        try {
            int workerSlots = getAvailableWorkerSlots();
            if(workerSlots<=0)
            {
                RIAnalyticsDebug.log("Max Worker Limit Reached...","WorkManagerHelper");
                return false;
            }

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            OneTimeWorkRequest.Builder builder = null;
            builder = new OneTimeWorkRequest.Builder(AnalyticsUploadWorker.class);
            // SCHEDULE_TIME records when the request was built, in milliseconds; the worker sends
            // it as scheduleTime. Timeouts come from the remote config at enqueue time.
            Data params = new Data.Builder().putString("delay", delay + "")
                    .putString("SCHEDULE_TIME", System.currentTimeMillis() + "")
                    .putString("URL", url)
                    .putString("DATA", data + "")
                    .putString("REQUEST_PARAMS", requestParams)
                    .putInt("CONNECTION_TIMEOUT", AppInitializeConfig.getInstance().getConnectionTimeout())
                    .putInt("RESPONSE_READ_TIMEOUT", AppInitializeConfig.getInstance().getResponseReadTimeout())
                    .build();
            builder.setInputData(params);
            // Only requests that carry the "ri_analytics" tag are counted by
            // getAvailableWorkerSlots and read back by getPendingEvents and flushSucceededWorkers.
            for (int i = 0; i < taggedResource.length; i++) {
                builder.addTag(taggedResource[i]);
            }


            WorkRequest uploadWorkRequest = null;
            // A delay of 0 means the request runs as soon as the network constraint is met.
            if (delay != 0) {
                uploadWorkRequest = builder
                        .setConstraints(constraints)
                        .setInitialDelay(delay, TimeUnit.SECONDS)
                        .build();
            } else {
                uploadWorkRequest = builder
                        .setConstraints(constraints)
                        .build();
            }

            // Enqueueing is asynchronous, so true means the request was handed to WorkManager, not
            // that the upload happened.
            WorkManager.getInstance((Context) ExtensionManager.hostActivity).enqueue(uploadWorkRequest);


        } catch (Exception e) {
            // A failure while building or enqueuing is printed and reports false, so the caller
            // keeps the data.
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Hands the events the agent stored to upload workers.
     */
    public static void scheduleWork() {
        RIAnalyticsAgent.flush();
    }


    //should be checked before enqueuing job
    public static int getAvailableWorkerSlots() {
//      Worker Limit has to be maintain at max
        Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.hostActivity).getWorkInfosByTag("ri_analytics");
        // Only ENQUEUED and RUNNING states count as active; finished, blocked or cancelled work is
        // ignored.
        int runningWorkers = 0, enqueuedWorkers = 0, activeWorkers = 0;
        try {
            List<WorkInfo> workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                    enqueuedWorkers++;
                    activeWorkers++;

                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    runningWorkers++;
                    activeWorkers++;

                }
            }
        } catch (Exception e) {
            // If the query fails, the counts stay at whatever was reached, which is zero when get
            // itself failed, so the full limit is reported as free.
            e.printStackTrace();
        }
        RIAnalyticsDebug.log("Running Workers " + runningWorkers + " Enqueued Workers " + enqueuedWorkers, "WorkManagerHelper");
        // Example: limit 5 with 2 enqueued and 1 running gives 2. The clamp returns 0 when active
        // work exceeds a lowered limit.
        return Math.max(0, AppInitializeConfig.getInstance().getMaxWorkerLimit() - activeWorkers);
    }


    /**
     * Gathers payloads from succeeded workers (output DATA) and running workers (progress DATA).
     * It joins them into newline-separated event lines through the agent and parses each line into
     * an event. Any failure of the whole query returns an empty list.
     */
    public static com.taltavik.platform.ArrayList getPendingEvents() {
        try {
            com.taltavik.platform.ArrayList<String> eventDataList = new com.taltavik.platform.ArrayList<>();
            Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.hostActivity).getWorkInfosByTag("ri_analytics");
            List<WorkInfo> workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                WorkInfo workInfo = workInfoList.get(i);
                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    RIAnalyticsDebug.log("succeeded Worker, Data is " + workInfo.getOutputData().getString("DATA"), "WorkManagerHelper");
                    eventDataList.add(workInfo.getOutputData().getString("DATA"));
                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    RIAnalyticsDebug.log("Running Worker, Data is " + workInfo.getProgress().getString("DATA"), "WorkManagerHelper");
                    eventDataList.add(workInfo.getProgress().getString("DATA"));
                } else {
                    //drop other types of events
                }
            }

            com.taltavik.platform.ArrayList pendingEvents = new com.taltavik.platform.ArrayList<>();

            //Parse event lines
            String eventLines[] = RIAnalyticsAgent.toEventLines(eventDataList).split("\n");
            for (String eventLine : eventLines) {
                try {
                    // Lines of length 0 or 1 are skipped. A line that fails JSON parsing or event
                    // parsing is printed and skipped, without stopping the rest.
                    if (eventLine.length() > 1) {
                        RIAnalyticsDebug.log("Adding Event to transit list = " + eventLine, "WorkManagerHelper");
                        JSONObject json = new JSONObject(eventLine);
                        pendingEvents.add(RIAnalyticsAgent.parseEvent(json));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return pendingEvents;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new com.taltavik.platform.ArrayList<>();
    }

    /**
     * Collects output DATA of succeeded "ri_analytics" workers and hands it to the agent.
     */
    public static void flushSucceededWorkers() {
        com.taltavik.platform.ArrayList<String> eventDataList = new com.taltavik.platform.ArrayList<>();
        Future<List<WorkInfo>> future = null;
        try {
            future = WorkManager.getInstance((Context) ExtensionManager.hostActivity).getWorkInfosByTag("ri_analytics");
            List<WorkInfo> workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                try {
                    WorkInfo workInfo = workInfoList.get(i);
                    if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                        eventDataList.add(workInfo.getOutputData().getString("DATA"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            //Hand the succeeded data to the agent before pruning finished work
            RIAnalyticsAgent.setPendingData(eventDataList);
            // pruneWork removes finished work of every tag, not just "ri_analytics". It must come
            // after the read above, or the succeeded outputs would be gone. If the query fails,
            // neither the hand-off nor the prune runs.
            WorkManager.getInstance((Context) ExtensionManager.hostActivity).pruneWork();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Cancels every work item with the given tag except running ones, which are left to finish. A
     * failure on one item is printed and the loop goes on.
     */
    public static void cancelNonRunningWorkByTag(String taskId) {
        try {
            Future<List<WorkInfo>> future = WorkManager.getInstance((Context) ExtensionManager.hostActivity).getWorkInfosByTag(taskId);
            List<WorkInfo> workInfoList = future.get();
            for (int i = 0; i < workInfoList.size(); i++) {
                try {
                    WorkInfo workInfo = workInfoList.get(i);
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

    public static void clearStoredKeys() {

        try {
            long currentTime = System.currentTimeMillis();
            ArrayList<String> keysToRemove = new ArrayList<>();
            SharedPreferences preferences = Utility.getSharedPreferences();
            Map allEnteries = new HashMap();
            // Iterates over a copy of the preferences snapshot and removes keys only after the
            // scan ends. That way, removals through Storage never change the map being walked.
            allEnteries.putAll(preferences.getAll());
            Set<Map.Entry<String, String>> entrySet = allEnteries.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                if (entry.getKey() == null) {
                    continue;
                } else if (Utility.isAnalyticsKey(key)) {
                    keysToRemove.add(key);
                }
            }

            for (int i = 0; i < keysToRemove.size(); i++) {
                Storage.remove(keysToRemove.get(i));
            }
            // Elapsed milliseconds for the scan and removals, printed to standard output.
            long clearTime = System.currentTimeMillis() - currentTime;
            System.out.println("CLEAR_TIME>>" + clearTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
