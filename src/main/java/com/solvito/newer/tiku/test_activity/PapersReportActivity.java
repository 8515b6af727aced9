/*
 * Loads one paper's report on a worker thread and builds it into a list header plus a chapter
 * tree. loadReport builds the address with getReportURL, downloads it and passes the reply through
 * parse into a map. mHandler then either shows a retry prompt in mTvEmpty or, on success, fills
 * the header through showSummary and addCart and lists the ability changes. It also turns the
 * chapter reports into TreeElementInfo nodes with toTree for ReportTreeViewAdapter. The header
 * view is inflated once and reused on every reload, so its containers are cleared before they are
 * filled again.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.ReportTreeViewAdapter;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CapabilityReportCompareInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PapersReportInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.info.TreeElementReportExamInfo;
import com.solvito.tiku.json.PapersReportParser;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Report of one finished paper (history, IntentUtil.startPapersReportActivity): score and
 * accuracy, the answer card by section, how the abilities moved, and the report per chapter.
 * Extras: SubjectID, PaperID, UserExamPaperId (Strings), ParseMark, DisplayTitle, ExamType,
 * IsExercise; "查看解析" opens the analysis of that paper with them.
 */
public class PapersReportActivity extends BaseActivity {
	/**
	 * Message codes shared by the worker thread and mHandler.
	 */
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;
	/**
	 * ARGB colours of the answer-card cells: opaque green, red and grey.
	 */
	private static final int COLOR_RIGHT = 0xff2e9e4f;
	private static final int COLOR_WRONG = 0xffd83b3b;
	private static final int COLOR_NONE = 0xff9a9a9a;

	private ListView mListView;
	private TextView mTvEmpty;
	protected View mHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_report);
		setTitle(getIntent().getStringExtra("DisplayTitle"));
		mListView = (ListView) getContentView().findViewById(R.id.lv_report);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		// Inflated once without a parent; it is attached to the list only after the first
		// successful load.
		mHeader = LayoutInflater.from(this).inflate(R.layout.new_report_header, null);
		mHeader.findViewById(R.id.btn_report_analysis).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A copy of this screen's extras with AnalysisModle set to true, so the analysis
				// opens for the same paper and attempt.
				Bundle bundle = new Bundle(getIntent().getExtras());
				bundle.putBoolean("AnalysisModle", true);
				IntentUtil.startDisplayAnalysisActivity(PapersReportActivity.this, bundle);
			}
		});
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty or failure text starts a new load.
				loadReport();
			}
		});
		loadReport();
	}

	private void loadReport() {
		// Made visible again on each load, because a successful load hides it.
		mTvEmpty.setVisibility(View.VISIBLE);
		mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		final String url = getReportURL(getIntent().getStringExtra("SubjectID"), ExamApplication.getAccountInfo().userId,
				getIntent().getStringExtra("UserExamPaperId"));
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = parse(new HttpDownload(url).getContent());
					// A reply without the chapter tree counts as a failure, even if the summary
					// parsed.
					if (map == null || map.get("ReportExamTreeInfoListFirst") == null) {
						mHandler.sendEmptyMessage(FAILED);
					} else {
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, map));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		});
	}

	protected String getReportURL(String subjectId, int userId, String userExamPaperId) {
		// The secure code for GetPaperReport is appended after the formatted address.
		return String.format(getString(R.string.url_paper_report), subjectId, userId, userExamPaperId)
				+ Utils.buildSecureCode("GetPaperReport");
	}

	protected HashMap<String, Object> parse(String json) {
		return new PapersReportParser().parser(json);
	}

	/** Summary lines and the answer card of the paper report. */
	@SuppressWarnings("unchecked")
	protected void showSummary(HashMap<String, Object> map) {
		PapersReportInfo info = (PapersReportInfo) map.get("PapersReportInfo");
		setText(R.id.tv_report_name, info.getPaperName());
		setText(R.id.tv_report_date, info.getCreateDate());
		setText(R.id.tv_report_score, "得分 " + info.getUserScore() + " / " + info.getPaperTotalScore());
		setText(R.id.tv_report_detail, "答对 " + info.getRightAnswerQuestion() + " 题，共 " + info.getTotalCount()
				+ " 题，正确率 " + info.getRigthRatio() + "\n平均分 " + info.getAvgScore() + "，击败了 " + info.getBeatCount() + " 的考生");
		List<String> parentList = (List<String>) map.get("ParentList");
		Map<String, List<PaperAnswerCartInfo>> cartMap = (Map<String, List<PaperAnswerCartInfo>>) map.get("PaperAnswerCartMap");
		// Sections are added in ParentList order, each with the cells stored under its name in
		// PaperAnswerCartMap; a section with no entry gets only its title.
		for (int i = 0; parentList != null && i < parentList.size(); i++) {
			addCart(parentList.get(i), cartMap.get(parentList.get(i)));
		}
	}

	protected void setText(int id, String text) {
		((TextView) mHeader.findViewById(id)).setText(text);
	}

	/**
	 * One row of cells per five questions; QuestionState 1 right (green), 0 wrong (red), 2 not
	 * answered (grey).
	 */
	protected void addCart(String title, List<PaperAnswerCartInfo> cells) {
		LinearLayout cart = (LinearLayout) mHeader.findViewById(R.id.ll_report_cart);
		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = new TextView(this);
			tvTitle.setText(title);
			cart.addView(tvTitle);
		}
		LinearLayout row = null;
		for (int i = 0; cells != null && i < cells.size(); i++) {
			// A new row starts at every fifth cell, so 12 cells give rows of 5, 5 and 2; row is
			// never null when used, because index 0 always creates one.
			if (i % 5 == 0) {
				row = new LinearLayout(this);
				cart.addView(row);
			}
			TextView cell = (TextView) LayoutInflater.from(this).inflate(R.layout.new_item_answer_cart, row, false);
			// The cell shows the question's position within its section.
			cell.setText(cells.get(i).postionInItem + "");
			int state = cells.get(i).isAnswered;
			// A state of 0 gives red, 2 gives grey, and any other value gives green.
			cell.setBackgroundColor(state == 0 ? COLOR_WRONG : state == 2 ? COLOR_NONE : COLOR_RIGHT);
			row.addView(cell);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FAILED) {
				mTvEmpty.setText("报告加载失败，点击重试");
				return;
			}
			mTvEmpty.setVisibility(View.GONE);
			HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
			((LinearLayout) mHeader.findViewById(R.id.ll_report_cart)).removeAllViews();
			// The cart is emptied first because addCart only appends.
			showSummary(map);
			LinearLayout capability = (LinearLayout) mHeader.findViewById(R.id.ll_capability);
			capability.removeAllViews();
			List<CapabilityReportCompareInfo> compareList = (List<CapabilityReportCompareInfo>) map.get("capabilityReportList");
			for (int i = 0; compareList != null && i < compareList.size(); i++) {
				CapabilityReportCompareInfo compare = compareList.get(i);
				TextView tv = new TextView(PapersReportActivity.this);
				// The up arrow appears only when the star count rose; an equal count, such as 3星 →
				// 3星, also shows the down arrow.
				tv.setText(compare.getCapabilityName() + "：" + compare.getBeforeStarCount() + "星 → "
						+ compare.getCurrentStarCount() + "星" + (compare.getCurrentStarCount() > compare.getBeforeStarCount() ? "  ↑" : "  ↓"));
				capability.addView(tv);
			}
			// The ability title is hidden when no ability rows were added.
			mHeader.findViewById(R.id.tv_capability_title).setVisibility(capability.getChildCount() > 0 ? View.VISIBLE : View.GONE);
			// Adding the header only when none is present keeps reloads from adding the same view
			// twice.
			if (mListView.getHeaderViewsCount() == 0) {
				mListView.addHeaderView(mHeader);
			}
			// The top level starts at level 0 with no parent.
			List<TreeElementInfo> tree = toTree((List<TreeElementReportExamInfo>) map.get("ReportExamTreeInfoListFirst"), null, 0);
			mListView.setAdapter(new ReportTreeViewAdapter(PapersReportActivity.this, tree));
		}
	};

	/**
	 * The report tree as ReportTreeViewAdapter shows it: answered of all questions per chapter, the
	 * accuracy as stars.
	 */
	static ArrayList<TreeElementInfo> toTree(List<TreeElementReportExamInfo> list, TreeElementInfo parent, int level) {
		ArrayList<TreeElementInfo> tree = new ArrayList<TreeElementInfo>();
		for (int i = 0; list != null && i < list.size(); i++) {
			TreeElementReportExamInfo report = list.get(i);
			TreeElementInfo node = new TreeElementInfo();
			node.setExamSiteName(report.getExerciseName());
			node.setTotalQuestions(report.getTotalCount());
			node.setUserTotalQuestions(report.getAnswerCount());
			// Integer percent of answered questions that were right: 7 right of 9 answered gives
			// 700 / 9 = 77, and with none answered it is 0 instead of a division by zero.
			node.setStartCount(report.getAnswerCount() == 0 ? 0 : report.getRightQuestions() * 100 / report.getAnswerCount());
			// siteLevel is one-based, while level is zero-based.
			node.setSiteLevel(level + 1);
			node.setLevel(level);
			node.setPosition(i);
			node.setParent(parent);
			// Every node starts collapsed.
			node.setExpanded(false);
			// Children are built first with this node as their parent; a null child list yields an
			// empty one, which makes hasChild false.
			node.setChildList(toTree(report.getChildList(), node, level + 1));
			node.setHasChild(node.getChildList().size() > 0);
			tree.add(node);
		}
		return tree;
	}
}
