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
	/**
	 * Only a test may set it: run inside the next pay call with the order text, standing for what
	 * happens while the user pays (the provider notifying the merchant's server). Used once.
	 */
	public static java.util.function.Consumer<String> whilePaying;

	public PayTask(Activity activity) {
	}

	/**
	 * Unlike the real pay, shows no Alipay screen and contacts nobody.
	 */
	public String pay(String orderInfo) {
		String status = nextResultStatus;
		nextResultStatus = null;
		java.util.function.Consumer<String> paying = whilePaying;
		whilePaying = null;
		if (paying != null) {
			paying.accept(orderInfo);
		}
		if (status == null) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
	}
}
