/*
 * Checks Storage's save path against what actually reaches the preference files. Each test points
 * prefs and localPrefs at fresh files in a temporary folder. Setup also clears every static flag
 * that changes how a put behaves. Values are compared both through Storage and by opening the file
 * anew. That shows whether a value is only held in memory or has been flushed.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.newgameproject.Game;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class StorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File prefsFile, localFile;

    @Before
    public void setUp() throws Exception {
        prefsFile = new File(tmp.getRoot(), "prefs.xml");
        localFile = new File(tmp.getRoot(), "local.xml");
        Storage.prefs = new HeadlessPreferences(new FileHandle(prefsFile));
        Storage.localPrefs = new HeadlessPreferences(new FileHandle(localFile));
        Storage.localKeys = new java.util.HashSet();
        Storage.readOnly = false;
        Storage.pendingValues.clear();
        Game.deferSave = false;
    }

    @After
    public void tearDown() {
        Game.deferSave = false;
        Storage.readOnly = false;
    }

    /**
     * A new HeadlessPreferences reads the file itself, so it sees only flushed values and never
     * Storage's in-memory state.
     */
    private static String onDisk(File file, String key) {
        return new HeadlessPreferences(new FileHandle(file)).getString(key, null);
    }

    /** A value saved is read back, and is on disk for the next launch. */
    @Test
    public void savedValueReadsBackAndIsFlushed() {
        Storage.putString("levelsUnlocked", "7");
        assertEquals("7", Storage.getString("levelsUnlocked", "0"));
        assertEquals("7", onDisk(prefsFile, "levelsUnlocked"));
        assertEquals("0", Storage.getString("missing", "0"));

        Storage.remove("levelsUnlocked");
        assertEquals("0", Storage.getString("levelsUnlocked", "0"));
        // Removing a key is flushed too, not only hidden from reads.
        assertEquals(null, onDisk(prefsFile, "levelsUnlocked"));
    }

    @Test
    public void deferredSaveIsReadButFlushedOnlyLater() {
        // With deferSave on, a put is readable at once but is held back from the file until
        // flushPrefs runs.
        Game.deferSave = true;
        Storage.putString("coins", "120");
        assertEquals("120", Storage.getString("coins", "0"));
        assertEquals(null, onDisk(prefsFile, "coins"));
        assertEquals(true, Storage.pendingSave);

        // flushPrefs writes the held value and clears pendingSave, and the value still reads back
        // afterwards.
        Storage.flushPrefs();
        assertEquals("120", onDisk(prefsFile, "coins"));
        assertEquals(false, Storage.pendingSave);
        assertEquals("120", Storage.getString("coins", "0"));
    }

    @Test
    public void localKeysGoToTheLocalFileAndReadOnlyWritesNothing() {
        // A key listed in localKeys is written only to the local file, never to the shared one.
        Storage.localKeys.add("deviceOnly");
        Storage.putString("deviceOnly", "x");
        assertEquals("x", onDisk(localFile, "deviceOnly"));
        assertEquals(null, onDisk(prefsFile, "deviceOnly"));

        // In read-only mode a put changes nothing, in memory or on disk, so the read returns the
        // caller's default.
        Storage.readOnly = true;
        Storage.putString("score", "5");
        assertEquals("none", Storage.getString("score", "none"));
        assertEquals(null, onDisk(prefsFile, "score"));
    }

    /** A key kept in the local file reads back what was saved under it. */
    @Test
    public void localKeyReadsBack() {
        Storage.localKeys.add("deviceOnly");
        Storage.putString("deviceOnly", "x");
        assertEquals("x", Storage.getString("deviceOnly", "none"));
    }
}
