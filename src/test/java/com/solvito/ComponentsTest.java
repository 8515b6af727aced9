/*
 * Runs a single test with two checks. First, every concrete Activity, Service, BroadcastReceiver
 * or ContentProvider among the compiled program classes must appear in the manifest, except base
 * classes and HomeWatcherReceiver. Second, after logging in, each listed screen must open with its
 * callers' extras and show content. Class names come from walking the classes directory that sits
 * beside test-classes. Declared names come from the PackageManager's view of the manifest.
 */
package com.solvito;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.solvito.newer.tiku.login.*;
import com.solvito.newer.tiku.participate_in.*;
import com.solvito.newer.tiku.test_activity.*;
import com.solvito.tiku.alarm.AlarmWelecome;
import com.solvito.tiku.info.AppNotice;

/** The manifest declares every component of the program, and the screens of this area open. */
public class ComponentsTest extends AppTest {
	/** Names of the program's classes (com.solvito.*) compiled beside this test's classes. */
	static List<String> programClasses() throws Exception {
		// Going three parents up from test-classes/com/solvito/ComponentsTest.class reaches
		// test-classes. Its parent holds the program's own classes directory.
		File tests = new File(ComponentsTest.class.getResource("ComponentsTest.class").toURI()).getParentFile().getParentFile().getParentFile();
		List<String> names = new ArrayList<String>();
		collect(new File(tests.getParentFile(), "classes/com/solvito"), "com.solvito", names);
		// If the walk found almost nothing, the manifest check would pass with nothing to check.
		// Requiring more than 100 names proves the program's classes were found.
		assertTrue(names.size() > 100);
		return names;
	}

	/**
	 * The package name grows by one segment for each directory level. Names containing '$' are
	 * nested or anonymous classes and are skipped, so they are never checked against the manifest.
	 */
	static void collect(File dir, String pkg, List<String> names) {
		for (File f : dir.listFiles())
			if (f.isDirectory())
				collect(f, pkg + "." + f.getName(), names);
			else if (f.getName().endsWith(".class") && !f.getName().contains("$"))
				names.add(pkg + "." + f.getName().replace(".class", ""));
	}

	/**
	 * PackageInfo leaves an array null when the package declares none of that kind, so null adds
	 * nothing.
	 */
	static void declared(Set<String> names, ComponentInfo[] infos) {
		if (infos != null)
			for (ComponentInfo i : infos)
				names.add(i.name);
	}

	@Test
	public void everyComponentIsDeclaredAndTheScreensOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo p = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
				| PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS);
		Set<String> declared = new HashSet<String>();
		declared(declared, p.activities);
		declared(declared, p.services);
		declared(declared, p.receivers);
		declared(declared, p.providers);
		List<Class<?>> components = new ArrayList<Class<?>>();
		for (String name : programClasses()) {
			// Passing false loads the class without running its static initialisers. Only its type
			// is needed here.
			Class<?> c = Class.forName(name, false, getClass().getClassLoader());
			// Abstract classes cannot be declared components, so only concrete subclasses of the
			// four component kinds are kept.
			if (!Modifier.isAbstract(c.getModifiers()) && (Activity.class.isAssignableFrom(c) || Service.class.isAssignableFrom(c)
					|| BroadcastReceiver.class.isAssignableFrom(c) || ContentProvider.class.isAssignableFrom(c)))
				components.add(c);
		}
		List<String> missing = new ArrayList<String>();
		components.remove(com.solvito.tiku.alarm.HomeWatcherReceiver.class); // registered at run time (AlarmWelecome)
		for (Class<?> c : components) {
			boolean base = false; // a screen's base class is not a screen
			// A class counts as a base as soon as any other component extends it. That class is
			// then left out of the manifest check.
			for (Class<?> d : components)
				base |= d != c && c.isAssignableFrom(d);
			if (!base && !declared.contains(c.getName()))
				missing.add(c.getName());
		}
		// Comparing against an empty list makes a failure print every missing name at once.
		assertEquals("not in the manifest", new ArrayList<String>(), missing);

		// the screens of the start, account, Home, Mine, Find and settings jobs, with their callers' extras
		login();
		// NotificationInfoActivity takes this notice as its "msg" extra.
		AppNotice notice = new AppNotice();
		notice.ID = 1;
		// Each row pairs a screen with the extras its callers pass. WalletAcitivty appears twice,
		// once for each way it is opened.
		Object[][] screens = { { WelcomeDesActivity.class, new Intent() }, { LoginPhoneActivity.class, new Intent() },
				{ RegistUserInfoActivity.class, new Intent().putExtra("HintPassword", true) },
				{ SelectPhoneAreaActivity.class, new Intent().putExtra("profile", true) },
				{ SelectExamActivity.class, new Intent().putExtra("RegistLogin", true).putExtra("subjectId", 0) },
				{ SelectExamLevelActivity.class, new Intent().putExtra("RegistLogin", true).putExtra("subjectId", 0) },
				{ RegistActivity.class, new Intent() }, { PhoneBindingActivity.class, new Intent() }, { RegistPhoneExist.class, new Intent() },
				{ HomeActivity.class, new Intent() }, { SettingsActivity.class, new Intent().putExtra("number", 300) },
				{ AboutActivity.class, new Intent() }, { CouponAcitvity.class, new Intent() },
				{ SelectSubjectsActivity.class, new Intent().putExtra("SelectSubjectName", "能力评估报告").putExtra("SelectIntent", 0) },
				{ RankActivity.class, new Intent() }, { SuggestionActivity.class, new Intent().putExtra("Suggestion", 1) },
				{ SearchSubjectActivity.class, new Intent() }, { AlarmListActivity.class, new Intent() },
				{ AppRecommmedActivity.class, new Intent() }, { MicrocommunityActivity.class, new Intent().putExtra("SheQuURL", "http://api.tiku.example/web/community") },
				{ LuckyEventActivity.class, new Intent().putExtra("LuckyURL", "http://api.tiku.example/web/lucky") },
				{ WebviewActivity.class, new Intent().putExtra("Type", "Ad").putExtra("Url", "http://api.tiku.example/web/ad/1") },
				{ CanYuActivity.class, new Intent() }, { PersonalQuizActivity.class, new Intent() }, { PersonalResponseActivity.class, new Intent() },
				{ PersonalEvaluationActivity.class, new Intent() }, { NewsMessageActivity.class, new Intent().putExtra("Flag", "0") },
				{ NotificationMessageActivity.class, new Intent().putExtra("Flag", "0") },
				{ NotificationInfoActivity.class, new Intent().putExtra("msg", notice) }, { PersonalInfoActivity.class, new Intent() },
				{ SignInActivity.class, new Intent() },
				{ WalletAcitivty.class, new Intent().putExtra("bIsMyBonus", true).putExtra("Type", 1).putExtra("tag", 2).putExtra("userid", 0) },
				{ WalletAcitivty.class, new Intent().putExtra("PurchaseName", "我的购买").putExtra("Type", 1) },
				{ AlarmWelecome.class, new Intent().putExtra("Hour", 22).putExtra("Minute", 30).putExtra("State", true) } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) s[0];
			// Every opened screen must also be declared in the manifest.
			assertTrue(c.getName(), declared.contains(c.getName()));
			// setClass points the intent at the screen. setup then runs create, start and resume,
			// so a crash in any of them fails the test.
			Activity a = Robolectric.buildActivity(c, ((Intent) s[1]).setClass(app, c)).setup().get();
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			// The content frame has a child only if the screen set its layout.
			assertTrue(c.getName(), content.getChildCount() > 0);
			// Idling runs the messages this screen posted before the next screen is built.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}
}
