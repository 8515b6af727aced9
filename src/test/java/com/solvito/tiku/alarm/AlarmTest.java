package com.solvito.tiku.alarm;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.util.MySharedPreferences;

/** Study reminder: AlarmReceiver at the set time → AlarmWelecome → snooze or do papers. */
public class AlarmTest extends AppTest {
	@Before
	public void freshProcess() {
		AlarmReceiver.mNotificationManager = null; // kept by the receiver for the life of the process
		ExamApplication.JHomeLive = false; // Home is not open
	}

	/** The app in front (true) or another app (false), as the system reports its top task. */
	static void inFront(boolean front) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = front ? new ComponentName(app(), HomeActivity.class) : new ComponentName("com.android.launcher", "Launcher");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/**
	 * A reminder (vibrating) set for this second in the list given, and the alarm's tick; tried again
	 * should the clock pass to the next second in between. Returns what the receiver started.
	 */
	static Intent tickAtReminder(List<TimerAlarm> list) {
		Intent started = null;
		// At most three tries. A try that posts a notification but starts nothing ends the loop,
		// because the app in front is only notified.
		for (int k = 0; k < 3 && started == null; k++) {
			Calendar now = Calendar.getInstance();
			TimerAlarm t = new TimerAlarm();
			t.Hour = now.get(Calendar.HOUR_OF_DAY);
			t.Minute = now.get(Calendar.MINUTE);
			t.Seconds = now.get(Calendar.SECOND);
			t.isAlarm = true;
			t.state = false;
			// Cleared so the new reminder is the only one in the list.
			list.clear();
			list.add(t);
			new AlarmReceiver().onReceive(app(), new Intent(app(), AlarmReceiver.class));
			idle();
			started = shadowOf(app()).getNextStartedActivity();
			if (started == null && shadowOf(notifications()).size() > 0)
				break; // notified only
		}
		return started;
	}

	static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static String notified() {
		// The reminder notification is looked up by ID 1; null when it was cancelled.
		Notification n = shadowOf(notifications()).getNotification(1);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Minute field only, so it wraps: at 10:57 it gives 2.
	 */
	static int in5Minutes() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 5);
		return c.get(Calendar.MINUTE);
	}

	static boolean vibrating() {
		return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	@Test
	public void reminderRingsThenSnoozesOrLeadsToPapers() throws Exception {
		login();
		shadowOf(app()).clearNextStartedActivities();
		inFront(false);
		Intent ring = tickAtReminder(ExamApplication.listAlarm);
		assertNotNull(ring);
		assertEquals(AlarmWelecome.class.getName(), ring.getComponent().getClassName());
		assertFalse(ring.getBooleanExtra("State", true));
		assertTrue(vibrating());
		assertEquals("亲，再不学习就老了！", notified());

		AlarmWelecome screen = open(AlarmWelecome.class, ring);
		int before = in5Minutes();
		click(screen, R.id.btn_alarm_later);
		assertTrue(screen.isFinishing());
		assertFalse(vibrating());
		TimerAlarm later = ExamApplication.getTimerAlarm();
		assertTrue(later.Minute == before || later.Minute == in5Minutes());
		assertTrue(ExamApplication.listLaterAlarm.contains(later));
		// Saved as "hour:minute:true:false", e.g. "9:35:true:false".
		assertEquals(later.Hour + ":" + later.Minute + ":true:false",
				MySharedPreferences.getMySharedPreferences(app()).getValue("alarmlater", ""));
		assertEquals(String.format("将在%02d:%02d 再次提醒您", later.Hour, later.Minute), notified());

		// the snooze rings once: the user goes to do papers
		ring = tickAtReminder(ExamApplication.listLaterAlarm);
		// A snooze rings once and is then removed from the list.
		assertTrue(ExamApplication.listLaterAlarm.isEmpty());
		screen = open(AlarmWelecome.class, ring);
		click(screen, R.id.btn_do_papers);
		started(HomeActivity.class);
		// Going to the papers cancels the notification and stops the vibration.
		assertNull(notified());
		assertFalse(vibrating());
	}

	@Test
	public void appInFrontIsOnlyNotified() throws Exception {
		inFront(true);
		assertNull(tickAtReminder(ExamApplication.listAlarm));
		assertEquals("亲，再不学习就老了！", notified());
		assertFalse(vibrating());
	}
}
