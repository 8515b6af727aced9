/*
 * Reads two intent extras, a title and a URL, and either loads the URL in a WebView or, when it is
 * null or empty, hides the WebView and shows the empty-state text.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 查看回放讲义：标题为节名 (Tittle)，WebView 打开讲义地址 (HandloutUrl)。
 */
public class HandoutLookActivity extends BaseActivity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.fragment_vod_webview);
		setTitle(getIntent().getStringExtra("Tittle"));
		mWebView = (WebView) findViewById(R.id.vod_webview);
		String url = getIntent().getStringExtra("HandloutUrl");
		if (TextUtils.isEmpty(url)) {
			mWebView.setVisibility(View.GONE);
			TextView tvEmpty = (TextView) findViewById(R.id.vod_web_empty);
			tvEmpty.setText("本节暂无讲义");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			// JavaScript and the in-view client are set up only in the branch that loads a page.
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setWebViewClient(new WebViewClient());
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's page history; only at its first page does it log the back
		// event and close with the slide-out animation.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			MobclickAgent.onEvent(this, "BackEvent");
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}
	}
}
