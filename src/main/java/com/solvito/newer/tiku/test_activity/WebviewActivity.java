/*
 * Loads the page from getPageUrl into a WebView with JavaScript enabled and shows a loading image
 * while it loads. The WebViewClient toggles that image on start and finish and switches to the
 * empty view on an error; a missing url goes to the empty view at once. getPageUrl and
 * getPageTitle are protected so subclasses can supply their own page, and back steps through the
 * web history before closing.
 */
package com.solvito.newer.tiku.test_activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * A web page in the app: ads (Type "Ad"), the web live room (Type "Live"), with Url and Title.
 * LuckyEventActivity and MicrocommunityActivity show their pages through it.
 */
public class WebviewActivity extends BaseActivity {
	/**
	 * Protected so subclasses can reach the view.
	 */
	protected WebView mWebView;
	private ImageView mIvLoading;
	private LinearLayout mLinearEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		mLinearEmpty = (LinearLayout) findViewById(R.id.data_empty_lin);
		setTitle(getPageTitle());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode fits the page to the screen width.
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Setting a client keeps link taps inside this WebView instead of opening a browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mIvLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mIvLoading.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				showEmpty();
			}
		});
		String url = getPageUrl();
		if (TextUtils.isEmpty(url)) {
			showEmpty();
		} else {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Hides the web view; nothing in this class shows it again.
	 */
	private void showEmpty() {
		mIvLoading.setVisibility(View.GONE);
		mWebView.setVisibility(View.GONE);
		mLinearEmpty.setVisibility(View.VISIBLE);
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("Url");
	}

	protected String getPageTitle() {
		String title = getIntent().getStringExtra("Title");
		if (!TextUtils.isEmpty(title)) {
			return title;
		}
		// Without a Title extra, Type Live gives the live title and any other type the default
		// title.
		return "Live".equals(getIntent().getStringExtra("Type")) ? "直播" : "万题库";
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			MobclickAgent.onEvent(this, "BackEvent");
			super.onBackPressed();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}
	}
}
