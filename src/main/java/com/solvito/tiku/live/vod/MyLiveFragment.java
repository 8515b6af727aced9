/*
 * Shows the user's purchased live courses in a pull-to-refresh list with a search entry. Pulling
 * down or first showing the fragment starts a MyLiveRunnable for the first page, and pulling up
 * starts one for the next page. The runnable fetches and parses the JSON, writes paging totals
 * into the shared mPageModelInfo, and posts a message to mHandler. mHandler either replaces or
 * appends to mAllLiveList, which MyLiveAdapter reads directly. initData must run before any
 * runnable, because the handler and adapter use the list, adapter and page info it creates.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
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

public class MyLiveFragment extends BaseFragment implements View.OnClickListener{
	private MyPullToRefreshListView mPullToRefreshListView;
	private RelativeLayout mReSearch;
	//数据
	private MyLiveAdapter mMyLiveAdapter;
	/**
	 * Backing list for MyLiveAdapter; it is only changed inside mHandler, and notifyDataSetChanged
	 * follows each change.
	 */
	private List<MyLiveInfo> mAllLiveList;//所有直播课程        
    /**
     * Paging state shared by the pull listeners and MyLiveRunnable; a new instance means starting
     * again from the first page.
     */
    private PageModelInfo mPageModelInfo;
	private final int Success = 0x0111;
	private final int Failed = 0x0222;
	private final int Success_Next = 0x0333;
	/**
	 * Receives results from MyLiveRunnable and applies them to the list and pull mode; every
	 * message hides the loading view first.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showHideLoading(false);
			switch (msg.what) {
			case Success:
				mPullToRefreshListView.onRefreshComplete();
				//刷新更新
				@SuppressWarnings("unchecked")
				List<MyLiveInfo> data = (List<MyLiveInfo>) msg.obj;
					// An empty first page leaves the old list uncleared and shows the empty-state
					// text instead.
					if(data!=null&&data.size()>0){ 
						mAllLiveList.clear();
						mAllLiveList.addAll(data);
						showContentView(true);
					}else {
						showHideEmpty(true, "您还没有购买任何课程哦~", null);
					}
				// Pull-up stays enabled only while fewer rows are loaded than the server total,
				// e.g. 20 of 25 gives BOTH and 25 of 25 gives PULL_FROM_START.
				if(mAllLiveList.size()>=mPageModelInfo.getTotalSum()){//如果条数等于总条数了，第一页上拉就不做了
					mPullToRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					mPullToRefreshListView.setMode( PullToRefreshBase.Mode.BOTH);
				}
				mMyLiveAdapter.notifyDataSetChanged();
				break;
			case Failed:
				mPullToRefreshListView.onRefreshComplete();
				// With nothing on screen, a failure shows the empty view with a retry that resets
				// paging and reloads the first page; otherwise only a toast is shown.
				if(mAllLiveList==null||mAllLiveList.size()==0){
					showHideEmpty(true, "", new OnFragmentClick() {
						@Override
						public void onClick() {
							showHideLoading(true);
							mPageModelInfo = new PageModelInfo();
			        		Utils.executeTask(new MyLiveRunnable(mPageModelInfo,false));
						}
					});
				}else{
					MyToast.show(getActivity(), "加载数据失败", 100);
				}
				break;
			case Success_Next:
				mPullToRefreshListView.onRefreshComplete();
				//刷新更新
				@SuppressWarnings("unchecked")
				List<MyLiveInfo> dataNext = (List<MyLiveInfo>) msg.obj;
				// Appends rather than replaces, so rows from earlier pages stay above the new
				// ones.
				mAllLiveList.addAll(dataNext);
				if(mAllLiveList.size()>=mPageModelInfo.getTotalSum()){//如果条数等于总条数了，第一页上拉就不做了
					mPullToRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START);
				}else {
					mPullToRefreshListView.setMode( PullToRefreshBase.Mode.BOTH);
				}
				mMyLiveAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is handed to BaseFragment via setContentView, and the view returned
		// comes from the superclass.
		View mRootView = inflater.inflate(R.layout.fragment_my_live_vod, null);
		setContentView(mRootView);
		initView(mRootView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * 初始化布局
	 * 
	 * @param mRootView
	 *            根布局
	 */
	private void initView(View mRootView) {
		mReSearch = (RelativeLayout)mRootView.findViewById(R.id.re_search);
		mPullToRefreshListView = (MyPullToRefreshListView)mRootView.findViewById(R.id.list);
	}
	
	/**
	 * Data setup and the first load are deferred until the fragment is first visible to the user.
	 */
	@Override
	public void onFirstUserVisible() {
		// Must come before the task starts, since the handler and adapter dereference the list,
		// adapter and page info created here.
		initData();
		showHideLoading(true);
		Utils.executeTask(new MyLiveRunnable(mPageModelInfo,false));
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mAllLiveList = new  ArrayList<MyLiveInfo>();//所有直播数据   
		mMyLiveAdapter = new MyLiveAdapter();
		mPullToRefreshListView.setAdapter(mMyLiveAdapter);
		mReSearch.setOnClickListener(this);
		mPageModelInfo = new PageModelInfo();// 分页信息 
		// 上下拉刷新监听
		onRefreshScrollViewListener();
	}
	/**
	 * ScrollView上下拉动的监听
	 */
	private void onRefreshScrollViewListener() {
		mPullToRefreshListView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase refreshView) {
					// A fresh PageModelInfo restarts paging, and the false flag makes the handler
					// replace the list.
					mPageModelInfo = new PageModelInfo();// 分页信息 
	        		Utils.executeTask(new MyLiveRunnable(mPageModelInfo,false));
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase refreshView) {
					//上拉刷新
					Utils.executeTask(new MyLiveRunnable(mPageModelInfo,true));
				}
		});

	}
	
	/**
	 * 我的直播后台获取数据
	 *
	 */
	class MyLiveRunnable  implements Runnable{
		PageModelInfo pageModelInfo;
		boolean isPullNext;
		public MyLiveRunnable(PageModelInfo pageModelInfo, boolean isPullNext) {
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}
		@Override
		public void run() {
			// getString needs the fragment attached to an activity; when it is detached nothing is
			// fetched and no message is sent.
			if (MyLiveFragment.this.isAdded())
			{
				// Requests one past the stored page index, e.g. after a response with PageIndex 2
				// the next pull-up asks for page 3.
				String myLiveUrl = String.format(getString(R.string.url_Webcast_WebcastUserCourseList),pageModelInfo.getCurrentPageIndex()+1);
				String content = "";
				try {
					HttpDownload httpDownload = new HttpDownload(myLiveUrl);
					content = httpDownload.getContent();
					Log.v("MyLiveRunnable", "myLiveUrl :: "+myLiveUrl);
					Log.v("MyLiveRunnable", "content :: "+content);
					JSONObject jsonObject = new JSONObject(content);
					final int MsgCode = jsonObject.optInt("MsgCode");
					// Any MsgCode other than 1 is reported as Failed, just like a network or JSON
					// exception below.
					if(MsgCode==1){
							JSONArray myLiveArray = jsonObject.getJSONArray("WebcastOwnCourseList");
							MyLiveInfo myLiveInfo;
							List<MyLiveInfo> allLiveListCache = new ArrayList<MyLiveInfo>();//所有直播数据    
							JSONObject jsonObjectMyLive;
							for(int i=0;i<myLiveArray.length();i++){
								myLiveInfo = new MyLiveInfo();
								jsonObjectMyLive = myLiveArray.getJSONObject(i);
								myLiveInfo.setCurseName(jsonObjectMyLive.optString("CourseName"));
								myLiveInfo.setCourseId(jsonObjectMyLive.optString("WebcastCourseId"));
								myLiveInfo.setDataTime(jsonObjectMyLive.optString("AvaliableDateStr"));
								myLiveInfo.setState(jsonObjectMyLive.optInt("CourseState"));
								myLiveInfo.setTeacherName(jsonObjectMyLive.optString("TeacherNames"));
								allLiveListCache.add(myLiveInfo);
							}
							//分页信息
							final   JSONObject PageModeObject = jsonObject.getJSONObject("Pager");
							// Writes into the fragment's mPageModelInfo field, not into the
							// pageModelInfo this runnable was given.
							mPageModelInfo.setCurrentPageIndex(PageModeObject.optInt("PageIndex"));// 当前页
							mPageModelInfo.setPageCount(PageModeObject.optInt("PageCount"));// 页面数
							mPageModelInfo.setTotalSum(PageModeObject.optInt("TotalSum"));// 记录条数
							// The handler chooses between replacing and appending by the message
							// code, based on isPullNext.
							Message msg = new Message();
							if(isPullNext){
								msg.what = Success_Next;
							}else {
								msg.what = Success;
							}
							msg.obj = allLiveListCache;
							mHandler.sendMessage(msg);
					}else {
						mHandler.sendEmptyMessage(Failed);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(Failed);
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.re_search://搜索
			LiveVodSearchDialog mLiveVodSearchDialog = new LiveVodSearchDialog(getActivity());
			mLiveVodSearchDialog.show();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder{
		ColorImageView imLiveVodState;
		TextView LiveVodName;
		TextView LiveVodDate;
		TextView TeacherName;
		RelativeLayout re_my_live_main;
	}
	
	
	/**
	 * @ClassName: MyLiveAdapter
	 */
	class  MyLiveAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mAllLiveList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mAllLiveList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses contentView when the list recycles one, then rebinds every field from
		 * mAllLiveList at this position.
		 */
		@Override
		public View getView(final int postion, View contentView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(contentView == null){
				contentView = LayoutInflater.from(getActivity()).inflate(R.layout.new_adpter_my_live_item, null);
				viewHolder = new ViewHolder();
				viewHolder.LiveVodDate = (TextView)contentView.findViewById(R.id.my_live_vod_date);
				viewHolder.LiveVodName = (TextView)contentView.findViewById(R.id.my_live_vod_name);
				viewHolder.TeacherName = (TextView)contentView.findViewById(R.id.my_teacher_name);
				viewHolder.imLiveVodState = (ColorImageView)contentView.findViewById(R.id.im_live_vod_state);
				viewHolder.re_my_live_main = (RelativeLayout)contentView.findViewById(R.id.re_my_live_main);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) contentView.getTag();
			}
			final MyLiveInfo myLiveInfo = mAllLiveList.get(postion);
			viewHolder.LiveVodDate.setText(myLiveInfo.getDataTime());
			viewHolder.LiveVodName.setText(myLiveInfo.getCurseName());
			viewHolder.TeacherName.setText(myLiveInfo.getTeacherName());
			// States 1 to 4 each pick an icon; any other value leaves whatever icon the recycled
			// row already showed.
			if(myLiveInfo.getState()==1){//未开课
				viewHolder.imLiveVodState.setImageRes(R.attr.my_live_vod_unplay);
			}else if(myLiveInfo.getState()==2){//开课中
				viewHolder.imLiveVodState.setImageRes(R.attr.my_live_vod_play);
			}else if(myLiveInfo.getState()==3){//已结课
				viewHolder.imLiveVodState.setImageRes(R.attr.my_live_vod_over);
			}else if(myLiveInfo.getState()==4){//已过期
				viewHolder.imLiveVodState.setImageRes(R.attr.my_live_vod_outdate);
			}
			// The listener is set again on each bind so it captures this row's course, not the one
			// from a recycled row.
			viewHolder.re_my_live_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					//点击进入我的直播第二级界面
					if(myLiveInfo.getState()==4){
						MyToast.show(getActivity(), "课程已过期", 1000);
					}else{
						Intent intent = new Intent(getActivity(), ClassCourseListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("MyLiveInfo",myLiveInfo);
						// currentTag tells ClassCourseListActivity which list to open: 1 for a
						// finished course, 0 for all others.
						if(myLiveInfo.getState()==3){//已结束的课程，定位到历史课程列表
							bundle.putInt("currentTag", 1);
						}else{//都定位到当前课程列表
							bundle.putInt("currentTag", 0);
						}
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			return contentView;
		}
	}
}
