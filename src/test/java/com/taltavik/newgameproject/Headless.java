/*
 * Static helpers that prepare libGDX and the game's Storage for tests that run without a graphics
 * context. filesUnder wraps HeadlessFiles in a dynamic proxy. storageIn points both Storage
 * preference stores at fresh files in a given folder, with saving done immediately.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.backends.headless.HeadlessFileHandle;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.taltavik.platform.Storage;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashSet;

/** Test set-up: game files and player storage in a temporary folder, no GL. */
public final class Headless {
    private Headless() {
    }

    /** HeadlessFiles, with internal (asset) paths resolved under root. */
    public static Files filesUnder(final File root) {
        final Files real = new HeadlessFiles();
        // Every Files method except internal passes through to real. Internal paths are joined to
        // root and opened as absolute files, so asset lookups read from the test folder.
        return (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class},
                (proxy, m, args) -> m.getName().equals("internal")
                        ? real.absolute(new File(root, (String) args[0]).getPath())
                        : m.invoke(real, args));
    }

    /** Storage on empty preference files in dir, saved at once. */
    public static void storageIn(File dir) {
        // Turning deferral and read-only off makes each write reach the preference files at once.
        // Clearing pendingValues and localKeys drops whatever an earlier test left behind.
        Game.deferSave = false;
        Storage.readOnly = false;
        Storage.pendingValues.clear();
        Storage.localKeys = new HashSet();
        // The two stores use separate files, and a new folder per test makes both start empty.
        Storage.prefs = new HeadlessPreferences(new HeadlessFileHandle(new File(dir, "prefs.xml"), FileType.Absolute));
        Storage.localPrefs = new HeadlessPreferences(new HeadlessFileHandle(new File(dir, "local.xml"), FileType.Absolute));
    }
}
