/*
 * Holds the cloud sync backend's address as one shared constant.
 */
package com.taltavik.riextensions.cloudsync2;

/**
 * Constants of the cloud sync.
 */
public class CloudSyncUtils {

    public static final String CLOUD_SYNC_URL = "https://backend.example/CloudSync/CloudSync.php";
}
