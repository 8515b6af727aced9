/*
 * Shows a coupon web page inside a WebView and lets that page start a WeChat share through a
 * JavaScript bridge. onCreate binds the views, builds and loads the page URL while recording its
 * host, then configures the WebView and registers the bridge. The bridge's callback hops to the
 * main thread, drops any call unless the current page is on the recorded host, stores the share
 * fields and sends a message whose what is the page's opCode. mHandler then fetches the icon
 * bitmap on a worker thread and passes everything to ShareUtils on the UI thread. The
 * WebViewClient toggles the loading image, and on a load error it swaps the WebView for the
 * empty-data layout.
 */
package com.solvito.newer.tiku.test_activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

public class CouponAcitvity extends BaseActivity implements View.OnClickListener {

	private WebView webViewSuccess;
	private Object AndroidCallback;
	private ImageView mProgressBarLoading;
	private LinearLayout mLinearEmpty;
	private String mIconUrl;
	private String mWebUrl;
	private String mTitle;
	private String mDescripion;
	private Bitmap mShareBitp = null;
	private String mCouponHost;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_coupon);
		findViewById();
		initloadURL();
		webviewSetting();
	}

	
	
	private void findViewById() {
		webViewSuccess = (WebView) getContentView().findViewById(R.id.webView_success);
		// A fully transparent background lets the layout behind the WebView show through until the
		// page paints.
		webViewSuccess.setBackgroundColor(Color.parseColor("#00000000"));
		mProgressBarLoading = (ImageView)getContentView().findViewById(R.id.iv_loading);
		mLinearEmpty = (LinearLayout)getContentView().findViewById(R.id.data_empty_lin);
		setTitle("万题库红包");
	}

	/**
	 * Needs webViewSuccess, so findViewById must run first.
	 */
	private void initloadURL() {
		// The url_coupon resource is a format string whose two placeholders take the subject
		// parent and the registered mobile number, in that order.
		String loadingUrl = String.format(getString(R.string.url_coupon),VersionConfig.getSubjectParent(),ExamApplication.getRegMobile());
		Log.v("loadingUrl", "loadingUrl = "+loadingUrl);
		// The host is kept so isCouponPage can tell whether a later bridge call comes from this
		// page's site; until this line runs, every bridge call is rejected.
		mCouponHost = Uri.parse(loadingUrl).getHost();
		webViewSuccess.loadUrl(loadingUrl);
	}

	private void webviewSetting() {
		webViewSuccess.getSettings().setJavaScriptEnabled(true);
		webViewSuccess.getSettings().setCacheMode(2);
		webViewSuccess.getSettings().setSupportZoom(false);
		webViewSuccess.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webViewSuccess.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webViewSuccess.getSettings().setNeedInitialFocus(true);
		webViewSuccess.getSettings().setUseWideViewPort(true);
		webViewSuccess.getSettings().setLoadWithOverviewMode(true);
		webViewSuccess.requestFocus();
		webViewSuccess.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webViewSuccess.setFocusable(false);
		webViewSuccess.clearCache(true);
		webViewSuccess.setWebViewClient(new MyWebViewClient());
		webViewSuccess.setWebChromeClient(new MyWebChromeClient());

		// Exposed to page scripts; the page passes share data and the share target as opCode
		AndroidCallback = new Object() {
			@JavascriptInterface
			public void OnAndroidCallback(final int opCode, final String iconUrl, final String webUrl, final String title, final String descripion) {
				// JavascriptInterface methods are called on a WebView background thread, so the
				// work is posted to the main thread, where webViewSuccess.getUrl() may be read.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!isCouponPage(webViewSuccess.getUrl())) {
							return;
						}
						Log.v("OnAndroidCallback", "OnAndroidCallback:" + opCode + ",arguments :" + iconUrl+","+title+","+descripion+","+webUrl);
						// These fields are shared with mHandler, which reads them later when it
						// builds the share.
						mIconUrl = iconUrl;
						mTitle = title;
						mDescripion = descripion;
						mWebUrl = webUrl;
						Message msg = new Message();
						msg.what = opCode;
						mHandler.sendMessage(msg);
					}
				});
			}
		};
		// Page scripts reach the object under this global name, calling
		// CouponAcitvity.OnAndroidCallback(...).
		webViewSuccess.addJavascriptInterface(AndroidCallback, "CouponAcitvity");
	}

	/**
	 * Returns false on a null URL, on a host never recorded, or on a URL with no host, since
	 * equalsIgnoreCase(null) is false; hosts that differ only in letter case count as equal.
	 */
	private boolean isCouponPage(String url) {
		if (url == null || mCouponHost == null) {
			return false;
		}
		return mCouponHost.equalsIgnoreCase(Uri.parse(url).getHost());
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onBackTopPressed() {
		Log.v("loadingUrl", "BackTop");
		MobclickAgent.onEvent(this, "BackTop");
		this.finish();
		this.overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		Log.v("loadingUrl", "onBackPressed");
		finish();
		this.overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}
	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressBarLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgressBarLoading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mProgressBarLoading.setVisibility(View.GONE);
			// A failed load hides the WebView and shows the empty-data layout instead; nothing
			// here switches them back.
			mLinearEmpty.setVisibility(View.VISIBLE);
			webViewSuccess.setVisibility(View.GONE);
			mProgressBarLoading.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Loads the share icon off the UI thread, then shares to WeChat with msg.what as the target
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// The opCode is copied into a final local because the worker thread runs after
				// handleMessage returns, when the Message may already be recycled.
				final int flag = msg.what;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Fetching the icon from its URL happens off the UI thread.
						mShareBitp = Utils.getBitMBitmap(mIconUrl);
						CouponAcitvity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The share runs back on the UI thread, using the bitmap and the
								// most recently stored share fields.
								ShareUtils.wechatShare(flag, mWebUrl,mTitle,mDescripion, mShareBitp);
							}
						});
					}
				}).start();
		}
	};

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			MyToast.show(getApplicationContext(), message, 1);
			result.confirm();
			return true;
		}

	}

}
