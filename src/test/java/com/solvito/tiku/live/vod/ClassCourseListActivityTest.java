/*
 * Drives the sessions screen of a bought course through Robolectric. Each test logs in, makes sure
 * the course is ordered, opens the screen with the intent MyLiveFragment would send, and waits for
 * fragment 0 (live) or fragment 1 (replays) to list a named session before clicking parts of its
 * row. Clicks are judged by the intents they start and the toasts they show. In the missing-file
 * case they are also judged by the database record and broadcasts they leave behind.
 */
package com.solvito.tiku.live.vod;

import static com.solvito.tiku.live.vod.LiveTesting.fragmentList;
import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.nextStarted;
import static com.solvito.tiku.live.vod.LiveTesting.order;
import static com.solvito.tiku.live.vod.LiveTesting.replays;
import static com.solvito.tiku.live.vod.LiveTesting.row;
import static com.solvito.tiku.live.vod.LiveTesting.sessionsIntent;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.live_activity.PlayerLiveActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.DatabaseUtil;
import com.solvito.tiku.json.LiveVod;
import com.solvito.tiku.live.LivePlayInfo;

/** The sessions of a bought VIP course: live sessions (直播列表) and replays (回放列表). */
public class ClassCourseListActivityTest extends AppTest {
	private ClassCourseListActivity open(String courseId, String name) {
		// setup runs create, start and resume, but the sessions load afterwards, so callers wait
		// through fragmentList instead of reading the lists here.
		return Robolectric.buildActivity(ClassCourseListActivity.class, sessionsIntent(courseId, name)).setup().get();
	}

	@Test
	public void liveSessionOpensTheRoom() throws Exception {
		login();
		order(403);
		ClassCourseListActivity sessions = open("403", "税务师备考公开课");
		// Fragment 0 holds the live list, and fragmentList idles until a row's Teacher_Section
		// text contains the session name, so the count header below is read only after loading.
		ListView live = fragmentList(sessions, 0, R.id.Teacher_Section, "涉税服务实务答题思路");
		assertEquals("1堂直播", ((TextView) sessions.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.live_tittle))
				.getText().toString());
		row(live, R.id.Teacher_Section, "涉税服务实务答题思路", R.id.re_main).performClick();
		Intent intent = next(sessions, PlayerLiveActivity.class);
		assertEquals("66040332", ((LivePlayInfo) intent.getSerializableExtra("liveinfo")).getNumber());
		final PlayerLiveActivity room = Robolectric.buildActivity(PlayerLiveActivity.class, intent).setup().get();
		// The chat label changes only after background work, so the test idles until it reads one
		// person before checking the room's other views.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "聊天 (1人)".equals(((TextView) room.findViewById(R.id.btn_shuati)).getText().toString());
			}
		});
		assertEquals(View.GONE, room.findViewById(R.id.checked_right).getVisibility());
	}

	@Test
	public void sessionNotStartedIsRefused() throws Exception {
		login();
		// 401 is a paid course, so its order number goes on to providerPaid, while the free course
		// 403 in the other tests needs only order.
		providerPaid(order(401));
		ClassCourseListActivity sessions = open("401", "税法一VIP精品班");
		View notYet = row(fragmentList(sessions, 0, R.id.Teacher_Section, "第4讲 消费税"), R.id.Teacher_Section, "第4讲 消费税", R.id.re_main);
		// Drains every activity started so far, so the assertNull after the click sees only what
		// the click itself started.
		while (shadowOf(sessions).getNextStartedActivity() != null)
			;
		notYet.performClick();
		assertEquals("直播未开始,还无法进入直播间!", toast());
		assertNull(shadowOf(sessions).getNextStartedActivity());
	}

	@Test
	public void replayStreamsWithItsHandoutAndEvaluations() throws Exception {
		login();
		order(403);
		ClassCourseListActivity sessions = open("403", "税务师备考公开课");
		// replays switches to the replay tab and returns fragment 1's list once 备考规划 is on it.
		ListView replays = replays(sessions, "备考规划");
		assertEquals("1堂回放", ((TextView) sessions.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.live_tittle))
				.getText().toString());
		row(replays, R.id.Teacher_Section, "备考规划", R.id.re_main).performClick();
		// The player starts after background work, hence nextStarted; its extras carry the replay
		// number, session 4031 and teacher 3.
		Intent player = nextStarted(sessions, PlayerSingleVodActivity.class);
		assertEquals("77040331", player.getStringExtra("play_param"));
		assertEquals("4031", player.getStringExtra("Sectionid"));
		assertEquals("3", player.getStringExtra("TeacherId"));

		// The same row's handout and evaluation buttons each open their own screen, checked by the
		// URL and session id they pass on.
		row(replays, R.id.Teacher_Section, "备考规划", R.id.tv_jiangyi).performClick();
		Intent handout = next(sessions, HandoutLookActivity.class);
		assertEquals("http://api.tiku.example/files/handout/6201.html", handout.getStringExtra("HandloutUrl"));
		row(replays, R.id.Teacher_Section, "备考规划", R.id.lin_evaluation_go).performClick();
		assertEquals("4031", next(sessions, SectionEvaluationListActivity.class).getStringExtra("Sectionid"));
	}

	@Test
	public void missingDownloadIsForgottenAndStreamedInstead() throws Exception {
		login();
		order(403);
		ClassCourseListActivity sessions = open("403", "税务师备考公开课");
		ListView replays = replays(sessions, "备考规划");
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		// Downloaded earlier (as LiveLoadActivity records it), but the file has gone.
		LiveVod vod = new LiveVod();
		vod.number = vod.vodid = "77040331";
		vod.parentId = "403";
		vod.parentName = "税务师备考公开课";
		// Status 2 is the value LiveDownloadTest waits for when a download finishes, so this
		// record looks complete while its path points at no file.
		vod.status = "2";
		vod.localPath = "/nonexistent/GSVod/77040331.vod";
		vod.size = "65536";
		db.Insert(vod);

		row(replays, R.id.Teacher_Section, "备考规划", R.id.re_main).performClick();
		assertEquals("本地视频文件不存在", toast());
		// The record is kept with an empty localPath rather than removed, since queryByNumber
		// still returns it.
		assertEquals("", db.queryByNumber("77040331").localPath);
		boolean deleted = false;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			deleted |= "com.solvito.tiku.live.vod.delete".equals(b.getAction());
		assertTrue(deleted);
		// With the file forgotten, the replay streams with the same play_param as an ordinary
		// replay.
		assertEquals("77040331", nextStarted(sessions, PlayerSingleVodActivity.class).getStringExtra("play_param"));
	}
}
