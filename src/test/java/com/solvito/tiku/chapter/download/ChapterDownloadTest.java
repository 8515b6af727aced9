/*
 * Robolectric tests of chapter downloads. A test logs in, opens Home's video or handout page,
 * opens the download picker from the page's header icon, chooses rows, starts the download service
 * by hand, and waits on the status kept in DataSetVadio or DataSetHandout. Progress is checked
 * through the status broadcasts the services send and through the files that MediaUtil names.
 * Later steps cover the folder manager grouping finished videos by subject, pausing and resuming
 * in the queue, playing and deleting, and handouts served without a length or from an unreachable
 * server.
 */
package com.solvito.tiku.chapter.download;

import static com.solvito.newer.tiku.UserSteps.cell;
import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bokecc.sdk.mobile.download.Downloader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.solvito.AppTest;
import com.solvito.newer.tiku.chapter_activity.CCPlayChapterActivity;
import com.solvito.newer.tiku.chapter_activity.ChapterLoadActivity;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.view.MyPullToRefreshListView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.chapter.util.MediaUtil;

public class ChapterDownloadTest extends AppTest {
	/**
	 * The shadow of this application records every started service and sent broadcast, and the
	 * tests read those back.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sdCard() {
		// Marks external storage as mounted before each test, because the downloaded files are
		// written under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The download picker of the video (handout: false) page, opened from its header icon, with the tree listed. */
	private static ActivityController<ChapterLoadActivity> picker(final HomeActivity home, boolean video) throws Exception {
		if (video) {
			page(home, ChapterVedioFragment.class).getView().findViewById(R.id.Im_chapter_download).performClick();
		} else {
			home.findViewById(R.id.btn_second).performClick();
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					ChapterHandoutFragment h = page(home, ChapterHandoutFragment.class);
					return h != null && h.mMyListView != null && tree(h.mMyListView).getCount() > 0;
				}
			});
			page(home, ChapterHandoutFragment.class).getView().findViewById(R.id.Im_chapter_download).performClick();
		}
		// The picker is built from the intent Home just started, because Robolectric records the
		// start but does not launch the screen.
		final ActivityController<ChapterLoadActivity> picker = Robolectric.buildActivity(ChapterLoadActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until all 16 rows of the tree are in the adapter, which also covers the
				// list's own loading.
				return rows(picker.get()).getAdapter().getCount() == 16;
			}
		});
		return picker;
	}

	private static ListView rows(Activity picker) {
		return (ListView) picker.findViewById(R.id.chapter_load_list);
	}

	private static void idleUntil(final String videoId, final int status) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DataSetVadio.getDownloadInfo(videoId).getStatus() == status;
			}
		});
	}

	/**
	 * Collects, in the order sent, the status extra of every broadcast with this action and id,
	 * using 0 when the extra is missing. The handout broadcasts carry the same videoId key, so
	 * this helper serves both services.
	 */
	private List<Integer> statuses(String action, String id) {
		List<Integer> l = new ArrayList<Integer>();
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if (action.equals(b.getAction()) && id.equals(b.getStringExtra("videoId")))
				l.add(b.getIntExtra("status", 0));
		return l;
	}

	@Test
	public void downloadsAChosenVideoAndHandoutAndListsThemBySubject() throws Exception {
		login();
		HomeActivity home = home().get();
		ChapterLoadActivity picker = picker(home, true).get();
		ListView list = rows(picker);
		// Row 2 is chosen. Row 8 belongs to a chapter not bought, so clicking it adds nothing, and
		// the button's count stays at 1.
		list.getAdapter().getView(2, null, list).performClick();
		// a course of a chapter not bought cannot be chosen
		assertEquals("未购买", cell(list, 8, R.id.tv_load_state));
		list.getAdapter().getView(8, null, list).performClick();
		assertEquals("下载 ( 1 )", ((Button) picker.findViewById(R.id.btn_start_download)).getText().toString());
		picker.findViewById(R.id.btn_start_download).performClick();
		assertEquals("已加入下载队列（1个）", ShadowToast.getTextOfLatestToast());

		// Runs the service with the intent the picker recorded. startCommand(0, 1) passes flags 0
		// and start id 1.
		Robolectric.buildService(DownloadChapterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idleUntil("cc20110101", 400);
		// The three broadcasts trace this video's path in order, ending at 400, the value the wait
		// above treats as done.
		assertEquals("[100, 200, 400]", statuses("chapter.service.downloading", "cc20110101").toString());
		// The file has exactly Downloader.LENGTH bytes, so the whole body was written.
		assertEquals(Downloader.LENGTH, MediaUtil.createVadioFile("cc20110101").length());
		assertEquals("已下载", cell(list, 2, R.id.tv_load_state));

		// The video picker stays open. A second picker for handouts is opened from the same Home.
		ChapterLoadActivity handouts = picker(home, false).get();
		ListView hlist = rows(handouts);
		hlist.getAdapter().getView(2, null, hlist).performClick();
		handouts.findViewById(R.id.btn_start_download).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("6001", service.getStringExtra("handoutId"));
		Robolectric.buildService(DownloadHandoutService.class, service).create().startCommand(0, 1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DataSetHandout.getDownloadInfo("6001").getStatus() == 400;
			}
		});
		// The handout service sends no 100 step, only 200 and then 400.
		assertEquals("[200, 400]", statuses("handout.service.downloading", "6001").toString());
		String html = new String(Files.readAllBytes(MediaUtil.createHandoutFile("6001").toPath()), StandardCharsets.UTF_8);
		// The html message argument prints the whole file if the check fails.
		assertTrue(html, html.contains("<h2>税收法律关系</h2>") && html.trim().endsWith("</html>"));
		assertEquals("已下载", cell(hlist, 2, R.id.tv_load_state));

		// The folder manager lists the finished video under its subject.
		picker.findViewById(R.id.chapter_loadnumber_lin).performClick();
		ChapterFolderManager folders = Robolectric.buildActivity(ChapterFolderManager.class,
				shadowOf(picker).getNextStartedActivity()).setup().get();
		ListView subjects = ((MyPullToRefreshListView) folders.findViewById(R.id.chapter_folder_list)).getRefreshableView();
		assertEquals(1, subjects.getAdapter().getCount());
		assertEquals("税法一", cell(subjects, 0, R.id.live_name));
		assertEquals("1个文件", cell(subjects, 0, R.id.live_state));
		// One finished video of Downloader.LENGTH bytes reads as 18.00 M in the row and 18.0M in
		// the disk summary.
		assertEquals("18.00 M", cell(subjects, 0, R.id.live_size));
		assertTrue(text(folders, R.id.disk_space).startsWith("已下载 18.0M"));
	}

	@Test
	public void theSubjectListPausesResumesPlaysAndDeletes() throws Exception {
		login();
		HomeActivity home = home().get();
		ActivityController<ChapterLoadActivity> picker = picker(home, true);
		picker.get().findViewById(R.id.btn_all_select).performClick();
		picker.get().findViewById(R.id.btn_start_download).performClick();
		assertEquals("已加入下载队列（3个）", ShadowToast.getTextOfLatestToast());
		picker.pause().stop().destroy();
		Intent start = shadowOf(app).getNextStartedService();
		// The service is created but not yet started, so all three entries are still queued while
		// the manager opens.
		ServiceController<DownloadChapterService> service = Robolectric.buildService(DownloadChapterService.class, start).create();
		// the system hands the running service's binder to the screens that bind to it
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadChapterService.class),
				service.get().onBind(start));

		// The manager's "正在下载" row opens the list of unfinished downloads.
		ChapterFolderManager folders = Robolectric.buildActivity(ChapterFolderManager.class).setup().get();
		final ListView subjects = ((MyPullToRefreshListView) folders.findViewById(R.id.chapter_folder_list)).getRefreshableView();
		assertEquals("正在下载", cell(subjects, 0, R.id.live_name));
		subjects.getAdapter().getView(0, null, subjects).performClick();
		ChapterDownloadActivity queue = Robolectric.buildActivity(ChapterDownloadActivity.class,
				shadowOf(folders).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) queue.findViewById(R.id.chapter_download_list);
		assertEquals("等待中", cell(rows, 0, R.id.tv_download_state));

		// Starts the queue only now that the list screen is bound and showing.
		service.get().onStartCommand(start, 0, 1);
		// up to the downloader's report that it runs, before any of its progress
		while (DataSetVadio.getDownloadInfo("cc20110101").getStatus() != 200)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// Clicking the running row pauses it. Its status becomes 300 and the row reads 暂停中.
		rows.getAdapter().getView(0, null, rows).performClick();
		idleUntil("cc20110101", 300);
		assertEquals("暂停中", cell(rows, 0, R.id.tv_download_state));
		// While the first video is paused, the second is still at 100, so it has not started in
		// the first one's place.
		assertEquals(100, DataSetVadio.getDownloadInfo("cc20110102").getStatus());
		// A second click on the same row resumes it. The test then waits for cc20110201 as well as
		// cc20110101.
		rows.getAdapter().getView(0, null, rows).performClick();
		idleUntil("cc20110101", 400);
		idleUntil("cc20110201", 400);
		assertEquals(Downloader.LENGTH, MediaUtil.createVadioFile("cc20110101").length());

		// The subject's row lists the three; one plays from its file, one is deleted.
		subjects.getAdapter().getView(0, null, subjects).performClick();
		Intent subject = shadowOf(folders).getNextStartedActivity();
		assertEquals(201, subject.getIntExtra("SubjectId", 0));
		ChapterDownloadActivity done = Robolectric.buildActivity(ChapterDownloadActivity.class, subject).setup().get();
		rows = (ListView) done.findViewById(R.id.chapter_download_list);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("播放", cell(rows, 1, R.id.tv_download_state));
		// Row 1 reads 播放. Clicking it starts the player on the local file's path, which the
		// VideoView check confirms.
		rows.getAdapter().getView(1, null, rows).performClick();
		CCPlayChapterActivity player = Robolectric.buildActivity(CCPlayChapterActivity.class,
				shadowOf(done).getNextStartedActivity()).setup().get();
		assertEquals("税法原则", text(player, R.id.tv_play_name));
		assertEquals(MediaUtil.createVadioFile("cc20110102").getAbsolutePath(),
				shadowOf((VideoView) player.findViewById(R.id.cc_video_view)).getVideoPath());

		// The right header button is pressed before the row click. With row 0 selected,
		// btn_all_del removes exactly one video, along with its record and its file.
		done.getbtn_right().performClick();
		rows.getAdapter().getView(0, null, rows).performClick();
		done.findViewById(R.id.btn_all_del).performClick();
		assertEquals("已删除1个视频", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows.getAdapter().getCount());
		assertNull(DataSetVadio.getDownloadInfo("cc20110101"));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "CCDownload/Chapter/cc20110101.mp4").exists());
		// The manager's count updates later, so the test waits for 2个文件 instead of reading it at
		// once.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "2个文件".equals(cell(subjects, 0, R.id.live_state));
			}
		});
	}

	@Test
	public void aHandoutSentWithoutItsLengthIsKeptWhole() throws Exception {
		// Starting from 6 characters and adding 13 per paragraph, the loop stops after 385
		// paragraphs at 5011 characters. Each of the six CJK characters takes 3 UTF-8 bytes, so
		// the body is 6 + 385×25 + 7 = 9638 bytes.
		final StringBuilder page = new StringBuilder("<html>");
		while (page.length() < 5000)
			page.append("<p>税收法律关系</p>");
		final byte[] body = page.append("</html>").toString().getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which is read back through getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, 0); // chunked: no Content-Length
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			login();
			ChapterLoadActivity picker = picker(home().get(), false).get();
			ListView list = rows(picker);
			list.getAdapter().getView(3, null, list).performClick();
			picker.findViewById(R.id.btn_start_download).performClick();
			Intent service = shadowOf(app).getNextStartedService();
			// Replaces the intent's downloadUrl, so this handout is fetched from the local server.
			service.putExtra("downloadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/6002.html");
			Robolectric.buildService(DownloadHandoutService.class, service).create().startCommand(0, 1);
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return DataSetHandout.getDownloadInfo("6002").getStatus() == DownloaderHandout.FINISH;
				}
			});
			// The saved file must match the sent body byte for byte, so no part of a chunked reply
			// may be dropped.
			assertArrayEquals(body, Files.readAllBytes(MediaUtil.createHandoutFile("6002").toPath()));
		} finally {
			// Stops the server with no delay, even when an assertion above fails.
			server.stop(0);
		}
	}

	@Test
	public void aHandoutWhoseServerCannotBeReachedIsMarkedFailed() throws Exception {
		login();
		ChapterLoadActivity picker = picker(home().get(), false).get();
		ListView list = rows(picker);
		list.getAdapter().getView(3, null, list).performClick();
		picker.findViewById(R.id.btn_start_download).performClick();
		// The network is cut after the picker has loaded its rows but before the service starts,
		// so only the handout fetch fails.
		networkDown();
		Robolectric.buildService(DownloadHandoutService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DataSetHandout.getDownloadInfo("6002").getStatus() == DownloaderHandout.FAILED;
			}
		});
		assertEquals("下载失败", cell(list, 3, R.id.tv_load_state));
		// The last matching broadcast is kept, so the check reads the final status sent.
		Intent failed = null;
		for (Intent b : shadowOf(app).getBroadcastIntents())
			if ("handout.service.downloading".equals(b.getAction()))
				failed = b;
		assertEquals(DownloaderHandout.FAILED, failed.getIntExtra("status", 0));
	}
}
