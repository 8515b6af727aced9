/*
 * Tests the download manager. downloads() walks Home, Mine, Settings and the download entry, waits
 * for the size hint and checks that nothing is stored yet. The tests then start the paper download
 * and handle its progress dialog: cancel it, send it to the background, or wait for it to finish.
 * Each time they check the papers in ExamORM, the size texts and the clear-cache flow. Stored
 * papers are finally opened offline, or with a note saved after they were stored. The subject has
 * three papers, about 600.00K in all.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;
import com.solvito.tiku.db.ExamORM;

public class SettingDowloadActivityTest extends AppTest {

	/** Home → Mine → Settings → 下载管理, with the subject's papers counted. */
	private static SettingDowloadActivity downloads() throws Exception {
		login();
		HomeActivity home = home().get();
		home.findViewById(R.id.home_it_mine).performClick();
		// The main looper is idled so the Mine tab's click has taken effect before its settings
		// button is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		home.findViewById(R.id.btn_set_up).performClick();
		// Each next screen is built from the intent the previous one started, because Robolectric
		// does not launch it.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		settings.findViewById(R.id.btn_loadmanage).performClick();
		final SettingDowloadActivity screen = Robolectric.buildActivity(SettingDowloadActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The hint appears only once the papers are counted; the assertion that follows fixes the
		// starting point of 0B downloaded.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.text_audio_download_hint).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("全部试卷约600.00K，已下载0B", text(screen, R.id.text_audio_download_hint));
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Polls the local database until it holds exactly papers papers; it does not stop if more than
	 * that are stored.
	 */
	private static void stored(final Activity screen, final int papers) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ExamORM.getInstance(screen).queryAllPapers().size() == papers;
			}
		});
	}

	@Test
	public void downloadsAllPapersOfTheSubjectAndOneOpensOffline() throws Exception {
		final SettingDowloadActivity screen = downloads();
		screen.findViewById(R.id.tv_paper_download).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("已下载0%", ((TextView) progress.findViewById(R.id.text_download)).getText().toString());
		// "取消" drops the papers still waiting for a thread; a new press fetches what is missing
		progress.findViewById(R.id.btn_negative).performClick();
		assertFalse(progress.isShowing());
		// Waits for quiet() before the second press, which should fetch only what the cancelled
		// run did not store.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return quiet();
			}
		});
		screen.findViewById(R.id.tv_paper_download).performClick();
		progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// "后台下载": the dialog goes, the papers keep coming
		progress.findViewById(R.id.btn_positive).performClick();
		assertFalse(progress.isShowing());
		// All three papers get stored; then the hint shows the full 600.00K, the download button
		// is disabled and clear cache shows that same size.
		stored(screen, 3);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(screen, R.id.text_audio_download_hint).equals("全部试卷约600.00K，已下载600.00K");
			}
		});
		assertFalse(screen.findViewById(R.id.tv_paper_download).isEnabled());
		assertEquals("清除缓存（600.00K）", text(screen, R.id.tv_remove_cache));

		// With the network down, paper 102 opens from its stored copy; more than six pager pages
		// show that its questions loaded, and tv_empty stays hidden.
		networkDown();
		Intent paper = new Intent().putExtra("SubjectID", 201).putExtra("PaperId", 102).putExtra("ExamType", 2)
				.putExtra("ParseMark", "PaperResult").putExtra("DisplayTitle", "2015年税务师《税法一》真题（节选）");
		final DisplayPapersActivity offline = Robolectric.buildActivity(DisplayPapersActivity.class, paper).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ViewPager pages = (ViewPager) offline.findViewById(R.id.vp_papers);
				return pages.getAdapter() != null && pages.getAdapter().getCount() > 6;
			}
		});
		assertEquals(View.GONE, offline.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void clearingTheCacheIsRefusedWhileDownloadingAndAskedFirstAfter() throws Exception {
		SettingDowloadActivity screen = downloads();
		screen.findViewById(R.id.tv_paper_download).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Clear cache during a download is refused with a toast; the dialog then reaches 下载完成 with
		// three papers stored.
		screen.findViewById(R.id.Lin_remove_cache).performClick();
		assertEquals("试卷正在下载,稍后操作!", ShadowToast.getTextOfLatestToast());
		final TextView done = (TextView) progress.findViewById(R.id.text_download);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "下载完成".equals(done.getText().toString());
			}
		});
		assertEquals(3, ExamORM.getInstance(screen).queryAllPapers().size());
		progress.findViewById(R.id.btn_downloaded_ok).performClick();
		assertFalse(progress.isShowing());

		// Once the download is done, clear cache asks first; confirming with the right button
		// empties the database and resets the hint and the download button.
		screen.findViewById(R.id.Lin_remove_cache).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定清除所有缓存数据吗？", ((TextView) confirm.findViewById(R.id.tv_dialog_msg)).getText().toString());
		confirm.findViewById(R.id.btn_dialog_right).performClick();
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ExamORM.getInstance(screen).queryAllPapers().size());
		assertEquals("全部试卷约600.00K，已下载0B", text(screen, R.id.text_audio_download_hint));
		assertTrue(screen.findViewById(R.id.tv_paper_download).isEnabled());
	}

	@Test
	public void aStoredPaperShowsANoteMadeAfterItWasStored() throws Exception {
		SettingDowloadActivity screen = downloads();
		screen.findViewById(R.id.tv_paper_download).performClick();
		stored(screen, 3);
		// The note is saved after the papers were stored, so the stored copy cannot contain it;
		// the analysis of question 1 still has to show it.
		StudySteps.post(screen.getString(R.string.url_note_save), "QuestionId", "1", "Remark", "实体内容是灵魂");
		Intent paper = new Intent(screen, DisplayPapersActivity.class).putExtra("SubjectID", 201).putExtra("PaperId", 101)
				.putExtra("ExamType", 2).putExtra("ParseMark", "PaperResult");
		DisplayPapersActivity p = Robolectric.buildActivity(DisplayPapersActivity.class, paper).setup().get();
		StudySteps.loaded(p.mViewPager);
		View q = StudySteps.show(p.mViewPager, 1);
		q.findViewById(R.id.btn_show_analysis).performClick();
		assertEquals("我的笔记：实体内容是灵魂", StudySteps.text(q, R.id.tv_remark));
	}
}
