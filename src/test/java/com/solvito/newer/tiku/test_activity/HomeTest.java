/*
 * Drives HomeActivity under Robolectric: tab titles, switching subject from the title popup,
 * saving an exam date, the two-press exit, the rating prompt after handed-in papers, the praise
 * gift and the unread badges. Some state changes only on pause and resume, so tests cycle the
 * ActivityController rather than build a new activity, and idleUntil polls until asynchronous
 * loads land. What the screen stored is checked through ExamApplication statics,
 * MySharedPreferences keys and direct server reads with get and HttpUtil.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.alarm.WheelView;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.live.vod.ClassCourseListActivity;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.live.vod.MyLiveInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;

/** Home: tabs, subject switch, exam date, rating prompt and praise gift, badges. */
public class HomeTest extends AppTest {
	/**
	 * Reads the title view's text, which each bottom tab replaces.
	 */
	static String title(HomeActivity h) {
		return h.getTitleView().getText().toString();
	}

	@Test
	public void fourTabs() throws Exception {
		HomeActivity h = home().get();
		assertTrue(h.findViewById(R.id.sliding_layout).isShown());
		// sliding_layout shows only on the study tab; the find tab adds btn_examtime and the mine
		// tab btn_set_up.
		click(h, R.id.home_it_live);
		assertEquals("直播", title(h));
		click(h, R.id.home_it_find);
		assertEquals("发现", title(h));
		assertTrue(h.findViewById(R.id.btn_examtime).isShown());
		assertFalse(h.findViewById(R.id.sliding_layout).isShown());
		click(h, R.id.home_it_mine);
		assertEquals("税务小白", title(h));
		assertTrue(h.findViewById(R.id.btn_set_up).isShown());
		click(h, R.id.home_it_study);
		assertEquals("税法一", title(h));
		assertTrue(h.findViewById(R.id.sliding_layout).isShown());
	}

	@Test
	public void subjectSwitchReloadsMenuAndPurchases() throws Exception {
		final HomeActivity h = home().get();
		// the user buys 税法二 (the payment provider confirms it)
		String no = new JSONObject(HttpUtil.post(app().getString(R.string.url_order_confirm),
				form("SubjectId", "202", "ExamSiteId", "0"))).getString("OrderNo");
		providerPaid(no);
		// Waits until the purchase menu of the current subject (key BuyMenuString201) is stored.
		// buyState must then be false, since that subject was not bought.
		idleUntil(new Callable<Boolean>() { // the purchases of 税法一 are known: none
			public Boolean call() {
				return !"".equals(MySharedPreferences.getMySharedPreferences(h).getValue("BuyMenuString201", ""));
			}
		});
		assertFalse(ExamApplication.buyState);
		final ViewPager menu = (ViewPager) h.findViewById(R.id.viewPager);
		// The old adapter is kept so the wait below can tell when the function menu has been
		// rebuilt for the new subject.
		final Object before = menu.getAdapter();

		h.getTitleView().performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView subjects = (ListView) popup.getContentView().findViewById(R.id.gridView);
		// Item 1 of the popup's subject list is 税法二. performItemClick needs a row view, so one is
		// built from the adapter.
		subjects.performItemClick(subjects.getAdapter().getView(1, null, subjects), 1, 1);
		assertEquals("税法二", title(h));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ExamApplication.buyState && menu.getAdapter() != before;
			}
		});
		// After the switch the subject id is 202, and the preferences key 202:202 holds JSON with
		// SubjectId 202.
		assertEquals(202, ExamApplication.getSubjectID());
		assertTrue(MySharedPreferences.getMySharedPreferences(h).getValue("202:202", "").contains("\"SubjectId\":202"));
		assertEquals(2, menu.getAdapter().getCount()); // 10 functions, 8 a page
	}

	@Test
	public void examDateIsSavedAndFindCountsDown() throws Exception {
		HomeActivity h = home().get();
		click(h, R.id.home_it_find);
		Button examTime = (Button) h.findViewById(R.id.btn_examtime);
		examTime.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Wheel indices start at 0, so month and day go in minus one. plusYears turns 29 February
		// into 28 February of the next year, so the wheels always get a valid day.
		LocalDate date = LocalDate.now().plusYears(1);
		((WheelView) d.findViewById(R.id.hour)).setCurrentItem(1); // next year, this month and day
		((WheelView) d.findViewById(R.id.mins)).setCurrentItem(date.getMonthValue() - 1);
		((WheelView) d.findViewById(R.id.seconds)).setCurrentItem(date.getDayOfMonth() - 1);
		d.findViewById(R.id.btn_positive).performClick();
		waitToast("提交成功");
		assertFalse(d.isShowing());
		assertEquals(date.toString(), get(R.string.url_getExamTime).getString("ExamDate"));
		// The countdown pads days to three digits: 365 days shows as 距考试倒计时365天, and 7 would show
		// as 007.
		String days = String.format("%03d", ChronoUnit.DAYS.between(LocalDate.now(), date));
		assertEquals("距考试倒计时" + days + "天", examTime.getText().toString());
		// The date is also saved in preferences under ExamTime_ plus the subject parent.
		assertEquals(date.toString(),
				MySharedPreferences.getMySharedPreferences(h).getValue("ExamTime_" + VersionConfig.getSubjectParent(), ""));
	}

	@Test
	public void backOnceOnlyWarnsTwiceCloses() throws Exception {
		HomeActivity h = home().get();
		// A first back press only toasts and keeps Home open; the second finishes it.
		h.onBackPressed();
		waitToast("再按一次退出程序");
		assertFalse(h.isFinishing());
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	@Test
	public void ratingPromptAfterPapersSendsTheUserToTheMarket() throws Exception {
		login();
		// The counter key is the user id followed by CountIncrease. It is preset before Home is
		// built, so the activity starts with five handed-in papers.
		String counter = ExamApplication.getAccountInfo().userId + "CountIncrease";
		MySharedPreferences.getMySharedPreferences(app()).setIntValue(counter, 5); // papers handed in
		final ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// Clears earlier starts so that started(null) later returns the market intent.
		shadowOf(app()).clearNextStartedActivities();
		final Dialog[] prompt = new Dialog[1];
		idleUntil(new Callable<Boolean>() { // the user comes back to Home once the server answered
			public Boolean call() throws Exception {
				// Each poll cycles pause and resume, then looks for a shown message dialog.
				c.pause().resume();
				prompt[0] = openMessage();
				return prompt[0] != null;
			}
		});
		assertEquals("给个好评：)", text(prompt[0], R.id.btn_dialog_right));
		prompt[0].findViewById(R.id.btn_dialog_right).performClick();
		Intent market = started(null);
		// Accepting opens the app's market page and resets the counter to 0. The server then
		// reports IsPraise 1 for this user.
		assertEquals("market://details?id=com.solvito.shuiwu", market.getDataString());
		assertEquals(0, MySharedPreferences.getMySharedPreferences(app()).getIntValue(counter, -1));
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return get(R.string.url_user_praise, ExamApplication.getAccountInfo().userId).getInt("IsPraise") == 1;
			}
		});
	}

	/**
	 * Walks the shown dialogs from newest to oldest and returns the first one still showing that
	 * has tv_dialog_msg, or null. Dismissed dialogs are skipped.
	 */
	static Dialog openMessage() {
		List<Dialog> l = ShadowDialog.getShownDialogs();
		for (int i = l.size() - 1; i >= 0; i--)
			if (l.get(i).isShowing() && l.get(i).findViewById(R.id.tv_dialog_msg) != null)
				return l.get(i);
		return null;
	}

	@Test
	public void praiseGiftIsGivenAfterAPraiseNotAfterAQuickReturn() throws Exception {
		final ActivityController<HomeActivity> c = home();
		final HomeActivity h = c.get();
		// Waits for the left title button, whose click opens the 好评有礼 dialog.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return h.getbtn_left().getVisibility() == View.VISIBLE;
			}
		});
		h.getbtn_left().performClick();
		Dialog d = messageDialog();
		assertEquals("好评有礼", text(d, R.id.tv_dialog_title));
		d.findViewById(R.id.btn_dialog_right).performClick(); // 必须好评
		assertEquals(Intent.ACTION_VIEW, started(null).getAction());
		c.pause().resume(); // back at once: no praise written
		d = messageDialog();
		assertEquals("好评未完成", text(d, R.id.tv_dialog_title));
		// Returning at once gives 好评未完成, and the thumb-praise flag stays false.
		assertFalse(ExamApplication.getThumbPiase());
		d.findViewById(R.id.btn_dialog_left).performClick(); // 再试一次
		assertEquals(Intent.ACTION_VIEW, started(null).getAction());
		// mPariseTime is shifted back by reflection by 11000 ms, as if the user had spent 11 s in
		// the market. The next resume then grants the gift where the immediate return did not.
		Field t = HomeActivity.class.getDeclaredField("mPariseTime");
		t.setAccessible(true);
		t.setLong(h, t.getLong(h) - 11000); // the user stays 11 s in the market
		c.pause().resume();
		d = messageDialog();
		assertEquals("领取成功", text(d, R.id.tv_dialog_title));
		assertTrue(ExamApplication.getThumbPiase());
		// Waits until the server's PraisePay answer reads 奖品已领取, proving the gift was recorded.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "奖品已领取".equals(get(R.string.url_PraisePay).getString("Msg"));
			}
		});
		d.findViewById(R.id.btn_dialog_left).performClick(); // 打开礼包: the VIP course of the prize
		Intent course = started(ClassCourseListActivity.class); // the latest first
		// The course start carries MyLiveInfo with course id 401, and a LiveVodMainActivity start
		// is expected after it.
		assertEquals("401", ((MyLiveInfo) course.getSerializableExtra("MyLiveInfo")).getCourseId());
		started(LiveVodMainActivity.class);
	}

	@Test
	public void noticeAndMessageBadges() throws Exception {
		final ActivityController<HomeActivity> c = home();
		HomeActivity h = c.get();
		// Badge on the mine tab item. It is waited on as 2, while the mine page's own notice badge
		// and message badge are read separately.
		final TextView notify = (TextView) h.findViewById(R.id.home_it_mine).findViewById(R.id.notify_number);
		waitText(notify, "2"); // two notices unread
		assertEquals(View.VISIBLE, notify.getVisibility());
		click(h, R.id.home_it_mine);
		final TextView mineNotify = (TextView) h.findViewById(R.id.rl_notice).findViewById(R.id.notify_number);
		waitText(mineNotify, "2");
		assertEquals(View.VISIBLE, h.findViewById(R.id.rl_news).findViewById(R.id.msg_number).getVisibility());
		// one notice is read
		click(h, R.id.rl_notice);
		NotificationMessageActivity notices = follow(NotificationMessageActivity.class);
		final ListView lv = (ListView) notices.findViewById(R.id.lv_list);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		// Opening notice 0 marks it read.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		follow(NotificationInfoActivity.class);
		// A full stop, restart and resume cycle makes Home recount, so the badge drops from 2 to
		// 1. It is asserted right after the cycle, with no wait.
		c.pause().stop().restart().resume();
		assertEquals("1", notify.getText().toString());
	}
}
