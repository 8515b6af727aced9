/*
 * Hands JPush intents straight to JpushReceiver.onReceive and checks the outcome. A received
 * notification raises the badge, broadcasts a count refresh and updates the notice list, or shows
 * a live reminder over the screen in front. An opened notification starts the activity chosen by
 * PushType, or the login screen before login. ExamApplication's static flags outlive a test, so
 * they are reset before each one. push builds the same extras for every type, so tests vary only
 * the action, type and ID.
 */
package com.solvito.tiku.activity;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.CouponAcitvity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.LuckyEventActivity;
import com.solvito.newer.tiku.test_activity.NotificationInfoActivity;
import com.solvito.newer.tiku.test_activity.NotificationMessageActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.AppNotice;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.live.LiveRemindDialog;
import com.solvito.tiku.util.HttpUtil;

/** Push: a received notification counts the badge, refreshes the notice count and list, or announces a live; an opened one routes by PushType. */
public class JpushTest extends AppTest {
	@Before
	public void freshProcess() {
		ExamApplication.JHomeLive = false; // Home is not open
		ExamApplication.UserInPlay = false;
	}

	/** A push as the JPush service delivers it to the receiver. */
	static void push(String action, int pushType, int infoId) throws Exception {
		// ExtraInfo is stored as a JSON string inside the outer object, which is itself passed as
		// a string in EXTRA_EXTRA. LuckyUrl ends with infoId, so a lottery push with ID 5 points
		// to /lucky/5.
		JSONObject extra = new JSONObject().put("ExtraInfo", new JSONObject().put("PushType", pushType).put("PushInfoId", infoId)
				.put("LuckyUrl", "http://api.tiku.example/web/lucky/" + infoId)
				.put("WebcastCourse", new JSONObject().put("ShortSlogan", "税法一串讲").put("Number", "88001").put("Domain", "live.example")
						.put("Joinpwd", "").put("IsDefauleShowVideo", 1).put("VodLive", 0)).toString());
		Intent i = new Intent(action).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, extra.toString());
		// Calls the receiver directly, and idle then runs whatever work it posted.
		new JpushReceiver().onReceive(app(), i);
		idle();
	}

	/** The back office publishes a notice (its push follows); returns the notice's ID. */
	static int published(String title) throws Exception {
		// Posts the notice to the test server's AddNotice endpoint and reads ID from the JSON
		// reply, so the push can carry that ID.
		return new JSONObject(HttpUtil.post("http://api.tiku.example/api/Push/AddNotice", form("Title", title, "Summary", title, "Content", title)))
				.getInt("ID");
	}

	/**
	 * Makes the activity manager report one running task with HomeActivity on top.
	 */
	static void appInFront() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), HomeActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	/**
	 * Keeps the badge_count of the last BADGE_COUNT_UPDATE broadcast recorded, or -1 if none was
	 * sent.
	 */
	static int badge() {
		int n = -1;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
				n = i.getIntExtra("badge_count", -1);
		return n;
	}

	@Test
	public void receivedNotificationCountsTheBadge() throws Exception {
		home(); // the user's two unread notices are counted
		assertEquals(2, ExamApplication.getNOtifyNumber());
		// Cleared so that badge and the loop below see only what the push sent.
		shadowOf(app()).clearBroadcastIntents();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 6, 0);
		// Two unread notices plus the pushed one make 3.
		assertEquals(3, badge());
		boolean told = false;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			told |= "JpushNumberReceiver".equals(i.getAction());
		assertTrue(told);
	}

	@Test
	public void liveStartShowsTheReminderOnTheOpenScreen() throws Exception {
		home();
		appInFront();
		ExamApplication.UserInPlay = true; // watching a live: no reminder
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 10, 0);
		// While UserInPlay is true, no live reminder may be the latest dialog.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LiveRemindDialog);
		ExamApplication.UserInPlay = false;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 10, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LiveRemindDialog);
		// The message embeds ShortSlogan from the push extras.
		assertEquals("直播 《税法一串讲》 已经开始", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
		d.findViewById(R.id.btn_positive).performClick();
		Intent live = started(PlayerLiveActivity.class);
		assertEquals("88001", ((LivePlayInfo) live.getSerializableExtra("liveinfo")).getNumber());
	}

	@Test
	public void openedNotificationRoutesByPushType() throws Exception {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, 2); // not logged in yet
		// Before login, an opened notice starts only the login screen.
		started(LoginPhoneActivity.class);
		assertNull(shadowOf(app()).getNextStartedActivity());

		login();
		// Drops the activities started during login, so later checks see only those started by the
		// pushes.
		shadowOf(app()).clearNextStartedActivities();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, 2); // a notice
		assertEquals(2, ((AppNotice) started(NotificationInfoActivity.class).getSerializableExtra("msg")).ID);
		started(HomeActivity.class); // beneath it
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 8, 0); // the red-packet page
		started(CouponAcitvity.class);
		started(HomeActivity.class);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 11, 0); // the live list: Home on its live tab
		HomeActivity home = open(HomeActivity.class, started(HomeActivity.class));
		assertNull(shadowOf(app()).getNextStartedActivity());
		// Type 11 starts only Home, which opens on page 1.
		assertEquals(1, home.currentPage);
		assertFalse(home.findViewById(R.id.sliding_layout).isShown()); // the study tab is hidden
	}

	@Test
	public void pushedLotteryOpensItsOwnPage() throws Exception {
		login(); // Find has not been opened: the app knows no lottery link yet
		shadowOf(app()).clearNextStartedActivities();
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, 9, 5);
		LuckyEventActivity lucky = open(LuckyEventActivity.class, started(LuckyEventActivity.class));
		// The lottery page loads the LuckyUrl from the push, not a link learned from Find.
		assertEquals("http://api.tiku.example/web/lucky/5", shadowOf((WebView) lucky.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void receivedNoticeRefreshesTheCountAndTheList() throws Exception {
		HomeActivity h = home().get();
		click(h, R.id.home_it_mine);
		TextView mine = (TextView) h.findViewById(R.id.rl_notice).findViewById(R.id.notify_number);
		waitText(mine, "2");
		// A published notice pushed with type 6 raises the count from 2 to 3, both on the Mine row
		// and on the Mine tab.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 6, published("模考大赛开始报名"));
		waitText(mine, "3");
		waitText((TextView) h.findViewById(R.id.home_it_mine).findViewById(R.id.notify_number), "3");
		click(h, R.id.rl_notice);
		ListView lv = (ListView) follow(NotificationMessageActivity.class).findViewById(R.id.lv_list);
		waitRows(lv, 3);
		// With the list open, a second notice adds a fourth row at the top.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 6, published("新增消费税章节练习"));
		waitRows(lv, 4);
		assertEquals("新增消费税章节练习", ((JSONObject) lv.getAdapter().getItem(0)).optString("Title"));
	}
}
