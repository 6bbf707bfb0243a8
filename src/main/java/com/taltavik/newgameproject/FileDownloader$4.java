package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

class FileDownloader$4 implements java.lang.Runnable {
    public FileDownloader downloader;

    @Override
    public void run() {
        try {
            while(true) {
                int progress = 0;
                for(int i = 0;i < downloader.partCount;i++) {
                    // Reads the downloader's own part list. Truncation makes 3 parts at 100 sum to
                    // 99, hence the threshold below.
                    progress += ((DownloadPart)downloader.parts.get(i)).progress / downloader.partCount;
                }
                if(downloader.progressBar != null) {
                    downloader.progressBar.setValue(progress);
                    downloader.progressBar.setString(progress + " %");
                }
                if(progress >= 99) break;
                PlatformService.sleepMillis(1000);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
