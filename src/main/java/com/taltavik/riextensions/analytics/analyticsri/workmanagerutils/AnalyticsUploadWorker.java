/*
 * Runs one background upload of an analytics payload passed in the input Data. The constructor
 * publishes the payload as progress, so a reader can recover the data of a running worker. doWork
 * builds a form-encoded POST from the input, sends it and checks for a JSON "response" of "ok". It
 * then clears progress and always returns success. The outcome goes in output DATA: either the
 * uploaded payload or "Failed".
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class AnalyticsUploadWorker extends Worker {
    public boolean finished = false;

    public AnalyticsUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);


        //Publish the input data as initial progress
        Data data = new Data.Builder().putString("DATA", getInputData().getString("DATA")).build();
        setProgressAsync(data);

    }

    @Override
    public Result doWork() {
        RIAnalyticsDebug.log("Starting to upload data..", "UploadWorker");
        String responseStatus = "Failed";
        String data = getInputData().getString("DATA");

        try {
            String url = getInputData().getString("URL");
            // A null DATA throws here and falls to the outer catch, leaving responseStatus at
            // "Failed".
            RIAnalyticsDebug.log("Uploading :-" + data.getBytes().length + " Bytes Starting at " + getInputData().getString("SCHEDULE_TIME"), "UploadWorker");


            String request = getInputData().getString("REQUEST_PARAMS") + "&data=" + URLEncoder.encode(data, "UTF-8");
            Set<String> tagSet=getTags();
            // WorkManager tags each request with its worker class name. Removing it leaves only
            // the caller's tags. With a tag "ri_analytics" this appends
            // "uploadWorker[ri_analytics]", using Set.toString.
            tagSet.remove("com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.AnalyticsUploadWorker");
            request+="&requestSource=uploadWorker"+tagSet;
            request += "&requestTime=" + System.currentTimeMillis();
            request += "&scheduleTime=" + getInputData().getString("SCHEDULE_TIME");

            request += "&simplifiedJSONResponse=true";


            // Both timeouts are in milliseconds and default to 30000 when the enqueuer did not
            // supply them.
            int connectionTimeout = getInputData().getInt("CONNECTION_TIMEOUT", 30000);
            int readTimeout = getInputData().getInt("RESPONSE_READ_TIMEOUT", 30000);

            String response = RIAnalyticsHelper.sendHttpRequest(url, connectionTimeout, readTimeout, request, "POST");
            // Any response text containing "error" counts as failed before JSON parsing is tried.
            if (response == null || response.contains("error")) {
                responseStatus = "Failed";
            } else {
                //Validate JSON Response
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("response") && json.getString("response").equals("ok")) {
                        // On success the payload itself is returned, so readers of succeeded work
                        // get back the exact data that was sent.
                        responseStatus = getInputData().getString("DATA");
                    } else {
                        responseStatus = "Failed";
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                    responseStatus = "Failed";
                }
                RIAnalyticsDebug.log("Processed.." + responseStatus, "UploadWorker");
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                RIAnalyticsDebug.log("Exception in sending data...", "UploadWorker", "Error");
            }
        }
        // Empties the progress before finishing, so the payload published in the constructor is no
        // longer visible through progress.
        setProgressAsync(new Data.Builder().build());

        // The result is success even on failure; callers tell the two apart by whether DATA is
        // "Failed".
        return Result.success(new Data.Builder().putString("DATA", responseStatus + "").build());


    }

    @Override
    public void onStopped() {
        RIAnalyticsDebug.log("Worker Stopped..." + getId(), "UploadWorker", "Error");
    }


}
