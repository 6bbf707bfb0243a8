/*
 * Two life-cycle calls, which IAP implements with empty bodies.
 */
package com.taltavik.riextensions.interfaces.platformproviders;

/**
 * The platform's in-app purchase provider.
 */
public interface Iap {

    void onCreate();

    void init();
}
