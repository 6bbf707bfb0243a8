/*
 * Offers no cloud data: startSync calls the listener at once, on the caller's thread, with false,
 * and getCloudData returns null, so callers must handle a missing map.
 */
package com.taltavik.riextensions.cloudstore;

import java.util.Map;

/**
 * Stand-in for the cloud store: without a signed-in account (see cloudsync2.CloudSyncManager)
 * every sync ends unsuccessful and there is no cloud data.
 */
public class CloudSyncManager {

    public static void startSync(CloudSyncListener listener) {
        if (listener != null) listener.onCloudSyncComplete(false);
    }

    public static Map<String, String> getCloudData() {
        return null;
    }
}
