/*
 * Shows a subject's progress report: a header with done and total question counts and a completion
 * percentage, above a tree of exam sites drawn by ReportTreeViewAdapter. loadReport fetches the
 * report on a worker thread and posts the parsed map to mHandler, which fills the header and sets
 * a new adapter on the list. The header's button starts a standard paper with request code 546,
 * and onActivityResult reloads the report when that code comes back.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.ReportTreeViewAdapter;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 能力评估报告 / 标准模考 (ExamType 5): how much of the subject is done and the proficiency per exam
 * site as a tree; "开始测评" takes a standard paper, after which the report is reloaded.
 */
public class StandardReportAcitvity extends BaseActivity {
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	private ListView mListView;
	private TextView mTvEmpty;
	private View mHeader;
	private int mSubjectID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_report);
		setTitle(getIntent().getStringExtra("DisplayTitle"));
		mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		mListView = (ListView) getContentView().findViewById(R.id.lv_report);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		// Inflated once and kept, so each reload updates the same header views.
		mHeader = LayoutInflater.from(this).inflate(R.layout.new_report_header, null);
		// The capability title is hidden; only the site-tree title is shown.
		mHeader.findViewById(R.id.tv_capability_title).setVisibility(View.GONE);
		((TextView) mHeader.findViewById(R.id.tv_report_tree_title)).setText("考点掌握");
		Button btnStart = (Button) mHeader.findViewById(R.id.btn_report_analysis);
		btnStart.setText("开始测评");
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", mSubjectID);
				// ExamType is passed on from this screen's own intent, 5 when the caller set none.
				bundle.putInt("ExamType", getIntent().getIntExtra("ExamType", 5));
				bundle.putString("ParseMark", "StandardPaperResult");
				bundle.putString("DisplayTitle", "标准模考");
				// The end page then only leads back here.
				bundle.putBoolean("IsExercise", true);
				Intent intent = new Intent(StandardReportAcitvity.this, DisplayPapersActivity.class);
				intent.putExtras(bundle);
				// Request code 546 is the one onActivityResult answers with a reload.
				startActivityForResult(intent, 546);
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadReport();
			}
		});
		loadReport();
	}

	private void loadReport() {
		// Unlike the tree screens, the loading text shows on every load, including reloads after a
		// paper.
		mTvEmpty.setVisibility(View.VISIBLE);
		mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		// Formatted on the main thread before the task starts, with subject and user id in that
		// order.
		final String url = String.format(getString(R.string.url_standard_report), mSubjectID,
				ExamApplication.getAccountInfo().userId);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new StandardReportParser().parserDownloadCapter(new HttpDownload(url).getContent(), false);
					// A null map is sent as FAILED, so the handler never reads it.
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
			// The text is already visible from loadReport, so only its words change; a report
			// shown earlier stays in the list.
			if (msg.what == FAILED) {
				mTvEmpty.setText("报告加载失败，点击重试");
				return;
			}
			mTvEmpty.setVisibility(View.GONE);
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			StandardReportInfo info = (StandardReportInfo) map.get("StandardReportInfo");
			// Without a SelectSubjectName extra the header falls back to the generic report title.
			// Completion is an integer percent: 37 done of 120 gives 3700 / 120 = 30; Math.max
			// turns a zero total into 1, giving 0%.
			String name = getIntent().getStringExtra("SelectSubjectName");
			((TextView) mHeader.findViewById(R.id.tv_report_name)).setText(name != null ? name : "能力评估报告");
			((TextView) mHeader.findViewById(R.id.tv_report_score)).setText("已做 " + info.UserTotalQuestions + " / " + info.TotalQuestions + " 题");
			((TextView) mHeader.findViewById(R.id.tv_report_detail)).setText("完成度 "
					+ info.UserTotalQuestions * 100 / Math.max(info.TotalQuestions, 1) + "%，星级为各考点的掌握程度");
			// The header is added only on the first successful load, before the first setAdapter,
			// and is not stacked again on reloads.
			if (mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(mHeader);
			}
			// Each load replaces the adapter with one built from the fresh SpecialFirstList.
			mListView.setAdapter(new ReportTreeViewAdapter(StandardReportAcitvity.this, (List<TreeElementInfo>) map.get("SpecialFirstList")));
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 546) {
			loadReport();
		}
	}
}
