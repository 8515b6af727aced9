/*
 * Collects feedback text, a star rating and a contact, then posts them from a worker thread.
 * submit rejects blank text, shows a progress dialog and runs Utils.PostFeedBackInfo; the reply's
 * MsgCode decides whether message 1 or 0 goes to mHandler, which closes the dialog and either
 * finishes the screen or keeps it open for another try.
 */
package com.solvito.newer.tiku.test_activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 意见反馈 (吐个槽 when opened from the praise gift, extra Suggestion=1): text, a score for the
 * app and a contact, sent with Utils.PostFeedBackInfo.
 */
public class SuggestionActivity extends BaseActivity {
	private EditText mEtContent, mEtContact;
	private RatingBar mRbScore;
	private Button mBtnSubmit;
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_suggestion);
		setTitle(getIntent().getIntExtra("Suggestion", 0) == 1 ? "吐个槽" : "意见反馈");
		mEtContent = (EditText) findViewById(R.id.et_content);
		mEtContact = (EditText) findViewById(R.id.et_contact);
		mRbScore = (RatingBar) findViewById(R.id.rb_score);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		// The contact field starts with the registered mobile, which the user may edit.
		mEtContact.setText(ExamApplication.getRegMobile());
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在提交");
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		final String content = mEtContent.getText().toString().trim();
		final String contact = mEtContact.getText().toString().trim();
		// The rating is cut to a whole number before it is sent as text, so 3.5 stars go as 3.
		final String score = (int) mRbScore.getRating() + "";
		// Blank or whitespace-only text is refused before any request or analytics event.
		if (content.length() == 0) {
			MyToast.show(this, "请输入您的意见或建议", Toast.LENGTH_SHORT);
			return;
		}
		MobclickAgent.onEvent(this, "V3_Suggestion");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				String result = Utils.PostFeedBackInfo(content, "", score, contact, getString(R.string.url_feedback));
				boolean ok = false;
				try {
					// Success needs a JSON reply with MsgCode 1; a missing code, unparsable text
					// or an exception all leave ok false and report failure.
					ok = new JSONObject(result).optInt("MsgCode") == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(ok ? 1 : 0);
			}
		});
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog closes for either outcome; on failure the input stays so the user can
			// send again.
			mMyDialog.dismiss();
			if (msg.what == 1) {
				MyToast.show(SuggestionActivity.this, "提交成功，感谢您的反馈！", Toast.LENGTH_SHORT);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			} else {
				MyToast.show(SuggestionActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	};
}
