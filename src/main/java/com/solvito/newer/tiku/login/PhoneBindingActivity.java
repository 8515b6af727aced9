/*
 * Verifies a phone by SMS code and signs in without a password. Network work runs on worker
 * threads, and each result comes back as one message to mHandler on the main thread. mHandler also
 * drives the 60-second countdown on the get-code button through mCountDown. mSeconds is shared by
 * the countdown and the failure branch, which re-enables the button only when no countdown is
 * running.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 绑定手机号: registration without a password, by phone and SMS code (url_login_code). A new phone
 * gets its account at once; a phone that already has an account goes to RegistPhoneExist to bind it.
 */
public class PhoneBindingActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtPhone, mEtCode;
	private Button mBtnGetCode, mBtnNext;
	private MyDialog mMyDialog;
	private int mSeconds;
	/**
	 * Failed and CodeSent must stay 0x222 and 0x333, the fixed codes SendCodeRunnable posts to
	 * this handler.
	 */
	private final int NewAccount = 0x111;
	private final int Failed = 0x222;
	private final int CodeSent = 0x333;
	private final int PhoneExist = 0x444;
	private final int Incomplete = 0x555;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_phone_binding);
		setTitle("绑定手机号");
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnGetCode.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在验证");
	}

	@Override
	public void onClick(View v) {
		final String phone = mEtPhone.getText().toString().trim();
		// Checked before the switch, so both buttons refuse an invalid phone.
		if (!Utils.isPhone(phone)) {
			MyToast.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_get_code:
			// Stays disabled until the send fails or the countdown ends, so only one code request
			// runs at a time.
			mBtnGetCode.setEnabled(false);
			Utils.executeTask(new RegistActivity.SendCodeRunnable(mHandler, phone, 2));
			break;
		case R.id.btn_next:
			final String code = mEtCode.getText().toString().trim();
			if (code.length() == 0) {
				MyToast.show(this, "请输入验证码", Toast.LENGTH_SHORT);
				return;
			}
			mMyDialog.show();
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
					maPlist.add(LoginPhoneActivity.param("Mobile", phone));
					maPlist.add(LoginPhoneActivity.param("MobileContext", code));
					Message msg = mHandler.obtainMessage(Failed, "验证失败，请检查网络");
					try {
						JSONObject jsonObject = new JSONObject(HttpUtil.post(getString(R.string.url_login_code), maPlist));
						if (jsonObject.optInt("MsgCode") == 1) {
							// keepArea is true, so the area picked in RegistUserInfoActivity is
							// kept; the account is stored with an empty password.
							LoginPhoneActivity.saveLogin(PhoneBindingActivity.this, jsonObject, "", true);
							// Set after saveLogin, so the typed phone replaces any Mobile value
							// from the reply. The code is kept in ExamApplication as well.
							ExamApplication.setRegMobile(phone);
							ExamApplication.setMobileContext(code);
							// IsNew 0 means the phone already has an account, which is bound on
							// RegistPhoneExist. A reply without IsNew also reads as 0 and takes
							// this path.
							if (jsonObject.optInt("IsNew") == 0) {
								msg = mHandler.obtainMessage(PhoneExist);
							} else {
								// A new account still needs its area and subjects uploaded. The
								// upload blocks this worker thread, and a non-null reason becomes
								// an Incomplete message.
								String error = RegistActivity.postUserMsg();
								msg = error == null ? mHandler.obtainMessage(NewAccount) : mHandler.obtainMessage(Incomplete, error);
							}
						} else {
							msg.obj = jsonObject.optString("Msg", "验证失败");
						}
					} catch (Exception e) {
						Log.v("PhoneBindingActivity", "login code: " + e);
					}
					mHandler.sendMessage(msg);
				}
			});
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NewAccount:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(PhoneBindingActivity.this);
				break;
			case PhoneExist:
				mMyDialog.dismiss();
				startActivity(new Intent(PhoneBindingActivity.this, RegistPhoneExist.class));
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				break;
			case Failed:
				mMyDialog.dismiss();
				// mSeconds is 0 before any code is sent and after the countdown ends. While it
				// counts, the button stays disabled until mCountDown re-enables it.
				if (mSeconds <= 0) {
					mBtnGetCode.setEnabled(true);
				}
				MyToast.show(PhoneBindingActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Incomplete:
				mMyDialog.dismiss();
				RegistActivity.completeUserMsg(PhoneBindingActivity.this, (String) msg.obj);
				break;
			case CodeSent:
				MyToast.show(PhoneBindingActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
				mSeconds = 60;
				post(mCountDown);
				break;
			}
		}
	};

	private Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			if (mSeconds > 0) {
				// Post-decrement: the label shows 60秒 first, then 59秒 down to 1秒, one second
				// apart. On the 61st run mSeconds is 0, and the button is restored.
				mBtnGetCode.setText(mSeconds-- + "秒");
				mHandler.postDelayed(this, 1000);
			} else {
				mBtnGetCode.setText("获取验证码");
				mBtnGetCode.setEnabled(true);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Removes a pending tick, so the countdown does not keep touching views after the activity
		// is gone.
		mHandler.removeCallbacks(mCountDown);
		super.onDestroy();
	}
}
