package com.solvito;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.shuiwu.R;
import com.solvito.stub.server.StubServer;
import com.solvito.tiku.http.ThreadPoolWrap;
import com.solvito.tiku.util.HttpUtil;

/**
 * Base of the job tests: the API stand-in runs in-process and the JVM's HTTP proxy points the
 * app's placeholder host at it; every test starts from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public static final String PHONE = "13800138000";
	public static final String PASSWORD = "123456";

	/**
	 * The port the server got at start; networkUp points the proxy back at it.
	 */
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		port = StubServer.start(0);
		// Every plain HTTP request of the app goes through this proxy to the in-process server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		networkUp();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void resetServer() throws Exception {
		StubServer.reset();
	}

	/** Brings the network back and lets the background tasks of a test end (5 s at most), so none answers into the next test. */
	@After
	public void closeScreens() throws Exception {
		networkUp();
		// Otherwise the activities of the finished test would stay in the app-wide list.
		ExamApplication.mActivityList.clear();
		ThreadPoolExecutor pool = pool();
		// Gives up after 5 s, so a task that never ends cannot stall the whole run.
		long end = System.currentTimeMillis() + 5000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	/** Points the app's HTTP proxy at a closed port: every request fails to connect. */
	public static void networkDown() throws Exception {
		// The port is free once the socket is closed, so connections to it are refused.
		ServerSocket s = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(s.getLocalPort()));
		s.close();
	}

	/** Points the app's HTTP proxy at the API stand-in again. */
	public static void networkUp() {
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	public static void idle() {
		// Runs every message that is due on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app's background pool (Utils.executeTask). */
	public static ThreadPoolExecutor pool() throws Exception {
		// Read by reflection, because ThreadPoolWrap keeps its executor private.
		Field f = ThreadPoolWrap.class.getDeclaredField("mExecutor");
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(ThreadPoolWrap.getThreadPool());
	}

	/** No task of the app's pool runs or waits, and no message waits on the main thread. */
	public static boolean quiet() throws Exception {
		ThreadPoolExecutor pool = pool();
		return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Runs the main looper, letting background tasks finish, until the condition holds (30 s at most, for slow machines). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// The deadline is checked after the condition, so a condition met on the last round
			// still passes.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			Thread.sleep(20);
		}
	}

	/** Form fields as HttpUtil.post takes them: key, value, key, value... */
	public static List<HashMap<String, String>> form(String... kv) {
		List<HashMap<String, String>> l = new ArrayList<HashMap<String, String>>();
		// An odd number of arguments throws ArrayIndexOutOfBoundsException at the last key.
		for (int i = 0; i < kv.length; i += 2) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("key", kv[i]);
			m.put("value", kv[i + 1]);
			l.add(m);
		}
		return l;
	}

	/** The payment provider's notification that an order was paid (what only a test may send). */
	public static void providerPaid(String orderNo) throws Exception {
		// trim allows whitespace around the server's "success" reply.
		assertEquals("success", HttpUtil.post("http://api.tiku.example/api/Pay/Notify",
				form("out_trade_no", orderNo, "trade_status", "TRADE_SUCCESS")).trim());
	}

	/** Logs the seeded account in through the login screen, as a user does. */
	public static void login() throws Exception {
		LoginPhoneActivity a = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_phone)).setText(PHONE);
		((EditText) a.findViewById(R.id.et_password)).setText(PASSWORD);
		a.findViewById(R.id.btn_login).performClick();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls the app's login flag, so the login request has idleUntil's 30 s to finish.
				return ExamApplication.getLogined();
			}
		});
	}
}
