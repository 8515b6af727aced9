// Stand-in (stubs/sdk) for the WeChat SDK: only what the app calls; see the class comment.
package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK: a request the app hands to WeChat (pay, share).
 */
public abstract class BaseReq {
	public String transaction;
}
