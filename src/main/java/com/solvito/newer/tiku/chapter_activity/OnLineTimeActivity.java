/*
 * Fetches the online schedule for the current subject on a background task, posts the parsed list
 * to mHandler on the main thread, and shows one row per entry with its name, date and an online or
 * upcoming label. A failed request or a MsgCode other than 1 shows a tappable retry message; a
 * successful but empty list shows a no-schedule message.
 */
package com.solvito.newer.tiku.chapter_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 章节课的上线时间：当前科目每一章的上线日期，已上线或即将上线。
 */
public class OnLineTimeActivity extends BaseActivity {
	private ListView mListView;
	private TextView mTvEmpty;
	private MyDialog mMyDialog;
	private List<JSONObject> mList = new ArrayList<JSONObject>();
	private OnLineTimeAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_online_time);
		setTitle("章节上线时间");
		mListView = (ListView) findViewById(R.id.online_time_list);
		mTvEmpty = (TextView) findViewById(R.id.online_time_empty);
		mAdapter = new OnLineTimeAdapter();
		mListView.setAdapter(mAdapter);
		mTvEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the empty or error text reloads.
				loadData();
			}
		});
		mMyDialog = new MyDialog(this, R.style.dialog);
		loadData();
	}

	private void loadData() {
		// Hides the old message while a new load runs.
		mTvEmpty.setVisibility(View.GONE);
		mMyDialog.setTextTip("正在加载数据");
		mMyDialog.show();
		Utils.executeTask(new OnLineTimeRunnable());
	}

	private final int Success = 0x111;
	private final int Failed = 0x222;

	/**
	 * Created on the main thread during field setup, so changes to mList and the adapter happen
	 * there.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			switch (msg.what) {
			case Success:
				mList.clear();
				// The list is replaced rather than appended, so retries do not duplicate rows.
				mList.addAll((List<JSONObject>) msg.obj);
				mAdapter.notifyDataSetChanged();
				if (mList.size() == 0) {
					mTvEmpty.setText("暂无上线安排");
					mTvEmpty.setVisibility(View.VISIBLE);
				}
				break;
			case Failed:
				mTvEmpty.setText("加载失败，点击重试");
				mTvEmpty.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	class OnLineTimeRunnable implements Runnable {
		@Override
		public void run() {
			String url = String.format(getString(R.string.url_chapter_online_time), ExamApplication.getSubjectID());
			try {
				JSONObject json = new JSONObject(new HttpDownload(url).getContent());
				// Any MsgCode other than 1, including a missing one read as 0, counts as failure.
				if (json.optInt("MsgCode") != 1) {
					mHandler.sendEmptyMessage(Failed);
					return;
				}
				List<JSONObject> list = new ArrayList<JSONObject>();
				JSONArray array = json.optJSONArray("List");
				// A missing List array gives an empty list, which the handler shows as no
				// schedule.
				for (int i = 0; array != null && i < array.length(); i++) {
					list.add(array.getJSONObject(i));
				}
				mHandler.sendMessage(mHandler.obtainMessage(Success, list));
			} catch (Exception e) {
				Log.v("OnLineTimeActivity", "OnLineTimeRunnable :: " + e);
				mHandler.sendEmptyMessage(Failed);
			}
		}
	}

	class OnLineTimeAdapter extends BaseAdapter {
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
			// Inflates only when no recycled view is offered; the child views are looked up again
			// on each bind since no holder is kept.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.new_item_online_time, null);
			}
			// optString gives an empty string for a missing Name or date, so no row shows null.
			JSONObject item = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_online_name)).setText(item.optString("Name"));
			((TextView) convertView.findViewById(R.id.tv_online_date)).setText("上线时间：" + item.optString("OnlineDateStr"));
			ColorTextView tvState = (ColorTextView) convertView.findViewById(R.id.tv_online_state);
			// Only IsOnline 1 counts as online; a missing field reads as 0 and shows as upcoming.
			if (item.optInt("IsOnline") == 1) {
				tvState.setText("已上线");
				tvState.setColorResource(R.attr.new_wenzi_qian);
			} else {
				tvState.setText("即将上线");
				tvState.setColorResource(R.attr.new_wenzi_cheng);
			}
			return convertView;
		}
	}
}
