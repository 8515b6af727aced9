/*
 * Shows a chapter tree of video lessons as a flat list, with a header holding the exam name,
 * watched and total duration, a ring progress bar, a download button and a continue-learning row,
 * and a footer with chapter info. refreshLoad first parses a JSON report cached in preferences
 * (skipped in purchased mode), then runs StandardReportRunnable, which downloads the report,
 * caches it, fills the progress fields and posts a Success or Failed message to the handler. On
 * Success the handler refills mList with the top-level nodes and replays the saved expanded rows
 * through notifyExapanded. saveStatus writes those rows back when the fragment stops.
 */
package com.solvito.newer.tiku.chapter_fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.ChapterTreeAdapter;
import com.solvito.newer.tiku.chapter_activity.CCPlayChapterActivity;
import com.solvito.newer.tiku.chapter_activity.ChapterLoadActivity;
import com.solvito.newer.tiku.chapter_activity.OnLineTimeActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorLinearLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.RoundProgressBar;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CurrentLocation;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.json.CourseProgress;
import com.solvito.tiku.json.StandardReportParser;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ChapterVedioFragment extends BaseFragment{

	/**
	 * Copy of the top-level node list, assigned only when the handler gets Success;
	 * getListDownloadInfo walks it, so playback lists can only be built after a successful load.
	 */
	protected List<TreeElementInfo> treeElementList0;
	private LayoutInflater inflater;
	private View mainView;
	private View mRlHead;
	private TextView mTvChapterName;
	private TextView mTvChapterAll;
	private TextView mTvChapterOver;
	private RoundProgressBar mRoundProgressBar3;
	private ImageView Im_chapter_download;
	
	// adapter相关：
	private ChapterTreeAdapter mTreeViewAdapter;
	/**
	 * Flattened visible rows shared with the adapter; notifyExapanded inserts and removes child
	 * rows in this list in place, so row index equals list index.
	 */
	private List<TreeElementInfo> mList;
	public ListView mMyListView;
	CurrentLocation location = null;
	private int mSubjecId;
	private int mUserID;
	private CourseProgress progress;
	private Intent service;
	
	/**
	 * Purchased mode, set through setOriginBuy: selects the purchased-video URL, disables reading
	 * and writing the JSON cache and hides the continue-learning row.
	 */
	private boolean bMyBuy = false;
	
	/**
	 * Theme that the header and footer were last built with; onUserVisible compares it with
	 * ExamApplication.currentTheme to decide whether to rebuild them.
	 */
	private int currentTheme = 0;
	
	private LinearLayout ll_bottom;
	private ColorLinearLayout mLinearLayout;
	private ColorTextView tv_name;
	/**
	 * Top-level list from the latest network load; addHeadView shows the continue row only once
	 * this is non-null.
	 */
	public List<TreeElementInfo> SpecialFirstList;
	private ColorTextView footerView;
    
	@SuppressLint("ValidFragment")
	public ChapterVedioFragment(SlidingUpPanelLayout mLayout) {
        this.mLayout = mLayout;
    }
	
	@SuppressLint("ValidFragment")
	public ChapterVedioFragment() {
    }
	
	/**
	 * 初始化数据
	 */
	@Override
	public void onFirstUserVisible() {
		// The order matters: initView needs mainView from onCreateView, initData needs mMyListView
		// and mTvChapterName from initView, and refreshLoad needs the adapter, mList and progress
		// that initData creates.
		currentTheme = ExamApplication.currentTheme;
		setLoadingHeight();
	    initView();
	    initData();
		refreshLoad();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Persist expanded rows each time the fragment stops, so the next Success can restore
		// them.
		saveStatus();
	}
	
	/**
	 *  保存树状列表展开状态
	 * */
	
	public void saveStatus() {
		// Collects indices of expanded rows in the flattened list, for example rows 0 and 3 give
		// "0;3;", trimmed to "0;3". Nothing is written if the adapter or its list is still null,
		// such as when the fragment was never shown.
		StringBuilder sb = new StringBuilder("");
		if (mTreeViewAdapter != null && mTreeViewAdapter.treeElementList != null) {
			for (int i = 0; i < mTreeViewAdapter.treeElementList.size(); i++) {
				boolean isExpand = mTreeViewAdapter.treeElementList.get(i).isExpanded();
				if (isExpand) {
					sb.append(i).append(";");
				}
			}
			String state = sb.toString();
			//去掉最后的;号
			if (state.length() > 1) {
				state = state.substring(0, state.length()-1);
			}
			
			// Stored per subject, under the same key the handler reads on Success.
			MySharedPreferences.getMySharedPreferences(getActivity()).setValue(
					"chapter_state_" + ExamApplication.getSubjectID(), state);
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout goes to BaseFragment through setContentView; the view returned to
		// the system comes from the superclass.
		mainView = inflater.inflate(R.layout.new_fragment_chapter, null);
		setContentView(mainView);
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 *  初始化 View
	 * */
	private void initView() {
		mMyListView = (ListView)mainView.findViewById(R.id.capacity_report_exam_content_list);
		addHeadView();
		addFooterView();
		// Null when built with the no-argument constructor.
		if(mLayout!=null){
			mLayout.setScrollableView(mMyListView);
		}
		mMyListView.setFocusable(false);
	}
	
	private void addFooterView(){
		// Removes the previous footer so a rebuild after a theme change does not stack a second
		// footer.
		if(footerView!=null){
			mMyListView.removeFooterView(footerView);
		}
		// Tapping the footer opens OnLineTimeActivity with type 0, unless the text below makes it
		// unclickable.
		footerView = new ColorTextView(getActivity());
		footerView.setPadding(20, 20, 20, 20);
		footerView.setColorResource(R.attr.new_wenzi_zhong);
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackResource(R.attr.new_fenge_line);
		footerView.setClickable(true);
		footerView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(),OnLineTimeActivity.class);
				i.putExtra("type", 0);
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		mMyListView.addFooterView(footerView);
		// Text ending in "完成" is shown plain and the footer stops reacting to taps; other
		// non-empty text gets an appended label in a colour chosen by theme 0 or any other theme;
		// empty text leaves the footer blank but still clickable.
		if(ChapterInfo.endsWith("完成")){
			footerView.setText(ChapterInfo);
			footerView.setClickable(false);
		}else if (!"".equals(ChapterInfo)){
			
			if (ExamApplication.currentTheme == 0){
				footerView.setText(Html.fromHtml(ChapterInfo+"        <font color='#FF7E00'>上线时间  ></font>"));
			}else{
				footerView.setText(Html.fromHtml(ChapterInfo+"        <font color='#8f4f12'>上线时间  ></font>"));
			}
			footerView.setClickable(true);
		}
	}
	
	public int courseid = -1;
	public int siteid = -1;
	public String ChapterInfo = "";
	private String courseSiteName = "";
	/**
	 * Rebuilds the list header from scratch, first removing any previous one; called by initView
	 * before any data exists and again by onUserVisible after a theme change.
	 */
	private void addHeadView() {
		if(mRlHead!=null){
			mMyListView.removeHeaderView(mRlHead);
		}
		// inflater is the one kept by onCreateView, so this must run after onCreateView.
		mRlHead = inflater.inflate(R.layout.new_fragment_chapter_head, null);
		mLinearLayout = (ColorLinearLayout) mRlHead.findViewById(R.id.ll_content);
		mTvChapterName = (TextView) mRlHead.findViewById(R.id.chapter_tv_name);
		mTvChapterOver = (TextView) mRlHead.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		Im_chapter_download = (ImageView) mRlHead.findViewById(R.id.Im_chapter_download);
		mRoundProgressBar3 = (RoundProgressBar) mRlHead.findViewById(R.id.roundProgressBar3);
		Im_chapter_download.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(),"V3_study_vedio_download");
				Intent intentLoad = new Intent(getActivity(), ChapterLoadActivity.class);
				intentLoad.putExtra("currentTag", 0);
				startActivity(intentLoad);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		
		// 继续学习入口
		ll_bottom = (LinearLayout) mRlHead.findViewById(R.id.ll_bottom);
		tv_name = (ColorTextView) mRlHead.findViewById(R.id.tv_name);
		tv_name.setDrawRight(R.attr.new_icon1);
		tv_name.setText(courseSiteName);
		mMyListView.addHeaderView(mRlHead);
		mTvChapterName.setText(ExamApplication.currentExamName);

		// progress is still null on the first call, because initView runs before initData, so
		// these values are only filled here on a theme rebuild.
		if (progress!=null){
			mTvChapterAll.setText(progress.TotalCourseDurationFormat);
			mTvChapterOver.setText(progress.UserTotalCourseDurationFormat);
			// The long durations are cast to int; the bar is only set when the total exceeds 1,
			// otherwise it keeps its previous values.
			if ((int)progress.TotalCourseDuration > 1){
				mRoundProgressBar3.setMax((int)progress.TotalCourseDuration);
				mRoundProgressBar3.setProgress((int)progress.UserTotalCourseDuration);
			}
		}
		
		// siteid starts at -1 and becomes the last-watched site from the network report; the row
		// shows only when that is a real non-zero id, purchased mode is off and a list has been
		// loaded.
		if (siteid != 0 && !bMyBuy &&siteid!=-1 && SpecialFirstList != null){
			ExamApplication.positionChapter = courseid;
			ExamApplication.examidchapter = siteid;
			ll_bottom.setVisibility(View.VISIBLE);
			// Besides returning the purchase state, getBuyState records where courseid sits in the
			// tree in location.
			boolean bEnable = getBuyState(siteid, courseid,SpecialFirstList);
			tv_name.setEnabled(bEnable);
			tv_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getActivity(),"V3_vedio_siteid_Continue");
					Intent intent = new Intent();
					intent.setClass(getActivity(),CCPlayChapterActivity.class);
					// Builds the playlist starting at the last-watched course and running to the
					// end of its top-level chapter.
					ArrayList<DownloadInfo> listDownInfo = getListDownloadInfo(courseid);
					intent.putParcelableArrayListExtra("CCDownloadInfoList", listDownInfo);
					intent.putExtra("jiangyi", true);
					// Makes onUserVisible fetch the report again when the user comes back.
					ExamApplication.goRefreshVedio = true;
					// The Success message code doubles as the request code here.
					startActivityForResult(intent,Success);
				}
			});
			
		}else{
			ll_bottom.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  初始化数据源，这里是树形结构，实质是一个有序的数组结构。
	 *  注意：已展开条目的标示信息会放在 TreeElementInfo 的下列域中：
	 *          isExpanded:boolean
	 * */
	private void initData() {
		// Account ids are read once here and kept in mSubjecId and mUserID.
		int SubjecId = ExamApplication.getAccountInfo().subjectId;
		int UserID = ExamApplication.getAccountInfo().userId;
		mSubjecId = SubjecId;
		mUserID = UserID;
		
		location = new CurrentLocation();
		mList = new ArrayList<TreeElementInfo>();
		// The adapter shares mList and gets the fragment and the handler.
		mTreeViewAdapter = new ChapterTreeAdapter(ChapterVedioFragment.this,getActivity(), mList, true, handler);
		mMyListView.setAdapter(mTreeViewAdapter);
		
		// Empty progress record, later filled by parser or StandardReportRunnable before Success
		// is sent.
		progress = new CourseProgress();
		
		mTvChapterName.setText(ExamApplication.currentExamName);
	}
	
	/**
	 * Message codes for the handler; Success is also used as the activity request code when
	 * starting the player.
	 */
	private final int Success = 273;
	final private int Failed = 546;
	private final int SHOT = 819;
	private final int ReFreshItem = 0;
	
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there and can touch
	 * views.
	 */
	Handler handler = new Handler() {
		
		private boolean hasFooter;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
			case  Success:
				mTvChapterName.setText(ExamApplication.currentExamName);
				tv_name.setText(courseSiteName);
				showHideLoading(false);
				// This local list comes from msg.obj and hides the field of the same name for the
				// rest of this case.
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
				treeElementList0 = new ArrayList<TreeElementInfo>();
				for (int i =0 ;i <SpecialFirstList.size();i++){
					treeElementList0.add(SpecialFirstList.get(i));
				}
				// Only top-level nodes are put back; deeper rows come back only through the saved
				// expansion state below.
				mList.clear();
				mList.addAll(SpecialFirstList);
				
				String chapterState = MySharedPreferences.getMySharedPreferences(getActivity())
						.getValue("chapter_state_" + ExamApplication.getSubjectID(), "");
				
				// getBuyState sets location.courseid to the site id it was given, so this copies
				// the last-watched site id.
				if (location!=null){
					ExamApplication.examidchapter = location.courseid;
				}
				
				// Indices are replayed in ascending order, matching how they were saved: with
				// "0;3", expanding row 0 inserts its children at rows 1 onward, and only then does
				// index 3 point at the same flat row that was expanded when saved.
				if (!"".equals(chapterState)) {
					String[] strArr = chapterState.split(";");
					for (int i = 0; i < strArr.length; i++) {
						int position = Integer.parseInt(strArr[i]);
						notifyExapanded(mList, position);
					}
				}
				
				mTreeViewAdapter.setList(mList, true);
				mTreeViewAdapter.notifyDataSetChanged();
				
				// An empty tree shows the empty view with "无数据"; otherwise the list content is
				// shown.
				if(mList.size()==0){
					showHideEmpty(true, "无数据", null);
				}else{
					showContentView(true);
				}
				mTvChapterAll.setText(progress.TotalCourseDurationFormat);
				mTvChapterOver.setText(progress.UserTotalCourseDurationFormat);
				
				if ((int)progress.TotalCourseDuration > 1){
					mRoundProgressBar3.setMax((int)progress.TotalCourseDuration);
					mRoundProgressBar3.setProgress((int)progress.UserTotalCourseDuration);
				}
				
				if(ChapterInfo.endsWith("完成")){
					footerView.setText(ChapterInfo);
					footerView.setClickable(false);
				}else if (!"".equals(ChapterInfo)){
					if (ExamApplication.currentTheme == 0){
						footerView.setText(Html.fromHtml(ChapterInfo+"        <font color='#FF7E00'>上线时间  ></font>"));
					}else{
						footerView.setText(Html.fromHtml(ChapterInfo+"        <font color='#8f4f12'>上线时间  ></font>"));
					}
					footerView.setClickable(true);
				}
				break;
			case Failed:
				// If rows are already on screen, for instance from the cached report, the failure
				// only hides the loading view; otherwise the empty view offers a retry that calls
				// refreshLoad.
				if(mList != null && mList.size() != 0){
					showHideLoading(false);
				}else{
					showHideEmpty(true, "", new OnFragmentClick() {
						@Override
						public void onClick() {
							refreshLoad();
						}
					});
				}
				// The cast and the call are wrapped so a host that is not a BaseFragmentActivity
				// only prints the exception.
				try {
					((BaseFragmentActivity)getActivity()).cacheStopLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 *  获取购买的视频的状态
	 * */
	protected boolean getBuyState(int examid,int chapterCourseId, List<TreeElementInfo> treeElementList0){
		// Searches three tree levels for nodes whose chapter course id matches. Each match sets
		// location.index to the ancestor path, "" at the top, "i" at the second level and "i,j" at
		// the third, and location.courseid to examid. Returns true at the first match with buy
		// state 1; otherwise false, with location describing the last match. Example: a match at
		// child 1 of child 0 of top node 2 gives index "2,0".
		boolean Flag = false;
		for (int i = 0; i < treeElementList0.size(); i++){
			if (chapterCourseId == treeElementList0.get(i).getChapterCourseId() ){
				location.index = "";
				location.courseid = examid;
				if (treeElementList0.get(i).getBuyState() == 1){
					return true;
				}
			}
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
			if (treeElementList1 == null || treeElementList1.size() == 0){
				continue;
			}else{
				for (int j = 0;j<treeElementList1.size(); j ++){
					if (chapterCourseId == treeElementList1.get(j).getChapterCourseId()  ){
						location.index = i+"";
						location.courseid = examid;
						if (treeElementList1.get(j).getBuyState() == 1){
							return true;
						}
					}
					// 第二层
					List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
					if (treeElementList2 == null || treeElementList2.size() == 0){
						continue;
					}else{
						
						for (int k = 0;k < treeElementList2.size(); k ++){
							
							if (chapterCourseId == treeElementList2.get(k).getChapterCourseId()){
								location.index = i+","+j;
								location.courseid = examid;
								if (treeElementList2.get(k).getBuyState() == 1){
									return true;
								}
							}
						}
					}
				}
			}
		}
		return Flag;
	}
	
	public void refreshVideoAdapter(){
		// Does nothing before initData has created the adapter.
		if(mTreeViewAdapter!=null)
			mTreeViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 *  获取点击处以下的所有
	 * */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int chapterCourseId){
		// Walks treeElementList0 in tree order and starts collecting at the node whose id matches.
		// A matching top-level guide node (isGuide 1) is returned alone. Once Flag is set, every
		// later child and grandchild in the same top-level node is added, and the next top-level
		// node that does not match ends the walk. Example: top A with children a1 and a2, a2
		// holding x and y, then top B; asking for a2 yields a2, x, y and stops at B.
		ArrayList<DownloadInfo> listDownloadInfo = new ArrayList<DownloadInfo>();
		DownloadInfo download = new DownloadInfo();
		boolean Flag = false;
		for (int i = 0; i < treeElementList0.size(); i++){
			if (chapterCourseId == treeElementList0.get(i).getChapterCourseId() ){
				
				if (treeElementList0.get(i).getIsGuide() == 1){
					download = new DownloadInfo(treeElementList0.get(i).getVideoId(),treeElementList0.get(i).getChapterCourseId(),
							treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(),
							treeElementList0.get(i).getExamSiteName(),treeElementList0.get(i).getExamSiteId(),
							getParentSiteId(treeElementList0.get(i)),
							ExamApplication.getSubjectID());
					listDownloadInfo.add(download);
					break;
				}
				
				Flag = true;
				download = new DownloadInfo(treeElementList0.get(i).getVideoId(),treeElementList0.get(i).getChapterCourseId(),
						treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(),
						treeElementList0.get(i).getExamSiteName(),treeElementList0.get(i).getExamSiteId(),
						getParentSiteId(treeElementList0.get(i)),
						ExamApplication.getSubjectID());
				listDownloadInfo.add(download);
			}else{
				if (Flag){
					break;
				}else{
					Flag = false;
				}
			}
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
			if (treeElementList1 == null || treeElementList1.size() == 0){
				continue;
			}else{
				for (int j = 0;j<treeElementList1.size(); j ++){
					if (chapterCourseId == treeElementList1.get(j).getChapterCourseId()  ){
						Flag = true;
					}
					download = new DownloadInfo(treeElementList1.get(j).getVideoId(),treeElementList1.get(j).getChapterCourseId(),
							treeElementList1.get(j).getLectureId(), treeElementList1.get(j).getLectureURL(),
							treeElementList1.get(j).getExamSiteName(),treeElementList1.get(j).getExamSiteId(),
							getParentSiteId(treeElementList1.get(j)),
							ExamApplication.getSubjectID());
					if (Flag){
						listDownloadInfo.add(download);
					}
					// 第二层
					List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
					if (treeElementList2 == null || treeElementList2.size() == 0){
						continue;
					}else{
						for (int k = 0;k < treeElementList2.size(); k ++){
							if (chapterCourseId == treeElementList2.get(k).getChapterCourseId()){
								Flag = true;
							}
							download = new DownloadInfo(treeElementList2.get(k).getVideoId(),treeElementList2.get(k).getChapterCourseId(),
									treeElementList2.get(k).getLectureId(), treeElementList2.get(k).getLectureURL(),
									treeElementList2.get(k).getExamSiteName(),treeElementList2.get(k).getExamSiteId(),
									getParentSiteId(treeElementList2.get(k)),
									ExamApplication.getSubjectID());
							if (Flag){
								listDownloadInfo.add(download);
							}
						}
					}
				}
			}
		}
		return listDownloadInfo;
	}
	
	/**
	 * 返回传入的视频的父类的id
	 * */
	private int getParentSiteId(TreeElementInfo tei){
		// Returns the site id of the node itself at the top level, of its parent at the second
		// level, and of its grandparent at any deeper level.
		if(tei.getParent() == null){
			return tei.getExamSiteId();
		}else if (tei.getParent().getParent() == null){ 
			return tei.getParent().getExamSiteId();
		}else{
			return tei.getParent().getParent().getExamSiteId();
		}
	}
	
	/**
	 *  展开 / 合并，
	 *  treeElement:List<TreeElement>
	 *  position: int
	 *  注意：这里的position可能需要操作者把headerview的个数考虑进去，比如一个header，
	 *          point这个position代表的是第point+1个，而期望的其实是第point个，这时就要传
	 *          point-1这个值进来
	 * */
	public void notifyExapanded(List<TreeElementInfo> treeElementList, int position) {
		// 下标越界判断
		if (treeElementList.size() > position) {
			// Collapse: clears the flag and removes every following row with a greater level,
			// stopping at the first row at the same or a higher level, so expanded descendants go
			// too. Example: rows A(0), a1(1), x(2), a2(1), B(0); collapsing A removes a1, x and a2
			// and stops at B.
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				// 删除所有以它为父节点的element
				TreeElementInfo element = treeElementList.get(position);
				ArrayList<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
				for (int i = position + 1; i < treeElementList.size(); i++) {
					if (element.getLevel() < treeElementList.get(i).getLevel()) {
						temp.add(treeElementList.get(i));
					} else {
						break;
					}
				}
				treeElementList.removeAll(temp);
				// 更新position值
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				return;
			}
			TreeElementInfo 
			current = treeElementList.get(position);

			// Expand: inserts only the direct children right after the node, each one level deeper
			// and marked collapsed, so grandchildren need their own expand call. A node with a
			// null child list stays collapsed, but the renumbering below still runs.
			ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) current.getChildList();
			if (tempList != null) {
				current.setExpanded(true);
				int level = current.getLevel();
				level = level + 1;
				for (int i = 0; i < tempList.size(); i++) {
					TreeElementInfo element = tempList.get(i);
					element.setLevel(level);
					element.setExpanded(false);// 初始化为未展开
					treeElementList.add(position + i + 1, element);
				}
			}
			// 更新position值
			for (int i = position + 1; i < treeElementList.size(); i++) {
				treeElementList.get(i).setPosition(i);
			}
		}

	}

	public void notifyDataChanged() {
		// Needs the adapter from initData.
		mTreeViewAdapter.notifyDataSetChanged();
	}
	
	public void refreshLoad(){
		// Cached JSON is parsed first so content shows at once; the loading view appears only when
		// there was nothing cached, which is always the case in purchased mode.
		String json = "";
		if (!bMyBuy) {
			json = MySharedPreferences.getMySharedPreferences(getActivity())
					.getValue("new_chapter_" + ExamApplication.getSubjectID(), "");
			if(!"".equals(json)){
				parser(json);
			}
		}
		if("".equals(json)){
			showHideLoading(true);
		}
		// Starts the network load whether or not cached data was shown.
		Utils.executeTask(new StandardReportRunnable());
	}
	
	private void parser(String json){
		// Runs on the caller's thread. The JSON keys, including the "Formart" spellings, must
		// match the report exactly; any missing key or parse error outside the inner try sends
		// Failed.
		try {
			StandardReportParser standardReportParser = new StandardReportParser();
			String jsonForParse = json;
			HashMap<String, Object> hashMap = standardReportParser.parserDownloadCapter(jsonForParse,false);
			
			if (hashMap == null) {
				handler.sendEmptyMessage(Failed);
			} else {
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
				progress.TotalCourseDuration = new JSONObject(json).getJSONObject("CourseProgress").getLong("TotalCourseDuration");
				progress.TotalCourseDurationFormat = new JSONObject(json).getJSONObject("CourseProgress").getString("TotalCourseDurationFormart");
				progress.UserTotalCourseDuration = new JSONObject(json).getJSONObject("CourseProgress").getLong("UserTotalCourseDuration");
				progress.UserTotalCourseDurationFormat = new JSONObject(json).getJSONObject("CourseProgress").getString("UserTotalCourseDurationFormart");
				ChapterInfo = new JSONObject(json).getString("ChapterInfo");
				try {
					// These are locals: unlike the network path, the cached path does not update
					// the siteid and courseid fields that addHeadView reads.
					final int siteid = new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseSiteId");
					final int courseid = new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseId");
					String strname = new JSONObject(json).getJSONObject("LastestCourseHistory").getString("AllCourseSiteName");
					// Drops the first and last characters, removes double quotes and turns commas
					// into separators, so ["A","B"] becomes A  >  B.
					strname = strname.substring(1, strname.length()-1).replaceAll("\"", "").replaceAll(",", "  >  ");
					courseSiteName = strname;
					if (siteid != 0 && !bMyBuy ){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// The posted task may run after the fragment has been detached,
								// when its views and activity must not be used.
								if(!ChapterVedioFragment.this.isAdded()){
									return;
								}
						        ExamApplication.positionChapter = courseid;
								ExamApplication.examidchapter = siteid;
								ll_bottom.setVisibility(View.VISIBLE);
								boolean bEnable = getBuyState(siteid, courseid,SpecialFirstList);
								tv_name.setEnabled(bEnable);
								tv_name.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent();
										intent.setClass(getActivity(),CCPlayChapterActivity.class);
										ArrayList<DownloadInfo> listDownInfo = getListDownloadInfo(courseid);
										intent.putParcelableArrayListExtra("CCDownloadInfoList", listDownInfo);
										intent.putExtra("jiangyi", true);
										ExamApplication.goRefreshVedio = true;
										startActivityForResult(intent,Success);
									}
								});
							}
						});
					}else{
						ll_bottom.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					// A missing course-history block only skips the continue row; Success is still
					// sent below.
					e.printStackTrace();
				}
				long currentTime = System.currentTimeMillis();
				Message msg = new Message();
				msg.what = ChapterVedioFragment.this.Success;
				msg.obj = SpecialFirstList;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// parse exception
			handler.sendEmptyMessage(Failed);
			e.printStackTrace();
		}
	}

	public void switchLoad(){
		// mMyListView is only set by initView, so this does nothing before the fragment was first
		// shown.
		if (mMyListView != null) {
			refreshLoad();
		}
	}

	private SlidingUpPanelLayout mLayout;

	@Override
	public void onUserVisible() {
		// A theme changed while hidden is applied by rebuilding the header and footer, then
		// recorded.
		if(currentTheme != ExamApplication.currentTheme){
			addHeadView();
			addFooterView();
			currentTheme = ExamApplication.currentTheme;
		}
		// Set when the player was launched; the report is fetched again once and the flag cleared.
		if(ExamApplication.goRefreshVedio){
			Utils.executeTask(new StandardReportRunnable());	
			ExamApplication.goRefreshVedio = false;
		}
	}
	public void setOriginBuy(boolean b) {
		// Must be called before the first refreshLoad to affect the URL and caching.
		bMyBuy = b;
	}

	/**
	 * Loads the chapter report through Utils.executeTask; view work is sent back through
	 * runOnUiThread and the handler.
	 */
	class StandardReportRunnable implements Runnable {
		public StandardReportRunnable() { 
		}
		@Override
		public void run() {
			// A fragment that is no longer attached skips the load entirely.
			if(!isAdded()){
				return;
			}
			String url = getStandardReportURL();

			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();
				String jsonForParse = downloader.getContent();
				HashMap<String, Object> hashMap = standardReportParser.parserDownloadCapter(jsonForParse,false);
				
				if (hashMap == null) {
					handler.sendEmptyMessage(Failed);
				} else {
					// The raw report is cached only when it parsed and purchased mode is off;
					// refreshLoad reads this key next time.
					if (!bMyBuy) {
						MySharedPreferences.getMySharedPreferences(getActivity()).setValue(
								"new_chapter_" + ExamApplication.getSubjectID(), jsonForParse);
					}
					// Assigns the field, which addHeadView needs to show the continue row after a
					// theme rebuild.
					SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
					progress.TotalCourseDuration = new JSONObject(jsonForParse).getJSONObject("CourseProgress").getLong("TotalCourseDuration");
					progress.TotalCourseDurationFormat = new JSONObject(jsonForParse).getJSONObject("CourseProgress").getString("TotalCourseDurationFormart");
					progress.UserTotalCourseDuration = new JSONObject(jsonForParse).getJSONObject("CourseProgress").getLong("UserTotalCourseDuration");
					progress.UserTotalCourseDurationFormat = new JSONObject(jsonForParse).getJSONObject("CourseProgress").getString("UserTotalCourseDurationFormart");
					ChapterInfo = new JSONObject(jsonForParse).getString("ChapterInfo");
					try {
						// Fields, not locals, so a later addHeadView can rebuild the continue row
						// from them.
						siteid = new JSONObject(jsonForParse).getJSONObject("LastestCourseHistory").getInt("ChapterCourseSiteId");
						courseid = new JSONObject(jsonForParse).getJSONObject("LastestCourseHistory").getInt("ChapterCourseId");
						String strname = new JSONObject(jsonForParse).getJSONObject("LastestCourseHistory").getString("AllCourseSiteName");
						courseSiteName = strname.substring(1, strname.length()-1).replaceAll("\"", "").replaceAll(",", "  >  ");
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if(!ChapterVedioFragment.this.isAdded()){
									return;
								}
								Log.v("instanceof","loading-ing");
								((BaseFragmentActivity)getActivity()).cacheStopLoading();
								
								// Same conditions and click behaviour as the continue row built in
								// addHeadView.
								if (siteid != 0 && !bMyBuy ){
									ll_bottom.setVisibility(View.VISIBLE);
							        ExamApplication.positionChapter = courseid;
									ExamApplication.examidchapter = siteid;
									boolean bEnable = getBuyState(siteid, courseid,SpecialFirstList);
									tv_name.setEnabled(bEnable);
									tv_name.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent();
											intent.setClass(getActivity(),CCPlayChapterActivity.class);
											ArrayList<DownloadInfo> listDownInfo = getListDownloadInfo(courseid);
											intent.putParcelableArrayListExtra("CCDownloadInfoList", listDownInfo);
											intent.putExtra("jiangyi", true);
											ExamApplication.goRefreshVedio = true;
											startActivityForResult(intent,Success);
										}
									});
								}else{
									ll_bottom.setVisibility(View.GONE);
								}
							}
						});
					} catch (Exception e) {
						// Even when the course-history block is missing, loading is stopped on the
						// main thread and Success is still sent below.
						e.printStackTrace();
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								((BaseFragmentActivity)getActivity()).cacheStopLoading();
							}
						});
					}
					long currentTime = System.currentTimeMillis();
					Message msg = new Message();
					msg.what = ChapterVedioFragment.this.Success;
					msg.obj = SpecialFirstList;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// parse exception
				handler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
		
		private String getStandardReportURL() {
			String url;
			// Picks the purchased or regular report URL resource and fills its single format
			// argument with "1".
			if (bMyBuy) {
				url = String.format(getString(R.string.url_chapter_vedio_buy), "1");

			} else {
				url = String.format(getString(R.string.url_chapter_vedio), "1");
			}
			return url;
		}

	}
	
}
