/*
 * Holds the label of one button passed to GameClientInterface.showDialogBox.
 */
package com.taltavik.ext_gamemanager;

/**
 * One button of a dialog box shown for the extensions: the label on the button.
 */
public class DialogBoxButtonInfo {
    public String label;

    public DialogBoxButtonInfo(String label) {
        this.label = label;
    }
}
