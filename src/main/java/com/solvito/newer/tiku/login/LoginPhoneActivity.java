/*
 * Signs a user in with phone and password. A click checks the input, then a worker thread posts
 * the credentials and turns the reply into one message for mHandler. On the main thread, mHandler
 * closes the wait dialog and either opens Home or asks for the missing area and subjects.
 * saveLogin and param are shared with the registration and phone-binding screens, which call them
 * from their own worker threads.
 */
package com.solvito.newer.tiku.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.ExamORM;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 手机号登录: phone + password; the last account is filled in from ExamORM.
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEtPhone, mEtPassword;
	private Button mBtnLogin;
	private TextView mTvRegist, mTvCodeLogin;
	private MyDialog mMyDialog;
	/**
	 * Message codes for mHandler: Success carries IsPerfect in arg1, and Failed carries the text
	 * to show in obj.
	 */
	private final int Success = 0x111;
	private final int Failed = 0x222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_login_phone);
		setTitle("登录");
		hidebtn_left();
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mTvRegist = (TextView) findViewById(R.id.tv_regist);
		mTvCodeLogin = (TextView) findViewById(R.id.tv_code_login);
		mBtnLogin.setOnClickListener(this);
		mTvRegist.setOnClickListener(this);
		mTvCodeLogin.setOnClickListener(this);
		mMyDialog = new MyDialog(this, R.style.dialog);
		mMyDialog.setTextTip("正在登录");
		// Fills both fields with the account saveLogin stored last, so a returning user need not
		// type them again.
		AccountInfo lastUser = ExamORM.getInstance(this).queryLastUser();
		if (lastUser != null) {
			mEtPhone.setText(lastUser.userName);
			mEtPassword.setText(lastUser.password);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			onClickLogin();
			break;
		case R.id.tv_regist:
		case R.id.tv_code_login:
			// 注册 (password) or 验证码登录 (phone binding without password): area and subjects come first
			Intent intent = new Intent(this, RegistUserInfoActivity.class);
			intent.putExtra("HintPassword", v.getId() == R.id.tv_code_login);
			startActivity(intent);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		default:
			break;
		}
	}

	private void onClickLogin() {
		final String phone = mEtPhone.getText().toString().trim();
		final String password = mEtPassword.getText().toString();
		// Checks stop at the first failure. The phone is trimmed before it is validated, but the
		// password is sent exactly as typed and is refused only when empty.
		if (!Utils.isPhone(phone)) {
			MyToast.show(this, "请输入正确的手机号", Toast.LENGTH_SHORT);
			return;
		}
		if (password.length() == 0) {
			MyToast.show(this, "请输入密码", Toast.LENGTH_SHORT);
			return;
		}
		MobclickAgent.onEvent(this, "V3_Login");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				maPlist.add(param("UserName", phone));
				maPlist.add(param("Password", password));
				// Starts as the network failure message, so any exception still reaches the
				// handler and closes the dialog. That includes a failed request and a reply that
				// is not JSON.
				Message msg = mHandler.obtainMessage(Failed, "登录失败，请检查网络");
				try {
					JSONObject jsonObject = new JSONObject(HttpUtil.post(getString(R.string.url_login), maPlist));
					if (jsonObject.optInt("MsgCode") == 1) {
						// arg1 is saveLogin's IsPerfect value. The reply is stored before the
						// message is built, so the handler can rely on the account already being
						// kept.
						msg = mHandler.obtainMessage(Success, saveLogin(LoginPhoneActivity.this, jsonObject, password, false), 0);
					} else {
						// A refusal reuses the Failed message, with the server's Msg or a generic
						// text when Msg is absent.
						msg.obj = jsonObject.optString("Msg", "登录失败");
					}
				} catch (Exception e) {
					Log.v("LoginPhoneActivity", "login: " + e);
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Created as a field on the main thread, so it belongs to the main looper and handles the
	 * worker's messages where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			switch (msg.what) {
			case Success:
				// 1 means area and subjects are already set; a reply without IsPerfect also counts
				// as 1.
				if (msg.arg1 == 1) {
					ExamApplication.setLogined(true);
					IntentUtil.startMainActivity(LoginPhoneActivity.this);
				} else {
					// area or subjects not chosen yet: complete them, then Home
					Intent intent = new Intent(LoginPhoneActivity.this, RegistUserInfoActivity.class);
					intent.putExtra("phoneUpdate", true);
					intent.putExtra("HintPassword", false);
					startActivity(intent);
				}
				break;
			case Failed:
				MyToast.show(LoginPhoneActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * Builds one form field as a two-entry map under the keys "key" and "value"; callers collect
	 * these in a list for HttpUtil.post.
	 */
	public static HashMap<String, String> param(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}

	/**
	 * Keeps a login reply (url_login, url_regist, url_login_code): token, account, phone and area;
	 * remembers the account as the last user. keepArea: the area the user has just chosen
	 * (RegistUserInfoActivity) stays, to be uploaded with the subjects. Returns IsPerfect (1 = area
	 * and subjects chosen).
	 */
	static int saveLogin(Context context, JSONObject json, String password, boolean keepArea) {
		ExamApplication.setToken(json.optString("Token"));
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.userId = json.optInt("UserId");
		accountInfo.userName = json.optString("UserName");
		accountInfo.password = password;
		accountInfo.nickName = json.optString("NickName");
		accountInfo.picUrl = json.optString("PicUrl");
		accountInfo.userGender = json.optInt("UserGender", -1);
		accountInfo.province = json.optString("Province");
		ExamApplication.setAccountInfo(accountInfo);
		ExamApplication.setRegMobile(json.optString("Mobile"));
		ExamApplication.setPortrait(accountInfo.picUrl);
		// The area comes from the reply only when keepArea is false and ProvinceID is non-zero.
		// Otherwise the area already in ExamApplication stays, such as one just picked during
		// registration.
		if (!keepArea && json.optInt("ProvinceID") != 0) {
			ExamApplication.setProvinceID(json.optInt("ProvinceID"));
			ExamApplication.setProvince(json.optString("Province"));
			ExamApplication.setCityID(json.optInt("CityID"));
			ExamApplication.setCityName(json.optString("City"));
		}
		ExamORM.getInstance(context).insertOrUpdateAccount(accountInfo, System.currentTimeMillis(), 1);
		// Defaults to 1 when the field is missing, so such a reply counts as a complete profile.
		return json.optInt("IsPerfect", 1);
	}
}
