package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's ad provider, as InitProvider gives it to ExtensionManager.
 */
public interface Ads {
}
