package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

class FileDownloader$3 implements java.lang.Runnable {
    public ArrayList parts;
    public FileDownloader downloader;

    @Override
    public void run() {
        try {
            while(true) {
                int progress = 0;
                for(int i = 0;i < downloader.partCount;i++) {
                    // Part progress is summed here and averaged once below the loop.
                    progress += ((DownloadPart)parts.get(i)).progress;
                }
                progress /= downloader.partCount;
                // Copied into a local so the UI runnable captures a fixed value. The dialog is
                // updated on the UI thread, not on this polling thread.
                int finalProgress = progress;
                Utility.runOnUiThread(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        AndroidProgressDialogBox.getInstance().setProgress(finalProgress);
                    }
                });
                System.out.println("Setting progress of AAndroid progress dialog " + progress);
                // Stops at 99 or above; full completion of all parts gives 100.
                if(progress >= 99) break;
                PlatformService.sleepMillis(1000);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
