/*
 * Performs a blocking GET and returns the whole body as bytes, so callers run it off the main
 * thread.
 */
package com.nornezo.vast.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the body of a GET; any answer other than 200 is an IOException.
 */
public class HttpUtil {
	public static byte[] get(String url) throws IOException {
		// The url is trimmed of outer spaces; ten-second timeouts bound the connect and each read.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.trim()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream, and the loop also ends on 0.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// disconnect runs in finally, so it also runs when the status check throws.
			conn.disconnect();
		}
	}
}
