package com.solvito.newer.tiku;

import static org.junit.Assert.*;
import static com.solvito.AppTest.app;
import static com.solvito.AppTest.idle;
import static com.solvito.AppTest.open;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;

import cn.jpush.android.api.JPushInterface;

/** What a user does on the screens of the start, account, Home, Mine, Find and settings jobs. */
public final class UserSteps {
	private UserSteps() {
	}

	/** The screen the app started last must be of class c; it is opened with the app's intent. */
	public static <T extends Activity> T follow(Class<T> c) {
		// Builds a new instance of the screen with the same intent and extras.
		return open(c, started(c));
	}

	/** The latest intent the app started (taken off the list), which must be for class c (null: any). */
	public static Intent started(Class<?> c) {
		// Each call takes the intent it returns off the list.
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertNotNull("nothing started, expected " + (c == null ? "an intent" : c.getSimpleName()), i);
		if (c != null)
			assertEquals(c.getName(), i.getComponent() == null ? i.toString() : i.getComponent().getClassName());
		return i;
	}

	/** Skips the started intents, latest first, until one of class c (the app may start several at once). */
	public static Intent startedSome(Class<?> c) {
		// Every intent passed over before the match is dropped too.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
				return i;
		fail(c.getSimpleName() + " not started");
		// fail always throws; this return only satisfies the method's type.
		return null;
	}

	/** The seeded user logged in, on Home with the user's subjects loaded. */
	public static ActivityController<HomeActivity> home() throws Exception {
		AppTest.login();
		// Drops the intents started by login, so started() sees only what Home starts.
		shadowOf(app()).clearNextStartedActivities();
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		// The title shows the seeded subject once the user's subjects have loaded.
		waitText(c.get().getTitleView(), "税法一");
		return c;
	}

	/** Waits until the view's text is the given one. */
	public static void waitText(final TextView v, final String text) throws Exception {
		try {
			AppTest.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(v.getText().toString());
				}
			});
		} catch (AssertionError e) {
			assertEquals(text, v.getText().toString());
		}
	}

	public static void waitToast(final String text) throws Exception {
		try {
			AppTest.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return text.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Waits for the list's rows (at least n). */
	public static void waitRows(final ListView lv, final int n) throws Exception {
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() >= n;
			}
		});
	}

	/** Taps a row of the list (id) once it is there. */
	public static void tapRow(Activity a, int id, int position) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		// Rows 0 to position must exist, which is position + 1 rows.
		waitRows(lv, position + 1);
		// A fresh row view built by the adapter, not the one on screen.
		View row = lv.getAdapter().getView(position, null, lv);
		// A row with its own listener takes the tap itself. Other rows go through the list's item
		// click, with the id equal to the position.
		if (row.hasOnClickListeners())
			row.performClick();
		else
			lv.performItemClick(row, position, position);
		idle();
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The message dialog (DialogUtils) on screen, once it is shown. */
	public static Dialog messageDialog() throws Exception {
		final Dialog[] d = new Dialog[1];
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<Dialog> l = ShadowDialog.getShownDialogs();
				// Searched newest first, so a dialog shown later wins.
				for (int i = l.size() - 1; i >= 0 && d[0] == null; i--)
					if (l.get(i).isShowing() && l.get(i).findViewById(R.id.tv_dialog_msg) != null)
						d[0] = l.get(i);
				return d[0] != null;
			}
		});
		return d[0];
	}

	/** The text of a view (id) in row of a list. */
	public static String cell(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** The push tags set so far, as the JPush stand-in answers a call that changes nothing. */
	@SuppressWarnings("unchecked")
	public static Set<String> pushTags() {
		final Set<String>[] tags = new Set[1];
		// Runs any pending tag change before asking.
		idle();
		// A null alias and null tags change nothing; the callback hands back the current tags.
		JPushInterface.setAliasAndTags(app(), null, null, (code, alias, t) -> tags[0] = t);
		// Lets the callback run before tags[0] is read.
		idle();
		return tags[0];
	}

	public static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The server's reply to a GET, as the app sends it (with the user's token). */
	public static JSONObject get(int url, Object... args) throws Exception {
		// url is a string resource id, filled in with args by String.format.
		return new JSONObject(new HttpDownload(String.format(app().getString(url), args)).getContent());
	}
}
