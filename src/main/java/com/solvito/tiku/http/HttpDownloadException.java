/*
 * A checked exception that carries only a message about a failed download.
 */
package com.solvito.tiku.http;

public class HttpDownloadException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpDownloadException(String message) {
		super(message);
	}
}
