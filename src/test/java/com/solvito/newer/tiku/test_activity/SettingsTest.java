/*
 * Enters Settings from home's Mine tab and exercises its entries: the night-theme switch, the area
 * picker, the exam-subject picker, About and the download manager. settings() keeps the home
 * activity in the static home field, so the theme test can check that a screen already open
 * changes too. Results on the server are read back with get(...) and polled wherever the app sends
 * them in the background.
 */
package com.solvito.newer.tiku.test_activity;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.SelectExamActivity;
import com.solvito.newer.tiku.login.SelectPhoneAreaActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.MySharedPreferences;

/** Settings: night theme, area, exam subjects, About, download manager. */
public class SettingsTest extends AppTest {
	/**
	 * Set again by every settings() call, so within a test it holds that test's home screen.
	 */
	static HomeActivity home;

	static SettingsActivity settings() throws Exception {
		home = home().get();
		click(home, R.id.home_it_mine);
		click(home, R.id.btn_set_up);
		return follow(SettingsActivity.class);
	}

	/**
	 * Colour of the screen's base_linear_content background; the cast expects a plain
	 * ColorDrawable there.
	 */
	static int background(Activity a) {
		return ((ColorDrawable) a.findViewById(R.id.base_linear_content).getBackground()).getColor();
	}

	@Test
	public void nightThemeSwitchesEveryOpenScreen() throws Exception {
		SettingsActivity s = settings();
		int day = background(home);
		assertEquals(day, background(s));
		s.findViewById(R.id.switchbutton).performClick();
		// The switch takes effect asynchronously, so the test waits for
		// ExamApplication.currentTheme to become 1, then checks that theme 1 was saved in shared
		// preferences.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ExamApplication.currentTheme == 1;
			}
		});
		assertEquals(1, MySharedPreferences.getMySharedPreferences(s).getIntValue("theme", 0));
		// Home, which was already open, changes colour too and matches Settings.
		int night = background(home);
		assertNotEquals(day, night);
		assertEquals(night, background(s));
		assertEquals(night, background(open(AboutActivity.class, null))); // a screen opened now
		s.findViewById(R.id.switchbutton).performClick(); // and back to day
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ExamApplication.currentTheme == 0;
			}
		});
		assertEquals(day, background(home));
	}

	@Test
	public void areaChangeIsSent() throws Exception {
		SettingsActivity s = settings();
		waitText((TextView) s.findViewById(R.id.tv_examarea), "北京 北京市");
		click(s, R.id.ll_area);
		Intent pick = started(SelectPhoneAreaActivity.class);
		SelectPhoneAreaActivity area = open(SelectPhoneAreaActivity.class, pick);
		// Province row 1 and then city row 0 give 上海 上海市; the area screen's result is passed back
		// to Settings by hand.
		tapRow(area, R.id.lv_provice, 1);
		tapRow(area, R.id.lv_city, 0);
		shadowOf(s).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("上海 上海市", ((TextView) s.findViewById(R.id.tv_examarea)).getText().toString());
		// The province on the server is polled, since the change is sent in the background.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return "上海".equals(get(R.string.url_area_subject, 1).getJSONObject("UserSubjectAndArea").getString("Province"));
			}
		});
	}

	@Test
	public void examSubjectsAreChosen() throws Exception {
		SettingsActivity s = settings();
		click(s, R.id.ll_select_exam);
		SelectExamActivity exam = follow(SelectExamActivity.class);
		for (int i = 0; i < 5; i++)
			tapRow(exam, R.id.lv_choiced_exam, i); // all five were chosen: none left
		// With every subject unchosen, submit is refused and the screen stays open; choosing rows
		// 0 and 1 then lets it submit.
		exam.getbtn_right().performClick();
		waitToast("您还没有选择任何考试科目，请选择！");
		assertFalse(exam.isFinishing());
		tapRow(exam, R.id.lv_choiced_exam, 0);
		tapRow(exam, R.id.lv_choiced_exam, 1);
		exam.getbtn_right().performClick();
		waitToast("提交成功~");
		assertTrue(exam.isFinishing());
		// Exactly two IsSelect flags must be set in the server's list, one of them at index 1.
		JSONArray subjects = get(R.string.url_slidingmenu_subject).getJSONArray("SubjectEntities");
		int chosen = 0;
		for (int i = 0; i < subjects.length(); i++)
			chosen += subjects.getJSONObject(i).getInt("IsSelect");
		assertEquals(2, chosen);
		assertEquals(1, subjects.getJSONObject(1).getInt("IsSelect"));
	}

	@Test
	public void aboutShowsVersionQqGroupChecksForUpdatesAndTagsAListedPhone() throws Exception {
		SettingsActivity s = settings();
		click(s, R.id.btn_about);
		AboutActivity about = follow(AboutActivity.class);
		// Opening About tags the phone 白名单 for push; the test waits for pushTags to contain that
		// tag.
		idleUntil(() -> pushTags().contains("白名单"));
		assertEquals("版本v4.2.4.0", ((TextView) about.findViewById(R.id.btn_version)).getText().toString());
		waitText((TextView) about.findViewById(R.id.text_QQ), "QQ交流群：210987654");
		waitText((TextView) about.findViewById(R.id.version_state), "已是最新版本");
		// Tapping the update check by hand gives the same answer that the label already shows.
		click(about, R.id.lin_update_visiton);
		waitToast("已是最新版本");
	}

	@Test
	public void downloadManagerOpens() throws Exception {
		SettingsActivity s = settings();
		click(s, R.id.btn_loadmanage);
		SettingDowloadActivity d = follow(SettingDowloadActivity.class);
		assertTrue(d.findViewById(R.id.btn_setting_chapter_download).isShown());
	}
}
