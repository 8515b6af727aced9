/*
 * Builds and posts multipart/form-data bodies by hand over HttpURLConnection. A MultipartForm
 * collects the action URL, text fields and file fields in insertion order. submitForm writes every
 * text part first, then every file part, closes with the end boundary and reads the reply through
 * HttpUtil.readReply, with the same headers and reply filter as the other API calls.
 */
package com.solvito.tiku.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * multipart/form-data uploads (images, voice) with the API headers.
 */
public class HttpClientUtil {

	private static final String LINE_END = "\r\n";

	/**
	 * Non-static inner class, so a MultipartForm is created from an HttpClientUtil instance;
	 * adding a field under an existing name replaces its earlier value.
	 */
	public class MultipartForm {

		private String action;

		private Map<String, String> normalFields = new LinkedHashMap<String, String>();

		private Map<String, File> fileFields = new LinkedHashMap<String, File>();

		public void setAction(String action) {
			this.action = action;
		}

		public void addFileField(String name, File file) {
			fileFields.put(name, file);
		}

		public void addNormalField(String name, String value) {
			normalFields.put(name, value);
		}
	}

	/**
	 * Posts the form to its action URL and gives the reply text.
	 */
	public static String submitForm(MultipartForm form) throws IOException {
		// The millisecond time makes the boundary differ per call; the boundary text must not
		// appear inside any field value or file.
		String boundary = "----tiku" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(form.action).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(10000);
		HttpUtil.setHeaders(conn);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Chunked mode streams file bytes without first buffering the whole body to learn its
		// length.
		conn.setChunkedStreamingMode(0);

		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			for (Map.Entry<String, String> field : form.normalFields.entrySet()) {
				out.writeBytes("--" + boundary + LINE_END);
				out.writeBytes("Content-Disposition: form-data; name=\"" + field.getKey() + "\"" + LINE_END);
				out.writeBytes("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
				String value = field.getValue() == null ? "" : field.getValue();
				out.write(value.getBytes("UTF-8"));
				out.writeBytes(LINE_END);
			}
			for (Map.Entry<String, File> field : form.fileFields.entrySet()) {
				File file = field.getValue();
				out.writeBytes("--" + boundary + LINE_END);
				// This header is encoded as UTF-8 because writeBytes keeps only the low byte of
				// each char and would corrupt non-ASCII file names.
				out.write(("Content-Disposition: form-data; name=\"" + field.getKey() + "\"; filename=\""
						+ file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
				out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + boundary + "--" + LINE_END);
			out.flush();
		} finally {
			out.close();
		}
		return HttpUtil.readReply(conn, "UTF-8");
	}
}
