/*
 * Handles the daily sign-in. InfoRunnable loads the summary and SignRunnable posts the sign-in,
 * each on a background task, and both report to mHandler with Info, Signed or Failed. The sign
 * button starts disabled and is enabled only when the summary says today is not signed; a press
 * disables it again before the request goes out. After a successful sign-in the handler stores the
 * new score in the shared AccountInfo, sets RESULT_OK and loads the summary again.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 签到: today's sign-in for score (url_sign_in), with the days signed in a row and this month
 * (url_sign_info).
 */
public class SignInActivity extends BaseActivity {
	private TextView mTvSignDays, mTvTotal, mTvDates;
	private ImageView mIvReward;
	private Button mBtnSign;
	/**
	 * Message codes for mHandler; their values only need to differ from one another.
	 */
	private final int Info = 0x111;
	private final int Signed = 0x222;
	private final int Failed = 0x333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_sign_in);
		setTitle("签到");
		mTvSignDays = (TextView) findViewById(R.id.tv_sign_days);
		mTvTotal = (TextView) findViewById(R.id.tv_total);
		mTvDates = (TextView) findViewById(R.id.tv_sign_dates);
		mIvReward = (ImageView) findViewById(R.id.iv_reward);
		mBtnSign = (Button) findViewById(R.id.btn_sign);
		// Stays disabled until InfoRunnable's reply shows an IsSign other than 1.
		mBtnSign.setEnabled(false);
		mBtnSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(SignInActivity.this, "V3_SignIn");
				// Disabled before the request starts, so repeated taps can't send a second sign-in
				// while one is running.
				mBtnSign.setEnabled(false);
				Utils.executeTask(new SignRunnable());
			}
		});
		Utils.executeTask(new InfoRunnable());
	}

	class InfoRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String url = String.format(getString(R.string.url_sign_info), ExamApplication.getAccountInfo().userId);
				JSONObject json = new JSONObject(new HttpDownload(url).getContent());
				if (json.optInt("MsgCode") == 1) {
					mHandler.sendMessage(mHandler.obtainMessage(Info, json));
					return;
				}
			} catch (Exception e) {
				Log.v("SignInActivity", "info: " + e);
			}
			// Reached for any MsgCode other than 1 and for any exception; the early return keeps a
			// success from also sending Failed.
			mHandler.sendMessage(mHandler.obtainMessage(Failed, "签到信息加载失败"));
		}
	}

	class SignRunnable implements Runnable {
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> userIdMap = new HashMap<String, String>();
			userIdMap.put("key", "UserId");
			userIdMap.put("value", ExamApplication.getAccountInfo().userId + "");
			maPlist.add(userIdMap);
			// The failure message is made up front, so an exception leaves the network error text.
			// A server refusal replaces only its text with the reply's Msg, or 签到失败 when Msg is
			// absent.
			Message msg = mHandler.obtainMessage(Failed, "签到失败，请检查网络");
			try {
				JSONObject json = new JSONObject(HttpUtil.post(getString(R.string.url_sign_in), maPlist));
				if (json.optInt("MsgCode") == 1) {
					msg = mHandler.obtainMessage(Signed, json);
				} else {
					msg.obj = json.optString("Msg", "签到失败");
				}
			} catch (Exception e) {
				Log.v("SignInActivity", "sign: " + e);
			}
			mHandler.sendMessage(msg);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Info:
				JSONObject info = (JSONObject) msg.obj;
				mTvSignDays.setText("已连续签到" + info.optInt("SignDays") + "天");
				mTvTotal.setText("累计签到" + info.optInt("TotalSignDays") + "天  积分" + info.optInt("UserScore"));
				JSONArray dates = info.optJSONArray("SignDates");
				StringBuilder sb = new StringBuilder("本月签到：");
				// The null check sits in the loop condition, so a missing SignDates shows only the
				// label; dates are joined with 、, so 1, 2 and 5 give 本月签到：1、2、5.
				for (int i = 0; dates != null && i < dates.length(); i++) {
					sb.append(i == 0 ? "" : "、").append(dates.optString(i));
				}
				mTvDates.setText(sb.toString());
				boolean signed = info.optInt("IsSign") == 1;
				// A signed day keeps the button disabled and labelled 今日已签到; the Failed case reads
				// that label later.
				mBtnSign.setEnabled(!signed);
				mBtnSign.setText(signed ? "今日已签到" : "签到");
				break;
			case Signed:
				JSONObject json = (JSONObject) msg.obj;
				int addScore = json.optInt("AddScore");
				MyToast.show(SignInActivity.this, json.optString("Msg", "签到成功") + "，积分+" + addScore, Toast.LENGTH_SHORT);
				mIvReward.setImageResource(Utils.getRewardDrawable(addScore));
				mIvReward.setVisibility(View.VISIBLE);
				mBtnSign.setText("今日已签到");
				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				// Falls back to the current score when the reply has no UserScore, so a missing
				// field does not reset it to 0.
				accountInfo.userScore = json.optInt("UserScore", accountInfo.userScore);
				ExamApplication.setAccountInfo(accountInfo);
				setResult(RESULT_OK);
				// Loads the summary again so the streak, totals and dates include today; that
				// reply also sets the button state once more.
				Utils.executeTask(new InfoRunnable());
				break;
			case Failed:
				MyToast.show(SignInActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				// The button is enabled again only while its label is still 签到, so once it reads
				// 今日已签到 a later failure keeps it disabled.
				mBtnSign.setEnabled("签到".equals(mBtnSign.getText().toString()));
				break;
			}
		}
	};
}
