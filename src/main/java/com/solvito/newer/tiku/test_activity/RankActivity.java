/*
 * Shows the ranking of the current subject on top of BaseListActivity, which builds the request
 * with getUrl, turns the reply into rows with parse and fills each row with bindRow. A header
 * TextView holds the user's own rank and is filled from the same reply as the list, from inside
 * parse.
 */
package com.solvito.newer.tiku.test_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜 of the current subject (url_rank): the user's own place above the list.
 */
public class RankActivity extends BaseListActivity<JSONObject> {
	private TextView mTvMyRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("排行榜");
		mTvMyRank = new TextView(this);
		mTvMyRank.setPadding(30, 30, 30, 30);
		mTvMyRank.setTextColor(Color.parseColor("#FF7E00"));
		// Passing false as isSelectable keeps taps on the header from counting as list items.
		mListView.addHeaderView(mTvMyRank, null, false);
		reload();
	}

	@Override
	protected String getUrl(int page) {
		// The URL is built only from the account's subjectId and userId; the page argument is not
		// part of it.
		return String.format(getString(R.string.url_rank), ExamApplication.getAccountInfo().subjectId,
				ExamApplication.getAccountInfo().userId);
	}

	@Override
	protected List<JSONObject> parse(String content) throws Exception {
		final JSONObject json = new JSONObject(content);
		// Any MsgCode other than 1 makes parse return null in place of a list.
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		// Views may only be changed on the main thread, so the header text is posted with
		// runOnUiThread while the list is returned directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONObject myRank = json.optJSONObject("MyRank");
				// A missing MyRank or a Rank of 0 shows the no-rank text; otherwise Rank 5,
				// AnswerCount 120 and RightRatio 80% give 我的排名：第5名  答题120  正确率80%.
				mTvMyRank.setText(myRank == null || myRank.optInt("Rank") == 0 ? "我的排名：暂无排名，快去做题吧"
						: "我的排名：第" + myRank.optInt("Rank") + "名  答题" + myRank.optInt("AnswerCount") + "  正确率"
								+ myRank.optString("RightRatio"));
			}
		});
		List<JSONObject> list = new ArrayList<JSONObject>();
		// getJSONArray throws when RankList is missing, unlike the opt calls, so such a reply ends
		// parse with an exception.
		JSONArray jsonArray = json.getJSONArray("RankList");
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getJSONObject(i));
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, JSONObject item) {
		holder.icon.setVisibility(View.VISIBLE);
		ExamApplication.imageLoader.displayImage(item.optString("PicUrl"), holder.icon, Utils.optionshead);
		holder.title.setText("第" + item.optInt("Rank") + "名  " + item.optString("NickName"));
		holder.content.setText("答题" + item.optInt("AnswerCount") + "  答对" + item.optInt("RightCount"));
		// Rank rows carry no time, so that column is hidden and RightRatio goes in the state
		// column as the server sent it.
		holder.time.setVisibility(View.GONE);
		holder.state.setText(item.optString("RightRatio"));
	}

	@Override
	protected String getEmptyText() {
		return "暂无排名";
	}
}
