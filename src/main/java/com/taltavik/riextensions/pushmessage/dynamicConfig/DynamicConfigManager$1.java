package com.taltavik.riextensions.pushmessage.dynamicConfig;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.DictionaryKeyValue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests only the IAP pack from the backend and hands it to the pack listener.
 */
class DynamicConfigManager$1 implements Runnable {
    public DictionaryKeyValue extraParams;

    @Override
    public void run() {
        try {
            DictionaryKeyValue postData = Utility.getRequestParams(true);
            DictionaryKeyValue dictionaryKeyValue = this.extraParams;
            if (dictionaryKeyValue != null) {
                postData.putAll(dictionaryKeyValue);
            }
            // Added after the extra params are merged in.
            postData.put("IAPPackOnlyRequest", "true");
            String response = Utility.sendHttpRequest("https://backend.example/BackendManager/BackendManager.php", Utility.toQueryString(postData), "POST");
            Debug.log("IAPOnly Server Response " + response);
            JSONObject configJson = null;
            try {
                // An unparsable response leaves configJson null, and the listener then receives
                // null.
                configJson = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (DynamicConfigManager.getIapPackListener() != null) {
                DynamicConfigManager.getIapPackListener().onIapPackReceived(configJson != null ? configJson.getJSONObject("iap_pack") : configJson);
            }
            // The state is set to finished on both paths, so a failed request never stays pending.
            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        } catch (Exception e2) {
            DynamicConfigManager.iapOnlyRequestState = DynamicConfigManager.iapOnlyRequestStates.finished;
        }
    }
}
