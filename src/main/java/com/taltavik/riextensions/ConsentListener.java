/*
 * Callback contract for reporting whether consent was accepted or declined.
 */
package com.taltavik.riextensions;

public interface ConsentListener {
    public void onConsentAccepted();
    public void onConsentDeclined();
}
