/*
 * Runs the settings screen: buttons open the about, download and exam-selection screens, a row
 * opens the area picker, logout clears the session, and a switch changes the app theme. Network
 * and delay work goes through Utils.executeTask runnables, which hand UI changes back with
 * runOnUiThread. AreaSubjectRunnable starts from initData and refreshes ExamApplication's area
 * fields and the area label from the server. The switch listener and onCreate share the
 * bFirstCreate flag, which must be set before initData calls setChecked.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.SelectExamActivity;
import com.solvito.newer.tiku.login.SelectExamLevelActivity;
import com.solvito.newer.tiku.login.SelectPhoneAreaActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.ConfigExam;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SettingsActivity extends BaseActivity
{
	private SwitchButton mSB;
	private Button mBtnAbout,mBtnLogOut,mBtnLoadManage;
	private MyDialog mDialog;
	/**
	 * True only when the current theme is non-zero; the switch listener reads it once and then
	 * always clears it, so the first callback (expected from setChecked in initData) shows no
	 * dialog and starts no theme change.
	 */
	private boolean bFirstCreate;
	private LinearLayout mLlSelectExam,mLinearArea;
	private TextView mTvArea;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_setting);
		setTitle("设置");
		mSB = (SwitchButton) findViewById(R.id.switchbutton);
		mBtnAbout = (Button)findViewById(R.id.btn_about);
		mBtnLogOut = (Button)findViewById(R.id.btn_logout);
		mBtnLoadManage = (Button)findViewById(R.id.btn_loadmanage);
		mLlSelectExam = (LinearLayout)findViewById(R.id.ll_select_exam);
		mLinearArea = (LinearLayout)findViewById(R.id.ll_area);
		mTvArea = (TextView)findViewById(R.id.tv_examarea);
		mDialog = new MyDialog(SettingsActivity.this, R.style.dialog);
		mDialog.setTextTip("马上为您切换...");
		
		mBtnAbout.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				MobclickAgent.onEvent(SettingsActivity.this, "V3_BtnAbout");
				startActivity(new Intent(SettingsActivity.this,AboutActivity.class));
			}
		});
		
		mBtnLogOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mBtnLogOut");
				// The level is reset to -1 both in the static config and in the stored "LevelID",
				// so memory and preferences agree after logout.
				ConfigExam.subject_exam_level  = -1;
				MySharedPreferences.getMySharedPreferences(SettingsActivity.this).setIntValue("LevelID", -1);
        		ExamApplication.setLogined(false);
        		ExamApplication.ClearUserId();
        		// Tracked activities are finished before the login screen starts, so the login
        		// screen does not end up on top of old screens.
        		ExamApplication.finishActivitys();
        		IntentUtil.startLoginPhoneActivity(SettingsActivity.this);
			}
		});
		
		mLinearArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mLinearArea");
				// Request code 273 must match the case in onActivityResult, or the picked city is
				// ignored.
				startActivityForResult(new Intent(SettingsActivity.this,SelectPhoneAreaActivity.class),273);
			}
		});
		
		
		mBtnLoadManage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mBtnLoadManage");
				startActivity(new Intent(SettingsActivity.this,SettingDowloadActivity.class));
			}
		});
		
		mLlSelectExam.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(SettingsActivity.this, "V3_LlSelectExam");
				// The double-level setting decides which selection screen opens; neither is
				// started for a result, so the exam label is refreshed in onResume instead.
				if(!VersionConfig.getIsDoubleLevel(SettingsActivity.this)){
					startActivity(new Intent(SettingsActivity.this,SelectExamActivity.class));
				}else{
					startActivity(new Intent(SettingsActivity.this,SelectExamLevelActivity.class));
				}
				
			}
		});
		
		// with a non-default theme the first setChecked below must not trigger a switch
		if(ExamApplication.currentTheme == 0)
			bFirstCreate = false;
		else
			bFirstCreate = true;
		// Must run after bFirstCreate is set, because initData calls setChecked, which may invoke
		// the listener.
		initData();
		if(!VersionConfig.getSelectExamState()){
			mLlSelectExam.setVisibility(View.VISIBLE);
		}else{
			mLlSelectExam.setVisibility(View.GONE);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume, so a level chosen on a selection screen shows up when the
		// user returns; an empty string is shown if none is stored.
		String examName = MySharedPreferences.getMySharedPreferences(this).getValue("LevelName","");
		TextView tvExamName = (TextView)findViewById(R.id.tv_exams);
		tvExamName.setText(examName);
	}
	
	/**
	 * 初始化数据资料
	 */
	private void initData()
	{
		
		mSB.setAnimationDuration(300L);
		mSB.setThumbRangeRatio(2.5f);
		mSB.setThumbRadius(Utils.dip2px(this, 10.0f));
		mSB.setThumbSize(Utils.dip2px(this, 20.0f), Utils.dip2px(this, 20.0f));
		mSB.setThumbColor(ColorStateList.valueOf(Color.parseColor("#FF7E00")));
		mSB.setBackColor(ColorStateList.valueOf(Color.parseColor("#999999")));
		mSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked)
			{
				MobclickAgent.onEvent(SettingsActivity.this, "V3_mSB");
				// Example: with theme 1, setChecked(true) in initData reaches here with the flag
				// true, so only the flag is cleared; a later user toggle shows the dialog and
				// starts the change.
				if (bFirstCreate == false) {
					mDialog.show();
					Utils.executeTask(new SettingChangeRunuble(isChecked));
				}
				bFirstCreate = false;
			}
		});
		// Checked means any non-zero theme.
		mSB.setChecked(ExamApplication.currentTheme != 0);
		mTvArea.setText(ExamApplication.getProvince()+" "+ExamApplication.getCityName());
		// The label first shows cached province and city, then the server's values once
		// AreaSubjectRunnable succeeds.
		Utils.executeTask(new AreaSubjectRunnable());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 273:
			if(resultCode==RESULT_OK){
				// The label uses the returned "cityname", while updataAreaName sends the ids read
				// from shared preferences, not from this intent.
				mTvArea.setText(data.getStringExtra("cityname"));
				Utils.executeTask(new updataAreaName());
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the stored province and city ids to the update-area URL on a background thread.
	 */
	class updataAreaName implements Runnable{

		@Override
		public void run() {
			// Each parameter is a map with "key" and "value" entries; a missing id is sent as
			// "-1".
			List<HashMap<String,String>> maPlist = new ArrayList<HashMap<String,String>>();
			int  LocationId = MySharedPreferences.getMySharedPreferences(SettingsActivity.this).getIntValue("ProvinceID",-1);
			int  CityID = MySharedPreferences.getMySharedPreferences(SettingsActivity.this).getIntValue("CityID",-1);
			
			HashMap<String,String> LocationIdMap = new HashMap<String, String>();
			LocationIdMap.put("key", "LocationId");
			LocationIdMap.put("value", String.valueOf(LocationId));
			HashMap<String,String> MobileContextMap = new HashMap<String, String>();
			MobileContextMap.put("key", "CityID");
			MobileContextMap.put("value", String.valueOf(CityID));
			maPlist.add(LocationIdMap);
			maPlist.add(MobileContextMap);
			// Failures are only printed; the user gets no message and the label keeps the picked
			// name.
			try {
				HttpUtil.post(getString(R.string.url_updata_area),maPlist);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Applies a theme change after a short delay; isChecked is the switch state captured when the
	 * toggle happened.
	 */
	class SettingChangeRunuble implements Runnable  {
		boolean isChecked;
		public SettingChangeRunuble(boolean checked) {
			isChecked = checked;
		}

		@Override
		public void run() {
			// Sleeps 500 ms on the worker thread, so the dialog stays up at least that long before
			// it is dismissed on the UI thread.
			Utils.sleep(500L);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mDialog.dismiss();
					
					int currentTheme = ExamApplication.currentTheme;
					// No change is made when the switch already matches the theme, e.g. theme 0
					// and unchecked; theme values other than 0 and 1 always fall through.
					if (currentTheme == 0 && !isChecked) {
						return;
					} else if (currentTheme == 1 && isChecked) {
						return;
					}
					// The theme is stored first, then set in memory, then each tracked activity
					// redraws through changeTheme.
					MySharedPreferences.getMySharedPreferences(SettingsActivity.this).setIntValue("theme", isChecked?1 : 0);
					ExamApplication.currentTheme = isChecked?1 : 0;
					if (isChecked) {
					}
					List<Activity> mActivityList = ExamApplication.mActivityList;
					for (int i = 0; i < mActivityList.size(); i++) {
						Activity activity = mActivityList.get(i);
						if (activity instanceof BaseActivity) {
							((BaseActivity) activity).changeTheme();
						}
						if(activity instanceof BaseFragmentActivity){
							((BaseFragmentActivity) activity).changeTheme();
						}
					}
				}
			});
		}
		
	}
	/**
	 * Fetches the user's area and subject from the server and copies them into ExamApplication's
	 * static fields.
	 */
	class AreaSubjectRunnable implements Runnable{

		@Override
		public void run() {
			String strRueslt;
			String url = getAreaSubjectURL();
			try {
				HttpDownload httpDownload = new HttpDownload(url);
				strRueslt = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(strRueslt);
				// Only MsgCode 1 updates state; any other code leaves everything unchanged and
				// runs no dismiss.
				if(jsonObject.optInt("MsgCode")==1){
					jsonObject = jsonObject.getJSONObject("UserSubjectAndArea");
					// These static setters run on the worker thread, before the posted UI task
					// reads the province and city back for the label.
					ExamApplication.setProvinceID(jsonObject.optInt("ExamLocationId"));
					ExamApplication.setProvince(jsonObject.optString("Province"));
					ExamApplication.setCityID(jsonObject.optInt("CityId"));
					ExamApplication.setCityName(jsonObject.optString("City"));
					ExamApplication.setMergerExamName(jsonObject.optString("SubjectName"));
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mDialog.dismiss();
							mTvArea.setText(ExamApplication.getProvince()+" "+ExamApplication.getCityName());
						}
					});
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mDialog.dismiss();
					}
				});
			}
		}
		
		private String getAreaSubjectURL(){
			// The user id is put into the format string from R.string.url_area_subject as an
			// Integer.
			String url = String.format(getString(R.string.url_area_subject), Integer.valueOf(ExamApplication.getAccountInfo().userId));
			return url;
		}
	}
}
