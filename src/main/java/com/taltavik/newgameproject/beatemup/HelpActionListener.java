package com.taltavik.newgameproject.beatemup;

/**
 * Open and close callbacks for help, matched by tag.
 */
public interface HelpActionListener {
    void onHelpRequested(String tag);

    void onHelpClosed(String tag);
}
