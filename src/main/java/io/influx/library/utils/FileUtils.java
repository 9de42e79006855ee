package io.influx.library.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

	/**
	 * Reads stream to its end as UTF-8 text; closes it when close is true.
	 */
	public static String readStringFromInputStream(InputStream stream, boolean close) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Decoding after the last read keeps multi-byte characters intact when they straddle
			// two 4096-byte reads.
			return out.toString("UTF-8");
		} finally {
			// With close true the stream is closed even when reading throws.
			if (close) {
				stream.close();
			}
		}
	}

}
