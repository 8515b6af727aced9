/*
 * Lists the signed-in user's system messages page by page through BaseListActivity. getUrl builds
 * each page's address from the user id and page number, parse turns the reply into row objects,
 * and bindRow fills each row. Tapping a row shows the message in a dialog. If the message was
 * unread, it is marked read both in the local row and on the server, the account's unread message
 * count drops by one, and the activity reports RESULT_OK to its caller.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息: the user's system messages (url_news_list); opening an unread one marks it read.
 */
public class NewsMessageActivity extends BaseListActivity<JSONObject> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("消息");
		reload();
	}

	@Override
	protected String getUrl(int page) {
		return String.format(getString(R.string.url_news_list), ExamApplication.getAccountInfo().userId, page);
	}

	@Override
	protected List<JSONObject> parse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		// Any MsgCode other than 1 yields null instead of a list, and the paging fields are read
		// only from a successful reply.
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		readPager(json);
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray jsonArray = json.getJSONArray("MessageList");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getJSONObject(i));
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, JSONObject item) {
		holder.title.setText(item.optString("Title"));
		holder.content.setText(item.optString("Content"));
		holder.time.setText(item.optString("CreateDateStr"));
		// The state column reads 未读 only when IsRead is 0; any other value leaves it blank.
		holder.state.setText(item.optInt("IsRead") == 0 ? "未读" : "");
	}

	@Override
	protected String getEmptyText() {
		return "暂无消息";
	}

	@Override
	protected void onRowClick(JSONObject item) {
		if (item.optInt("IsRead") == 0) {
			markRead(item);
			AccountInfo accountInfo = ExamApplication.getAccountInfo();
			// Clamped at zero, so a count already at 0 stays 0 rather than turning negative.
			accountInfo.msg_number = Math.max(0, accountInfo.msg_number - 1);
			ExamApplication.setAccountInfo(accountInfo);
			// markRead changed the row object in place, so redrawing removes its 未读 label.
			mAdapter.notifyDataSetChanged();
			setResult(RESULT_OK);
		}
		new DialogUtils(this, 1, item.optString("Content"), item.optString("Title"), new String[] { "知道了", "" }, true,
				new OnDialogListener());
	}

	/** Marks a system message read, here and on the server (url_message_read, Type 1). */
	private void markRead(final JSONObject item) {
		try {
			// The local flag is set before the request, so the row shows as read even if the post
			// later fails; a JSONException here is only logged.
			item.put("IsRead", 1);
		} catch (Exception e) {
			Log.v("markRead", "" + e);
		}
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// HttpUtil.post takes the form fields as a list of maps, each with a key entry and
				// a value entry; here they carry the message ID and Type 1.
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> idMap = new HashMap<String, String>();
				idMap.put("key", "ID");
				idMap.put("value", item.optInt("ID") + "");
				HashMap<String, String> typeMap = new HashMap<String, String>();
				typeMap.put("key", "Type");
				typeMap.put("value", "1");
				maPlist.add(idMap);
				maPlist.add(typeMap);
				try {
					HttpUtil.post(ExamApplication.getInstance().getString(R.string.url_message_read), maPlist);
				} catch (Exception e) {
					Log.v("markRead", "" + e);
				}
			}
		});
	}
}
