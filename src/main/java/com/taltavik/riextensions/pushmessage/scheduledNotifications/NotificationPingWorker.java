/*
 * Posts one notification ping for WorkManager and reports the outcome. To the stored requestParams
 * it appends the URL-encoded payload, a requestSource built from its tags, the enqueue time and
 * simplifiedJSONResponse, then POSTs to the stored url with two 30000 ms timeouts. Only a JSON
 * reply whose response is ok gives success, and any other reply gives failure. An exception, such
 * as encoding a null payload, gives retry.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONObject;

public class NotificationPingWorker extends Worker {
    public NotificationPingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<NotificationPingWorker>>Starting to upload data..");
        System.out.println("<<NotificationPingWorker>>Uploading :-" + getInputData().getString("url") + getTags());

        String packageName = "com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker";
        String reqParams = "";
        String payload = getInputData().getString("payload");
        try {
            reqParams = getInputData().getString("requestParams");

            String encoded = URLEncoder.encode(payload, "utf-8");
            reqParams += ("&payload=" + encoded);
            Set<String> tags = getTags();
            // WorkManager tags each request with the worker's class name; removing it leaves only
            // the caller's tags, so tag abc gives requestSource=uploadWorker[abc].
            tags.remove(packageName);
            reqParams += "&requestSource=" + "uploadWorker" + tags;
            reqParams += "&workerScheduleTime=" + getInputData().getString("scheduleTime");
            reqParams+="&simplifiedJSONResponse=true";
            System.out.println("<<NotificationPingWorker>> Sending Request: " + reqParams);
            String response = RIAnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30000, 30000, reqParams, "POST");
            System.out.println("<<NotificationPingWorker>> Response: " + response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("response") && jsonObject.getString("response").equals("ok")) {
                        return Result.success();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            return Result.retry();
        }
        return Result.failure();
    }
}
