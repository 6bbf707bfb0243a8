package com.taltavik.newgameproject.ja4.recordingPlayer;

import com.taltavik.riextensions.remoteConfig.RemoteConfigListener;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

/**
 * Remote config state changes are accepted and ignored.
 */
class RIRecorderPlayBackView$1 implements RemoteConfigListener {
    @Override
    public void onStateChanged(RemoteConfigManager.RemoteConfigState remoteConfigState) {
    }
}
