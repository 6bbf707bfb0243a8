/*
 * Gives the backend fetch a background retry path. schedule() enqueues one unique WorkManager job
 * that needs a connected network, and doWork() posts the saved request parameters and writes the
 * JSON answer into the non-cloud preferences. cancel() removes the job. Any failure, including an
 * answer that is not valid JSON, returns retry, so WorkManager runs the job again later.
 */
package com.taltavik.riextensions;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONObject;

/**
 * Fetches the backend's response in the background after the fetch at start-up failed, and caches
 * it (marked "isFetchedByWorker") where fetchServerFeedback reads its cache, so the next start
 * can use it. Retried until the network allows it; cancelled once a fetch succeeds.
 */
public class ServerResponseFetchWorkerTask extends Worker {

    public static final String WORK_NAME = "ri_server_response_fetch";
    public static final String URL = "https://backend.example/BackendManager/BackendManager.php";

    public ServerResponseFetchWorkerTask(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void schedule(Context context, String requestParams) {
        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ServerResponseFetchWorkerTask.class)
                .setInputData(new Data.Builder().putString("requestParams", requestParams).build())
                .setConstraints(constraints)
                .addTag(WORK_NAME)
                .build();
        // REPLACE drops any job still waiting under this name, so only the newest request
        // parameters are ever fetched.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, request);
    }

    public static void cancel(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);
    }

    @Override
    public Result doWork() {
        try {
            // The added parameter marks the request as coming from the worker; a missing input
            // would be sent as "null&requestSource=fetchWorker".
            String params = getInputData().getString("requestParams") + "&requestSource=fetchWorker";
            String response = Utility.request(URL, params, "POST");
            JSONObject json = new JSONObject(response);
            // These fields let the code that reads the cache tell when the response was fetched
            // and that the worker fetched it.
            json.put("response_timestamp", System.currentTimeMillis());
            json.put("isFetchedByWorker", true);
            Context context = getApplicationContext();
            // The app's version name is stored next to the response, so the cache can be matched
            // to the version that fetched it.
            context.getSharedPreferences(Utility.NON_CLOUD_PREFS, Context.MODE_PRIVATE).edit()
                    .putString("ServerResponse", json.toString())
                    .putString("last_cached_version_name_backendmanager",
                            context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                    .apply();
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.retry();
        }
    }
}
