/*
 * Sends one POST per call with 30 second connect and read timeouts, encoding the body and decoding
 * the reply with the caller's charset. Any IOException is rethrown as an IllegalStateException, so
 * callers deal with a runtime exception and not a checked one. The connection is disconnected on
 * every path.
 */
package com.peltadex.android.horizoncalllibrary.encryption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The key server's HTTP client: POSTs a JSON body and returns the reply body as text (the error
 * body for a non-2xx status, so the caller can read its StatusCode and Message).
 */
public class HttpRequestClient {

	/**
	 * In milliseconds, used for both the connect and the read timeout.
	 */
	private static final int timeout = 30000;

	public String postRequest(String url, String body, String charset) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Accept", "application/json");
			connection.setRequestProperty("Content-Type", "application/json; charset=" + charset);

			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(charset));
			out.close();

			int status = connection.getResponseCode();
			// Only a status of 400 or more switches to the error stream; every lower status reads
			// the normal stream.
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				// The error stream can be null when the server sent no body, and then an empty
				// string is returned.
				return "";
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
			StringBuilder response = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine drops the line breaks, so a reply of several lines comes back joined
				// into one.
				response.append(line);
			}
			reader.close();
			return response.toString();
		} catch (IOException e) {
			throw new IllegalStateException("Key server request failed: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
