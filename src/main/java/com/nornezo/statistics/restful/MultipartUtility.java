package com.nornezo.statistics.restful;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a multipart/form-data request to a URL whose query string already carries the fields.
 * The connection is opened by the constructor; finish() closes the body and reads the answer.
 */
public class MultipartUtility {
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private final String charset;
	private HttpURLConnection httpConn;
	private OutputStream outputStream;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
		httpConn.setUseCaches(false);
		httpConn.setDoOutput(true);
		httpConn.setDoInput(true);
		httpConn.setRequestMethod("POST");
		httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		outputStream = httpConn.getOutputStream();
	}

	/**
	 * Writes the closing boundary and returns the server's reply line by line; throws when the
	 * status is not 200.
	 */
	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		outputStream.write(("--" + boundary + "--\r\n").getBytes(charset));
		outputStream.close();
		try {
			int status = httpConn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned non-OK status: " + status);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), charset));
			String line;
			while ((line = reader.readLine()) != null) {
				response.add(line);
			}
			reader.close();
		} finally {
			httpConn.disconnect();
		}
		return response;
	}
}
