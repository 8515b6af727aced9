/*
 * Gets the paper in one of two ways. After a practice it takes the map and list that the practice
 * screen left in StaticMemberUtils. Otherwise it downloads and parses the paper on a worker
 * thread, and mHandler builds the sectioned list with DisplayPapersActivity.addSections. showPaper
 * stores that list and map back in StaticMemberUtils, builds the pages for DisplayPaperAdapter and
 * adds the end fragment into fl_end. onPageShown records viewed questions in self-study and swaps
 * in the end page on the last page. releasePaper clears the shared cache only while that cache
 * still holds this screen's list.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.DisplayPaperAdapter;
import com.solvito.shuiwu.R;
import com.solvito.tiku.fragment.JieXiRightFragment;
import com.solvito.tiku.fragment.MyFragment;
import com.solvito.tiku.fragment.RightFragment;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.json.PaperSiteInfoParser;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The analysis of a paper: one page per question with its answer and analysis, the answer card,
 * and then the end page (RightFragment after a practice, JieXiRightFragment in self-study).
 * After a practice the paper is the one the practice screen left in StaticMemberUtils; otherwise
 * it is loaded.
 */
public class DisplayAnalysisActivity extends BaseFragmentActivity {
	private static final String TAG = DisplayAnalysisActivity.class.getSimpleName();
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;

	public ViewPager mViewPager;
	private View mEndLayout;
	private TextView mTvEmpty;
	private MyDialog mMyDialog;
	private MyFragment mEndFragment;

	private int mExamType;
	private String mParseMark;
	private String mSubjectID;
	private int mSiteId;
	private String mPaperID;
	private int mIsReset;

	private HashMap<String, Object> mPaperMap;
	private List<PaperXiaoTiInfo> mAllList;
	private List<PaperXiaoTiInfo> mPageList;
	/**
	 * Set in onDestroy so that a load finishing after the screen is gone touches no views and no
	 * dialog.
	 */
	private boolean mDestroyed;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_display_analysis);
		Bundle bundle = getIntent().getExtras();
		mExamType = bundle.getInt("ExamType");
		mParseMark = bundle.getString("ParseMark");
		mSubjectID = bundle.getString("SubjectID");
		// SubjectID comes as a String from the practice screen or as an int from other callers;
		// the int is read only when no String is present.
		if (mSubjectID == null) {
			mSubjectID = bundle.getInt("SubjectID", ExamApplication.getSubjectID()) + "";
		}
		String siteId = bundle.getString("ExamSiteId");
		// For these two types, the site part of the URL comes from HighFrequencyType. Otherwise
		// ExamSiteId is a String, and mSiteId stays 0 when it is missing or empty.
		if (mExamType == 27 || mExamType == 28) {
			mSiteId = bundle.getInt("HighFrequencyType");
		} else if (!TextUtils.isEmpty(siteId)) {
			mSiteId = Integer.parseInt(siteId);
		}
		mPaperID = bundle.getString("PaperID");
		mIsReset = bundle.getInt("IsReset", 0);
		setTitle(bundle.getString("DisplayTitle"));

		mViewPager = (ViewPager) getContentView().findViewById(R.id.vp_analysis);
		mEndLayout = getContentView().findViewById(R.id.fl_end);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPaper();
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("解析加载中...");
		// The button stays hidden until showPaper runs, because its listener indexes mPageList,
		// which is null before then.
		getbtn_right().setVisibility(View.GONE);
		getbtn_right().setText("答题卡");
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
				// Index size - 2 is the answer card, because the end placeholder is always last
				// and the card sits just before it.
				mViewPager.setCurrentItem(mPageList.size() - 2);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageShown(position);
			}
		});
		if (bundle.getBoolean("FromPractice", false)) {
			// No download happens here: the practice screen has just handed over its map and list.
			showPaper((HashMap<String, Object>) StaticMemberUtils.getPaperMap(), StaticMemberUtils.getPaperXiaoTiInfoList());
		} else {
			loadPaper();
		}
	}

	private void loadPaper() {
		mTvEmpty.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				PaperSiteInfoParser parser = new PaperSiteInfoParser();
				try {
					String url = getPaperURL();
					Log.v(TAG, "url = " + url);
					HashMap<String, Object> map = parser.parser(new HttpDownload(url).getContent(), mParseMark);
					// A missing paperInfo counts as a failed parse, and the parser's error text
					// travels with the FAILED message.
					if (map == null || map.get("paperInfo") == null) {
						mHandler.sendMessage(mHandler.obtainMessage(FAILED, parser.getError()));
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

	/**
	 * A finished paper from the history is read by id (with the user's answers of that attempt);
	 * the self-study, error, note and collection sets are put together by the server. Browsing
	 * errors names the error-book tab whose errors it shows.
	 */
	private String getPaperURL() {
		int userId = ExamApplication.getAccountInfo().userId;
		if (!TextUtils.isEmpty(mPaperID)) {
			// The ids are held as Strings and parsed here. This runs inside the worker's try
			// block, so a non-numeric id ends as FAILED.
			return String.format(getString(R.string.url_past_papers), Integer.parseInt(mSubjectID), userId,
					Integer.parseInt(mPaperID))
					+ Utils.buildSecureCode("GetArticleList");
		}
		return String.format(getString(R.string.url_create_paper), mExamType, mSubjectID, userId, mSiteId, mIsReset)
				+ Utils.buildSecureCode("GetArticleList")
				+ (mExamType == 10 ? "?ErrorTab=" + getIntent().getIntExtra("ErrorTab", 0) : "");
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDestroyed) {
				return;
			}
			mMyDialog.dismiss();
			if (msg.what == SUCCESS) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				PaperInfo paperInfo = (PaperInfo) map.get("paperInfo");
				List<PaperDaTiInfo> daTiList = (List<PaperDaTiInfo>) map.get(paperInfo.toString());
				// Only the first big-question group is read; its key is the toString of the first
				// PaperDaTiInfo.
				List<PaperXiaoTiInfo> questions = (List<PaperXiaoTiInfo>) map.get(daTiList.get(0).toString());
				List<PaperXiaoTiInfo> all = new ArrayList<PaperXiaoTiInfo>();
				DisplayPapersActivity.addSections(questions, all, mExamType == 1 || mExamType == 2
						|| mExamType == 16 || mExamType == 29 || mExamType == 35);
				showPaper(map, all);
			} else {
				mTvEmpty.setVisibility(View.VISIBLE);
				// Uses the parser's error text when there is one, otherwise a default message. The
				// reload hint fits because mTvEmpty retries on tap.
				mTvEmpty.setText((msg.obj == null || "".equals(msg.obj) ? "解析加载失败" : msg.obj) + "，点击重新加载");
			}
		}
	};

	/**
	 * The pages are the questions without section headers, then the answer card, then an empty
	 * page that turns into the end page when reached.
	 */
	private void showPaper(HashMap<String, Object> map, List<PaperXiaoTiInfo> all) {
		mPaperMap = map;
		mAllList = all;
		mPaperMap.put("SubjectID", mSubjectID);
		StaticMemberUtils.setPaperXiaoTiInfoList(mAllList);
		StaticMemberUtils.setPaperMap(mPaperMap);
		mPageList = new ArrayList<PaperXiaoTiInfo>();
		for (int i = 0; i < all.size(); i++) {
			// Drops headers and any answer card already in the list, so the pages hold questions
			// only. For example, two headers, three questions and a card give three question
			// pages, the new card at 3 and the end page at 4.
			if (!all.get(i).isIsDeDescription() && !all.get(i).isIsAnswerCart()) {
				mPageList.add(all.get(i));
			}
		}
		// Checked before the card and end pages are added, since those make the list at least two
		// long.
		boolean empty = mPageList.size() == 0;
		PaperXiaoTiInfo cart = new PaperXiaoTiInfo();
		cart.setIsAnswerCart(true);
		mPageList.add(cart);
		PaperXiaoTiInfo end = new PaperXiaoTiInfo();
		end.setIsDeDescription(true);
		end.setQuestionDescription("");
		mPageList.add(end);

		// These exam types get JieXiRightFragment; every other type gets RightFragment.
		if (mExamType == 26 || mExamType == 27 || mExamType == 28 || mExamType == 36) {
			mEndFragment = new JieXiRightFragment();
		} else {
			mEndFragment = new RightFragment();
		}
		getSupportFragmentManager().beginTransaction().add(R.id.fl_end, mEndFragment).commit();
		mViewPager.setAdapter(new DisplayPaperAdapter(mPageList, mPaperMap, this));
		getbtn_right().setVisibility(View.VISIBLE);
		if (empty) {
			// Nothing left to look at: straight to the end page.
			getSupportFragmentManager().executePendingTransactions();
			// The add above is committed asynchronously, so the pending transactions run first to
			// attach the end fragment before setData is called.
			showEnd();
		} else {
			// Page 0 triggers no page-change event, so it is recorded here directly.
			onPageShown(0);
		}
	}

	/**
	 * In self-study a question counts as looked at once its page is shown; the record sent by
	 * Utils.submitAnalysisPapers carries its answer.
	 */
	private void onPageShown(int position) {
		// Reaching the empty last page shows the end page in place of the placeholder.
		if (position == mPageList.size() - 1) {
			showEnd();
			return;
		}
		PaperXiaoTiInfo item = mPageList.get(position);
		boolean selfStudy = getIntent().getBooleanExtra("AnalysisModle", false);
		// Each question is recorded only once, keyed by question id, and the answer card page is
		// skipped.
		if (selfStudy && !item.isIsAnswerCart() && mPaperMap.get("analysis_modle" + item.getQuestionId()) == null) {
			PaperQuestionsAnswerInfo answerInfo = (PaperQuestionsAnswerInfo) mPaperMap.get("questions_answer" + item.toString());
			// Type 50 questions, and those without answer info, store "z". Others store the answer
			// array joined by commas, e.g. A and C give "A,C".
			String viewed = item.getQuestionTypeId() == 50 || answerInfo == null ? "z" : TextUtils.join(",", answerInfo.getAnswerArray());
			mPaperMap.put("analysis_modle" + item.getQuestionId(), viewed);
		}
	}

	/** Shows the end page over the pager. */
	private void showEnd() {
		// The fragment stays added in fl_end and only visibility changes, so showContent can
		// switch back without rebuilding anything.
		mViewPager.setVisibility(View.GONE);
		mEndLayout.setVisibility(View.VISIBLE);
		mEndFragment.setData();
	}

	/** Back from the end page to the questions. */
	public void showContent() {
		mEndLayout.setVisibility(View.GONE);
		mViewPager.setVisibility(View.VISIBLE);
	}

	/** Leaves the analysis, dropping the paper it held. */
	public void close() {
		releasePaper();
		finish();
	}

	private void releasePaper() {
		sendBroadcast(new Intent("com.solvito.tiku.action.PLAY_STOP_SERVICE"));
		// This identity check leaves the cache alone if another paper screen has since stored its
		// own list there.
		if (mAllList != null && StaticMemberUtils.getPaperXiaoTiInfoList() == mAllList) {
			Utils.ClearPapersCache();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the end page, back returns to the answer card when there are question pages. With
		// only the card and end page (an empty set), back leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mEndLayout.getVisibility() == View.VISIBLE && mPageList.size() > 2) {
			showContent();
			mViewPager.setCurrentItem(mPageList.size() - 2);
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The chapter tree that started it reloads its progress on RESULT_OK.
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Load results that arrive after this point are ignored by mHandler.
		mDestroyed = true;
		releasePaper();
	}
}
