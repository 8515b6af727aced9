/*
 * Lists either red-packet bonuses or orders through BaseListActivity, which calls getUrl, parse
 * and bindRow. mIsBonus, fixed in onCreate, selects the url, the JSON shape and the row binding.
 * In bonus mode a header TextView shows the balance, and parse sets its text through
 * runOnUiThread.
 */
package com.solvito.newer.tiku.test_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.json.Bonus;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 钱包. With bIsMyBonus (Mine page): the red-packet balance and the bonuses earned from friends
 * (url_my_bonus). Otherwise the user's orders (url_my_orders; Type 0 question-bank items, 1 all),
 * titled by the extra "title" or "PurchaseName".
 */
public class WalletAcitivty extends BaseListActivity<Object> {
	private boolean mIsBonus;
	private TextView mTvBalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsBonus = getIntent().getBooleanExtra("bIsMyBonus", false);
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = getIntent().getStringExtra("PurchaseName");
		}
		// The bonus flag wins over any title; otherwise the title or PurchaseName extra is used,
		// and when both are empty the default title.
		setTitle(mIsBonus ? "我的钱包" : TextUtils.isEmpty(title) ? "我的购买" : title);
		if (mIsBonus) {
			mTvBalance = new TextView(this);
			mTvBalance.setPadding(30, 30, 30, 30);
			mTvBalance.setTextColor(Color.parseColor("#FF7E00"));
			mTvBalance.setTextSize(18);
			// The header is not selectable and exists only in bonus mode, where mTvBalance is set.
			mListView.addHeaderView(mTvBalance, null, false);
		}
		reload();
	}

	@Override
	protected String getUrl(int page) {
		int userId = ExamApplication.getAccountInfo().userId;
		if (mIsBonus) {
			// The bonus url takes only the user id; page is not used for it.
			return String.format(getString(R.string.url_my_bonus), userId);
		}
		// Type defaults to 1, all orders, when the caller gives none.
		return String.format(getString(R.string.url_my_orders), userId, getIntent().getIntExtra("Type", 1), page);
	}

	@Override
	protected List<Object> parse(String content) throws Exception {
		final JSONObject json = new JSONObject(content);
		// Any MsgCode other than 1 returns null instead of a list.
		if (json.optInt("MsgCode") != 1) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		if (mIsBonus) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mTvBalance.setText("红包余额：￥" + json.optString("ElseMoney", "0.00") + "\n单笔最高：￥"
							+ json.optString("MaxSingle", "0.00"));
				}
			});
			JSONArray jsonArray = json.getJSONArray("BonusList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.getJSONObject(i);
				Bonus bonus = new Bonus();
				bonus.singletime = item.optString("SingleTime");
				bonus.singlemoney = item.optString("SingleMoney");
				bonus.nickname = item.optString("NickName");
				bonus.picurl = item.optString("PicUrl");
				// Balance and single maximum come from the top level of the reply, so each bonus
				// carries the same two values.
				bonus.maxsingle = json.optString("MaxSingle");
				bonus.elsemoney = json.optString("ElseMoney");
				list.add(bonus);
			}
		} else {
			// Only orders read paging data, from the whole reply.
			readPager(json);
			JSONArray jsonArray = json.getJSONArray("OrderList");
			for (int i = 0; i < jsonArray.length(); i++) {
				// Orders stay raw JSONObjects and are read field by field in bindRow.
				list.add(jsonArray.getJSONObject(i));
			}
		}
		return list;
	}

	@Override
	protected void bindRow(RowHolder holder, Object item) {
		// The row kind is told by the item's class, not by mIsBonus.
		if (item instanceof Bonus) {
			Bonus bonus = (Bonus) item;
			holder.icon.setVisibility(View.VISIBLE);
			ExamApplication.imageLoader.displayImage(bonus.picurl, holder.icon, Utils.optionshead);
			holder.title.setText(bonus.nickname + " 通过您的红包注册");
			holder.content.setVisibility(View.GONE);
			holder.time.setText(bonus.singletime);
			holder.state.setText("+￥" + bonus.singlemoney);
			return;
		}
		JSONObject order = (JSONObject) item;
		holder.title.setText(order.optString("OrderName"));
		// Amount prints with two decimals, 12.5 as ￥12.50; the expiry part is added only when
		// ExpireDateStr is non-empty.
		holder.content.setText("￥" + String.format("%.2f", order.optDouble("Amount"))
				+ (TextUtils.isEmpty(order.optString("ExpireDateStr")) ? "" : "  有效期至" + order.optString("ExpireDateStr")));
		holder.time.setText(order.optString("CreateDateStr"));
		int state = order.optInt("State");
		// State 1 is paid, 2 cancelled, and anything else, including a missing State read as 0,
		// unpaid.
		holder.state.setText(state == 1 ? "已支付" : state == 2 ? "已取消" : "未支付");
	}

	@Override
	protected String getEmptyText() {
		return mIsBonus ? "还没有红包收入，去邀请好友吧" : "暂无购买记录";
	}
}
