/*
 * Fills one pager page from an item of the paper list and a paper map shared with the activity.
 * The map holds options, answers, choices, notes, statistics and favourites under string keys
 * built from a question id or the item's toString. initview picks the header, card or question
 * block. refreshModeUI redraws options and analysis from the map, and an option tap writes the
 * choice back before the activity refreshes the card. Favourite and note requests report back
 * through mHandler. Audio runs through broadcasts to MusicPlayService, with a static field marking
 * the page that owns playback.
 */
package com.solvito.newer.tiku.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperExamSitesInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperQuestionsAnswerInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisStatisticInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;
import com.solvito.tiku.picture.PreviewPictureActivity;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One page of a paper: a section header, a question (material, stem, images, options, the user's
 * choice, its favourite flag and, in analysis mode, answer, analysis, statistics, note and audio)
 * or the answer card.
 * The page is a child of the ViewPager, which the card uses to jump.
 */
public class DisplayPapersView extends LinearLayout {

	/**
	 * Practice uses the selected colour; analysis uses right and wrong; card cells for undone
	 * questions use none.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#ff8800");
	private static final int COLOR_RIGHT = Color.parseColor("#2e9e4f");
	private static final int COLOR_WRONG = Color.parseColor("#d83b3b");
	private static final int COLOR_NONE = Color.parseColor("#9a9a9a");
	/**
	 * Message codes for mHandler. arg1 carries 1 for success and 0 for failure.
	 */
	private static final int COLLECT_DONE = 0x101;
	private static final int NOTE_DONE = 0x102;

	private Activity mActivity;
	/**
	 * Shared with the activity, so choices, notes and favourites written here are seen by the card
	 * and by other pages.
	 */
	private HashMap<String, Object> mPaperMap;
	/**
	 * The full item list, headers and card included. It is used to number this question and to
	 * find the next page.
	 */
	private List<PaperXiaoTiInfo> mList;
	private PaperXiaoTiInfo mXiaoTi;
	/**
	 * Null until the first play tap on this page. It is registered at most once and dropped on
	 * detach.
	 */
	private BroadcastReceiver mAudioReceiver;
	/** The page whose audio was started last; other pages ignore the player's broadcasts. */
	private static DisplayPapersView sPlayingView;

	private TextView mTvDescription;
	private View mQuestionLayout;
	private TextView mTvType;
	private Button mBtnCollect;
	private TextView mTvContext;
	private LinearLayout mLlContextImages;
	private TextView mTvContent;
	private LinearLayout mLlImages;
	private LinearLayout mLlOptions;
	private TextView mTvUserAnswer;
	private Button mBtnShowAnalysis;
	private View mAnalysisLayout;
	private TextView mTvRightAnswer;
	private TextView mTvStatistics;
	private TextView mTvAnalysis;
	private LinearLayout mLlAnalysisImages;
	private TextView mTvExamSites;
	private TextView mTvRemark;
	private Button mBtnNote;
	private View mAudioLayout;
	private Button mBtnAudio;
	private SeekBar mSeekAudio;
	private TextView mTvAudioTime;
	private View mCartLayout;
	private LinearLayout mLlCartGroups;
	private Button mBtnSubmit;

	public DisplayPapersView(Activity activity) {
		super(activity);
		mActivity = activity;
		setOrientation(VERTICAL);
		// attachToRoot is true, so the layout becomes a child of this LinearLayout and the
		// findViewById calls below search it.
		LayoutInflater.from(activity).inflate(R.layout.new_view_display_paper, this, true);
		mTvDescription = (TextView) findViewById(R.id.tv_description);
		mQuestionLayout = findViewById(R.id.ll_question);
		mTvType = (TextView) findViewById(R.id.tv_question_type);
		mBtnCollect = (Button) findViewById(R.id.btn_collect);
		mTvContext = (TextView) findViewById(R.id.tv_context);
		mLlContextImages = (LinearLayout) findViewById(R.id.ll_context_images);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		mLlImages = (LinearLayout) findViewById(R.id.ll_images);
		mLlOptions = (LinearLayout) findViewById(R.id.ll_options);
		mTvUserAnswer = (TextView) findViewById(R.id.tv_user_answer);
		mBtnShowAnalysis = (Button) findViewById(R.id.btn_show_analysis);
		mAnalysisLayout = findViewById(R.id.ll_analysis);
		mTvRightAnswer = (TextView) findViewById(R.id.tv_right_answer);
		mTvStatistics = (TextView) findViewById(R.id.tv_statistics);
		mTvAnalysis = (TextView) findViewById(R.id.tv_analysis);
		mLlAnalysisImages = (LinearLayout) findViewById(R.id.ll_analysis_images);
		mTvExamSites = (TextView) findViewById(R.id.tv_exam_sites);
		mTvRemark = (TextView) findViewById(R.id.tv_remark);
		mBtnNote = (Button) findViewById(R.id.btn_note);
		mAudioLayout = findViewById(R.id.ll_audio);
		mBtnAudio = (Button) findViewById(R.id.btn_audio_play);
		mSeekAudio = (SeekBar) findViewById(R.id.seek_audio);
		mTvAudioTime = (TextView) findViewById(R.id.tv_audio_time);
		mCartLayout = findViewById(R.id.ll_answer_cart);
		mLlCartGroups = (LinearLayout) findViewById(R.id.ll_cart_groups);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
	}

	/**
	 * Binds the page to one item of the paper list. The item is a section header, the answer card
	 * or a question.
	 */
	public void initview(HashMap<String, Object> paperMap, List<PaperXiaoTiInfo> list, PaperXiaoTiInfo xiaoTi) {
		mPaperMap = paperMap;
		mList = list;
		mXiaoTi = xiaoTi;
		// All three blocks are hidden first so that only the block for this item's kind shows.
		mTvDescription.setVisibility(GONE);
		mQuestionLayout.setVisibility(GONE);
		mCartLayout.setVisibility(GONE);
		if (xiaoTi.isIsDeDescription()) {
			mTvDescription.setVisibility(VISIBLE);
			mTvDescription.setText(xiaoTi.getQuestionDescription());
		} else if (xiaoTi.isIsAnswerCart()) {
			mCartLayout.setVisibility(VISIBLE);
			// The submit button shows only outside the analysis screen. Its click casts the host
			// to DisplayPapersActivity, so practice pages need that host.
			mBtnSubmit.setVisibility(isAnalysis() ? GONE : VISIBLE);
			mBtnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((DisplayPapersActivity) mActivity).submitPaper();
				}
			});
			refrshAnserCart();
		} else {
			mQuestionLayout.setVisibility(VISIBLE);
			bindQuestion();
			refreshModeUI();
		}
	}

	private boolean isAnalysis() {
		return mActivity instanceof DisplayAnalysisActivity;
	}

	/**
	 * True when this question shows its analysis: always in the analysis screen, and in practice
	 * once the user asked for it.
	 */
	private boolean showsAnalysis() {
		// The button sets the key "show_analysis" plus the question id. Any non-null value counts
		// as shown.
		return isAnalysis() || mPaperMap.get("show_analysis" + mXiaoTi.getQuestionId()) != null;
	}

	@SuppressWarnings("unchecked")
	private List<PaperQuestionKeyValueInfo> getOptions() {
		// Options are keyed by the item's toString, not its question id. The result is null when
		// the map holds none.
		return (List<PaperQuestionKeyValueInfo>) mPaperMap.get("key_value" + mXiaoTi.toString());
	}

	/** The user's note on this question, as the parsers or a save left it; null when none. */
	private PapersAnalysisUserRemark getRemark() {
		return (PapersAnalysisUserRemark) mPaperMap.get("analysis__ReMark" + mXiaoTi.getQuestionId());
	}

	private void bindQuestion() {
		String type = Utils.getStrQuestionTyple(mXiaoTi.getQuestionTypeId());
		// Counts question items up to and including this one, skipping headers and the card. For
		// example, header, question, this question gives 2.
		int number = 0;
		for (int i = 0; i < mList.size(); i++) {
			PaperXiaoTiInfo info = mList.get(i);
			if (!info.isIsDeDescription() && !info.isIsAnswerCart()) {
				number++;
			}
			if (info == mXiaoTi) {
				break;
			}
		}
		// The source paper's name is appended in full-width brackets only when present.
		mTvType.setText(number + ". " + type + (TextUtils.isEmpty(mXiaoTi.getRealPaperName()) ? "" : "（" + mXiaoTi.getRealPaperName() + "）"));
		ContextQuestionsInfo contextInfo = (ContextQuestionsInfo) mPaperMap.get("context_questions" + mXiaoTi.getContextQuestionId());
		// The material shows only when the item has a context id and the map holds that material.
		if (mXiaoTi.getContextQuestionId() != 0 && contextInfo != null) {
			mTvContext.setVisibility(VISIBLE);
			mTvContext.setText(Html.fromHtml(contextInfo.getFormatContent()));
			addImages(mLlContextImages, contextInfo.getFormatImages());
		} else {
			mTvContext.setVisibility(GONE);
		}
		mTvContent.setText(Html.fromHtml(mXiaoTi.getFormatContent()));
		addImages(mLlImages, mXiaoTi.getFormatImages());
		mBtnShowAnalysis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPaperMap.put("show_analysis" + mXiaoTi.getQuestionId(), true);
				// "z" is stored under the plain question-id key, where chooseOption stores
				// choices. refreshModeUI treats "z" like no answer when showing the user's choice.
				if (mXiaoTi.getQuestionTypeId() == 50) {
					// A subjective question counts as done once its analysis was looked at.
					mPaperMap.put(mXiaoTi.getQuestionId() + "", "z");
					((DisplayPapersActivity) mActivity).refreshAnswerCart();
				}
				refreshModeUI();
			}
		});
		refreshCollect();
		mBtnCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for the opposite of the current flag. The map and the button change only
				// after a successful reply reaches mHandler.
				Utils.executeTask(new CollectRunnable(isCollected() ? 0 : 1));
			}
		});
		mBtnNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNoteDialog();
			}
		});
	}

	/** The paper's favourite flags, by RealQuestionId, as the parsers fill them. */
	@SuppressWarnings("unchecked")
	private HashMap<Integer, Integer> getCollectMap() {
		return (HashMap<Integer, Integer>) mPaperMap.get("QuestionCollectMap");
	}

	private boolean isCollected() {
		// Keyed by RealQuestionId, whereas notes and choices use QuestionId. A missing entry
		// counts as not collected.
		Integer isFavor = getCollectMap().get(mXiaoTi.getRealQuestionId());
		return isFavor != null && isFavor == 1;
	}

	private void refreshCollect() {
		mBtnCollect.setText(isCollected() ? "已收藏" : "收藏");
	}

	/** Sends the question's new favourite flag (IsFavor 1 collects, 0 takes it back). */
	class CollectRunnable implements Runnable {
		int isFavor;

		public CollectRunnable(int isFavor) {
			this.isFavor = isFavor;
		}

		@Override
		public void run() {
			// The reply goes to mHandler with arg1 as success, arg2 as the requested flag and obj
			// as the server's message. Any exception sends failure with an empty message, which
			// shows the default toast.
			List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			params.add(LoginPhoneActivity.param("QuestionId", mXiaoTi.getQuestionId() + ""));
			params.add(LoginPhoneActivity.param("IsFavor", isFavor + ""));
			try {
				JSONObject reply = new JSONObject(HttpUtil.post(mActivity.getString(R.string.url_collect), params));
				mHandler.sendMessage(mHandler.obtainMessage(COLLECT_DONE, reply.optInt("MsgCode") == 1 ? 1 : 0, isFavor, reply.optString("Msg")));
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(COLLECT_DONE, 0, isFavor, ""));
			}
		}
	}

	/** A text input filled with the current note; an empty note is refused. */
	private void showNoteDialog() {
		final EditText etNote = new EditText(mActivity);
		etNote.setHint("写下你的笔记");
		PapersAnalysisUserRemark remark = getRemark();
		etNote.setText(remark == null ? "" : remark.getRemark());
		final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("我的笔记").setView(etNote)
				.setPositiveButton("保存", null).setNegativeButton("取消", null).show();
		// The listener is set after show() because getButton returns null before the dialog is
		// shown. Replacing the default listener keeps the dialog open when the note is refused.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so a note of only spaces counts as empty.
				final String text = etNote.getText().toString().trim();
				if ("".equals(text)) {
					MyToast.show(mActivity, "请填写笔记内容", 1000);
					return;
				}
				dialog.dismiss();
				// The note text is carried in the message so the handler can store exactly what
				// was sent.
				final String body = Utils.getNoteJeson(mXiaoTi.getQuestionId(), text, "", "");
				Utils.executeTask(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject reply = new JSONObject(HttpUtil.postGetString(mActivity.getString(R.string.url_note_save), body, "UTF-8"));
							// Success is the string "1" in field S. obj holds the server's message
							// and the sent text.
							mHandler.sendMessage(mHandler.obtainMessage(NOTE_DONE, "1".equals(reply.optString("S")) ? 1 : 0, 0,
									new String[] { reply.optString("Msg"), text }));
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(NOTE_DONE, 0, 0, new String[] { "", text }));
						}
					}
				});
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COLLECT_DONE:
				if (msg.arg1 == 1) {
					// arg2 is the flag that was requested. Storing it makes isCollected and the
					// button text follow the server.
					getCollectMap().put(mXiaoTi.getRealQuestionId(), msg.arg2);
					refreshCollect();
				}
				MyToast.show(mActivity, "".equals(msg.obj) ? "收藏失败，请稍后重试" : (String) msg.obj, 1000);
				break;
			case NOTE_DONE:
				String[] result = (String[]) msg.obj;
				if (msg.arg1 == 1) {
					PapersAnalysisUserRemark remark = getRemark();
					// A first note creates the remark under the same key getRemark reads, so later
					// redraws show it.
					if (remark == null) {
						remark = new PapersAnalysisUserRemark();
						remark.setQuestionId(mXiaoTi.getQuestionId());
						mPaperMap.put("analysis__ReMark" + mXiaoTi.getQuestionId(), remark);
					}
					remark.setRemark(result[1]);
					mTvRemark.setVisibility(VISIBLE);
					mTvRemark.setText("我的笔记：" + result[1]);
				}
				MyToast.show(mActivity, "".equals(result[0]) ? "笔记保存失败，请稍后重试" : result[0], 1000);
				break;
			}
		}
	};

	private void addImages(LinearLayout layout, List<String> images) {
		// Cleared first so that binding again does not stack copies of the images.
		layout.removeAllViews();
		if (images == null) {
			return;
		}
		for (int i = 0; i < images.size(); i++) {
			final String url = images.get(i);
			// Empty URLs are skipped without leaving a gap.
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			ImageView imageView = new ImageView(mActivity);
			imageView.setAdjustViewBounds(true);
			imageView.setContentDescription("图片");
			// Fixed 120 dp height with wrapped width; adjustViewBounds keeps the aspect ratio.
			layout.addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.dip2px(mActivity, 120)));
			ExamApplication.imageLoader.displayImage(url, imageView, Utils.options);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity, PreviewPictureActivity.class);
					intent.putExtra("previewURL", url);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				}
			});
		}
	}

	/**
	 * Redraws what depends on the mode: the options and their colours, the user's choice and the
	 * analysis block.
	 */
	public void refreshModeUI() {
		// Headers and the card have no option or analysis block.
		if (mXiaoTi == null || mXiaoTi.isIsDeDescription() || mXiaoTi.isIsAnswerCart()) {
			return;
		}
		final boolean analysis = showsAnalysis();
		PaperQuestionsAnswerInfo answerInfo = (PaperQuestionsAnswerInfo) mPaperMap.get("questions_answer" + mXiaoTi.toString());
		// When no answer is stored, the list is empty, so no option is marked right and the
		// right-answer line shows nothing after its label.
		List<String> rightKeys = answerInfo == null || answerInfo.getAnswerArray() == null ? new ArrayList<String>() : answerInfo.getAnswerArray();
		final List<PaperQuestionKeyValueInfo> options = getOptions();
		String userAnswer = getUserAnswer(options);
		mLlOptions.removeAllViews();
		if (options != null) {
			for (int i = 0; i < options.size(); i++) {
				final PaperQuestionKeyValueInfo option = options.get(i);
				TextView tvOption = (TextView) LayoutInflater.from(mActivity).inflate(R.layout.new_item_paper_option, mLlOptions, false);
				tvOption.setText(option.getKey() + ". " + Html.fromHtml(option.getValue()));
				// Commas are wrapped around both sides so keys match whole. For example, "A,C"
				// becomes ",A,C," and option C matches ",C,".
				boolean chosen = ("," + userAnswer + ",").contains("," + option.getKey() + ",");
				// In analysis a right option is coloured right even if not chosen, and a chosen
				// wrong option is coloured wrong. In practice any chosen option gets the selected
				// colour.
				if (analysis && rightKeys.contains(option.getKey())) {
					tvOption.setBackgroundColor(COLOR_RIGHT);
					tvOption.setTextColor(Color.WHITE);
				} else if (chosen) {
					tvOption.setBackgroundColor(analysis ? COLOR_WRONG : COLOR_SELECTED);
					tvOption.setTextColor(Color.WHITE);
				}
				// Options take taps only while the analysis is hidden. Once it shows, the choice
				// is frozen.
				if (!analysis) {
					tvOption.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							chooseOption(options, option);
						}
					});
				}
				mLlOptions.addView(tvOption);
			}
		}
		// An empty answer or the "z" marker means no choice was made. The empty-answer line then
		// shows only in analysis and never in self-study.
		if (TextUtils.isEmpty(userAnswer) || "z".equals(userAnswer)) {
			// Self-study only shows the answers; there is no choice to report.
			boolean selfStudy = mActivity.getIntent().getBooleanExtra("AnalysisModle", false);
			mTvUserAnswer.setVisibility(analysis && !selfStudy ? VISIBLE : GONE);
			mTvUserAnswer.setText("你的答案：未作答");
		} else {
			mTvUserAnswer.setVisibility(VISIBLE);
			mTvUserAnswer.setText("你的答案：" + userAnswer);
		}
		mBtnShowAnalysis.setVisibility(analysis ? GONE : VISIBLE);
		mAnalysisLayout.setVisibility(analysis ? VISIBLE : GONE);
		if (!analysis) {
			return;
		}
		mTvRightAnswer.setText("正确答案：" + TextUtils.join(",", rightKeys));
		if (answerInfo != null) {
			mTvAnalysis.setText(Html.fromHtml("解析：" + answerInfo.getFormatContent()));
			addImages(mLlAnalysisImages, answerInfo.getFormatImages());
		} else {
			mTvAnalysis.setText("解析：暂无");
		}
		PapersAnalysisStatisticInfo statistic = (PapersAnalysisStatisticInfo) mPaperMap.get("analysis__Statistics" + mXiaoTi.getQuestionId());
		if (statistic != null && statistic.getAnswerCount() > 0) {
			// Integer percentage, truncated. For example, 7 answers with 2 wrong gives 5*100/7 =
			// 71. The count > 0 test keeps this from dividing by zero.
			int right = (statistic.getAnswerCount() - statistic.getAnswerErrorCount()) * 100 / statistic.getAnswerCount();
			// The string "null" is treated as no error item.
			String errorItem = TextUtils.isEmpty(statistic.getErrorItem()) || "null".equals(statistic.getErrorItem()) ? "" : "，易错项 " + statistic.getErrorItem();
			mTvStatistics.setText("统计：本题共被作答" + statistic.getAnswerCount() + "次，正确率" + right + "%" + errorItem);
		} else {
			mTvStatistics.setText("统计：暂无人作答");
		}
		@SuppressWarnings("unchecked")
		List<PaperExamSitesInfo> sites = (List<PaperExamSitesInfo>) mPaperMap.get("exam_sites" + mXiaoTi.toString());
		StringBuffer siteNames = new StringBuffer();
		// Names are joined with 、. The line hides when there are none.
		for (int i = 0; sites != null && i < sites.size(); i++) {
			siteNames.append(i == 0 ? "" : "、").append(sites.get(i).getExamSiteName());
		}
		mTvExamSites.setVisibility(siteNames.length() == 0 ? GONE : VISIBLE);
		mTvExamSites.setText("考点：" + siteNames);
		PapersAnalysisUserRemark remark = getRemark();
		// The note shows when it has text or at least one image URL.
		if (remark != null && (!TextUtils.isEmpty(remark.getRemark()) || remark.getListUrls().size() > 0)) {
			mTvRemark.setVisibility(VISIBLE);
			mTvRemark.setText("我的笔记：" + remark.getRemark());
		} else {
			mTvRemark.setVisibility(GONE);
		}
		// Audio is bound last and only while the analysis shows.
		bindAudio();
	}

	/**
	 * The choice made on this screen wins; otherwise the one the server sent back (the analysis
	 * record, or the saved answer of an unfinished paper).
	 */
	private String getUserAnswer(List<PaperQuestionKeyValueInfo> options) {
		// Locally selected keys are joined with commas in option-list order.
		StringBuffer keys = new StringBuffer();
		for (int i = 0; options != null && i < options.size(); i++) {
			if (options.get(i).isSlelected()) {
				keys.append(keys.length() == 0 ? "" : ",").append(options.get(i).getKey());
			}
		}
		if (keys.length() > 0) {
			return keys.toString();
		}
		PapersAnalysisUserAnswerInfo userAnswerInfo = (PapersAnalysisUserAnswerInfo) mPaperMap.get("analysis__UserAnswer" + mXiaoTi.getRealQuestionId());
		// The analysis record is keyed by RealQuestionId. The string "null" counts as no answer.
		if (userAnswerInfo != null && !TextUtils.isEmpty(userAnswerInfo.getUserAnswer()) && !"null".equals(userAnswerInfo.getUserAnswer())) {
			return userAnswerInfo.getUserAnswer();
		}
		// The plain question-id key is where chooseOption and the show-analysis button write.
		Object saved = mPaperMap.get(mXiaoTi.getQuestionId() + "");
		return saved == null ? "" : saved.toString();
	}

	private void chooseOption(List<PaperQuestionKeyValueInfo> options, PaperQuestionKeyValueInfo option) {
		// Type 10 keeps exactly the tapped option selected, and tapping it again keeps it. Other
		// types toggle the tapped option.
		boolean single = mXiaoTi.getQuestionTypeId() == 10;
		if (single) {
			for (int i = 0; i < options.size(); i++) {
				options.get(i).setSlelected(options.get(i) == option);
			}
		} else {
			option.setSlelected(!option.isSlelected());
		}
		StringBuffer keys = new StringBuffer();
		for (int i = 0; i < options.size(); i++) {
			if (options.get(i).isSlelected()) {
				keys.append(keys.length() == 0 ? "" : ",").append(options.get(i).getKey());
			}
		}
		// Stores "" when every option is cleared, so the key stays present but reads as
		// unanswered.
		mPaperMap.put(mXiaoTi.getQuestionId() + "", keys.toString());
		// The map is updated before the redraw and the card refresh so both see the new choice.
		refreshModeUI();
		DisplayPapersActivity activity = (DisplayPapersActivity) mActivity;
		activity.refreshAnswerCart();
		if (single) {
			// A single choice moves to the next item of the list. On the last item, ViewPager
			// clamps the index to its last page.
			activity.mViewPager.setCurrentItem(mList.indexOf(mXiaoTi) + 1);
		}
	}

	private void bindAudio() {
		// Only items flagged 1 with a non-empty URL get the player.
		if (mXiaoTi.getIsAudio() != 1 || TextUtils.isEmpty(mXiaoTi.getAudioUrl())) {
			mAudioLayout.setVisibility(GONE);
			return;
		}
		mAudioLayout.setVisibility(VISIBLE);
		// Started before the first tap, so its receiver is registered when PLAY is sent.
		mActivity.startService(new Intent(mActivity, MusicPlayService.class));
		int start = 0;
		int duration = 0;
		try {
			// Start offset and clip length in milliseconds. A failure leaves both at 0.
			start = Utils.getMills("00:00", mXiaoTi.getAudioStart());
			duration = Utils.getMills(mXiaoTi.getAudioStart(), mXiaoTi.getAudioEnd());
		} catch (Exception e) {
			// No usable start/end: the whole file is played.
		}
		final int startMills = start;
		final int playDuration = duration;
		// The maximum is at least 1 so the bar stays valid when the length is 0. The receiver's
		// end check needs a maximum above 1, so a whole-file play is not paused by it.
		mSeekAudio.setMax(Math.max(playDuration, 1));
		mTvAudioTime.setText(Utils.timeUtil(playDuration / 1000 + ""));
		mBtnAudio.setText("播放");
		mBtnAudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text holds the state: "播放" means idle or paused.
				if ("播放".equals(mBtnAudio.getText().toString())) {
					// The receiver is registered and the page claims ownership before PLAY is
					// sent, so this page's broadcasts are not ignored.
					registerAudioReceiver(startMills);
					sPlayingView = DisplayPapersView.this;
					Intent intent = new Intent("com.solvito.tiku.action.PLAY");
					intent.putExtra("newmedia", true);
					intent.putExtra("newmediapath", mXiaoTi.getAudioUrl());
					// fromanaly is true only when a clip length was parsed.
					intent.putExtra("fromanaly", playDuration > 0);
					intent.putExtra("playduration", playDuration);
					intent.putExtra("playstartmills", startMills);
					mActivity.sendBroadcast(intent);
					mBtnAudio.setText("暂停");
				} else {
					mActivity.sendBroadcast(new Intent("com.solvito.tiku.action.PAUSE"));
					mBtnAudio.setText("播放");
				}
			}
		});
		mSeekAudio.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Intent intent = new Intent("com.solvito.tiku.action.SEEKTO");
				// The bar shows a position inside the clip, so the start offset is added back for
				// the player.
				intent.putExtra("currentProgress", startMills + seekBar.getProgress());
				mActivity.sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * Follows MusicPlayService's broadcasts while this page's audio plays: progress, buffering and
	 * the end of the clip.
	 */
	private void registerAudioReceiver(final int startMills) {
		if (mAudioReceiver != null) {
			return;
		}
		mAudioReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// A page that does not own playback resets its button and drops the broadcast.
				if (sPlayingView != DisplayPapersView.this) {
					mBtnAudio.setText("播放");
					return;
				}
				if ("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS".equals(action)) {
					// The player reports an absolute position. For example, start 30000 and
					// currentProgress 45000 give 15000 on the bar and 15 passed to timeUtil.
					int progress = intent.getIntExtra("currentProgress", 0) - startMills;
					mSeekAudio.setProgress(progress);
					mTvAudioTime.setText(Utils.timeUtil(progress / 1000 + ""));
					// Pauses at the end of the clip, when a clip length is known.
					if (progress >= mSeekAudio.getMax() && mSeekAudio.getMax() > 1) {
						mActivity.sendBroadcast(new Intent("com.solvito.tiku.action.PAUSE"));
						mBtnAudio.setText("播放");
					}
				} else if ("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED".equals(action)) {
					// Turns a percentage into bar units. For example, 50 with a maximum of 20000
					// gives 10000.
					mSeekAudio.setSecondaryProgress(mSeekAudio.getMax() * intent.getIntExtra("secondaryProgress", 0) / 100);
				} else if ("com.solvito.tiku.action.PLAY_STATE".equals(action)) {
					// playState 1 with a playduration extra resizes the bar, and playState 4
					// resets the button and progress.
					if (intent.getIntExtra("playState", 0) == 1 && intent.hasExtra("playduration")) {
						mSeekAudio.setMax(Math.max(intent.getIntExtra("playduration", 1), 1));
					} else if (intent.getIntExtra("playState", 0) == 4) {
						mBtnAudio.setText("播放");
						mSeekAudio.setProgress(0);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solvito.tiku.action.PLAY_UPDATE_PROGRESS");
		filter.addAction("com.solvito.tiku.action.CURRENT_MUSIC_CHANGED");
		filter.addAction("com.solvito.tiku.action.PLAY_STATE");
		// Registered through the Utils helper, but removed directly with unregisterReceiver on
		// detach.
		Utils.registerOwnReceiver(mActivity, mAudioReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only pages that registered do anything here. The owning page also stops playback and
		// gives up ownership, so swiping it away stops its audio.
		if (mAudioReceiver != null) {
			if (sPlayingView == this) {
				mActivity.sendBroadcast(new Intent("com.solvito.tiku.action.STOP"));
				sPlayingView = null;
			}
			mActivity.unregisterReceiver(mAudioReceiver);
			mAudioReceiver = null;
		}
	}

	/**
	 * Rebuilds the answer card: one block per section with a cell per question, coloured by its
	 * state; a cell jumps to its question.
	 */
	public void refrshAnserCart() {
		// Only the card item draws the card.
		if (mXiaoTi == null || !mXiaoTi.isIsAnswerCart()) {
			return;
		}
		// Built from the static list of StaticMemberUtils, not from mList.
		List<PaperXiaoTiInfo> paperList = StaticMemberUtils.getPaperXiaoTiInfoList();
		int examType = mActivity.getIntent().getIntExtra("ExamType", 0);
		List<String> parentList = new ArrayList<String>();
		Map<String, List<PaperAnswerCartInfo>> cartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		if (isAnalysis()) {
			// The helper fills parentList with section titles in order and cartMap with each
			// title's cells, from the answers in the paper map.
			Utils.initPaperAnalysisCartMember(paperList, parentList, cartMap, mPaperMap, examType);
		} else {
			Utils.initPaperAnswerCartMember(paperList, parentList, cartMap, mPaperMap, examType);
		}
		mLlCartGroups.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		// A new row starts at every fifth cell, so 12 cells make rows of 5, 5 and 2.
		int cellsPerRow = 5;
		for (int g = 0; g < parentList.size(); g++) {
			List<PaperAnswerCartInfo> cells = cartMap.get(parentList.get(g));
			// An empty title draws no heading, but its cells are still drawn.
			if (!TextUtils.isEmpty(parentList.get(g))) {
				TextView title = new TextView(mActivity);
				title.setText(parentList.get(g));
				mLlCartGroups.addView(title);
			}
			LinearLayout row = null;
			for (int i = 0; cells != null && i < cells.size(); i++) {
				if (i % cellsPerRow == 0) {
					row = new LinearLayout(mActivity);
					row.setOrientation(HORIZONTAL);
					mLlCartGroups.addView(row);
				}
				final PaperAnswerCartInfo cell = cells.get(i);
				TextView tvCell = (TextView) inflater.inflate(R.layout.new_item_answer_cart, row, false);
				// Analysis numbers cells by raw position plus 1. Practice counts questions only,
				// through positionNumber.
				tvCell.setText(String.valueOf(isAnalysis() ? cell.postionInPaper + 1 : positionNumber(paperList, cell.postionInPaper)));
				tvCell.setBackgroundColor(cellColor(cell.isAnswered));
				tvCell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpTo(cell.postionInPaper);
					}
				});
				row.addView(tvCell);
			}
		}
	}

	/** Question number (headers not counted) of a raw list position. */
	private int positionNumber(List<PaperXiaoTiInfo> paperList, int position) {
		// Counts question items from 0 through position inclusive. For example, header, question,
		// question at position 2 gives 2.
		int number = 0;
		for (int i = 0; i <= position && i < paperList.size(); i++) {
			if (!paperList.get(i).isIsDeDescription() && !paperList.get(i).isIsAnswerCart()) {
				number++;
			}
		}
		return number;
	}

	/** 0 not done, 1 right or answered, 2 wrong, 4 subjective. */
	private int cellColor(int state) {
		// State 0 is always the not-done colour. In analysis 2 is wrong and other states are
		// right. In practice every non-zero state gets the selected colour.
		if (state == 0) {
			return COLOR_NONE;
		}
		if (isAnalysis()) {
			return state == 2 ? COLOR_WRONG : COLOR_RIGHT;
		}
		return COLOR_SELECTED;
	}

	/**
	 * Practice pages hold the whole list, so a card position is a page. The analysis pager leaves
	 * out section headers, and the analysis card numbers questions the same way.
	 */
	private void jumpTo(int position) {
		// The page must be added directly to the ViewPager for this cast to work.
		ViewPager viewPager = (ViewPager) getParent();
		viewPager.setCurrentItem(position);
	}
}
