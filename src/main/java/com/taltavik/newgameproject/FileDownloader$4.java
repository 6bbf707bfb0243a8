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
                    // Reads the downloader's own part list. Parts are summed first and averaged
                    // afterwards, so truncation happens only once.
                    progress += ((DownloadPart)downloader.parts.get(i)).progress;
                }
                if(downloader.partCount > 0) progress /= downloader.partCount;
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
