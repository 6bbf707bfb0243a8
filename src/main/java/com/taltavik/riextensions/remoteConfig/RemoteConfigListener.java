/*
 * Chained default methods: onStateChanged passes to onRemoteConfigFetched, which passes to
 * onRemoteConfigUpdated. Overriding one level cuts off the levels below it.
 */
package com.taltavik.riextensions.remoteConfig;

/**
 * Told when the remote config changes state. RemoteConfigManager calls onStateChanged; by default
 * that passes on to onRemoteConfigFetched and then to onRemoteConfigUpdated, so a listener
 * overrides whichever of the three it knows.
 */
public interface RemoteConfigListener {

    default void onStateChanged(RemoteConfigManager.RemoteConfigState state) {
        onRemoteConfigFetched(state);
    }

    default void onRemoteConfigFetched(RemoteConfigManager.RemoteConfigState state) {
        onRemoteConfigUpdated(state);
    }

    /**
     * End of the chain; by default the state is dropped.
     */
    default void onRemoteConfigUpdated(RemoteConfigManager.RemoteConfigState state) {
    }
}
