/*
 * Tests the video page of Home's Study tab. The first test checks the header texts, the progress
 * ring and the footer. It expands the tree by tapping and checks that a course in a bought chapter
 * starts an activity, while one in chapter two opens the purchase screen. It then rebuilds Home
 * and polls until the same eleven rows with the same open rows come back. The second test starts
 * Home with the network down and waits for the error view. It retries online, then restarts
 * offline and expects the tree from cache.
 */
package com.solvito.newer.tiku.chapter_fragment;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.SecurePayInfo2Activity;
import com.solvito.shuiwu.R;

public class ChapterVedioFragmentTest extends AppTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheTreeRingAndFooterAndKeepsExpandedRowsAcrossARestart() throws Exception {
		login();
		ActivityController<HomeActivity> c = home();
		ChapterVedioFragment page = page(c.get(), ChapterVedioFragment.class);
		View view = page.getView();
		assertEquals("税法一", text(view, R.id.chapter_tv_name));
		assertEquals("1小时36分钟", text(view, R.id.chapter_tv_all));
		assertEquals("0分钟", text(view, R.id.chapter_tv_over));
		// The ring's text is read from what it draws on a canvas. "0%" agrees with zero minutes
		// watched above.
		assertEquals("0%", ring(view));
		TextView footer = (TextView) footer(page.mMyListView);
		assertTrue(footer.getText().toString(), footer.getText().toString().startsWith("已更新至第二章 增值税，共3章"));
		// The footer must be clickable, because it opens the release schedule.
		assertTrue(footer.isClickable());
		assertEquals(View.GONE, view.findViewById(R.id.ll_bottom).getVisibility());

		ListView list = page.mMyListView;
		// Worked count: 3 closed chapters. Tapping row 0 opens chapter one, and tapping row 1
		// opens its first section. The two taps add 4 rows, giving 7.
		assertEquals(3, tree(list).getCount());
		tap(list, 0);
		tap(list, 1);
		assertEquals(7, tree(list).getCount());
		// Row 2 is a course under section one. Tapping it starts an activity, which the next line
		// checks.
		assertEquals("税收法律关系", tap(list, 2).getExamSiteName());
		assertNotNull(shadowOf(c.get()).getNextStartedActivity());
		// A course of a chapter not bought leads to the purchase, not to the player.
		assertEquals("第二章 增值税", tap(list, 5).getExamSiteName());
		tap(list, 6);
		assertEquals("征税范围", tap(list, 7).getExamSiteName());
		Intent pay = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SecurePayInfo2Activity.class.getName(), pay.getComponent().getClassName());
		// Integer division drops the last four digits. So any id from 20120000 to 20129999 gives
		// 2012.
		assertEquals(2012, pay.getIntExtra("ExamSiteId", 0) / 10000);
		// 7 rows plus 4 added by the two chapter-two taps gives 11.
		assertEquals(11, tree(list).getCount());

		c.pause().stop().destroy();
		// `home()` only waits for some rows. The restored open state can land later, so the count
		// is polled up to 11.
		final ActivityController<HomeActivity> again = home();
		final ListView list2 = page(again.get(), ChapterVedioFragment.class).mMyListView;
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tree(list2).getCount() == 11;
			}
		});
		// Row 1 (section one) and row 6 (chapter two's first section) were tapped open. Row 8 was
		// not.
		assertEquals("第一节 税法概述", tree(list2).treeElementList.get(1).getExamSiteName());
		assertTrue(tree(list2).treeElementList.get(1).isExpanded());
		assertTrue(tree(list2).treeElementList.get(6).isExpanded());
		assertFalse(tree(list2).treeElementList.get(8).isExpanded());
	}

	@Test
	public void aFailedLoadOffersARetryAndLaterTheCachedTreeShowsOffline() throws Exception {
		login();
		// The network is off before Home is built, so the first load fails. Home is built directly
		// because `home()` would wait for a tree that never comes.
		networkDown();
		final ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ChapterVedioFragment v = page(c.get(), ChapterVedioFragment.class);
				// The fragment and its view may not exist yet, hence the null checks.
				return v != null && v.getView() != null && v.getView().findViewById(R.id.base_fragment_empty).getVisibility() == View.VISIBLE;
			}
		});
		final ChapterVedioFragment page = page(c.get(), ChapterVedioFragment.class);
		assertEquals("加载失败，请检查网络后重试", text(page.getView(), R.id.base_empty_text));
		networkUp();
		// The error view's button loads again, now with the network up.
		page.getView().findViewById(R.id.base_empty_button).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tree(page.mMyListView).getCount() == 3;
			}
		});
		assertEquals(View.GONE, page.getView().findViewById(R.id.base_fragment_empty).getVisibility());

		c.pause().stop().destroy();
		// After the successful load, a restart offline must show the cached three chapters and the
		// cached header.
		networkDown();
		final ActivityController<HomeActivity> offline = Robolectric.buildActivity(HomeActivity.class).setup();
		final ChapterVedioFragment cached = page(offline.get(), ChapterVedioFragment.class);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tree(cached.mMyListView).getCount() == 3;
			}
		});
		assertEquals("第一章 税法基本原理", tree(cached.mMyListView).treeElementList.get(0).getExamSiteName());
		assertEquals("1小时36分钟", text(cached.getView(), R.id.chapter_tv_all));
		assertEquals(View.GONE, cached.getView().findViewById(R.id.base_fragment_empty).getVisibility());
	}
}
