/*
 * Collects the area and exam choices a new user needs, then either continues to a phone or
 * registration screen or uploads the profile directly. Row clicks start picker activities for
 * results; onActivityResult reads the chosen values back from shared helpers and preferences,
 * updates the labels and re-evaluates the register button. The register button routes through
 * mHandler: without the phoneUpdate extra it opens the next screen, with it a worker posts the
 * profile and the handler either logs in and opens the main screen or shows a failure toast.
 * VersionConfig flags hide the exam row or relabel the area prompt.
 */
package com.solvito.newer.tiku.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class RegistUserInfoActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mLinArea;
	
	private LinearLayout mLinExam;
	private TextView mTextArea;
	private TextView mTvAreaTip;
	private TextView mTextExam;
	private TextView mTextLine;
	private ColorButton mBtnRegist;
	//对话框
	private MyDialog mMyDialog;

	/**
	 * These four codes only need to be distinct for the handler's switch; the two instance fields
	 * are final with constant initializers, so they can be case labels like the static ones.
	 */
	private final int UpdateUserInfoSuccess = 1092;
	private final int UpdateUserInfoFailed  = 1365;
	
	private static final int NextPhoneUpdate  = 273;
	private static final int perfectMsg  = 819;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.new_activity_regist_user_info);

		findViewById();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void findViewById() {
		mLinArea = (LinearLayout) getContentView().findViewById(R.id.lin_Area);
		mLinExam = (LinearLayout) getContentView().findViewById(R.id.lin_exam);
		mBtnRegist = (ColorButton) getContentView().findViewById(R.id.btn_Regist);
		mTextArea = (TextView) getContentView().findViewById(R.id.Text_Area);
		mTvAreaTip = (TextView) getContentView().findViewById(R.id.tv_area_tip);
		mTextExam = (TextView) getContentView().findViewById(R.id.Text_Exam);
		mTextLine = (TextView) getContentView().findViewById(R.id.line);
		setTitle("完善信息");
	}

	private void initView() {
		mLinArea.setOnClickListener(this);
		mLinExam.setOnClickListener(this);
		mBtnRegist.setOnClickListener(this);
		mMyDialog = new MyDialog(RegistUserInfoActivity.this, R.style.dialog);
		mMyDialog.setTextTip("正在提交信息");
		//只需要考区信息时隐藏考试选择
		if(VersionConfig.getSelectExamState()){
			mTextLine.setVisibility(View.GONE);
			mLinExam.setVisibility(View.GONE);
		}
		//为公务员版本,语是"选择考区"
		if(VersionConfig.getGWyuanState()){
			mTvAreaTip.setText("选择考区");
			mTextArea.setText("请选择考区");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Regist:
			 onClickNext();
			break;
		case R.id.lin_Area:
			// Request code 100 is matched in onActivityResult to refresh the area label.
			Intent resultIntent1 = new Intent(RegistUserInfoActivity.this, SelectPhoneAreaActivity.class);
			resultIntent1.putExtra("profile", true);
			startActivityForResult(resultIntent1, 100);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case R.id.lin_exam:
			// Starts as the level picker and is replaced by the plain exam picker when the version
			// is not double-level; request code 546 brings control back to onActivityResult.
			Intent resultIntent2 = new Intent(RegistUserInfoActivity.this, SelectExamLevelActivity.class);
			if (!VersionConfig.getIsDoubleLevel(this)){
				resultIntent2 = new Intent(RegistUserInfoActivity.this, SelectExamActivity.class);
			}
			resultIntent2.putExtra("RegistLogin", true);
			// The stored subjectId, 0 when none was saved, is passed along to the picker.
			int subjectId = MySharedPreferences.getMySharedPreferences(this).getIntValue("subjectId", 0);
			resultIntent2.putExtra("subjectId", subjectId);
			startActivityForResult(resultIntent2, 546);
			overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The choice list is held in a static helper, so it is cleared here and later screens do
		// not see this screen's selections.
		StaticMemberUtils.clearlistChoice();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes regardless of resultCode, reading the chosen values from shared state rather
		// than from the returned data Intent.
		if (requestCode == 100) {
			String areaName = Utils.getAreaName();
			mTextArea.setText(areaName);		
			RefreshRegistBtn();
		} else if(requestCode == 546){
			String examName  = MySharedPreferences.getMySharedPreferences(RegistUserInfoActivity.this).getValue("LevelName", "");
			// With double levels the stored LevelName is shown; otherwise a fixed "selected" text
			// stands in for a name.
			if (VersionConfig.getIsDoubleLevel(this)) {
				mTextExam.setText(examName);
			}else{
				mTextExam.setText("已选择");
			}
			RefreshRegistBtn();
		}
	}

	/**
	 * @Title: RefreshRegistBtn
	 * @Description: 刷新注册按钮可用状态
	 */
	private void RefreshRegistBtn() {
		// Only the area text gates the button; whitespace-only text counts as empty because of
		// trim, and the exam choice is not considered.
		if (mTextArea.getText().toString().trim().equals("")) {
			mBtnRegist.setEnabled(false);
			mBtnRegist.setBackgroundResource(R.attr.btn_disable_big);
		}else{
			mBtnRegist.setEnabled(true);
			mBtnRegist.setBackgroundResource(R.attr.new_selector_button_orange);
		}
	}
	
	private void onClickNext() {
		// Defaults to false when the extra is missing, so a plain launch moves to the next
		// registration screen instead of uploading.
		boolean phoneUpdate = getIntent().getBooleanExtra("phoneUpdate", false);
		if (!phoneUpdate) {
		mHandler.sendEmptyMessage(NextPhoneUpdate);
		}else{
			// Shown before the message is sent so it covers the whole upload; every later handler
			// branch dismisses it.
			mMyDialog.show();
			mHandler.sendEmptyMessage(perfectMsg);
		}
	}
	
	/**
	 * Field-initialised Handler bound to the constructing thread's looper, normally the main
	 * thread, so results from postUserMsgRunnable update the UI here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case perfectMsg:
			
				Utils.executeTask(new postUserMsgRunnable());
				break;
				
			case NextPhoneUpdate:
				
				mMyDialog.dismiss();
				Intent registIntent ;
				boolean HintPassword = getIntent().getExtras().getBoolean(
						"HintPassword");
				// A true HintPassword extra opens the phone binding screen; false or absent opens
				// the regular registration screen.
				if (HintPassword) {
					registIntent = new Intent(RegistUserInfoActivity.this,
							PhoneBindingActivity.class);
				} else {
					registIntent = new Intent(RegistUserInfoActivity.this,
							RegistActivity.class);
				}
				startActivity(registIntent);	
				overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
				
				break;
			case UpdateUserInfoSuccess:
				mMyDialog.dismiss();
				ExamApplication.setLogined(true);
				IntentUtil.startMainActivity(RegistUserInfoActivity.this);
				
				break;
			// A non-1 reply and exceptions both arrive here and get the same toast as the default
			// branch.
			case UpdateUserInfoFailed:
				mMyDialog.dismiss();
				MyToast.show(RegistUserInfoActivity.this, "数据提交失败！", Toast.LENGTH_SHORT);
				
				break;
			default:
				mMyDialog.dismiss();
				MyToast.show(RegistUserInfoActivity.this, "数据提交失败！", Toast.LENGTH_SHORT);
				break;
			}
		};
	};
	
	
	/**
	 * Runs on a worker through Utils.executeTask; same upload as on the phone-binding screen, but
	 * failures are reported with UpdateUserInfoFailed instead of -1.
	 */
	class postUserMsgRunnable implements Runnable {
		public postUserMsgRunnable() {
		}
		@Override
		public void run() {

			// Comma-joins the subject IDs with no trailing comma: IDs 3, 7 and 9 give "3,7,9"; a
			// null or empty list sends "".
			String examSubjects = "";
			List<ExamSubject> slidingMenuEaxmList = StaticMemberUtils.geSlidingMenuExamList();
			if (slidingMenuEaxmList != null) {
				for (int i = 0; i < slidingMenuEaxmList.size(); i++) {
					ExamSubject slidingMenuEaxmListInfo = StaticMemberUtils.geSlidingMenuExamList().get(i);
					examSubjects = examSubjects + slidingMenuEaxmListInfo.getSubjectID();
					if (i != StaticMemberUtils.geSlidingMenuExamList().size() - 1) {
						examSubjects = examSubjects + ",";
					}
				}
			}
			// The province ID is what gets sent under the EnterAreaId key.
			int EnterAreaId = ExamApplication.getProvinceID();
			int CityID = ExamApplication.getCityID();
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> UserIDMap = new HashMap<String, String>();
			UserIDMap.put("key", "UserId");
			UserIDMap.put("value", ExamApplication.getAccountInfo().userId + "");
			HashMap<String, String> EnterAreaIdMap = new HashMap<String, String>();
			EnterAreaIdMap.put("key", "EnterAreaId");
			EnterAreaIdMap.put("value", EnterAreaId + "");
			HashMap<String, String> CityIDMap = new HashMap<String, String>();
			CityIDMap.put("key", "CityID");
			CityIDMap.put("value", CityID + "");
			HashMap<String, String> ExamSubjectsMap = new HashMap<String, String>();
			ExamSubjectsMap.put("key", "ExamSubjects");
			ExamSubjectsMap.put("value", examSubjects + "");
			HashMap<String, String> ExamSubjectLevelMap = new HashMap<String, String>();
			ExamSubjectLevelMap.put("key", "SubjectLevel");
			ExamSubjectLevelMap.put("value", ConfigExam.subject_exam_level + "");
			// Entries go out in this order: city, area, subjects, user ID, level.
			maPlist.add(CityIDMap);
			maPlist.add(EnterAreaIdMap);
			maPlist.add(ExamSubjectsMap);
			maPlist.add(UserIDMap);
			maPlist.add(ExamSubjectLevelMap);  
			try {
				String result = HttpUtil.post(getString(R.string.url_user_msg_ok), maPlist);
				JSONObject jsonObject = new JSONObject(result);
				// A missing MsgCode makes getInt throw, which the catch reports as failure; any
				// value other than 1 also counts as failure.
				int resultCode = jsonObject.getInt("MsgCode");
				if (resultCode == 1) {
					mHandler.sendEmptyMessage(UpdateUserInfoSuccess);
				}else{
					mHandler.sendEmptyMessage(UpdateUserInfoFailed);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UpdateUserInfoFailed);
			}
		}

	}

	

}
