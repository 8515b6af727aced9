/*
 * Registers an account with phone, SMS code and a password of at least six characters. On a worker
 * thread, the register click posts the form, stores the reply with saveLogin, then uploads area
 * and subjects with postUserMsg. mHandler on the main thread turns the outcome into Home, a toast
 * or the profile screen. PhoneBindingActivity also uses SendCodeRunnable, completeUserMsg and
 * postUserMsg, so their message codes and return values are shared contracts.
 */
package com.solvito.newer.tiku.login;

import android.app.Activity;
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
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 注册: phone, SMS code and password; then the area and subjects chosen in RegistUserInfoActivity
 * are uploaded and the user goes on to Home.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtPhone, mEtCode, mEtPassword;
	private Button mBtnGetCode, mBtnRegist;
	private MyDialog mMyDialog;
	private int mSeconds;
	/**
	 * Failed and CodeSent must stay 0x222 and 0x333, the fixed codes SendCodeRunnable sends.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;
	private final int CodeSent = 0x333;
	private final int Incomplete = 0x444;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_regist);
		setTitle("注册");
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnRegist = (Button) findViewById(R.id.btn_regist);
		mBtnGetCode.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在注册");
	}

	@Override
	public void onClick(View v) {
		final String phone = mEtPhone.getText().toString().trim();
		if (!Utils.isPhone(phone)) {
			MyToast.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_get_code:
			// Re-enabled by the Failed branch when no countdown runs, or by the end of the
			// countdown.
			mBtnGetCode.setEnabled(false);
			Utils.executeTask(new SendCodeRunnable(mHandler, phone, 1));
			break;
		case R.id.btn_regist:
			final String code = mEtCode.getText().toString().trim();
			final String password = mEtPassword.getText().toString();
			if (code.length() == 0) {
				MyToast.show(this, "请输入验证码", Toast.LENGTH_SHORT);
				return;
			}
			// Only the length is checked: five characters are refused, and six or more pass.
			if (password.length() < 6) {
				MyToast.show(this, "密码至少6位", Toast.LENGTH_SHORT);
				return;
			}
			mMyDialog.show();
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
					maPlist.add(LoginPhoneActivity.param("Mobile", phone));
					maPlist.add(LoginPhoneActivity.param("Password", password));
					maPlist.add(LoginPhoneActivity.param("MobileContext", code));
					// Default failure message. An exception anywhere below leaves it in place, so
					// the dialog is still closed.
					Message msg = mHandler.obtainMessage(Failed, "注册失败，请检查网络");
					try {
						JSONObject jsonObject = new JSONObject(HttpUtil.post(getString(R.string.url_regist), maPlist));
						if (jsonObject.optInt("MsgCode") == 1) {
							// keepArea is true, so the reply does not replace the area chosen
							// earlier before postUserMsg uploads it. postUserMsg also reads the
							// account saveLogin has just stored, so this order matters.
							LoginPhoneActivity.saveLogin(RegistActivity.this, jsonObject, password, true);
							String error = postUserMsg();
							msg = error == null ? mHandler.obtainMessage(Success) : mHandler.obtainMessage(Incomplete, error);
						} else {
							msg.obj = jsonObject.optString("Msg", "注册失败");
						}
					} catch (Exception e) {
						Log.v("RegistActivity", "regist: " + e);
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
			// CodeSent does not close the dialog, since sending a code never opens it.
			switch (msg.what) {
			case Success:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(RegistActivity.this);
				break;
			case Failed:
				mMyDialog.dismiss();
				if (mSeconds <= 0) {
					mBtnGetCode.setEnabled(true);
				}
				MyToast.show(RegistActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case Incomplete:
				mMyDialog.dismiss();
				completeUserMsg(RegistActivity.this, (String) msg.obj);
				break;
			case CodeSent:
				MyToast.show(RegistActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
				mSeconds = 60;
				// post is the handler's own method, so mCountDown runs on the main thread, and
				// onDestroy can remove it.
				post(mCountDown);
				break;
			}
		}
	};

	private Runnable mCountDown = new Runnable() {
		@Override
		public void run() {
			if (mSeconds > 0) {
				// Shows 60秒 down to 1秒, one per second. The next run finds mSeconds at 0 and
				// restores the label.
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
		mHandler.removeCallbacks(mCountDown);
		super.onDestroy();
	}

	/**
	 * POSTs url_send_code (Type 1 register, 2 bind phone / code login); answers the handler 0x333
	 * when sent, else 0x222 with the reason.
	 */
	static class SendCodeRunnable implements Runnable {
		private Handler handler;
		private String phone;
		private int type;

		SendCodeRunnable(Handler handler, String phone, int type) {
			this.handler = handler;
			this.phone = phone;
			this.type = type;
		}

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			maPlist.add(LoginPhoneActivity.param("Mobile", phone));
			maPlist.add(LoginPhoneActivity.param("Type", type + ""));
			// Starts as a failure, so the handler receives 0x222 for exceptions and refusals
			// alike, with the server's Msg when there is one.
			Message msg = handler.obtainMessage(0x222, "验证码发送失败");
			try {
				JSONObject jsonObject = new JSONObject(HttpUtil.post(
						ExamApplication.getInstance().getString(R.string.url_send_code), maPlist));
				if (jsonObject.optInt("MsgCode") == 1) {
					msg = handler.obtainMessage(0x333);
				} else {
					msg.obj = jsonObject.optString("Msg", "验证码发送失败");
				}
			} catch (Exception e) {
				Log.v("RegistActivity", "send code: " + e);
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * The account exists but its area/subjects were not saved: they are asked again, and
	 * RegistUserInfoActivity uploads them before Home.
	 */
	static void completeUserMsg(Activity activity, String error) {
		MyToast.show(activity, error, Toast.LENGTH_SHORT);
		Intent intent = new Intent(activity, RegistUserInfoActivity.class);
		intent.putExtra("phoneUpdate", true);
		intent.putExtra("HintPassword", false);
		activity.startActivity(intent);
		// Finishes the calling screen, so going back from the profile screen does not return to
		// the registration or binding form.
		activity.finish();
	}

	/**
	 * Uploads the area and subjects chosen during registration (url_user_msg_ok), as
	 * RegistUserInfoActivity does for a profile update. Runs on a worker thread. Returns null when
	 * saved, else the reason.
	 */
	static String postUserMsg() {
		String examSubjects = "";
		// Subject ids are joined with commas: subjects 3, 7 and 12 give "3,7,12"; a null or empty
		// list gives "".
		List<ExamSubject> list = StaticMemberUtils.geSlidingMenuExamList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				examSubjects = examSubjects + (i == 0 ? "" : ",") + list.get(i).getSubjectID();
			}
		}
		List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
		maPlist.add(LoginPhoneActivity.param("CityID", ExamApplication.getCityID() + ""));
		maPlist.add(LoginPhoneActivity.param("EnterAreaId", ExamApplication.getProvinceID() + ""));
		maPlist.add(LoginPhoneActivity.param("ExamSubjects", examSubjects));
		// Relies on saveLogin having stored the account first, as both callers do.
		maPlist.add(LoginPhoneActivity.param("UserId", ExamApplication.getAccountInfo().userId + ""));
		maPlist.add(LoginPhoneActivity.param("SubjectLevel", ConfigExam.subject_exam_level + ""));
		try {
			JSONObject jsonObject = new JSONObject(HttpUtil.post(
					ExamApplication.getInstance().getString(R.string.url_user_msg_ok), maPlist));
			// null means saved. A refusal returns the server's Msg or a fixed text, and any
			// exception returns the same fixed text, so callers treat every non-null value as a
			// message to show.
			return jsonObject.optInt("MsgCode") == 1 ? null : jsonObject.optString("Msg", "数据提交失败！");
		} catch (Exception e) {
			Log.v("RegistActivity", "user msg: " + e);
			return "数据提交失败！";
		}
	}
}
