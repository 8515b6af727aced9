/*
 * Sends POST requests to the API over HttpURLConnection. post and postGetString only build the
 * body and content type. send adds the shared headers from setHeaders and writes a fixed-length
 * body. readReply reads the reply, disconnects and hands the text to Utils.FilterContentResult
 * before returning it. HttpClientUtil reuses setHeaders and readReply for multipart uploads.
 */
package com.solvito.tiku.util;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.config.VersionConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * POST requests to the API with the same account and version headers as HttpDownload.
 */
public class HttpUtil {

	/**
	 * Posts a form; each map holds one field as "key" and "value". Gives the reply text.
	 */
	public static String post(String url, List<HashMap<String, String>> params) throws Exception {
		StringBuilder body = new StringBuilder();
		for (HashMap<String, String> param : params) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Fields are joined with '&' in list order and a null value is sent as empty, so
			// {key=a, value=null} and {key=b, value="x y"} give "a=&b=x+y".
			String value = param.get("value");
			body.append(URLEncoder.encode(param.get("key"), "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		return send(url, body.toString().getBytes("UTF-8"),
				"application/x-www-form-urlencoded; charset=UTF-8", "UTF-8");
	}

	/**
	 * Posts a JSON text in the given charset and reads the reply in it.
	 */
	public static String postGetString(String url, String body, String charset) throws Exception {
		return send(url, body.getBytes(charset), "application/json; charset=" + charset, charset);
	}

	/**
	 * Every header is read at call time from the application's current account and version, so a
	 * new token or subject shows on the next request.
	 */
	static void setHeaders(HttpURLConnection conn) {
		conn.setRequestProperty("Token", ExamApplication.getToken());
		conn.setRequestProperty("UserAgent", "android/" + Utils.getVersionCode(ExamApplication.getInstance()));
		conn.setRequestProperty("SubjectParentId", VersionConfig.getSubjectParent() + "");
		conn.setRequestProperty("SubjectMergerId", VersionConfig.getSubjectMergerId() + "");
		conn.setRequestProperty("VersionNumber", String.valueOf(Utils.getVersionNumber(ExamApplication.getInstance())));
		conn.setRequestProperty("UserId", ExamApplication.getAccountInfo().userId + "");
		conn.setRequestProperty("SubjectId", ExamApplication.getAccountInfo().subjectId + "");
	}

	/** Reads the whole reply and lets Utils.FilterContentResult see it, as HttpDownload does. */
	static String readReply(HttpURLConnection conn, String charset) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		// The reply is decoded in the charset the caller passed, not in one the server names.
		String result = new String(bos.toByteArray(), charset);
		Utils.FilterContentResult(conn.getURL(), result);
		return result;
	}

	private static String send(String url, byte[] body, String contentType, String charset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(10000);
		setHeaders(conn);
		conn.setRequestProperty("Content-Type", contentType);
		// Fixed-length mode sends body.length as Content-Length and streams the body without
		// buffering; writing a different number of bytes fails the request.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return readReply(conn, charset);
	}
}
