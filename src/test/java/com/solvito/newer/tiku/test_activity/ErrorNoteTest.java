/*
 * Exercises the error book (ErrorActivity) and the notes list (NoteTopicActivity) end to end. The
 * first test seeds errors by practising a real paper, a special exercise for site 2011 and a fast
 * practice. It then checks chapter counts under three tabs, the redo and browse launches, and that
 * errors redone rightly drop out of the server's list. The second test writes a note on an
 * analysis page and finds it again through the notes list; the third opens the error book offline
 * and reloads it. Tabs are switched through tab, so later reads see the new tab's data.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;

/** The error book and the notes: three tabs each, redoing and browsing the errors of a site. */
public class ErrorNoteTest extends AppTest {
	/**
	 * Caption by which rows are looked up in the error, note and report lists.
	 */
	static final String CHAPTER = "第一章 税法基本原理";

	/**
	 * Finds the detail_list ListView under the activity's content root.
	 */
	static ListView list(Activity a) throws Exception {
		return rows(a.findViewById(android.R.id.content), R.id.detail_list);
	}

	/** Switches the tab and waits for its list or its empty view. */
	static void tab(final Activity a, int button) throws Exception {
		final ListView lv = (ListView) a.findViewById(R.id.detail_list);
		// The current adapter is captured before the click, so the wait ends once the tab installs
		// a new adapter. A tab with no data may keep the old adapter, so the wait also ends when
		// the empty view shows.
		final Object before = lv.getAdapter();
		a.findViewById(button).performClick();
		idleUntil(() -> lv.getAdapter() != before || a.findViewById(R.id.personal_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void errorBookTabsRedoAndBrowseTheErrorsOfASite() throws Exception {
		loggedIn();
		Bundle real = paper(2, "PaperResult", 0);
		real.putInt("PaperId", 101);
		practise(real, false);
		DisplayPapersActivity special = open(DisplayPapersActivity.class, intent(DisplayPapersActivity.class, paper(3, "SpecialExercisePaperResult", 2011)));
		loaded(special.mViewPager);
		answerAll(special.mViewPager, true);
		// After every question is answered right, question 1 is answered again wrongly, so this
		// special exercise is handed in with a wrong answer.
		answer(special.mViewPager, 1, false);
		handIn(special);
		practise(paper(0, "FastIntelligentPaperResult", 0), false);

		HomeActivity h = home();
		ErrorActivity e = open(ErrorActivity.class, tapGrid(h, "错题练习", ErrorActivity.class));
		// The first tab lists both chapters, with four errors under CHAPTER.
		assertEquals("4题", text(row(list(e), R.id.caption, CHAPTER), R.id.quantity));
		assertNotNull(row(list(e), R.id.caption, "第二章 增值税"));
		tab(e, R.id.btn_moni);
		assertNotNull(row(list(e), R.id.caption, CHAPTER));
		tab(e, R.id.btn_jiaocai);
		View book = row(list(e), R.id.caption, CHAPTER);
		assertEquals("1题", text(book, R.id.quantity));
		// Redo under the 教材 tab starts DisplayPapersActivity with ExamType 19. Browse opens
		// DisplayAnalysisActivity with ExamType 10, holding as many questions as the row counts:
		// here, 1.
		book.findViewById(R.id.btn_error_redo).performClick();
		assertEquals(19, started(DisplayPapersActivity.class).getIntExtra("ExamType", 0));
		book.findViewById(R.id.btn_error_browse).performClick();
		DisplayAnalysisActivity browse = follow(DisplayAnalysisActivity.class);
		assertEquals(10, browse.getIntent().getIntExtra("ExamType", 0));
		loaded(browse.mViewPager);
		assertEquals("browsing opens what the row counts", 1, questions());
		View end = endPage(browse);
		assertEquals("你已经浏览完当前考点中所有错题", text(end, R.id.tv_taginfo));
		// Continue on the browse end page returns to question index 0 with the pager visible
		// again.
		end.findViewById(R.id.btn_continue).performClick();
		assertEquals(View.VISIBLE, browse.mViewPager.getVisibility());
		assertEquals(0, browse.mViewPager.getCurrentItem());

		tab(e, R.id.btn_zhenti);
		// Redo under the 真题 tab carries ExamType 14 and ExamSiteId 2011, the site passed to paper
		// for the special exercise.
		row(list(e), R.id.caption, CHAPTER).findViewById(R.id.btn_error_redo).performClick();
		Intent redo = started(DisplayPapersActivity.class);
		assertEquals(14, redo.getIntExtra("ExamType", 0));
		assertEquals(2011, redo.getIntExtra("ExamSiteId", 0));
		DisplayPapersActivity p = open(DisplayPapersActivity.class, redo);
		loaded(p.mViewPager);
		// Four errors load here. Answering all of them right gives an end page with no continue
		// button.
		assertEquals(4, questions());
		answerAll(p.mViewPager, true);
		end = endPage(handIn(p));
		assertEquals("该节点下的错题已经做完", text(end, R.id.tv_taginfo));
		assertEquals(View.GONE, end.findViewById(R.id.btn_continue).getVisibility());
		// Reads the server's error list for this subject and user. CHAPTER must be gone once its
		// errors are redone rightly, while 第二章 增值税 stays.
		String errors = new HttpDownload(String.format(e.getString(R.string.url_error), SUBJECT, ExamApplication.getAccountInfo().userId)).getContent();
		assertFalse("errors redone right leave the book", errors.contains(CHAPTER));
		assertTrue(errors.contains("第二章 增值税"));
	}

	@Test
	public void aNoteWrittenOnTheAnalysisIsListedAndOpensWithTheNote() throws Exception {
		loggedIn();
		// The note button is on page 1 of the analysis returned by practise for the special
		// exercise of site 2011.
		View q = page(practise(paper(3, "SpecialExercisePaperResult", 2011), true).mViewPager, 1);
		q.findViewById(R.id.btn_note).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming with an empty field shows the 请填写笔记内容 toast and keeps the dialog open.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("请填写笔记内容", ShadowToast.getTextOfLatestToast());
		assertTrue("an empty note is refused", d.isShowing());
		((EditText) shadowOf(d).getView()).setText("法律优位原则属于适用原则");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits until tv_remark shows the saved text behind the 我的笔记： prefix, then expects the
		// 保存成功 toast.
		idleUntil(() -> "我的笔记：法律优位原则属于适用原则".equals(text(q, R.id.tv_remark)));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Intent in = intent(NoteTopicActivity.class, subject("我的笔记"));
		in.putExtra("SelectSubjectName", "我的笔记");
		home();
		NoteTopicActivity n = open(NoteTopicActivity.class, in);
		// Viewing CHAPTER's notes opens the analysis with ExamType 31, holding only the one noted
		// question together with its note.
		row(list(n), R.id.caption, CHAPTER).findViewById(R.id.btn_note_view).performClick();
		DisplayAnalysisActivity a = follow(DisplayAnalysisActivity.class);
		assertEquals(31, a.getIntent().getIntExtra("ExamType", 0));
		loaded(a.mViewPager);
		assertEquals(1, questions());
		assertEquals("我的笔记：法律优位原则属于适用原则", text(page(a.mViewPager, 1), R.id.tv_remark));
		// Both the 教材 and 模拟 tabs show the empty view for this note.
		tab(n, R.id.btn_jiaocai);
		assertEquals(View.VISIBLE, n.findViewById(R.id.personal_empty).getVisibility());
		tab(n, R.id.btn_moni);
		assertEquals(View.VISIBLE, n.findViewById(R.id.personal_empty).getVisibility());
	}

	@Test
	public void errorBookOfflineOffersToLoadAgain() throws Exception {
		loggedIn();
		home();
		Intent in = intent(ErrorActivity.class, subject("错题本"));
		// The network goes down after the intent is built, so only the activity's own load fails.
		networkDown();
		ErrorActivity e = open(ErrorActivity.class, in);
		// Offline, the include_network block shows. Once the network is back, reLoading loads
		// again; this test practised nothing, so the empty view shows and the network block hides.
		idleUntil(() -> e.findViewById(R.id.include_network).getVisibility() == View.VISIBLE);
		networkUp();
		e.findViewById(R.id.reLoading).performClick();
		idleUntil(() -> e.findViewById(R.id.personal_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, e.findViewById(R.id.include_network).getVisibility());
	}
}
