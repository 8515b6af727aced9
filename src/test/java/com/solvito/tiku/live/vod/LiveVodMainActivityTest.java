/*
 * Exercises the VIP hall's two tabs: all courses in fragment 0 and the user's courses in fragment
 * 1, each waited for with fragmentList. Clicks are judged by the intent started, its serialized
 * extras, toasts and dialogs. The title button does different things depending on which tab is
 * showing.
 */
package com.solvito.tiku.live.vod;

import static com.solvito.tiku.live.vod.LiveTesting.fragmentList;
import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.order;
import static com.solvito.tiku.live.vod.LiveTesting.row;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** The VIP hall: all courses, my courses, search and the title button. */
public class LiveVodMainActivityTest extends AppTest {
	private LiveVodMainActivity open() throws Exception {
		login();
		return Robolectric.buildActivity(LiveVodMainActivity.class).setup().get();
	}

	private ListView mine(LiveVodMainActivity hall, String course) throws Exception {
		// Switches to the my-courses tab and waits for the course row, then drains every activity
		// started so far so later getNextStartedActivity checks see only new starts.
		hall.findViewById(R.id.btn_near_live).performClick();
		ListView mine = fragmentList(hall, 1, R.id.my_live_vod_name, course);
		while (shadowOf(hall).getNextStartedActivity() != null)
			;
		return mine;
	}

	@Test
	public void allCoursesFitOnePage() throws Exception {
		LiveVodMainActivity hall = open();
		ListView all = fragmentList(hall, 0, R.id.live_vod_name, "税务师备考公开课");
		assertNotNull(row(all, R.id.live_vod_name, "税法一VIP精品班"));
		assertNotNull(row(all, R.id.live_vod_name, "税法二VIP冲刺班"));
		// Three courses of three: no page left to pull up for.
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) hall.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		row(all, R.id.live_vod_name, "税法一VIP精品班", R.id.re_main).performClick();
		// The detail receives the clicked course as a serialized AllLiveVodInfo; 税法一VIP精品班 is 401.
		AllLiveVodInfo info = (AllLiveVodInfo) next(hall, LiveCourseDetailActivity.class).getSerializableExtra("AllLiveVodInfo");
		assertEquals("401", info.getWebcastCourseId());
	}

	@Test
	public void myCourseOpensItsSessions() throws Exception {
		LiveVodMainActivity hall = open();
		order(403);
		row(mine(hall, "税务师备考公开课"), R.id.my_live_vod_name, "税务师备考公开课", R.id.re_my_live_main).performClick();
		Intent intent = next(hall, ClassCourseListActivity.class);
		assertEquals("403", ((MyLiveInfo) intent.getSerializableExtra("MyLiveInfo")).getCourseId());
		// currentTag must be 0, the value sessionsIntent also sends; the -1 default would reveal a
		// missing extra.
		assertEquals(0, intent.getIntExtra("currentTag", -1));
	}

	@Test
	public void expiredCourseIsRefused() throws Exception {
		LiveVodMainActivity hall = open();
		// This course is on the user's list without any order in this test, and clicking it shows
		// 课程已过期 and starts nothing.
		row(mine(hall, "税法二VIP冲刺班"), R.id.my_live_vod_name, "税法二VIP冲刺班", R.id.re_my_live_main).performClick();
		assertEquals("课程已过期", toast());
		assertNull(shadowOf(hall).getNextStartedActivity());
	}

	@Test
	public void searchFindsCoursesByTeacher() throws Exception {
		LiveVodMainActivity hall = open();
		mine(hall, "税法二VIP冲刺班");
		hall.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.re_search).performClick();
		final Dialog search = ShadowDialog.getLatestDialog();
		// An empty search is refused with a toast asking for a course or teacher name.
		search.findViewById(R.id.tv_search).performClick();
		assertEquals("请输入课程名或老师名", toast());

		((EditText) search.findViewById(R.id.et_search)).setText("王芳");
		search.findViewById(R.id.tv_search).performClick();
		// Results appear in a list inside the search dialog, filled after background work.
		final ListView found = LiveTesting.list(search.getWindow().getDecorView());
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(found, R.id.live_vod_name, "税法二VIP冲刺班") != null;
			}
		});
		assertNotNull(row(found, R.id.live_vod_name, "税法一VIP精品班"));
		assertNull(row(found, R.id.live_vod_name, "税务师备考公开课"));
	}

	@Test
	public void titleButtonSharesAllThenOpensDownloadsOfMine() throws Exception {
		LiveVodMainActivity hall = open();
		// On the all-courses tab the title button opens a share dialog.
		hall.getbtn_right().performClick();
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(share.isShowing());
		share.dismiss();

		mine(hall, "税法二VIP冲刺班");
		// On the my-courses tab the same button opens the download folders instead.
		hall.getbtn_right().performClick();
		next(hall, LiveFloderActivity.class);
	}
}
