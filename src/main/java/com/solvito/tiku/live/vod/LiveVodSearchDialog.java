/*
 * A full-screen dialog that searches VIP courses by keyword and pages through the results. A
 * search tap or a pull gesture starts a SearchRunnable on a background task. The task fetches one
 * page, parses it into AllLiveVodInfo items and writes the server's pager into its PageModelInfo,
 * then posts the list to mHandler. On the main thread, mHandler replaces or appends mList, updates
 * the empty-state text and decides whether pull-up paging stays enabled. SearchAdapter renders
 * mList, and tapping a row opens the course's class list or its detail page, then closes the
 * dialog.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “我的”VIP课里的搜索：按课程名或老师名搜索 VIP 课程（url_webcast_search，分页）。
 * 已购买的课程进入它的直播/回放列表，未购买的进入课程详情（可购买）。
 */
public class LiveVodSearchDialog extends Dialog implements View.OnClickListener {

	private Activity mActivity;
	private EditText mEtSearch;
	private TextView mTvEmpty;
	private MyPullToRefreshListView mPullToRefreshListView;
	/**
	 * Holds every row loaded so far across pages. Only mHandler changes it, on the main thread,
	 * and SearchAdapter reads it.
	 */
	private List<AllLiveVodInfo> mList = new ArrayList<AllLiveVodInfo>();
	private SearchAdapter mAdapter;
	/**
	 * Paging state that the running SearchRunnable fills with the server's page index and totals.
	 * Swapping in a new instance restarts paging.
	 */
	private PageModelInfo mPageModelInfo = new PageModelInfo();
	/**
	 * The last submitted keyword. Pull gestures reuse it, so paging stays on the same query even
	 * if the text box has been edited since.
	 */
	private String mKeyword = "";

	/**
	 * Message codes for mHandler: Success replaces the list, Success_Next appends to it, and
	 * Failed keeps it unchanged.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;

	public LiveVodSearchDialog(Activity activity) {
		super(activity, R.style.upgrade_dialog);
		mActivity = activity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_live_vod_search);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mTvEmpty = (TextView) findViewById(R.id.tv_search_empty);
		mPullToRefreshListView = (MyPullToRefreshListView) findViewById(R.id.list);
		findViewById(R.id.tv_search).setOnClickListener(this);
		findViewById(R.id.tv_search_cancel).setOnClickListener(this);
		mAdapter = new SearchAdapter();
		mPullToRefreshListView.setAdapter(mAdapter);
		// Pull gestures stay off until the first search result arrives. After that, mHandler sets
		// the mode on every result.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ColorListView> refreshView) {
				// A pull-down restarts paging with a fresh PageModelInfo. Its Success result then
				// replaces the list instead of appending to it.
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new SearchRunnable(mKeyword, mPageModelInfo, false));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ColorListView> refreshView) {
				// Reuses the current PageModelInfo, so the request asks for the page after the
				// last one the server reported.
				Utils.executeTask(new SearchRunnable(mKeyword, mPageModelInfo, true));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:
			// Trimming makes input that is only whitespace count as empty.
			String keyword = mEtSearch.getText().toString().trim();
			if ("".equals(keyword)) {
				MyToast.show(mActivity, "请输入课程名或老师名", 1000);
			} else if (!Utils.isNetConnected(mActivity)) {
				MyToast.show(mActivity, "请检查您的网络 ~", 1000);
			} else {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
				mKeyword = keyword;
				// A new search resets paging. An older SearchRunnable still in flight writes only
				// to the PageModelInfo object it captured, not to this new one.
				mPageModelInfo = new PageModelInfo();
				// The empty-state text doubles as a progress hint until mHandler hides or replaces
				// it.
				mTvEmpty.setText("正在搜索...");
				mTvEmpty.setVisibility(View.VISIBLE);
				Utils.executeTask(new SearchRunnable(mKeyword, mPageModelInfo, false));
			}
			break;
		case R.id.tv_search_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Background job for one page. It never touches views; every outcome, including exceptions,
	 * goes to mHandler as a message.
	 */
	class SearchRunnable implements Runnable {
		String keyword;
		PageModelInfo pageModelInfo;
		boolean isPullNext;

		public SearchRunnable(String keyword, PageModelInfo pageModelInfo, boolean isPullNext) {
			this.keyword = keyword;
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			try {
				// The page requested is the last reported index plus one: after PageIndex 2, a
				// pull-up asks for page 3. The keyword is URL-encoded as UTF-8 so Chinese text and
				// spaces survive the query string.
				String httpUrl = String.format(mActivity.getString(R.string.url_webcast_search), URLEncoder.encode(keyword, "UTF-8"),
						pageModelInfo.getCurrentPageIndex() + 1);
				String content = new HttpDownload(httpUrl).getContent();
				Log.v("LiveVodSearchDialog", "httpUrl :: " + httpUrl);
				Log.v("LiveVodSearchDialog", "content :: " + content);
				JSONObject jsonObject = new JSONObject(content);
				// Any MsgCode other than 1 is reported as a failure, whatever else the reply
				// contains.
				if (jsonObject.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(Failed);
					return;
				}
				List<AllLiveVodInfo> list = new ArrayList<AllLiveVodInfo>();
				// getJSONArray throws if the key is missing, which ends in the catch and reports
				// Failed.
				JSONArray jsonArray = jsonObject.getJSONArray("WebcastCourseList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					AllLiveVodInfo info = new AllLiveVodInfo();
					// optString and optInt fall back to an empty string and 0, so an item with
					// missing fields still produces a row.
					info.setBeginCourseDateStr(item.optString("BeginCourseDateStr"));
					info.setBuyInfo(item.optString("BuyInfo"));
					info.setBuyState(item.optInt("BuyState"));
					info.setCourseName(item.optString("CourseName"));
					info.setCoursePrice(item.optString("CoursePriceInt"));
					info.setCourseQuantityStr(item.optString("CourseQuantityStr"));
					info.setEndCourseDateStr(item.optString("EndCourseDateStr"));
					info.setEndSaleDateStr(item.optString("EndSaleDateStr"));
					info.setIsBuy(item.optInt("IsBuy"));
					info.setSaleInfo(item.optString("SaleInfo"));
					info.setTeachers(item.optString("Teachers"));
					info.setWebcastCourseId(item.optString("WebcastCourseId"));
					info.setIsRecommend(item.optInt("IsRecommend"));
					list.add(info);
				}
				// The pager is required here. It is written before the message is sent, so the
				// handler's TotalSum check sees this page's totals.
				JSONObject pager = jsonObject.getJSONObject("Pager");
				pageModelInfo.setCurrentPageIndex(pager.optInt("PageIndex"));
				pageModelInfo.setPageCount(pager.optInt("PageCount"));
				pageModelInfo.setTotalSum(pager.optInt("TotalSum"));
				// The parsed list travels as msg.obj, and isPullNext chooses between appending and
				// replacing.
				mHandler.sendMessage(mHandler.obtainMessage(isPullNext ? Success_Next : Success, list));
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops the refresh spinner on every outcome, failures included.
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			case Success:
				mList.clear();
				// Only SearchRunnable posts Success and Success_Next, and it always sends a
				// List<AllLiveVodInfo> as obj.
				mList.addAll((List<AllLiveVodInfo>) msg.obj);
				if (mList.size() == 0) {
					mTvEmpty.setText("没有找到相关课程");
					mTvEmpty.setVisibility(View.VISIBLE);
				} else {
					mTvEmpty.setVisibility(View.GONE);
				}
				break;
			case Success_Next:
				mList.addAll((List<AllLiveVodInfo>) msg.obj);
				break;
			case Failed:
				// On failure the loaded rows stay, and only the status text is hidden.
				mTvEmpty.setVisibility(View.GONE);
				MyToast.show(mActivity, "搜索失败，请稍后重试", 1000);
				break;
			default:
				break;
			}
			// Example: 10 rows loaded of TotalSum 25 gives BOTH, so pull-up can load more. 25 of
			// 25 leaves only pull-down refresh.
			if (mList.size() >= mPageModelInfo.getTotalSum()) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Inflates a row only when no recycled view is passed in. It rebinds the text and click
	 * listener on every call, so a recycled row opens the course it now shows.
	 */
	class SearchAdapter extends BaseAdapter {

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
		public View getView(int position, View contentView, ViewGroup parent) {
			if (contentView == null) {
				contentView = LayoutInflater.from(mActivity).inflate(R.layout.new_adpter_all_live_item, null);
				// The price-related and recommend views are hidden once, at inflation, and
				// recycled rows keep them hidden.
				contentView.findViewById(R.id.live_vod_price_gone).setVisibility(View.GONE);
				contentView.findViewById(R.id.live_vod_price_state).setVisibility(View.GONE);
				contentView.findViewById(R.id.live_vod_recomend).setVisibility(View.GONE);
			}
			// Fields are bound on every call. A bought course (IsBuy 1) shows 已购买 in place of its
			// price.
			final AllLiveVodInfo info = mList.get(position);
			((TextView) contentView.findViewById(R.id.live_vod_name)).setText(info.getCourseName());
			((TextView) contentView.findViewById(R.id.live_vod_course)).setText(info.getCourseQuantityStr());
			((TextView) contentView.findViewById(R.id.teacher_name)).setText(info.getTeachers());
			((TextView) contentView.findViewById(R.id.live_vod_number)).setText(info.getBuyInfo());
			((TextView) contentView.findViewById(R.id.live_vod_price)).setText(info.getIsBuy() == 1 ? "已购买" : "￥" + info.getCoursePrice());
			contentView.findViewById(R.id.re_main).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					Bundle bundle = new Bundle();
					// Only IsBuy 1 counts as bought; any other value leads to the detail page.
					if (info.getIsBuy() == 1) {
						// 已购买：进入课程的直播、回放列表
						MyLiveInfo myLiveInfo = new MyLiveInfo();
						myLiveInfo.setCourseId(info.getWebcastCourseId());
						myLiveInfo.setCurseName(info.getCourseName());
						bundle.putSerializable("MyLiveInfo", myLiveInfo);
						// ClassCourseListActivity gets the course id and name wrapped in a
						// MyLiveInfo, plus currentTag 0.
						bundle.putInt("currentTag", 0);
						intent = new Intent(mActivity, ClassCourseListActivity.class);
					} else {
						bundle.putSerializable("AllLiveVodInfo", info);
						intent = new Intent(mActivity, LiveCourseDetailActivity.class);
					}
					intent.putExtras(bundle);
					mActivity.startActivity(intent);
					// The dialog closes after the new screen has been started.
					dismiss();
				}
			});
			return contentView;
		}
	}
}
