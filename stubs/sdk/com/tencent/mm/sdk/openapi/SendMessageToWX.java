// Stand-in (stubs/sdk) for the WeChat SDK: only what the app calls; see the class comment.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: the request that shares a message to a chat (WXSceneSession) or
 * to Moments (WXSceneTimeline).
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
