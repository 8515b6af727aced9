/*
 * Shows recommended apps through BaseListActivity as a single unpaged list. getUrl ignores the
 * page number, and parse returns each AppList entry as a raw JSONObject. bindRow reads the icon,
 * name and intro from that object. Tapping a row opens the entry's AppUrl with an ACTION_VIEW
 * intent.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 精品应用: the recommended apps (url_app_recommend); a tap opens the app's page.
 */
public class AppRecommmedActivity extends BaseListActivity<JSONObject> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("精品应用");
		reload();
	}

	@Override
	protected String getUrl(int page) {
		// The same url serves any page; parse never calls readPager, so mPageCount stays 1 and
		// only page 1 is fetched.
		return getString(R.string.url_app_recommend);
	}

	@Override
	protected List<JSONObject> parse(String content) throws Exception {
		JSONObject json = new JSONObject(content);
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray jsonArray = json.getJSONArray("AppList");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getJSONObject(i));
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, JSONObject item) {
		// The icon is hidden or shown per screen, so it is set visible on each bind here.
		holder.icon.setVisibility(View.VISIBLE);
		ExamApplication.imageLoader.displayImage(item.optString("AppIcon"), holder.icon, Utils.options);
		holder.title.setText(item.optString("AppName"));
		holder.content.setText(item.optString("AppIntro"));
		// This screen shows no time, so the time view is removed from the row.
		holder.time.setVisibility(View.GONE);
		holder.state.setText("下载");
	}

	@Override
	protected void onRowClick(JSONObject item) {
		// Hands AppUrl to whichever app handles ACTION_VIEW for it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("AppUrl"))));
	}
}
