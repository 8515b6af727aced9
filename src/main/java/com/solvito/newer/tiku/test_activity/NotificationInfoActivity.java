/*
 * Shows one notice. onCreate opens a loading dialog and, on a worker thread, downloads the notice
 * by id; when MsgCode is 1, it also posts a Type 0 read mark. The worker hands the JSON, or null
 * on failure, to mHandler. On the main thread the handler closes the dialog and then either fills
 * the title, time and HTML content or shows a failure toast. mDestroyed and the cleared message
 * queue in onDestroy keep a late reply from touching a finished activity.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知详情: one notice (extra "msg", an AppNotice of which only ID is used), read from the server
 * (url_notice_info) and marked read (url_message_read, Type 0).
 */
public class NotificationInfoActivity extends BaseActivity {
	private TextView mTvTitle, mTvTime, mTvContent;
	private MyDialog mMyDialog;
	private int mNoticeId;
	private boolean mDestroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_notification_info);
		setTitle("通知详情");
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTime = (TextView) findViewById(R.id.tv_time);
		mTvContent = (TextView) findViewById(R.id.tv_content);
		AppNotice appNotice = (AppNotice) getIntent().getSerializableExtra("msg");
		// Without the extra the id is 0, and that 0 is still sent to the server.
		mNoticeId = appNotice == null ? 0 : appNotice.ID;
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip("正在加载...");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				try {
					// json is assigned before the read mark is posted, so if only that post
					// throws, the catch leaves json set and the notice is still shown.
					json = new JSONObject(new HttpDownload(String.format(getString(R.string.url_notice_info), mNoticeId)).getContent());
					if (json.optInt("MsgCode") == 1) {
						List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> idMap = new HashMap<String, String>();
						idMap.put("key", "ID");
						idMap.put("value", mNoticeId + "");
						HashMap<String, String> typeMap = new HashMap<String, String>();
						typeMap.put("key", "Type");
						typeMap.put("value", "0");
						maPlist.add(idMap);
						maPlist.add(typeMap);
						HttpUtil.post(getString(R.string.url_message_read), maPlist);
					} else {
						// A reply with a MsgCode other than 1 is handled like a failure, and no
						// read mark is sent.
						json = null;
					}
				} catch (Exception e) {
					Log.v("NotificationInfo", "load: " + e);
				}
				mHandler.sendMessage(mHandler.obtainMessage(0, json));
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDestroyed) {
				return;
			}
			mMyDialog.dismiss();
			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				MyToast.show(NotificationInfoActivity.this, "通知加载失败", 0);
				return;
			}
			mTvTitle.setText(json.optString("Title"));
			mTvTime.setText(json.optString("CreateDateStr"));
			// Content is parsed as HTML, so its markup is rendered rather than shown as text.
			mTvContent.setText(Html.fromHtml(json.optString("Content")));
		}
	};

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// Drops a result still queued; the mDestroyed flag covers any message sent after this
		// point.
		mHandler.removeCallbacksAndMessages(null);
		if (mMyDialog != null && mMyDialog.isShowing()) {
			mMyDialog.dismiss();
		}
		super.onDestroy();
	}
}
