// Stand-in (stubs/sdk) for the WeChat SDK: only what the app calls; see the class comment.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK: makes the link to the WeChat app. WeChat is not installed here,
 * so the link registers nothing, supports no API level (0), and sends no request (false): no
 * WeChat payment or share ever happens.
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
