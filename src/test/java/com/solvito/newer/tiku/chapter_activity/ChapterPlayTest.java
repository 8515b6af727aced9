/*
 * Opens courses and handouts from Home's chapter pages and checks the progress sent to the server
 * and shown on return. A watched position is kept in DataOfflinePlayer until a background upload
 * sends it and its row is deleted. Home's bottom bar then shows the last item and its totals, and
 * tapping it reopens the player or viewer on that item. When the upload fails, the position stays
 * kept and goes out with the next one. page, tap, tree and ring come from ChapterPages.
 */
package com.solvito.newer.tiku.chapter_activity;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataOfflinePlayer;
import com.solvito.tiku.chapter.util.OfflinePlayerInfo;
import com.solvito.tiku.http.HttpDownload;

public class ChapterPlayTest extends AppTest {

	/**
	 * This overload reads from a fragment's root view; the next one reads from a screen.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens what the app started last, Home going to the background meanwhile. */
	private static <T extends android.app.Activity> ActivityController<T> open(ActivityController<HomeActivity> home, Class<T> type) {
		// The fragment starts screens through Home, so the intent is taken from Home's shadow.
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Home is paused before the new screen is built and stopped after it, in that order, as
		// when one screen covers another. The later home.restart().resume() then returns Home to
		// the front.
		home.pause();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		home.stop();
		return c;
	}

	/** Watches the course from 0 to the given second, then leaves the player. */
	private static void watch(ActivityController<CCPlayChapterActivity> player, int seconds) {
		((VideoView) player.get().findViewById(R.id.cc_video_view)).seekTo(seconds * 1000);
		// The seek is in milliseconds, so watch(player, 95) seeks to 95000. The tests check the
		// saved position only after this teardown.
		player.pause().stop().destroy();
	}

	/**
	 * Checking that the table is empty alone could end while an upload still runs. quiet() also
	 * waits for the pool and the main looper.
	 */
	private static void positionsSent() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// every upload done and its row deleted
				return quiet() && DataOfflinePlayer.getAllDataOfflinePlayer().isEmpty();
			}
		});
	}

	/** The server's chapter report (type "1" video, "2" handout). */
	private static JSONObject report(String type) throws Exception {
		// The type fills the only format slot of url_chapter_vedio.
		String url = String.format(ExamApplication.getInstance().getString(R.string.url_chapter_vedio), type);
		return new JSONObject(new HttpDownload(url).getContent());
	}

	@Test
	public void continueLearningOpensThePlayerOnTheLastCourseAndTheWatchedTimeIsSent() throws Exception {
		login();
		final ActivityController<HomeActivity> home = home();
		final ChapterVedioFragment page = page(home.get(), ChapterVedioFragment.class);
		ListView list = page.mMyListView;
		// Rows 0 and 1 unfold the tree. The tap on row 2 then starts the player on that course.
		tap(list, 0);
		tap(list, 1);
		tap(list, 2);
		ActivityController<CCPlayChapterActivity> player = open(home, CCPlayChapterActivity.class);
		assertEquals("税收法律关系", text(player.get(), R.id.tv_play_name));
		assertEquals("http://api.tiku.example/files/video/cc20110101",
				shadowOf((VideoView) player.get().findViewById(R.id.cc_video_view)).getVideoURIString());
		// 95 s are watched. Back on Home this shows as "1分钟" and a "1%" ring.
		watch(player, 95);
		positionsSent();

		home.restart().resume();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView().findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE
						&& "1分钟".equals(text(page.getView(), R.id.chapter_tv_over));
			}
		});
		assertEquals("1%", ring(page.getView()));
		assertEquals("第一章 税法基本原理  >  第一节 税法概述  >  税收法律关系", text(page.getView(), R.id.tv_name));
		// The tree stays unfolded after returning, at 7 rows.
		assertEquals(7, tree(list).getCount());

		page.getView().findViewById(R.id.tv_name).performClick();
		player = open(home, CCPlayChapterActivity.class);
		List<String> names = new ArrayList<String>();
		// The player gets its course list from the CCDownloadInfoList extra. That list holds the
		// section row between the courses.
		for (DownloadInfo info : player.get().getIntent().<DownloadInfo> getParcelableArrayListExtra("CCDownloadInfoList"))
			names.add(info.getName());
		assertEquals("[税收法律关系, 税法原则, 第二节 税收立法与执法, 税收立法]", names.toString());
		assertEquals("税收法律关系", text(player.get(), R.id.tv_play_name));
		// Starting from the first course, two taps on next pass 税法原则 and then the section row.
		player.get().findViewById(R.id.btn_play_next).performClick();
		player.get().findViewById(R.id.btn_play_next).performClick();
		// the chapter row has no video: the player goes on to the next course
		assertEquals("税收立法", text(player.get(), R.id.tv_play_name));
		// The last course in the list leaves next disabled.
		assertFalse(player.get().findViewById(R.id.btn_play_next).isEnabled());
		player.pause().stop().destroy();
	}

	@Test
	public void continueLearningOpensTheHandoutViewerOnTheLastLecture() throws Exception {
		login();
		final ActivityController<HomeActivity> home = home();
		// This switches to the handout page. Its fragment and rows arrive later, so the test waits
		// for a page with 3 rows.
		home.get().findViewById(R.id.btn_second).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ChapterHandoutFragment h = page(home.get(), ChapterHandoutFragment.class);
				return h != null && h.mMyListView != null && tree(h.mMyListView).getCount() == 3;
			}
		});
		final ChapterHandoutFragment page = page(home.get(), ChapterHandoutFragment.class);
		tap(page.mMyListView, 0);
		tap(page.mMyListView, 1);
		// After rows 0 and 1 unfold the tree, row 3 is a lecture, shown as the 2nd of 3.
		tap(page.mMyListView, 3);
		ActivityController<ChapterWebViewActivity> viewer = open(home, ChapterWebViewActivity.class);
		assertEquals("2/3", text(viewer.get(), R.id.tv_handout_index));
		assertEquals("http://api.tiku.example/files/handout/6002.html",
				shadowOf((WebView) viewer.get().findViewById(R.id.chapter_webview)).getLastLoadedUrl());
		// Opening the viewer is enough for the server to count one lecture.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return report("2").getJSONObject("LectureProgress").getInt("UserTotalLectureCount") == 1;
			}
		});
		viewer.pause().stop().destroy();

		home.restart().resume();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.getView().findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE
						&& "1个".equals(text(page.getView(), R.id.chapter_tv_over));
			}
		});
		assertEquals("12%", ring(page.getView()));
		assertTrue(text(page.getView(), R.id.tv_name).endsWith("第一节 税法概述  >  税法原则"));
		page.getView().findViewById(R.id.tv_name).performClick();
		viewer = open(home, ChapterWebViewActivity.class);
		// siteId is passed as a String extra, not as a number.
		assertEquals("20110102", viewer.get().getIntent().getStringExtra("siteId"));
		assertEquals("2/3", text(viewer.get(), R.id.tv_handout_index));
		assertEquals("http://api.tiku.example/files/handout/6002.html",
				shadowOf((WebView) viewer.get().findViewById(R.id.chapter_webview)).getLastLoadedUrl());
		viewer.get().findViewById(R.id.btn_handout_prev).performClick();
		assertEquals("1/3", text(viewer.get(), R.id.tv_handout_index));
		viewer.pause().stop().destroy();
	}

	@Test
	public void aWatchedTimeThatCannotBeSentIsKeptAndSentWithTheNext() throws Exception {
		login();
		ActivityController<HomeActivity> home = home();
		ListView list = page(home.get(), ChapterVedioFragment.class).mMyListView;
		tap(list, 0);
		tap(list, 1);

		// With the network down, the upload of the 95 s fails. It logs a line beginning
		// "Exception" under the tag SavePlayProgress, which is what the test waits for.
		networkDown();
		tap(list, 2);
		watch(open(home, CCPlayChapterActivity.class), 95);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SavePlayProgress"))
					if (item.msg.startsWith("Exception"))
						return true;
				return false;
			}
		});
		// The failed position stays in the table as one row with its site id and 95 s.
		List<OfflinePlayerInfo> kept = DataOfflinePlayer.getAllDataOfflinePlayer();
		assertEquals(1, kept.size());
		assertEquals(20110101, kept.get(0).getSiteId());
		assertEquals(95, kept.get(0).getCurrentPosition());

		networkUp();
		home.restart().resume();
		// The tree is still unfolded, so row 3 is the next course.
		tap(list, 3);
		watch(open(home, CCPlayChapterActivity.class), 60);
		positionsSent();
		// The server total is 95 + 60 = 155, which shows the kept row was sent along with the new
		// one.
		assertEquals(95 + 60, report("1").getJSONObject("CourseProgress").getInt("UserTotalCourseDuration"));
	}
}
