/*
 * A paged list of evaluations for the teacher id given in the Intent. onCreate loads the first
 * page right away. Pull-down resets paging and reloads; pull-up requests the next page with the
 * same PageModelInfo. TeacherEvaluationRunnable fetches and parses off the main thread, writes the
 * pager into its PageModelInfo and posts the rows to mHandler. mHandler replaces or appends mList,
 * toggles the empty view, and keeps pull-up enabled only while fewer rows are loaded than the
 * server's total.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师的评价列表（TeacherId）：分页加载学员对该老师各节课的评价，下拉刷新、上拉加载下一页。
 */
public class TeacherEvaluationListActivity extends BaseActivity {

	private MyPullToRefreshListView mPullToRefreshListView;
	private TextView mTvNo;
	private List<EvaluationInfo> mList;
	private EvaluationAdapter mAdapter;
	private PageModelInfo mPageModelInfo;
	/**
	 * Read once in onCreate and reused by every page request.
	 */
	private String mTeacherId;

	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int Success_Next = 0x333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_teacher_evaluation_list);
		setTitle("老师评价");
		mTeacherId = getIntent().getStringExtra("TeacherId");
		mTvNo = (TextView) findViewById(R.id.tv_live_no);
		mPullToRefreshListView = (MyPullToRefreshListView) findViewById(R.id.list);
		mList = new ArrayList<EvaluationInfo>();
		mAdapter = new EvaluationAdapter();
		mPullToRefreshListView.setAdapter(mAdapter);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ColorListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ColorListView> refreshView) {
				mPageModelInfo = new PageModelInfo();
				Utils.executeTask(new TeacherEvaluationRunnable(mPageModelInfo, false));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ColorListView> refreshView) {
				Utils.executeTask(new TeacherEvaluationRunnable(mPageModelInfo, true));
			}
		});
		// The first load uses a fresh PageModelInfo, just like a pull-down.
		mPageModelInfo = new PageModelInfo();
		Utils.executeTask(new TeacherEvaluationRunnable(mPageModelInfo, false));
	}

	class TeacherEvaluationRunnable implements Runnable {
		PageModelInfo pageModelInfo;
		boolean isPullNext;

		public TeacherEvaluationRunnable(PageModelInfo pageModelInfo, boolean isPullNext) {
			this.pageModelInfo = pageModelInfo;
			this.isPullNext = isPullNext;
		}

		@Override
		public void run() {
			// Requests the teacher's evaluations for the page after the last reported PageIndex:
			// after page 1, it asks for page 2.
			String httpUrl = String.format(getString(R.string.url_Webcast_WebcastGetTeacherEvaluationList), mTeacherId,
					pageModelInfo.getCurrentPageIndex() + 1);
			try {
				String content = new HttpDownload(httpUrl).getContent();
				Log.v("TeacherEvaluation", "httpUrl :: " + httpUrl);
				Log.v("TeacherEvaluation", "content :: " + content);
				JSONObject jsonObject = new JSONObject(content);
				// Only MsgCode 1 counts as success. A missing EvaluationList yields an empty page,
				// and a missing Pager leaves the paging state unchanged.
				if (jsonObject.optInt("MsgCode") == 1) {
					List<EvaluationInfo> list = new ArrayList<EvaluationInfo>();
					JSONArray jsonArray = jsonObject.optJSONArray("EvaluationList");
					for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						EvaluationInfo info = new EvaluationInfo();
						info.NickName = item.optString("NickName");
						info.CreateDateStr = item.optString("CreateDateStr");
						info.EvaluationContent = item.optString("EvaluationContent");
						// StarNum falls back to 0 when missing or not a number, and is cast to
						// float for RatingBar.
						info.StarNum = (float) item.optDouble("StarNum", 0);
						list.add(info);
					}
					JSONObject pager = jsonObject.optJSONObject("Pager");
					if (pager != null) {
						pageModelInfo.setCurrentPageIndex(pager.optInt("PageIndex"));
						pageModelInfo.setPageCount(pager.optInt("PageCount"));
						pageModelInfo.setTotalSum(pager.optInt("TotalSum"));
					}
					// isPullNext chooses whether mHandler appends these rows or replaces the list.
					mHandler.sendMessage(mHandler.obtainMessage(isPullNext ? Success_Next : Success, list));
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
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
			// Stops the refresh spinner on every outcome.
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			case Success:
				mList.clear();
				mList.addAll((List<EvaluationInfo>) msg.obj);
				// The empty view changes only on a first-page result; appends and failures leave
				// it as it is.
				mTvNo.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
				break;
			case Success_Next:
				mList.addAll((List<EvaluationInfo>) msg.obj);
				break;
			case Failed:
				// A failure keeps the rows already shown.
				MyToast.show(TeacherEvaluationListActivity.this, "加载数据失败", 1000);
				break;
			default:
				break;
			}
			// Example: 10 rows of TotalSum 25 gives BOTH, so pull-up loads page 2; 25 of 25 leaves
			// only pull-down.
			if (mList.size() >= mPageModelInfo.getTotalSum()) {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	class EvaluationAdapter extends BaseAdapter {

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
			ViewHolder viewHolder;
			// Each inflated row keeps its view lookups in a ViewHolder tag, and recycled rows
			// reuse it.
			if (contentView == null) {
				contentView = LayoutInflater.from(TeacherEvaluationListActivity.this).inflate(R.layout.adapter_section_evaluation_item, null);
				viewHolder = new ViewHolder();
				viewHolder.evaluation_user_nick = (TextView) contentView.findViewById(R.id.evaluation_user_nick);
				viewHolder.rating_course_teacher = (RatingBar) contentView.findViewById(R.id.rating_course_teacher);
				viewHolder.evaluation_date = (TextView) contentView.findViewById(R.id.evaluation_date);
				viewHolder.evaluation_content = (TextView) contentView.findViewById(R.id.evaluation_content);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			EvaluationInfo info = mList.get(position);
			viewHolder.evaluation_user_nick.setText(info.NickName);
			viewHolder.rating_course_teacher.setRating(info.StarNum);
			viewHolder.evaluation_date.setText(info.CreateDateStr);
			viewHolder.evaluation_content.setText(info.EvaluationContent);
			// optString gives "" for missing text, so an evaluation with no text hides the content
			// view instead of leaving a blank gap.
			viewHolder.evaluation_content.setVisibility("".equals(info.EvaluationContent) ? View.GONE : View.VISIBLE);
			return contentView;
		}
	}

	class ViewHolder {
		TextView evaluation_user_nick;
		RatingBar rating_course_teacher;
		TextView evaluation_date;
		TextView evaluation_content;
	}

	/**
	 * Plain holder filled by TeacherEvaluationRunnable from the JSON keys of the same names.
	 */
	class EvaluationInfo {
		String NickName;
		String CreateDateStr;
		String EvaluationContent;
		float StarNum;
	}
}
