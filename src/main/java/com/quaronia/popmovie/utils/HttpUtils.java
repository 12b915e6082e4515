/*
 * Builds configured HttpURLConnection objects for requests and classifies response codes.
 * createConnection appends an encoded query, sets the headers and then writes any body, leaving
 * the caller to read the response.
 */
package com.quaronia.popmovie.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

@Singleton
public class HttpUtils {

	@Inject
	public HttpUtils() {
	}

	/**
	 * Opens a connection to the url with the query appended, the verb, headers and content type
	 * set, and the payload, when not null, written. A timeout of 0 waits without limit.
	 */
	public HttpURLConnection createConnection(String url, List<NameValuePair> query, String payload,
			List<Header> headers, String contentType, String verb, long timeout) throws IOException {
		StringBuilder fullUrl = new StringBuilder(url);
		if (query != null) {
			for (NameValuePair pair : query) {
				fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
						.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
		conn.setRequestMethod(verb);
		// The long timeout is cast to int milliseconds and used for both connecting and reading.
		conn.setConnectTimeout((int) timeout);
		conn.setReadTimeout((int) timeout);
		if (headers != null) {
			for (Header header : headers) {
				conn.setRequestProperty(header.getName(), header.getValue());
			}
		}
		if (contentType != null) {
			conn.setRequestProperty("Content-Type", contentType);
		}
		if (payload != null) {
			// Headers are set before this point because getOutputStream connects, after which
			// request properties can no longer be changed. setDoOutput must come first or no
			// output stream is given.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(payload.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		}
		return conn;
	}

	public static boolean isHttpSuccessful(int responseCode) {
		// Only 2xx counts as success: 204 is successful, while 304 and 404 are not.
		return responseCode >= 200 && responseCode < 300;
	}
}
