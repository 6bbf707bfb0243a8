package com.taltavik.newgameproject.beatemup;

/**
 * Help callbacks, matched by tag: a help entry was selected, and its action should be performed.
 */
public interface HelpActionListener {
    void onHelpRequested(String tag);

    void onHelpSelected(String tag);
}
