/*
 * InitProvider's implementation passes focus loss to the game-play recorder.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * Told of platform events the extensions see first.
 */
public interface PlatformInfoProvider {

    void onFocusLost();
}
