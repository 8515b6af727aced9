/*
 * Tests the handout page of Home's Study tab: its header counts, its footer, row expansion, and a
 * restart offline that must show the cached tree with the same rows open. `handouts` taps the
 * second bottom button. It then polls until the handout fragment's tree holds the wanted number of
 * rows. The test expands rows by tapping, destroys Home, turns the network off, and opens a new
 * Home that should come up with six rows already.
 */
package com.solvito.newer.tiku.chapter_fragment;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;

public class ChapterHandoutFragmentTest extends AppTest {

	private static ChapterHandoutFragment handouts(final HomeActivity home, final int rows) throws Exception {
		// Until the page loads, the fragment may be missing or its list still null, hence the null
		// checks in the poll.
		home.findViewById(R.id.btn_second).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ChapterHandoutFragment h = page(home, ChapterHandoutFragment.class);
				// The count is taken from the wrapped tree adapter, so header and footer rows are
				// not included.
				return h != null && h.mMyListView != null && tree(h.mMyListView).getCount() == rows;
			}
		});
		return page(home, ChapterHandoutFragment.class);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsLectureCountsAndKeepsExpandedRowsAndTheCachedTreeWhenOffline() throws Exception {
		login();
		ActivityController<HomeActivity> c = home();
		ChapterHandoutFragment page = handouts(c.get(), 3);
		View view = page.getView();
		assertEquals("税法一", text(view, R.id.chapter_tv_name));
		assertEquals("8个", text(view, R.id.chapter_tv_all));
		assertEquals("0个", text(view, R.id.chapter_tv_over));
		assertTrue(((TextView) footer(page.mMyListView)).getText().toString().startsWith("已更新至第二章 增值税，共3章"));

		ListView list = page.mMyListView;
		// The taps give a worked count. Tapping row 0 opens chapter one. Row 2 is then its second
		// section, and tapping it opens that section too. That makes 6 rows. Row 3 is "税收立法",
		// directly under row 2, so section two has at least one child. Chapter one must have added
		// two rows and section two one: 3 + 2 + 1 = 6.
		assertEquals("第一章 税法基本原理", tap(list, 0).getExamSiteName());
		assertEquals("第二节 税收立法与执法", tap(list, 2).getExamSiteName());
		assertEquals(6, tree(list).getCount());
		assertEquals("税收立法", tree(list).treeElementList.get(3).getExamSiteName());

		// Offline after a restart the page shows the last reply with the same rows open.
		c.pause().stop().destroy();
		networkDown();
		// Six rows straight away means both the cached reply and the open state were restored.
		ChapterHandoutFragment offline = handouts(home().get(), 6);
		// A different ListView proves the page was rebuilt, not reused.
		assertTrue(offline.mMyListView != list);
		// Row 2, the section tapped open, is expanded. Row 1, never tapped, is not.
		assertTrue(tree(offline.mMyListView).treeElementList.get(2).isExpanded());
		assertFalse(tree(offline.mMyListView).treeElementList.get(1).isExpanded());
		assertEquals("8个", text(offline.getView(), R.id.chapter_tv_all));
		// A cached reply counts as loaded, so the empty view stays hidden.
		assertEquals(View.GONE, offline.getView().findViewById(R.id.base_fragment_empty).getVisibility());
	}
}
