/*
 * Sends an HTTP GET or POST with HttpURLConnection and returns the whole reply body as bytes. It
 * returns null when the status is not 200 or when anything throws. httpGet passes a null body,
 * which request treats as a GET. httpPost turns a null body into an empty string, so the call
 * still goes out as a POST with a JSON content type.
 */
package com.solvito.shuiwu.wxapi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls of the WeChat pay steps: the reply body, or null on failure.
 */
public class WeiXinUtil {

	private static final String TAG = "WeiXinUtil";

	public static byte[] httpGet(String url) {
		return request(url, null);
	}

	public static byte[] httpPost(String url, String body) {
		return request(url, body == null ? "" : body);
	}

	private static byte[] request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// The fixed length is the byte count, not the string length, because UTF-8 text
				// with non-ASCII characters has more bytes than chars.
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v(TAG, "request " + url + " status " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			in.close();
			return bos.toByteArray();
		} catch (Exception e) {
			Log.v(TAG, "request " + url + " failed: " + e.getMessage());
			return null;
		} finally {
			// The connection is disconnected on every return path, including the ones that return
			// null.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
