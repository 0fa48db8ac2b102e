package com.adsmogo.controller;

import android.util.Log;

import com.adsmogo.util.AdsMogoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plain HTTP GET requests of the ad library (config, counts, audience, beacons). Blocking: call
 * them off the main thread.
 */
public class AdsMogoNetWorkHelper {

	/**
	 * 10 s to connect and 10 s for each read, set separately.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * @return the body of a 200 answer (UTF-8), else null
	 */
	public String getContentByGetType(String url) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, null);
			int code = connection.getResponseCode();
			// Any other code, even another 2xx, gives null.
			if (code != HttpURLConnection.HTTP_OK) {
				Log.w(AdsMogoUtil.ADMOGO, "getContentByGetType code-->" + code + " url-->" + url);
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					body.write(buffer, 0, count);
				}
				// Decoded as UTF-8 whatever charset the answer names.
				return new String(body.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(AdsMogoUtil.ADMOGO, "getContentByGetType error url-->" + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return the status code of the answer, -1 on error
	 */
	public int getStatusCodeByGetType(String url) {
		return getStatusCodeByGetType(url, null);
	}

	/**
	 * Sends the headers with the request.
	 *
	 * @return the status code of the answer, -1 on error
	 */
	public int getStatusCodeByGetType(String url, HashMap<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = open(url, headers);
			// The body is never read; only the status counts.
			return connection.getResponseCode();
		} catch (Exception e) {
			Log.e(AdsMogoUtil.ADMOGO, "getStatusCodeByGetType error url-->" + url, e);
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private HttpURLConnection open(String url, HashMap<String, String> headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// setRequestProperty replaces any earlier value of the same header name.
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return connection;
	}
}
