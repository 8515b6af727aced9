/*
 * Lists the parts of one of two tabs and starts practice on a part. onActivityCreated reads the
 * subject and selects tab 0; selectTab clears the list and calls loadParts, which fetches a site
 * tree on a worker thread and posts its top level to mHandler tagged with the tab it was made for.
 * The handler copies a matching reply into mList, the one list PartAdapter draws from. startPart
 * fills ExamApplication globals and opens the paper or the analysis screen as isJieXi decides, and
 * a 546 result reloads the parts.
 */
package com.solvito.newer.tiku.test_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 高频数据, 刷题 page (syncfragment of HighFrequencyFragmentActivity): the parts of 高频考点 or
 * 高频错题; a part is practised with ExamType 25 / 24 and HighFrequencyType = the part's id.
 */
public class HighFrequencySyncFragment extends Fragment implements View.OnClickListener {
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	private ColorButton mBtnKaoDian;
	private ColorButton mBtnCuoTi;
	private ListView mListView;
	private TextView mTvEmpty;
	private PartAdapter mAdapter;
	/**
	 * The single list behind PartAdapter; it is cleared and refilled in place, never replaced, so
	 * the adapter always reads the current parts.
	 */
	private List<TreeElementInfo> mList = new ArrayList<TreeElementInfo>();
	/** 0 高频考点, 1 高频错题 */
	private int mTab;
	private int mSubjectID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter is attached with an empty list, so rows appear as soon as a load fills
		// mList.
		View view = inflater.inflate(R.layout.new_fragment_high_frequency, container, false);
		mBtnKaoDian = (ColorButton) view.findViewById(R.id.btn_kaodian);
		mBtnCuoTi = (ColorButton) view.findViewById(R.id.btn_cuoti);
		mListView = (ListView) view.findViewById(R.id.lv_high_frequency);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		mBtnKaoDian.setOnClickListener(this);
		mBtnCuoTi.setOnClickListener(this);
		mTvEmpty.setOnClickListener(this);
		mAdapter = new PartAdapter();
		mListView.setAdapter(mAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read from the host activity's intent; selectTab(0) then starts the first load.
		mSubjectID = getActivity().getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		selectTab(0);
	}

	/** 刷题 here; the analysis page answers true. */
	protected boolean isJieXi() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The empty text doubles as the retry button for the current tab.
		switch (v.getId()) {
		case R.id.btn_kaodian:
			selectTab(0);
			break;
		case R.id.btn_cuoti:
			selectTab(1);
			break;
		case R.id.tv_empty:
			loadParts();
			break;
		}
	}

	private void selectTab(int tab) {
		mTab = tab;
		mBtnKaoDian.setTextColorResource(tab == 0 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mBtnCuoTi.setTextColorResource(tab == 1 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		// Clearing first stops the old tab's rows from showing while the new tab loads, and lets
		// the failure text appear if that load fails.
		mList.clear();
		mAdapter.notifyDataSetChanged();
		loadParts();
	}

	private void loadParts() {
		mTvEmpty.setVisibility(View.VISIBLE);
		mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		// Copied now so the reply can be matched against mTab when it arrives.
		final int tab = mTab;
		// 2: the 高频考点 parts, 6: the same parts counting the user's wrong questions.
		final String url = String.format(getString(R.string.url_site_tree), mSubjectID,
				ExamApplication.getAccountInfo().userId, tab == 0 ? 2 : 6);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> hashMap = new StandardReportParser()
							.parserDownloadCapter(new HttpDownload(url).getContent(), false);
					if (hashMap == null) {
						mHandler.sendEmptyMessage(FAILED);
					} else {
						// The tab travels in arg1 for the check in the handler.
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, tab, 0, hashMap.get("SpecialFirstList")));
					}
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
			// A reply arriving after the fragment is detached is dropped.
			if (!isAdded()) {
				return;
			}
			if (msg.what == SUCCESS) {
				// A reply for the tab left meanwhile is dropped.
				if (msg.arg1 != mTab) {
					return;
				}
				// Copies into the shared list instead of keeping the parser's list.
				mList.clear();
				mList.addAll((List<TreeElementInfo>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mTvEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
				mTvEmpty.setText("暂无数据");
			} else if (mList.size() == 0) {
				mTvEmpty.setVisibility(View.VISIBLE);
				mTvEmpty.setText("加载失败，点击重试");
			}
		}
	};

	/**
	 * Starts one part and leaves the globals the end page reads to find the next part: what is
	 * left, the part and the list of parts.
	 */
	private void startPart(TreeElementInfo part) {
		// A part counts as done when the user has done at least its total; the full total is then
		// practised again with IsReset 1. Example: 40 total and 15 done leaves 25; 40 and 40
		// leaves 40 with a reset.
		boolean over = part.TotalQuestions - part.UserTotalQuestions <= 0;
		ExamApplication.oldShengYuTiShu = part.TotalQuestions;
		ExamApplication.shengYuTiShu = over ? part.TotalQuestions : part.TotalQuestions - part.UserTotalQuestions;
		ExamApplication.currentId0 = part.getExamSiteId();
		ExamApplication.currentId = part.getExamSiteId();
		ExamApplication.tag = 0;
		// A copy of mList is stored, so later reloads here do not change the list the end page
		// walks; both globals point at the same copy.
		ExamApplication.treeElementList0 = new ArrayList<TreeElementInfo>(mList);
		ExamApplication.treeElementList = ExamApplication.treeElementList0;
		Bundle bundle = new Bundle();
		bundle.putInt("IsReset", over ? 1 : 0);
		bundle.putString("DisplayTitle", part.getExamSiteName());
		bundle.putString("ParseMark", "SpecialExercisePaperResult");
		bundle.putInt("HighFrequencyType", part.getExamSiteId());
		Intent intent;
		if (isJieXi()) {
			// For analysis the subject goes as a string and ExamType is 28 or 27; the practice
			// branch sends it as an int with 25 or 24.
			bundle.putString("SubjectID", mSubjectID + "");
			bundle.putInt("ExamType", mTab == 0 ? 28 : 27);
			bundle.putBoolean("AnalysisModle", true);
			intent = new Intent(getActivity(), DisplayAnalysisActivity.class);
		} else {
			bundle.putInt("SubjectID", mSubjectID);
			bundle.putInt("ExamType", mTab == 0 ? 25 : 24);
			intent = new Intent(getActivity(), DisplayPapersActivity.class);
		}
		intent.putExtras(bundle);
		// Started from the activity, which hands every result to its fragments.
		getActivity().startActivityForResult(intent, 546);
		getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isAdded keeps a result from reloading a fragment that is no longer attached.
		if (requestCode == 546 && isAdded()) {
			loadParts();
		}
	}

	class PartAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and reused; lines and rating are hidden only at inflation,
			// which holds because every row here hides them.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_category_item, parent, false);
				convertView.findViewById(R.id.line1).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.line2).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.rating).setVisibility(View.GONE);
			}
			// part is final so the click listener below starts the part of this row; the listener
			// is replaced whenever the view is reused. Progress is an integer percent: 15 of 40
			// gives 1500 / 40 = 37, and Math.max turns a zero total into 1, giving 0.
			final TreeElementInfo part = mList.get(position);
			((ColorImageView) convertView.findViewById(R.id.icon)).setImageRes(R.attr.new_indicator);
			((TextView) convertView.findViewById(R.id.caption)).setText(part.getExamSiteName());
			((TextView) convertView.findViewById(R.id.quantity)).setText(String.format(
					getString(R.string.tv_quantity), part.UserTotalQuestions, part.TotalQuestions));
			((ProgressBar) convertView.findViewById(R.id.progress)).setProgress(
					part.UserTotalQuestions * 100 / Math.max(part.TotalQuestions, 1));
			ColorTextView btnStart = (ColorTextView) convertView.findViewById(R.id.btn_practice);
			// The practice or analysis icon follows isJieXi, matching the screen startPart opens.
			btnStart.setDrawRight(isJieXi() ? R.attr.new_btn_analytical_normal : R.attr.new_btn_practice_normal);
			btnStart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPart(part);
				}
			});
			return convertView;
		}
	}
}
