/*
 * Each broadcast builds a TimerAlarm from the current hour, minute and second and looks it up
 * first in ExamApplication.listAlarm, then in listLaterAlarm. On a match while the app is not the
 * foreground task, it starts a looping sound or a repeating vibration, depending on the stored
 * alarm's state. It then posts the stored alarm to its handler. If the app is in the foreground,
 * what 1 only posts a notification; otherwise what 0 opens AlarmWelecome with Hour, Minute and
 * State extras and also notifies. mNotificationManager is a static field that AlarmWelecome also
 * reads and fills.
 */
package com.solvito.tiku.alarm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.live.LivePlayInfo;

import java.util.Calendar;

/**
 * 闹钟广播
 */
public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Probe rebuilt on every onReceive; the lists' contains, indexOf and remove find entries equal
	 * to it by TimerAlarm's equality.
	 */
	private TimerAlarm tAlarm = null;
	/**
	 * Kept from the latest onReceive, because handler case 273 and the LivePlayInfo setNotify read
	 * it after onReceive returns.
	 */
	private Context context;

	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Each of the three fields reads the clock with its own Calendar.getInstance call.
		int Hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int Minute = Calendar.getInstance().get(Calendar.MINUTE);
		int Seconds = Calendar.getInstance().get(Calendar.SECOND);
		tAlarm = new TimerAlarm();
		tAlarm.Hour = Hour;
		tAlarm.Minute = Minute;
		tAlarm.Seconds = Seconds;
		tAlarm.isAlarm = true;

		tAlarm.state = true;
		if (ExamApplication.listAlarm.contains(tAlarm)) {
			// This branch wins over the else-if below, which would otherwise remove the snooze
			// entry, so a same-time snooze entry is dropped here.
			if (ExamApplication.listLaterAlarm.contains(tAlarm))
				ExamApplication.listLaterAlarm.remove(tAlarm);
			// Takes the stored entry, not the probe, so state is the stored setting: true plays
			// sound, false vibrates.
			TimerAlarm alarm = ExamApplication.listAlarm.get(ExamApplication.listAlarm.indexOf(tAlarm));
			// Sound or vibration starts only in the background; in the foreground the handler
			// posts just a notification.
			if (!isRunningForeground(context)) {
				if (alarm.state) {
					try {
						// Any exception from creating or starting the player is swallowed, so the
						// message below is still sent.
						ExamApplication.mediaPlayer = MediaPlayer.create(context, R.raw.wantiku1);
						ExamApplication.mediaPlayer.setLooping(true);
						ExamApplication.mediaPlayer.start();
					} catch (Exception e) {
					}
				} else {
					// Durations in ms alternate off and on, starting with a 300 ms wait; repeat
					// index 0 loops the whole pattern until cancel is called.
					ExamApplication.mVibrator.vibrate(new long[] { 300, 200, 300, 200, 200, 100 }, 0);
				}
			}
			Message msg = new Message();
			if (isRunningForeground(context)) {
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			msg.obj = alarm;
			mHandler.sendMessage(msg);

		} else if (ExamApplication.listLaterAlarm.contains(tAlarm)) {
			TimerAlarm alarm = ExamApplication.listLaterAlarm.get(ExamApplication.listLaterAlarm.indexOf(tAlarm));
			// Builds "hour:minute:isAlarm:state" entries joined by commas, e.g.
			// "8:5:true:true,8:10:true:false".
			StringBuilder stringBuilder = new StringBuilder();
			for (int index = 0; index < ExamApplication.listLaterAlarm.size(); index++) {
				stringBuilder.append(ExamApplication.listLaterAlarm.get(index).Hour + ":" + ExamApplication.listLaterAlarm.get(index).Minute + ":"
				        + ExamApplication.listLaterAlarm.get(index).isAlarm + ":" + ExamApplication.listLaterAlarm.get(index).state + ",");
			}
			String string = stringBuilder.toString();
			// Trims the trailing comma; an empty list gives "", which the length check skips.
			if (string.length() > 1) {
				string = string.substring(0, string.length() - 1);
			}
			if (!isRunningForeground(context)) {
				if (alarm.state) {
					try {
						ExamApplication.mediaPlayer = MediaPlayer.create(context, R.raw.wantiku1);
						ExamApplication.mediaPlayer.setLooping(true);
						ExamApplication.mediaPlayer.start();
					} catch (Exception e) {
					}
				} else {
					ExamApplication.mVibrator.vibrate(new long[] { 300, 200, 300, 200, 200, 100 }, 0);
				}
			}
			Message msg = new Message();
			if (isRunningForeground(context)) {
				msg.what = 1;
			} else {
				msg.what = 0;
			}
			msg.obj = alarm;
			mHandler.sendMessage(msg);
			// Removed after dispatch so a snooze entry fires once; remove(Object) matches by
			// equality with the probe.
			ExamApplication.listLaterAlarm.remove(tAlarm);
		}

	}

	private void livePlay() {

	}

	/**
	 * The no-argument Handler binds to the creating thread's Looper, so handleMessage runs later
	 * on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Cases 273 and 546 expect a LivePlayInfo in obj; onReceive itself sends only 0 and 1.
			case 273:
				Intent intentResever = new Intent();
				intentResever.setAction("com.solvito.tiku.live.live");
				LivePlayInfo livePlayInfo = (LivePlayInfo) msg.obj;

				Bundle bundle = new Bundle();
				bundle.putSerializable("LivePlayInfo", livePlayInfo);
				intentResever.putExtras(bundle);
				context.sendBroadcast(intentResever);
				break;
			case 546:
				setNotify(ExamApplication.getInstance(), (LivePlayInfo) msg.obj);
				break;
			case 1:
				setNotify(ExamApplication.getInstance(), (TimerAlarm) msg.obj);
				break;
			case 0:
				// FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the
				// application context, not from an activity.
				Intent intent = new Intent(ExamApplication.getInstance(), AlarmWelecome.class);
				TimerAlarm tAlarm = (TimerAlarm) msg.obj;
				intent.putExtra("Hour", tAlarm.Hour);
				intent.putExtra("Minute", tAlarm.Minute);
				intent.putExtra("State", tAlarm.state);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ExamApplication.getInstance().startActivity(intent);
				setNotify(ExamApplication.getInstance(), tAlarm);
				// Clears the application's pending snooze alarm after the screen and notification
				// are shown.
				ExamApplication.settAlarm(null);
				break;
			}
		};
	};

	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top activity of the most recent task; getRunningTasks(1) needs at least one
		// task in the list for get(0).
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {

			return true;
		}

		return false;
	}

	/**
	 * Fetched on first use by either class; each setNotify calls cancelAll before posting, so only
	 * the newest app notification remains.
	 */
	public static NotificationManager mNotificationManager;

	public void setNotify(Context context, TimerAlarm tAlarm) {
		String ns = Context.NOTIFICATION_SERVICE;
		if (mNotificationManager == null) {
			mNotificationManager = (NotificationManager) context.getSystemService(ns);
		}
		mNotificationManager.cancelAll();
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = context.getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_NO_CLEAR keeps the reminder from being cleared by the user; id 1 is shared with
		// AlarmWelecome.setNotify, so each replaces the other.
		notification.flags = Notification.FLAG_NO_CLEAR;
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		CharSequence contentText = "亲，再不学习就老了！";
		Intent notificationIntent = new Intent(context, AlarmWelecome.class);
		notificationIntent.putExtra("Hour", tAlarm.Hour);
		notificationIntent.putExtra("Minute", tAlarm.Minute);
		notificationIntent.putExtra("State", tAlarm.state);
		// Marks the launch as coming from this receiver; AlarmWelecome.setNotify sends true
		// instead.
		notificationIntent.putExtra("isFromNotify", false);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(1, notification);
	}

	protected void setNotify(ExamApplication instance, LivePlayInfo livePlayInfo) {
		String ns = Context.NOTIFICATION_SERVICE;
		if (mNotificationManager == null) {
			// Uses the field context, not the instance parameter, so onReceive must have run
			// first.
			mNotificationManager = (NotificationManager) context.getSystemService(ns);
		}
		mNotificationManager.cancelAll();
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = context.getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		// FLAG_AUTO_CANCEL removes it on tap; id 2 lets it sit beside the alarm notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		CharSequence contentText = livePlayInfo.getShortSlogan() + "直播马上开始~";
		Intent notificationIntent = new Intent();
		notificationIntent.putExtra("liveinfo", livePlayInfo);
		notificationIntent.setClass(context, PlayerLiveActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so the newest liveinfo extra is
		// delivered.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify(2, notification);
	}

}
