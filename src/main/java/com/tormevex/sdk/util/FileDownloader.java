/*
 * Streams a URL's content into the given file through a plain URLConnection, 1 KB at a time. It
 * returns true once the stream ends and false on any IOException. DOWNLOAD_DIR is computed once at
 * class load from the external storage root.
 */
package com.tormevex.sdk.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownloader {
	public static final String DOWNLOAD_DIR = Environment
			.getExternalStorageDirectory().toString()
			+ File.separator + "TormeVexVideo/";

	public static boolean downloadFile(File to, String url) {
		InputStream input = null;
		OutputStream output = null;
		try {
			URL u = new URL(url);
			URLConnection conn = u.openConnection();
			conn.connect();

			input = new BufferedInputStream(conn.getInputStream());
			output = new FileOutputStream(to);

			byte data[] = new byte[1024];
			long total = 0;
			int count = 0;

			boolean isCanceled = false;
			// read returns -1 only at end of stream, and a read may fill fewer than 1024 bytes, so
			// only count bytes are written.
			while ((count = input.read(data)) != -1) {
				total += count;

				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			return !isCanceled;
		} catch (IOException e) {
			e.printStackTrace();
			// a partial file would be taken for a finished download
			if (output != null) {
				to.delete();
			}
		} finally {
			// On success this closes both streams a second time, which has no effect on already
			// closed streams.
			try {
				if (output != null) output.close();
				if (input != null) input.close();
			} catch (IOException e) {
			}
		}

		return false;
	}
}
