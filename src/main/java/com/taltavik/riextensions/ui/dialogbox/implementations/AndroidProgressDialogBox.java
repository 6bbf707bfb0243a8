/*
 * Holds at most one horizontal progress dialog for the host activity, and shows it as soon as it
 * is built. getInstance makes it on first use and setProgress moves the bar. dismiss closes it and
 * clears instance, so the next getInstance builds and shows a fresh one.
 */
package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.ProgressDialog;

import com.taltavik.riextensions.ExtensionManager;

/**
 * A native progress dialog (0 to 100) over the game, created and shown by the first
 * getInstance() and closed by dismiss(). Both are called on the UI thread.
 */
@SuppressWarnings("deprecation")
public class AndroidProgressDialogBox {

    public static AndroidProgressDialogBox instance;

    public final ProgressDialog dialog;

    public AndroidProgressDialogBox() {
        dialog = new ProgressDialog((Activity) ExtensionManager.hostActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress values are percents: setProgress(50) fills half the bar.
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setMessage("Downloading...");
        dialog.show();
    }

    public static AndroidProgressDialogBox getInstance() {
        if (instance == null) {
            instance = new AndroidProgressDialogBox();
        }
        return instance;
    }

    public void setProgress(int progress) {
        dialog.setProgress(progress);
    }

    public static void dismiss() {
        if (instance != null) {
            instance.dialog.dismiss();
            instance = null;
        }
    }
}
