/*
 * Handles JPush broadcasts by logging each one. For a received notification it updates the app
 * badge, and when a live-room push arrives while the app is in front it forwards the push's live
 * info by broadcast. For an opened notification it sends the user to a login screen or to the
 * screen picked by the push type. Every broadcast first passes its extras through printBundle,
 * which builds the log text and also parses the push's extra JSON into the static mJpushExtraInfo;
 * the received and opened branches then read that shared object, so its values carry over between
 * broadcasts until a later push overwrites them.
 */
package com.solvito.tiku.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.BigDataActivity;
import com.solvito.newer.tiku.test_activity.CouponAcitvity;
import com.solvito.newer.tiku.test_activity.ExamSprintActivity;
import com.solvito.newer.tiku.test_activity.HighFrequencyFragmentActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.LuckyEventActivity;
import com.solvito.newer.tiku.test_activity.NotificationInfoActivity;
import com.solvito.newer.tiku.test_activity.NotificationMessageActivity;
import com.solvito.newer.tiku.test_activity.SyncBookActivity;
import com.solvito.newer.tiku.test_activity.UpScoreActivity;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.info.JpushExtraInfo;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.util.BadgeUtil;

import org.json.JSONObject;

import java.util.List;

public class JpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";
	
    /**
     * PushType codes read from the push's ExtraInfo JSON; startTargetActivity maps each code from
     * 1 to 12 to a screen, and any other value, including 0 when the field is absent, falls to its
     * default branch.
     */
    private static final int gaopin = 1;// 高频考点
    private static final int dashuju = 2;// 大数据
    private static final int jiaocai = 3;// 教材同步
    private static final int tifen = 4;// 提分方略
    private static final int yuehou = 5;// 月后冲刺
    private static final int tzList = 6;// 通知列表
    private static final int tzXiangqing = 7;// 通知详情
    private static final int tjYoujiang = 8;// 推荐有奖
    private static final int luckyEvent = 9;// 抽奖
    private static final int LivePlay = 10;// 直播间
    private static final int LiveList = 11;// 直播列表
    private static final int VodLiveList = 12;// 录播列表
    /**
     * Static, so one instance is shared by every receiver instance and keeps the last parsed push;
     * printBundle writes it, while onReceive and startTargetActivity read it.
     */
    private static JpushExtraInfo mJpushExtraInfo = new JpushExtraInfo();
	private Context context;
    
    @Override
    public void onReceive(Context context, Intent intent) {
    	// Kept in a field because startTargetActivity takes no parameter and starts all its
    	// activities through this context.
    	this.context = context;
        Bundle bundle = intent.getExtras();
        // printBundle is called here for the log, but it also fills mJpushExtraInfo, so this line
        // must stay before the action checks that read it.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        	String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            //收到消息数目叠加
            BadgeUtil.setBadgeCount(ExamApplication.getInstance(), ExamApplication.getNOtifyNumber()+1);
    		// 发送广播通知更新消息界面
    		Log.d(TAG, "notify_number = "+ExamApplication.getNOtifyNumber());
    		context.sendBroadcast(new Intent("JpushNumberReceiver"));
    		Log.d(TAG, "mJpushExtraInfo.PushInfoId = "+mJpushExtraInfo.PushInfoId);
    		// Forwarding happens only for a live-room push (type 10), only while this app's
    		// activity is on top, and only when the user is not already in play; notifications are
    		// cleared first, then the live info goes out as the "LivePlayInfo" extra.
    		if(mJpushExtraInfo.PushType == LivePlay && isRunningForeground(context) && !ExamApplication.UserInPlay)
    		{
    			JPushInterface.clearAllNotifications(context);
				//发广播传递直播信息
				Intent intentExtraInfo = new Intent("com.solvito.tiku.live.live");
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("LivePlayInfo", mJpushExtraInfo.livePlayInfo);
                intentExtraInfo.putExtras(bundle2);
				context.sendBroadcast(intentExtraInfo);
    		}
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // 如果未登陆，跳到登陆页面
        	if(!ExamApplication.getLogined()) 
        	{
                Intent intentJPush = new Intent(context, LoginPhoneActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // non-Activity context; the same holds for every launch below.
                intentJPush.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intentJPush);
			} 
        	else 
        	{
	        	// 根据推送 跳转的页面  开启相应Activity
        		// 是否在首页直播
        		if (!ExamApplication.JHomeLive && mJpushExtraInfo.PushType != LiveList) {
                    Intent LiveList = new Intent(context, HomeActivity.class);
                    LiveList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(LiveList);
				}
	        	startTargetActivity();
        	}
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

	/**
	 * 跳转到指定的页面
	 */
	private void startTargetActivity() {
		// Uses the type parsed during this broadcast's printBundle call; if this broadcast carried
		// no extra JSON, the type left by an earlier push is used.
		switch (mJpushExtraInfo.PushType) {
		case gaopin:// 高频考点
			Intent gaopin = new Intent(context, HighFrequencyFragmentActivity.class);
			gaopin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(gaopin);
			break;
			
		case dashuju:// 大数据
			Intent dashuju = new Intent(context, BigDataActivity.class);;
			dashuju.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(dashuju);
			break;
			
		case jiaocai:// 教材同步
			Intent jiaocai = new Intent(context, SyncBookActivity.class);
			jiaocai.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(jiaocai);
			break;

		case tifen:// 提分方略
			Intent tifen = new Intent(context, UpScoreActivity.class);
			tifen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(tifen);
			break;

		case yuehou:// 月后冲刺
			Intent yuehou = new Intent(context, ExamSprintActivity.class);
			yuehou.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(yuehou);
			break;

		case tzList:// 通知列表
			Intent intentTzList = new Intent(context, NotificationMessageActivity.class);
			intentTzList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intentTzList);
			break;

		case tzXiangqing:// 通知详情
			Intent tzXiangqing = new Intent(context, NotificationInfoActivity.class);
			Bundle bundle = new Bundle();
			AppNotice appNotice = new AppNotice();
			// Only the ID is filled in; the other AppNotice fields keep their defaults.
			appNotice.ID = mJpushExtraInfo.PushInfoId;
			bundle.putSerializable("msg", appNotice);
			tzXiangqing.putExtras(bundle);
			tzXiangqing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(tzXiangqing);
			break;

		case tjYoujiang:// 推荐有奖
			Intent tjYoujiang = new Intent(context, CouponAcitvity.class);
			tjYoujiang.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(tjYoujiang);
			break;
			
		case luckyEvent:// 抽奖
			Intent luckyEvent = new Intent(context, LuckyEventActivity.class);
			luckyEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle Luckybundle = new Bundle();
            // The push's own LuckyUrl; a push without one opens the Find tab's (ExamApplication.mLuckyUrl).
            Luckybundle.putString("LuckyURL", TextUtils.isEmpty(mJpushExtraInfo.LuckyUrl) ? ExamApplication.mLuckyUrl : mJpushExtraInfo.LuckyUrl);
			luckyEvent.putExtras(Luckybundle);
			context.startActivity(luckyEvent);
			break;

		case LivePlay:// 直播间
			Intent LivePlay = new Intent(context, PlayerLiveActivity.class);
			LivePlay.putExtra("Flag", true);
			LivePlay.putExtra("liveinfo", mJpushExtraInfo.livePlayInfo);
			LivePlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(LivePlay);
			break;

		case LiveList:// 直播列表
			// 刷新直播列表
			ExamApplication.JSelectLive = true;
			// JSelectLive is set just above, so it is already true when HomeActivity is launched.
			Intent LiveList = new Intent(context, HomeActivity.class);
			LiveList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(LiveList);
			break;

		case VodLiveList:// 录播列表
			Intent VodLiveList = new Intent(context, LiveVodMainActivity.class);
			VodLiveList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(VodLiveList);
			break;
			
		// For example, PushType 0 from a push without that field lands here, the same as any code
		// above 12.
		default:// 默认 无法识别 跳转到直播列表页面
			ExamApplication.JSelectLive = true;
			Intent defaultIntent = new Intent(context, HomeActivity.class);
			defaultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(defaultIntent);
			break;
		}
	}

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // The notification ID is read as an int and the connection state as a boolean; every other
        // key is read with getString, which yields null for a value stored under another type.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }else if(key.equals("cn.jpush.android.EXTRA")){    	
            	Log.v(TAG, "printBundle :: "+bundle.getString(key));
            	try {
					JSONObject jsonObject = new JSONObject(bundle.getString(key));
					// ExtraInfo holds a second JSON document as a string; if the key is absent,
					// optString gives an empty string, the parse throws, and no field is changed.
					JSONObject jsonObjectExtraInfo = new JSONObject(jsonObject.optString("ExtraInfo"));
					// optString and optInt return "" and 0 for missing keys, so a push that omits
					// a key overwrites the old value with these defaults.
					mJpushExtraInfo.Androidpath 	= jsonObjectExtraInfo.optString("Androidpath");
					mJpushExtraInfo.LuckyUrl 		= jsonObjectExtraInfo.optString("LuckyUrl");
					mJpushExtraInfo.PushInfoId 		= jsonObjectExtraInfo.optInt("PushInfoId");
					mJpushExtraInfo.PushType 		= jsonObjectExtraInfo.optInt("PushType");
					// 直播信息
					JSONObject jsonWebcastCourse = jsonObjectExtraInfo.optJSONObject("WebcastCourse");
					// A missing key or 0 maps to false and any other number to true; VodLive below
					// follows the same rule.
					if(jsonWebcastCourse.optInt("IsDefauleShowVideo") == 0)
						mJpushExtraInfo.livePlayInfo.setDefauleShowVideo(false);
					else
						mJpushExtraInfo.livePlayInfo.setDefauleShowVideo(true);
					
					mJpushExtraInfo.livePlayInfo.setDomain(jsonWebcastCourse.optString("Domain"));
					mJpushExtraInfo.livePlayInfo.setNumber(jsonWebcastCourse.optString("Number"));
					mJpushExtraInfo.livePlayInfo.setJoinpwd(jsonWebcastCourse.optString("Joinpwd"));
					mJpushExtraInfo.livePlayInfo.setShortSlogan(jsonWebcastCourse.optString("ShortSlogan"));

					if(jsonWebcastCourse.optInt("VodLive") == 0)
						mJpushExtraInfo.livePlayInfo.setVodLive(false);
					else
						mJpushExtraInfo.livePlayInfo.setVodLive(true);
					
					Log.v(TAG, "printBundle :: ShortSlogan = "+mJpushExtraInfo.livePlayInfo.getShortSlogan());

				} catch (Exception e) {
					// A failure stops parsing where it happened: fields set before it keep their
					// new values, and the later ones keep those of the previous push.
					e.printStackTrace();
					Log.v(TAG, "printBundle :: Exception e = "+e.toString());
				}
            }else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

	/** 
	 * 判断Application是否在前台运行
	 * @param context
	 * @return true 前台运行
	 */
	private boolean isRunningForeground (Context context) {
		// Compares the package of the top activity in the front task with this app's package; a
		// match means the app is in front.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Requests one task; an empty list means no task of ours is in front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) return false;
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		// The isEmpty check keeps a null or empty package name from reaching equals and counts it
		// as not in front.
		if(!TextUtils.isEmpty(currentPackageName)&& currentPackageName.equals(context.getPackageName()))
		{
			return true;
		}
		return false;
	}
}
