/*
 * Shows a paged, pull-to-refresh list of live sessions for one course and opens a live player for
 * sessions that are currently live. When the fragment is first shown, it wires the refresh
 * listener, creates the list, adapter and paging state, then starts a background task. That task
 * downloads a page, parses it and posts the result to a main-thread Handler. The Handler replaces
 * the rows on a fresh load, appends them on a next-page load, and limits pulling to pull-down once
 * the rows reach the server's total. The paging state in mPageModelInfo is shared: tasks read its
 * page index, and the worker thread overwrites it with the parsed state.
 */
package com.solvito.tiku.live.vod;

import android.content.Intent;
import android.graphics.Color;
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
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.CustomToast;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class onLineLiveFragment extends BaseFragment {

	private MyPullToRefreshListView mPullToRefreshListView;
	private PageModelInfo mPageModelInfo;
	private List<ClassCourseInfo> mClassCourseInfos;
	/**
	 * Message codes the background task posts to mHandler: Success replaces the rows, Success_Next
	 * appends a page and Failed reports a load error.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;
	/**
	 * Written by the last successful parse on the worker thread, and passed to the player when a
	 * live row is tapped.
	 */
	private boolean defaultShowVedio;
	private OnLineLiveAdapter mOnLineLiveAdapter;
	private String mCourseId;
	private TextView live_tittle;
	private int currentTag;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_online_live, null);
		setContentView(view);
		initView(view);
		GenseeConfig.thirdCertificationAuth = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private void initView(View view) {
		live_tittle = (TextView) view.findViewById(R.id.live_tittle);
		mPullToRefreshListView = (MyPullToRefreshListView) view.findViewById(R.id.list);
	}


	@Override
	public void onFirstUserVisible() {
		onRefreshScrollViewListener();
        // Runs before the first task so that the paging state and the adapter exist when the task
        // reads the page index and when the Handler touches the rows.
        initData();
        showHideLoading(true);
		// isPullNext is false, so the reply arrives as Success and replaces any rows shown.
		Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,false));
	}

	/**
	 * Sets the course id that goes into every page URL, so call it before the fragment first
	 * becomes visible.
	 */
	public void init(String courseId, int currentTag) {
		this.mCourseId = courseId;
	}

	//初始化数据
	private void initData() {
		mClassCourseInfos = new ArrayList<ClassCourseInfo>();
		mOnLineLiveAdapter = new OnLineLiveAdapter();
		mPullToRefreshListView.setAdapter(mOnLineLiveAdapter);

		mPageModelInfo = new PageModelInfo();
	}

	/**
	 * Handles replies on the main thread, so all list and view updates happen there; every message
	 * first hides the loading view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            showHideLoading(false);
			switch (msg.what) {
			case Success: {
				mPullToRefreshListView.onRefreshComplete();
				List<ClassCourseInfo> listClassCourseInfo = (List<ClassCourseInfo>) msg.obj;
                // The title uses the total from mPageModelInfo, which the task replaced with the
                // parsed state before posting.
                live_tittle.setText(mPageModelInfo.getTotalSum() + "堂直播");
				// A null or empty page leaves the rows already held untouched and shows the empty
				// view with its message.
				if (listClassCourseInfo != null && listClassCourseInfo.size() > 0) {
					mClassCourseInfos.clear();
					mClassCourseInfos.addAll(listClassCourseInfo);
                    mOnLineLiveAdapter.notifyDataSetChanged();
                    showContentView(true);
				} else {
                    showHideEmpty(true,"直播已经结束",null);
				}

				// With 20 rows and a total of 20, only pull-down stays enabled; with 10 rows of
				// 25, pull-up is enabled too, to fetch the next page.
				if (mClassCourseInfos.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}

				mOnLineLiveAdapter.notifyDataSetChanged();
				break;
			}
			case Failed:
                mPullToRefreshListView.onRefreshComplete();
				// With no rows shown, the empty view gets a retry action that resets paging and
				// reloads the first page; otherwise the rows stay and a toast reports the failure.
				if (mClassCourseInfos == null || mClassCourseInfos.size() == 0) {
                    showHideEmpty(true,"", new OnFragmentClick() {
                        @Override
                        public void onClick() {
                            mPageModelInfo = new PageModelInfo();
                            Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,false));
                        }
                    });
				} else {
					MyToast.show(getActivity(), "加载数据失败", 100);
				}
				break;
			case Success_Next: {
				mPullToRefreshListView.onRefreshComplete();
				List<ClassCourseInfo> listClassCourseInfo = (List<ClassCourseInfo>) msg.obj;
				// Appended rows follow the ones already shown; the same total check then decides
				// whether more pages can be pulled.
				mClassCourseInfos.addAll(listClassCourseInfo);
				if (mClassCourseInfos.size() >= mPageModelInfo.getTotalSum()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mOnLineLiveAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	};


	//下拉刷新监听
	private void onRefreshScrollViewListener() {
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Fresh paging state, so the task requests the first page and the reply replaces
				// the list.
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,false));

			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Keeps the current paging state, so the URL asks for the page after the last one
				// parsed and the reply is appended.
				Utils.executeTask(new OnLineLiveRunnable(mPageModelInfo,true));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class OnLineLiveRunnable implements Runnable {

		PageModelInfo pageModelInfo;
		boolean isPullNext;

		public OnLineLiveRunnable(PageModelInfo pageModelInfo, boolean isPullNext) {
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			// Returns early when the fragment is detached, because getActivity is needed to read
			// the URL template.
			if (!isAdded()) {
				return;
			}
			// The template gets the page index plus one, then the course id; for example, an index
			// of 2 requests page 3.
			String httpUrl = String.format(getActivity().getString(R.string.url_Webcast_online), pageModelInfo.getCurrentPageIndex() + 1,
					mCourseId);
			HttpDownload httpDownload;
			try {
				httpDownload = new HttpDownload(httpUrl);
				String content = httpDownload.getContent();
				Log.v("onLineLiveFragment","content :: "+content);
				ClassCourseLiveParser classCourseLiveParser = new ClassCourseLiveParser();
				HashMap<String, Object> hashResult = classCourseLiveParser.parser(content);
				// A null parse result is handled like a network error.
				if (hashResult == null) {
					mHandler.sendEmptyMessage(Failed);
				} else {
					// A missing flag throws on unboxing and falls into the catch below, which
					// reports it as Failed.
					defaultShowVedio = (Boolean) hashResult.get("defaultShowVedio");
					// Replacing the shared paging state before posting lets the Handler compare
					// the row count with the new total and lets the next pull-up request the
					// following page.
					mPageModelInfo = (PageModelInfo) hashResult.get("PageModelInfo");
					List<ClassCourseInfo> classCourseInfosCache = (List<ClassCourseInfo>) hashResult.get("listClassCourseInfo");
					Message msg = new Message();
					msg.obj = classCourseInfosCache;
					if (isPullNext) {
						msg.what = Success_Next;
					} else {
						msg.what = Success;
					}

					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	/**
	 * Reads mClassCourseInfos directly, so that list should only change on the main thread,
	 * followed by notifyDataSetChanged.
	 */
	class OnLineLiveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mClassCourseInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mClassCourseInfos.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View contentView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// holder stored in their tag.
			if (contentView == null) {
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_online_live_item, null);
				holder = new ViewHolder();

				holder.im_state = (ImageView) contentView.findViewById(R.id.im_state);
				holder.tv_Section_Time = (TextView) contentView.findViewById(R.id.tv_Section_Time);
				holder.Teacher_Section = (TextView) contentView.findViewById(R.id.Teacher_Section);
				holder.re_main = (RelativeLayout) contentView.findViewById(R.id.re_main);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			final ClassCourseInfo classCourseInfo = mClassCourseInfos.get(arg0);

			holder.tv_Section_Time.setText(classCourseInfo.getSectionTime());
			holder.Teacher_Section.setText(classCourseInfo.getTeacherName() + " - " + classCourseInfo.getSectionName());
			// Both branches set the colours and the icon, because a recycled row would otherwise
			// keep the styling of the session it showed before.
			if (classCourseInfo.isIsLive()) {
				holder.tv_Section_Time.setTextColor(Color.parseColor("#666666"));
				holder.Teacher_Section.setTextColor(Color.parseColor("#666666"));
				holder.im_state.setImageResource(R.drawable.live_online_bright);
			} else {
				holder.tv_Section_Time.setTextColor(Color.parseColor("#999999"));
				holder.Teacher_Section.setTextColor(Color.parseColor("#999999"));
				holder.im_state.setImageResource(R.drawable.live_online_gray);
			}
			// The listener is set again on every bind, so a recycled row opens the session it
			// shows now; sessions that are not live only show a toast.
			holder.re_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (classCourseInfo.isIsLive()) {
						StartAcitivty(classCourseInfo,defaultShowVedio);
					}else{
                        CustomToast.show(getActivity(),"直播未开始,还无法进入直播间!");
                    }
				}
			});
			return contentView;
		}

	}

	/**
	 * Holds the row's child views so that getView avoids repeated findViewById calls.
	 */
	class ViewHolder {
		ImageView im_state;
		TextView tv_Section_Time;
		TextView Teacher_Section;
		RelativeLayout re_main;
	}

	/**
	 * Copies the session's domain, room number, join password, name and URL into a LivePlayInfo,
	 * marks it as a live play, and starts PlayerLiveActivity with it under the liveinfo extra
	 * along with Flag set to true.
	 */
	private void StartAcitivty(ClassCourseInfo classCourseInfo,boolean defaultShowVedio) {
		LivePlayInfo mLivePlayInfo = new LivePlayInfo();
		mLivePlayInfo.setDomain(classCourseInfo.getDomain());
		mLivePlayInfo.setNumber(classCourseInfo.getRoomNumber());
		mLivePlayInfo.setJoinpwd(classCourseInfo.getJoinPassword());
		mLivePlayInfo.setDefauleShowVideo(defaultShowVedio);
		mLivePlayInfo.setShortSlogan(classCourseInfo.getSectionName());
		mLivePlayInfo.setVodLive(true);
		mLivePlayInfo.setLiveUrl(classCourseInfo.getSectionUrl());
        Intent intent = new Intent();
        intent.putExtra("Flag", true);
        intent.putExtra("liveinfo", mLivePlayInfo);
        intent.setClass(getActivity(), PlayerLiveActivity.class);
        startActivity(intent);
	}
}
