// Stand-in (stubs/sdk) for the WeChat SDK: only what the app calls; see the class comment.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: the link to the WeChat app. See WXAPIFactory: WeChat is never
 * installed here.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
