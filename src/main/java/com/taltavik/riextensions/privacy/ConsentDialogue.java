/*
 * Asks for privacy consent with a two-button dialog on the UI thread that cannot be cancelled.
 * loadDialogue blocks its thread, polling every 200 ms, until ExtensionManager.initialized is
 * true. It then shows the dialog only if GDPR reports the answer as still open. The volatile
 * showing flag keeps a second dialog from opening until a button clears the flag.
 */
package com.taltavik.riextensions.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * The consent question. loadDialogue (run on its own thread at start) waits for the start-up of
 * the extensions and, when the player's consent is still open, asks it; the answer is kept and
 * the start-up that waited for it goes on (ExtensionManager.onConsentGiven).
 */
public class ConsentDialogue {

    public static final String TITLE = "Your privacy";
    public static final String MESSAGE = "We and our partners use data from this device to measure and improve the game "
            + "and to show ads. Do you agree?";

    public static volatile boolean showing;

    public static void init() {
        showing = false;
    }

    public static void loadDialogue() {
        while (!ExtensionManager.initialized) {
            Utility.sleep(200);
        }
        if (!GDPR.isConsentResolved()) {
            show();
        }
    }

    /**
     * Asks the question, also when it was answered before (the player may change the answer).
     */
    public static void show() {
        if (showing) return;
        // The flag is set before the dialog is posted to the UI thread, so calls made while the
        // dialog waits to appear return early.
        showing = true;
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Because the dialog cannot be cancelled, the back key cannot close it; only a
                // button does, and the button's listener clears showing.
                new AlertDialog.Builder((Activity) ExtensionManager.hostActivity)
                        .setTitle(TITLE)
                        .setMessage(MESSAGE)
                        .setCancelable(false)
                        .setPositiveButton("Accept", createListener(true))
                        .setNegativeButton("Decline", createListener(false))
                        .show();
            }
        });
    }

    public static DialogInterface.OnClickListener createListener(final boolean consent) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showing = false;
                // This is read before setConsent stores the answer. Only the first answer on this
                // install resumes the waiting start-up; a later changed answer is just saved.
                boolean firstAnswer = Utility.getPreference(GDPR.CONSENT_KEY, null) == null;
                GDPR.setConsent(consent);
                if (firstAnswer) {
                    ExtensionManager.onConsentGiven(ExtensionManager.hostActivity, ExtensionManager.idsDict);
                }
            }
        };
    }
}
