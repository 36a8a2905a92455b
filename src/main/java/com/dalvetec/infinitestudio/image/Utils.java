package com.dalvetec.infinitestudio.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies everything left in is to os; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		// Reads in 8 KB chunks and blocks until the stream ends.
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
	}
}
