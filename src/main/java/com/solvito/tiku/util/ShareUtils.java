/*
 * Shares a web page to WeChat. share asks the user to choose friends or moments and passes the
 * stored url, title, text and bitmap to wechatShare. wechatShare registers the app with the SDK
 * and stops with a toast when WeChat is not installed. Otherwise it sends a web-page message with
 * a 100x100 thumbnail.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.solvito.alipay.Keys;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.tiku.view.MyToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a web page to WeChat friends (flag 0) or moments (flag 1).
 */
public class ShareUtils {

	private static final int THUMB_SIZE = 100;

	private Activity mActivity;
	private String mText;
	private Bitmap mBitmap;
	private String mUrl;
	private String mTitle;

	/** The last argument is false at every caller (a web-page share), so it is not kept. */
	public ShareUtils(Activity activity, String text, Bitmap bitmap, String url, String title, boolean b) {
		this.mActivity = activity;
		this.mText = text;
		this.mBitmap = bitmap;
		this.mUrl = url;
		this.mTitle = title;
	}

	/** Lets the user pick friends or moments, then shares. */
	public void share() {
		new AlertDialog.Builder(mActivity)
				.setTitle("分享到")
				.setItems(new String[] { "微信好友", "微信朋友圈" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the list index, 0 for friends and 1 for moments, matching
						// wechatShare's flag.
						wechatShare(which, mUrl, mTitle, mText, mBitmap);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * Static and tied to no Activity: the SDK and the toast get the application context.
	 */
	public static void wechatShare(int flag, String url, String title, String description, Bitmap bitmap) {
		Context context = ExamApplication.getInstance();
		IWXAPI api = WXAPIFactory.createWXAPI(context, Keys.APP_ID);
		api.registerApp(Keys.APP_ID);
		if (!api.isWXAppInstalled()) {
			MyToast.show(context, "您还没有安装微信，无法分享", 0);
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject(url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		if (bitmap != null) {
			// The thumbnail is scaled to a 100x100 square whatever the bitmap's aspect ratio, so
			// non-square pictures are stretched.
			msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time makes the transaction label differ between requests.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any flag other than 0 goes to moments.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
