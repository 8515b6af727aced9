// Stand-in (stubs/sdk) for the CC video (bokecc) SDK: only what the app calls; see the class comment.
package com.bokecc.sdk.mobile.exception;

/**
 * Stand-in for the CC video (bokecc) SDK: the error a download reports, with its error code.
 */
public class DreamwinException extends Exception {

	public enum ErrorCode {
		// the target file could not be written
		FILE_ERROR(1);

		private final int value;

		ErrorCode(int value) {
			this.value = value;
		}

		public int Value() {
			return value;
		}
	}

	private ErrorCode errorCode;

	public DreamwinException(ErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
