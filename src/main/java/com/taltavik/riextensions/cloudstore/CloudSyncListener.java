/*
 * Implemented by callers of CloudSyncManager.startSync, which calls onCloudSyncComplete
 * synchronously.
 */
package com.taltavik.riextensions.cloudstore;

/**
 * Told when a cloud sync or a commit of data to the cloud ends.
 */
public interface CloudSyncListener {

    void onCloudSyncComplete(boolean succeeded);

    void onDataCommitComplete(boolean success);
}
