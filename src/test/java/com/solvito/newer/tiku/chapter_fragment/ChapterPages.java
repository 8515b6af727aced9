package com.solvito.newer.tiku.chapter_fragment;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.adapter.ChapterTreeAdapter;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_fragment.StudyFragment;
import com.solvito.shuiwu.R;
import com.solvito.tiku.info.TreeElementInfo;

/** Shared steps of the chapter-course tests: Home's Study tab and its two chapter pages. */
public class ChapterPages {

	/**
	 * Home after login: the subject's menu is shown, the video page loaded for it, and no background
	 * work or message is pending (so no late reply rebuilds the tree under a test's taps).
	 */
	public static ActivityController<HomeActivity> home() throws Exception {
		final ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		AppTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ChapterVedioFragment v = page(c.get(), ChapterVedioFragment.class);
				ViewPager menu = (ViewPager) c.get().findViewById(R.id.viewPager);
				return v != null && v.mMyListView != null && tree(v.mMyListView).getCount() > 0
						&& ((TextView) v.getView().findViewById(R.id.chapter_tv_name)).getText().length() > 0
						&& menu.getAdapter() != null && menu.getAdapter().getCount() > 0 && AppTest.quiet();
			}
		});
		return c;
	}

	/** The video or handout page of Home's Study tab. */
	public static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof StudyFragment)
				for (Fragment g : f.getChildFragmentManager().getFragments())
					if (type.isInstance(g))
						return type.cast(g);
		return null;
	}

	public static ChapterTreeAdapter tree(ListView list) {
		return (ChapterTreeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Taps a tree row as the user does. */
	public static TreeElementInfo tap(ListView list, int row) {
		ChapterTreeAdapter tree = tree(list);
		tree.getView(row, null, list).performClick();
		return row < tree.getCount() ? (TreeElementInfo) tree.getItem(row) : null;
	}

	/** The percentage the page's progress ring draws in its middle. */
	public static String ring(View page) {
		View ring = page.findViewById(R.id.roundProgressBar3);
		ring.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		ring.layout(0, 0, 100, 100);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		ring.draw(canvas);
		return shadowOf(canvas).getDrawnTextEvent(0).text;
	}

	public static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}
}
