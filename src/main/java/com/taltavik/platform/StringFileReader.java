/*
 * Reads the whole asset into a string at once, then serves lines from memory through a
 * BufferedReader.
 */
package com.taltavik.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * Reads a plain text asset line by line. Like BinaryFileReader, each line comes back ending in
 * "\n", and null marks the end.
 */
public class StringFileReader extends FileReader {

    public BufferedReader reader;

    public StringFileReader(String filename) throws IOException {
        String text = LoadResources.readAssetText(filename);
        // A null text becomes empty input, so the first readLine returns null instead of failing.
        reader = new BufferedReader(new StringReader(text == null ? "" : text));
    }

    @Override
    public String readLine() throws IOException {
        String line = reader.readLine();
        return line == null ? null : line + "\n";
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
