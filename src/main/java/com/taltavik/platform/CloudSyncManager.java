/*
 * Bridges the cloud-store extension to local storage. startCloudSync registers the singleton as
 * listener. When sync completes, each downloaded key/value pair is written into Storage, local
 * preferences are merged back into the shared cloudData map, and only then is IAPManager
 * initialized.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationListener;

import com.taltavik.debug.Debug;
import com.taltavik.riextensions.cloudstore.CloudSyncListener;

import java.util.Map;

public class CloudSyncManager implements CloudSyncListener {

    public static CloudSyncManager instance;
    /**
     * Kept across callbacks, so a failed sync reuses whatever an earlier success stored here; it
     * returns early only if no sync ever succeeded.
     */
    public static Map<String, String> cloudData;

    public CloudSyncManager(){
        instance = this;
    }

    public static CloudSyncManager getInstance(){
        if(instance == null){
            instance = new CloudSyncManager();
        }
        return instance;
    }

    public static void startCloudSync(final ApplicationListener pGame)
    {
        com.taltavik.riextensions.cloudstore.CloudSyncManager.startSync(getInstance());
    }

    @Override
    public void onCloudSyncComplete(boolean pSucceeded)
    {
        try
        {

            Debug.print("onCloudSyncComplete("+pSucceeded+")");
            if (pSucceeded)
            {
                cloudData = com.taltavik.riextensions.cloudstore.CloudSyncManager.getCloudData();
            }

            if (cloudData == null) {
                Debug.print("Data object is not retrieved from extension manager");
                return;
            }

            for (String key : cloudData.keySet()) {

                Debug.print("CLOUDSYNCMANAGER: OnCloudSyncComplete Listnr");
                Storage.save(key, cloudData.get(key));

            }

            Map<String, String> localData = Storage.getPreferencesMap();

            // Local values overwrite cloud values for equal keys in this map, after the cloud
            // values were already saved to Storage.
            CloudSyncManager.cloudData.putAll(localData);

            IAPManager.initialize();

        }
        catch(Exception e)
        {
            // Any exception, including one from Storage or the merge, is logged and swallowed, and
            // IAPManager.initialize is then skipped.
            Debug.print("Cloud sync manager error updating HUD container");
        }
    }

    @Override
    public void onDataCommitComplete(boolean success)
    {
        Debug.print("onDataCommitComplete("+success+")");
    }

}
