package com.taltavik.platform;

import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads lines from a file that has a 15-byte header followed by deflate-compressed UTF-8 text.
 */
public class BinaryFileReader extends FileReader {

	public InputStream input;
	public final int bufferSize = 10 * 1000;

	public Inflater inflater = new Inflater();
	public String pendingText = "";

	public BinaryFileReader(String filename) throws IOException {
		if (AssetsBundleManager.shouldSkipLoading(filename) == true) {
			return;
		}
		this.input = AssetsBundleManager.getFileHandle(filename).read();

		// skip the 15-byte header
		byte[] h = new byte[15];
		input.read(h);

	}

	@Override
	public void close() throws IOException {
		input.close();
	}

	@Override
	public String readLine() throws IOException, DataFormatException {

		// Inflates more data until a newline is buffered or pendingText becomes null, which marks
		// end of input.
		while (pendingText != null && pendingText.indexOf('\n') == -1) {
			fillBuffer(this.input);
		}

		if (pendingText == null) {
			return null;
		}

		int index = pendingText.indexOf('\n');
		String line = pendingText.substring(0, index);

		pendingText = pendingText.substring(pendingText.indexOf('\n') + 1);
		if (line != null) {
			// The newline removed by the split is added back, so every returned line ends in "\n".
			line += "\n";
		}
		return line;
	}

	public final void fillBuffer(InputStream in) throws IOException,
			DataFormatException {

		// Each call inflates up to bufferSize (10,000) bytes of text. Once the inflater has
		// finished, a remaining buffer that is empty or only whitespace becomes null.
		if (inflater.finished() == false) {

			if (inflater.needsInput() == true) {
				// fill the input
				byte[] buffer = new byte[bufferSize];

				in.read(buffer);
				inflater.setInput(buffer);
			}

			byte[] oby = new byte[bufferSize];

			int len = inflater.inflate(oby);
			pendingText += new String(oby, 0, len, "utf-8");
		} else if (pendingText.trim().equals("")) {
			pendingText = null;
		}
	}


}
