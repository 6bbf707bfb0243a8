/*
 * Reads text assets through AssetsBundleManager file handles and parses "name;value" configuration
 * files. loadKeyValueFile reads with readAssetText, which collects readChunk pieces into one
 * buffer. readFileText does the same but prefers a Gdx internal file, then a local one, over the
 * bundle handle. When cache holds a table for a file name, loadKeyValueFile returns that table
 * instead of reading the file.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LoadingTimeTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources {
    /**
     * File name to an already parsed DictionaryKeyValue; null means every call parses the file
     * again. Nothing in this class writes to it.
     */
    public static DictionaryKeyValue cache = null;

    /**
     * The leading "/" is stripped so that "/a.txt" and "a.txt" check the same handle.
     */
    public static boolean isAssetExists(String name) {
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        return AssetsBundleManager.getFileHandle(name).exists();
    }

    // Parses lines of the form "name;value", skipping "//" comments
    public static DictionaryKeyValue loadKeyValueFile(String file) {
        String fileContent;
        DictionaryKeyValue keyValue = cache;
        // On a cache miss the file is parsed again, and the new table is returned without being
        // stored in cache.
        if (keyValue == null || keyValue.get(file) == null) {
            DictionaryKeyValue properties = new DictionaryKeyValue();
            try {
                fileContent = readAssetText(file);
            } catch (IOException e) {
                Debug.log("Crash on searching for " + file);
                e.printStackTrace();
                // A failed read yields an empty table instead of an exception.
                fileContent = "";
            }
            // Removing "\r" lets CRLF files split like LF files, and the trim drops blank lines at
            // both ends.
            for (String line : Utility.splitString(fileContent.replace("\r", "").trim(), "\n")) {
                if (!line.startsWith("//")) {
                    String[] nameValue = Utility.splitBy(line, ";");
                    // Lines without ";" are skipped, and any fields after the second are ignored.
                    if (nameValue.length > 1) {
                        String propName = nameValue[0].trim();
                        String propVal = nameValue[1].trim();
                        // A trailing "//" comment after the value is cut off and the rest is
                        // trimmed.
                        if (propVal.contains("//")) {
                            propVal = Utility.splitBy(propVal, "//")[0].trim();
                        }
                        properties.put(propName, propVal);
                    }
                }
            }
            return properties;
        }
        return (DictionaryKeyValue) cache.get(file);
    }

    /**
     * Reads the whole asset in 1000-byte chunks and decodes it once with the platform default
     * charset. Returns null for files the bundle manager ignores.
     */
    public static String readAssetText(String file) throws IOException {
        // The segment is logged only on the successful return, so a failed read leaves this
        // measurement open.
        LoadingTimeTracker.miscTracker.markStart();
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        if (AssetsBundleManager.shouldIgnore(file)) {
            return null;
        }
        FileHandle handle = AssetsBundleManager.getFileHandle(file);
        Debug.logCategory("Loading..." + file, Debug.LOG_LOADING);
        // The finally block closes the stream even when a read throws.
        InputStream stream = handle.read();
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            while (true) {
                byte[] item = readChunk(stream);
                if (item == null) {
                    LoadingTimeTracker.miscTracker.logSegment(" " + file);
                    // Decoding the whole buffer at once keeps multi-byte characters intact when
                    // they fall across a 1000-byte chunk boundary.
                    return new String(result.toByteArray());
                }
                result.write(item, 0, item.length);
            }
        } finally {
            stream.close();
        }
    }

    /**
     * Backslashes become "/". An internal file wins over a local one; if neither finds
     * it, the bundle handle is used. "{}" is returned only when no handle exists.
     */
    public static String readFileText(String file) throws IOException {
        file = file.replace("\\", "/");
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        if (AssetsBundleManager.shouldIgnore(file)) {
            return null;
        }
        // The bundle handle is taken first and serves as the fallback when neither the internal
        // nor the local file exists.
        FileHandle handle = AssetsBundleManager.getFileHandle(file);
        Debug.logCategory("Loading..." + file, Debug.LOG_LOADING);
        if (Gdx.files.internal(file).exists()) {
            handle = Gdx.files.internal(file);
        } else if (Gdx.files.local(file).exists()) {
            handle = Gdx.files.local(file);
        }
        if (handle != null) {
            InputStream stream = handle.read();
            try {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                while (true) {
                    byte[] item = readChunk(stream);
                    if (item != null) {
                        result.write(item, 0, item.length);
                    } else {
                        return new String(result.toByteArray());
                    }
                }
            } finally {
                stream.close();
            }
        } else {
            System.out.print("notread");
            return "{}";
        }
    }

    /**
     * Returns the bytes read, up to 1000, in an array of exactly that length, because callers
     * write item.length bytes. It returns null when read gives -1 or 0, and callers treat that as
     * end of data.
     */
    public static byte[] readChunk(InputStream stream) throws IOException {
        byte[] contents = new byte[1000];
        int readCount = stream.read(contents, 0, 1000);
        if (readCount == 0 || readCount == -1) {
            return null;
        }
        byte[] tempResult = new byte[readCount];
        System.arraycopy(contents, 0, tempResult, 0, readCount);
        return tempResult;
    }

    /**
     * Passing false for append overwrites any existing local file.
     */
    public static void saveText(String file, String text) {
        Gdx.files.local(file).writeString(text, false);
    }

    // Other names under which callers use the members above.

    public static boolean fileExists(String name) {
        return isAssetExists(name);
    }

    public static DictionaryKeyValue loadConfigTable(String file) {
        return loadKeyValueFile(file);
    }

    public static String loadText(String file) throws IOException {
        return readAssetText(file);
    }
}
