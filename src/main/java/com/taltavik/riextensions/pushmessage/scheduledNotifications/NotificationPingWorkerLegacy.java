/*
 * Posts one legacy notification ping to the stored url with two 30000 ms timeouts. It adds the
 * encoded payload, a requestSource from its tags, the enqueue time and the fixed eventName
 * notificationImpressionLegacy. The reply is only printed: any request that completes counts as
 * success, and an exception gives failure, so this work is never retried.
 */
package com.taltavik.riextensions.pushmessage.scheduledNotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;

import java.net.URLEncoder;
import java.util.Set;

public class NotificationPingWorkerLegacy extends Worker {
    public NotificationPingWorkerLegacy(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        System.out.println("<<ALARM>>Starting to upload data..");
        System.out.println("<<ALARM>>Uploading :-" + getInputData().getString("url"));

        String packageName = "com.taltavik.riextensions.utilities.scheduledNotifications.NotificationPingWorker";
        String reqParams = "";
        String payload = getInputData().getString("payload");
        try {

            reqParams = getInputData().getString("requestParams");

            String encoded = URLEncoder.encode(payload,"utf-8");
            reqParams+=("&payload="+encoded);
            Set<String> tags = getTags();
            // The tags left after removing this string are appended in Set form, brackets
            // included.
            tags.remove(packageName);
            reqParams+="&requestSource="+"uploadWorker"+tags;
            reqParams+="&workerScheduleTime="+getInputData().getString("scheduleTime");
            reqParams+="&eventName="+"notificationImpressionLegacy";
            System.out.println("<<ALARM>> Sending Request: "+reqParams);
            String response = RIAnalyticsHelper.sendHttpRequest(getInputData().getString("url"), 30000,30000,reqParams,"POST");
            System.out.println("<<ALARM>> Response: "+response);

        }
        catch (Exception e)
        {
            return Result.failure();
        }
        return Result.success();
    }
}
