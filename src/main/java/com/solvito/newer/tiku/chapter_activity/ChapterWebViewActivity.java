/*
 * Keeps the passed records that have a handout URL, remembers the position of the one whose site
 * id matches the siteId extra, and shows it; prev and next step through the same list. show loads
 * a finished local copy when one exists and the URL otherwise, updates the counter and buttons,
 * and posts a history record on a background task each time a handout is shown, revisits included.
 */
package com.solvito.newer.tiku.chapter_activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.MediaUtil;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 看章节讲义：CCDownloadInfoList 中有讲义地址的各项可前后翻看，先显示 siteId 那一项。已下载完的显示
 * 本地文件，否则打开 handoutURL；每看一讲告诉服务器（HistoryType 2）。
 */
public class ChapterWebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;
	private TextView mTvIndex;
	private Button mBtnPrev, mBtnNext;
	private ArrayList<DownloadInfo> mList;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_chapter_webview);
		mWebView = (WebView) findViewById(R.id.chapter_webview);
		mTvIndex = (TextView) findViewById(R.id.tv_handout_index);
		mBtnPrev = (Button) findViewById(R.id.btn_handout_prev);
		mBtnNext = (Button) findViewById(R.id.btn_handout_next);
		mBtnPrev.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		mWebView.setWebViewClient(new WebViewClient());

		mList = new ArrayList<DownloadInfo>();
		ArrayList<DownloadInfo> list = getIntent().getParcelableArrayListExtra("CCDownloadInfoList");
		String siteId = getIntent().getStringExtra("siteId");
		int index = 0;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo downloadInfo = list.get(i);
				if (downloadInfo.getHandoutURL() != null && !"".equals(downloadInfo.getHandoutURL())) {
					// Compared as strings; if several entries match the last one wins, and with no
					// match the first entry is shown.
					if ((downloadInfo.getSiteId() + "").equals(siteId)) {
						index = mList.size();
					}
					mList.add(downloadInfo);
				}
			}
		}
		if (mList.size() == 0) {
			MyToast.show(this, "暂无可查看的讲义", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		show(index);
	}

	private void show(int index) {
		mIndex = index;
		DownloadInfo downloadInfo = mList.get(index);
		setTitle(downloadInfo.getName());
		File file = getLocalFile(downloadInfo.getHandoutId());
		if (file != null) {
			mWebView.loadUrl("file://" + file.getAbsolutePath());
		} else {
			mWebView.loadUrl(downloadInfo.getHandoutURL());
		}
		// The counter is one-based: index 0 of 3 entries shows 1/3.
		mTvIndex.setText((index + 1) + "/" + mList.size());
		// Disabling the buttons at the ends keeps mIndex - 1 and mIndex + 1 in onClick within
		// range.
		mBtnPrev.setEnabled(index > 0);
		mBtnNext.setEnabled(index < mList.size() - 1);
		Utils.executeTask(new SaveHistoryRunnable(downloadInfo));
	}

	/** 下载完成且文件还在时的本地文件 */
	private File getLocalFile(String handoutId) {
		DownloadInfo downloadInfo = DataSetHandout.getDownloadInfo(handoutId);
		// Only status 400 with a non-empty file is used; anything else loads the remote URL.
		if (downloadInfo != null && downloadInfo.getStatus() == 400) {
			File file = MediaUtil.createHandoutFile(handoutId);
			if (file != null && file.length() > 0) {
				return file;
			}
		}
		return null;
	}

	class SaveHistoryRunnable implements Runnable {
		DownloadInfo downloadInfo;

		public SaveHistoryRunnable(DownloadInfo downloadInfo) {
			this.downloadInfo = downloadInfo;
		}

		@Override
		public void run() {
			List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			params.add(param("ChapterCourseSiteId", downloadInfo.getSiteId() + ""));
			// The handout id is sent as the course id, and since no viewing time is measured the
			// duration is always 0.
			params.add(param("ChapterCourseId", downloadInfo.getHandoutId()));
			params.add(param("LearnDurationLen", "0"));
			params.add(param("HistoryType", "2"));
			try {
				String result = HttpUtil.post(getString(R.string.url_chapterCourse_saveUserCourseHistory), params);
				Log.v("ChapterWebViewActivity", "SaveUserCourseHistory :: " + result);
			} catch (Exception e) {
				// A failed post is only printed; the page still shows and nothing is retried.
				e.printStackTrace();
			}
		}

		/**
		 * Each parameter is a map holding key and value entries, the shape passed to HttpUtil.post
		 * here.
		 */
		private HashMap<String, String> param(String key, String value) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", key);
			map.put("value", value);
			return map;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_handout_prev:
			show(mIndex - 1);
			break;
		case R.id.btn_handout_next:
			show(mIndex + 1);
			break;
		default:
			break;
		}
	}
}
