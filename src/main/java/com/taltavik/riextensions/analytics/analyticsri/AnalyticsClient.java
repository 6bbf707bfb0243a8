/*
 * Covers the game's file storage: writeFile appends or replaces depending on its flag,
 * overwriteFile always replaces, and only readFile declares IOException.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.io.IOException;

/**
 * The file access and platform name the RI analytics agent gets from the game.
 */
public interface AnalyticsClient {

    void writeFile(String path, String data, boolean append);

    String readFile(String path) throws IOException;

    boolean fileExists(String path);

    String getPlatformName();

    void overwriteFile(String path, String content);
}
