/*
 * Runs the app's main screen, where four bottom tabs swap lazily created fragments inside one
 * transaction and the title bar's left and right buttons change role per tab. At start, a cached
 * subject list is parsed and posted to mHandler. Background runnables then refresh that list, the
 * chosen subject's menu content, purchase flags, notice counts, push tags and a display flag, and
 * each result reaches the UI through mHandler or runOnUiThread. Choosing a subject, whether from
 * the saved choice or the title popup, goes through switchContent, which updates the account and
 * loads cached and then downloaded menu content. A praise flow timestamps a trip to the app market
 * and, back in onResume, uses the time away to decide between granting a prize and offering a
 * retry. An exam-date wheel dialog lets the user set a date, and static helpers turn that date
 * into day counts.
 */
package com.solvito.newer.tiku.test_activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.bean.ExamSubject;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.newer.tiku.login.SelectExamActivity;
import com.solvito.newer.tiku.login.SelectExamLevelActivity;
import com.solvito.newer.tiku.test_fragment.FindNewFragment;
import com.solvito.newer.tiku.test_fragment.LiveFragment;
import com.solvito.newer.tiku.test_fragment.MineFragment;
import com.solvito.newer.tiku.test_fragment.StudyFragment;
import com.solvito.newer.tiku.tools.DialogUtils;
import com.solvito.newer.tiku.tools.TestSubjectParser;
import com.solvito.newer.tiku.util.BaseUtils;
import com.solvito.shuiwu.R;
import com.solvito.tiku.alarm.AlarmReceiver;
import com.solvito.tiku.alarm.NumericWheelAdapter;
import com.solvito.tiku.alarm.OnWheelChangedListener;
import com.solvito.tiku.alarm.WheelView;
import com.solvito.tiku.chapter.ChapterMyBuyAcitvity;
import com.solvito.tiku.chapter.util.DataOfflinePlayer;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.BuyMenusInfo;
import com.solvito.tiku.info.PraisePayInfo;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.json.BuyMenusInfoParse;
import com.solvito.tiku.json.SlidingMenuExamListInfoPare;
import com.solvito.tiku.live.vod.ClassCourseListActivity;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.live.vod.MyLiveInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.HintDialog;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.gensee.common.GenseeConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Time of the last Back press that showed the exit toast; zero means there has been none yet.
	 */
	private long exitTime = 0;

	private RelativeLayout mViewHome, mViewProfile, mViewOrder,
			mViewMessage;
	/**
	 * Its measured height is passed to the study fragment whenever menu content is refreshed.
	 */
	private View mViewContent;
	
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	private StudyFragment mStudyFragment;
	private FindNewFragment mFindNewFragment;
	private MineFragment mMineFragment;
	private LiveFragment mLiveFragment;

	/**
	 * Message codes for mHandler: SUECESS carries a subject list, SUCESS carries menu content for
	 * the chosen subject, and FAILED is sent when a download yields an empty list; mHandler has no
	 * case for FAILED.
	 */
	private final int SUECESS = 0x111;
	private final int SUCESS = 0x333;
	private final int FAILED = 0x222;

	private List<ExamSubject> mListInfo;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private DateWheelDialog alarmWheelDialog;

	/**
	 * Title shown on the study tab; switchContent replaces it with the chosen subject's name.
	 */
	private String fristNameTag = "学习";
	/**
	 * Index of the visible tab, 0 to 3, set by setTabSelection and read by the title and
	 * right-button click handlers.
	 */
	public int currentPage = 0;// 当前的页码
	private boolean isShowChapterDown = false;
	/**
	 * Set from the server in initPraiseDialog when the user has not praised yet, and cleared once
	 * the user goes to the market from PraiseDialog.
	 */
	private boolean bPraiseDialog = false;

	private TextView mBtnMsgNumber;
	private TextView mBtnNotifyNumber;
	// 收到推送通知(JpushReceiver)时重新获取通知条数
	private BroadcastReceiver mJpushNumberReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Utils.executeTask(new TotalNotify());
		}
	};
	/**
	 * Interval passed to Utils.prasieDialog; it keeps this large value until initPraiseDialog
	 * reads the server's Interval.
	 */
	private int mCountNumber = 100000;
	/**
	 * Raw subject-list JSON, read from preferences in subjectData and then overwritten with each
	 * downloaded copy.
	 */
	private String mCurrentContent;
	private String mOldContent;
	/**
	 * Set in onCreate to the running instance.
	 */
	public static HomeActivity SActivity;
	/**
	 * Shared day-level formatter for the static day helpers; it is created in onCreate, so
	 * getIntDays and getShengYuDays need an instance to have been created first.
	 */
	private static SimpleDateFormat sdf;
	
	private TextView mRankLine;
	private HintDialog mHintDialog;
	
	/**
	 * True while the praise prompt is on screen, so a later onResume does not open a second one.
	 */
	private boolean bHomeDialog=false;
	
	private MyDialog mMyDialog;
	
	/**
	 * Armed just before the market page is opened for a praise; praisePurchaseResult consumes it
	 * on the next onResume.
	 */
	private boolean mPraisePay=false;
	
	/**
	 * Moment the market page was opened, used to measure how long the user stayed away.
	 */
	private long mPariseTime=0;
	private PraisePayInfo mPraisePayInfo=new PraisePayInfo();
	
	/**
	 * mPraiseShow is set when the server offers a prize id not seen before, and mPraiseNull when
	 * the server's prize id is 0; both drive refreshThumbPiase.
	 */
	private boolean mPraiseShow=false;
	private boolean mPraiseNull=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Soft input mode and the update check are set before super.onCreate. initView needs the
		// layout from setContentLayout, and initData must follow initView because it wires
		// listeners onto the tab views found there.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		UmengUpdateAgent.setUpdateOnlyWifi(false); 
		UmengUpdateAgent.update(this);
		super.onCreate(savedInstanceState);
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		inflater = getLayoutInflater();
		setContentLayout(R.layout.new_activity_home);
		initView();
		initData();
		SActivity=HomeActivity.this;

		ExamApplication.JHomeLive = true;
		GenseeConfig.thirdCertificationAuth = false;
		startAlarmService();
		initPraiseDialog();
		// executeControl ends in setTabSelection, which needs the fragmentManager and tab views
		// prepared above, so it must come after initView and initData.
		executeControl();
		Utils.executeTask(new PraisePayRunnable());
	}

	@Override
	protected void onResume() {
		super.onResume();
		praiseDialogShow();
		
		praisePurchaseResult();
	}

	/**
	 * Judges a praise trip by the time spent away. For example, returning 4 s after the market
	 * opened counts as not done and offers a retry. Returning after 30 s records the prize on the
	 * server, sets the thumb flag, hides the offer and shows the success dialog. The flag is
	 * cleared first so that a later resume does not repeat this.
	 */
	private void praisePurchaseResult()
	{
		if(!mPraisePay)
		{ 
			Log.v("praisePurchase", "mPraisePay");
			return;
		}
		
		mPraisePay=false;
		
		if(System.currentTimeMillis()-mPariseTime<10*1000)
		{
			Log.v("praisePurchase", "System.currentTimeMillis() - mPariseTime < 10 *1000");
			praisePurchaseAgin(true);
		}
		else
		{
			Log.v("praisePurchase", "System.currentTimeMillis() - mPariseTime > 10 *1000");
			Utils.executeTask(new SavePrizeRunable());	
			ExamApplication.SetThumbPiase();
			mPraiseShow=false;
			refreshThumbPiase();
			praisePurchaseAgin(false);
		}
	}
	/**
	 * Builds one dialog for both outcomes. With b true it shows the fault text, and its button
	 * reopens the market and re-arms the timer. With b false it shows the success text, and its
	 * button opens the prize target chosen by prize type.
	 */
	private void praisePurchaseAgin(final boolean b)
	{
		String strTip="";
		String strDecMsg="";
		String strTitle="";
		
		if(b)
		{
			strTip="再试一次";
			strDecMsg=mPraisePayInfo.getFaultMsg();
			strTitle=mPraisePayInfo.getFaultTitle();
		}
		else
		{
			strTip="打开礼包";
			strDecMsg=mPraisePayInfo.getSuccessMsg();
			strTitle=mPraisePayInfo.getSuccessTitle();
		}
		
		DialogUtils dialogUtils = new DialogUtils(this,
				1, strDecMsg, strTitle,
				new String[] { strTip,""}, true,
				new OnDialogListener() {
					@Override
					public void onLeftButton() {
						if(b)
						{
							mPraisePay=true;
							mPariseTime=System.currentTimeMillis();
							startPraiseActivity();
						}
						else
						{
							Log.v("praisePurchase", "goToTarget");
							startTargetActivity(mPraisePayInfo.getPrizeType());
						}
					}
				});

		dialogUtils.setNegativeTextColor(R.attr.new_wenzi_cheng);
		dialogUtils.showCloseView();
	}
	/**
	 * Shows the prompt only when none is on screen, Utils.prasieDialog agrees for mCountNumber,
	 * and the server said the user has not praised yet.
	 */
	private void praiseDialogShow() {
		if (!bHomeDialog
				&& Utils.prasieDialog(mCountNumber)) {
			if (bPraiseDialog) {
				PraiseDialog();
				bHomeDialog=true;
				MobclickAgent.onEvent(this, "V3_praiseDialogShow");
			}
		}

	}

	/**
	 * Fetches praise settings off the main thread. When S is 1, it enables the prompt if IsPraise
	 * is 0 and replaces mCountNumber with Interval. Any network or JSON error leaves the defaults,
	 * so the prompt stays off.
	 */
	private void initPraiseDialog() {
		Utils.executeTask(new Runnable() {
			
			@Override
			public void run() {
				String url = getPraiseUrl();
				try {
					HttpDownload httpDownload = new HttpDownload(url);
					String content = httpDownload.getContent();
					JSONObject jsonObject = new JSONObject(content);
					if (jsonObject.getInt("S") == 1) {
						if (jsonObject.getInt("IsPraise") == 0) {
							bPraiseDialog = true;
						}
						mCountNumber=jsonObject.getInt("Interval");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			private String getPraiseUrl() {
				String url = String.format(getString(R.string.url_user_praise),
						ExamApplication.getAccountInfo().userId);
				return url;
			}
		});
	}

	/**
	 * All three exits clear bHomeDialog and call Utils.clearPraiseNumber. Only the right button
	 * opens the market, turns the prompt off for this run and reports the praise to the server.
	 */
	public void PraiseDialog() {
		new DialogUtils(this, 2,
				getResources().getString(R.string.view_praise_tip),
				new String[] { "下次再说", "给个好评：)" }, true,
				new OnDialogListener() {
					@Override
					public void onLeftButton() {
						MobclickAgent.onEvent(HomeActivity.this,"praiseClose");
						bHomeDialog=false;
						Utils.clearPraiseNumber();
					}

					@Override
					public void onRightButton() {
						MobclickAgent.onEvent(HomeActivity.this,"praiseGoing");
						startPraiseActivity();
						bPraiseDialog=false;
						postUserPraise();
						bHomeDialog=false;
						Utils.clearPraiseNumber();
					} 

					@Override
					public void onOutCancel() {
						bHomeDialog=false;
						Utils.clearPraiseNumber();
					}
				});
	}
	/**
	 * Opens this package's own page through a market URI, in a new task.
	 */
	private void startPraiseActivity() {
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	/**
	 * Posts the user id as a single UserId field; a failure is only printed.
	 */
	public void postUserPraise() {
		Utils.executeTask(new Runnable() {
			
			@Override
			public void run() {
				List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> UserIDMap = new HashMap<String, String>();

				UserIDMap.put("key", "UserId");
				UserIDMap.put("value",
						 ExamApplication.getAccountInfo().userId
								+ "");

				maPlist.add(UserIDMap);
				try {
					HttpUtil.post(getString(R.string.url_praised_over), maPlist);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化定时提醒列表
	 */
	private void initList() {
		// Each stored value is a comma-separated list of Hour:Minute:isAlarm:state entries, so the
		// default yields one alarm at 22:30 with both flags true. An entry with fewer than four
		// parts or a non-numeric hour or minute throws, and nothing here catches it.
		String value = MySharedPreferences.getMySharedPreferences(this)
				.getValue("alarm", "22:30:true:true");
		// The global list is cleared only when a value exists.
		if (!"".equals(value)) {
			ExamApplication.listAlarm.clear();
			String[] split = value.split(",");
			for (int i = 0; i < split.length; i++) {
				TimerAlarm tAlarm = new TimerAlarm();
				tAlarm.Hour = Integer.parseInt(split[i].split(":")[0]);
				tAlarm.Minute = Integer.parseInt(split[i].split(":")[1]);
				tAlarm.isAlarm = Boolean
						.parseBoolean(split[i].split(":")[2]);
				tAlarm.state = Boolean.parseBoolean(split[i].split(":")[3]);
				ExamApplication.listAlarm.add(tAlarm);
			}
		}
		// Later alarms use the same format but default to empty, so nothing is loaded unless one
		// was saved.
		value = MySharedPreferences.getMySharedPreferences(this).getValue(
				"alarmlater", "");
		if (!"".equals(value)) {
			ExamApplication.listLaterAlarm.clear();
			String[] split = value.split(",");
			for (int i = 0; i < split.length; i++) {
				TimerAlarm tAlarm = new TimerAlarm();
				tAlarm.Hour = Integer.parseInt(split[i].split(":")[0]);
				tAlarm.Minute = Integer.parseInt(split[i].split(":")[1]);
				tAlarm.isAlarm = Boolean
						.parseBoolean(split[i].split(":")[2]);
				tAlarm.state = Boolean.parseBoolean(split[i].split(":")[3]);
				ExamApplication.listLaterAlarm.add(tAlarm);
			}
		}

	}

	/**
	 * Schedules an RTC broadcast to AlarmManager's target AlarmReceiver every 1000 ms. The trigger
	 * time 0 is already past, so the first one is due at once. With the same intent and request
	 * code, a later launch replaces this alarm rather than adding another.
	 */
	private void startAlarmService() {
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, 0);
		// 每一秒钟闹钟
		alarmManager.setRepeating(AlarmManager.RTC, 0, 1000,
				pendingIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Badges are redrawn from the cached account on each start, before the push receiver is
		// registered.
		setNotifyTag();
		Utils.registerOwnReceiver(this, mJpushNumberReceiver, new IntentFilter("JpushNumberReceiver"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mJpushNumberReceiver);
	}

	/**
	 * Runs at create time and again after a 2184 RESULT_OK result. It loads subjects, and it lets
	 * the title open the subject popup only on tab 0 and only when the popup is not already
	 * showing. It shows the first-run overlay once, then selects tab 0 or, when requested
	 * globally, the live tab.
	 */
	protected void executeControl() {
		subjectData();

		getTitleView().setClickable(true);
		getTitleView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentPage == 0&&(popupWindow==null||!popupWindow.isShowing())) {
					// 弹出popupwindow
					MobclickAgent.onEvent(HomeActivity.this, "V3_Switching_Course");
					showPopupWindow(getTitleView());
					((ColorTextView)getTitleView()).setDrawRight(R.attr.new_arrow_up);
				}
			}
		});
		//第一次进入Home显示蒙层
		boolean getbooleanValue = MySharedPreferences.getMySharedPreferences(this).getbooleanValue("LoginHomeFirst", true);
		// The flag is written false right after the overlay is shown, so it appears only once for
		// these preferences.
		if(getbooleanValue){
			mHintDialog=new HintDialog(this, R.style.dialog);
			mHintDialog.setCancelable(true);
			mHintDialog.setCanceledOnTouchOutside(true);
			mHintDialog.setImageView(R.drawable.new_home_mengceng);
			mHintDialog.show();
			MySharedPreferences.getMySharedPreferences(HomeActivity.this).setbooleanValue("LoginHomeFirst", false);
		}
		
		// Tab 0 is always built first, so mStudyFragment exists before any SUCESS message reaches
		// mHandler, whose case calls it without a null check.
		setTabSelection(0);
		//需要时切换到直播Tab页
		if(ExamApplication.JSelectLive){
			// JSelectLive is a one-shot request, cleared after switching so the next run stays on
			// tab 0.
			setTabSelection(1);
			ExamApplication.JSelectLive=false;
		}
	}

	/**
	 * Cached subject JSON stored under userId_subjectParent is parsed and posted first, so the
	 * title and popup fill at once. A download starts either way and posts its own SUECESS, which
	 * reapplies the selection with fresh data. The remaining tasks refresh alarms, counts, push
	 * tags and the display flag.
	 */
	protected void subjectData() {
		mCurrentContent = MySharedPreferences.getMySharedPreferences(this).getValue(ExamApplication.getAccountInfo().userId + "_" + VersionConfig.getSubjectParent(),"");
		Log.v("CurrentContent", "CurrentContent = "+ mCurrentContent);
		mOldContent=mCurrentContent;
		if (!"".equals(mCurrentContent)) {
			SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
			List<ExamSubject> listInfo = (List<ExamSubject>) slidingMenuExamListInfo
					.parser(mCurrentContent).get("slidingMenuEaxmList");
			
			Message msg = new Message();
			if (listInfo != null && listInfo.size() > 0) {
				StaticMemberUtils.setSlidingMenuExamList(listInfo); 
				// sendMessage only queues the list; it is handled on the main looper after
				// onCreate returns.
				msg.what = SUECESS;
				msg.obj = listInfo;
				mHandler.sendMessage(msg);
			}
			Utils.executeTask(new SlidingMenuExamListRunnable(VersionConfig.getSubjectParent()));
		} else {
			Utils.executeTask(new SlidingMenuExamListRunnable(VersionConfig.getSubjectParent()));
		}
		initList();
		Utils.executeTask(new TotalNotify());
		Utils.executeTask(new JpushTagAliseRunnable());
		Utils.executeTask(new XiaoNengRunuable());
	}
	/**
	 * 生成本地
	 * @param listInfo
	 */
	public void CreatBasJson(List<ExamSubject> listInfo) {
		// Writes the list back in the shape subjectData parses, under the same
		// userId_subjectParent key, so the next start can show subjects before the download
		// finishes. IsSelect becomes 1 or 0 from isSelect. A JSON error leaves a partial object,
		// and that object is still saved.
		JSONObject jSecond = new JSONObject();
		try {
			jSecond.put("MsgCode", "1");
			jSecond.put("Msg", "成功");
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < listInfo.size(); i++){
				ExamSubject info = listInfo.get(i);
				JSONObject json = new JSONObject();
				json.put("SubjectId", info.getSubjectID());
				json.put("SubjectName", info.getExamName());
				json.put("IsOption", info.getIsOption());
				if (info.isSelect())
					json.put("IsSelect", 1);
				else
					json.put("IsSelect", 0);
				jsonArray.put(json);
			}
			jSecond.put("SubjectEntities", jsonArray);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		MySharedPreferences.getMySharedPreferences(this).setValue(ExamApplication.getAccountInfo().userId+"_"+VersionConfig.getSubjectParent(), jSecond.toString());
	}
	/**
	 * 选中考试类型
	 * @param listInfo
	 */
	private void signSelectStatus(List<ExamSubject> listInfo) {
		// The subject is chosen by its saved name. Each index whose name matches calls
		// resetHashMap and switchContent, so with duplicate names the last match stays chosen.
		// With no match or no saved name, index 0 is used. The list must not be empty, which holds
		// because callers post SUECESS only with at least one item.
		String selectExam = MySharedPreferences.getMySharedPreferences(this).getValue("isSlectExam", "");
		if (!selectExam.equals("")) {
			boolean isSelect = false;
			for (int i = 0; i < listInfo.size(); i++) {
				ExamSubject examTypeInfo = listInfo.get(i);
				if (examTypeInfo.getExamName().equals(selectExam)) {
					resetHashMap(i);// 设置保存的状态
					switchContent(examTypeInfo);// 切换数据内容
					isSelect = true;
				}
			}
			if (!isSelect) {
				resetHashMap(0);// 设置保存的状态
				switchContent(listInfo.get(0));// 切换数据内容
			}
		} else {
			resetHashMap(0);// 设置保存的状态
			switchContent(listInfo.get(0));// 切换数据内容
		}
	}

	private void resetHashMap(int position) {
		// Marks exactly one item of mListInfo as chosen; a position outside the list leaves every
		// item unchosen.
		for (int i = 0; i < mListInfo.size(); i++) {
			if (i == position) {
				mListInfo.get(i).setChoice(true);
			} else {
				mListInfo.get(i).setChoice(false);
			}
		}

	}
	protected void initData() {
		// Shared data stores are initialised before setTabSelection creates any fragment.
		DataSetVadio.init(this);
		DataSetHandout.init(this);
		
		DataOfflinePlayer.init(this);

		mMyDialog=new MyDialog(this,R.style.dialog);
		// The right button has a different meaning per tab: on tab 0 it opens the ranking, and on
		// tab 1 it shares the live page. Tabs 2 and 3 hide it.
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentPage == 0){
					startActivity(new Intent(HomeActivity.this, RankActivity.class));
					MobclickAgent.onEvent(HomeActivity.this, "V3_study_Rank");
				}else if(currentPage == 1){
					MobclickAgent.onEvent(HomeActivity.this, "V3_live_share");
					String url = String.format(getString(R.string.url_zhibo_ke_share), VersionConfig.getSubjectParent());
					new ShareUtils(HomeActivity.this, getString(R.string.live_share_title), BitmapFactory.decodeResource(getResources(), R.drawable.share_img), url, "万题库直播间",false).share();
				}
			}
		});
		
		// The left button offers the prize held in mPraisePayInfo, which stays empty until
		// PraisePayRunnable fills it. The right choice arms mPraisePay and the timer, so
		// praisePurchaseResult judges the trip when the user returns.
		getbtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeActivity.this,"V3_thumb_piarse");
				mMyDialog.dismiss();
				DialogUtils dialogUtils=new DialogUtils(HomeActivity.this, 2, mPraisePayInfo.getPrizeName(), mPraisePayInfo.getPrizeTitle(), new String[]{"吐个槽","必须好评"}, true, new OnDialogListener() {
					@Override
					public void onLeftButton() {
						MobclickAgent.onEvent(HomeActivity.this, "V3_Home_mBtnFeed");
						Intent intent = new Intent(HomeActivity.this,SuggestionActivity.class);
						intent.putExtra("Suggestion", 1);
						startActivity(intent);
						overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
					}
					
					@Override
					public void onRightButton() {
						MobclickAgent.onEvent(HomeActivity.this, "V3_Home_praise");
						mPraisePay=true;
						mPariseTime=System.currentTimeMillis();
						startPraiseActivity();
					}
				});
				dialogUtils.setPostiveTextColor(R.attr.new_wenzi_cheng);
				dialogUtils.setNegativeTextColor(R.attr.new_wenzi_qian);
				
			}
		});
		// Replaced by the list carried in each SUECESS message.
		mListInfo = new ArrayList<ExamSubject>();

		fragmentManager = getSupportFragmentManager();
		mViewHome.setOnClickListener(this);
		mViewProfile.setOnClickListener(this);
		mViewOrder.setOnClickListener(this);
		mViewMessage.setOnClickListener(this);
		// The exam date is fetched once per create.
		Utils.executeTask(new ExamTimeRunnable());// 考试时间
	}

	/**
	 * Hides every fragment that exists and resets all tab labels and icons to normal. It then adds
	 * the fragment for index on first use or shows the existing one, and highlights that tab. All
	 * fragment changes go through one committed transaction, and an index outside 0 to 3 only
	 * hides and resets.
	 */
	private void setTabSelection(int index) {
		currentPage = index;
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		initRelativeLayout();
		switch (index) {
		case 0:
			((ColorTextView)getTitleView()).setDrawRight(R.attr.new_arrow_down);
			getbtn_right().setDrawRight(R.attr.new_rank_icon);
			((ColorImageView)getbtn_left()).setImageRes(R.attr.new_praise_icon);
			getbtn_right().setVisibility(View.VISIBLE);	
			// Whether the praise button shows depends on the praise state, not just on the tab.
			refreshThumbPiase();
			setHeadLine(0);
			
			setTitle(fristNameTag);
			if (mStudyFragment == null) {
				mStudyFragment = new StudyFragment();
				transaction.add(R.id.content, mStudyFragment);
			} else {
				transaction.show(mStudyFragment);
			}
			((ColorTextView)findViewById(R.id.tv_study)).setColorResource(R.attr.new_wenzi_cheng);
			((ColorImageView) findViewById(R.id.iv_study)).setImageRes(R.attr.new_home_study_select);
			break;
		case 1:
			hidebtn_left();
			((ColorTextView)getTitleView()).setDrawRight(-1);
			getbtn_right().setDrawRight(R.attr.new_share_icon);	
			getbtn_right().setVisibility(View.VISIBLE);	
			setHeadLine(0);
			setTitle("直播");
			if (mLiveFragment == null) {
				mLiveFragment = new LiveFragment();
				transaction.add(R.id.content, mLiveFragment);
			} else {
				transaction.show(mLiveFragment);
			}
			((ColorTextView)findViewById(R.id.tv_live)).setColorResource(R.attr.new_wenzi_cheng);
			((ColorImageView) findViewById(R.id.iv_live)).setImageRes(R.attr.new_home_live_select);
			break;
		case 2:
			hidebtn_left();
			((ColorTextView)getTitleView()).setDrawRight(-1);
			getbtn_right().setVisibility(View.GONE);	
			setHeadLine(0);
			setTitle("发现");
			if (mFindNewFragment == null) {
				mFindNewFragment = new FindNewFragment();
				transaction.add(R.id.content, mFindNewFragment);
			} else {
				transaction.show(mFindNewFragment);
			}		
			((ColorTextView)findViewById(R.id.tv_find)).setColorResource(R.attr.new_wenzi_cheng);
			((ColorImageView)findViewById(R.id.iv_find)).setImageRes(R.attr.new_home_find_select);
			break;
		case 3:
			hidebtn_left();
			((ColorTextView)getTitleView()).setDrawRight(-1);
			getbtn_right().setVisibility(View.GONE);
			setHeadLine(8);
			setTitle(ExamApplication.getInstance().getAccountInfo().nickName);
			if (mMineFragment == null) {
				mMineFragment = new MineFragment();
				transaction.add(R.id.content, mMineFragment);
			} else {
				transaction.show(mMineFragment);
			}
			((ColorTextView)findViewById(R.id.tv_mine)).setColorResource(R.attr.new_wenzi_cheng);
			((ColorImageView)findViewById(R.id.iv_mine)).setImageRes(R.attr.new_home_mine_select);
			break;
		default:
			break;
		}
		transaction.commit();
	}
	/**
	 * The left button shows when ExamApplication.getThumbPiase is false and the server had no
	 * prize, or when a new prize was offered; otherwise it is hidden. For example, prize id 0 with
	 * the thumb flag unset makes it visible, and after praisePurchaseResult sets the flag and
	 * clears mPraiseShow, it hides.
	 */
	private void refreshThumbPiase() {
		if(!ExamApplication.getThumbPiase()&&mPraiseNull){
			getbtn_left().setVisibility(View.VISIBLE);
		}else{
			if(mPraiseShow){
				getbtn_left().setVisibility(View.VISIBLE);
			}else{
				hidebtn_left();
			}
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Null checks are needed because each fragment is created only when its tab is first
		// chosen.
		if (mStudyFragment != null) {
			transaction.hide(mStudyFragment);
		}
		if (mLiveFragment != null) {
			transaction.hide(mLiveFragment);
		}
		if (mFindNewFragment != null) {
			transaction.hide(mFindNewFragment);
		}
		if (mMineFragment != null) {
			transaction.hide(mMineFragment);
		}
	}

	protected void initView() {
		mViewHome = (RelativeLayout) getContentView().findViewById(
				R.id.home_it_study);
		mViewOrder = (RelativeLayout) getContentView().findViewById(
				R.id.home_it_live);
		mViewProfile = (RelativeLayout) getContentView().findViewById(
				R.id.home_it_find);
		mViewMessage = (RelativeLayout) getContentView().findViewById(
				R.id.home_it_mine);
		mViewContent = getContentView().findViewById(
				R.id.ll_content);
		mBtnMsgNumber = (TextView) findViewById(R.id.msg_number);
		mBtnNotifyNumber = (TextView) findViewById(R.id.notify_number);
	}

	/**
	 * The notice count takes precedence: when it is non-zero it is shown as a number and the
	 * message badge is hidden. With no notices, a non-zero message count shows only the message
	 * badge, without a number. When both are zero, both badges are hidden.
	 */
	public void setNotifyTag() {
		Log.v("setNotifyTag", "setNotifyTag::");
		int notify_number = ExamApplication.getAccountInfo().notify_number;
		int msg_number = ExamApplication.getAccountInfo().msg_number;

		if (notify_number != 0) {
			mBtnMsgNumber.setVisibility(View.GONE);
			mBtnNotifyNumber.setVisibility(View.VISIBLE);
			mBtnNotifyNumber.setText(notify_number + "");
		} else if (notify_number == 0 && msg_number != 0) {
			mBtnNotifyNumber.setVisibility(View.GONE);
			mBtnMsgNumber.setVisibility(View.VISIBLE);
		} else if (notify_number == 0 && msg_number == 0) {
			mBtnNotifyNumber.setVisibility(View.GONE);
			mBtnMsgNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns every tab to its normal colour and icon, so only the tab set afterwards is
	 * highlighted.
	 */
	private void initRelativeLayout() {
		((ColorTextView)findViewById(R.id.tv_study)).setColorResource(R.attr.new_wenzi_shen);
		((ColorTextView)findViewById(R.id.tv_live)).setColorResource(R.attr.new_wenzi_shen);		
		((ColorTextView)findViewById(R.id.tv_find)).setColorResource(R.attr.new_wenzi_shen);
		((ColorTextView)findViewById(R.id.tv_mine)).setColorResource(R.attr.new_wenzi_shen);
		((ColorImageView) findViewById(R.id.iv_study)).setImageResource(R.drawable.new_home_study_normal);
		((ColorImageView) findViewById(R.id.iv_live)).setImageResource(R.drawable.new_home_live_normal);		
		((ColorImageView) findViewById(R.id.iv_find)).setImageResource(R.drawable.new_home_find_normal);
		((ColorImageView) findViewById(R.id.iv_mine)).setImageResource(R.drawable.new_home_mine_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_it_study:// 学习
			MobclickAgent.onEvent(this, "V3_home_it_study");
			setTabSelection(0);
			break;
		case R.id.home_it_live:// 直播
			MobclickAgent.onEvent(this, "V3_home_it_live");
			setTabSelection(1);
			break;
		case R.id.home_it_find:// 发现
			MobclickAgent.onEvent(this, "V3_home_it_find");
			setTabSelection(2);
			break;
		case R.id.home_it_mine:// 我的
			MobclickAgent.onEvent(this, "V3_home_it_mine");
			setTabSelection(3);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit through ExamApplication.finishActivitys, while a slower
		// second press shows the toast again and restarts the window. For example, presses 1.5 s
		// apart exit and presses 2.5 s apart do not.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			ExamApplication.finishActivitys();
		}
	}

	/** 弹出popupwindow显示考试类型列表 */
	private void showPopupWindow(View view) {
		// Uses one layout for fewer than seven subjects and another for seven or more. The window
		// is focusable and fills its parent. Any touch on its content dismisses it, and dismissal
		// restores the down arrow.
		View contentView;
		if (mListInfo.size() < 7) {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.new_item_subject3, null);
		} else {
			contentView = LayoutInflater.from(this).inflate(
					R.layout.new_item_subject, null);
		}

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				((ColorTextView)getTitleView()).setDrawRight(R.attr.new_arrow_down);
			}
		});

		ListView listView = (ListView) contentView.findViewById(R.id.gridView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ExamSubject examSubject = mListInfo.get(position);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				// Tapping the subject that is already chosen only closes the popup; any other
				// subject shows loading, moves the choice and reloads content.
				if (!examSubject.isChoice()) {
					cacheShowLoading();
					resetHashMap(position);// 设置保存的状态
					switchContent(examSubject);

				}
			}
		});
		// Rows are recycled through ViewHolder, and a row is enabled only for the chosen subject,
		// which is how the current one is marked.
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.new_item_text, null);
					holder = new ViewHolder();
					holder.mTvName = (TextView) convertView
							.findViewById(R.id.comm_name);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.mTvName.setText(mListInfo.get(position).getExamName());
				holder.mTvName.setEnabled(mListInfo.get(position).isChoice());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return mListInfo.size();
			}
		});
		((LinearLayout) contentView.findViewById(R.id.ll_more_subjects))
				.setVisibility(View.GONE);
		// 切换科目事件
		LinearLayout mMoreSubject = (LinearLayout) contentView
				.findViewById(R.id.ll_more_subjects);
		// The more-subjects row is hidden just above. When clicked, it opens SelectExamActivity,
		// or SelectExamLevelActivity when VersionConfig reports double level.
		mMoreSubject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if (!VersionConfig.getIsDoubleLevel(HomeActivity.this))
					startActivity(new Intent(HomeActivity.this,
							SelectExamActivity.class));
				else
					startActivity(new Intent(HomeActivity.this,
							SelectExamLevelActivity.class));
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(view);
	}

	/**
	 * Holds the single label of a recycled popup row.
	 */
	class ViewHolder {
		TextView mTvName;
	}

	/**
	 * Created with the activity, so it handles messages on the main thread. SUECESS stores the
	 * list and applies the selection. SUCESS asks the study fragment for ads, reloads purchase
	 * flags and hands the content to the study fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mListInfo = (List<ExamSubject>) msg.obj;
				signSelectStatus(mListInfo);
				break;
			case SUCESS:
				mStudyFragment.requestAd();
				initBuyString();
				refreshMenuContent((List<SlidingMenuContentInfo>) msg.obj);
				break;
			}
		}
	};

	/**
	 * 切换内容
	 * @param examSubject
	 */
	public void switchContent(final ExamSubject examSubject) {
		// Updates the title at once on the calling thread. A worker thread then saves the leaving
		// subject's state, stores the choice in preferences and in the account, and posts any
		// cached content. A fresh download starts in parallel, so SUCESS can arrive twice, once
		// from the cache and once from the network.
		fristNameTag = examSubject.getExamName();

		getbtn_right().setVisibility(View.VISIBLE);	
		((ColorTextView)getTitleView()).setDrawRight(R.attr.new_arrow_down);
		setTitle(fristNameTag);
		new Thread() {
			public void run() {
				// only the subject being left keeps its rows; on start the pages are not restored yet
				if(mStudyFragment!=null && examSubject.getSubjectID() != ExamApplication.getSubjectID()){
					mStudyFragment.saveStatus();
				}
				System.currentTimeMillis();
				MySharedPreferences.getMySharedPreferences(HomeActivity.this).setValue("isSlectExam", examSubject.getExamName());
				ExamApplication.currentExamName=examSubject.getExamName();
				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				accountInfo.subjectId = examSubject.getSubjectID();
				ExamApplication.setSubjectID(accountInfo.subjectId);
				ExamApplication.setAccountInfo(accountInfo);

				// The cache key is the subject id twice joined by a colon, so id 12 reads "12:12";
				// ContentTypeRunnable writes the same key.
				String content = MySharedPreferences.getMySharedPreferences(HomeActivity.this)
						.getValue(examSubject.getSubjectID()+":"
						+ examSubject.getSubjectID(),"");
				if (!"".equals(content)) {
					TestSubjectParser slidingMenuContentInfoPare = new TestSubjectParser();
					HashMap<String, Object> hashMap = slidingMenuContentInfoPare
							.parser(content,examSubject.getSubjectID());
					// Cached content that fails to parse starts another download here, in addition
					// to the one started after the thread.
					if(hashMap == null){
						Utils.executeTask(new ContentTypeRunnable(examSubject.getSubjectID()));
					}else{
						List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>) hashMap
								.get("slidingMenuEaxmList");
						Message msg = new Message();
						if (listMockInfoList != null&& listMockInfoList.size() != 0) {
							msg.what = SUCESS;
							msg.obj = listMockInfoList;
							// arg1 is 1 when chapter is true. arg2 packs live as the tens digit
							// and livevod as the units digit. With live true and livevod true it
							// goes from 1 to 11, and with livevod missing it becomes 10. When
							// livevod is present but false, arg2 is left unchanged.
							if(!hashMap.containsKey("chapter"))msg.arg1 = 0;else msg.arg1 = ((Boolean)hashMap.get("chapter")) ? 1 : 0;
							if(!hashMap.containsKey("live"))msg.arg2 = 0;else msg.arg2 = ((Boolean)hashMap.get("live")) ? 1 : 0;
							if(!hashMap.containsKey("livevod"))msg.arg2 = msg.arg2 * 10 + 0;else if((Boolean)hashMap.get("livevod")) msg.arg2 = msg.arg2 * 10 + 1;
							mHandler.sendMessage(msg);
						} else {
							msg.what = FAILED;
							mHandler.sendMessage(msg);
						}
					}
				} 
			};
		}.start();
		Utils.executeTask(new ContentTypeRunnable(
				examSubject.getSubjectID()));
		
	}
	public void refreshMenuContent(List<SlidingMenuContentInfo> listMockInfoList) {
		// Passes the content height so the study fragment can size its list; nothing happens
		// before that fragment exists.
		if (mStudyFragment != null) {
			mStudyFragment.setList(listMockInfoList, mViewContent.getHeight(),HomeActivity.this);
		}
	}

	public void showChapterDown(boolean b) {
		isShowChapterDown = b;
	}
	/** 首页“附近有”事件 */
	public void onLookNearLive() {
		if(mLiveFragment != null){
			mLiveFragment.switchNearLive();
		}
	}
	private void initBuyString() {
		// Applies cached purchase data for the current subject at once, then refreshes it from the
		// server. Item type 20 sets buyState, and each type 30 item appends its id wrapped in
		// commas, so ids 5 and 8 give ",5,,8,". A null parse returns before the refresh is
		// started.
		String buyString = MySharedPreferences.getMySharedPreferences(this).getValue("BuyMenuString"+ ExamApplication.getAccountInfo().subjectId, "");
		if(!"".equals(buyString)){
			try {
				BuyMenusInfoParse  buyMenusInfoParse= new BuyMenusInfoParse();
				List<BuyMenusInfo> buyMenusInfoList = buyMenusInfoParse.parser(buyString);

				if (buyMenusInfoList == null) {
					return;
				}
				boolean b = false;
				String startTag = "";
				for (int i = 0; i < buyMenusInfoList.size(); i++) {
					BuyMenusInfo buyMenusInfo = buyMenusInfoList.get(i);
					if (buyMenusInfo.getItemType() == 20) {
						b = true;
					}
					if (buyMenusInfo.getItemType() == 30) {
						startTag += ","+buyMenusInfo.getItemId()+",";
					}
				}
				ExamApplication.buyState = b;
				ExamApplication.startTag = startTag;
			} catch (Exception e) {
				e.printStackTrace();
			}            
		}

		Utils.executeTask(new BuyMenusRunnable());

	}

	/**
	 * 科目切换
	 */
	class SlidingMenuExamListRunnable implements Runnable {
		int subjectID;

		public SlidingMenuExamListRunnable(int subjectID) {
			this.subjectID = subjectID;
		}

		@Override
		public void run() {
			try {
				// Downloads the subject list. A non-empty result becomes the shared list, is saved
				// for the next start and is posted as SUECESS; otherwise FAILED is posted. A
				// network or parse error is printed and nothing is posted.
				String url = getExamListInfoListURL();
				Log.v("CurrentContent", "url = "+ url);
				HttpDownload downloader = new HttpDownload(url);
				SlidingMenuExamListInfoPare slidingMenuExamListInfo = new SlidingMenuExamListInfoPare();
				HashMap<String, Object> hashMap = slidingMenuExamListInfo
						.parser(downloader.getContent());
				mCurrentContent=downloader.getContent();
				List<ExamSubject> listInfo = (List<ExamSubject>) hashMap
						.get("slidingMenuEaxmList");
				Message msg = new Message();
				if (listInfo != null && listInfo.size() != 0) {
					StaticMemberUtils.setSlidingMenuExamList(listInfo); 
					CreatBasJson(listInfo);
					msg.what = SUECESS;
					msg.obj = listInfo;
					mHandler.sendMessage(msg);
				} else {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getExamListInfoListURL() {
			String url = String.format(getString(R.string.url_slidingmenu_subject));
			return url;
		}
	}

	/**
	 * 侧滑列表菜单内容
	 */
	class ContentTypeRunnable implements Runnable {

		int SubjectID;

		public ContentTypeRunnable(int SubjectID) {
			this.SubjectID = SubjectID;
		}

		@Override
		public void run() {
			String url = getExamListInfoListURL();
			try {
				HttpDownload downloader = new HttpDownload(url);
				TestSubjectParser subjectParser = new TestSubjectParser();
				String content = downloader.getContent();
				// The raw response is cached before parsing, so even content that fails to parse
				// is stored and later read by switchContent.
				MySharedPreferences.getMySharedPreferences(HomeActivity.this)
				.setValue(SubjectID+":"
						+ SubjectID,content);
				HashMap<String, Object> hashMap = subjectParser.parser(content,SubjectID);
				List<SlidingMenuContentInfo> listMockInfoList = (List<SlidingMenuContentInfo>) hashMap.get("slidingMenuEaxmList");
				Message msg = new Message();
				if (listMockInfoList != null&& listMockInfoList.size() != 0) {
					msg.what = SUCESS;
					// Uses the same flag packing as the cached path in switchContent.
					if(!hashMap.containsKey("chapter"))msg.arg1 = 0;else msg.arg1 = ((Boolean)hashMap.get("chapter")) ? 1 : 0;
					if(!hashMap.containsKey("live"))msg.arg2 = 0;else msg.arg2 = ((Boolean)hashMap.get("live")) ? 1 : 0;
					if(!hashMap.containsKey("livevod"))msg.arg2 = msg.arg2 * 10 + 0;else if((Boolean)hashMap.get("livevod")) msg.arg2 = msg.arg2 * 10 + 1;
					msg.obj = listMockInfoList;
					mHandler.sendMessage(msg);
				} else {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private String getExamListInfoListURL() {
			String url = String.format(getString(R.string.url_slidingmenu_content),SubjectID);
			return url;
		}
	}

	class BuyMenusRunnable implements Runnable {
		@Override
		public void run() {
			// Works like initBuyString, but the response is saved under the subject key only when
			// it parses to a list, so a bad response keeps the previous cache.
			String URL = getBuyMenusUrl();
			try {
				HttpDownload downloader = new HttpDownload(URL);
				BuyMenusInfoParse buyMenusInfoParse = new BuyMenusInfoParse();
				String resultString = downloader.getContent();
				List<BuyMenusInfo> buyMenusInfoList = buyMenusInfoParse.parser(resultString);
				if (buyMenusInfoList != null) {
					boolean b = false;
					String startTag = "";
					for (int i = 0; i < buyMenusInfoList.size(); i++) {
						BuyMenusInfo buyMenusInfo = buyMenusInfoList.get(i);
						if (buyMenusInfo.getItemType() == 20) {
							b = true;
						}
						if (buyMenusInfo.getItemType() == 30) {
							startTag += ","+buyMenusInfo.getItemId()+",";
						}
					}
					ExamApplication.buyState = b;
					ExamApplication.startTag = startTag;
					MySharedPreferences.getMySharedPreferences(HomeActivity.this)
					.setValue("BuyMenuString"+ ExamApplication.getAccountInfo().subjectId, resultString);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private String getBuyMenusUrl() {
			String URL = String.format(getString(R.string.url_buy_menus),ExamApplication.getAccountInfo().subjectId);
			return URL;
		}

	}

	/**
	 * 考试时间
	 */
	class ExamTimeRunnable implements Runnable {

		@Override
		public void run() {
			// Stores the server's exam date under ExamTime_ plus the subject parent. When no date
			// is set, or the date is more than seven days before today, the date dialog opens 15 s
			// later and cannot be cancelled.
			String listURl = getString(R.string.url_getExamTime);
			try {
				HttpDownload httpDownload = new HttpDownload(listURl);
				String httpContent = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(httpContent);
				final String optString = jsonObject.optString("ExamDate");
				System.out.println("optString:" + optString);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						MySharedPreferences.getMySharedPreferences(HomeActivity.this).setValue("ExamTime_"+VersionConfig.getSubjectParent(),optString);
						// getIntDays counts the days from the date to today. A date ten days ago
						// gives 10, so the dialog opens, while a future date gives a negative
						// number and no dialog.
						if ("".equals(optString)|| getIntDays(optString) > 7) {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										showDateDialog(false,optString,null);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							},15000);
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void showDateDialog(boolean b,String optString,Button btn_examtime){
		// A dialog that is showing is dismissed and reused. In that case b and btn_examtime do not
		// reach its constructor, and only setCancelable receives b. An empty date starts the
		// wheels on today.
		if(alarmWheelDialog != null && alarmWheelDialog.isShowing()){
			alarmWheelDialog.dismiss();
		}else{
			alarmWheelDialog = new DateWheelDialog(HomeActivity.this,
					R.style.dialog,b,btn_examtime);
		}
		alarmWheelDialog.setCancelable(b);
		if("".equals(optString)){
			alarmWheelDialog.setCurrent(sdf.format(new Date()));
		}else{
			alarmWheelDialog.setCurrent(optString);
		}
		alarmWheelDialog.show();
	}
	public void saveTime(String  strTime){
		// Saving runs in the background; ExamSaveTimeRunnable closes the progress dialog opened by
		// the wheel dialog.
		Utils.executeTask(new ExamSaveTimeRunnable(strTime));
	}
	/**
	 * The three wheels pick year, month and day regardless of their names. The year runs from the
	 * current year to two years later, the month from 1 to 12, and the day from 1 to the count
	 * BaseUtils.get2Days gives for that year and month. Each change rebuilds strTime as yyyy-MM-dd
	 * and refreshes the countdown label.
	 */
	public class DateWheelDialog extends Dialog implements View.OnClickListener{
			private WheelView hour, mins, seconds;
			private TimerAlarm timerAlarm = null;
			private String strTime;
			private boolean bValue,bCancel;
			private TextView btnPositive,tvInfo,mIvDelete,tvTag;
			private Button btn_examtime;

			public DateWheelDialog(Context context, int theme,boolean b,Button btn_examtime) {
				super(context, theme);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.view_data_wheel_dialog);
				setCanceledOnTouchOutside(false);//屏幕点击不消失
				findViewById();
				
				bCancel=b;
				this.btn_examtime=btn_examtime;
				// When there is a button to update, the info text is hidden and the close control
				// is shown.
				if (this.btn_examtime != null) {
					tvInfo.setVisibility(View.GONE);
					mIvDelete.setVisibility(View.VISIBLE);
				}
				
				mIvDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				inittimeWheelDialog();
			}

			private void findViewById() {
				hour = (WheelView) findViewById(R.id.hour);
				mins = (WheelView) findViewById(R.id.mins);
				seconds = (WheelView) findViewById(R.id.seconds);
				btnPositive = (TextView) findViewById(R.id.btn_positive);
				tvTag=(TextView)findViewById(R.id.text_download_tip);
				btnPositive.setOnClickListener(this);
				tvInfo=(TextView)findViewById(R.id.tv_info);
				mIvDelete=(TextView)findViewById(R.id.iv_delete);
				mIvDelete.setClickable(true);
			}

			private void inittimeWheelDialog() {
				// Wheel text is 40, or 80 on displays at least 1080 pixels wide.
				int TextSize=40;
				if(HomeActivity.this.getWindowManager().getDefaultDisplay().getWidth() >= 1080){
					TextSize=TextSize*2;
				}
				hour.setAdapter(new NumericWheelAdapter(Calendar.getInstance()
						.get(Calendar.YEAR), Calendar.getInstance().get(
						Calendar.YEAR) + 2));
				hour.setLabel("");
				hour.TEXT_SIZE=TextSize;
				
				hour.setVisibleItems(3);
				hour.setCyclic(true);
				mins.setAdapter(new NumericWheelAdapter(1, 12));
				mins.setLabel("");
				mins.TEXT_SIZE=TextSize;
				
				mins.setCyclic(true);
				mins.setVisibleItems(3);
				// 添加change事件
				hour.addChangingListener(new OnWheelChangedListener() {
					// A year change rebuilds the day range. If the old day index no longer fits,
					// it moves to the last day, so index 30 in a 30-day range becomes 29.
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						int currentItem = seconds.getCurrentItem();
						seconds.setAdapter(new NumericWheelAdapter(1,
								BaseUtils.get2Days(hour.getCurrentItem()
										+ Calendar.getInstance().get(
												Calendar.YEAR), mins
										.getCurrentItem() + 1)));
						if (currentItem >= seconds.getAdapter().getItemsCount()) {
							seconds.setCurrentItem(seconds.getAdapter().getItemsCount()-1);
							seconds.invalidate();
						}
						strTime = getStrSetText(hour.getCurrentItem()+ Calendar.getInstance().get(
												Calendar.YEAR), mins
												.getCurrentItem() + 1, seconds
												.getCurrentItem() + 1, tvTag);
					}
				});
				// 添加change事件
				mins.addChangingListener(new OnWheelChangedListener() {
					// Applies the same day-range update for a month change.
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						int currentItem = seconds.getCurrentItem();
						seconds.setAdapter(new NumericWheelAdapter(1,
								BaseUtils.get2Days(hour.getCurrentItem()
										+ Calendar.getInstance().get(
												Calendar.YEAR), mins
										.getCurrentItem() + 1)));
						if (currentItem >= seconds.getAdapter().getItemsCount()) {
							seconds.setCurrentItem(seconds.getAdapter().getItemsCount()-1);
							seconds.invalidate();
						}
						strTime = getStrSetText(hour.getCurrentItem()+ Calendar.getInstance().get(
												Calendar.YEAR), mins
												.getCurrentItem() + 1, seconds
												.getCurrentItem() + 1,tvTag);
					}
				});
				// 添加change事件
				seconds.addChangingListener(new OnWheelChangedListener() {
					// A day change only rebuilds the date text.
					public void onChanged(WheelView wheel, int oldValue,
							int newValue) {
						strTime = getStrSetText(hour.getCurrentItem()+ Calendar.getInstance().get(
												Calendar.YEAR), mins
												.getCurrentItem() + 1, seconds
												.getCurrentItem() + 1, tvTag);
					}
				});
				// 设置当前时间
				seconds.setAdapter(new NumericWheelAdapter(1,
						BaseUtils.get2Days(hour.getCurrentItem()
								+ Calendar.getInstance().get(Calendar.YEAR),
								mins.getCurrentItem() + 1)));
				// The first day range is built from the wheels' initial items.
				seconds.setLabel("");
				seconds.TEXT_SIZE=TextSize;
				
				seconds.setCyclic(true);
				seconds.setVisibleItems(3);
			}
			
			/**
			 * Takes a wheel index, not a year: index 0 is the current year.
			 */
			public void setHour(int hourTime) {
				hour.setCurrentItem(hourTime);
			}
			
			public void setMins(int hourMins) {
				mins.setCurrentItem(hourMins);
			}
			
			public void setSeconds(int secondMins) {
				seconds.setCurrentItem(secondMins);
			}

			/**
			 * Keeps the alarm and copies its state flag.
			 */
			public void setTimerAlarm(TimerAlarm timerAlarm) {
				this.timerAlarm = timerAlarm;
				bValue = timerAlarm.state;
			}
			
			@Override
			public void onClick(View v) {
				// Confirm parses strTime and compares it with today's midnight. A past day shows a
				// toast and keeps the dialog open. Today or later shows progress, updates the
				// optional button text, starts the save and closes the dialog. A parse failure is
				// printed and the dialog stays open.
				switch (v.getId()) {
				case R.id.btn_positive:
					try {
						Date dateTo = sdf.parse(strTime);
						long tol = dateTo.getTime();
						Date dateFrom = sdf.parse(sdf.format(new Date()));
						long from = dateFrom.getTime();
						if(tol - from < 0){
							MyToast.show(HomeActivity.this, "您选择的考试时间已过，请重新选择", Toast.LENGTH_SHORT);
							return;
						}
						mMyDialog.setTextTip("正在保存,请稍后...");
						mMyDialog.show();
						if(btn_examtime != null)
							btn_examtime.setText("距考试倒计时"+getShengYuDays(strTime)+"天");
						saveTime(strTime);
						dismiss();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
			/** 距考试天数 */
			public String getStrSetText(int year, int month, int day, TextView tv){
				// Pads month and day to two digits, so month 3 and day 9 become 03 and 09; the
				// highlight colour depends on whether currentTheme is 0.
				String str = year+"-"+getStr(month)+"-"+getStr(day);
				System.out.println("strTime:"+str);
				if(ExamApplication.currentTheme==0){
				tv.setText(Html.fromHtml("距考试倒计时"+"  <font color='#e41006'><big><big><big><strong>"+getShengYuDays(str)+"</strong></big></big></big></font>"+"  天"));
				}else{
					tv.setText(Html.fromHtml("距考试倒计时"+"  <font color='#821915'><big><big><big><strong>"+getShengYuDays(str)+"</strong></big></big></big></font>"+"  天"));
				}
				return str;
			}
			private String getStr(int value){
				return value < 10 ? "0" +value : value+"";
			}
			/**
			 * Expects yyyy-MM-dd and maps it to wheel indexes: the year minus the current year,
			 * the month minus 1 and the day minus 1. For example, a date one year ahead on day 9
			 * of month 3 selects items 1, 2 and 8.
			 */
			public void setCurrent(String format) {
				String[] split = format.split("-");
				setHour(Integer.parseInt(split[0]) - Calendar.getInstance().get(Calendar.YEAR));
				setMins(Integer.parseInt(split[1]) - 1);
				setSeconds(Integer.parseInt(split[2]) - 1);
				strTime = format;
				if(ExamApplication.currentTheme==0){
				tvTag.setText(Html.fromHtml("距考试倒计时"+"  <font color='#e41006'><big><big><big><strong>"+getShengYuDays(format)+"</strong></big></big></big></font>"+"  天"));
				}else{
					tvTag.setText(Html.fromHtml("距考试倒计时"+"  <font color='#821915'><big><big><big><strong>"+getShengYuDays(format)+"</strong></big></big></big></font>"+"  天"));
				}
			}
	}
	/**
	 * 保存考试时间
	 */
	class ExamSaveTimeRunnable implements Runnable {
		
		private List<HashMap<String, String>> maPlist;
		private String strTime;
		
		public ExamSaveTimeRunnable(String strTime) {
			this.strTime=strTime;
		}
		
		@Override
		public void run() {
			// Posts ExamDate. On MsgCode 1 it shows a toast, saves the date locally and refreshes
			// the find tab if that tab exists. The progress dialog is closed on the main thread
			// whether the reply succeeds, fails or throws.
			String listURl = getString(R.string.url_SaveExamTime);
			try {
				maPlist = new ArrayList<HashMap<String, String>>();
				HashMap<String, String> mapIsShock = new HashMap<String, String>();
				mapIsShock.put("key", "ExamDate");
				mapIsShock.put("value", strTime);
				maPlist.add(mapIsShock);
				String result = HttpUtil.post(listURl, maPlist);
				final JSONObject jsonObject = new JSONObject(result);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mMyDialog.dismiss();
						try {
							if (jsonObject.getInt("MsgCode") == 1) {
								MyToast.show(HomeActivity.this, "提交成功", 0);
								MySharedPreferences.getMySharedPreferences(HomeActivity.this).setValue("ExamTime_"+VersionConfig.getSubjectParent(),strTime);
								if(mFindNewFragment != null){
									mFindNewFragment.refresh();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mMyDialog.dismiss();
					}
				});
			}
		}
	}
	/**
	 * Returns whole days from the given date to today, positive when the date is past; an empty or
	 * unparsable value gives 0. Both times are local midnights, so a ten-day gap gives 864000000
	 * ms / 86400000 = 10.
	 */
	public static int getIntDays(String value) {
		if (!"".equals(value)) {
			try {
				Date dateTo = sdf.parse(value);
				long tol = dateTo.getTime();
				Date dateFrom = sdf.parse(sdf.format(new Date()));
				long from = dateFrom.getTime();
				int days = (int) ((from - tol) / (1000 * 60 * 60 * 24));
				return days;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	/**
	 * Returns the days left until the given date, formatted by pars; an empty or unparsable value
	 * gives "000".
	 */
	public static String getShengYuDays(String value) {
		
		if (!"".equals(value)) {
			try {
				Date dateTo = sdf.parse(value);
				long tol = dateTo.getTime();
				Date dateFrom = sdf.parse(sdf.format(new Date()));
				long from = dateFrom.getTime();
				int days = (int) ((tol - from) / (1000 * 60 * 60 * 24));
				return pars(days);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return "000";
	}
	private static String pars(int days) {
		// Pads to three digits: 7 gives "007", 42 gives "042", 150 stays "150", and any negative
		// count gives "000".
		return days >= 100 ? days+"" : (days < 100 && days >= 10) ? "0"+days : (days < 10 && days >= 0) ? "00"+days : "000";
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 2184 with RESULT_OK rebuilds the screen through executeControl.
		if (requestCode == 2184
				&& resultCode == RESULT_OK) {
			executeControl();
		}
	}
	/**
	 * 获取提醒消息、通知消息数量
	 */
	class TotalNotify implements Runnable {

		public TotalNotify() {

		}

		@Override
		public void run() {
			// Fetches NoticeNum and SysMesNum for this user and subject parent, stores them on the
			// account and redraws the badges on the main thread. A missing key throws and keeps
			// the old counts.
			try {
				String URL = getPaperAllFastList();
				HttpDownload downloader = new HttpDownload(URL);
				JSONObject jobj = new JSONObject(downloader.getContent());
				int notify_number = jobj.getInt("NoticeNum");
				int msg_number = jobj.getInt("SysMesNum");
				AccountInfo accountInfo = ExamApplication.getAccountInfo();
				accountInfo.msg_number = msg_number;
				accountInfo.notify_number = notify_number;
				ExamApplication.setAccountInfo(accountInfo);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						setNotifyTag();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private String getPaperAllFastList() {
			String URL = String.format(getString(R.string.url_noticeaccount_download),ExamApplication.getAccountInfo().userId,VersionConfig.getSubjectParent());
			return URL;
		}
	}
	@Override
	protected void onDestroy() {
		// Data stores are saved before the live flag is cleared.
		DataSetVadio.saveData();
		DataSetHandout.saveData();
		ExamApplication.JHomeLive = false;
		super.onDestroy();
	}
	public void changeSubjectType() {
		// Reloads subjects, then refreshes the live and find tabs if they have been created.
		subjectData();
		if(mLiveFragment != null){
			mLiveFragment.refresh();
		}
		if(mFindNewFragment != null){
			mFindNewFragment.refresh();
		}
	}

	class JpushTagAliseRunnable implements Runnable {

		@Override
		public void run() {
			// Tags from UserTags go into a LinkedHashSet, which keeps server order and drops
			// duplicates, and are set with the user id as alias; the callback only logs the
			// result.
			String urlJpushTag = getString(R.string.url_jpush_usertags);
			try {
				HttpDownload httpDownload = new HttpDownload(urlJpushTag);
				String httpContent = httpDownload.getContent();
				Log.v("setAliasAndTags", "httpContent = "+ httpContent);
				JSONObject jsonObject = new JSONObject(httpContent);
				if (jsonObject.optInt("MsgCode") == 1) {
					JSONArray jsonArray = jsonObject.getJSONArray("UserTags");
					Set<String> tagSet = new LinkedHashSet<String>();
					for (int i = 0; i < jsonArray.length(); i++) {
						tagSet.add(jsonArray.getString(i));
					}
					JPushInterface.setAliasAndTags(HomeActivity.this,""+ExamApplication.getAccountInfo().userId,tagSet, new TagAliasCallback() {
						@Override
						public void gotResult(int arg0, String arg1,Set<String> arg2) {
							Log.v("setAliasAndTags", "arg0 = "+ arg0	+ " ,arg1 = " + arg1 + ",arg2 = "+ arg2.size());
						}
					});
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	class PraisePayRunnable  implements Runnable {

		@Override
		public void run() {
			// Loads the praise prize offer into mPraisePayInfo off the main thread, including any
			// WebcastOwnCourse used by prize type 4. Without WebcastOwnCourse, an empty course
			// object is stored.
			String URL = getPraisePayUrl();
			try {
				HttpDownload httpDownload = new HttpDownload(URL);
				
				String content = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(content);
				Log.v("praisePurchase","PraisePayRunnable = "+content);
				if(jsonObject.optInt("MsgCode")==1)
				{
					mPraisePayInfo.setFaultMsg(jsonObject.optString("FaultMsg"));
					mPraisePayInfo.setItemId(jsonObject.optInt("ItemId"));
					mPraisePayInfo.setPrizeDays(jsonObject.optInt("PrizeDays"));
					mPraisePayInfo.setPrizeName(jsonObject.optString("PrizeName"));
					mPraisePayInfo.setPrizeType(jsonObject.optInt("PrizeType"));
					mPraisePayInfo.setSubjectId(jsonObject.optInt("SubjectId"));
					mPraisePayInfo.setSuccessMsg(jsonObject.optString("SuccessMsg"));
					mPraisePayInfo.setFaultTitle(jsonObject.optString("FaultTitle"));
					mPraisePayInfo.setSuccessTitle(jsonObject.optString("SuccessTitle"));
					mPraisePayInfo.setPrizeTitle(jsonObject.optString("PrizeTitle"));
					mPraisePayInfo.setPrizeId(jsonObject.optInt("PrizeId"));
					
					MyLiveInfo myLiveInfo=new MyLiveInfo();
					JSONObject jSONObjectWebcast = jsonObject.optJSONObject("WebcastOwnCourse");
					if (jSONObjectWebcast != null) {
						myLiveInfo.setCurseName(jSONObjectWebcast.optString("CourseName"));
						myLiveInfo.setCourseId(jSONObjectWebcast.optString("WebcastCourseId"));
						myLiveInfo.setDataTime(jSONObjectWebcast.optString("AvaliableDateStr"));
						myLiveInfo.setState(jSONObjectWebcast.optInt("CourseState"));
						myLiveInfo.setTeacherName(jSONObjectWebcast.optString("TeacherNames"));
					}
					
					mPraisePayInfo.setMyLiveInfo(myLiveInfo);
					Log.v("praisePurchase", "mPraisePayInfo.id = "+mPraisePayInfo.getPrizeId()+",ExamApplication.getThumbId() = "+ExamApplication.getThumbId());
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							// A prize id of 0 marks mPraiseNull, which takes effect at the next
							// refreshThumbPiase, such as when tab 0 is selected. An id different
							// from the stored thumb id is saved and reveals the left button, and
							// the same id changes nothing.
							if(mPraisePayInfo.getPrizeId()==0)
							{
								mPraiseNull=true;
							}
							else if(mPraisePayInfo.getPrizeId() != ExamApplication.getThumbId())
							{
								ExamApplication.setThumbId(mPraisePayInfo.getPrizeId());
								mPraiseShow=true;
								refreshThumbPiase();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		private String getPraisePayUrl() {
			String URL = String.format(getString(R.string.url_PraisePay));
			return URL;
		}
	}
	protected void startTargetActivity(int prizeType) {
		Intent intentClass;
		// Opens the prize's target: 1 and 2 open their activities, 3 opens the purchased chapter
		// list on its first tab, and 4 opens the live main screen and then the class list. Other
		// values do nothing.
		switch (prizeType) {
		case 1:
			intentClass= new Intent(this,HighFrequencyFragmentActivity.class);
			startActivity(intentClass); 
			break;
		case 2:
			intentClass= new Intent(this,SyncBookActivity.class);
			startActivity(intentClass);
			break;
		case 3:
			intentClass= new Intent(this,ChapterMyBuyAcitvity.class);
			intentClass.putExtra("currentTag", 0);
			startActivity(intentClass);
			break;
		case 4:
			intentClass = new Intent(this,LiveVodMainActivity.class);
			intentClass.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentClass);
			
			intentClass=new Intent(this,ClassCourseListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("MyLiveInfo", mPraisePayInfo.getMyLiveInfo());
			// Course state 3 opens the class list on its second tab; any other state opens it on
			// its first.
			if(mPraisePayInfo.getMyLiveInfo().getState()==3)
			{
				bundle.putInt("currentTag", 1);
			}
			else
			{
				bundle.putInt("currentTag", 0);
			}
			
			intentClass.putExtras(bundle);
			
			startActivity(intentClass);
			break;
		default:
			break;
		}
	}
	class SavePrizeRunable implements Runnable {

		@Override
		public void run() {
			// Posts ItemId, PrizeType, PrizeDays and PrizeId as four key/value fields. On MsgCode
			// 1 with prize type 3, the video and handout lists are flagged for refresh; other
			// outcomes are only logged.
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> ItemIdMap = new HashMap<String, String>();
			ItemIdMap.put("key", "ItemId");
			ItemIdMap.put("value", mPraisePayInfo.getItemId()+"");

			HashMap<String, String> PrizeTypeMap = new HashMap<String, String>();
			PrizeTypeMap.put("key", "PrizeType");
			PrizeTypeMap.put("value", mPraisePayInfo.getPrizeType()+"");
			
			HashMap<String, String> PrizeDaysMap = new HashMap<String, String>();
			PrizeDaysMap.put("key", "PrizeDays");
			PrizeDaysMap.put("value", mPraisePayInfo.getPrizeDays()+"");
			
			HashMap<String, String> PrizeIdMap = new HashMap<String, String>();
			PrizeIdMap.put("key", "PrizeId");
			PrizeIdMap.put("value", mPraisePayInfo.getPrizeId()+"");

			maPlist.add(ItemIdMap);
			maPlist.add(PrizeTypeMap);
			maPlist.add(PrizeDaysMap);
			maPlist.add(PrizeIdMap);
			try {

				String result = HttpUtil.post(getString(R.string.url_SavePrize),
						maPlist);
				
				JSONObject json = new JSONObject(result);
				
				if(json.optInt("MsgCode")==1)
				{
					Log.v("praisePurchase", "praisePurchase :: Success,mPraisePayInfo.getPrizeType() = "+mPraisePayInfo.getPrizeType());
					if(mPraisePayInfo.getPrizeType()==3)
					{
						ExamApplication.goRefreshVedio=true;
						ExamApplication.goRefreshHandout=true;
					}
				}
				else{
					Log.v("praisePurchase", "praisePurchase :: Erro");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("praisePurchase", "praisePurchase :: Exception");
			}

		}
	}

	class XiaoNengRunuable implements Runnable{
		@Override
		public void run() {
			String listURl = getString(R.string.url_Webcast_resource_XiaoNeng);
			try {
				HttpDownload httpDownload = new HttpDownload(listURl);
				String httpContent = httpDownload.getContent();
				JSONObject jsonObject = new JSONObject(httpContent);
				// IsDisplay 1 sets RapeXiaoNeng and any other value clears it; a reply without
				// MsgCode 1 leaves the flag as it was.
				if (jsonObject.optInt("MsgCode") == 1) {
					if(jsonObject.optInt("IsDisplay") == 1){
						ExamApplication.RapeXiaoNeng=true;
					}else{
						ExamApplication.RapeXiaoNeng=false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
