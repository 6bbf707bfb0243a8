/*
 * One-method callback that receives the referrer and the server's response text.
 */
package com.taltavik.riextensions.InstallReferrer;

/**
 * Told the fulfillment server's answer to a referral install.
 */
public interface InstallReferrerListener {

    void onResponse(String referrer, String response);
}
