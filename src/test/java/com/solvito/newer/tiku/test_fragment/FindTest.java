/*
 * Exercises the Find tab of HomeActivity. Each test opens Home through find, clicks a button and
 * follows the activity it starts. It then checks what that screen lists, stores, loads or starts.
 * WebView screens are judged by the last URL their Robolectric shadow recorded. The red-packet
 * test reads the share call out of the served page and invokes the page's JavaScript bridge by
 * reflection. It therefore relies on the page text matching the pattern and on the private field
 * mWebUrl.
 */
package com.solvito.newer.tiku.test_fragment;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_activity.*;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.MySharedPreferences;

/** Find: search, reminders, red-packet page and its share, lucky draw, apps, community. */
public class FindTest extends AppTest {
	/**
	 * Opens Home through the shared home steps, switches to the Find tab and returns the activity
	 * for further clicks.
	 */
	static HomeActivity find() throws Exception {
		HomeActivity h = home().get();
		click(h, R.id.home_it_find);
		return h;
	}

	/**
	 * Returns the URL last passed to the WebView with this id, as the shadow recorded it, without
	 * waiting for any page to render.
	 */
	static String loaded(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void searchFindsQuestions() throws Exception {
		click(find(), R.id.btn_search);
		SearchSubjectActivity search = follow(SearchSubjectActivity.class);
		// An empty search is refused with a toast.
		click(search, R.id.btn_search);
		waitToast("请输入要搜索的内容");
		((EditText) search.findViewById(R.id.et_search)).setText("增值税");
		click(search, R.id.btn_search);
		ListView lv = (ListView) search.findViewById(R.id.lv_list);
		waitRows(lv, 1);
		// Clicking the first result should show a message dialog whose text contains the search
		// word.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(text(messageDialog(), R.id.tv_dialog_msg).contains("增值税"));
	}

	@Test
	public void studyRemindersAreAddedOncePerTime() throws Exception {
		click(find(), R.id.btn_alarm);
		AlarmListActivity alarms = follow(AlarmListActivity.class);
		ListView lv = (ListView) alarms.findViewById(R.id.lv_alarm);
		assertEquals(1, lv.getAdapter().getCount()); // 22:30 by default
		alarms.getbtn_right().performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Confirming 7:15 adds a second reminder, and the stored preference lists each reminder as
		// hour:minute plus two flags, comma-joined in the order added.
		picker.updateTime(7, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("22:30:true:true,7:15:true:true", MySharedPreferences.getMySharedPreferences(alarms).getValue("alarm", ""));
		alarms.getbtn_right().performClick(); // 22:30 again
		picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The picker is confirmed at 22:30, which already has a reminder, so the list stays at two
		// and a toast explains why.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("该时间已有提醒");
		assertEquals(2, lv.getAdapter().getCount());
	}

	@Test
	public void redPacketPageSharesToWeChatOnlyFromItsOwnPage() throws Exception {
		click(find(), R.id.btn_recommend);
		CouponAcitvity coupon = follow(CouponAcitvity.class);
		WebView web = (WebView) coupon.findViewById(R.id.webView_success);
		String page = loaded(coupon, R.id.webView_success);
		// The red-packet page URL ends with the user's phone number.
		assertTrue(page, page.endsWith("/" + PHONE));
		// the page's share button calls the bridge with these arguments
		Matcher m = Pattern.compile("OnAndroidCallback\\((\\d),'([^']*)','([^']*)','([^']*)','([^']*)'\\)").matcher(
				new HttpDownload(page).getContent());
		// Group 1 holds the first integer argument and groups 2 to 5 hold the four strings.
		assertTrue(m.find());
		// The bridge is the object registered under the name CouponAcitvity; its method is looked
		// up on its runtime class.
		Object bridge = shadowOf(web).getJavascriptInterface("CouponAcitvity");
		Method share = bridge.getClass().getMethod("OnAndroidCallback", int.class, String.class, String.class, String.class, String.class);
		share.setAccessible(true);
		web.loadUrl("http://elsewhere.example/"); // a page reached from the red-packet page
		share.invoke(bridge, 0, m.group(2), m.group(3), m.group(4), m.group(5));
		idle();
		java.lang.reflect.Field shared = CouponAcitvity.class.getDeclaredField("mWebUrl");
		shared.setAccessible(true);
		// After a share call made while another URL is loaded, mWebUrl is expected to stay null.
		assertNull("share taken from another page", shared.get(coupon));
		web.loadUrl(page);
		// With its own page loaded, the share goes ahead and ends in the not-installed toast,
		// since the test device has no WeChat.
		share.invoke(bridge, Integer.parseInt(m.group(1)), m.group(2), m.group(3), m.group(4), m.group(5));
		waitToast("您还没有安装微信，无法分享");
	}

	@Test
	public void luckyDrawCommunityAndApps() throws Exception {
		HomeActivity h = find();
		final View lucky = h.findViewById(R.id.btn_lucky);
		idleUntil(new Callable<Boolean>() { // shown when the server offers them
			public Boolean call() {
				return lucky.getVisibility() == View.VISIBLE;
			}
		});
		click(h, R.id.btn_lucky);
		assertEquals("http://api.tiku.example/web/lucky", loaded(follow(LuckyEventActivity.class), R.id.webview));
		// The community button is visible without waiting once the lucky button is.
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_community).getVisibility());
		click(h, R.id.btn_community);
		assertEquals("http://api.tiku.example/web/community", loaded(follow(MicrocommunityActivity.class), R.id.webview));
		click(h, R.id.btn_app_extension);
		AppRecommmedActivity apps = follow(AppRecommmedActivity.class);
		ListView lv = (ListView) apps.findViewById(R.id.lv_list);
		waitRows(lv, 2);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// started(null) takes the next started activity of any class; an app row opens its link
		// with ACTION_VIEW.
		Intent open = started(null);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://api.tiku.example/web/app/1", open.getDataString());
	}
}
