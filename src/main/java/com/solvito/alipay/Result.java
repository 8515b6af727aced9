/*
 * Parses only the resultStatus field of the pay result, splitting on semicolons. resultStatus
 * stays null for empty input or when no well-formed field is found.
 */
package com.solvito.alipay;

import android.text.TextUtils;

/**
 * Alipay's pay result "resultStatus={9000};memo={…};result={…}"; 9000 means paid.
 */
public class Result {

	public String resultStatus;

	public Result(String payResult) {
		if (TextUtils.isEmpty(payResult)) {
			return;
		}
		for (String param : payResult.split(";")) {
			if (param.startsWith("resultStatus")) {
				resultStatus = getValue(param, "resultStatus");
			}
		}
	}

	/**
	 * Example: "resultStatus={9000}" gives "9000"; the result is null when the prefix or a later
	 * closing brace is missing.
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return null;
		}
		return content.substring(start + prefix.length(), end);
	}
}
