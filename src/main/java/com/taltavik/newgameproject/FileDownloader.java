/*
 * Reports a multi-part download's progress to a Swing progress bar or an Android progress dialog.
 * Four pollers sum the progress of DownloadPart entries, read from either a separately supplied
 * list or the downloader's own parts. Each averages the sum by partCount, pushes the result about
 * once a second, and exits once it reaches 99 or an exception is thrown. A fifth Runnable
 * dismisses the dialog and logs an analytics event if dismissal throws. Each list must hold at
 * least partCount parts, since the pollers index up to partCount - 1.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.Utility;

import javax.swing.JProgressBar;

public class FileDownloader{
    /**
     * Both the loop bound and the divisor for every poller.
     */
    public int partCount;

    /**
     * May be null; the bar pollers then skip the display but keep polling.
     */
    public JProgressBar progressBar;

    public ArrayList parts;

    /**
     * Reads its own parts list, but takes partCount and the progress bar from the downloader.
     */
    private static class PartListProgressBarUpdater implements java.lang.Runnable {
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
                    // Polls once a second; an exception from a part lookup or the bar leaves the
                    // loop through the catch below.
                    PlatformService.sleepMillis(1000);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads its own parts list and takes only partCount from the downloader.
     */
    private static class PartListProgressDialogUpdater implements java.lang.Runnable {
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
                    // Integer division truncates, e.g. parts at 100, 100 and 99 give 299 / 3 = 99,
                    // which ends polling. A partCount of 0 throws ArithmeticException here, which
                    // the catch below turns into the end of the poller.
                    progress /= downloader.partCount;
                    // Copied into a local the anonymous Runnable can capture; the dialog gets this
                    // value later, on the UI thread.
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

    /**
     * Polls the downloader's own parts list and progress bar.
     */
    private static class ProgressBarUpdater implements java.lang.Runnable {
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
                    // With partCount 0, progress stays 0 and the loop keeps polling until an
                    // exception ends it.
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

    /**
     * Dialog counterpart of ProgressBarUpdater, reading the downloader's own parts list.
     */
    private static class ProgressDialogUpdater implements java.lang.Runnable {
        public FileDownloader downloader;

        @Override
        public void run() {
            try {
                while(true) {
                    int progress = 0;
                    for(int i = 0;i < downloader.partCount;i++) {
                        progress += ((DownloadPart)downloader.parts.get(i)).progress;
                    }
                    // A partCount of 0 throws ArithmeticException here, which ends the poller
                    // through the catch below.
                    progress /= downloader.partCount;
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

    /**
     * The background flag only goes into the analytics event sent when dismissal fails.
     */
    private static class ProgressDialogDismisser implements java.lang.Runnable {
        public boolean background;

        @Override
        public void run() {
            try {
                AndroidProgressDialogBox.dismiss();
            }
            catch(Exception e) {
                // The event carries isBackground so failed dismissals can be told apart by that
                // flag; the exception is still printed.
                DictionaryKeyValue params = new DictionaryKeyValue();
                params.put("isBackground", background);
                AnalyticsManager.logEvent("DissmissException", params, false);
                e.printStackTrace();
            }
        }
    }
}
