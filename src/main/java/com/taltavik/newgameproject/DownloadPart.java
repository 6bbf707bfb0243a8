package com.taltavik.newgameproject;

/**
 * One part of a split download, as read by the FileDownloader progress runnables.
 */
public class DownloadPart {
    /** Percent of this part downloaded, 0 to 100. */
    public int progress;
}
