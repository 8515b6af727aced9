/*
 * Tests today's live classes on Home's live tab. It covers booking and cancelling a free class, a
 * full class, a finished class, entering a class on air, and buying a paid one. Before each test,
 * the setup logs in, builds Home and gets the today list from `LiveTesting`; rows are found by
 * their title text. What the server holds is read back by fetching the course list and picking the
 * class by CourseID. `idleUntilBooked` polls that state because booking requests finish in the
 * background.
 */
package com.solvito.newer.tiku.live_fragment;

import static com.solvito.tiku.live.vod.LiveTesting.get;
import static com.solvito.tiku.live.vod.LiveTesting.item;
import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.row;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.solvito.AppTest;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.live.vod.LiveCourseDetailDialog;
import com.solvito.tiku.live.vod.LiveTesting;

/** Today's live classes on Home's 直播 tab (TodayLiveFrament) against the API stand-in's five classes. */
public class TodayLiveTest extends AppTest {
	/**
	 * Both fields are set fresh before each test.
	 */
	private HomeActivity home;
	private ListView list;

	@Before
	public void openTodayList() throws Exception {
		login();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		list = LiveTesting.todayList(home);
	}

	private View row(String title) {
		return LiveTesting.row(list, R.id.tv_subject_name, title);
	}

	/** The class as the server now describes it to this account. */
	private static JSONObject server(int courseId) throws Exception {
		// CourseID is matched as a string, so 302 is looked up as "302".
		return item(get("Zhibo/GetCourseList").getJSONArray("CourseList"), "CourseID", "" + courseId);
	}

	private static void idleUntilBooked(final int courseId, final int booked) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The toast can come before the server has recorded the booking, so the server is
				// polled.
				return server(courseId).getInt("IsBooking") == booked;
			}
		});
	}

	@Test
	public void freeClassIsBookedThenCancelled() throws Exception {
		row("企业所得税扣除项目串讲").performClick();
		assertEquals("预约成功", toast());
		idleUntilBooked(302, 1);
		// BookingNum is checked only once the booking is on the server.
		assertEquals(88, server(302).getInt("BookingNum"));

		// A second tap on the same booked row cancels the booking.
		row("企业所得税扣除项目串讲").performClick();
		assertEquals("预约已取消", toast());
		idleUntilBooked(302, 0);
	}

	@Test
	public void fullClassRefusesBooking() throws Exception {
		// The full badge is shown, the tap is refused with a toast, and the server is never asked
		// to book.
		assertEquals(View.VISIBLE, row("涉税服务实务高频考点").findViewById(R.id.im_order_full).getVisibility());
		row("涉税服务实务高频考点").performClick();
		assertEquals("预约已满", toast());
		assertEquals(0, server(305).getInt("IsBooking"));
	}

	@Test
	public void finishedClassSaysSo() throws Exception {
		row("土地增值税清算要点").performClick();
		assertEquals("直播已结束", toast());
		// A finished class opens no screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void liveClassEntersTheRoom() throws Exception {
		row("增值税视同销售行为精讲").performClick();
		// `next` returns the intent queued for PlayerLiveActivity. The class details travel in it
		// as a serialized "liveinfo".
		Intent intent = next(home, PlayerLiveActivity.class);
		LivePlayInfo info = (LivePlayInfo) intent.getSerializableExtra("liveinfo");
		assertEquals("88120301", info.getNumber());
		final PlayerLiveActivity room = Robolectric.buildActivity(PlayerLiveActivity.class, intent).setup().get();
		// The hand-up button showing marks the room as joined. After that, the chat label counts
		// one person.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return room.findViewById(R.id.iv_handup).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("聊天 (1人)", ((TextView) room.findViewById(R.id.btn_shuati)).getText().toString());
	}

	@Test
	public void unbookedPaidClassIsBoughtInThePurchaseDialog() throws Exception {
		// Only an unbooked paid class shows the buy button. Tapping it opens the purchase dialog
		// with the course id as a string and type 1.
		View buy = row("税务师考前冲刺直播").findViewById(R.id.tv_live_buy);
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		Intent intent = next(home, LiveCourseDetailDialog.class);
		assertEquals("303", intent.getStringExtra("vip_course_id"));
		assertEquals(1, intent.getIntExtra("type", 0));

		// The billing stand-in answers unpaid: the dialog stays and nothing is booked.
		final LiveCourseDetailDialog dialog = Robolectric.buildActivity(LiveCourseDetailDialog.class, intent).setup().get();
		// The price appears only after the dialog has loaded the course, so buying waits for it.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "￥10".equals(((TextView) dialog.findViewById(R.id.tv_course_price)).getText().toString());
			}
		});
		dialog.findViewById(R.id.tv_course_buy).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "支付失败".equals(toast());
			}
		});
		// A failed payment leaves the dialog open and the class unbooked.
		assertFalse(dialog.isFinishing());
		assertEquals(0, server(303).getInt("IsBooking"));

		// This test's own call makes Alipay answer paid; the provider then notifies the server.
		PayTask.nextResultStatus = "9000";
		dialog.findViewById(R.id.tv_course_buy).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// The order number is the dialog's private `outNo` field, read by reflection.
		providerPaid((String) ReflectionHelpers.getField(dialog, "outNo"));
		// Home gets the dialog's result by hand, as it would on return. It then books the class
		// and shows "预约成功~".
		shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals("预约成功~", toast());
		// The buy button disappears once the refreshed list shows the class as booked.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row("税务师考前冲刺直播").findViewById(R.id.tv_live_buy).getVisibility() == View.GONE;
			}
		});
		assertEquals(1, server(303).getInt("IsBooking"));
	}
}
