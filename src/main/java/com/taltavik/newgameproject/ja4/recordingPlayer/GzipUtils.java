/*
 * Inflates a complete gzip byte array in memory, copying the inflated stream into a growing buffer
 * 256 bytes at a time, and returns null instead of throwing when reading fails or the data is not
 * valid gzip.
 */
package com.taltavik.newgameproject.ja4.recordingPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
    public static byte[] decompress(byte[] compressed) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            ByteArrayInputStream is = new ByteArrayInputStream(compressed);
            InputStream gis = new GZIPInputStream(is);

            byte[] buffer = new byte[256];
            int b;
            while ((b = gis.read(buffer)) >= 0) {
                os.write(buffer, 0, b);
            }

            return os.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must check for null, because the exception is only printed here.
            return null;
        }
    }

}
