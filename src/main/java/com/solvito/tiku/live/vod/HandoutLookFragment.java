/*
 * Shows the handout of one replay section in a WebView, taking its URL from the fragment arguments
 * each time the view is built. When the URL is null or empty, the WebView is hidden and a text
 * says the section has no handout.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvito.shuiwu.R;

/**
 * 回放播放页的“讲义”页：用 WebView 显示本节的讲义 (LectureUrl)。
 */
public class HandoutLookFragment extends Fragment {

	/**
	 * Set in onCreateView from the arguments, so it holds a value only once the view has been
	 * built.
	 */
	private String mLectureUrl;

	public HandoutLookFragment() {
	}

	/** The url is kept in the arguments, so a fragment the system makes again still has it. */
	public HandoutLookFragment(String lectureUrl) {
		Bundle args = new Bundle();
		args.putString("LectureUrl", lectureUrl);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The key must match the one the one-argument constructor writes.
		mLectureUrl = getArguments().getString("LectureUrl");
		View view = inflater.inflate(R.layout.fragment_vod_webview, null);
		WebView webView = (WebView) view.findViewById(R.id.vod_webview);
		TextView tvEmpty = (TextView) view.findViewById(R.id.vod_web_empty);
		// TextUtils.isEmpty covers both a missing argument and an empty string, and both fall to
		// the no-handout text.
		if (TextUtils.isEmpty(mLectureUrl)) {
			webView.setVisibility(View.GONE);
			tvEmpty.setText("本节暂无讲义");
			tvEmpty.setVisibility(View.VISIBLE);
		} else {
			webView.getSettings().setJavaScriptEnabled(true);
			// A plain WebViewClient keeps link clicks loading inside this WebView instead of
			// handing them to another app.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(mLectureUrl);
		}
		return view;
	}
}
