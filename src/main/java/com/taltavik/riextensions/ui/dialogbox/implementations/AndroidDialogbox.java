/*
 * Builds and shows a non-cancelable native alert dialog on the UI thread and keeps a shared flag
 * raised until one of its buttons is pressed. show puts up to three labels on the positive,
 * negative and neutral buttons. createListener wraps the caller's listener so that each button
 * clears the flag, closes the dialog and reports its own index.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

/**
 * A native dialog box over the game; isShowing is true while one is on screen, so the game holds
 * its own input meanwhile.
 */
public class AndroidDialogbox {

    /**
     * Volatile because it is written on the UI thread and read by the game's thread.
     */
    public static volatile boolean isShowing;

    /**
     * Shows title and message with up to three buttons; the index of the button pressed goes to
     * listener (which may be null).
     */
    public static void show(final String title, final String message, final String[] buttons, final DialogInterface.OnClickListener listener) {
        Utility.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder((Activity) ExtensionManager.hostActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(false);
                // A null or empty label array still gives one "OK" button, so the dialog can
                // always be closed; labels after the third are not shown.
                String[] labels = buttons == null || buttons.length == 0 ? new String[]{"OK"} : buttons;
                builder.setPositiveButton(labels[0], createListener(0, listener));
                if (labels.length > 1) builder.setNegativeButton(labels[1], createListener(1, listener));
                if (labels.length > 2) builder.setNeutralButton(labels[2], createListener(2, listener));
                isShowing = true;
                builder.show();
            }
        });
    }

    public static DialogInterface.OnClickListener createListener(final int index, final DialogInterface.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isShowing = false;
                dialog.dismiss();
                if (listener != null) listener.onClick(dialog, index);
            }
        };
    }
}
