/*
 * InitProvider supplies InstallReferrerUtility's shared instance as this provider.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * Reads the referrer the app was installed from.
 */
public interface InstallReferrerProvider {

    void fetchReferrer();
}
