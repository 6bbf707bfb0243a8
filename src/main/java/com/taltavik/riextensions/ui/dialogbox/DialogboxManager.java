/*
 * Turns a backend dialog description into a native dialog box, and sends the pressed button's
 * action to PushMessageManager. processDialog lets each signature through only once, using a
 * preference, and then calls showDialogbox. showDialogbox builds the labels and passes them to
 * AndroidDialogbox together with a listener, which gets back the index of the pressed button.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Utility;

import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the dialog boxes the backend sends: {"title", "message", "buttons": [{"text", "action"}]}.
 * A button's action is handled like a push message action.
 */
public class DialogboxManager {

    /**
     * Shows a dialog of the backend's response once per signature.
     */
    public static void processDialog(JSONObject dialogJson) throws Exception {
        // If "signature" is missing, getString throws, and the exception leaves processDialog
        // before anything is saved or shown.
        String key = "dialog_shown_" + dialogJson.getString("signature");
        if (Utility.getPreference(key, null) != null) return;
        // The key is saved before the dialog is shown, so the signature counts as shown even if a
        // later step fails.
        Utility.savePreference(key, "" + System.currentTimeMillis());
        showDialogbox(dialogJson.has("dialogbox") ? dialogJson.getJSONObject("dialogbox") : dialogJson);
    }

    public static void showDialogbox(final JSONObject json) {
        final JSONArray buttons = json.optJSONArray("buttons");
        String[] labels = new String[buttons == null ? 0 : buttons.length()];
        for (int i = 0; i < labels.length; i++) {
            JSONObject button = buttons.optJSONObject(i);
            // An entry may be an object with "text" or a plain string: ["Later", {"text":"Go"}]
            // gives the labels Later and Go.
            labels[i] = button != null ? button.optString("text", "OK") : buttons.optString(i, "OK");
        }
        AndroidDialogbox.show(json.optString("title", ""), json.optString("message", ""), labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index that AndroidDialogbox.createListener reports (0, 1 or 2), so
                // it matches the entry's position in buttons.
                JSONObject button = buttons == null ? null : buttons.optJSONObject(which);
                if (button != null && button.has("action")) {
                    PushMessageManager.performAction(button.optJSONObject("action"), false);
                }
            }
        });
    }
}
