package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.DisplayPaperAdapter;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PaperDaTiInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.json.DynamicDataParser;
import com.solvito.tiku.json.PaperSiteInfoParser;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Practising one paper: loads it (downloaded copy or server), pages its questions, keeps the
 * choices and the time per question in the paper map, shows the answer card as the last page,
 * submits, and then opens the analysis with the end page.
 */
public class DisplayPapersActivity extends BaseFragmentActivity {
	private static final String TAG = DisplayPapersActivity.class.getSimpleName();
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;
	private final int SUBMIT_OK = 0x333;
	private final int SUBMIT_FAILED = 0x444;
	/**
	 * These are the what-codes of mHandler; each background task ends in exactly one of them.
	 */
	private final int SAVE_DONE = 0x555;

	public ViewPager mViewPager;
	private TextView mTvEmpty;
	private MyDialog mMyDialog;
	private DisplayPaperAdapter mAdapter;

	private int mExamType;
	private String mParseMark;
	private int mSubjectID;
	private int mExamSiteId;
	private int mPaperId;
	private int mIsReset;
	private int mHighFrequencyType;
	private boolean mIsExercise;
	private String mDisplayTitle;

	private HashMap<String, Object> mPaperMap;
	private List<PaperXiaoTiInfo> mList;
	private List<PaperXiaoTiInfo> mQuestions;
	private int mCurrentPage;
	private long mPageStartTime;
	/**
	 * This is set once the analysis screen takes over the static list and map, so onDestroy must
	 * leave them.
	 */
	private boolean mHandedOver;
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_display_papers);
		Bundle bundle = getIntent().getExtras();
		mExamType = bundle.getInt("ExamType");
		mParseMark = bundle.getString("ParseMark");
		mSubjectID = bundle.getInt("SubjectID", ExamApplication.getSubjectID());
		mExamSiteId = bundle.getInt("ExamSiteId", 0);
		mPaperId = bundle.getInt("PaperId", 0);
		mIsReset = bundle.getInt("IsReset", 0);
		mHighFrequencyType = bundle.getInt("HighFrequencyType", 0);
		mIsExercise = bundle.getBoolean("IsExercise", false);
		mDisplayTitle = bundle.getString("DisplayTitle");
		setTitle(mDisplayTitle);

		mViewPager = (ViewPager) getContentView().findViewById(R.id.vp_papers);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPaper();
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		// "tag" marks papers put together on the spot (quick and assembled practice).
		mMyDialog.setTextTip(bundle.getBoolean("tag", false) ? "正在为您智能组卷..." : "试卷加载中...");
		getbtn_right().setVisibility(View.GONE);
		getbtn_right().setText("答题卡");
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer card is always the last page. The button is hidden until showPaper
				// has built mList.
				mViewPager.setCurrentItem(mList.size() - 1);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Time is charged before mCurrentPage moves, so it goes to the page being left.
				recordPageTime();
				mCurrentPage = position;
			}
		});
		loadPaper();
	}

	private void loadPaper() {
		mTvEmpty.setVisibility(View.GONE);
		mMyDialog.show();
		Utils.executeTask(new PaperRunnable());
	}

	class PaperRunnable implements Runnable {
		@Override
		public void run() {
			PaperSiteInfoParser parser = new PaperSiteInfoParser();
			try {
				String json = null;
				// A downloaded real paper is read offline; a paper being resumed needs the
				// server's record of the answers.
				if (mPaperId != 0 && !mIsExercise) {
					json = ExamORM.getInstance(DisplayPapersActivity.this).queryPapersJson(mPaperId, ExamApplication.getExamAreaId());
				}
				// Only a copy read from the database is refreshed with dynamic data below.
				boolean stored = json != null;
				if (json == null) {
					String url = getPaperURL();
					Log.v(TAG, "url = " + url);
					json = new HttpDownload(url).getContent();
				}
				HashMap<String, Object> map = parser.parser(json, mParseMark);
				if (map == null || map.get("paperInfo") == null) {
					Message msg = mHandler.obtainMessage(FAILED, parser.getError());
					mHandler.sendMessage(msg);
				} else {
					// Without a network, a stored paper is shown as stored.
					if (stored && Utils.isNetConnected(DisplayPapersActivity.this)) {
						refreshDynamicData(map);
					}
					mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, map));
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		/**
		 * A stored paper gets the statistics, favourites and notes made since it was stored; it
		 * stays as stored when they can't be had.
		 */
		@SuppressWarnings("unchecked")
		private void refreshDynamicData(HashMap<String, Object> map) {
			String url = String.format(getString(R.string.url_dynamic_data), mSubjectID,
					ExamApplication.getAccountInfo().userId, mPaperId);
			try {
				new DynamicDataParser().parser(new HttpDownload(url).getContent(), map,
						(HashMap<Integer, Integer>) map.get("QuestionCollectMap"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getPaperURL() {
			int userId = ExamApplication.getAccountInfo().userId;
			if (mPaperId != 0) {
				return String.format(getString(R.string.url_past_papers), mSubjectID, userId, mPaperId)
						+ Utils.buildSecureCode("GetArticleList");
			}
			// Every other kind is put together by the server from ExamType and the site.
			return String.format(getString(R.string.url_create_paper), mExamType, mSubjectID, userId,
					getSiteId(), mIsReset) + Utils.buildSecureCode("GetArticleList");
		}
	}

	/** High-frequency practice names its part by HighFrequencyType, the others by ExamSiteId. */
	private int getSiteId() {
		return (mExamType == 24 || mExamType == 25) ? mHighFrequencyType : mExamSiteId;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after onDestroy are dropped.
			if (mDestroyed) {
				return;
			}
			switch (msg.what) {
			case SUCCESS:
				mMyDialog.dismiss();
				showPaper((HashMap<String, Object>) msg.obj);
				break;
			case FAILED:
				mMyDialog.dismiss();
				mTvEmpty.setVisibility(View.VISIBLE);
				mTvEmpty.setText((msg.obj == null || "".equals(msg.obj) ? "试卷加载失败" : msg.obj) + "，点击重新加载");
				break;
			case SUBMIT_OK:
				mMyDialog.dismiss();
				// each handed-in paper counts toward the rating prompt of HomeActivity
				Utils.CountIncrease();
				openAnalysis();
				break;
			case SUBMIT_FAILED:
				mMyDialog.dismiss();
				MyToast.show(DisplayPapersActivity.this, "交卷失败，请重试", Toast.LENGTH_SHORT);
				break;
			case SAVE_DONE:
				mMyDialog.dismiss();
				// arg1 is 1 only when the server accepted the save. The screen closes either way,
				// after a toast on failure.
				if (msg.arg1 != 1) {
					MyToast.show(DisplayPapersActivity.this, "进度保存失败", Toast.LENGTH_SHORT);
				}
				// The caller reloads its progress on RESULT_OK.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	private void showPaper(HashMap<String, Object> map) {
		PaperInfo paperInfo = (PaperInfo) map.get("paperInfo");
		List<PaperDaTiInfo> daTiList = (List<PaperDaTiInfo>) map.get(paperInfo.toString());
		mQuestions = (List<PaperXiaoTiInfo>) map.get(daTiList.get(0).toString());
		if (mQuestions.size() == 0) {
			mTvEmpty.setVisibility(View.VISIBLE);
			mTvEmpty.setText((mExamType == 14 || mExamType == 19) ? "该节点下的错题已经做完" : "暂无题目");
			// An empty paper gives the same result on reload, so tapping the tip no longer
			// retries. Types 14 and 19 are error sets.
			mTvEmpty.setOnClickListener(null);
			return;
		}
		mPaperMap = map;
		// Read back by Utils.submitAnalysisPapers and by the end pages.
		mPaperMap.put("SubjectID", mSubjectID + "");
		// restoreSavedAnswers reads mPaperMap, so it must run after the assignment above.
		restoreSavedAnswers();
		mList = new ArrayList<PaperXiaoTiInfo>();
		boolean sectioned = mExamType == 1 || mExamType == 2 || mExamType == 16 || mExamType == 29 || mExamType == 35;
		addSections(mQuestions, mList, sectioned);
		PaperXiaoTiInfo cart = new PaperXiaoTiInfo();
		cart.setIsAnswerCart(true);
		mList.add(cart);
		StaticMemberUtils.setPaperXiaoTiInfoList(mList);
		StaticMemberUtils.setPaperMap(mPaperMap);
		mAdapter = new DisplayPaperAdapter(mList, mPaperMap, this);
		mViewPager.setAdapter(mAdapter);
		getbtn_right().setVisibility(View.VISIBLE);
		// Timing of the first page shown starts here.
		mPageStartTime = System.currentTimeMillis();
		Object last = mPaperMap.get("LastQuestionNumber");
		// LastQuestionNumber indexes mQuestions; 0 or out of range stays on the first page. It is
		// mapped through indexOf because header pages shift the page numbers.
		if (last != null && (Integer) last > 0 && (Integer) last < mQuestions.size()) {
			mViewPager.setCurrentItem(mList.indexOf(mQuestions.get((Integer) last)));
		}
		// This keeps mCurrentPage right whether or not setCurrentItem reported a page change.
		mCurrentPage = mViewPager.getCurrentItem();
	}

	/**
	 * Sectioned papers get a header page before each run of one question type; the parser leaves
	 * the titles empty, so the type name is the section title.
	 */
	static void addSections(List<PaperXiaoTiInfo> questions, List<PaperXiaoTiInfo> out, boolean sectioned) {
		// Types A, A, B give "一、A（共2题）", A, A, "二、B（共1题）", B. Without sections, the questions are
		// copied unchanged.
		PaperXiaoTiInfo header = null;
		int count = 0;
		String[] numbers = { "一", "二", "三", "四", "五", "六", "七", "八" };
		for (int i = 0; i < questions.size(); i++) {
			PaperXiaoTiInfo question = questions.get(i);
			String title = Utils.getStrQuestionTyple(question.getQuestionTypeId());
			// A new header starts at the first question and whenever the type differs from the
			// previous question's.
			if (sectioned && (header == null || !title.equals(header.getShortTitle()))) {
				header = new PaperXiaoTiInfo();
				header.setIsDeDescription(true);
				header.setShortTitle(title);
				out.add(header);
				count++;
			}
			if (sectioned) {
				question.setShortTitle(title);
				question.setQuestionTitle(title);
				int inSection = 0;
				// This counts every question of the type in the whole paper, not only this run.
				for (int j = 0; j < questions.size(); j++) {
					if (title.equals(Utils.getStrQuestionTyple(questions.get(j).getQuestionTypeId()))) {
						inSection++;
					}
				}
				// Past the eighth section, the number is written in digits, e.g. "9、".
				header.setQuestionDescription((count <= numbers.length ? numbers[count - 1] : count + "") + "、" + title + "（共" + inSection + "题）");
			}
			out.add(question);
		}
	}

	/** An unfinished paper comes back with the saved answers under each question id. */
	@SuppressWarnings("unchecked")
	private void restoreSavedAnswers() {
		for (int i = 0; i < mQuestions.size(); i++) {
			PaperXiaoTiInfo question = mQuestions.get(i);
			Object saved = mPaperMap.get(question.getQuestionId() + "");
			List<PaperQuestionKeyValueInfo> options = (List<PaperQuestionKeyValueInfo>) mPaperMap.get("key_value" + question.toString());
			if (saved == null || options == null) {
				continue;
			}
			for (int j = 0; j < options.size(); j++) {
				// Both sides are wrapped in commas so whole keys match: saved "A,C" selects A and
				// C, while a key "AC" matches only "AC".
				options.get(j).setSlelected(("," + saved + ",").contains("," + options.get(j).getKey() + ","));
			}
		}
	}

	/** Adds the seconds spent on the page being left to that question's time. */
	private void recordPageTime() {
		// Nothing is recorded before the paper is shown or for a page outside the list.
		if (mList == null || mCurrentPage >= mList.size()) {
			return;
		}
		long now = System.currentTimeMillis();
		PaperXiaoTiInfo item = mList.get(mCurrentPage);
		if (!item.isIsAnswerCart() && !item.isIsDeDescription()) {
			Object old = mPaperMap.get("questions_time" + item.getQuestionId());
			// Only whole seconds are added; the stored value may be a number or its string.
			int seconds = (old == null ? 0 : Integer.parseInt(old.toString())) + (int) ((now - mPageStartTime) / 1000);
			mPaperMap.put("questions_time" + item.getQuestionId(), seconds);
		}
		// The clock restarts even when leaving the card or a header, so their time goes to no
		// question.
		mPageStartTime = now;
	}

	public void refreshAnswerCart() {
		// Only a card page the pager holds (within one page of the current one) can be redrawn;
		// a later one is drawn afresh.
		if (mViewPager.getCurrentItem() >= mList.size() - 2) {
			mAdapter.refreshAnserCartView(mList.size() - 1);
		}
	}

	/** Called by the answer card's submit button. */
	public void submitPaper() {
		// A true result means some question is unanswered, so the user confirms first.
		if (Utils.checkPaperAnswer(mList, mPaperMap)) {
			new AlertDialog.Builder(this).setMessage("还有题目未作答，确定交卷吗？")
					.setPositiveButton("交卷", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendPaper(1);
						}
					}).setNegativeButton("继续作答", null).show();
		} else {
			sendPaper(1);
		}
	}

	/**
	 * Posts the answers: isSavePaper 1 hands the paper in, 0 keeps it unfinished (the server
	 * resumes it at its first unanswered question).
	 */
	private void sendPaper(final int isSavePaper) {
		// The current page's time is included before the body is built.
		recordPageTime();
		mMyDialog.setTextTip(isSavePaper == 1 ? "正在交卷..." : "正在保存...");
		mMyDialog.show();
		PaperInfo paperInfo = (PaperInfo) mPaperMap.get("paperInfo");
		// 0 lets the server go on with the open attempt of this paper or start one.
		Object userExamPaperId = mPaperMap.get("UserExamPaperId");
		// The body is built here on the UI thread, so changes made while the post runs are not
		// sent.
		final String body = Utils.getSubmitPapersJeson(mQuestions, mPaperMap);
		final String url = String.format(getString(R.string.url_submit_papers), mSubjectID + "",
				ExamApplication.getAccountInfo().userId, paperInfo.getPaperId(),
				userExamPaperId == null ? 0 : userExamPaperId, isSavePaper)
				+ Utils.buildSecureCode("GetArticleList");
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					String reply = HttpUtil.postGetString(url, body, "UTF-8");
					// Only an "S" of "1" counts as success. A network or JSON error counts as
					// failure.
					ok = "1".equals(new JSONObject(reply).getJSONObject("SaveUserPaperResult").optString("S"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isSavePaper == 1) {
					mHandler.sendEmptyMessage(ok ? SUBMIT_OK : SUBMIT_FAILED);
				} else {
					mHandler.sendMessage(mHandler.obtainMessage(SAVE_DONE, ok ? 1 : 0, 0));
				}
			}
		});
	}

	/**
	 * Marks each answered question right or wrong for the analysis, counts what is left, and
	 * opens the analysis of this paper; its end page reads the extras set here.
	 */
	@SuppressWarnings("unchecked")
	private void openAnalysis() {
		int notRight = 0;
		for (int i = 0; i < mQuestions.size(); i++) {
			PaperXiaoTiInfo question = mQuestions.get(i);
			Object answer = mPaperMap.get(question.getQuestionId() + "");
			PaperQuestionsAnswerInfo answerInfo = (PaperQuestionsAnswerInfo) mPaperMap.get("questions_answer" + question.toString());
			boolean right = false;
			// An empty string counts as unanswered and gets no analysis record.
			if (answer != null && !"".equals(answer.toString())) {
				PapersAnalysisUserAnswerInfo userAnswer = new PapersAnalysisUserAnswerInfo();
				userAnswer.setQuestionId(question.getQuestionId());
				userAnswer.setRealQuesttionId(question.getRealQuestionId());
				userAnswer.setUserAnswer(answer.toString());
				// Type 50 always counts as right. Otherwise the answer must equal the correct keys
				// joined with commas in the same order.
				right = question.getQuestionTypeId() == 50 || (answerInfo != null
						&& answer.toString().equals(TextUtils.join(",", answerInfo.getAnswerArray())));
				userAnswer.setIsState(right ? 1 : 0);
				mPaperMap.put("analysis__UserAnswer" + question.getRealQuestionId(), userAnswer);
			}
			// Unanswered questions are counted as not right too.
			if (!right) {
				notRight++;
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("ExamType", mExamType);
		bundle.putString("ParseMark", mParseMark);
		// Whole papers (and a resumed one) have no "continue" on the end page, only the way back.
		boolean endPageKnowsType = ",0,3,14,17,18,19,22,24,25,".contains("," + mExamType + ",");
		bundle.putBoolean("IsExercise", mIsExercise || !endPageKnowsType);
		bundle.putString("SubjectID", mSubjectID + "");
		bundle.putString("ExamSiteId", getSiteId() + "");
		bundle.putInt("HighFrequencyType", mHighFrequencyType);
		bundle.putString("DisplayTitle", mDisplayTitle);
		// The remaining count is never passed below 0.
		bundle.putInt("shengyu", Math.max(Utils.getRemainQuesiton(ExamApplication.shengYuTiShu), 0));
		// An error set holds every question still wrong under the node, so what is not right now
		// is what is left.
		bundle.putInt("shengyuCount", notRight);
		bundle.putBoolean("FromPractice", true);
		Intent intent = new Intent(this, DisplayAnalysisActivity.class);
		intent.putExtras(bundle);
		// The caller (a chapter tree, request 546) gets the analysis screen's result.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// This must be set before finish, or onDestroy would clear the paper the analysis is about
		// to read.
		mHandedOver = true;
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
		finish();
	}

	private boolean hasAnswers() {
		// Before the paper is loaded there are no answers, so back leaves without asking.
		for (int i = 0; mQuestions != null && i < mQuestions.size(); i++) {
			Object answer = mPaperMap.get(mQuestions.get(i).getQuestionId() + "");
			if (answer != null && !"".equals(answer.toString())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only with some answer is the user offered to save the progress; otherwise back simply
		// leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasAnswers()) {
			new AlertDialog.Builder(this).setMessage("是否保存本次做题进度？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sendPaper(0);
						}
					}).setNegativeButton("不保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
						}
					}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		// The analysis screen goes on with the same list and map; otherwise they are dropped,
		// unless another paper screen has stored its own meanwhile.
		if (!mHandedOver && mList != null && StaticMemberUtils.getPaperXiaoTiInfoList() == mList) {
			Utils.ClearPapersCache();
		}
	}
}
