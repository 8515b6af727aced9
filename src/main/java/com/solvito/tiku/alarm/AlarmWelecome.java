/*
 * Alarm screen shown when an alarm fires: while resumed it disables the keyguard, holds a full
 * wake lock and listens for the home key, and it releases the lock and keyguard in onPause. A
 * worker thread ticks once a second and posts to mAlarmHandler. Each tick redraws the clock and
 * silences the alarm after 40 ticks. The tick also restarts sound or vibration when the pending
 * snooze's minute arrives. The snooze button queues an alarm five minutes ahead in listLaterAlarm
 * and saves the list under "alarmlater". The other button stops the alarm and opens the home or
 * login screen. onDestroy stops the thread and clears the shared alarm state unless a snooze was
 * set.
 */
package com.solvito.tiku.alarm;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 闹钟Activity
 */
public class AlarmWelecome extends BaseActivity implements View.OnClickListener {
	private TextView mTvAlarmTime;
	private TextView mTvMinesAfter;
	private TextView mTvRandom;
	/**
	 * Set by the snooze button; onDestroy keeps ExamApplication's pending snooze only when this is
	 * true.
	 */
	private boolean IsLaterBtn = false;
	private Button mBtnAlarmLater;
	private Button mBtnAlarmDo;
	private List<String> list;
	private KeyguardManager keyguardManager;
	private KeyguardManager.KeyguardLock keyguardLock;
	private PowerManager pm;
	PowerManager.WakeLock wakeLock;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		setTag(2);
		super.onCreate(icicle);
		setContentLayout(R.layout.activity_alarm_welecome);
		hideTitleView();
		mTvAlarmTime = (TextView) findViewById(R.id.Tv_alarmtime);
		mBtnAlarmLater = (Button) findViewById(R.id.btn_alarm_later);
		mBtnAlarmDo = (Button) findViewById(R.id.btn_do_papers);
		mTvMinesAfter = (TextView) findViewById(R.id.tv_mines_after);
		mBtnAlarmLater.setOnClickListener(this);
		mBtnAlarmDo.setOnClickListener(this);
		mTvRandom = (TextView) findViewById(R.id.Tv_alarm_random);
		list = new ArrayList<String>();
		list.add("向学霸致敬！");
		list.add("从现在起，做个安静的扫地僧。");
		list.add("千万不要自己骗自己哦~");
		list.add("先做再说，远离拖延。");
		list.add("每天刷几题，考试不再难！");
		list.add("明日何其多，现在行动吧！");
		list.add("亲~制定个学习计划吧~");
		list.add("今天的目标是刷多少题呢？");
		list.add("你必须非常努力，才能看起来毫不费力。");
		list.add("心有多大，舞台就有多大。");
		list.add("人生没有彩排，每天都是现场直播。");
		list.add("业精于勤，荒于嬉。");
		list.add("行动是治愈拖延的良药。");
		list.add("志存当高远，一起来刷题！");
		// nextInt(size) yields an index from 0 to size - 1, so any of the 14 lines can be shown.
		mTvRandom.setText(list.get(new Random().nextInt(list.size())));
		TvAlarmTime();
		AlarmThread();
	}

	public void unlockScreen() {
		// 解除键盘锁
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		keyguardLock = keyguardManager.newKeyguardLock("");
		// The keyguard stays disabled until onPause calls reenableKeyguard.
		keyguardLock.disableKeyguard();

		// 使屏幕亮起来
		int levelAndFlags = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A new lock is created on each resume, and onPause releases it.
		wakeLock = pm.newWakeLock(levelAndFlags, "SimpleTimer");
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/**
	 * Static, so only the most recently registered receiver is held here.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;

	/**
	 * 注册home键监听
	 * 
	 * @param context
	 */
	private static void registerHomeKeyReceiver(Context context) {
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	/**
	 * 取消监听
	 * 
	 * @param context
	 */
	private static void unregisterHomeKeyReceiver(Context context) {
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

	protected void onResume() {
		super.onResume();
		unlockScreen();
		registerHomeKeyReceiver(this);
	};

	/**
	 * Created during activity construction, so handleMessage runs on the main thread even though
	 * the ticks come from a worker thread.
	 */
	private Handler mAlarmHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTvAlarmTime.setText(getAlarmFormat(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ":" + getAlarmFormat(Calendar.getInstance().get(Calendar.MINUTE)));
			if (ExamApplication.mediaPlayer != null || ExamApplication.mVibrator.hasVibrator()) {
				// After 40 one-second ticks, about 40 seconds, sound and vibration are stopped and
				// the count restarts.
				if (AlarmNumber >= 40) {
					AlarmNumber = 0;
					stopAlarm();
				}
			}
			// Only the minute is compared: a snooze due at 8:35 matches whenever the minute is 35,
			// on every tick during that minute.
			if (ExamApplication.getTimerAlarm() != null && ExamApplication.getTimerAlarm().Minute == Calendar.getInstance().get(Calendar.MINUTE)) {
				AlarmNumber = 0;
				mTvMinesAfter.setVisibility(View.GONE);
				mBtnAlarmLater.setVisibility(View.VISIBLE);
				if (ExamApplication.getTimerAlarm().state) {
					try {
						ExamApplication.mediaPlayer = MediaPlayer.create(AlarmWelecome.this, R.raw.wantiku1);
						ExamApplication.mediaPlayer.setLooping(true);
						ExamApplication.mediaPlayer.start();
					} catch (Exception e) {
					}
				}else {
					ExamApplication.mVibrator.vibrate(new long[] { 300, 200, 300, 200, 200, 100 }, 0);
				}
				// setNotify with false passes null to settAlarm, clearing the pending snooze; the
				// new TimerAlarm supplies only default fields to the notification extras.
				TimerAlarm tAlarm = new TimerAlarm();
				setNotify(AlarmWelecome.this, tAlarm, false);
			}
		};
	};
	/**
	 * Loop flag for the worker thread, cleared in onDestroy.
	 */
	private boolean bAlarm = true;
	/**
	 * Ticks since the last reset; incremented on the worker thread and reset on the main thread.
	 */
	private int AlarmNumber = 0;

	private void AlarmThread() {
		new Thread() {
			public void run() {
				super.run();
				while (bAlarm) {
					Utils.sleep(1000);
					AlarmNumber++;
					mAlarmHandler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * With a pending snooze, shows "will remind again at HH:MM" and hides the snooze button; if
	 * that snooze's minute is the current one, the screen is the snooze firing, so the button is
	 * shown again.
	 */
	private void TvAlarmTime() {
		mTvAlarmTime.setText(getAlarmFormat(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)) + ":" + getAlarmFormat(Calendar.getInstance().get(Calendar.MINUTE)));
		if (ExamApplication.getTimerAlarm() != null) {
			mTvMinesAfter.setText("将在" + getAlarmFormat(ExamApplication.getTimerAlarm().Hour) + ":" + getAlarmFormat(ExamApplication.getTimerAlarm().Minute) + "再次提醒您");
			mTvMinesAfter.setVisibility(View.VISIBLE);
			mBtnAlarmLater.setVisibility(View.GONE);
		} else {
			mTvMinesAfter.setVisibility(View.GONE);
			mBtnAlarmLater.setVisibility(View.VISIBLE);
		}
		if (ExamApplication.getTimerAlarm() != null) {
			if (ExamApplication.getTimerAlarm().Minute == Calendar.getInstance().get(Calendar.MINUTE)) {
				mTvMinesAfter.setVisibility(View.GONE);
				mBtnAlarmLater.setVisibility(View.VISIBLE);
			}
		} else {
			mTvMinesAfter.setVisibility(View.GONE);
			mBtnAlarmLater.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alarm_later:
			stopAlarm();
			TimerAlarm tAlarm = new TimerAlarm();
			// 5 × 60 × 1000 = 300000 ms ahead in local time; for example, 23:58 gives Hour 0 and
			// Minute 3.
			Date date = new Date(new Date().getTime() + 1L * 5 * 1 * 60 * 1000);
			tAlarm.Hour = date.getHours();
			tAlarm.Minute = date.getMinutes();
			tAlarm.isAlarm = true;
			// A missing State extra defaults to true, which means sound.
			tAlarm.state = getIntent().getBooleanExtra("State", true);
			ExamApplication.listLaterAlarm.add(tAlarm);
			StringBuilder stringBuilder = new StringBuilder();
			// Serialises every entry as "H:M:isAlarm:state"; the state written is this intent's
			// extra, not the entry's own field.
			for (int index = 0; index < ExamApplication.listLaterAlarm.size(); index++) {
				stringBuilder.append(ExamApplication.listLaterAlarm.get(index).Hour + ":" + ExamApplication.listLaterAlarm.get(index).Minute + ":"
				        + ExamApplication.listLaterAlarm.get(index).isAlarm + ":" + getIntent().getBooleanExtra("State", true) + ",");
			}
			String StringExtraLater = stringBuilder.toString();
			// The list holds at least the entry just added, so the string ends with a comma that
			// is safe to trim.
			StringExtraLater = stringBuilder.toString().substring(0, StringExtraLater.length() - 1);
			MySharedPreferences.getMySharedPreferences(AlarmWelecome.this).setValue("alarmlater", StringExtraLater);
			IsLaterBtn = true;
			// True makes setNotify show the snooze time and store tAlarm through settAlarm, which
			// TvAlarmTime and the handler read later.
			setNotify(AlarmWelecome.this, tAlarm, true);
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			break;
		case R.id.btn_do_papers:
			stopAlarm();
			// When ExamApplication.JHomeLive is set, the screen only closes and opens nothing.
			if (!ExamApplication.JHomeLive) {
				if (ExamApplication.getLogined()) {
					Intent intent = new Intent();
					intent.setClassName(this, "com.solvito.newer.tiku.test_activity.HomeActivity");
					startActivity(intent);
				} else {
					IntentUtil.startLoginPhoneActivity(this);
				}
			}
			// Cancels only if a notification manager was obtained earlier by either class.
			if (AlarmReceiver.mNotificationManager != null)
				AlarmReceiver.mNotificationManager.cancelAll();
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts under id 1, replacing the receiver's alarm notification, and also sets or clears
	 * ExamApplication's pending snooze through isFromBtn.
	 */
	public void setNotify(Context context, TimerAlarm tAlarm, boolean isFromBtn) {
		String ns = Context.NOTIFICATION_SERVICE;
		if (AlarmReceiver.mNotificationManager == null) {
			AlarmReceiver.mNotificationManager = (NotificationManager) context.getSystemService(ns);
		}
		AlarmReceiver.mNotificationManager.cancelAll();
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = context.getResources().getString(R.string.app_name);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = Notification.FLAG_NO_CLEAR;
		CharSequence contentTitle = context.getResources().getString(R.string.app_name);
		CharSequence contentText;
		if (isFromBtn) {
			contentText = "将在" + getAlarmFormat(tAlarm.Hour) + ":" + getAlarmFormat(tAlarm.Minute) + " 再次提醒您";
			ExamApplication.settAlarm(tAlarm);
		} else {
			contentText = "亲，再不学习就老了！";
			ExamApplication.settAlarm(null);
		}
		Intent notificationIntent = new Intent(context, AlarmWelecome.class);
		notificationIntent.putExtra("Hour", tAlarm.Hour);
		notificationIntent.putExtra("Minute", tAlarm.Minute);
		notificationIntent.putExtra("State", tAlarm.state);
		notificationIntent.putExtra("isFromNotify", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		AlarmReceiver.mNotificationManager.notify(1, notification);
	}

	/**
	 * Zero-pads single digits: 7 gives "07", 12 stays "12".
	 */
	private String getAlarmFormat(int Hour) {
		return Hour < 10 ? "0" + Hour : Hour + "";
	}

	public void stopAlarm() {
		// Vibration is cancelled whenever the device has a vibrator; the player is released and
		// nulled only if it is playing.
		if (ExamApplication.mVibrator.hasVibrator())
			ExamApplication.mVibrator.cancel();
		if (ExamApplication.mediaPlayer!=null&&ExamApplication.mediaPlayer.isPlaying()) {
			ExamApplication.mediaPlayer.stop();
			ExamApplication.mediaPlayer.release();
			ExamApplication.mediaPlayer = null;
		}
	}

	/**
	 * Pairs with onResume by releasing the wake lock and restoring the keyguard.
	 */
	protected void onPause() {
		super.onPause();
		if (wakeLock != null)
			wakeLock.release();
		if (keyguardLock != null)
			keyguardLock.reenableKeyguard();
	};

	@Override
	public void onBackPressed() {
		stopAlarm();
	}

	@Override
	protected void onStop() {
		// Stops the alarm on stop only when ExamApplication.HomeKeyState is set; onDestroy clears
		// that flag.
		if (ExamApplication.HomeKeyState) {
			stopAlarm();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!IsLaterBtn)
			ExamApplication.settAlarm(null);
		stopAlarm();
		// Ends the tick loop after the thread's current sleep.
		bAlarm = false;
		ExamApplication.HomeKeyState = false;
		unregisterHomeKeyReceiver(this);
	}

}
