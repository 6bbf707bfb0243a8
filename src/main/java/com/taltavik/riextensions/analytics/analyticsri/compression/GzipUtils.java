/*
 * In-memory gzip helpers for the Base64 encoder: compress pushes the whole array through a
 * GZIPOutputStream into a byte buffer, and decompress reads a gzip stream back out in 8 KB chunks.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip of byte arrays.
 */
public class GzipUtils {

    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(32, data.length / 2));
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close writes the gzip trailer, so the bytes must be taken only after it; read earlier
        // they would form a truncated stream.
        gzip.close();
        return out.toByteArray();
    }

    public static byte[] decompress(byte[] compressed) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed));
        // The starting capacity only guesses a 4:1 ratio; the output buffer grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 4);
        byte[] buffer = new byte[8192];
        int read;
        while ((read = gzip.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        gzip.close();
        return out.toByteArray();
    }
}
