/*
 * Opens paper 101 in DisplayPapersActivity and picks questions from the list in StaticMemberUtils.
 * One test checks that a question's picture opens PreviewPictureActivity. The other checks that a
 * question's audio button drives MusicPlayService. The audio test builds the service from the
 * intent the page started and registers the audio with Robolectric's media player. It then waits
 * for a play-state broadcast, and destroys the service in finally.
 */
package com.solvito.newer.tiku.view;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.picture.PreviewPictureActivity;
import com.solvito.tiku.service.MusicPlayService;
import com.solvito.tiku.util.StaticMemberUtils;

/** A question's picture opens the preview; its audio plays through MusicPlayService. */
public class QuestionMediaTest extends AppTest {

	/**
	 * Waits for the pages to load before returning, because question and show read the loaded
	 * question list.
	 */
	static DisplayPapersActivity realPaper() throws Exception {
		Bundle b = paper(2, "PaperResult", 0);
		b.putInt("PaperId", 101);
		DisplayPapersActivity a = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, b));
		loaded(a.mViewPager);
		return a;
	}

	/** Number of the first question that has a picture (audio = false) or audio (true). */
	static int question(boolean audio) {
		// Numbers run from 1 to questions(), each looked up in the shared list through position.
		for (int n = 1; n <= questions(); n++) {
			PaperXiaoTiInfo q = StaticMemberUtils.getPaperXiaoTiInfoList().get(position(n));
			if (audio ? q.getIsAudio() == 1 : q.getFormatImages() != null && q.getFormatImages().size() > 0)
				return n;
		}
		// fail throws, so the return after it is never reached.
		fail("no such question");
		return 0;
	}

	@Test
	public void pictureOpensThePreview() throws Exception {
		loggedIn();
		DisplayPapersActivity a = realPaper();
		LinearLayout images = (LinearLayout) show(a.mViewPager, question(false)).findViewById(R.id.ll_images);
		assertEquals(1, images.getChildCount());
		images.getChildAt(0).performClick();
		Intent in = started(PreviewPictureActivity.class);
		// The preview URL carries the question image's path.
		assertTrue(in.getStringExtra("previewURL").endsWith("/files/img/q6.png"));
		PreviewPictureActivity p = open(PreviewPictureActivity.class, in);
		final ImageView photo = (ImageView) p.findViewById(R.id.iv_photo);
		// Once the picture has come from the server, the zoom handling takes the view over.
		idleUntil(() -> photo.getScaleType() == ImageView.ScaleType.MATRIX);
	}

	@Test
	public void audioPlaysThroughTheMusicService() throws Exception {
		loggedIn();
		DisplayPapersActivity a = realPaper();
		int n = question(true);
		View page = show(a.mViewPager, n);
		assertEquals("audio comes with the analysis", View.GONE, page.findViewById(R.id.ll_audio).getVisibility());
		page.findViewById(R.id.btn_show_analysis).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_audio).getVisibility());
		// Robolectric records started services instead of running them, so the service is built
		// here from the recorded intent.
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(MusicPlayService.class.getName(), started.getComponent().getClassName());
		ServiceController<MusicPlayService> service = Robolectric.buildService(MusicPlayService.class, started).create();
		try {
			String url = StaticMemberUtils.getPaperXiaoTiInfoList().get(position(n)).getAudioUrl();
			// Registers a 5000 ms audio with no preparation delay for the question's URL, so the
			// shadow player accepts that data source.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
			final List<Integer> states = new ArrayList<Integer>();
			// Collects the playState extra of every PLAY_STATE broadcast, so the test can wait for
			// state 1 after clicking play.
			app().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					states.add(intent.getIntExtra("playState", 0));
				}
			}, new IntentFilter("com.solvito.tiku.action.PLAY_STATE"));
			TextView play = (TextView) page.findViewById(R.id.btn_audio_play);
			assertEquals("播放", play.getText().toString());
			play.performClick();
			idleUntil(() -> states.contains(1));
			assertEquals("暂停", play.getText().toString());
			// A second click pauses, and the label is back to play at once, without waiting.
			play.performClick();
			assertEquals("播放", play.getText().toString());
		} finally {
			// Destroyed in finally so the service stops even when an assertion above fails.
			service.destroy();
		}
	}
}
