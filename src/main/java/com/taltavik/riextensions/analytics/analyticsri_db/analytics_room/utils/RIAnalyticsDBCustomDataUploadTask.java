/*
 * Sends one batch of event lines to the endpoint as a form-encoded POST. send joins the lines with
 * newlines, packs them with Base64EncoderAndroid, appends the upload fields to the caller's
 * parameters and checks the JSON reply, keeping the raw reply in lastResponse. upload wraps send
 * in an RIAnalyticsDBUploadTaskResult and runs onComplete whatever the outcome, while
 * RIAnalyticsDBUploadTask calls send directly for each batch and runs onComplete once itself.
 */
package com.taltavik.riextensions.analytics.analyticsri_db.analytics_room.utils;

import android.content.Context;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

/**
 * Uploads a list of event lines (JSON, one an event) to the analytics endpoint, gzipped and
 * Base64-encoded in the "data" parameter after the request parameters. The endpoint answers
 * {"response": "ok"} when it took them. onComplete (may be null) runs after each upload.
 */
public class RIAnalyticsDBCustomDataUploadTask {

    public final Base64EncoderAndroid encoder;
    public final Context context;
    public final Runnable onComplete;
    /**
     * Holds only the latest reply, null after a failed request; callers read it as the error text.
     */
    public String lastResponse;

    public RIAnalyticsDBCustomDataUploadTask(Base64EncoderAndroid encoder, Context context, Runnable onComplete) {
        this.encoder = encoder;
        this.context = context;
        this.onComplete = onComplete;
    }

    public RIAnalyticsDBUploadTaskResult upload(List<String> eventLines, String endpoint, String initiator, String requestParams) {
        try {
            boolean delivered = send(eventLines, endpoint, initiator, requestParams);
            // Example: a delivered batch of 50 lines reports 50 events and no error; an
            // undelivered one reports 0 events and the endpoint's reply as the error.
            return new RIAnalyticsDBUploadTaskResult(delivered, delivered ? eventLines.size() : 0, delivered ? null : lastResponse);
        } catch (Exception e) {
            return new RIAnalyticsDBUploadTaskResult(false, 0, e.toString());
        } finally {
            if (onComplete != null) onComplete.run();
        }
    }

    public boolean send(List<String> eventLines, String endpoint, String initiator, String requestParams) throws Exception {
        // An empty batch counts as delivered without any request, so a caller with nothing to send
        // still succeeds.
        if (eventLines.isEmpty()) return true;
        StringBuilder data = new StringBuilder();
        for (String line : eventLines) {
            if (data.length() > 0) data.append('\n');
            data.append(line);
        }
        // requestParams is not encoded here, so it must already be form-encoded; each appended
        // field starts with '&' and its value is encoded as UTF-8.
        String request = requestParams
                + "&uploadSource=" + URLEncoder.encode(initiator, "UTF-8")
                + "&eventCount=" + eventLines.size()
                + "&compressed=true"
                + "&data=" + URLEncoder.encode(encoder.encode(data.toString()), "UTF-8");
        AppInitializeConfig config = AppInitializeConfig.getInstance();
        lastResponse = RIAnalyticsHelper.sendHttpRequest(endpoint, config.getConnectionTimeout(), config.getResponseReadTimeout(), request, "POST");
        if (lastResponse == null) return false;
        try {
            JSONObject json = new JSONObject(lastResponse);
            // Any other reply, including valid JSON without "response" equal to "ok", counts as
            // not delivered.
            return json.has("response") && json.getString("response").equals("ok");
        } catch (Exception e) {
            RIAnalyticsDebug.log("Response not valid: " + lastResponse, "RIAnalyticsDB", "Error");
            return false;
        }
    }
}
