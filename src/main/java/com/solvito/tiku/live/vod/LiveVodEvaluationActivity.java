/*
 * Checks the rating and text on the main thread, then hands the post of the four fields to
 * Utils.executeTask. The task reports back through mHandler with Success or Failed; the handler
 * closes the progress dialog and re-enables the button in both cases, and closes the screen on
 * success.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 评价一节回放（Sectionid、TeacherId）：打星（1-5）并写评价内容，提交到服务器。
 * 提交成功后关闭，回到评价列表时列表重新加载，自己的评价显示在最上面。
 */
public class LiveVodEvaluationActivity extends BaseActivity implements View.OnClickListener {

	private RatingBar mRatingBar;
	private EditText mEtContent;
	private Button mBtnSubmit;
	private MyDialog mMyDialog;
	private String mSectionid;
	private String mTeacherId;

	/**
	 * Message codes used only between the submit task and this screen's handler.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_live_vod_evaluation);
		setTitle("评价课程");
		mSectionid = getIntent().getStringExtra("Sectionid");
		mTeacherId = getIntent().getStringExtra("TeacherId");
		mRatingBar = (RatingBar) findViewById(R.id.rating_evaluation);
		mEtContent = (EditText) findViewById(R.id.et_evaluation_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_evaluation_submit);
		mBtnSubmit.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交评价");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_evaluation_submit) {
			return;
		}
		// The cast drops any fraction, so a 3.5-star rating is sent as 3, and anything below 1 is
		// rejected.
		int star = (int) mRatingBar.getRating();
		String content = mEtContent.getText().toString().trim();
		// Checks run in the order rating, content, network; only the first one that fails shows a
		// toast.
		if (star < 1) {
			MyToast.show(this, "请为老师打分", 1000);
		} else if ("".equals(content)) {
			MyToast.show(this, "请填写评价内容", 1000);
		} else if (!Utils.isNetConnected(this)) {
			MyToast.show(this, "请检查您的网络 ~", 1000);
		} else {
			// The button stays disabled until the handler reacts, which blocks a second submit
			// while one is pending.
			mBtnSubmit.setEnabled(false);
			mMyDialog.show();
			Utils.executeTask(new SaveEvaluationRunnable(star, content));
		}
	}

	class SaveEvaluationRunnable implements Runnable {
		int star;
		String content;

		public SaveEvaluationRunnable(int star, String content) {
			this.star = star;
			this.content = content;
		}

		@Override
		public void run() {
			// Each parameter is a two-entry map holding "key" and "value", the shape passed to
			// HttpUtil.post here.
			List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
			params.add(param("SectionId", mSectionid));
			params.add(param("TeacherId", mTeacherId));
			params.add(param("StarNum", star + ""));
			params.add(param("EvaluationContent", content));
			try {
				String result = HttpUtil.post(getString(R.string.url_Webcast_WebcastSaveSectionEvaluation), params);
				Log.v("SaveEvaluationRunnable", "result :: " + result);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.optInt("MsgCode") == 1) {
					mHandler.sendEmptyMessage(Success);
				} else {
					// The server's Msg text travels as msg.obj; an empty Msg falls back to the
					// generic failure text in the handler.
					mHandler.sendMessage(mHandler.obtainMessage(Failed, jsonObject.optString("Msg")));
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a reply that is not JSON, sends an empty string, which
				// the handler turns into the generic message.
				mHandler.sendMessage(mHandler.obtainMessage(Failed, ""));
			}
		}

		private HashMap<String, String> param(String key, String value) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("key", key);
			map.put("value", value);
			return map;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so the dialog and the button are reset for every outcome.
			mMyDialog.dismiss();
			mBtnSubmit.setEnabled(true);
			switch (msg.what) {
			case Success:
				MyToast.show(LiveVodEvaluationActivity.this, "评价成功", 1000);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
				break;
			case Failed:
				String error = (String) msg.obj;
				MyToast.show(LiveVodEvaluationActivity.this, "".equals(error) ? "评价提交失败，请稍后重试" : error, 1000);
				break;
			default:
				break;
			}
		}
	};
}
