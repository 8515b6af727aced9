/*
 * Lists live courses from a paged web service, with pull-down refresh and pull-up loading of
 * further pages. On first visibility it wires the pull listener, creates the page model, list and
 * adapter, shows the loading view and starts a fetch of the first page. Each fetch is an
 * AllLiveRunnable handed to Utils.executeTask; it parses the JSON into AllLiveVodInfo items,
 * writes the server's paging data into the shared mPageModelInfo and posts the items to mHandler.
 * The handler replaces or appends the list and decides whether pull-up stays enabled. onCreateView
 * must run before onFirstUserVisible, since initData sets the adapter on the list view found
 * there.
 */
package com.solvito.tiku.live.vod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllLiveFragment extends BaseFragment {

	private MyPullToRefreshListView mPullToRefreshListView;
	private LayoutInflater inflater;
	private List<AllLiveVodInfo> mAllLiveList;
	private PageModelInfo mPageModelInfo;

	private AllLiveAdapter mAllLiveAdapter;

	/**
	 * Message codes passed from AllLiveRunnable to mHandler: Success replaces the list,
	 * Success_Next appends to it and Failed shows an error or retry state.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;

	/**
	 * Listener wiring and initData happen here rather than in onCreateView, so the first request
	 * is made only when the fragment is first shown.
	 */
	@Override
	public void onFirstUserVisible() {
		onRefreshScrollViewListener();
		initData();
		showHideLoading(true);
		Utils.executeTask(new AllLiveRunnable(mPageModelInfo, false));

	}

	@Override
	public View onCreateView(LayoutInflater inflaterl, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载布局文件
		inflater = inflaterl;
		View view = inflater
				.inflate(R.layout.new_fragment_all_live_vod, null);
		// The inflated layout goes to the base fragment through setContentView; the view handed
		// back is whatever super.onCreateView returns, not the inflated layout itself.
		setContentView(view);
		initView(view);
		return super.onCreateView(inflaterl, container, savedInstanceState);
	}

	private void initView(View view) {
		mPullToRefreshListView = (MyPullToRefreshListView) view
				.findViewById(R.id.list);
	}

	private void initData() {
		mPageModelInfo = new PageModelInfo();
		mAllLiveList = new ArrayList<AllLiveVodInfo>();
		mAllLiveAdapter = new AllLiveAdapter();
		mPullToRefreshListView.setAdapter(mAllLiveAdapter);
	}

	private void onRefreshScrollViewListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ColorListView> refreshView) {
				// A fresh page model resets paging, so this request asks for the page after the
				// new model's current index, the same as the first load.
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new AllLiveRunnable(mPageModelInfo, false));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ColorListView> refreshView) {
				// Pull-up reuses the current model, whose index the previous response set, so it
				// asks for the following page and the result is appended.
				Utils.executeTask(new AllLiveRunnable(mPageModelInfo, true));
			}
		});
	}

	class AllLiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAllLiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAllLiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contenView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (null == contenView) {
				viewHolder = new ViewHolder();
				contenView = LayoutInflater.from(getActivity()).inflate(
						R.layout.new_adpter_all_live_item, null);
				viewHolder.liveVodName = (TextView) contenView
						.findViewById(R.id.live_vod_name);
				viewHolder.liveVodCourse = (TextView) contenView
						.findViewById(R.id.live_vod_course);
				viewHolder.teacherName = (TextView) contenView
						.findViewById(R.id.teacher_name);
				viewHolder.liveVodNumber = (TextView) contenView
						.findViewById(R.id.live_vod_number);
				viewHolder.liveVodPrice = (TextView) contenView
						.findViewById(R.id.live_vod_price);
				viewHolder.liveVodPriceGone = (TextView) contenView
						.findViewById(R.id.live_vod_price_gone);
				viewHolder.liveVodPriceState = (TextView) contenView
						.findViewById(R.id.live_vod_price_state);
				viewHolder.live_vod_recomend = (ImageView) contenView
						.findViewById(R.id.live_vod_recomend);
				viewHolder.reMain = (RelativeLayout) contenView
						.findViewById(R.id.re_main);
				contenView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contenView.getTag();
			}
			// The click listener is set on every bind, not only on inflate, so a recycled row
			// opens the course it now shows rather than the one it first held.
			final AllLiveVodInfo allLiveVodInfo = mAllLiveList.get(position);
			viewHolder.liveVodName.setText(allLiveVodInfo.getCourseName());
			viewHolder.liveVodCourse.setText(allLiveVodInfo
					.getCourseQuantityStr());
			viewHolder.teacherName.setText(allLiveVodInfo.getTeachers());
			viewHolder.liveVodNumber.setText(allLiveVodInfo.getBuyInfo());
			viewHolder.liveVodPrice.setText("￥" + allLiveVodInfo.getCoursePrice());
			viewHolder.liveVodPriceGone.setText("￥" + allLiveVodInfo.getCoursePrice());
			viewHolder.liveVodPriceState.setText(allLiveVodInfo.getSaleInfo());
			// optString gives "" for a missing SaleInfo, so equals runs on a non-null value; empty
			// sale text or a BuyState of 1 shows only the plain price, otherwise the second price
			// view and the sale text replace it.
			if (allLiveVodInfo.getSaleInfo().equals("")
					|| allLiveVodInfo.getBuyState() == 1) {
				viewHolder.liveVodPriceGone.setVisibility(View.GONE);
				viewHolder.liveVodPriceState.setVisibility(View.GONE);
				viewHolder.liveVodPrice.setVisibility(View.VISIBLE);
			} else {
				viewHolder.liveVodPriceGone.setVisibility(View.VISIBLE);
				viewHolder.liveVodPriceState.setVisibility(View.VISIBLE);
				viewHolder.liveVodPrice.setVisibility(View.GONE);
			}
			if (allLiveVodInfo.getIsRecommend() == 1) {
				viewHolder.live_vod_recomend.setVisibility(View.VISIBLE);
			} else {
				viewHolder.live_vod_recomend.setVisibility(View.GONE);
			}
			viewHolder.reMain.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							LiveCourseDetailActivity.class);
					Bundle bundle = new Bundle();
					// The item goes to LiveCourseDetailActivity as a Serializable under the key
					// "AllLiveVodInfo", which is why AllLiveVodInfo implements Serializable.
					bundle.putSerializable("AllLiveVodInfo", allLiveVodInfo);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return contenView;
		}

	}

	/**
	 * Fetches one page; isPullNext only picks the message code, while the page number comes from
	 * the model passed in.
	 */
	class AllLiveRunnable implements Runnable {
		PageModelInfo pageModelInfo;
		boolean isPullNext;

		public AllLiveRunnable(PageModelInfo pageModelInfo, boolean isPullNext) {
			super();
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			// getString below throws once the fragment is no longer attached, so the task stops
			// here without posting anything.
			if (!isAdded())
				return;
			// The resource is a format pattern taking the page number, which is one more than the
			// model's current index: a model at index 2 requests page 3.
			String httpUrl = String
					.format(getString(R.string.url_webcast_GetCourseList),
							pageModelInfo.getCurrentPageIndex() + 1);
			Log.v("AllLiveFragment", "url :: " + httpUrl);

			try {
				HttpDownload httpDownload = new HttpDownload(httpUrl);
				String content = httpDownload.getContent();
				Log.v("AllLiveFragment", "content :: " + content);
				JSONObject jsonObject = new JSONObject(content);
				// optInt returns 0 when MsgCode is absent, so only an explicit 1 counts as
				// success; any other value posts Failed.
				int MsgCode = jsonObject.optInt("MsgCode");
				if (MsgCode == 1) {
					List<AllLiveVodInfo> allLiveListCache = new ArrayList<AllLiveVodInfo>();
					// getJSONArray and getJSONObject throw when their key is missing, which lands
					// in the catch and posts Failed, as network and parse errors do.
					JSONArray jsonArrayWebData = jsonObject
							.getJSONArray("WebcastCourseList");
					for (int i = 0; i < jsonArrayWebData.length(); i++) {
						AllLiveVodInfo allLiveVodInfo = new AllLiveVodInfo();
						JSONObject JSONObjectAllLive = jsonArrayWebData
								.getJSONObject(i);
						allLiveVodInfo.setBeginCourseDateStr(JSONObjectAllLive
								.optString("BeginCourseDateStr"));
						allLiveVodInfo.setBuyInfo(JSONObjectAllLive
								.optString("BuyInfo"));
						allLiveVodInfo.setBuyState(JSONObjectAllLive
								.optInt("BuyState"));
						allLiveVodInfo.setCourseName(JSONObjectAllLive
								.optString("CourseName"));
						allLiveVodInfo.setCoursePrice(JSONObjectAllLive
								.optString("CoursePriceInt"));
						allLiveVodInfo.setCourseQuantityStr(JSONObjectAllLive
								.optString("CourseQuantityStr"));
						allLiveVodInfo.setEndCourseDateStr(JSONObjectAllLive
								.optString("EndCourseDateStr"));
						allLiveVodInfo.setEndSaleDateStr(JSONObjectAllLive
								.optString("EndSaleDateStr"));
						allLiveVodInfo.setIsBuy(JSONObjectAllLive
								.optInt("IsBuy"));
						allLiveVodInfo.setSaleInfo(JSONObjectAllLive
								.optString("SaleInfo"));
						allLiveVodInfo.setTeachers(JSONObjectAllLive
								.optString("Teachers"));
						allLiveVodInfo.setWebcastCourseId(JSONObjectAllLive
								.optString("WebcastCourseId"));
						allLiveVodInfo.setIsRecommend(JSONObjectAllLive
								.optInt("IsRecommend"));
						allLiveListCache.add(allLiveVodInfo);
					}

					// Paging values go into the fragment's current mPageModelInfo, which the next
					// pull-up passes to its task and which mHandler compares against the list
					// size.
					JSONObject PageModeObject = jsonObject
							.getJSONObject("Pager");
					mPageModelInfo.setCurrentPageIndex(PageModeObject
							.optInt("PageIndex"));
					mPageModelInfo.setPageCount(PageModeObject
							.optInt("PageCount"));
					mPageModelInfo
							.setTotalSum(PageModeObject.optInt("TotalSum"));
					Message msg = new Message();
					if (isPullNext) {
						msg.what = Success_Next;
					} else {
						msg.what = Success;
					}
					msg.obj = allLiveListCache;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
	}

	class ViewHolder {
		TextView liveVodName;
		TextView liveVodCourse;
		TextView teacherName;
		TextView liveVodNumber;
		TextView liveVodPrice;
		TextView liveVodPriceGone;
		TextView liveVodPriceState;
		ImageView live_vod_recomend;
		RelativeLayout reMain;
	}

	/**
	 * Receives every result from AllLiveRunnable; the loading view is hidden for any message
	 * before the code is checked.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showHideLoading(false);
			switch (msg.what) {
			case Success:
				mPullToRefreshListView.onRefreshComplete();
				List<AllLiveVodInfo> listCache = (List<AllLiveVodInfo>) msg.obj;
				// A non-empty first page replaces the list; an empty one leaves the old items in
				// place and shows the empty message.
				if (null != listCache && listCache.size() > 0) {
					mAllLiveList.clear();
					mAllLiveList.addAll(listCache);
					mAllLiveAdapter.notifyDataSetChanged();
					showContentView(true);
				} else {
					showHideEmpty(true, "亲，暂无任何精品直播 ~", null);
				}
				// Pull-up stays available only while fewer items are held than TotalSum reports:
				// with 20 of 45 held both directions work, and once 45 are held only pull-down
				// remains.
				if (mAllLiveList.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAllLiveAdapter.notifyDataSetChanged();
				break;
			case Failed:
				// With nothing loaded, the empty view offers a retry that resets paging and
				// fetches the first page again; with items already shown, they stay and a short
				// message appears instead.
				if (null == mAllLiveList || 0 == mAllLiveList.size()) {
					showHideEmpty(true, "", new OnFragmentClick() {
						@Override
						public void onClick() {
							showHideLoading(true);
							mPageModelInfo = new PageModelInfo();
							Utils.executeTask(new AllLiveRunnable(mPageModelInfo, false));
						}
					});
				} else {
					MyToast.show(getActivity(), "加载数据失败", 100);
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			case Success_Next:
				mPullToRefreshListView.onRefreshComplete();
				List<AllLiveVodInfo> listCacheNext = (List<AllLiveVodInfo>) msg.obj;
				// Pages are appended as received, without replacing anything or checking for
				// duplicates.
				mAllLiveList.addAll(listCacheNext);
				if (mAllLiveList.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAllLiveAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
