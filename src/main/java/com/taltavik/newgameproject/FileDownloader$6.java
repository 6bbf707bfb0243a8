package com.taltavik.newgameproject;

import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.platform.DictionaryKeyValue;

class FileDownloader$6 implements java.lang.Runnable {
    public boolean background;

    @Override
    public void run() {
        try {
            AndroidProgressDialogBox.dismiss();
        }
        catch(Exception e) {
            // A failed dismiss is not rethrown; it is reported as an analytics event tagged with
            // whether it ran in the background.
            DictionaryKeyValue params = new DictionaryKeyValue();
            params.put("isBackground", background);
            AnalyticsManager.logEvent("DissmissException", params, false);
            e.printStackTrace();
        }
    }
}
