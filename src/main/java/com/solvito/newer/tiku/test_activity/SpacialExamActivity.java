/*
 * Shows a subject's exam-site tree and lets the user choose how its nodes open. onCreate reads the
 * subject and the stored mode, wires the mode popup and the retry text, then calls loadTree.
 * loadTree fetches the tree on a worker thread and posts the parsed top level to mHandler, which
 * stamps the subject onto every node and builds a fresh TreeViewAdapter on the main thread.
 * setMode stores the choice under getModeKey and rebinds the existing adapter without a new
 * request. Subclasses override getTreeType, getDefaultTitle and getModeKey, so each tree fetches
 * its own kind and keeps its own remembered mode.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.inter.OnPopupListener;
import com.solvito.newer.tiku.tools.PopupWindowUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.adapter.TreeViewAdapter;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 专项智能: the exam-site tree of the subject in one of TreeViewAdapter's modes (0 刷题, 1 智能,
 * 2 解析), chosen from the title's mode menu and remembered. The progress is reloaded when a
 * practice returns. The other site trees (教材同步, 阅后即焚, 大数据, 提分方略) are this screen with
 * another tree.
 */
public class SpacialExamActivity extends BaseActivity {
	private static final String TAG = SpacialExamActivity.class.getSimpleName();
	/**
	 * Message codes between the worker thread and mHandler; the handler treats any code other than
	 * SUCCESS as a failure.
	 */
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	private ListView mListView;
	private TextView mTvEmpty;
	private TreeViewAdapter mTreeViewAdapter;
	private PopupWindowUtils mPopupWindowUtils;
	private int mSubjectID;
	/**
	 * Current mode, 0 to 2 as passed by the popup callbacks; it is read each time a new adapter is
	 * built after a load.
	 */
	private int mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_spacial_exam);
		String title = getIntent().getStringExtra("DisplayTitle");
		setTitle(title == null ? getDefaultTitle() : title);
		// Falls back to the application's current subject when the caller sets no SubjectID extra.
		mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		mListView = (ListView) getContentView().findViewById(R.id.lv_tree);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		// Tapping the empty text retries the load, whether it currently shows loading, no data or
		// a failure.
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadTree();
			}
		});
		// Read before the popup is built so RefreshState can mark the stored mode; 0 when nothing
		// was saved yet.
		mMode = MySharedPreferences.getMySharedPreferences(this).getIntValue(getModeKey(), 0);
		mPopupWindowUtils = new PopupWindowUtils(this, new OnPopupListener() {
			@Override
			public void onShuaTi() {
				super.onShuaTi();
				setMode(0);
			}

			@Override
			public void onZhiNeng() {
				super.onZhiNeng();
				setMode(1);
			}

			@Override
			public void onJieXi() {
				super.onJieXi();
				setMode(2);
			}
		});
		mPopupWindowUtils.RefreshState(mMode);
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setText("模式");
		getbtn_right().setDrawRight(R.attr.new_arrow_down);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SpacialExamActivity.this, "V3_SpacialExam_model");
				// The same button both opens and closes the popup.
				if (mPopupWindowUtils.isShowing()) {
					mPopupWindowUtils.dismiss();
				} else {
					mPopupWindowUtils.PopupWindowShow(getbtn_right());
				}
			}
		});
		loadTree();
	}

	/** Kind of site tree asked from the server (url_site_tree). */
	protected int getTreeType() {
		return 0;
	}

	protected String getDefaultTitle() {
		return "专项智能";
	}

	protected String getModeKey() {
		return "ZHUANXIANG_Index";
	}

	/**
	 * The choice is persisted first so it survives restarts; if no tree has loaded yet only the
	 * field changes, and the next load's adapter picks it up.
	 */
	private void setMode(int mode) {
		mMode = mode;
		MySharedPreferences.getMySharedPreferences(this).setIntValue(getModeKey(), mode);
		if (mTreeViewAdapter != null) {
			// Reuses the adapter's current list, so switching mode needs no request.
			mTreeViewAdapter.setList(mTreeViewAdapter.treeElementList, mode);
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	private void loadTree() {
		// The loading text is shown only for the first load; reloads after a practice keep the old
		// tree visible until the new one arrives.
		if (mTreeViewAdapter == null) {
			mTvEmpty.setVisibility(View.VISIBLE);
			mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		}
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// The template is filled in order with subject, user id and tree kind.
				String url = String.format(getString(R.string.url_site_tree), mSubjectID,
						ExamApplication.getAccountInfo().userId, getTreeType());
				try {
					String json = new HttpDownload(url).getContent();
					HashMap<String, Object> hashMap = new StandardReportParser().parserDownloadCapter(json, false);
					// A null map from the parser counts as a failure, like an exception.
					if (hashMap == null) {
						mHandler.sendEmptyMessage(FAILED);
					} else {
						// Only the SpecialFirstList entry goes to the handler, as the top level of
						// the tree.
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, hashMap.get("SpecialFirstList")));
					}
				} catch (Exception e) {
					Log.v(TAG, "tree failed: " + url);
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
			if (msg.what == SUCCESS) {
				List<TreeElementInfo> list = (List<TreeElementInfo>) msg.obj;
				// Runs before the adapter is built, so nodes at every level carry the subject id.
				setSubject(list);
				// With an empty list the text stays visible as a no-data notice; otherwise it is
				// hidden.
				mTvEmpty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
				mTvEmpty.setText("暂无数据");
				// A new adapter is made on each successful load, with the mode current at that
				// moment.
				mTreeViewAdapter = new TreeViewAdapter(SpacialExamActivity.this, R.layout.adapter_category_item, list, true, mMode);
				mListView.setAdapter(mTreeViewAdapter);
			} else if (mTreeViewAdapter == null) {
				mTvEmpty.setVisibility(View.VISIBLE);
				mTvEmpty.setText("加载失败，点击重试");
			}
		}
	};

	/** TreeViewAdapter starts a node with its SubjectId: the nodes belong to this subject. */
	private void setSubject(List<TreeElementInfo> list) {
		// Recurses into each node's child list; the null check in the loop condition ends the
		// recursion at nodes without a child list.
		for (int i = 0; list != null && i < list.size(); i++) {
			list.get(i).setSubjectId(mSubjectID);
			setSubject(list.get(i).getChildList());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A practice or analysis (546) or a purchase (273) changed the progress shown.
		if (requestCode == 546 || requestCode == 273) {
			loadTree();
		}
	}
}
