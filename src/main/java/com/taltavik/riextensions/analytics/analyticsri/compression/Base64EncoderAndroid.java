/*
 * Packs text for the upload's "data" field: encode turns UTF-8 text into gzip bytes and then a
 * single Base64 line, since NO_WRAP keeps line breaks out of the form value; decode undoes both
 * steps in reverse order.
 */
package com.taltavik.riextensions.analytics.analyticsri.compression;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text packed for transport: encode gzips the UTF-8 text and writes it as Base64 (no line breaks);
 * decode reverses it.
 */
public class Base64EncoderAndroid {

    public String encode(String text) throws Exception {
        return Base64.encodeToString(GzipUtils.compress(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decode(String encoded) throws Exception {
        return new String(GzipUtils.decompress(Base64.decode(encoded, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
