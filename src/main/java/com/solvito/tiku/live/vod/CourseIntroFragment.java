/*
 * The URL is stored in mUrl whether or not the view exists yet; onCreateView replays it once the
 * WebView is ready, and later calls load it directly.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvito.shuiwu.R;

/**
 * 课程介绍：课程详情页第一页，用 WebView 显示课程介绍页 (CourseIntroUrl)。
 * 地址可能在页面建好之前到达，先记下，建好后再加载。
 */
public class CourseIntroFragment extends Fragment {

	private WebView mWebView;
	private TextView mTvEmpty;
	private String mUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vod_webview, null);
		mWebView = (WebView) view.findViewById(R.id.vod_webview);
		mTvEmpty = (TextView) view.findViewById(R.id.vod_web_empty);
		// JavaScript is enabled, and a plain WebViewClient keeps followed links inside this
		// WebView instead of handing them to another app.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		if (mUrl != null) {
			loadWebUrl(mUrl);
		}
		return view;
	}

	/** 加载课程介绍页 */
	public void loadWebUrl(String url) {
		Log.v("CourseIntroFragment", "loadWebUrl :: " + url);
		mUrl = url;
		if (mWebView == null) {
			return;
		}
		// A null or empty URL swaps the WebView for the empty-state text.
		if (TextUtils.isEmpty(url)) {
			mWebView.setVisibility(View.GONE);
			mTvEmpty.setText("暂无课程介绍");
			mTvEmpty.setVisibility(View.VISIBLE);
		} else {
			mTvEmpty.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}
}
