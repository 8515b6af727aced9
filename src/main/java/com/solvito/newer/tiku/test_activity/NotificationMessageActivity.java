/*
 * Lists the notices for the current edition page by page through BaseListActivity. The list
 * reloads whenever the JpushNumberReceiver broadcast arrives while the screen is started. Tapping
 * a row marks it read only locally, lowers the account's unread notice count and reports
 * RESULT_OK. The detail screen it opens receives just the notice id and sends the server-side read
 * mark itself.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知: the notices of this edition (url_notice_list); a tap opens NotificationInfoActivity.
 */
public class NotificationMessageActivity extends BaseListActivity<JSONObject> {
	// 收到推送通知(JpushReceiver)时重新加载通知列表
	private BroadcastReceiver mJpushNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("通知");
		reload();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so broadcasts refresh the list only while
		// the activity is started; the two calls must stay paired.
		Utils.registerOwnReceiver(this, mJpushNumberReceiver, new IntentFilter("JpushNumberReceiver"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mJpushNumberReceiver);
	}

	@Override
	protected String getUrl(int page) {
		// Notices are keyed by VersionConfig.getSubjectParent() rather than by user, with the page
		// number as the second argument.
		return String.format(getString(R.string.url_notice_list), VersionConfig.getSubjectParent(), page);
	}

	@Override
	protected List<JSONObject> parse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		readPager(json);
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray jsonArray = json.getJSONArray("NoticeList");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getJSONObject(i));
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, JSONObject item) {
		holder.title.setText(item.optString("Title"));
		// Rows show the Summary field; the detail screen loads the full content.
		holder.content.setText(item.optString("Summary"));
		holder.time.setText(item.optString("CreateDateStr"));
		holder.state.setText(item.optInt("IsRead") == 0 ? "未读" : "");
	}

	@Override
	protected String getEmptyText() {
		return "暂无通知";
	}

	@Override
	protected void onRowClick(JSONObject item) {
		if (item.optInt("IsRead") == 0) {
			try {
				item.put("IsRead", 1);
			} catch (Exception e) {
				Log.v("NotificationMessage", "" + e);
			}
			AccountInfo accountInfo = ExamApplication.getAccountInfo();
			// Clamped at zero, so a count of 0 stays 0.
			accountInfo.notify_number = Math.max(0, accountInfo.notify_number - 1);
			ExamApplication.setAccountInfo(accountInfo);
			mAdapter.notifyDataSetChanged();
			setResult(RESULT_OK);
		}
		// A fresh AppNotice carries the id across the Intent as a Serializable extra.
		AppNotice appNotice = new AppNotice();
		appNotice.ID = item.optInt("ID");
		Intent intent = new Intent(this, NotificationInfoActivity.class);
		intent.putExtra("msg", appNotice);
		startActivity(intent);
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
}
