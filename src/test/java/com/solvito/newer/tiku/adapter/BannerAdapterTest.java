/*
 * Drives Home's Study tab as the seeded, logged-in user. Each banner grid item, and each ad type
 * given to Utils.startActivityFromAd, must start its screen with the expected extras. The ad row
 * opens its web page, and closing it deletes the ad on the server so the next Home hides it. A
 * separate check shows that the grid pages its items eight at a time. The helpers and SUBJECT come
 * from StudySteps.
 */
package com.solvito.newer.tiku.adapter;

import static com.solvito.newer.tiku.test_activity.StudySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.*;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.util.Utils;

/** Home's Study tab: the banner grid and the ad above it. */
public class BannerAdapterTest extends AppTest {

	@Test
	public void gridItemsOpenTheirScreens() throws Exception {
		loggedIn();
		HomeActivity h = home();
		// "真题模考" and "模拟试卷" both open PastExamActivity; the checked extras differ: SubjectID here,
		// PaperListType 1 below.
		assertEquals(SUBJECT, tapGrid(h, "真题模考", PastExamActivity.class).getIntExtra("SubjectID", 0));
		Intent fast = tapGrid(h, "快速智能", DisplayPapersActivity.class);
		// Two grid items share DisplayPapersActivity and are told apart by ExamType 0 or 1 and by
		// ParseMark.
		assertEquals(0, fast.getIntExtra("ExamType", -1));
		assertEquals("FastIntelligentPaperResult", fast.getStringExtra("ParseMark"));
		Intent assembled = tapGrid(h, "组卷模考", DisplayPapersActivity.class);
		assertEquals(1, assembled.getIntExtra("ExamType", -1));
		assertEquals("IntelligentPaperResult", assembled.getStringExtra("ParseMark"));
		tapGrid(h, "专项智能", SpacialExamActivity.class);
		assertEquals("错题练习", tapGrid(h, "错题练习", ErrorActivity.class).getStringExtra("SelectSubjectName"));
		assertEquals(5, tapGrid(h, "能力评估", StandardReportAcitvity.class).getIntExtra("ExamType", 0));
		tapGrid(h, "教材同步", SyncBookActivity.class);
		tapGrid(h, "高频数据", HighFrequencyFragmentActivity.class);
		assertEquals(1, tapGrid(h, "模拟试卷", PastExamActivity.class).getIntExtra("PaperListType", 0));
		assertEquals(2, tapGrid(h, "最近N套", PastExamActivity.class).getIntExtra("PaperListType", 0));
	}

	@Test
	public void eightItemsAPageAndEveryItemOnOne() {
		List<SlidingMenuContentInfo> items = new ArrayList<SlidingMenuContentInfo>();
		for (int i = 0; i < 17; i++)
			items.add(new SlidingMenuContentInfo());
		// At eight items a page, 17 items give 8 + 8 + 1, which rounds up to 3 pages. The two null
		// arguments show that getCount needs only the list.
		assertEquals(3, new BannerAdapter(null, null, items).getCount());
	}

	@Test
	public void adTypesOpenTheirScreens() throws Exception {
		loggedIn();
		HomeActivity h = home();
		AdIntentType ad = new AdIntentType();
		ad.subjectId = SUBJECT;
		ad.adUrl = "http://api.tiku.example/web/ad/1";
		Class<?>[] screens = { WebviewActivity.class, DisplayPapersActivity.class, SpacialExamActivity.class, DisplayPapersActivity.class,
				PastExamActivity.class, ErrorActivity.class, SyncBookActivity.class, HighFrequencyFragmentActivity.class,
				ExamSprintActivity.class, StandardReportAcitvity.class, UserHistoryActivity.class, WalletAcitivty.class,
				CollectActivity.class, PaperHistoryActivity.class };
		// The ad type is the index into screens, so types 0 to 13 are each checked in turn.
		for (int type = 0; type < screens.length; type++) {
			Utils.startActivityFromAd(h, type, ad);
			Intent in = started(screens[type]);
			// Types 1 and 3 open the same screen, with ExamType 0 for type 1 and 1 for type 3.
			if (type == 1 || type == 3)
				assertEquals(type == 1 ? 0 : 1, in.getIntExtra("ExamType", -1));
		}
		Utils.startActivityFromAd(h, 14, ad);
		Utils.startActivityFromAd(h, 15, ad);
		// started took every earlier intent off the list, so a null peek means types 14 and 15
		// started nothing.
		assertNull("14 and 15 only prepare their intent", shadowOf(app()).peekNextStartedActivity());
	}

	static String adUrl() {
		// This is the ad request the app makes: subject parent, subject and the user's id filled
		// into url_ad.
		return String.format(app().getString(R.string.url_ad), VersionConfig.getSubjectParent(), SUBJECT, ExamApplication.getAccountInfo().userId);
	}

	@Test
	public void adShowsAndItsCloseDeletesIt() throws Exception {
		loggedIn();
		HomeActivity h = home();
		final View row = h.findViewById(R.id.ad_title_rl);
		// The row becomes visible only once the ad request has answered, so the test waits for it.
		idleUntil(() -> row.getVisibility() == View.VISIBLE);
		h.findViewById(R.id.ad_title_tv).performClick();
		Intent web = started(WebviewActivity.class);
		assertEquals("Ad", web.getStringExtra("Type"));
		assertTrue(web.getStringExtra("Url").endsWith("/web/ad/1"));

		h.findViewById(R.id.ad_title_delete).performClick();
		// The row hides at once, before the server has answered.
		assertEquals(View.GONE, row.getVisibility());
		// The deletion goes out in the background. The test polls the same ad request until
		// MsgCode is no longer 1.
		idleUntil(() -> new JSONObject(new HttpDownload(adUrl()).getContent()).getInt("MsgCode") != 1);

		// No ad any more: the next Home leaves the row hidden.
		HomeActivity again = home();
		assertEquals(View.GONE, again.findViewById(R.id.ad_title_rl).getVisibility());
	}
}
