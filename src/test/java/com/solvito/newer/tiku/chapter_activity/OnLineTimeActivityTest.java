/*
 * Tests the release-schedule screen reached from the footer of the video chapter page on Home's
 * Study tab. `schedule` taps that footer, checks that the started intent carries type 0, and
 * builds the screen from the same intent. `listed` waits until the list has three rows, then
 * checks the last row is a coming chapter with a date and the first a released one. The second
 * test turns the network off before the screen opens and back on before tapping the retry text.
 */
package com.solvito.newer.tiku.chapter_activity;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;

public class OnLineTimeActivityTest extends AppTest {

	/** The release schedule, opened from the footer of Home's video page. */
	private static OnLineTimeActivity schedule(HomeActivity home) {
		// The footer is the last row of the list's adapter. Tapping it only queues an intent on
		// Home's shadow, so the intent is read back and the screen is built by hand.
		footer(page(home, ChapterVedioFragment.class).mMyListView).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The default of -1 makes a missing extra fail here instead of passing as 0.
		assertEquals(0, intent.getIntExtra("type", -1));
		return Robolectric.buildActivity(OnLineTimeActivity.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void listed(final ListView list) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The rows arrive after a background load, so the count is polled rather than read
				// once.
				return list.getAdapter().getCount() == 3;
			}
		});
		// A null convertView makes the adapter inflate a fresh row, so its texts can be read
		// without laying out the list.
		View last = list.getAdapter().getView(2, null, list);
		assertEquals("第三章 消费税", text(last, R.id.tv_online_name));
		assertEquals("即将上线", text(last, R.id.tv_online_state));
		assertTrue(text(last, R.id.tv_online_date).startsWith("上线时间："));
		assertEquals("已上线", text(list.getAdapter().getView(0, null, list), R.id.tv_online_state));
	}

	@Test
	public void theFooterOpensTheReleaseScheduleOfTheSubject() throws Exception {
		login();
		OnLineTimeActivity screen = schedule(home().get());
		listed((ListView) screen.findViewById(R.id.online_time_list));
		// A successful load leaves the empty view hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.online_time_empty).getVisibility());
	}

	@Test
	public void aFailedLoadOffersARetry() throws Exception {
		login();
		HomeActivity home = home().get();
		// The network goes down only after Home has loaded, so just the schedule's own request
		// fails.
		networkDown();
		OnLineTimeActivity screen = schedule(home);
		final TextView empty = (TextView) screen.findViewById(R.id.online_time_empty);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("加载失败，点击重试", empty.getText().toString());
		networkUp();
		// Clicking the error text loads again; `listed` then waits for the same three rows.
		empty.performClick();
		listed((ListView) screen.findViewById(R.id.online_time_list));
		assertEquals(View.GONE, empty.getVisibility());
	}
}
