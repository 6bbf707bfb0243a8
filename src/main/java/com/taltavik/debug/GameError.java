/*
 * Collects runtime error messages in a static list, prints each one to standard error with its
 * level, and passes it on for an on-screen warning. Every public method funnels into
 * showError(message, level): fail uses level 2, and the others use level 1 unless a level is
 * given.
 */
package com.taltavik.debug;

import java.util.ArrayList;

/**
 * Errors found in level data or content while the game runs. Each is logged; in debug mode it is
 * also shown on screen. None of them throws: the caller goes on after the report.
 * The level, where given, tells how serious it is (1 a content warning, higher more serious).
 */
public class GameError {

    /** The errors reported in this session, oldest first. */
    public static final ArrayList<String> errors = new ArrayList<String>();

    private static final int SHOW_MILLIS = 5000;

    public static void showError(String message) {
        showError(message, 1);
    }

    public static void showError(String message, int level) {
        errors.add(message);
        System.err.println("GameError(" + level + "): " + message);
        // The display time grows with the level: level 1 gives 5000 ms and level 2 gives 10000 ms.
        DebugScreenDisplay.showWarning(message, SHOW_MILLIS * level);
    }

    public static void show(String message) {
        showError(message, 1);
    }

    public static void report(String message) {
        showError(message, 1);
    }

    public static void report(String message, int level) {
        showError(message, level);
    }

    public static void logError(String message) {
        showError(message, 1);
    }

    public static void fail(String message) {
        showError(message, 2);
    }
}
