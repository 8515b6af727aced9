/*
 * Lets the user change the avatar, nickname and gender kept in the application-wide AccountInfo,
 * and shows the registered phone and area without letting them be edited. onCreate fills the form
 * from ExamApplication.getAccountInfo(). Tapping the head row opens an image picker;
 * onActivityResult turns the returned uri into a file path with getPath and hands it to
 * ImgUpLoader, whose callbacks drive the progress dialog and store the new image id. The save
 * button runs save(), which posts both fields on a background task and reports back through
 * mHandler. AccountInfo is rewritten only after a successful upload or a MsgCode 1 reply, and both
 * of these set RESULT_OK.
 */
package com.solvito.newer.tiku.test_activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.img.ImgListener;
import com.solvito.tiku.img.ImgUpLoader;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人信息: avatar (picked from the gallery, uploaded with ImgUpLoader), nickname and gender
 * (url_update_userinfo); phone and exam area are shown. RESULT_OK tells the Mine page to refresh.
 */
public class PersonalInfoActivity extends BaseActivity {
	/**
	 * Request code for the gallery pick; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int PICK_PHOTO = 1;
	private ImageView mIvHead;
	private EditText mEtNickName;
	private RadioButton mRbMale, mRbFemale;
	/**
	 * One dialog is shared by the avatar upload and the save, so each path sets its own tip text
	 * before show() and dismisses it when it ends.
	 */
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_personal_info);
		setTitle("个人信息");
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mEtNickName = (EditText) findViewById(R.id.et_nickname);
		mRbMale = (RadioButton) findViewById(R.id.rb_male);
		mRbFemale = (RadioButton) findViewById(R.id.rb_female);
		AccountInfo accountInfo = ExamApplication.getAccountInfo();
		ExamApplication.imageLoader.displayImage(accountInfo.picUrl, mIvHead, Utils.optionNewHead);
		mEtNickName.setText(accountInfo.nickName);
		// Gender is an int in which 1 checks the female button; every other value, including 0,
		// checks male, which matches the 0/1 that save() writes.
		mRbMale.setChecked(accountInfo.userGender != 1);
		mRbFemale.setChecked(accountInfo.userGender == 1);
		((TextView) findViewById(R.id.tv_phone)).setText(ExamApplication.getRegMobile());
		((TextView) findViewById(R.id.tv_area)).setText(Utils.getAreaName());
		mMyDialog = new MyDialog(this, R.style.dialog);
		findViewById(R.id.rl_head).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(PersonalInfoActivity.this, "V3_PersonalHead");
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});
		// The title bar's right button becomes 保存; no field is sent until it is pressed.
		getbtn_right().setText("保存");
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a result without a uri ends here with no
		// upload and no message.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String path = getPath(data.getData());
		// A null path means getPath found no file for the uri, so there is nothing to upload.
		if (path == null) {
			MyToast.show(this, "无法读取该图片", Toast.LENGTH_SHORT);
			return;
		}
		// The uploader reports through three callbacks: begin opens the dialog, error closes it
		// with a toast, and complete stores the returned image id.
		new ImgUpLoader().imgUpLoad("head", path, mIvHead, new ImgListener() {
			@Override
			public void begin() {
				mMyDialog.setTextTip("正在上传头像");
				mMyDialog.show();
			}

			@Override
			public void error(String msg) {
				mMyDialog.dismiss();
				Log.v("PersonalInfoActivity", "upload: " + msg);
				MyToast.show(PersonalInfoActivity.this, "头像上传失败", Toast.LENGTH_SHORT);
			}

			@Override
			public void complete(String result, String imageId) {
				mMyDialog.dismiss();
				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				// The returned imageId becomes picUrl as it is, and ExamApplication.setPortrait
				// receives the same value.
				accountInfo.picUrl = imageId;
				ExamApplication.setAccountInfo(accountInfo);
				ExamApplication.setPortrait(imageId);
				// RESULT_OK is set without finishing, so the caller still learns of the new avatar
				// if the user leaves with Back instead of saving.
				setResult(RESULT_OK);
				MyToast.show(PersonalInfoActivity.this, "头像已更新", Toast.LENGTH_SHORT);
			}
		});
	}

	/** The file of a picked picture: a file uri, or the gallery's DATA column. */
	private String getPath(Uri uri) {
		// A file uri already names the file, so no query is needed.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// For other uris the MediaStore DATA column is read; a null cursor or an empty cursor
		// gives null.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}

	/**
	 * Checks the nickname, then posts NickName and UserGender as a list of key/value maps on a
	 * background task; the dialog stays up until mHandler gets the outcome.
	 */
	private void save() {
		final String nickName = mEtNickName.getText().toString().trim();
		// Female is sent as 1 and male as 0, the same coding onCreate reads back.
		final int gender = mRbFemale.isChecked() ? 1 : 0;
		// The text is trimmed first, so a name made only of spaces is rejected here without a
		// request.
		if (nickName.length() == 0) {
			MyToast.show(this, "昵称不能为空", Toast.LENGTH_SHORT);
			return;
		}
		mMyDialog.setTextTip("正在保存");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> nickMap = new HashMap<String, String>();
				nickMap.put("key", "NickName");
				nickMap.put("value", nickName);
				HashMap<String, String> genderMap = new HashMap<String, String>();
				genderMap.put("key", "UserGender");
				genderMap.put("value", gender + "");
				maPlist.add(nickMap);
				maPlist.add(genderMap);
				boolean ok = false;
				try {
					// Success needs a reply that parses as JSON with MsgCode 1; a network error or
					// bad JSON is only logged and leaves ok false.
					ok = new JSONObject(HttpUtil.post(getString(R.string.url_update_userinfo), maPlist)).optInt("MsgCode") == 1;
				} catch (Exception e) {
					Log.v("PersonalInfoActivity", "save: " + e);
				}
				// The local account changes only after the server accepts, so a failed save leaves
				// AccountInfo as it was.
				if (ok) {
					AccountInfo accountInfo = ExamApplication.getAccountInfo();
					accountInfo.nickName = nickName;
					accountInfo.userGender = gender;
					ExamApplication.setAccountInfo(accountInfo);
				}
				// Views can't be touched from this worker thread, so the outcome goes to mHandler
				// as what 1 (saved) or 0 (failed).
				mHandler.sendEmptyMessage(ok ? 1 : 0);
			}
		});
	}

	/**
	 * Made with the no-argument constructor while the activity is built, so messages are handled
	 * on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			if (msg.what == 1) {
				MyToast.show(PersonalInfoActivity.this, "保存成功", Toast.LENGTH_SHORT);
				setResult(RESULT_OK);
				// On success the page closes with RESULT_OK; on failure it stays open with the
				// edits in place, so the user can try again.
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			} else {
				MyToast.show(PersonalInfoActivity.this, "保存失败，请稍后再试", Toast.LENGTH_SHORT);
			}
		}
	};
}
