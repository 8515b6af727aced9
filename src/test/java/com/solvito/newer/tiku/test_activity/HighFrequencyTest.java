/*
 * Covers HighFrequencyFragmentActivity, whose layout holds two fragments: jiexifragment for
 * looking at the hot parts and syncfragment for practising them. The first test switches mode
 * through the popup menu behind the right title button. It then reopens the screen to check that
 * the mode and the one-time tip persisted. The second test shows that the wrong-parts list stays
 * empty until a special exercise is practised, then opens those parts in analysis. part depends on
 * the fragment's view already existing.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.shuiwu.R;

/** 高频数据: the mode menu switches between practising and looking at the parts, and the choice is kept. */
public class HighFrequencyTest extends AppTest {

	/**
	 * Opens a fresh instance with the 高频数据 subject extras. Calling it a second time is how the
	 * tests check what was kept.
	 */
	static HighFrequencyFragmentActivity open() {
		return open(HighFrequencyFragmentActivity.class, intent(HighFrequencyFragmentActivity.class, subject("高频数据")));
	}

	/**
	 * Finds the fragment by its container id and returns its lv_high_frequency row captioned with
	 * TreePracticeTest.CHAPTER. A fragment without a view throws NullPointerException here.
	 */
	static View part(HighFrequencyFragmentActivity h, int fragment) throws Exception {
		Fragment f = h.getSupportFragmentManager().findFragmentById(fragment);
		return row(rows(f.getView(), R.id.lv_high_frequency), R.id.caption, TreePracticeTest.CHAPTER);
	}

	@Test
	public void modeMenuSwitchesToPractiseAndTheChoiceIsKept() throws Exception {
		loggedIn();
		HighFrequencyFragmentActivity h = open();
		assertEquals("first visit shows the tip", View.VISIBLE, h.findViewById(R.id.tip_sync_book_im).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.jiexifragment).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.syncfragment).getVisibility());

		h.getbtn_right().performClick();
		View menu = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("no smart mode here", View.GONE, menu.findViewById(R.id.tv_mode_zhineng).getVisibility());
		// Choosing 刷题 swaps visibility: syncfragment shows and jiexifragment hides.
		menu.findViewById(R.id.tv_mode_shuati).performClick();
		assertEquals(View.VISIBLE, h.findViewById(R.id.syncfragment).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.jiexifragment).getVisibility());
		// Practising a part starts DisplayPapersActivity with ExamType 25 and that part's
		// HighFrequencyType, 2011.
		part(h, R.id.syncfragment).findViewById(R.id.btn_practice).performClick();
		Intent in = started(DisplayPapersActivity.class);
		assertEquals(25, in.getIntExtra("ExamType", 0));
		assertEquals(2011, in.getIntExtra("HighFrequencyType", 0));

		HighFrequencyFragmentActivity again = open();
		assertEquals("practice mode kept", View.VISIBLE, again.findViewById(R.id.syncfragment).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.jiexifragment).getVisibility());
		assertEquals("the tip only once", View.GONE, again.findViewById(R.id.tip_sync_book_im).getVisibility());
	}

	@Test
	public void wrongHighFrequencyPartsAppearOnlyOnceAnsweredWrong() throws Exception {
		loggedIn();
		HighFrequencyFragmentActivity h = open();
		Fragment jiexi = h.getSupportFragmentManager().findFragmentById(R.id.jiexifragment);
		// btn_cuoti switches the parsing list to wrong parts. With nothing practised yet, it
		// settles on 暂无数据.
		jiexi.getView().findViewById(R.id.btn_cuoti).performClick();
		final TextView empty = (TextView) jiexi.getView().findViewById(R.id.tv_empty);
		idleUntil(() -> "暂无数据".equals(empty.getText().toString()));

		// Practising the special exercise of site 2011 is what gives the wrong-parts list its
		// CHAPTER row.
		practise(paper(3, "SpecialExercisePaperResult", 2011), false);
		HighFrequencyFragmentActivity later = open();
		jiexi = later.getSupportFragmentManager().findFragmentById(R.id.jiexifragment);
		jiexi.getView().findViewById(R.id.btn_cuoti).performClick();
		part(later, R.id.jiexifragment).findViewById(R.id.btn_practice).performClick();
		// Practising a wrong part opens DisplayAnalysisActivity with ExamType 27. Its analysis
		// holds only the two hot questions answered wrongly.
		Intent in = started(DisplayAnalysisActivity.class);
		assertEquals(27, in.getIntExtra("ExamType", 0));
		DisplayAnalysisActivity a = open(DisplayAnalysisActivity.class, in);
		loaded(a.mViewPager);
		assertEquals("the two hot questions answered wrong", 2, questions());
	}
}
