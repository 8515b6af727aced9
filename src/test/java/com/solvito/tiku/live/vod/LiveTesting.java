package com.solvito.tiku.live.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.AppTest;
import com.solvito.newer.tiku.live_fragment.TodayLiveFrament;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;

/** What the live and VIP course tests share: reaching their screens as the program does, and asking the API stand-in. */
public final class LiveTesting {
	/**
	 * Every get and post path is appended to this base.
	 */
	public static final String API = "http://api.tiku.example/api/";

	private LiveTesting() {
	}

	/** Home's 直播 tab once today's list is on screen; returns that list. */
	public static ListView todayList(HomeActivity home) throws Exception {
		home.findViewById(R.id.home_it_live).performClick();
		// A one-element array, because the anonymous Callable can only write to a final local.
		final ListView[] list = new ListView[1];
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Searched again on each poll, as the tab's fragment and its view appear only
				// after the click is handled.
				for (Fragment f : home.getSupportFragmentManager().getFragments())
					if (f instanceof TodayLiveFrament && f.getView() != null)
						list[0] = list(f.getView());
				return list[0] != null && row(list[0], R.id.tv_subject_name, "增值税视同销售行为精讲") != null;
			}
		});
		// Empties the started-activity queue so a later next() finds only what the next click
		// starts.
		while (shadowOf(home).getNextStartedActivity() != null)
			;
		return list[0];
	}

	/** The room of today's live class 301, entered from Home's list as a user does. */
	public static Intent liveRoomIntent() throws Exception {
		AppTest.login();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		row(todayList(home), R.id.tv_subject_name, "增值税视同销售行为精讲").performClick();
		return next(home, com.solvito.newer.tiku.live_activity.PlayerLiveActivity.class);
	}

	/** The sessions screen of a course, opened as MyLiveFragment opens it. */
	public static Intent sessionsIntent(String courseId, String name) {
		MyLiveInfo info = new MyLiveInfo();
		info.setCourseId(courseId);
		info.setCurseName(name);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ClassCourseListActivity.class);
		intent.putExtra("MyLiveInfo", info);
		intent.putExtra("currentTag", 0);
		return intent;
	}

	/** Opens the replay list (回放列表) of a sessions screen and returns it once it holds the given session. */
	public static ListView replays(ClassCourseListActivity sessions, String section) throws Exception {
		sessions.findViewById(R.id.btn_near_live).performClick();
		// The replay list is fragment 1 once btn_near_live is clicked.
		return fragmentList(sessions, 1, R.id.Teacher_Section, section);
	}

	/** The list of the index-th fragment of an activity, once a row shows the given text. */
	public static ListView fragmentList(final android.support.v4.app.FragmentActivity a, final int index, final int textId, final String text)
			throws Exception {
		final ListView[] list = new ListView[1];
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<Fragment> fs = a.getSupportFragmentManager().getFragments();
				// The size and view checks cover a fragment not yet added or not yet laid out.
				if (fs.size() > index && fs.get(index).getView() != null)
					list[0] = list(fs.get(index).getView());
				return list[0] != null && row(list[0], textId, text) != null;
			}
		});
		return list[0];
	}

	/** The replay 备考规划与应试技巧 of the free course 403 (bought first), started from its replay list. */
	public static Intent replayIntent() throws Exception {
		AppTest.login();
		order(403);
		ClassCourseListActivity sessions = Robolectric.buildActivity(ClassCourseListActivity.class, sessionsIntent("403", "税务师备考公开课")).setup()
				.get();
		row(replays(sessions, "备考规划"), R.id.Teacher_Section, "备考规划", R.id.re_main).performClick();
		// The player starts only after background work, hence nextStarted rather than next.
		return nextStarted(sessions, PlayerSingleVodActivity.class);
	}

	public static ListView list(View root) {
		return (ListView) root.findViewById(android.R.id.list);
	}

	/** The row whose view textId contains text (scrolled to if off screen), or null. */
	public static View row(ListView list, int textId, String text) {
		// p = -1 checks the rows already on screen without scrolling; then each position is
		// selected and the looper idled so that row is laid out. An empty list gets only that
		// first pass and gives null.
		for (int p = -1; p < list.getCount(); p++) {
			if (p >= 0) {
				list.setSelection(p);
				shadowOf(Looper.getMainLooper()).idle();
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				// Matching is by contains, so the first row whose text includes the given text
				// wins, e.g. "备考规划" finds the longer session title. The textId view must be a
				// TextView.
				TextView t = (TextView) list.getChildAt(i).findViewById(textId);
				if (t != null && t.getText().toString().contains(text))
					return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The view viewId in the row whose view textId contains text. */
	public static View row(ListView list, int textId, String text, int viewId) {
		View row = row(list, textId, text);
		// Fails with the text sought instead of returning null.
		assertNotNull("no row " + text, row);
		return row.findViewById(viewId);
	}

	/** The activity started last of class to (screens started before it, e.g. Home after login, are skipped). */
	public static Intent next(Activity from, Class<?> to) {
		// Idle first so that startActivity calls queued by a click have run.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = started(from, to);
		assertNotNull("nothing started: " + to.getSimpleName(), intent);
		return intent;
	}

	/** Like next, but waits for an activity started after background work (10 s at most). */
	public static Intent nextStarted(final Activity from, final Class<?> to) throws Exception {
		final Intent[] intent = new Intent[1];
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				intent[0] = started(from, to);
				return intent[0] != null;
			}
		});
		return intent[0];
	}

	private static Intent started(Activity from, Class<?> to) {
		Intent intent;
		// Each intent read here is removed, matching or not, so a later call cannot find those
		// passed over.
		while ((intent = shadowOf(from).getNextStartedActivity()) != null)
			if (to.getName().equals(intent.getComponent().getClassName()))
				return intent;
		return null;
	}

	/** Text of the latest toast, plain (MyToast) or in the app's own box (CustomToast). */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		// The app's own toast box holds its text in tv_toast; a plain toast has no such view.
		TextView box = t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.tv_toast);
		return box != null ? box.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** A GET to the API stand-in as the logged-in app. */
	public static JSONObject get(String path) throws Exception {
		return new JSONObject(new HttpDownload(API + path).getContent());
	}

	/** A POST to the API stand-in as the logged-in app: keys and values alternate. */
	public static JSONObject post(String path, String... keyValues) throws Exception {
		return new JSONObject(HttpUtil.post(API + path, AppTest.form(keyValues)));
	}

	/** Orders a VIP course; returns the order number (a free course is bought at once). */
	public static String order(int courseId) throws Exception {
		JSONObject order = post("Webcast/OrderConfirm", "WebcastCourseId", "" + courseId);
		// MsgCode must be 1; on failure the whole reply is shown.
		assertEquals(order.toString(), 1, order.optInt("MsgCode"));
		return order.getString("OrderNo");
	}

	/** The item of a JSON list whose field equals value. */
	public static JSONObject item(JSONArray items, String field, String value) throws Exception {
		for (int i = 0; i < items.length(); i++)
			if (value.equals(items.getJSONObject(i).optString(field)))
				return items.getJSONObject(i);
		// Null when no item matches.
		return null;
	}
}
