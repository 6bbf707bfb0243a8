package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;

import javax.swing.JProgressBar;

/**
 * Holds the part count, optional progress bar and part list read by the progress runnables.
 */
public class FileDownloader{
    public int partCount;

    public JProgressBar progressBar;

    public ArrayList parts;
}
