/*
 * Shows a paged list of the user's unfinished practice papers for one subject. On start it shows
 * any cached first-page response from shared preferences, then fetches page 1 in a background
 * task. Scrolling to the footer fetches later pages. Each ExerciseRunnable parses the JSON and
 * posts it to mHandler, which replaces listAll (first page) or appends to it (later pages) and
 * refreshes the adapter. Rows open different activities by state and generation type, and the buy
 * button starts a payment screen with request code 273, whose result clears IsToll on matching
 * rows.
 */
package com.solvito.newer.tiku.test_fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.ExamPagerEntity;
import com.solvito.tiku.info.NavigationInfo;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.solvito.tiku.view.SubjectListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnCompleteHistoryFragment extends BaseFragment implements
		OnScrollListener {
	private SubjectListView mCustomListView;
	private View mFootView;
	private List<NavigationInfo> mNavigationInfoList;
	private int mSubjectId;
	private LayoutInflater mInflater;
	private View mainView;
	private MySharedPreferences mMySharedPreferences;

	/**
	 * One past the last visible list position, updated by onScroll and compared with
	 * listAll.size() to detect the end of the list.
	 */
	private int mLastItem;
	private int mFirstItem;
	/**
	 * Set by parser from PageCount on every successful parse; paging stops once currentPage
	 * reaches it.
	 */
	private int totalPage;
	/**
	 * Row whose buy button was pressed last; onActivityResult matches other rows against its
	 * chapter and subject.
	 */
	protected ExamPagerEntity paperEntity;
	private Activity mActivity;

	/**
	 * initData needs mCustomListView, so it relies on onCreateView having run initView first.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initData();
		// Both branches start a no-argument ExerciseRunnable, i.e. page 1 with tagFirst set, so
		// the fresh response replaces any cached rows shown here.
		if ("".equals(value)) {
			showHideLoading(true);
			Utils.executeTask(new ExerciseRunnable());
		} else {
			showHideLoading(true, 1);
			showCache(value);
			Utils.executeTask(new ExerciseRunnable());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mainView = inflater.inflate(R.layout.new_fragment_execisehistory, null);
		setContentView(mainView);
		// Falls back to the application-wide subject when the launching intent has no SubjectID
		// extra.
		mSubjectId = getActivity().getIntent().getIntExtra("SubjectID",
				ExamApplication.getSubjectID());
		initView();
		// mainView is handed to setContentView, and the view actually returned comes from the base
		// class.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The footer is added before setAdapter, since older ListView versions reject addFooterView
	 * after an adapter is set.
	 */
	private void initData() {
		mFootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		mCustomListView.setOnScrollListener(this);
		mCustomListView.addFooterView(mFootView);
		listAll = new ArrayList<ExamPagerEntity>();
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(getActivity());
		inflater = getActivity().getLayoutInflater();
		adapter = new ExerciseAdapter();
		mCustomListView.setAdapter(adapter);
		// Cache key is userId#$$#subjectId#$$#UnCompleteHistory, e.g. user 42 and subject 7 give
		// "42#$$#7#$$#UnCompleteHistory", the same key ExerciseRunnable writes, so each user and
		// subject has its own cache.
		value = mMySharedPreferences.getValue(ExamApplication.getAccountInfo().userId
								+ "#$$#" + mSubjectId + "#$$#" + "UnCompleteHistory", "");
	}

	/**
	 * Parse errors and an S of "0" both leave listCache null and send FAILED with arg1 0, so
	 * currentPage is untouched and, with an empty list, the retry view appears.
	 */
	private void showCache(String cache) {
		List<ExamPagerEntity> listCache = null;
		try {
			listCache = parser(cache);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (null == listCache) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			listAll.addAll(listCache);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mCustomListView = (SubjectListView) mainView
				.findViewById(R.id.lv_execise_history);
	}

	/**
	 * Returns null when S is "0"; otherwise it builds one entity per array element and, as a side
	 * effect, stores PageCount in totalPage. A missing required key throws JSONException.
	 */
	public List<ExamPagerEntity> parser(String content) throws JSONException {
		JSONObject resultObject = new JSONObject(content);
		resultObject = resultObject.getJSONObject("GetUnfinishedExeciseResult");
		List<ExamPagerEntity> list;
		if ("0".equals(resultObject.getString("S"))) {
			list = null;
		} else {
			totalPage = resultObject.getInt("PageCount");
			list = new ArrayList<ExamPagerEntity>();
			JSONArray paperArray = resultObject
					.getJSONArray("TKUserExamPaperEntityList");
			for (int i = 0; i < paperArray.length(); i++) {
				ExamPagerEntity pagerEntity = new ExamPagerEntity();
				JSONObject paperJson = paperArray.getJSONObject(i);
				pagerEntity.pagerId = paperJson.getString("PaperId");
				pagerEntity.pagerName = paperJson.getString("PaperName");
				pagerEntity.userExamPagerId = paperJson
						.getString("UserExamPaperId");
				pagerEntity.isState = paperJson.getString("IsState");
				pagerEntity.userScore = paperJson.getString("UserScore");
				pagerEntity.idGenerate = paperJson.getString("IsGenerate");
				pagerEntity.lastQuestionNumber = paperJson
						.getString("LastQuestionNumber");
				pagerEntity.tkUserAnswerEntityList = paperJson
						.getString("TkUserAnswerEntityList");
				pagerEntity.totalQuestionsCount = paperJson
						.getString("TotalQuestionsCount");
				pagerEntity.rightQuestionsCount = paperJson
						.getString("RightQuestionsCount");
				pagerEntity.createDateStr = paperJson
						.getString("CreateDateStr").split(" ")[0];
				pagerEntity.userQuestionCount = paperJson.getString("UserQuestionCount");
				// Without ChapterInfo, ChapterExamSiteId, IsToll and SubjectId stay as the entity
				// initializes them.
				if (paperJson.has("ChapterInfo")) {
					JSONObject jsonChapterInfo = paperJson
							.getJSONObject("ChapterInfo");
					pagerEntity.ChapterExamSiteId = jsonChapterInfo
							.getInt("ChapterExamSiteId");
					pagerEntity.IsToll = jsonChapterInfo.getInt("IsToll");
					pagerEntity.SubjectId = jsonChapterInfo.getInt("SubjectId");
				}
				list.add(pagerEntity);
			}
		}
		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Counts positions up to and including the last visible one, footer included.
		mLastItem = (firstVisibleItem + visibleItemCount);
		mFirstItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list holds two positions beyond the data rows, one of them the footer; with 20 rows
		// loaded this fires when mLastItem is 22, the list is idle, no request is pending and more
		// pages remain.
		if ((mLastItem - 2) == listAll.size() // 数据集的数量 和 最后一项相等完成数量相等
				&& scrollState == SCROLL_STATE_IDLE && mbNextPage
				&& currentPage < totalPage) {
			refreshLoadMoreList();

		}
	}
	
	private boolean mbNextPage = true;

	/**
	 * currentPage is advanced before the request; on failure the handler rolls it back. Clearing
	 * mbNextPage blocks further loads until the handler sets it again.
	 */
	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		currentPage++;
		mbNextPage = false;
		Utils.executeTask(new ExerciseRunnable("more", currentPage));
	}

	private List<ExamPagerEntity> listAll;

	/**
	 * Message codes shared by ExerciseRunnable and mHandler.
	 */
	private final int SUCCESS = 0x0333;
	private final int FAILED = 0x0444;
	private ExerciseAdapter adapter = null;
	private LayoutInflater inflater = null;
	/**
	 * Last page requested, starting at 1.
	 */
	private int currentPage = 1;
	/**
	 * Raw cached JSON read in initData; empty means no cache.
	 */
	private String value = "";

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 273 is the request code used by the buy button.
		if (273 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// An "all" result clears IsToll on every row; otherwise only rows whose
				// ChapterExamSiteId and SubjectId both match paperEntity are cleared.
				if (data.getBooleanExtra("all", false)) {
					for (int i = 0; i < listAll.size(); i++) {
						listAll.get(i).IsToll = 0;
						adapter.notifyDataSetChanged();
					}
					return;
				}

				for (int i = 0; i < listAll.size(); i++) {
					if (listAll.get(i).ChapterExamSiteId == paperEntity.ChapterExamSiteId
							&& listAll.get(i).SubjectId == paperEntity.SubjectId) {
						listAll.get(i).IsToll = 0;
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	
	/**
	 * The no-argument constructor loads page 1 and marks the result as a first page; the
	 * two-argument one loads the given page as an append. Field initializers run before either
	 * body.
	 */
	class ExerciseRunnable implements Runnable {
		public ExerciseRunnable() {
			tagFirst = true;
		}

		public int currentPage = 1;
		public boolean tagFirst = true;
		public ExerciseRunnable(String tag, int currentPage) {
			tagFirst = false;
			this.currentPage = currentPage;
		}

		/**
		 * Fills url_no_exercise with subject, user id and page index, then appends the secure
		 * code.
		 */
		private String getExerciseURL(String md5, int index) {
			String url = String.format(getString(R.string.url_no_exercise),
					mSubjectId, ExamApplication.getAccountInfo().userId, index);
			url += md5;
			return url;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetUnfinishedExecise");
			// getString needs an attached fragment, and it throws IllegalStateException otherwise,
			// so a detached fragment makes no request and posts no message.
			if (isAdded()) {
				String url = getExerciseURL(Md5, currentPage);
				try {
					HttpDownload download = new HttpDownload(url);
					List<ExamPagerEntity> listCache = parser(download.getContent());
					// Only first-page responses are cached, as raw text, for showCache on the next
					// start.
					if (tagFirst) {
						mMySharedPreferences.setValue(ExamApplication
								.getAccountInfo().userId
								+ "#$$#"
								+ mSubjectId
								+ "#$$#"
								+ "UnCompleteHistory", download.getContent());
					}
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = listCache;
					// 11 marks a first-page load and 10 a later page; the handler uses this to
					// clear the list or to roll back currentPage.
					msg.arg1 = tagFirst ? 11 : 10;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					mHandler.sendMessage(mHandler.obtainMessage(FAILED, tagFirst ? 11 : 10, 0));
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Draws rows straight from listAll; getItem returns the position, not the entity.
	 */
	private class ExerciseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listAll.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Views are recycled, so every listener, image and visibility below is set again on
			// each call.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.exercise_item, null);
			}
			final ExamPagerEntity examPagerEntity = listAll.get(position);
			
			TextView mTvName = (TextView) convertView
					.findViewById(R.id.tv_PaperName);
			TextView mTvTime = (TextView) convertView
					.findViewById(R.id.tv_time);

			TextView mTvNum = (TextView) convertView
					.findViewById(R.id.tv_exercisenum);
			TextView mTvNum1 = (TextView) convertView
					.findViewById(R.id.tv_exercisenum1);
			ColorImageView btn_Execute = (ColorImageView) convertView
					.findViewById(R.id.btn_execute);
			TextView mTvBuyOutdataDip = (TextView) convertView.findViewById(R.id.buy_outdata_dip);
			Button mBtnBuy = (Button) convertView.findViewById(R.id.btn_buy);
			
			mTvName.setText(examPagerEntity.pagerName);
			mTvTime.setText(examPagerEntity.createDateStr);

			// isState "1" leads to result or analysis screens; any other value resumes practice.
			// Both show "answered/total".
			if ("1".equals(examPagerEntity.isState)) {
				if (isAdded()) {
					mTvNum.setText(String.format(
							getResources().getString(
									R.string.execise_numcontinue),
							examPagerEntity.userQuestionCount)+"/");
					mTvNum1.setText(String.format(
							getResources().getString(
									R.string.execise_numcontinue1),
							examPagerEntity.totalQuestionsCount));
				}

				btn_Execute.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("SubjectID", mSubjectId + "");
						bundle.putString("PaperID", examPagerEntity.pagerId);
						bundle.putString("ParseMark", "PaperResult");
						bundle.putString("DisplayTitle", examPagerEntity.pagerName);
						bundle.putString("UserExamPaperId",
								examPagerEntity.userExamPagerId);
						// IsGenerate maps "0"→2, "1"→1, "2"→3, "3"→0; any other value keeps 18.
						int examType = 18;
						if (examPagerEntity.idGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.idGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.idGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.idGenerate.equals("3")) {
							examType = 0;
						}

						String nameString = examPagerEntity.pagerName;

						bundle.putInt("ExamType", examType);

						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");

						AccountInfo accountInfo = ExamApplication.getAccountInfo();
						accountInfo.displayTitle = nameString;
						ExamApplication.setAccountInfo(accountInfo);
						bundle.putString("DisplayTitle",
								nameString);

						// While papers are not loaded, analysis mode opens instead of a report.
						if (!VersionConfig.getPapersLoadedState()) {
							bundle.putBoolean("AnalysisModle", true);
							bundle.putString("SubjectID", mSubjectId + "");
							bundle.putString("PaperID", examPagerEntity.pagerId + "");
							IntentUtil.startDisplayAnalysisActivity(
									getActivity(), bundle);
							return;
						}

						// IsGenerate "0" or "1" opens the papers report; anything else opens the
						// capacity report.
						if (examPagerEntity.idGenerate.equals("0")
								|| examPagerEntity.idGenerate.equals("1")) {
							IntentUtil.startPapersReportActivity(
									getActivity(), bundle);

						} else {
							IntentUtil.startCapacityReportActivity(
									getActivity(), bundle);
						}
					}

				});

			} else {
				if (isAdded()) {
					mTvNum.setText(String.format(
							getResources().getString(
									R.string.execise_numcontinue),
									examPagerEntity.userQuestionCount)+"/");
					mTvNum1.setText(String.format(
							getResources().getString(
									R.string.execise_numcontinue1),
									examPagerEntity.totalQuestionsCount));
				}
				btn_Execute.setImageRes(R.attr.new_btn_practice_disable);
				btn_Execute.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Re-reads the row by position at click time. PaperId must be numeric or
						// parseInt throws NumberFormatException.
						ExamPagerEntity examPagerEntity = listAll.get(position);
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID", mSubjectId);
						bundle.putInt("PaperId",
								Integer.parseInt(examPagerEntity.pagerId));

						String nameString = examPagerEntity.pagerName;
						int examType = 0;
						if (examPagerEntity.idGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.idGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.idGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.idGenerate.equals("3")) {
							examType = 0;
						}
						// ExamPaperType 10 or 20 overrides the IsGenerate mapping with 17 or 16;
						// unknown IsGenerate values give 0 here.
						if (examPagerEntity.ExamPaperType == 10) {
							examType = 17;
							nameString = examPagerEntity.pagerName;
						}
						
						if (examPagerEntity.ExamPaperType == 20) {
							examType = 16;
							nameString = examPagerEntity.pagerName;
						}
						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");
						AccountInfo accountInfo = ExamApplication.getAccountInfo();
						accountInfo.displayTitle = nameString;
						ExamApplication.setAccountInfo(accountInfo);
						bundle.putString("DisplayTitle",
								nameString);
						IntentUtil.startDisplayPapersAcitvity(
								getActivity(), bundle);
					}

				});
			}


			mBtnBuy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "V2_5_BuyStart");// 友盟统计
					// Remembered so onActivityResult can match the purchased chapter.
					paperEntity = examPagerEntity;
					Intent intent = new Intent(getActivity(),
							SecurePayInfo2Activity.class);
					intent.putExtra("ExamSiteId",
							examPagerEntity.ChapterExamSiteId);
					intent.putExtra("subjectId", examPagerEntity.SubjectId);

					// Uses the same request code 273 that onActivityResult checks.
					getActivity().startActivityForResult(intent, 273);
					getActivity().overridePendingTransition(
							R.anim.animation_right_in, R.anim.animation);
				}
			});
			
			// Runs after both branches, so it decides the final practice-button image and
			// visibility: IsToll 0 shows practice, anything else hides it behind the buy prompt.
			if (examPagerEntity.IsToll == 0) {
				mTvBuyOutdataDip.setVisibility(View.GONE);
				mBtnBuy.setVisibility(View.GONE);
				btn_Execute.setVisibility(View.VISIBLE);
				btn_Execute.setImageRes(R.attr.new_btn_practice_normal);
			} else {
				mTvBuyOutdataDip.setVisibility(View.VISIBLE);
				mBtnBuy.setVisibility(View.VISIBLE);
				btn_Execute.setVisibility(View.GONE);
				btn_Execute.setImageRes(R.attr.new_btn_practice_disable);
			}
			return convertView;
		}
	}

	/**
	 * Created without a looper, it binds to the thread that constructs the fragment; background
	 * runnables post here so listAll and views change only on that thread.
	 */
	@SuppressLint({ "HandlerLeak", "HandlerLeak", "HandlerLeak" })
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			showHideLoading(false);
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// A first-page result (arg1 11) replaces the list, including cached rows; a null
				// obj, from S "0", then leaves it empty.
				if (msg.arg1 == 11) {
					listAll.clear();
				}
				if (msg.obj != null) {
					listAll.addAll((List<ExamPagerEntity>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				if (listAll.size() == 0) { // 空界面
					showHideEmpty(true, "暂无未完成历史记录", null);
				} else {
					showContentView(true);
				}
				break;
			case FAILED:
				// Only a failed later page (arg1 10) rolls back currentPage, so the same page is
				// requested on the next scroll.
				if (msg.arg1 == 10) {
					currentPage--;
				}
				// With nothing shown, the retry action reloads page 1; otherwise existing rows
				// stay and a toast reports the failure.
				if (listAll == null || listAll.size() == 0) {
					showHideEmpty(true, "", new OnFragmentClick() {
						public void onClick() {
							showHideLoading(true);
							Utils.executeTask(new ExerciseRunnable());
						}
					});

				} else {
					MyToast.show(getActivity(), "加载失败", Toast.LENGTH_SHORT);
				}
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				break;
			default:
				break;
			}
		};
	};
}
