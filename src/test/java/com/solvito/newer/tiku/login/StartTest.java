/*
 * Tests the launch guide: swiping through its four pages, leaving after the last, and skipping the
 * guide on later starts. After the guide, a logged-in user goes to Home and a logged-out user to
 * login. `dragLeft` makes a swipe from raw touch events, then idles so the pager settles.
 */
package com.solvito.newer.tiku.login;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;

/** Start: the launcher's guide, then login or Home. */
public class StartTest extends AppTest {
	/** A finger drawn from right to left across the pager. */
	static void dragLeft(ViewPager pager) {
		// The swipe starts 10 px from the right edge and makes five moves, each a sixth of the
		// width further left, 20 ms apart. With w = 600 the moves land at x 490, 390, 290, 190 and
		// 90, and the finger lifts at 90 after 120 ms.
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int k = 1; k <= 5; k++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, MotionEvent.ACTION_MOVE, w - 10 - k * w / 6, y, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w - 10 - 5 * w / 6, y, 0));
		// Idling lets the pager finish its settling scroll before the page is read.
		idle();
	}

	@Test
	public void guideLeadsToLoginThenStraightToHome() throws Exception {
		WelcomeDesActivity guide = open(WelcomeDesActivity.class, null);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// Each swipe moves one page while the guide stays open. Pages 1 to 3 are reached by three
		// swipes.
		for (int page = 1; page < 4; page++) {
			dragLeft(pager);
			assertEquals(page, pager.getCurrentItem());
			assertFalse(guide.isFinishing());
		}
		dragLeft(pager); // past the last page
		assertTrue(guide.isFinishing());
		follow(LoginPhoneActivity.class);
		login();
		started(HomeActivity.class);

		// the next start skips the guide: the user is logged in
		WelcomeDesActivity again = open(WelcomeDesActivity.class, null);
		// A logged-in start closes the guide at once and opens Home.
		assertTrue(again.isFinishing());
		started(HomeActivity.class);
	}

	@Test
	public void loggedOutUserSkipsGuideToLogin() throws Exception {
		// The first open is finished and its queued starts are cleared, so `started` sees only
		// what the second open queues.
		open(WelcomeDesActivity.class, null).finish();
		shadowOf(app()).clearNextStartedActivities();
		assertFalse(ExamApplication.getLogined());
		assertTrue(open(WelcomeDesActivity.class, null).isFinishing());
		started(LoginPhoneActivity.class);
	}
}
