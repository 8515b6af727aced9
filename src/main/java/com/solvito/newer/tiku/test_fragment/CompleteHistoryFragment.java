/*
 * Shows a paged list of the user's completed exercise papers for one subject. Rows are fetched on
 * a background task, parsed from JSON into ExamPagerEntity objects, and handed to the UI thread
 * through mHandler. On start, any page-one JSON cached in shared preferences is shown at once, and
 * page one is requested again either way; only page-one responses overwrite that cache. Scrolling
 * onto the footer while idle requests the next page. Row buttons open analysis, report or practice
 * screens, or a purchase screen whose result clears the toll flag on matching rows.
 */
package com.solvito.newer.tiku.test_fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

public class CompleteHistoryFragment extends BaseFragment implements AbsListView.OnScrollListener {
	/**
	 * Message what codes posted to mHandler by ExerciseRunnable and showCache.
	 */
	private final int SUCCESS = 0x333;
	private final int FAILED = 0x444;

	private List<ExamPagerEntity> listAll;
	private ExerciseAdapter adapter = null;
	private LayoutInflater inflater = null;
	/**
	 * False while a load-more request is in flight, so further scrolling cannot start a second
	 * one; mHandler sets it back to true on both success and failure.
	 */
	private boolean mbNextPage = true;
	/**
	 * Last page requested by load-more; it starts at 1 because the initial request fetches page
	 * one.
	 */
	private int currentPage = 1;
	/**
	 * Set by parser from PageCount and 0 until a parse succeeds, so load-more cannot fire before
	 * the first page arrives.
	 */
	private int totalPage;
	/**
	 * Row whose buy button was tapped last; onActivityResult matches rows against its
	 * ChapterExamSiteId and SubjectId.
	 */
	protected ExamPagerEntity paperEntity;
	private SubjectListView mCustomListView;
	private View mFootView;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private int mSubjectId;
	private MySharedPreferences mMySharedPreferences;
	private String value = "";//缓存的样本

	/**
	 * Scroll positions recorded by onScroll, counted over the header and footer as well as the
	 * items.
	 */
	private int mFirstItem, mLastItem;

	private View mainView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so mCustomListView and mSubjectId are already set when initData
		// builds the cache key.
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		initData();
		// With no cached JSON a plain loading view is shown; otherwise the cached rows appear
		// while page one is fetched again.
		if ("".equals(value)) {
			
			showHideLoading(true);
			// The no-argument runnable fetches page one with tagFirst true, so its result replaces
			// the list and refreshes the cache.
			Utils.executeTask(new ExerciseRunnable());
		} else {
			
			showHideLoading(true, 1);
			// Cached rows are added first; the later page-one success carries arg1 11, which
			// clears them, so no row appears twice.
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
		initView();
		// Subject id comes from the launching intent, falling back to the application's current
		// subject.
		mSubjectId = getActivity().getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initData() {
		mFootView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
		mCustomListView.setOnScrollListener(this);
		mCustomListView.addFooterView(mFootView);
		listAll = new ArrayList<ExamPagerEntity>();
		mMySharedPreferences = MySharedPreferences
				.getMySharedPreferences(getActivity());
		inflater = getActivity().getLayoutInflater();
		adapter = new ExerciseAdapter();
		mCustomListView.setAdapter(adapter);
		// Key is userId + "#$$#" + subjectId + "#$$#ExerciseHistroyActivity"; ExerciseRunnable.run
		// writes under the same key, so the two must stay identical.
		value = mMySharedPreferences.getValue((ExamApplication
				.getAccountInfo().userId)
				+ "#$$#" + mSubjectId + "#$$#" + "ExerciseHistroyActivity",
				"");
	}

	/**
	 * A JSON error or an "S" of "0" leaves listCache null and posts FAILED with arg1 0, so
	 * currentPage is not decremented; if the list is empty the retry view is shown.
	 */
	private void showCache(String cachedValue) {
		List<ExamPagerEntity> listCache = null;
		try {
			listCache = parser(cachedValue);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (listCache == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			listAll.addAll(listCache);
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mCustomListView = (SubjectListView) mainView.findViewById(R.id.lv_execise_history);
	}

	/**
	 * Returns null when "S" is "0", otherwise one entity per array element and, as a side effect,
	 * totalPage. Any missing required key throws JSONException and aborts the whole page.
	 */
	public List<ExamPagerEntity> parser(String content) throws JSONException {
		List<ExamPagerEntity> list = null;
		JSONObject jobj1 = new JSONObject(content);
		jobj1 = jobj1.getJSONObject("GetMyExeciseResult");
		if ("0".equals(jobj1.getString("S"))) {

		} else {
			// When called from ExerciseRunnable, this write happens on the background thread.
			totalPage = jobj1.getInt("PageCount");
			list = new ArrayList<ExamPagerEntity>();
			JSONArray jarr = jobj1.getJSONArray("TKUserExamPaperEntityList");
			for (int i = 0; i < jarr.length(); i++) {
				ExamPagerEntity ep = new ExamPagerEntity();
				JSONObject jobj = jarr.getJSONObject(i);
				ep.pagerId = jobj.getString("PaperId");
				ep.pagerName = jobj.getString("PaperName");
				ep.userExamPagerId = jobj.getString("UserExamPaperId");
				ep.isState = jobj.getString("IsState");
				ep.userScore = jobj.getString("UserScore");
				ep.idGenerate = jobj.getString("IsGenerate");
				ep.lastQuestionNumber = jobj.getString("LastQuestionNumber");
				ep.tkUserAnswerEntityList = jobj.getString("TkUserAnswerEntityList");
				ep.totalQuestionsCount = jobj.getString("TotalQuestionsCount");
				ep.rightQuestionsCount = jobj.getString("RightQuestionsCount");
				// Keeps only the text before the first space, so a date followed by a time shows
				// just the date.
				ep.createDateStr = jobj.getString("CreateDateStr").split(" ")[0];
				ep.userQuestionCount = jobj.getString("UserQuestionCount");

				// ChapterInfo is optional; without it ChapterExamSiteId, IsToll and SubjectId keep
				// ExamPagerEntity's initial values.
				if (jobj.has("ChapterInfo")) {
					JSONObject jsonChapterInfo = jobj.getJSONObject("ChapterInfo");
					ep.ChapterExamSiteId = jsonChapterInfo.getInt("ChapterExamSiteId");
					ep.IsToll = jsonChapterInfo.getInt("IsToll");
					ep.SubjectId = jsonChapterInfo.getInt("SubjectId");
				}

				list.add(ep);
			}
		}

		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// One past the last visible position, header included.
		mLastItem = firstVisibleItem + visibleItemCount;
		mFirstItem = firstVisibleItem;
	}

	/**
	 * Load-more fires only once scrolling stops with the footer visible. Example: 10 items occupy
	 * positions 1 to 10, with the header at 0 and the footer at 11; footer visible gives mLastItem
	 * 12, and 12 - 2 equals the size 10.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// the list has a header and a footer besides the items
		if ((mLastItem - 2) == listAll.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Stops at the last page; for example, on page 3 of 3 no request is made.
			if (mbNextPage && (currentPage < totalPage)) {
				refreshLoadMoreList();
			}
		}
	}

	/**
	 * Renders listAll using the inflater created in initData.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so every text, visibility and listener is set again on
			// each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exercise_item, null);
			}
			final ExamPagerEntity examPagerEntity = listAll.get(position);
			TextView mTvName = (TextView) convertView.findViewById(R.id.tv_PaperName);

			TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_exercisenum);
			TextView mTvNum1 = (TextView) convertView.findViewById(R.id.tv_exercisenum1);
			ColorImageView btn_Execute = (ColorImageView) convertView.findViewById(R.id.btn_execute);
			TextView mTvBuyOutdataDip = (TextView) convertView.findViewById(R.id.buy_outdata_dip);
			Button mBtnBuy = (Button) convertView.findViewById(R.id.btn_buy);

			mTvName.setText(examPagerEntity.pagerName);
			mTvTime.setText(examPagerEntity.createDateStr);

			if ("1".equals(examPagerEntity.isState)) {
				// getResources needs the fragment attached to an activity, so the counts are set
				// only while it is added.
				if (isAdded()) {
					mTvNum.setText(String.format(
									getResources().getString(R.string.execise_numcontinue),
									examPagerEntity.userQuestionCount)
							+ "/");
					mTvNum1.setText(String.format(
									getResources().getString(R.string.execise_numcontinue1),
									examPagerEntity.totalQuestionsCount));
				}
				btn_Execute.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("SubjectID", mSubjectId + "");
						bundle.putString("PaperID", examPagerEntity.pagerId);
						bundle.putString("ParseMark", "PaperResult");

						bundle.putString("DisplayTitle", examPagerEntity.pagerName);
						bundle.putString("UserExamPaperId", examPagerEntity.userExamPagerId);
						// IsGenerate maps to ExamType as "0"→2, "1"→1, "2"→3, "3"→0, and any other
						// value →18.
						int examType = 0;
						if (examPagerEntity.idGenerate.equals("0")) {
							examType = 2;
						} else if (examPagerEntity.idGenerate.equals("1")) {
							examType = 1;
						} else if (examPagerEntity.idGenerate.equals("2")) {
							examType = 3;
						} else if (examPagerEntity.idGenerate.equals("3")) {
							examType = 0;
						} else {
							examType = 18;
						}

						String nameString = examPagerEntity.pagerName;

						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");
						AccountInfo accountInfo = ExamApplication
								.getAccountInfo();
						accountInfo.displayTitle = nameString;
						ExamApplication.setAccountInfo(accountInfo);
						bundle.putString("DisplayTitle", nameString);
						// When papers are not marked loaded, the analysis screen opens in
						// AnalysisModle. Otherwise IsGenerate "0" or "1" opens the paper report
						// and all other values open the capacity report.
						if (!VersionConfig.getPapersLoadedState()) {
							bundle.putBoolean("AnalysisModle", true);
							bundle.putString("SubjectID", mSubjectId + "");

							bundle.putString("PaperID", examPagerEntity.pagerId + "");
							IntentUtil.startDisplayAnalysisActivity(getActivity(), bundle);
						} else {
							if (examPagerEntity.idGenerate.equals("0") || examPagerEntity.idGenerate.equals("1")) {
								IntentUtil.startPapersReportActivity(getActivity(), bundle);
							} else {
								IntentUtil.startCapacityReportActivity(getActivity(), bundle);
							}
						}
					}
				});
			} else {
				if (isAdded()) {
					mTvNum.setText(String.format(
									getResources().getString(R.string.execise_numcontinue),
									examPagerEntity.userQuestionCount)
							+ "/");
					mTvNum1.setText(String.format(
									getResources().getString(R.string.execise_numcontinue1),
									examPagerEntity.totalQuestionsCount));
				}

				btn_Execute.setImageRes(R.attr.new_btn_practice_disable);
				btn_Execute.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID", mSubjectId);
						// pagerId must parse as an int here; a NumberFormatException is not
						// caught.
						bundle.putInt("PaperId", Integer.parseInt(examPagerEntity.pagerId));

						// Same mapping as the other branch, except that an unmatched IsGenerate
						// keeps 0.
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

						bundle.putInt("ExamType", examType);
						bundle.putBoolean("IsExercise", true);
						bundle.putString("ParseMark", "PaperResult");
						bundle.putString("DisplayTitle", examPagerEntity.pagerName);
						IntentUtil.startDisplayPapersAcitvity(getActivity(), bundle);
					}
				});
			}

			// The row is stored in paperEntity before the pay screen starts with request code
			// 0x111, which onActivityResult checks.
			mBtnBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(), "V2_5_BuyStart");
					CompleteHistoryFragment.this.paperEntity = examPagerEntity;
					Intent intent = new Intent(getActivity(), SecurePayInfo2Activity.class);
					intent.putExtra("ExamSiteId", examPagerEntity.ChapterExamSiteId);
					intent.putExtra("subjectId", examPagerEntity.SubjectId);
					getActivity().startActivityForResult(intent, 0x111);
					getActivity().overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}
			});

			// An IsToll of 0 shows the execute button; any other value hides it and shows the buy
			// prompt instead.
			if (examPagerEntity.IsToll == 0) {
				mTvBuyOutdataDip.setVisibility(View.GONE);
				mBtnBuy.setVisibility(View.GONE);
				btn_Execute.setVisibility(View.VISIBLE);
				btn_Execute.setImageRes(R.attr.new_btn_analytical_normal);
			} else {
				mTvBuyOutdataDip.setVisibility(View.VISIBLE);
				mBtnBuy.setVisibility(View.VISIBLE);
				btn_Execute.setVisibility(View.GONE);
				btn_Execute.setImageRes(R.attr.new_btn_analytical_disable);
			}
			return convertView;
		}
	}

	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the fragment. arg1
	 * is 11 for page-one results and 10 for load-more.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showHideLoading(false);
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// Replacing on page one also drops any rows added from the cache by showCache.
				if (msg.arg1 == 11){
					listAll.clear();
				}
				// obj is null when the server returned an "S" of "0"; nothing is appended, and an
				// empty list then shows the empty view.
				if (msg.obj != null) {
					listAll.addAll((List<ExamPagerEntity>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				if (listAll.size() == 0){
					showHideEmpty(true, "暂无完成历史记录", null);
				}else {
					showContentView(true);
				}
				break;
			case FAILED:
				// Undoes the increment made in refreshLoadMoreList, so the next scroll retries the
				// same page.
				if (msg.arg1 == 10) {
					currentPage--;
				}
				if (listAll == null || listAll.size() == 0){
					// With nothing on screen, a tap on the empty view starts a fresh page-one
					// load.
					showHideEmpty(true, "", new OnFragmentClick() {
						@Override
						public void onClick() {
							showHideLoading(true);
							Utils.executeTask(new ExerciseRunnable());
						}
					});
				}else {
					MyToast.show(getActivity(), "加载失败", Toast.LENGTH_SHORT);
				}
				mCustomListView.onRefreshComplete();
				mFootView.setVisibility(View.GONE);
				mbNextPage = true;
				break;
			}
		}
	};

	/**
	 * Its own currentPage and tagFirst fields select the request; the no-argument form fetches
	 * page one as a first load.
	 */
	class ExerciseRunnable implements Runnable {
		public int currentPage = 1;
		public boolean tagFirst = true;

		public ExerciseRunnable() {
		}

		public ExerciseRunnable(String tag, int currentPage) {
			tagFirst = false;
			this.currentPage = currentPage;
		}

		/**
		 * Fills url_exercise with subject id, user id and page index, then appends the secure
		 * code.
		 */
		private String getExerciseURL(String md5, int index) {
			String url = String.format(getString(R.string.url_exercise),
					mSubjectId, ExamApplication.getAccountInfo().userId,
					index);
			url += md5;
			return url;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetMyExecise");
			// getString needs an attached fragment; when detached, nothing is fetched and no
			// message is posted.
			if (isAdded()) {
				String url = getExerciseURL(Md5, currentPage);
				List<ExamPagerEntity> listCache = null;
				try {
					HttpDownload download = new HttpDownload(url);
					listCache = parser(download.getContent());
					// Only first loads are cached, so the cache always holds page one for
					// showCache.
					if (tagFirst) {
						mMySharedPreferences
								.setValue(
										(ExamApplication.getAccountInfo().userId)
												+ "#$$#"
												+ mSubjectId
												+ "#$$#"
												+ "ExerciseHistroyActivity",
										download.getContent());
					}
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = listCache;
					msg.arg1 = tagFirst ? 11 : 10;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// Network, parse and any other exceptions all post FAILED with the same arg1
					// flag as success would.
					mHandler.sendMessage(mHandler.obtainMessage(FAILED, tagFirst ? 11 : 10, 0));
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The page is incremented before the request and mbNextPage is cleared, so a failure must
	 * decrement currentPage again.
	 */
	private void refreshLoadMoreList() {
		mFootView.setVisibility(View.VISIBLE);
		currentPage ++;
		mbNextPage = false;
		Utils.executeTask(new ExerciseRunnable("more", currentPage));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0x111:
			if (resultCode == Activity.RESULT_OK) {
				boolean isAll = data.getBooleanExtra("all", false);
				if (isAll) {
					for (int i = 0; i < listAll.size(); i++) {
						listAll.get(i).IsToll = 0;
						adapter.notifyDataSetChanged();
					}
				} else {
					for (int i = 0; i < listAll.size(); i++) {
						if (listAll.get(i).ChapterExamSiteId == paperEntity.ChapterExamSiteId
								&& listAll.get(i).SubjectId == paperEntity.SubjectId) {
							listAll.get(i).IsToll = 0;
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

}
