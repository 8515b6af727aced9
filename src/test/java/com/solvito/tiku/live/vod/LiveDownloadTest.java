/*
 * Walks one replay of course 403 through the download flow. The download list starts
 * LiveDownloadService, and a mobile-network warning comes before each start. The finished file is
 * then followed into the folder view, the per-course download list and the offline player before
 * it is deleted. The database record for the replay number is the state checked throughout: status
 * 2 once downloaded, and an empty status when nothing is kept.
 */
package com.solvito.tiku.live.vod;

import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.order;
import static com.solvito.tiku.live.vod.LiveTesting.replays;
import static com.solvito.tiku.live.vod.LiveTesting.row;
import static com.solvito.tiku.live.vod.LiveTesting.sessionsIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.service.LiveDownloadService;

/** Downloading a replay of the free course 403: queue, folder, offline play and delete. */
public class LiveDownloadTest extends AppTest {
	/**
	 * The replay's number: the key of its DatabaseUtil record and the play_param the sessions
	 * tests expect for the same replay.
	 */
	private static final String NUMBER = "77040331";

	/** The download list of course 403, opened from its replay list (回放列表 → 下载回放). */
	private LiveLoadActivity downloads() throws Exception {
		login();
		order(403);
		ClassCourseListActivity sessions = Robolectric.buildActivity(ClassCourseListActivity.class, sessionsIntent("403", "税务师备考公开课")).setup()
				.get();
		replays(sessions, "备考规划");
		// The download button sits on the replay fragment, index 1, which replays has just shown.
		sessions.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.live_download).performClick();
		final LiveLoadActivity load = Robolectric.buildActivity(LiveLoadActivity.class, next(sessions, LiveLoadActivity.class)).setup().get();
		// The download list fills after background work, so the test waits for the replay's row
		// before returning.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list(load), R.id.live_name, "备考规划") != null;
			}
		});
		return load;
	}

	private static ListView list(android.app.Activity a) {
		return LiveTesting.list(a.getWindow().getDecorView());
	}

	private static String status(android.app.Activity a) {
		return new DatabaseUtil(a).queryByNumber(NUMBER).status;
	}

	/** The warning shown off Wi-Fi before a download starts. */
	private static Dialog askToDownload(LiveLoadActivity load) {
		row(list(load), R.id.live_name, "备考规划", R.id.live_btn_state).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) ask.findViewById(R.id.tv_message)).getText().toString().startsWith("您正在使用移动应用网络"));
		return ask;
	}

	@Test
	public void replayIsDownloadedListedPlayedOfflineAndDeleted() throws Exception {
		final LiveLoadActivity load = downloads();
		// Opening the download list started LiveDownloadService; Robolectric does not run started
		// services, so the test creates it from that intent and destroys it in finally.
		Intent start = shadowOf(load).getNextStartedService();
		assertEquals(LiveDownloadService.class.getName(), start.getComponent().getClassName());
		ServiceController<LiveDownloadService> service = Robolectric.buildService(LiveDownloadService.class, start).create();
		try {
			// In this dialog btn_negative lets the download go ahead, and the test then waits for
			// status 2.
			askToDownload(load).findViewById(R.id.btn_negative).performClick();
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return "2".equals(status(load));
				}
			});
			String path = new DatabaseUtil(load).queryByNumber(NUMBER).localPath;
			// Once the status is 2 the record's localPath names a real file.
			assertTrue(new File(path).isFile());

			load.findViewById(R.id.chapter_loadnumber_lin).performClick();
			final LiveFloderActivity folder = Robolectric.buildActivity(LiveFloderActivity.class, next(load, LiveFloderActivity.class)).setup().get();
			// Idles a second for the folder list to fill; the course row then counts 1个文件.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals("1个文件", ((TextView) row(list(folder), R.id.live_name, "税务师备考公开课", R.id.live_state)).getText().toString());
			row(list(folder), R.id.live_name, "税务师备考公开课").performClick();
			Intent group = next(folder, LiveDownloadActivity.class);
			// The course row opens the download list of that course alone, passing its id 403.
			assertEquals("403", group.getStringExtra("id"));

			final LiveDownloadActivity downloaded = Robolectric.buildActivity(LiveDownloadActivity.class, group).setup().get();
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return row(list(downloaded), R.id.live_state, "已下载") != null;
				}
			});
			row(list(downloaded), R.id.live_state, "已下载", R.id.live_btn_state).performClick();
			Intent offline = next(downloaded, PlayerSingleVodActivity.class);
			// Offline play passes the local file as play_path, whereas streaming passes
			// play_param.
			assertEquals(path, offline.getStringExtra("play_path"));
			PlayerSingleVodActivity player = Robolectric.buildActivity(PlayerSingleVodActivity.class, offline).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// After 3 seconds of idle time the seek bar must read 3000.
			assertEquals(3000, ((SeekBar) player.findViewById(R.id.skbProgress)).getProgress());
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

			// The title button turns on edit mode; select all and then delete all remove the file,
			// empty the record's status and close the screen.
			downloaded.getbtn_right().performClick();
			downloaded.findViewById(R.id.btn_all_select).performClick();
			downloaded.findViewById(R.id.btn_all_del).performClick();
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return downloaded.isFinishing();
				}
			});
			assertEquals("", status(load));
			assertFalse(new File(path).exists());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void mobileNetworkWarningCanCancelTheDownload() throws Exception {
		LiveLoadActivity load = downloads();
		Dialog ask = askToDownload(load);
		// btn_positive declines; afterwards the status stays empty and no add broadcast was sent,
		// so nothing was queued.
		ask.findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals("", status(load));
		for (Intent sent : shadowOf(load.getApplication()).getBroadcastIntents())
			assertNotEquals("com.solvito.tiku.live.vod.add", sent.getAction());
	}
}
