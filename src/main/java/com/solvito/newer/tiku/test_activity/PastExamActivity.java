/*
 * Shows a paged paper list backed by mList and PaperAdapter. loadPage fetches one page on a worker
 * thread, and mLoading allows only one request at a time. On the main thread, mHandler replaces
 * the list for page 1 or appends later pages, storing the server's total and the current page.
 * onScroll asks for the next page once the last row is in view and fewer papers than the total are
 * held. Opening a paper starts DisplayPapersActivity with request code 546, and its return reloads
 * page 1 so the counts shown stay current.
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.PageModelInfo;
import com.solvito.tiku.info.PastExamInfo;
import com.solvito.tiku.json.PastExamInfoParser;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of whole papers, loaded a page at a time as the list reaches its end: 真题模考, or with
 * the int extra "PaperListType" 1 the simulation papers and 2 the latest papers. A paper opens in
 * DisplayPapersActivity; one the user left unfinished is resumed.
 */
public class PastExamActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private final int SUCCESS = 0x111;
	private final int FAILED = 0x222;
	private static final int PAGE_SIZE = 20;

	private ListView mListView;
	private TextView mTvEmpty;
	private View mFootView;
	private PaperAdapter mAdapter;
	private List<PastExamInfo> mList = new ArrayList<PastExamInfo>();
	private int mSubjectID;
	private int mListType;
	private int mCurrentPage;
	private int mTotalSum;
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_past_exam);
		// SubjectID falls back to the current subject when the extra is missing; PaperListType
		// defaults to 0, the 真题模考 list.
		mSubjectID = getIntent().getIntExtra("SubjectID", ExamApplication.getSubjectID());
		mListType = getIntent().getIntExtra("PaperListType", 0);
		String title = getIntent().getStringExtra("DisplayTitle");
		setTitle(title != null ? title : (mListType == 1 ? "模拟试卷" : mListType == 2 ? "最近试卷" : "真题模考"));
		mListView = (ListView) getContentView().findViewById(R.id.lv_papers);
		mTvEmpty = (TextView) getContentView().findViewById(R.id.tv_empty);
		// The load-more footer stays in the list but is hidden except while a later page is
		// loading.
		mFootView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		mListView.addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
		mAdapter = new PaperAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row sits at position mList.size(), so clicks on it are ignored.
				if (position < mList.size()) {
					startPaper(mList.get(position));
				}
			}
		});
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(1);
			}
		});
		loadPage(1);
	}

	private void loadPage(final int page) {
		// onScroll fires many times while the end of the list is in view; this flag drops those
		// calls, and retry taps too, until the handler clears it.
		if (mLoading) {
			return;
		}
		mLoading = true;
		// The first page shows its progress in the empty view, and later pages show it in the
		// footer.
		if (mList.size() == 0) {
			mTvEmpty.setVisibility(View.VISIBLE);
			mTvEmpty.setText(getString(R.string.tip_areaexam_loading));
		} else {
			mFootView.setVisibility(View.VISIBLE);
		}
		final String url = String.format(getString(R.string.url_paper_list), mSubjectID,
				ExamApplication.getAccountInfo().userId, mListType, page) + Utils.buildSecureCode("GetPapers");
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> map = new PastExamInfoParser().parser(new HttpDownload(url).getContent());
					if (map == null || map.get("pastExamInfoList") == null) {
						mHandler.sendEmptyMessage(FAILED);
					} else {
						// The page number travels in arg1 so the handler knows whether to replace
						// the list or append to it.
						mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, page, 0, map));
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared on success and failure alike, so the next scroll or tap can load again.
			mLoading = false;
			mFootView.setVisibility(View.GONE);
			if (msg.what == SUCCESS) {
				HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
				// Page 1 replaces the list, which also drops stale rows when returning from a
				// paper.
				if (msg.arg1 == 1) {
					mList.clear();
				}
				mList.addAll((List<PastExamInfo>) map.get("pastExamInfoList"));
				PageModelInfo pageModelInfo = (PageModelInfo) map.get("pageModelInfo");
				// Without paging data the total equals what is held, so no further page is
				// requested; with 20 held and a total of 45, scrolling to the end loads page 2 and
				// then page 3.
				mTotalSum = pageModelInfo == null ? mList.size() : pageModelInfo.getTotalSum();
				mCurrentPage = msg.arg1;
				mAdapter.notifyDataSetChanged();
				mTvEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
				// Set even when hidden, so the view reads 暂无试卷 whenever the list is empty.
				mTvEmpty.setText("暂无试卷");
			} else if (mList.size() == 0) {
				mTvEmpty.setVisibility(View.VISIBLE);
				// Tapping this text calls loadPage(1) again.
				mTvEmpty.setText("加载失败，点击重试");
			} else {
				// mCurrentPage is unchanged on failure, so reaching the end again retries the same
				// page.
				MyToast.show(PastExamActivity.this, "加载失败", Toast.LENGTH_SHORT);
			}
		}
	};

	private void startPaper(PastExamInfo info) {
		Bundle bundle = new Bundle();
		bundle.putInt("SubjectID", mSubjectID);
		bundle.putInt("PaperId", info.getPaperId());
		bundle.putInt("ExamType", 2);
		bundle.putString("ParseMark", "PaperResult");
		bundle.putString("DisplayTitle", info.getPaperName());
		// An unfinished attempt is taken up again from the server's record.
		bundle.putBoolean("IsExercise", info.getUnFinishCount() > 0);
		Intent intent = new Intent(this, DisplayPapersActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 546);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads on any result code for this request.
		if (requestCode == 546) {
			// The counts of done / unfinished attempts changed.
			loadPage(1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so with 20 rows it is 21, and the call fires once
		// the footer is in view (first row 12 plus 9 visible); mList.size() > 0 keeps it quiet
		// before the first page arrives.
		if (mList.size() > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mList.size() < mTotalSum) {
			loadPage(mCurrentPage + 1);
		}
	}

	/**
	 * Reads mList directly, so notifyDataSetChanged must follow any change to the list on the main
	 * thread.
	 */
	class PaperAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PastExamActivity.this).inflate(R.layout.new_item_past_exam, parent, false);
			}
			PastExamInfo info = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_paper_name)).setText(info.getPaperName());
			((TextView) convertView.findViewById(R.id.tv_paper_info)).setText("难度 " + info.getDifficultyFactor()
					+ "    " + info.getExamUserCount() + "人做过");
			// The new badge shows only when IsNew is 1; the state label below shows 继续 for an
			// unfinished attempt, otherwise 已做 with the finished count, otherwise 开始.
			convertView.findViewById(R.id.tv_paper_new).setVisibility(info.getIsNew() == 1 ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.tv_paper_state)).setText(info.getUnFinishCount() > 0 ? "继续"
					: info.getFinishCount() > 0 ? "已做" + info.getFinishCount() + "次" : "开始");
			return convertView;
		}
	}
}
