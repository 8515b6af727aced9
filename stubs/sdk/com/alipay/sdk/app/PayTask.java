// Stand-in (stubs/sdk) for the Alipay SDK: only what the app calls; see the class comment.
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK: a payment that is never made. pay answers the result text
 * "resultStatus={6001};memo={...};result={}" (6001: the user cancelled). Only a test may set
 * nextResultStatus (e.g. "9000", paid) for the next pay call; it is used once.
 */
public class PayTask {
	public static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		String status = nextResultStatus;
		nextResultStatus = null;
		if (status == null) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
