/*
 * Opens the bought-courses screen, checks that its video page shows the empty text before any
 * purchase, then buys chapter 2012 through the order-confirm request and the provider payment.
 * After reopening, only that chapter is listed, its buy state is 1 and the bottom bar is hidden,
 * while the cached list of subject 201 still holds other chapters; switching to the handout page
 * lists the same single chapter. open() waits on loading each time it is called, and page() finds
 * a page by its fragment type.
 */
package com.solvito.tiku.chapter;

import static com.solvito.newer.tiku.chapter_fragment.ChapterPages.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.MySharedPreferences;

public class ChapterMyBuyAcitvityTest extends AppTest {

	/** The bought-courses screen as Home opens it after a chapter prize, both pages loaded. */
	private static ChapterMyBuyAcitvity open() throws Exception {
		// setup() takes the activity through create, start and resume, so its pages exist once
		// this returns; currentTag 0 is the extra it is opened with.
		final ChapterMyBuyAcitvity screen = Robolectric.buildActivity(ChapterMyBuyAcitvity.class,
				new Intent().putExtra("currentTag", 0)).setup().get();
		// The video page loads in the background, so open() returns only when its list has rows or
		// its empty view is visible; waiting for rows alone would never end before the first
		// purchase, when the list is empty.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				ChapterVedioFragment v = page(screen, ChapterVedioFragment.class);
				return v.mMyListView != null && (tree(v.mMyListView).getCount() > 0
						|| v.getView().findViewById(R.id.base_fragment_empty).getVisibility() == View.VISIBLE);
			}
		});
		return screen;
	}

	/**
	 * Returns the first fragment of the given type in the order the support fragment manager lists
	 * them, or null when there is none.
	 */
	private static <T extends Fragment> T page(ChapterMyBuyAcitvity screen, Class<T> type) {
		for (Fragment f : screen.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	/** Buys a chapter as the pay screen does, the payment provider confirming the order. */
	private static void buy(int chapter) throws Exception {
		List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
		// Each pair becomes a map with "key" and "value" entries, so the request carries SubjectId
		// 201 and ExamSiteId set to the chapter, e.g. 2012.
		for (String[] kv : new String[][] { { "SubjectId", "201" }, { "ExamSiteId", String.valueOf(chapter) } }) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("key", kv[0]);
			m.put("value", kv[1]);
			params.add(m);
		}
		// The response is read as JSON and its OrderNo is passed on; a body without OrderNo makes
		// getString throw and the test fail.
		String order = new JSONObject(HttpUtil.post(ExamApplication.getInstance().getString(R.string.url_order_confirm), params))
				.getString("OrderNo");
		providerPaid(order);
	}

	@Test
	public void listsOnlyTheBoughtChapters() throws Exception {
		login();
		home();
		ChapterMyBuyAcitvity screen = open();
		View none = page(screen, ChapterVedioFragment.class).getView();
		assertEquals("无数据", ((TextView) none.findViewById(R.id.base_empty_text)).getText().toString());

		buy(2012);
		// Reopened after the purchase so that the list is loaded again rather than read from the
		// earlier screen.
		screen = open();
		ChapterVedioFragment videos = page(screen, ChapterVedioFragment.class);
		assertEquals(1, tree(videos.mMyListView).getCount());
		assertEquals("第二章 增值税", tree(videos.mMyListView).treeElementList.get(0).getExamSiteName());
		assertEquals(1, tree(videos.mMyListView).treeElementList.get(0).getBuyState());
		assertEquals(View.GONE, videos.getView().findViewById(R.id.ll_bottom).getVisibility());
		// the bought list does not replace the cached list of the whole subject
		assertTrue(MySharedPreferences.getMySharedPreferences(screen).getValue("new_chapter_201", "").contains("第三章 消费税"));

		// The handout page loads on its own after the click, so the test waits again, this time
		// for exactly one row.
		screen.findViewById(R.id.btn_my_buy_handout).performClick();
		final ChapterHandoutFragment handouts = page(screen, ChapterHandoutFragment.class);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return handouts.mMyListView != null && tree(handouts.mMyListView).getCount() == 1;
			}
		});
		assertEquals("第二章 增值税", tree(handouts.mMyListView).treeElementList.get(0).getExamSiteName());
	}
}
