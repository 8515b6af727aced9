/*
 * Tests registration and phone binding, starting from the login screen. `fillProfile` picks an
 * area and subjects in their picker screens, hands each picker's result back to the profile screen
 * with `receiveResult`, and taps register. `smsCode` types a phone, asks for a code, waits for the
 * sent toast, and types the code the server recorded for that phone. `waitLogined` polls the
 * application's logged-in flag. The tests then read the account's area and subjects back from the
 * server. Registration also checks that the new phone gets no white-list push tag.
 */
package com.solvito.newer.tiku.login;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;

/** Registration: area, exam subjects, account → Home (About tags no new phone for push); binding a phone that has an account. */
public class RegistTest extends AppTest {
	/** The profile screen: an area (province, city rows) and subjects (rows) picked as a user does. */
	static void fillProfile(RegistUserInfoActivity info, int province, int city, int... subjects) throws Exception {
		// Rows are given by index. Tapping a province fills the city list, and tapping a city
		// finishes the picker.
		click(info, R.id.lin_Area);
		Intent pick = started(SelectPhoneAreaActivity.class);
		SelectPhoneAreaActivity area = open(SelectPhoneAreaActivity.class, pick);
		tapRow(area, R.id.lv_provice, province);
		tapRow(area, R.id.lv_city, city);
		assertTrue(area.isFinishing());
		// The picker's result code and intent are handed back with `receiveResult`.
		shadowOf(info).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());

		click(info, R.id.lin_exam);
		pick = started(SelectExamActivity.class);
		SelectExamActivity exam = open(SelectExamActivity.class, pick);
		// Each index taps one subject row. The right button confirms and finishes the picker.
		for (int s : subjects)
			tapRow(exam, R.id.lv_choiced_exam, s);
		exam.getbtn_right().performClick();
		assertTrue(exam.isFinishing());
		// Only the result code is handed back. The profile screen then shows "已选择".
		shadowOf(info).receiveResult(pick, shadowOf(exam).getResultCode(), null);
		assertEquals("已选择", ((TextView) info.findViewById(R.id.Text_Exam)).getText().toString());
		click(info, R.id.btn_Regist);
	}

	/** Asks the SMS code on a screen and types the code the server sent. */
	static void smsCode(Activity a, String phone) throws Exception {
		((EditText) a.findViewById(R.id.et_phone)).setText(phone);
		click(a, R.id.btn_get_code);
		waitToast("验证码已发送");
		// The code is read from the server's record of the last SMS to this phone, under "Code".
		String code = new JSONObject(new HttpDownload("http://api.tiku.example/sms/last/" + phone).getContent()).getString("Code");
		((EditText) a.findViewById(R.id.et_code)).setText(code);
	}

	static void waitLogined() throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ExamApplication.getLogined();
			}
		});
	}

	@Test
	public void registrationChoosesAreaAndSubjectsThenHome() throws Exception {
		click(open(LoginPhoneActivity.class, null), R.id.tv_regist);
		RegistUserInfoActivity info = follow(RegistUserInfoActivity.class);
		// Register stays disabled until the profile is filled in.
		assertFalse(info.findViewById(R.id.btn_Regist).isEnabled());
		fillProfile(info, 2, 1, 0, 2); // 广东 深圳市; 税法一, 涉税服务实务
		assertEquals("广东 深圳市", ((TextView) info.findViewById(R.id.Text_Area)).getText().toString());
		RegistActivity regist = follow(RegistActivity.class);
		smsCode(regist, "13912345678");
		((EditText) regist.findViewById(R.id.et_password)).setText("abc123");
		click(regist, R.id.btn_regist);
		// Logging in happens in the background, so the flag is polled before Home's start is
		// checked.
		waitLogined();
		started(HomeActivity.class);
		// The area and subjects are read back by user id. SubjectName holds the picked subjects
		// joined by a comma with no space.
		JSONObject mine = get(R.string.url_area_subject, ExamApplication.getAccountInfo().userId).getJSONObject("UserSubjectAndArea");
		assertEquals("广东", mine.getString("Province"));
		assertEquals("深圳市", mine.getString("City"));
		assertEquals("税法一,涉税服务实务", mine.getString("SubjectName"));
		open(com.solvito.newer.tiku.test_activity.AboutActivity.class, null);
		// The push tags are checked only after a "httpContent" entry appears under the JpushTag
		// log.
		idleUntil(() -> ShadowLog.getLogsForTag("JpushTag").toString().contains("httpContent"));
		assertFalse("a new phone is not on the white list", pushTags().contains("白名单"));
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		RegistActivity regist = open(RegistActivity.class, null);
		// A real code is requested first, then replaced with a wrong one.
		smsCode(regist, "13912345678");
		((EditText) regist.findViewById(R.id.et_code)).setText("000000");
		((EditText) regist.findViewById(R.id.et_password)).setText("abc123");
		click(regist, R.id.btn_regist);
		waitToast("验证码错误");
		assertFalse(ExamApplication.getLogined());
	}

	@Test
	public void phoneWithAnAccountIsBoundThenHome() throws Exception {
		// This entry also leads to the profile screen, but it continues to phone binding.
		click(open(LoginPhoneActivity.class, null), R.id.tv_code_login);
		RegistUserInfoActivity info = follow(RegistUserInfoActivity.class);
		fillProfile(info, 3, 0, 3); // 江苏 南京市; 涉税服务相关法律
		PhoneBindingActivity binding = follow(PhoneBindingActivity.class);
		// `PHONE` is a number that already has an account, so binding finds it.
		smsCode(binding, PHONE);
		click(binding, R.id.btn_next);
		// The account lookup is in the background, so the test polls until a screen is queued.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).peekNextStartedActivity() != null;
			}
		});
		RegistPhoneExist exist = follow(RegistPhoneExist.class);
		assertEquals(PHONE, ((TextView) exist.findViewById(R.id.userName)).getText().toString());
		// The phone's owner is shown, but nothing is logged in until binding is confirmed.
		assertFalse(ExamApplication.getLogined());
		click(exist, R.id.btn_binding);
		waitLogined();
		started(HomeActivity.class);
		JSONObject mine = get(R.string.url_area_subject, ExamApplication.getAccountInfo().userId).getJSONObject("UserSubjectAndArea");
		assertEquals("江苏", mine.getString("Province"));
		assertEquals("涉税服务相关法律", mine.getString("SubjectName"));
	}
}
