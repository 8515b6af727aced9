/*
 * Shows the chapter handout lectures as an expandable tree list. A header holds the exam name, a
 * completed/total lecture count with a ring, and a row to resume the latest lecture; a footer
 * holds chapter status text. Once first visible, it builds the views and adapter, then refreshLoad
 * draws any cached JSON through parser (outside bought mode) and starts StandardReportRunnable to
 * fetch fresh JSON. Both paths fill shared fields and post SUCCESS or FAILED to handler, which
 * rebuilds the flattened list, reopens rows saved by saveStatus and updates header and footer.
 * notifyExapanded edits that flattened list, while getBuyState and getListDownloadInfo search the
 * tree for the resumed lecture.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.ChapterTreeAdapter;
import com.solvito.newer.tiku.chapter_activity.ChapterLoadActivity;
import com.solvito.newer.tiku.chapter_activity.ChapterWebViewActivity;
import com.solvito.newer.tiku.chapter_activity.OnLineTimeActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnFragmentClick;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.RoundProgressBar;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.CurrentLocation;
import com.solvito.tiku.info.StandardReportInfo;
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
public class ChapterHandoutFragment extends BaseFragment{

	/**
	 * Taken from the account info in initData and passed to every StandardReportRunnable.
	 */
	private int mUserID;
	private int mSubjecId;
	private View mainView;
	public ListView mMyListView;// 拓展列表View
	/**
	 * Flattened rows backing the adapter: top-level nodes plus the children of every expanded
	 * node, in display order.
	 */
	private List<TreeElementInfo> mList;
	private ChapterTreeAdapter mTreeViewAdapter;// 自定义数据适配器
	/**
	 * Filled by getBuyState with the path to the resumed lecture; the SUCCESS handler copies its
	 * courseid into ExamApplication.examidchapter1.
	 */
	public CurrentLocation location;
	
	private ImageView mImDataEmptyDip;//加载背景
	
	private View mRlHead;
	private TextView mTvChapterName;
	private TextView mTvChapterOver;
	private TextView mTvChapterAll;
	private ImageView Im_chapter_download;
	private RoundProgressBar mRoundProgressBar3;
	private CourseProgress progress;
	private StandardReportInfo mStandardReportInfo;
	

	
	private MySharedPreferences mMySharedPreferences;
	private String value = "";

	private boolean mMyBuy = false;
	
	private LinearLayout ll_bottom;
	private ColorTextView tv_name;
	private ColorTextView footerView;
	protected boolean hasFooter;
	/**
	 * Top-level tree last set by the background task; addHeadView reads it when it rebuilds the
	 * resume row.
	 */
	public List<TreeElementInfo> SpecialFirstList;
	
	/**
	 * Copy of the top-level nodes made on each SUCCESS message; getListDownloadInfo walks it, so
	 * it must be set before the resume row is clicked.
	 */
	protected ArrayList<TreeElementInfo> treeElementList0;
	
	private SlidingUpPanelLayout mLayout;
	/**
	 * The panel, if given, gets the list registered as its scrollable view in findviewById; the
	 * no-argument constructor leaves it null and skips that step.
	 */
	public ChapterHandoutFragment(SlidingUpPanelLayout mLayout) {
		this.mLayout = mLayout;
	}
	public ChapterHandoutFragment() {
		super();
	}
	private int currentTheme = 0;
	@Override
	public void onStop() {
		super.onStop();
		// Saving on stop lets the next SUCCESS message reopen the same rows.
		saveStatus();

	}
	
	/**
	 * Records which flattened rows are expanded as semicolon-separated indices under a key per
	 * subject. Example: rows 0 and 3 expanded gives "0;3;", trimmed to "0;3". With none expanded
	 * the empty string is saved, which the SUCCESS handler treats as nothing to restore.
	 */
	public void saveStatus() {
		StringBuilder sb = new StringBuilder("");
		if (mTreeViewAdapter == null || mTreeViewAdapter.treeElementList == null)
			return;
		for (int i = 0; i < mTreeViewAdapter.treeElementList.size(); i++) {
			boolean expantion = mTreeViewAdapter.treeElementList.get(i).isExpanded();
			if (expantion) {
				sb.append(i).append(";");
			}
		}
		String s = sb.toString();
		if (s.length() > 1)
			s = s.substring(0, s.length() - 1);
		MySharedPreferences.getMySharedPreferences(getActivity()).setValue("chapter_state_handout_"+ExamApplication.getSubjectID(), s);
	}

	private LayoutInflater inflater;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout goes to the base class, which supplies the view returned below.
		mainView = inflater.inflate(R.layout.new_fragment_chapter, null);
		this.inflater=inflater;
		setContentView(mainView);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onFirstUserVisible() {
		// Remembered so onUserVisible can tell when the theme changed while the fragment was
		// hidden.
		currentTheme = ExamApplication.currentTheme;
		setLoadingHeight();
		findviewById();
		initData();
		refreshLoad();
	}
	
	@Override
	public void onUserVisible() {
		// Header and footer are rebuilt so theme attributes on their views apply again.
		if (currentTheme != ExamApplication.currentTheme) {
			addHeadView();
			addFooterView();
			currentTheme = ExamApplication.currentTheme;
		}
		// The flag is set when the resume row opens a lecture, so returning from it refetches
		// progress once.
		if (ExamApplication.goRefreshHandout) {
			Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
			ExamApplication.goRefreshHandout = false;
		}
	}

	/**
	 * Any old footer is removed first so the list never holds two; the text rule matches the
	 * SUCCESS handler.
	 */
	private void addFooterView() {
		if (footerView != null) {
			mMyListView.removeFooterView(footerView);
		}
		 footerView = new ColorTextView(getActivity());
		 footerView.setPadding(20, 20, 20, 20);
		 footerView.setColorResource(R.attr.new_wenzi_zhong);
		 footerView.setGravity(Gravity.CENTER);
		 footerView.setBackResource(R.attr.new_fenge_line);
		 
		 footerView.setClickable(true);
		 footerView.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), OnLineTimeActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		mMyListView.addFooterView(footerView);
		// Text ending in "完成" is shown plain and made unclickable; other non-empty text gets the
		// colored link appended, its color picked by theme 0 or not. Empty text leaves the footer
		// blank but clickable.
		if (ChapterInfo.endsWith("完成")) {
			footerView.setText(ChapterInfo);
			footerView.setClickable(false);
		}else{
			 if (!"".equals(ChapterInfo)) {
				 if (ExamApplication.currentTheme == 0) {
					 footerView.setText(Html.fromHtml(ChapterInfo + "        "+"<font color='#FF7E00'>上线时间  ></font>"));
				 }else{
					 footerView.setText(Html.fromHtml(ChapterInfo + "        "+"<font color='#8f4f12'>上线时间  ></font>"));
				 }
				 footerView.setClickable(true);
			 }
		}
	}
	
	/**
	 * Inflates a fresh header each time, so it is used both at setup and after a theme change,
	 * filling it from the current field values.
	 */
	private void addHeadView() {
		if (mRlHead != null) {
			mMyListView.removeHeaderView(mRlHead);
		}
		mRlHead = inflater.inflate(R.layout.new_fragment_chapter_head, null);
		mTvChapterName = (TextView) mRlHead.findViewById(R.id.chapter_tv_name);		
		mTvChapterOver = (TextView) mRlHead.findViewById(R.id.chapter_tv_over);
		mTvChapterAll = (TextView) mRlHead.findViewById(R.id.chapter_tv_all);
		Im_chapter_download = (ImageView) mRlHead.findViewById(R.id.Im_chapter_download);
		mRoundProgressBar3 = (RoundProgressBar) mRlHead.findViewById(R.id.roundProgressBar3);
		Im_chapter_download.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				MobclickAgent.onEvent(getActivity(), "V3_study_handout_download");
				Intent intent = new Intent(getActivity(), ChapterLoadActivity.class);
				intent.putExtra("currentTag", 1);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			}
		});
		//将章节试听部分引入视图
		ll_bottom= (LinearLayout) mRlHead.findViewById(R.id.ll_bottom);
		tv_name= (ColorTextView) mRlHead.findViewById(R.id.tv_name);
		tv_name.setDrawRight(R.attr.new_icon2);
		tv_name.setText(courseSiteName);
		mMyListView.addHeaderView(mRlHead);
		//添加HeaderView 部分            设置参数
		mTvChapterName.setText(ExamApplication.currentExamName);
		if (progress!=null) {
			mTvChapterAll.setText(progress.TotalCourseDuration+"个");
			mTvChapterOver.setText(progress.UserTotalCourseDuration+"个");
			// The ring is only set when the total exceeds 1; with a total of 0 or 1 it keeps its
			// previous max and progress.
			if ((int)progress.TotalCourseDuration>1) {
				mRoundProgressBar3.setMax((int)progress.TotalCourseDuration);
				mRoundProgressBar3.setProgress((int)progress.UserTotalCourseDuration);
			}
		}
		//设置试听部分数据
		if (siteid !=0 && !mMyBuy && siteid !=-1 && SpecialFirstList!=null) {//试听进入
			ll_bottom.setVisibility(View.VISIBLE);
			boolean bEnable  = getBuyState(siteid, courseid, SpecialFirstList); //显示试听播放
			tv_name.setEnabled(bEnable);
			
			tv_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					MobclickAgent.onEvent(getActivity(), "V3_handout_siteid_Continue");
					Intent intent = new Intent(getActivity(), ChapterWebViewActivity.class);
					ArrayList<DownloadInfo> mylist = getListDownloadInfo(courseid); 
					intent.putParcelableArrayListExtra("CCDownloadInfoList",mylist);  
					intent.putExtra("siteId", siteid+"");
					ExamApplication.goRefreshHandout = true;
					startActivityForResult(intent,546);
					getActivity().overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
				}
			});
		}else{
			ll_bottom.setVisibility(View.GONE);
		}
	}
	/**
	 * -1 until the background task reads the latest course history; 0 from the server is also
	 * treated as no lecture to resume.
	 */
	public int siteid = -1;//判断是否为试听点击
	public int courseid = -1;
	// 初始化控件
	private void findviewById() {
		// Header and footer are added here, before initData sets the adapter, which older ListView
		// versions require.
		mMyListView = (ListView) mainView.findViewById(R.id.capacity_report_exam_content_list);
		addHeadView();
		addFooterView();
		if (mLayout != null) {
			mLayout.setScrollableView(mMyListView);
		}
		mMyListView.setFocusable(false);
	
		mImDataEmptyDip = (ImageView) mainView.findViewById(R.id.im_data_empty_dip);				
	
	}
	// 初始化数据
	private void initData() {
		// Must run after findviewById, since it sets the adapter on the list and writes into the
		// header's name view.
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(getActivity());
		int SubjectId = ExamApplication.getAccountInfo().subjectId;
		int UserID = ExamApplication.getAccountInfo().userId;
		this.mSubjecId = SubjectId;
		this.mUserID = UserID;

		mList = new ArrayList<TreeElementInfo>();
		location = new CurrentLocation();

		mTreeViewAdapter = new ChapterTreeAdapter(this, getActivity(), mList, false,handler);
		mMyListView.setAdapter(mTreeViewAdapter);
		progress = new CourseProgress();
		mTvChapterName.setText(ExamApplication.currentExamName);
	}

	private void onReLoading() {
		showHideLoading(true, 0);
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}

	/**
	 * 刷新列表
	 */
	public void refreshVideoAdapter() {
		// Redraws rows after their data changed without rebuilding the flattened list.
		mTreeViewAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Searches up to three tree levels for the node whose lecture id equals courseid and returns
	 * true at the first match with buy state 1, else false. The parameter shadows the field of the
	 * same name. Each match also writes location: index is "" for a top-level node, "i" for a
	 * child of node i, and "i,j" for a grandchild. Example: a match at list[2].child[1].child[0]
	 * sets index "2,1". Without a bought match, the last match's path stays.
	 */
	protected boolean getBuyState(int examid,int courseid,List<TreeElementInfo>  treeElementList0){
		boolean isbuy = false;
		for (int i = 0; i < treeElementList0.size(); i++) {
			if (courseid == treeElementList0.get(i).getLectureId()) {
				location.index = "";
				location.courseid = examid;
				if (treeElementList0.get(i).getBuyState()==1) {
					return true;
				} 
			}
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
			if (treeElementList1==null || treeElementList1.size()==0) {
				continue;
			}
			for (int j = 0; j < treeElementList1.size(); j++) {
				if (courseid ==treeElementList1.get(j).getLectureId()) {
					location.index = i+"";
					location.courseid = examid;
					if (treeElementList1.get(j).getBuyState()==1) {
						return true;
					}
				} 
				List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
				if (treeElementList2==null || treeElementList2.size()==0) {
					continue;
				}
				for (int k = 0; k < treeElementList2.size(); k++) {
					if (courseid ==treeElementList2.get(k).getLectureId()) {
						location.index = i+","+j;
						location.courseid = examid;
						if (treeElementList2.get(k).getBuyState()==1) {
							return true;
						}
					} 
				}
			}
		}
		return isbuy;
		
	}
	
	
	
	/**
	 * Returns the flattened branch holding the lecture: for each top-level node the list is
	 * cleared, then that node and its children and grandchildren are added, and the loop stops
	 * after the branch where courseid matched. Example: top nodes A (A1, A2) and B (B1) with
	 * courseid matching B1 give [B, B1]. If nothing matches, the last branch is returned; an empty
	 * tree gives an empty list.
	 */
	protected ArrayList<DownloadInfo> getListDownloadInfo(int courseid){
		ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
		boolean found = false;
		DownloadInfo downloadInfo=new DownloadInfo();
		for (int i = 0; i < treeElementList0.size(); i++) {
			list.clear();
			if (courseid == treeElementList0.get(i).getLectureId()) {
				found = true;
			}
			downloadInfo=new DownloadInfo(treeElementList0.get(i).getVideoId(), treeElementList0.get(i).getChapterCourseId(), 
					treeElementList0.get(i).getLectureId(), treeElementList0.get(i).getLectureURL(), treeElementList0.get(i).getExamSiteName(),
					treeElementList0.get(i).getExamSiteId(), getParentSiteId(treeElementList0.get(i)), ExamApplication.getSubjectID());
			list.add(downloadInfo);
			List<TreeElementInfo> treeElementList1 = treeElementList0.get(i).getChildList();
			if (treeElementList1!=null && treeElementList1.size()!=0) {
				for (int j = 0; j < treeElementList1.size(); j++) {
					if (courseid ==treeElementList1.get(j).getLectureId()) {
						found = true;
					}
					downloadInfo=new DownloadInfo(treeElementList1.get(j).getVideoId(), 
							treeElementList1.get(j).getChapterCourseId(), treeElementList1.get(j).getLectureId(), 
							treeElementList1.get(j).getLectureURL(), treeElementList1.get(j).getExamSiteName(),
							treeElementList1.get(j).getExamSiteId(), getParentSiteId(treeElementList1.get(j)), ExamApplication.getSubjectID());
					list.add(downloadInfo);
					List<TreeElementInfo> treeElementList2 = treeElementList1.get(j).getChildList();
					if (treeElementList2==null || treeElementList2.size()==0) {
						continue;
					}
					for (int k = 0; k < treeElementList2.size(); k++) {
						if (courseid ==treeElementList2.get(k).getLectureId()) {
							found = true;
						}
						downloadInfo=new DownloadInfo(treeElementList2.get(k).getVideoId(), 
								treeElementList2.get(k).getChapterCourseId(), treeElementList2.get(k).getLectureId(), 
								treeElementList2.get(k).getLectureURL(), treeElementList2.get(k).getExamSiteName(),
								treeElementList2.get(k).getExamSiteId(), getParentSiteId(treeElementList2.get(k)), ExamApplication.getSubjectID());
						list.add(downloadInfo);

					}
				}
			}
			if (found) {
				break;
			}
		}
		return list;
	}
	
	/**
	 * Uses the node's own site id when it has no parent, the parent's when the parent has none,
	 * and otherwise the grandparent's.
	 */
	private int getParentSiteId(TreeElementInfo treeElementInfo){
		return treeElementInfo.getParent()==null?treeElementInfo.getExamSiteId()
				:treeElementInfo.getParent().getParent()==null?treeElementInfo.getParent().getExamSiteId()
				:treeElementInfo.getParent().getParent().getExamSiteId();
	}
	
	/**
	 * Toggles the row at position in the flattened list; positions at or past the end are ignored.
	 * Afterwards each row after position has its stored position equal to its index.
	 */
	public void notifyExapanded(List<TreeElementInfo> treeElementList, int position) {
		if (treeElementList.size() > position) {
			// treeview是否是展开状态
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				// 收起时移除该节点下所有层级更深的子节点
				TreeElementInfo temp = treeElementList.get(position);
				// Collapsing gathers the rows that follow until the first one at the same or a
				// shallower level. Example: row 2 at level 0, rows 3 and 4 at level 1, row 5 at
				// level 0 removes rows 3 and 4.
				ArrayList<TreeElementInfo> sTemp = new ArrayList<TreeElementInfo>();
				for (int i = position + 1; i < treeElementList.size(); i++) {
					if (temp.getLevel() >= treeElementList.get(i).getLevel()) {
						break;
					}
					sTemp.add(treeElementList.get(i));
				}
				// Descendants are removed whatever their own expanded state, so deeper open nodes
				// go too.
				treeElementList.removeAll(sTemp);
				// 重新给position赋值,否则滑动时,position错乱
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			} else {
				TreeElementInfo temp = treeElementList.get(position);
				ArrayList<TreeElementInfo> tempList = (ArrayList<TreeElementInfo>) temp.getChildList();
				// A node without a child list is left collapsed and unchanged.
				if (tempList != null) {
					temp.setExpanded(true);
					int level = temp.getLevel();
					level++;
					for (int i = 0; i < tempList.size(); i++) {
						TreeElementInfo sTemp = tempList.get(i);
						sTemp.setLevel(level);
						sTemp.setExpanded(false);
						// Children go directly below the parent, one level deeper and collapsed,
						// so expanding them later inserts their own children in turn.
						treeElementList.add(position + i + 1, sTemp);
					}
				}
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
			}
		}
	}
	
	
	/**
	 * Chapter status text for the footer, read from the JSON's ChapterInfo field.
	 */
	protected String ChapterInfo = "";
	/**
	 * Breadcrumb of the resumed lecture shown in the header row.
	 */
	private String courseSiteName = "";
	/**
	 * Outside bought mode, cached JSON is drawn at once; the loading view shows only when there
	 * was no cache. A network fetch is started in every case.
	 */
	public void refreshLoad() {
		String value = "";
		
		if (!mMyBuy) {
			value = MySharedPreferences.getMySharedPreferences(getActivity()).getValue("new_chapterhandout_"+ExamApplication.getSubjectID(), "");
			if (!"".equals(value)) {
				parser(value);
			}
		}
		if ("".equals(value)) {
			showHideLoading(true);
		}
		Utils.executeTask(new StandardReportRunnable(mSubjecId, mUserID));
	}
	/**
	 * Runs on the calling thread and reports through the handler: FAILED when parsing fails or the
	 * parser returns null, else SUCCESS with the top-level list. Parsed JSON is written back to
	 * the cache outside bought mode.
	 */
	private void parser(String result) {
		try {
			StandardReportParser standardReportParser = new StandardReportParser();
			String json = result;
			HashMap<String, Object> hashMap = standardReportParser.parserDownloadCapter(json, false);
			if (hashMap == null) {
				handler.sendEmptyMessage(FAILED);
			} else {
				if (!mMyBuy) {
					MySharedPreferences.getMySharedPreferences(getActivity()).setValue("new_chapterhandout_"+ExamApplication.getSubjectID(), json);
				}
				
				
				final List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
				
				try {
					
				
					// These locals shadow the fields of the same name, so only the background task
					// updates the fields siteid and courseid.
					final int siteid  =  new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseSiteId");			
					final int courseid =  new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseId");
					final String strname =  new JSONObject(json).getJSONObject("LastestCourseHistory").getString("AllCourseSiteName");
					// Drops the first and last characters, removes quotes and joins names with
					// arrows. Example: ["Ch1","Sec2"] becomes Ch1  >  Sec2.
					courseSiteName = strname.substring(1, strname.length()-1).replaceAll("\"", "").replaceAll(",", "  >  ");
					
					if (siteid !=0 && !mMyBuy){
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ll_bottom.setVisibility(View.VISIBLE);
								boolean bEnable  = getBuyState(siteid, courseid, SpecialFirstList); //显示试听播放
								tv_name.setEnabled(bEnable);
								
								tv_name.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										Intent intent = new Intent(getActivity(), ChapterWebViewActivity.class);
										ArrayList<DownloadInfo> mylist = getListDownloadInfo(courseid); 
										intent.putParcelableArrayListExtra("CCDownloadInfoList",mylist);  
										intent.putExtra("siteId", siteid+"");
										ExamApplication.goRefreshHandout = true;
										startActivityForResult(intent,546);
										getActivity().overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
									}
								});
							}
						});
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStandardReportInfo = (StandardReportInfo) hashMap.get("StandardReportInfo");
				// Unlike the history block, a missing progress or ChapterInfo field reaches the
				// outer catch and sends FAILED.
				progress.TotalCourseDuration = new JSONObject(json).getJSONObject("LectureProgress").getLong("TotalLectureCount");
				progress.UserTotalCourseDuration = new JSONObject(json).getJSONObject("LectureProgress").getLong("UserTotalLectureCount");
				ChapterInfo =  new JSONObject(json).getString("ChapterInfo");
				
				long mEndTime = System.currentTimeMillis();
				Message msg = new Message();
				msg.what = SUCCESS;
				msg.obj = SpecialFirstList;
				handler.sendMessage(msg);
				
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(FAILED);
			e.printStackTrace();
		}
	}

	private final int SUCCESS = 273;
	private final int FAILED = 546;
	private final int SHOT = 819;
	
	/**
	 * Runs on the main thread; both loading paths post here after writing the shared fields it
	 * reads.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

		super.handleMessage(msg);

		switch (msg.what) {

		case SUCCESS:
			mTvChapterName.setText(ExamApplication.currentExamName);
			tv_name.setText(courseSiteName);
			showHideLoading(false);
			@SuppressWarnings("unchecked")
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>) msg.obj;
			mMyListView.setVisibility(View.VISIBLE);
			// Copies the top-level nodes before mList is expanded, so getListDownloadInfo sees
			// only the tree roots.
			treeElementList0 =  new ArrayList<TreeElementInfo>();
			for (int i = 0; i < SpecialFirstList.size(); i++) {
				treeElementList0.add(SpecialFirstList.get(i));	
			}
			mList.clear();
			mList.addAll(SpecialFirstList);
			
			// The saved indices refer to the expanded layout, and expanding them in ascending
			// order rebuilds it: each earlier expansion inserts the rows that shift the later
			// indices. Indices past the end are skipped by notifyExapanded.
			String s = MySharedPreferences.getMySharedPreferences(getActivity()).getValue("chapter_state_handout_"+ExamApplication.getSubjectID(), "");
			// location was set by getBuyState in a runnable posted to the main thread before this
			// message, when a lecture to resume was found.
			if (location != null) {
				ExamApplication.examidchapter1 = location.courseid;
			}
			
			if (!"".equals(s)) {
				String[] positions = s.split(";");
				for (int i = 0; i < positions.length; i++) {
					int index = Integer.parseInt(positions[i]);
					notifyExapanded(mList, index);
				}
			}
			// The adapter is given the rebuilt list only after expansion is restored, so it draws
			// the final layout once.
			mTreeViewAdapter.setList(mList, false);
			mTreeViewAdapter.notifyDataSetChanged();
			
			if (mList.size() == 0) {
				showHideEmpty(true, "章节课讲义数据为空", null);
			} else {
				showContentView(true);
			}
			
			mTvChapterAll.setText(progress.TotalCourseDuration+"个");
			mTvChapterOver.setText(progress.UserTotalCourseDuration+"个");
			// Same rule as addHeadView: the ring is set only for totals above 1, and both counts
			// are cast from long to int.
			if ((int)progress.TotalCourseDuration>1) {
				mRoundProgressBar3.setMax((int)progress.TotalCourseDuration);
				mRoundProgressBar3.setProgress((int)progress.UserTotalCourseDuration);
			}
			if (ChapterInfo.endsWith("完成")) {
				footerView.setText(ChapterInfo);
				footerView.setClickable(false);
			}else{
				 if (!"".equals(ChapterInfo)) {
					 if (ExamApplication.currentTheme == 0) {
						 footerView.setText(Html.fromHtml(ChapterInfo + "        "+"<font color='#FF7E00'>上线时间  ></font>"));
					 }else{
						 footerView.setText(Html.fromHtml(ChapterInfo + "        "+"<font color='#8f4f12'>上线时间  ></font>"));
					 }
					 footerView.setClickable(true);
				 }
			}

			break;

		case FAILED:
			// With no rows at all, an empty view with a retry that calls refreshLoad is shown;
			// otherwise rows already drawn from cache stay and only the loading view is hidden.
			if (mList == null || mList.size() == 0) {
				showHideEmpty(true, "", new OnFragmentClick() {
					
					@Override
					public void onClick() {
							refreshLoad();
					}
				});
				
			} else {
				showHideLoading(false);
			}
			
			
			try {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						((BaseFragmentActivity) getActivity()).cacheStopLoading();
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
		}
	};
	
	
	/**
	 * Reloads only after findviewById has set up the list, that is, once the fragment has first
	 * been visible.
	 */
	public void switchLoad() {
		if (mMyListView!=null) {
			refreshLoad();
		}
	}
	
	/**
	 * Fetches the chapter JSON off the main thread, parses it, caches it outside bought mode,
	 * writes the shared fields and posts SUCCESS or FAILED to the handler.
	 */
	class StandardReportRunnable implements Runnable {
		int SubjectId;
		int UserId;

		public StandardReportRunnable(int subjectId, int userId) {
			SubjectId = subjectId;
			UserId = userId;
		}

		public void run() {
			// Skips the fetch when the fragment is no longer attached, because the URL and
			// preferences need its activity.
			if(!ChapterHandoutFragment.this.isAdded())
				return;
			String url = getStandardReportURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				StandardReportParser standardReportParser = new StandardReportParser();
				String json = downloader.getContent();
	
				HashMap<String, Object> hashMap = standardReportParser.parserDownloadCapter(json, false);
				
				if (hashMap == null) {
					handler.sendEmptyMessage(FAILED);
				} else {
					if (!mMyBuy) {
						MySharedPreferences.getMySharedPreferences(getActivity()).setValue("new_chapterhandout_"+ExamApplication.getSubjectID(), json);
					}
					
					// These fields are written on the background thread and read later on the main
					// thread by the handler and addHeadView.
					SpecialFirstList = (List<TreeElementInfo>) hashMap.get("SpecialFirstList");
					try {
					 siteid  =  new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseSiteId");			
					 courseid =  new JSONObject(json).getJSONObject("LastestCourseHistory").getInt("ChapterCourseId");
					 String strname = new JSONObject(json).getJSONObject("LastestCourseHistory").getString("AllCourseSiteName");
					 courseSiteName = strname.substring(1, strname.length()-1).replaceAll("\"", "").replaceAll(",", "  >  ");
						
						// Posted before the SUCCESS message below, so getBuyState sets location
						// before the handler copies it.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The fragment may detach while the request runs, so attachment is
								// checked again on the main thread.
								if(!ChapterHandoutFragment.this.isAdded())
									return;
								Log.v("instanceof", "loading-ing");
								((BaseFragmentActivity) getActivity()).cacheStopLoading();
								// Unlike parser, this path also hides the resume row when there is
								// no lecture or in bought mode.
								if (siteid !=0 && !mMyBuy){
									ll_bottom.setVisibility(View.VISIBLE);
									boolean bEnable  = getBuyState(siteid, courseid, SpecialFirstList); //显示试听播放
									tv_name.setEnabled(bEnable);
									tv_name.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(getActivity(), ChapterWebViewActivity.class);
											ArrayList<DownloadInfo> mylist = getListDownloadInfo(courseid); 
											intent.putParcelableArrayListExtra("CCDownloadInfoList",mylist);  
											intent.putExtra("siteId", siteid+"");
											startActivityForResult(intent,546);
											ExamApplication.goRefreshHandout = true;
											getActivity().overridePendingTransition(R.anim.animation_right_in,R.anim.animation);
										}
									});
								}else{
									ll_bottom.setVisibility(View.GONE);
								}
							}
						});
					} catch (Exception e) {
						// The history block failed, so the resume row is left as it was and only
						// the activity's loading state is stopped.
						e.printStackTrace();
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								((BaseFragmentActivity) getActivity()).cacheStopLoading();
							}
						});
					}
					mStandardReportInfo = (StandardReportInfo) hashMap.get("StandardReportInfo");
					progress.TotalCourseDuration = new JSONObject(json).getJSONObject("LectureProgress").getLong("TotalLectureCount");
					progress.UserTotalCourseDuration = new JSONObject(json).getJSONObject("LectureProgress").getLong("UserTotalLectureCount");
					ChapterInfo =  new JSONObject(json).getString("ChapterInfo");
					
					
					long mEndTime = System.currentTimeMillis();
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = SpecialFirstList;
					handler.sendMessage(msg);
					
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}

		/**
		 * Bought mode selects a different URL resource; both are formatted with the same argument.
		 */
		private String getStandardReportURL() {
			String url;

			if (mMyBuy) {
				url = String.format(getString(R.string.url_chapter_vedio_buy), "2");
			} else {
				url = String.format(getString(R.string.url_chapter_vedio), "2");
			}

			return url;
		}
	}

	/**
	 * 设置是否为已购买模式
	 * 
	 * @param isTrue
	 */
	public void setOriginBuy(boolean isTrue) {
		// Bought mode switches the URL, turns off reading and writing the cache and hides the
		// resume row; set it before the first refreshLoad so the first load uses it.
		this.mMyBuy = isTrue;
	}

	

}
