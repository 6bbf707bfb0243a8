package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$5 implements java.lang.Runnable {
    public FileDownloader downloader;

    @Override
    public void run() {
        try {
            while(true) {
                int progress = 0;
                for(int i = 0;i < downloader.partCount;i++) {
                    progress += ((DownloadPart)downloader.parts.get(i)).progress;
                }
                progress /= downloader.partCount;
                // Copied into a local so the UI runnable captures a fixed value; the dialog update
                // runs on the UI thread.
                int finalProgress = progress;
                Utility.runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                    }
                });
                Debug.w("Setting progress of AAndroid progress dialog " + progress);
                // Stops at 99 or more; the average of all parts is truncated, so full completion
                // gives 100.
                if(progress >= 99) break;
                PlatformService.sleepMillis(1000);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
