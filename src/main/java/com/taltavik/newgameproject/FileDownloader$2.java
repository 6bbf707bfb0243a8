package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

class FileDownloader$2 implements java.lang.Runnable {
    public ArrayList parts;
    public FileDownloader downloader;

    @Override
    public void run() {
        try {
            while(true) {
                int progress = 0;
                int sum = 0;
                for(int i = 0;i < downloader.partCount;i++) {
                    // Part progress is summed before dividing, e.g. 3 parts at 50 give
                    // 150 / 3 = 50. With partCount 0 the total stays 0 and polling never ends.
                    sum += ((DownloadPart)parts.get(i)).progress;
                    progress = sum / downloader.partCount;
                }
                if(downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress);
                    downloader.progressBar.setString(progress + " %");
                }
                // Stops at 99 or more, e.g. 3 parts at
                // 100 give 100.
                if(progress >= 99) break;
                PlatformService.sleepMillis(1000);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
