/*
 * Shows the evaluations of one course section in a pull-to-refresh list, above a header with the
 * user's own evaluation or a button to write one. The order of lifecycle calls matters here:
 * onActivityCreated binds views and listeners, onStart reads the section and teacher ids from the
 * activity intent and builds an empty list and adapter, and onResume starts a reload.
 * SectionEvaluationRunnable is handed to Utils.executeTask to download and parse one page. It
 * stores the own evaluation and the pager in shared fields, then posts the rows to mHandler.
 * mHandler replaces or appends rows, switches pull-up paging on or off, and redraws the header.
 */
package com.solvito.tiku.live.vod;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorListView;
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

/**
 * 课程评价
 */
public class CommentVodFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Cached in onActivityCreated and used to read intent extras, show toasts, start activities
	 * and inflate list rows.
	 */
	private FragmentActivity mainActivity;
	private View mainView;
	private MyPullToRefreshListView mPullToRefreshListView;
	/**
	 * Rows shown by the adapter: replaced on a Success message with a non-empty list, appended to
	 * on Success_Next.
	 */
	private List<SectionEvaluationInfo> mList;
	private SectionEvaluationAdapter mSectionEvaluationAdapter;
	/**
	 * Paging state for the current load; a new instance replaces it on each full reload, the
	 * runnable fills it from the response's Pager, and the handler reads TotalSum from it.
	 */
	private PageModelInfo mPageModelInfo;
	private String mSectionid;
	
	/**
	 * The user's own evaluation from the response's OwnEvaluation; it is replaced when a response
	 * carries one and otherwise left as it was, and it decides what refreshTitleView shows.
	 */
	private SectionEvaluationInfo mOwerSectionEvaluationInfo;
	private View re_evaluation_title,lin_evaluation_mine;
	private TextView evaluation_user_nick,evaluation_date,evaluation_content;
	private RatingBar rating_course_teacher;
	private ImageView im_evaluation_go;
	private TextView tv_live_no;
	
	private String mTeacherId;
	
	/**
	 * Message codes sent by the runnable: Success and Failed end a full reload, Success_Next
	 * carries an appended page; Failed_Next is not sent by the code here.
	 */
	private final int Success = 0x0111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;
	private final int Failed_Next = 0x444;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so mainView is already inflated when
		// findViewById looks up the views.
		mainActivity = getActivity();
		findViewById();
		initView();
		onRefreshScrollViewListener();
	}

	@Override
	public void onStart() {
		super.onStart();
		// initData sets mSectionid here, before onResume reads it to build the first request.
		initData();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		// Each resume drops the old paging state and reloads from the start, so the result arrives
		// as Success and replaces the rows.
		mPageModelInfo = new PageModelInfo();
		Utils.executeTask(new SectionEvaluationRunnable(mSectionid,mPageModelInfo,false));
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Kept in mainView so findViewById can look up the header and list views once the activity
		// exists.
		mainView = inflater.inflate(R.layout.fragment_section_evaluation_list, null);
		
		return mainView;
	}
	
	private void findViewById(){
		
		re_evaluation_title = mainView.findViewById(R.id.re_evaluation_title);
		lin_evaluation_mine = mainView.findViewById(R.id.lin_evaluation_mine);
		evaluation_user_nick = (TextView) mainView.findViewById(R.id.evaluation_user_nick);
		evaluation_date = (TextView) mainView.findViewById(R.id.evaluation_date);
		evaluation_content = (TextView) mainView.findViewById(R.id.evaluation_content);
		rating_course_teacher = (RatingBar) mainView.findViewById(R.id.rating_course_teacher);
		
		im_evaluation_go = (ImageView) mainView.findViewById(R.id.im_evaluation_go);
		mPullToRefreshListView = (MyPullToRefreshListView) mainView.findViewById(R.id.list);
		
		tv_live_no = (TextView) mainView.findViewById(R.id.tv_live_no);
	}
	
	/** 刷新标题栏 */
	protected void refreshTitleView() {
		
		// No own evaluation means the write-one button is shown in place of the user's entry;
		// otherwise the entry is filled in and the button hidden.
		if(mOwerSectionEvaluationInfo == null){
			lin_evaluation_mine.setVisibility(View.GONE);
			im_evaluation_go.setVisibility(View.VISIBLE);
		}else{
			
			lin_evaluation_mine.setVisibility(View.VISIBLE);
			im_evaluation_go.setVisibility(View.GONE);
			
			evaluation_user_nick.setText(mOwerSectionEvaluationInfo.NickName);
			evaluation_date.setText(mOwerSectionEvaluationInfo.CreateDateStr);
			evaluation_content.setText(mOwerSectionEvaluationInfo.EvaluationContent);
			rating_course_teacher.setRating(mOwerSectionEvaluationInfo.StarNum);
			
			// optString returns an empty string for a missing field, so this check hides the text
			// for both a missing and an empty comment.
			if(mOwerSectionEvaluationInfo.EvaluationContent.equals("")){
				evaluation_content.setVisibility(View.GONE);
			}else{
				evaluation_content.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initView() {
		
		im_evaluation_go.setOnClickListener(this);
	}
	
	private void initData() {
		
		// Set up with or without a network connection, so a later refresh has its list and adapter.
		mSectionid = mainActivity.getIntent().getStringExtra("Sectionid");
		mTeacherId = mainActivity.getIntent().getStringExtra("TeacherId");
		
		// A new list and adapter on every onStart, so rows from an earlier visit are dropped until
		// the next load arrives.
		mList = new ArrayList<SectionEvaluationInfo>();
		mSectionEvaluationAdapter = new SectionEvaluationAdapter();
		mPullToRefreshListView.setAdapter(mSectionEvaluationAdapter);
		
		mPageModelInfo = new PageModelInfo();
	}
	
	private void onRefreshScrollViewListener() {
		
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				
				// Pulling down starts over with a fresh pager and sends the result as Success,
				// which replaces the rows.
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new SectionEvaluationRunnable(mSectionid,mPageModelInfo,false));
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pulling up keeps the current pager, so the request asks for the page after the
				// last one loaded and the rows are appended.
				Utils.executeTask(new SectionEvaluationRunnable(mSectionid,mPageModelInfo,true));
			}
		});
	}
	
	/**
	 * Receives the runnable's results and applies them to the views on the thread that built this
	 * fragment, where the handler is created.
	 */
	private Handler mHandler = new Handler(){
		
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case Success:
				
				// The refresh indicator is stopped first so it ends whatever the list holds.
				mPullToRefreshListView.onRefreshComplete();
				
				List<SectionEvaluationInfo> list = (List<SectionEvaluationInfo>)msg.obj;
				// A null or empty page leaves the old rows in place and shows the no-data text.
				if(list != null && list.size()>0){
					
					mList.clear();
					mList.addAll(list);
					
					tv_live_no.setVisibility(View.GONE);
					mSectionEvaluationAdapter.notifyDataSetChanged();
				}else{
					tv_live_no.setVisibility(View.VISIBLE);
				}
				
				// The own evaluation is taken out of the server total before comparing; e.g.
				// TotalSum 11 with an own evaluation gives 10, and 10 rows loaded then meets it.
				int TotalSum = mPageModelInfo.getTotalSum();
				if(mOwerSectionEvaluationInfo != null){
					TotalSum --;
				}
				// Once all rows are loaded only pull-down is allowed, so pull-up stops asking for
				// more pages; otherwise both directions stay on.
				if(mList.size()>= TotalSum){
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}else{
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				
				mSectionEvaluationAdapter.notifyDataSetChanged();
				
				// Runs after the runnable may have set mOwerSectionEvaluationInfo, so the header
				// reflects the response just handled.
				refreshTitleView();
				
				break;
				
			case Failed:
				
				MyToast.show(mainActivity, "加载数据失败", 100);
				mPullToRefreshListView.onRefreshComplete();
				break;
				
			case Success_Next:
				
				mPullToRefreshListView.onRefreshComplete();
				
				List<SectionEvaluationInfo> listNext = (List<SectionEvaluationInfo>)msg.obj;
				
				// Appended without an empty check; an empty page adds nothing and the mode check
				// below then decides whether pull-up stays on.
				mList.addAll(listNext);
				
				int TotalSumNext = mPageModelInfo.getTotalSum();
				if(mOwerSectionEvaluationInfo != null){
					TotalSumNext --;
				}
				
				if(mList.size()>= TotalSumNext)
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				else
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				
				mSectionEvaluationAdapter.notifyDataSetChanged();
				
				break;

			default:
				break;
			}
		};
	};
	
	class SectionEvaluationRunnable implements Runnable {
		String SectionId;
		PageModelInfo pageModelInfo;
		boolean isPullNext;
		
		public SectionEvaluationRunnable(String sectionId ,PageModelInfo pageModelInfo,boolean isPullNext) {
			this.SectionId = sectionId;
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			
			// Requests the page after the stored index: a pager whose current index is 2 gives
			// page 3 in the URL, along with the section id.
			String httpUrl = String.format(getString(R.string.url_Webcast_WebcastGetSectionEvaluationList), SectionId, pageModelInfo.getCurrentPageIndex() + 1);

			try {
				HttpDownload httpDownload = new HttpDownload(httpUrl);
				
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				
				Log.v("SectionEvaluationRunnable", "httpUrl :: " + httpUrl);
				Log.v("SectionEvaluationRunnable", "content :: " + content);
				
				// Only MsgCode 1 counts as success; any other value, including a missing one,
				// reports Failed.
				int MsgCode = jsonObject.optInt("MsgCode");
				if(MsgCode == 1){
					
					JSONObject OwnEvaluationJson = jsonObject.optJSONObject("OwnEvaluation");
					
					Log.v("SectionEvaluationRunnable", "OwnEvaluationJson :: " + OwnEvaluationJson);
					
					// If the response has no OwnEvaluation, the previous own evaluation stays in
					// place.
					if(OwnEvaluationJson!=null){
						
						mOwerSectionEvaluationInfo = new SectionEvaluationInfo();
						mOwerSectionEvaluationInfo.CreateDateStr = OwnEvaluationJson.optString("CreateDateStr");
						mOwerSectionEvaluationInfo.EvaluationContent = OwnEvaluationJson.optString("EvaluationContent");
						mOwerSectionEvaluationInfo.NickName = OwnEvaluationJson.optString("NickName");
						mOwerSectionEvaluationInfo.StarNum = OwnEvaluationJson.optLong("StarNum");
						mOwerSectionEvaluationInfo.StarVal = OwnEvaluationJson.optString("StarVal");
					}
					
					List<SectionEvaluationInfo> SectionList = new ArrayList<SectionEvaluationInfo>();
					
					JSONArray EvaluationListJson = jsonObject.optJSONArray("EvaluationList");
					
					// optJSONArray gives null when EvaluationList is missing, and the length call
					// then throws, which the catch below reports as Failed.
					for (int i = 0; i < EvaluationListJson.length(); i++) {
						JSONObject JSONObjectSectionInfo = EvaluationListJson.getJSONObject(i);

						SectionEvaluationInfo SectionInfoCache = new SectionEvaluationInfo();
						SectionInfoCache.CreateDateStr = JSONObjectSectionInfo.optString("CreateDateStr");
						SectionInfoCache.EvaluationContent = JSONObjectSectionInfo.optString("EvaluationContent");
						SectionInfoCache.NickName = JSONObjectSectionInfo.optString("NickName");
						SectionInfoCache.StarNum = JSONObjectSectionInfo.optLong("StarNum");
						SectionInfoCache.StarVal = JSONObjectSectionInfo.optString("StarVal");
						SectionList.add(SectionInfoCache);
					}
					
					// The message type decides whether the handler replaces the rows or appends
					// them.
					Message msg = new Message();
					if(isPullNext)
						msg.what = Success_Next;
					else
						msg.what = Success;
					
					msg.obj = SectionList;
					
					// The pager goes into the fragment's current mPageModelInfo before the message
					// is sent, so the handler reads this response's TotalSum; a missing Pager
					// throws and only Failed is sent.
					JSONObject PageModelInfoJson = jsonObject.optJSONObject("Pager");
					mPageModelInfo.setCurrentPageIndex(PageModelInfoJson.optInt("PageIndex"));
					mPageModelInfo.setTotalSum(PageModelInfoJson.optInt("TotalSum"));
					mPageModelInfo.setPageCount(PageModelInfoJson.optInt("PageCount"));
					
					mHandler.sendMessage(msg);
					
				}else{
					mHandler.sendEmptyMessage(Failed);
				}
				
			} catch (Exception e) {
				// Any failure in the download, the JSON parsing or a missing field ends up here as
				// a Failed message.
				mHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}

		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.im_evaluation_go:
			
			// Opens the evaluation screen with the same section and teacher ids this fragment read
			// from its intent.
			Intent intent = new Intent(mainActivity, LiveVodEvaluationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Sectionid", mSectionid);
			bundle.putString("TeacherId", mTeacherId);
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
			
		case R.id.reLoading:
			
			// Rebuilds an empty list, adapter and pager; no request is sent here, so rows come
			// back only on the next refresh.
			initData();
			
			break;

		default:
			break;
		}
	}
	
	class SectionEvaluationAdapter extends BaseAdapter{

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
			
			// Every row reports id 0, so item ids do not tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row
			// reuses the tag, so every field is set again below.
			if (contentView == null) {
				
				 contentView = LayoutInflater.from(mainActivity).inflate(R.layout.adapter_section_evaluation_item, null);

		       viewHolder = new ViewHolder();
		       viewHolder.evaluation_user_nick = (TextView) contentView.findViewById(R.id.evaluation_user_nick);
		       viewHolder.rating_course_teacher = (RatingBar) contentView.findViewById(R.id.rating_course_teacher);
		       viewHolder.evaluation_date = (TextView) contentView.findViewById(R.id.evaluation_date);
		       viewHolder.evaluation_content = (TextView) contentView.findViewById(R.id.evaluation_content);
		       
		       contentView.setTag(viewHolder);
		       
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			
			SectionEvaluationInfo sectionEvaluationInfo = mList.get(position);
			
			viewHolder.evaluation_user_nick.setText(sectionEvaluationInfo.NickName);
			viewHolder.rating_course_teacher.setRating(sectionEvaluationInfo.StarNum);
			viewHolder.evaluation_date.setText(sectionEvaluationInfo.CreateDateStr);
			viewHolder.evaluation_content.setText(sectionEvaluationInfo.EvaluationContent);
			
			// A row with an empty comment hides the text view, and a recycled row shows it again
			// when the comment is not empty.
			if(sectionEvaluationInfo.EvaluationContent.equals("")){
				viewHolder.evaluation_content.setVisibility(View.GONE);
			}else{
				viewHolder.evaluation_content.setVisibility(View.VISIBLE);
			}
			
			return contentView;
		}
	}

	class ViewHolder{
		
		TextView evaluation_user_nick;
		RatingBar rating_course_teacher;
		TextView evaluation_date;
		TextView evaluation_content;
	}
	
	/**
	 * StarNum is a float so it can be passed straight to RatingBar.setRating; the runnable fills
	 * it from optLong.
	 */
	class SectionEvaluationInfo{
		
		String CreateDateStr;
		String EvaluationContent;
		String NickName;
		float StarNum;
		String StarVal;
		String UserId;
	}
}
