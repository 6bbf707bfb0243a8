/*
 * Backs AnalyticsClient with libGDX local storage: text files are written, appended, overwritten,
 * checked and read relative to the app's local directory, and the platform is named from the
 * libGDX application type. readFile drains the stream through readChunk and decodes the collected
 * bytes once.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;
import com.taltavik.debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AnalyticsClientImpl implements AnalyticsClient {

	@Override
	public void writeFile(String pathExt, String data, boolean append) {
		// Gdx.files.local resolves the path in local storage; with append true the text goes after
		// the existing content.
		FileHandle file = Gdx.files.local(pathExt);
		file.writeString(data, append);
	}

	@Override
	public String readFile(String path) throws IOException {
		String normalizedPath = path;
		// A leading slash is dropped so the path stays relative, e.g. /logs/a.txt becomes
		// logs/a.txt.
		if (normalizedPath.startsWith("/")) {
			normalizedPath = normalizedPath.substring(1);
		}

		FileHandle file = Gdx.files.local(normalizedPath);
		Debug.log("Loading..." + normalizedPath);
		InputStream in = file.read();

		ByteArrayOutputStream fileText = new ByteArrayOutputStream();

		// Reads 1000-byte chunks until readChunk returns null and appends each one; the whole text
		// is decoded once with the default charset.
		try {
			while (true) {
				byte[] buf = readChunk(in);
				if (buf == null) {
					break;
				}

				fileText.write(buf, 0, buf.length);
			}
		} finally {
			in.close();
		}

		return new String(fileText.toByteArray());
	}

	public static byte[] readChunk(InputStream in) throws IOException {
		byte[] buf = new byte[1000];
		// read may return fewer than 1000 bytes; a 2500-byte stream that fills each buffer gives
		// chunks of 1000, 1000 and 500, then -1 ends the loop.
		int len = in.read(buf, 0, buf.length);
		if (len == 0 || len == -1) {
			return null;
		}

		// The copy is trimmed to len so the caller can write buf.length bytes without trailing
		// zeros.
		byte[] result = new byte[len];
		System.arraycopy(buf, 0, result, 0, len);
		return result;
	}

	@Override
	public boolean fileExists(String path) {

		String normalizedPath = path;
		if (normalizedPath.startsWith("/")) {
			normalizedPath = normalizedPath.substring(1);
		}

		FileHandle file = Gdx.files.local(normalizedPath);
		return file.exists();
	}

	@Override
	public String getPlatformName() {
		// The ApplicationType enum name lower-cased, e.g. Android gives android.
		return Gdx.app.getType().name().toLowerCase();
	}

	@Override
	public void overwriteFile(String path, String content) {
		FileHandle fi = Gdx.files.local(path);
		fi.writeString(content, false);
	}

}
