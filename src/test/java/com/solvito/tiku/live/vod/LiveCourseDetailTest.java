/*
 * Takes a VIP course from the hall's all-courses list to its detail screen and buys it. The free
 * course 403 is bought on one click, and its success dialog leads on to the sessions screen. The
 * paid course 401 goes to the pay choice. There a failed payment leaves the order open to be
 * cancelled, and an accepted one returns RESULT_OK to the detail. Each path is confirmed both on
 * screen and by asking the API through LiveTesting.get and post.
 */
package com.solvito.tiku.live.vod;

import static com.solvito.tiku.live.vod.LiveTesting.fragmentList;
import static com.solvito.tiku.live.vod.LiveTesting.get;
import static com.solvito.tiku.live.vod.LiveTesting.item;
import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.nextStarted;
import static com.solvito.tiku.live.vod.LiveTesting.order;
import static com.solvito.tiku.live.vod.LiveTesting.post;
import static com.solvito.tiku.live.vod.LiveTesting.row;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** A VIP course's detail (intro, sessions, teachers) and buying it: free at once, paid through the pay choice. */
public class LiveCourseDetailTest extends AppTest {
	/** The detail of a course, opened from the hall's list of all courses. */
	private LiveCourseDetailActivity detail(String course) throws Exception {
		login();
		LiveVodMainActivity hall = Robolectric.buildActivity(LiveVodMainActivity.class).setup().get();
		row(fragmentList(hall, 0, R.id.live_vod_name, course), R.id.live_vod_name, course, R.id.re_main).performClick();
		// The detail is built from the intent the hall's click started, then polled until the buy
		// button reads 购买, the unbought state every test starts from.
		final LiveCourseDetailActivity detail = Robolectric.buildActivity(LiveCourseDetailActivity.class, next(hall, LiveCourseDetailActivity.class))
				.setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "购买".equals(buyText(detail));
			}
		});
		return detail;
	}

	private static String buyText(Activity detail) {
		return ((TextView) detail.findViewById(R.id.tv_course_buy)).getText().toString();
	}

	private static void idleUntilBought(final Activity detail) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "已购买".equals(buyText(detail));
			}
		});
	}

	@Test
	public void freeCourseIsBoughtAtOnce() throws Exception {
		LiveCourseDetailActivity detail = detail("税务师备考公开课");
		// Fragment 0 is the intro, a WebView loading the course page; fragments 1 and 2 list
		// sessions and teachers.
		WebView intro = (WebView) detail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.vod_webview);
		assertEquals("http://api.tiku.example/web/course/403", shadowOf(intro).getLastLoadedUrl());
		assertNotNull(row(fragmentList(detail, 1, R.id.Teacher_Section, "备考规划与应试技巧"), R.id.Teacher_Section, "涉税服务实务答题思路"));
		assertNotNull(fragmentList(detail, 2, R.id.TeacherName, "张强"));

		detail.findViewById(R.id.tv_course_buy).performClick();
		idleUntilBought(detail);
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) success.findViewById(R.id.tv_buy_msg)).getText().toString().contains("税务师备考公开课"));
		// The server's own list of the user's courses must now hold 403, so the purchase is
		// checked remotely as well as on screen.
		assertNotNull(item(get("Webcast/GetUserCourseList/1").getJSONArray("WebcastOwnCourseList"), "WebcastCourseId", "403"));

		success.findViewById(R.id.btn_go_live).performClick();
		Intent sessions = next(detail, ClassCourseListActivity.class);
		assertEquals("403", ((MyLiveInfo) sessions.getSerializableExtra("MyLiveInfo")).getCourseId());
		// Going on to the sessions also finishes the detail.
		assertTrue(detail.isFinishing());
	}

	@Test
	public void teachersLeadToTheirEvaluations() throws Exception {
		LiveCourseDetailActivity detail = detail("税务师备考公开课");
		order(403);
		// The evaluation is saved straight through the API so the teacher's list has a known row;
		// MsgCode 1 is the same success code order expects.
		assertEquals(1, post("Webcast/SaveSectionEvaluation", "SectionId", "4031", "TeacherId", "3", "StarNum", "5", "EvaluationContent", "思路清晰")
				.getInt("MsgCode"));
		row(fragmentList(detail, 2, R.id.TeacherName, "张强"), R.id.TeacherName, "张强", R.id.re_main).performClick();
		Intent intent = next(detail, TeacherEvaluationListActivity.class);
		assertEquals("3", intent.getStringExtra("TeacherId"));
		TeacherEvaluationListActivity evaluations = Robolectric.buildActivity(TeacherEvaluationListActivity.class, intent).setup().get();
		final android.widget.ListView list = LiveTesting.list(evaluations.getWindow().getDecorView());
		// Evaluations load after the screen opens, so the test polls for the posted text instead
		// of reading the list once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, R.id.evaluation_content, "思路清晰") != null;
			}
		});
	}

	/** Orders course 401 (1280 元) from its detail; returns the pay choice it leads to. */
	private SecureLivePayChoiceActivity payChoice(LiveCourseDetailActivity detail) throws Exception {
		detail.findViewById(R.id.tv_course_buy).performClick();
		// The pay choice opens after background work, hence nextStarted; money carries the price
		// 1280 with two decimals.
		Intent intent = nextStarted(detail, SecureLivePayChoiceActivity.class);
		assertEquals("1280.00", intent.getStringExtra("money"));
		return Robolectric.buildActivity(SecureLivePayChoiceActivity.class, intent).setup().get();
	}

	@Test
	public void paidCourseStaysUnpaidAndItsOrderIsCancelled() throws Exception {
		LiveCourseDetailActivity detail = detail("税法一VIP精品班");
		final SecureLivePayChoiceActivity pay = payChoice(detail);
		// This test gives PayTask no result status, and the click ends in the 支付失败 toast with the
		// pay screen still open.
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(toast());
			}
		});
		assertFalse(pay.isFinishing());
		assertEquals(0, get("Webcast/GetCourse/401").getJSONObject("Course").getInt("IsBuy"));

		pay.onBackPressed();
		// Back on the unpaid order asks 是否取消订单, and its positive button confirms the cancel.
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否取消订单？", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
		ask.findViewById(R.id.btn_positive).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals("订单取消成功", toast());
		String orderNo = ReflectionHelpers.getField(pay, "outNo");
		// outNo is the pay screen's private order number; cancelling it again through the API
		// answers that it is already cancelled, which shows the app's cancel reached the server.
		assertEquals("订单已取消", post("Webcast/OrderCancel", "OrderNo", orderNo).getString("Msg"));
	}

	@Test
	public void paidCourseIsBoughtWhenThePaymentGoesThrough() throws Exception {
		LiveCourseDetailActivity detail = detail("税法一VIP精品班");
		final SecureLivePayChoiceActivity pay = payChoice(detail);
		// This test's own calls: Alipay answers paid, and the provider notifies the server.
		PayTask.nextResultStatus = "9000";
		// providerPaid needs the order the pay screen created, read from its private outNo before
		// paying.
		providerPaid((String) ReflectionHelpers.getField(pay, "outNo"));
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pay.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// Robolectric matches the result to the request started with pay's intent, which is the
		// intent nextStarted caught, so the detail handles it as after a real return.
		shadowOf(detail).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
		idleUntilBought(detail);
		// After the result the detail reads 已购买 and keeps a dialog showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
