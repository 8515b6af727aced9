/*
 * Shows a screen of shortcut buttons hosted by HomeActivity. Each click logs an analytics event,
 * then opens an activity or the host's date dialog. The lucky-draw and community buttons are
 * revealed by a JSON function list: first from a copy cached in shared preferences, then from a
 * background download that replaces the cache. onCreateView must run before onActivityCreated,
 * because the countdown label and the parser use buttons it looks up.
 */
package com.solvito.newer.tiku.test_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.AlarmListActivity;
import com.solvito.newer.tiku.test_activity.AppRecommmedActivity;
import com.solvito.newer.tiku.test_activity.CouponAcitvity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.MicrocommunityActivity;
import com.solvito.newer.tiku.test_activity.SearchSubjectActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindNewFragment extends BaseFragment implements View.OnClickListener {
	private Button btn_search,
	btn_recommend, btn_community,btn_alarm,btn_examtime,btn_lucky,btn_app_extension;
	private View mainView;
	private LayoutInflater inflater;
	/**
	 * Set in onActivityCreated by casting the host, so the host must be a HomeActivity;
	 * preferences access, UI posting and most navigation go through it.
	 */
	private HomeActivity mainActity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActity = (HomeActivity) getActivity();
		// Runs after mainActity is assigned, because the cached list is read through it.
		initLuckyShow();
		// Builds the countdown label from the exam date stored for the current subject parent,
		// with an empty string when none is stored.
		btn_examtime.setText("距考试倒计时"+HomeActivity.getShengYuDays(MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_"+VersionConfig.getSubjectParent(), ""))+"天");
	}

	/** 页面初始化显示 **/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the view is attached by the fragment framework after it is
		// returned.
		mainView = inflater.inflate(R.layout.new_fragment_find, null);
		this.inflater = inflater;
		btn_search=(Button) mainView.findViewById(R.id.btn_search);
		btn_recommend = (Button)mainView.findViewById(R.id.btn_recommend);
		btn_community = (Button)mainView.findViewById(R.id.btn_community);
		btn_alarm=(Button)mainView.findViewById(R.id.btn_alarm);
		btn_examtime=(Button)mainView.findViewById(R.id.btn_examtime);
		btn_lucky=(Button)mainView.findViewById(R.id.btn_lucky);
		btn_app_extension=(Button)mainView.findViewById(R.id.btn_app_extension);
		btn_search.setOnClickListener(this);
		btn_recommend.setOnClickListener(this);
		btn_community.setOnClickListener(this);
		btn_app_extension.setOnClickListener(this);
		btn_alarm.setOnClickListener(this);
		btn_examtime.setOnClickListener(this);
		btn_lucky.setOnClickListener(this);
		return mainView;
	}
	
	/**
	 * 运营控制功能显示<br/>
	 * 显示：幸运抽奖<br/>显示：微社区<br/>
	 */
	private void initLuckyShow() {
		String guagua = MySharedPreferences.getMySharedPreferences(this.mainActity).getValue("guagua","");
		// The cached response is applied first so the buttons can appear before the network
		// answers; a parse error is only printed.
		if(!"".equals(guagua)){
			try {
				parserGuaGua(guagua);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The download runs off the UI thread. The text is parsed before it is cached, so a
		// response that makes parserGuaGua throw never replaces the earlier cache.
		Utils.executeTask(new Runnable() {
			public void run() {
				try {
					HttpDownload httpDownload = new HttpDownload(getLuckyShowURL());
					String strContent = httpDownload.getContent();
					parserGuaGua(strContent);
					MySharedPreferences.getMySharedPreferences(mainActity).setValue("guagua", strContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private String getLuckyShowURL() {
				String strLucyShowUrl = getString(R.string.url_lucky_funcs);
				return strLucyShowUrl;
			}
		});
	}

	/**
	 * 解析数据
	 * @param strContent
	 * @throws Exception
	 */
	protected void parserGuaGua(String strContent) throws Exception {
		JSONObject jsonObject = new JSONObject(strContent);
		// Only MsgCode 1 is handled; a missing code reads as 0 through optInt, and then no button
		// changes.
		if(jsonObject.optInt("MsgCode") == 1){ //解析数据成功
			JSONArray jsonArray = jsonObject.getJSONArray("Funcs");
			for(int i = 0 ; i < jsonArray.length() ; i++){
				final JSONObject jsonFuncs = jsonArray.getJSONObject(i);
				// FuncType 100 reveals the lucky button, keeps its FuncHref as the tag and also
				// stores it in ExamApplication.mLuckyUrl. If several entries share a type, the
				// posted runnables run in order, so the last one wins.
				if(jsonFuncs.optInt("FuncType") == 100){ //幸运抽奖
					// Posted to the UI thread because this method is also called from the download
					// task.
					mainActity.runOnUiThread(new Runnable() {
						public void run() {
							btn_lucky.setVisibility(View.VISIBLE);
							btn_lucky.setTag(jsonFuncs.optString("FuncHref")); 
							ExamApplication.mLuckyUrl = jsonFuncs.optString("FuncHref");
						}
					});
				}
				if(jsonFuncs.optInt("FuncType") == 200){ //微社区
					mainActity.runOnUiThread(new Runnable() {
						public void run() {
							btn_community.setVisibility(View.VISIBLE);
							btn_community.setTag(jsonFuncs.optString("FuncHref"));
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_search:
			MobclickAgent.onEvent(getActivity(), "V3_TopicSearch");
			startActivity(new Intent(mainActity,
					SearchSubjectActivity.class));
			break;
		case R.id.btn_alarm:
			MobclickAgent.onEvent(mainActity, "V3_btn_alarm");
			startActivity(new Intent(mainActity,
					AlarmListActivity.class));
			break;
		case R.id.btn_examtime:
			MobclickAgent.onEvent(mainActity, "V3_btn_examtime");
			// Passes the currently stored date and the countdown button to the host's dialog.
			mainActity.showDateDialog(true, MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_"+VersionConfig.getSubjectParent(), ""),btn_examtime);
			break;
		case R.id.btn_recommend:
			MobclickAgent.onEvent(getActivity(), "V3_SettingRecommendMine");
			startActivity(new Intent(mainActity, CouponAcitvity.class));
			break;
		case R.id.btn_lucky:{
			MobclickAgent.onEvent(mainActity, "V3_XYEvent");
			Bundle Luckybundle = new Bundle();
			// The tag is only set by parserGuaGua, so before a FuncType 100 entry is parsed it is
			// null and null is passed on.
			Luckybundle.putString("LuckyURL", (String) btn_lucky.getTag());  
			IntentUtil.startLuckyEventActivity(mainActity, Luckybundle);
			break;
		}
		case R.id.btn_app_extension:
			MobclickAgent.onEvent(mainActity, "V3_btn_app_extension");
			startActivity(new Intent(mainActity, AppRecommmedActivity.class));
			break;
		case R.id.btn_community:{
			MobclickAgent.onEvent(mainActity, "V3_XYWeiSheQu");
			Bundle SheQubundle = new Bundle();
			SheQubundle.putString("SheQuURL", (String) btn_community.getTag());  
			Intent intent = new Intent(mainActity,MicrocommunityActivity.class);
			intent.putExtras(SheQubundle);
			mainActity.startActivity(intent);
			// Replaces the default transition for the community screen; it is called right after
			// startActivity.
			mainActity.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		}

		default:
			break;
		}

	}
	/**
	 * 控制倒计时天数刷新
	 */
	public void refresh(){
		// Can be called from outside; it does nothing before onCreateView has found the button or
		// while the fragment is not added to an activity.
		if(btn_examtime!=null && isAdded()){
		btn_examtime.setText("距考试倒计时"+HomeActivity.getShengYuDays(MySharedPreferences.getMySharedPreferences(mainActity).getValue("ExamTime_"+VersionConfig.getSubjectParent(), ""))+"天");
		}
	}

}
