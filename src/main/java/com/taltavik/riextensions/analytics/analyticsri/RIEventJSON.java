/*
 * Builds the JSON record for one analytics event when constructed, stamping it with the current
 * time and with session timing from RIAnalyticsAgent. In debug mode the record holds only the
 * event, session and app-version fields. Otherwise it also adds carrier, device identifier and app
 * version, which are cached in static fields shared by every instance until clearCachedValues
 * resets them, plus device model, sub-model and country. If any put fails, the exception is
 * printed and the record keeps only the fields added before the failure.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.utilities.Utility;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RIEventJSON {

    /**
     * Lazily filled only by the non-debug branch of the constructor. A null result from the lookup
     * is not cached, so the next event asks again.
     */
    public static String deviceIdentifier;
    public static String carrier;
    public static String appVersion;
    public JSONObject eventJson;
    public String eventName="";
    /**
     * Wall-clock milliseconds at construction, used to compute eventOffset.
     */
    public long eventTimestamp;
    public boolean sent = false;

    public RIEventJSON( int eventNumber, final String eventName, Map parameters) {
        this.eventName = eventName;
        this.eventTimestamp = System.currentTimeMillis();
        Date sessionDate = new Date(RIAnalyticsAgent.getSessionTimestamp());
        String sessionDateFormatted = RIAnalyticsAgent.utcDateFormat.format(sessionDate);

        JSONObject eventJson = new JSONObject();
        try {
            if (RIAnalyticsDebug.isDebugEnabled()) {
                eventJson.put("eventNum", "" + eventNumber);
                eventJson.put("eventName", eventName);
                eventJson.put("eventParameters", parametersToJson(parameters));
                eventJson.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionTimestamp());
                eventJson.put("sessionDate_UTC", "" + sessionDateFormatted);
                // All numbers are stored as strings through "" concatenation. For example, session
                // 1000 and event 4500 gives "3500".
                eventJson.put("eventOffset", "" + (eventTimestamp - RIAnalyticsAgent.getSessionTimestamp()));
                eventJson.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTimestamp());
                // The debug branch reads the app version fresh each time and does not fill the
                // appVersion cache.
                eventJson.put("appVersion", Utility.getAppVersion());

            } else {
                eventJson.put("eventNum", "" + eventNumber);
                eventJson.put("eventName", eventName);
                eventJson.put("sessionTimestamp", "" + RIAnalyticsAgent.getSessionTimestamp());
                eventJson.put("eventOffset", "" + (eventTimestamp - RIAnalyticsAgent.getSessionTimestamp()));
                eventJson.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTimestamp());
                eventJson.put("sessionDate_UTC", sessionDateFormatted);

                if (carrier == null) {
                    carrier = Utility.getCarrierName();
                }
                if (deviceIdentifier == null) {
                    deviceIdentifier = RIAnalyticsHelper.getDeviceIdentifier();
                }
                if (appVersion == null) {
                    appVersion = Utility.getAppVersion();
                }
                eventJson.put("carrier", carrier);
                eventJson.put("deviceIdentifier", deviceIdentifier);
                eventJson.put("appVersion", appVersion);
                eventJson.put("eventParameters", parametersToJson(parameters));
                eventJson.put("deviceModel", RIAnalyticsHelper.getDeviceModel());
                eventJson.put("deviceSubModel", RIAnalyticsHelper.getDeviceSubModel());
                eventJson.put("countryISO", RIAnalyticsHelper.getCountryIso());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.eventJson = eventJson;
    }


    /**
     * Forces the next non-debug event to look up carrier, device identifier and app version again.
     */
    public static void clearCachedValues()
    {
        deviceIdentifier = null;
        carrier = null;
        appVersion = null;
    }

    public JSONObject getEventJson() {
        return eventJson;
    }


    /**
     * Copies the map into a JSON object with String values. A non-String key or value throws
     * ClassCastException, which is caught and logged. The loop then stops, so only the pairs
     * copied before it remain. A null map returns an empty object.
     */
    public final JSONObject parametersToJson(Map parameters) {
        JSONObject json = new JSONObject();
        try {
            Iterator itr = parameters.keySet().iterator();
            while (itr.hasNext()) {
                String key = "" + (String) itr.next();
                // A key with a null value is stored as the text "null", because "" + (String) null
                // concatenates to "null".
                String value = "" + (String) parameters.get(key);
                json.put(key, value);
            }
        } catch (Exception e) {
            RIAnalyticsDebug.log("Error in converting parameters to json for event "+eventName,"RIAnalyticsAgent","Error");
        }
        return json;
    }

}
