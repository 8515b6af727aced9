/*
 * Base for screens that show a server list page by page. reload clears the list and asks for page
 * 1. loadPage fetches getUrl(page) in the background, passes the text to the subclass's parse, and
 * posts the result to mHandler, which appends the items on the main thread. Scrolling to the end
 * asks for the next page while mPage is below mPageCount, and mLoading keeps one request at a
 * time. Subclasses supply getUrl, parse and bindRow, and may override the layout, the row click
 * and the empty text.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The paged lists of the Mine/Find pages (messages, notices, questions, answers, evaluations,
 * apps, search hits): GET page by page (from 1) while the list is scrolled to its end.
 */
public abstract class BaseListActivity<T> extends BaseActivity {
	protected ListView mListView;
	private TextView mTvEmpty;
	private MyDialog mMyDialog;
	protected List<T> mList = new ArrayList<T>();
	protected ListAdapter mAdapter = new ListAdapter();
	/**
	 * Last page appended to mList; 0 before the first success.
	 */
	private int mPage = 0;
	/** pages the server has; a parse sets it (1 for an unpaged list) */
	protected int mPageCount = 1;
	/**
	 * True while a page request runs; loadPage ignores calls until mHandler clears it.
	 */
	private boolean mLoading = false;
	private final int Success = 0x111;
	private final int Failed = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(getLayoutId());
		mListView = (ListView) findViewById(R.id.lv_list);
		mTvEmpty = (TextView) findViewById(R.id.tv_empty);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					onRowClick((T) item);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Runs on every scroll callback once the last row is visible, e.g. 20 rows with 12
				// first and 8 visible gives 12+8 >= 20; mLoading drops repeats while a request
				// runs, and mPage < mPageCount stops after the last page.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mPage < mPageCount) {
					loadPage(mPage + 1);
				}
			}
		});
		// The empty text doubles as a retry button.
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载...");
	}

	/** Loads the list again from page 1. */
	protected void reload() {
		mPage = 0;
		// Resetting to 1 lets page 1 load again after a failed first page left mPageCount at 0.
		mPageCount = 1;
		mList.clear();
		mAdapter.notifyDataSetChanged();
		loadPage(1);
	}

	private void loadPage(final int page) {
		if (mLoading) {
			return;
		}
		mLoading = true;
		mTvEmpty.setVisibility(View.GONE);
		// Only the first page shows the blocking dialog; later pages load without it.
		if (page == 1) {
			mMyDialog.show();
		}
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				List<T> list = null;
				try {
					// parse runs on this background thread, so it must not touch views; an
					// exception counts as a failed page.
					list = parse(new HttpDownload(getUrl(page)).getContent());
				} catch (Exception e) {
					Log.v("BaseListActivity", "load: " + e);
				}
				// The page number travels in arg1 and the list in obj; a null list selects Failed.
				mHandler.sendMessage(mHandler.obtainMessage(list == null ? Failed : Success, page, 0, list));
			}
		});
	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoading = false;
			mMyDialog.dismiss();
			if (msg.what == Success) {
				// mPage advances only on success.
				mPage = msg.arg1;
				mList.addAll((List<T>) msg.obj);
				mAdapter.notifyDataSetChanged();
			} else {
				// A failure caps paging at the pages already loaded, which stops scroll loading
				// until reload; e.g. page 3 failing after 2 pages leaves mPage 2 and mPageCount 2.
				mPageCount = mPage;
			}
			// The empty text shows only when nothing is listed at all; a failed later page keeps
			// the rows already shown.
			if (mList.size() == 0) {
				mTvEmpty.setText(msg.what == Success ? getEmptyText() : "加载失败，点击重试");
				mTvEmpty.setVisibility(View.VISIBLE);
			}
		}
	};

	/** A layout holding lv_list and tv_empty. */
	protected int getLayoutId() {
		return R.layout.new_activity_common_list;
	}

	/** The url of page page (from 1). */
	protected abstract String getUrl(int page);

	/** The items of a reply, or null when it failed; sets mPageCount for a paged list. */
	protected abstract List<T> parse(String content) throws Exception;

	/** Fills a row (new_item_common_row). */
	protected abstract void bindRow(RowHolder holder, T item);

	protected void onRowClick(T item) {
	}

	protected String getEmptyText() {
		return "暂无数据";
	}

	/** Reads "Pager":{"PageCount":n} of a paged reply. */
	protected void readPager(JSONObject json) {
		JSONObject pager = json.optJSONObject("Pager");
		// A reply without Pager, or with a Pager lacking PageCount, counts as one page.
		mPageCount = pager == null ? 1 : pager.optInt("PageCount", 1);
	}

	public static class RowHolder {
		public ImageView icon;
		public TextView title, content, time, state;
	}

	class ListAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;
			// Views are looked up once per inflated row and kept in its tag for reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_item_common_row, null);
				holder = new RowHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (RowHolder) convertView.getTag();
			}
			bindRow(holder, mList.get(position));
			return convertView;
		}
	}
}
