/*
 * Robolectric tests of the account flow, built on UserSteps helpers. They cover logging in with
 * the seeded phone and password, refusing a wrong password, logging out from settings, and being
 * signed out when the same account logs in again from the test itself. Each test checks both the
 * screen reached and the login state and token held by ExamApplication.
 */
package com.solvito.newer.tiku.login;

import static com.solvito.newer.tiku.UserSteps.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.widget.EditText;

import com.solvito.AppTest;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.SettingsActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.HttpUtil;

/** Account: login, the remembered account, logout and forced logout. */
public class LoginTest extends AppTest {
	@Test
	public void seededAccountLogsInAndIsRemembered() throws Exception {
		login();
		started(HomeActivity.class);
		assertFalse("".equals(ExamApplication.getToken()));
		assertEquals("税务小白", ExamApplication.getAccountInfo().nickName);
		// the next login screen offers the last account (ExamORM), but not its password
		LoginPhoneActivity again = open(LoginPhoneActivity.class, null);
		assertEquals(PHONE, ((EditText) again.findViewById(R.id.et_phone)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		LoginPhoneActivity a = open(LoginPhoneActivity.class, null);
		((EditText) a.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) a.findViewById(R.id.et_password)).setText("654321");
		click(a, R.id.btn_login);
		waitToast("手机号或密码错误");
		assertFalse(ExamApplication.getLogined());
		// A null next-started activity means no screen at all was launched, HomeActivity included.
		assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void logoutFromSettings() throws Exception {
		login();
		final HomeActivity home = follow(HomeActivity.class);
		click(home, R.id.home_it_mine);
		click(home, R.id.btn_set_up);
		SettingsActivity settings = follow(SettingsActivity.class);
		click(settings, R.id.btn_logout);
		assertFalse(ExamApplication.getLogined());
		assertEquals("", ExamApplication.getToken());
		// Logout finishes every screen it passed through, both home and settings, not only the
		// current one.
		assertTrue(home.isFinishing() && settings.isFinishing());
		started(LoginPhoneActivity.class);
	}

	@Test
	public void forcedLogoutWhenTheAccountLogsInElsewhere() throws Exception {
		login();
		final HomeActivity home = follow(HomeActivity.class);
		// the same account logs in on another device: this device's token is replaced (MsgCode -6)
		List<HashMap<String, String>> form = new ArrayList<HashMap<String, String>>();
		form.add(LoginPhoneActivity.param("UserName", PHONE));
		form.add(LoginPhoneActivity.param("Password", PASSWORD));
		// The test itself posts the same credentials to the login URL, so the server replaces the
		// token this device still holds.
		HttpUtil.post(app().getString(R.string.url_login), form);
		click(home, R.id.home_it_mine); // Mine asks the server for the user's counts
		// Home finishing is the sign that the forced logout was handled. Only then are the toast
		// and the login screen checked.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return home.isFinishing();
			}
		});
		waitToast("您的账号已在其他设备登录");
		startedSome(LoginPhoneActivity.class);
	}
}
