/*
 * Callback that receives the pack as a JSONObject; implementations must handle null.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import org.json.JSONObject;

/**
 * Told the backend's "iap_pack" (null when there is none).
 */
public interface IAPPackListener {

    void onIapPackReceived(JSONObject iapPack);
}
