/*
 * Robolectric tests of the replay player. Each test builds PlayerSingleVodActivity from
 * LiveTesting's replay intent, moves the main looper's clock forward to let playback advance, and
 * reads the position off the seek bar. Other tests write an evaluation and see it shown first,
 * load evaluations once the network returns, check that the handout survives a rebuild, and check
 * that a missing recording gives a failure toast.
 */
package com.solvito.tiku.live.vod;

import static com.solvito.tiku.live.vod.LiveTesting.next;
import static com.solvito.tiku.live.vod.LiveTesting.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** A replay streamed from the replay list: playing, the 评价 tab, and a recording that can't be played. */
public class PlayerSingleVodActivityTest extends AppTest {
	/**
	 * Advancing the main looper's clock by whole seconds lets the player's timed work run. Five
	 * seconds give 5000, so progress is in milliseconds.
	 */
	private static void play(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static int position(PlayerSingleVodActivity player) {
		return ((SeekBar) player.findViewById(R.id.skbProgress)).getProgress();
	}

	@Test
	public void playPauseSeekAndThePositionIsKept() throws Exception {
		Intent intent = LiveTesting.replayIntent();
		PlayerSingleVodActivity player = Robolectric.buildActivity(PlayerSingleVodActivity.class, intent).setup().get();
		play(5);
		assertEquals(5000, position(player));
		assertEquals("00:00:05", ((TextView) player.findViewById(R.id.videoDuration)).getText().toString());

		// The first click pauses, so five more seconds still leave 5000. The second click resumes,
		// and one second then gives 6000.
		player.findViewById(R.id.ImagePlay).performClick();
		play(5);
		assertEquals(5000, position(player));
		player.findViewById(R.id.ImagePlay).performClick();
		play(1);
		assertEquals(6000, position(player));

		SeekBar seek = (SeekBar) player.findViewById(R.id.skbProgress);
		// Setting the progress alone does not seek; onStopTrackingTouch does. Two seconds from
		// 60000 then give 62000.
		seek.setProgress(60000);
		player.onStopTrackingTouch(seek);
		play(2);
		assertEquals(62000, position(player));

		// Closing needs the dialog's right button before the player finishes.
		player.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
		assertTrue(player.isFinishing());

		// A new player with the same intent starts from the kept 62000 rather than 0, so one
		// second later it reads 63000.
		PlayerSingleVodActivity again = Robolectric.buildActivity(PlayerSingleVodActivity.class, intent).setup().get();
		play(1);
		assertEquals(63000, position(again));
	}

	@Test
	public void evaluationIsWrittenAndShownFirst() throws Exception {
		ActivityController<PlayerSingleVodActivity> controller = Robolectric.buildActivity(PlayerSingleVodActivity.class, LiveTesting.replayIntent())
				.setup();
		PlayerSingleVodActivity player = controller.get();
		// btn_zhineng switches to the evaluation tab, which is fragment 1 of the manager.
		player.findViewById(R.id.btn_zhineng).performClick();
		final View comments = player.getSupportFragmentManager().getFragments().get(1).getView();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.findViewById(R.id.im_evaluation_go).getVisibility() == View.VISIBLE;
			}
		});
		comments.findViewById(R.id.im_evaluation_go).performClick();
		Intent intent = next(player, LiveVodEvaluationActivity.class);
		assertEquals("4031", intent.getStringExtra("Sectionid"));
		final LiveVodEvaluationActivity write = Robolectric.buildActivity(LiveVodEvaluationActivity.class, intent).setup().get();
		write.findViewById(R.id.btn_evaluation_submit).performClick();
		// Submitting without a rating is refused with a toast, and the screen stays open.
		assertEquals("请为老师打分", toast());

		((RatingBar) write.findViewById(R.id.rating_evaluation)).setRating(4);
		((EditText) write.findViewById(R.id.et_evaluation_content)).setText("讲得清楚");
		write.findViewById(R.id.btn_evaluation_submit).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		});
		assertEquals("评价成功", toast());

		// Pausing and resuming the player makes the tab load again, and it then shows the viewer's
		// own evaluation first.
		controller.pause().resume();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.findViewById(R.id.lin_evaluation_mine).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("讲得清楚", ((TextView) comments.findViewById(R.id.evaluation_content)).getText().toString());
		assertEquals(4f, ((RatingBar) comments.findViewById(R.id.rating_course_teacher)).getRating(), 0f);
	}

	@Test
	public void evaluationsOpenedOfflineLoadWhenTheNetworkIsBack() throws Exception {
		Intent intent = LiveTesting.replayIntent();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Both the reported network and the test's network switch are set to offline, so the
		// screen's request fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		networkDown();
		ActivityController<PlayerSingleVodActivity> controller = Robolectric.buildActivity(PlayerSingleVodActivity.class, intent).setup();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "加载数据失败".equals(toast());
			}
		});
		// Puts back the network info saved before, so the resume below finds a connection.
		shadowOf(cm).setActiveNetworkInfo(online);
		networkUp();
		controller.pause().resume();
		final View comments = controller.get().getSupportFragmentManager().getFragments().get(1).getView();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return comments.findViewById(R.id.tv_live_no).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, comments.findViewById(R.id.im_evaluation_go).getVisibility());
	}

	@Test
	public void replayMadeAgainByTheSystemStillShowsItsHandout() throws Exception {
		Intent intent = LiveTesting.replayIntent();
		ActivityController<PlayerSingleVodActivity> controller = Robolectric.buildActivity(PlayerSingleVodActivity.class, intent).setup();
		// recreate rebuilds the activity and its fragments. The handout fragment must load the
		// same LectureUrl again from its arguments.
		controller.recreate();
		WebView handout = (WebView) controller.get().findViewById(R.id.vod_webview);
		assertEquals(intent.getStringExtra("LectureUrl"), shadowOf(handout).getLastLoadedUrl());
	}

	@Test
	public void recordingThatCannotBePlayedSaysSo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerSingleVodActivity.class);
		// No file exists at this path, so playback fails. idle then runs the main looper until the
		// failure toast has been posted.
		intent.putExtra("play_path", "/nonexistent/GSVod/77040331.vod");
		Robolectric.buildActivity(PlayerSingleVodActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("播放失败", toast());
	}
}
