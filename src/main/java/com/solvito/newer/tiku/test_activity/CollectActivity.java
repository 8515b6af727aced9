/*
 * Downloads the user's collected questions on a worker thread and parses them with
 * NoteTopicParser. The map goes to mHandler on the main thread, which fills the list with a
 * NoteTreeViewAdapter. mTvEmpty serves as the loading tip, as the retry button after a failure and
 * as the empty notice. loadCollect runs on create, on each tap of mTvEmpty and when a screen
 * started with request 546 returns.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.adapter.NoteTreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.NoteTreeElementInfo;
import com.solvito.tiku.json.NoteTopicParser;
import com.solvito.tiku.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 我的收藏: the collected questions of the subject as a tree of exam sites with their counts; a site
 * shows its collected questions with the answers.
 */
public class CollectActivity extends BaseActivity {
	/**
	 * These are message codes between the download thread and mHandler; any what other than FAILED
	 * is handled as success.
	 */
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	private ListView mListView;
	private TextView mTvEmpty;
	private int mSubjectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_spacial_exam);
		String title = getIntent().getStringExtra("DisplayTitle");
		setTitle(title != null ? title : "我的收藏");
		// Falls back to the application's current subject when the caller passes no SubjectID.
		mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		mListView = (ListView) getContentView().findViewById(R.id.lv_tree);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCollect();
			}
		});
		loadCollect();
	}

	private void loadCollect() {
		// Shows the loading tip again before each request, so a retry replaces the earlier error
		// text.
		mTvEmpty.setVisibility(View.VISIBLE);
		mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		final String url = String.format(getString(R.string.url_collect_list), mSubjectID, ExamApplication.getAccountInfo().userId);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new NoteTopicParser("GetCollectResult", "CollectList")
							.parser(new HttpDownload(url).getContent());
					// A null parse result counts as a failure, so on SUCCESS handleMessage only
					// ever casts a non-null map.
					mHandler.sendMessage(mHandler.obtainMessage(map == null ? FAILED : SUCCESS, map));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FAILED) {
				mTvEmpty.setText("加载失败，点击重试");
				return;
			}
			List<NoteTreeElementInfo> list = (List<NoteTreeElementInfo>) ((HashMap<String, Object>) msg.obj).get("SpecialFirstList");
			// The notice stays visible only when the site list is empty; otherwise it is hidden,
			// so the text set next is not seen.
			mTvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
			mTvEmpty.setText("暂无收藏");
			mListView.setAdapter(new NoteTreeViewAdapter(CollectActivity.this, R.layout.new_adapter_notetopic_item,
					list, 0, "collect", mSubjectID));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any return from a request-546 screen reloads the
		// tree, whether the user finished or cancelled.
		if (requestCode == 546) {
			loadCollect();
		}
	}
}
