package com.solvito.tiku.util;

import android.app.Activity;

import com.solvito.tiku.view.MyToast;

/**
 * STAND-IN: the 小能 (Xiaoneng) customer-chat SDK that this class started cannot be had, so the
 * consult button only tells the user that the service is not available.
 */
public class XNConfig {

	public static void StartXNActivity(Activity activity) {
		// A duration of 0 is not Toast.LENGTH_LONG, so MyToast shows this as a short toast.
		MyToast.show(activity, "在线咨询暂不可用，请稍后再试", 0);
	}
}
