/*
 * Sets up shared services when the process starts and holds the program's global state in public
 * static fields. onCreate must run before anything else here: it sets mInstance, which every
 * preference accessor reaches through prefs(), then loads the theme, the saved account and both
 * alarm lists. The account is serialized with Java object streams and stored as Base64 text under
 * "AccountInfo". The other persisted values are plain preference entries read on each call, while
 * fields with no key start from their declared defaults in every new process.
 */
package com.solvito.newer.tiku;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solvito.tiku.chapter.download.DownloadInfo;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.TimerAlarm;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.util.MySharedPreferences;

/**
 * The application: global state of the running program. The user's account, login, token, exam
 * area, subject, theme and praise-gift state are kept in MySharedPreferences and survive a
 * restart; the rest lives in memory.
 */
public class ExamApplication extends Application {
	/**
	 * Set in onCreate. prefs() passes it to MySharedPreferences, so no preference getter or setter
	 * works before the application object is created.
	 */
	private static ExamApplication mInstance;
	/**
	 * Starts as an empty AccountInfo so getAccountInfo returns an object even before onCreate
	 * replaces it with the stored account.
	 */
	private static AccountInfo mAccountInfo = new AccountInfo();
	/**
	 * Memory only: null after a restart until settAlarm is called again.
	 */
	private static TimerAlarm mTimerAlarm;
	/**
	 * Both priority downloads live in memory only and are null until their setters are called.
	 */
	private static DownloadInfo mVadioPriorityDownload;
	private static DownloadInfo mHandoutPriorityDownload;

	/**
	 * Initialised in onCreate with a pool of three loading threads, keeping one decoded size of
	 * each image in the memory cache.
	 */
	public static ImageLoader imageLoader;
	public static MediaPlayer mediaPlayer;
	public static Vibrator mVibrator;
	/** open screens, added and removed by the base classes */
	public static List<Activity> mActivityList = new ArrayList<Activity>();
	/** daily reminders (prefs "alarm") and snoozes (prefs "alarmlater") */
	public static List<TimerAlarm> listAlarm = new ArrayList<TimerAlarm>();
	public static List<TimerAlarm> listLaterAlarm = new ArrayList<TimerAlarm>();
	public static boolean HomeKeyState = false;
	/** 0 day, 1 night (prefs int "theme") */
	public static int currentTheme = 0;
	public static boolean JHomeLive = false;
	public static boolean JSelectLive = false;
	public static boolean UserInPlay = false;
	public static boolean RapeXiaoNeng = false;
	public static boolean RapePushLive = false;
	public static boolean bActivityIsAction = false;
	public static boolean buyState = false;
	public static String startTag = "";
	public static String currentExamName = "";
	public static int currentId = -1;
	public static int currentId0 = -1;
	public static List<TreeElementInfo> treeElementList;
	public static List<TreeElementInfo> treeElementList0;
	public static int tag = 0;
	public static int shengYuTiShu = 0;
	public static int oldShengYuTiShu = 0;
	public static int examidchapter = -1;
	public static int examidchapter1 = -1;
	public static int positionChapter = -1;
	public static boolean goRefreshVedio = false;
	public static boolean goRefreshHandout = false;
	public static String mLuckyUrl = "";
	public static Intent intent;
	public static Activity payChoiceActivity;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before the prefs() calls below, which all depend on it.
		mInstance = this;
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory().build());
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Read before any screen exists, because BaseScreen.beforeCreate picks the day or night
		// style from currentTheme.
		currentTheme = prefs().getIntValue("theme", 0);
		mAccountInfo = loadAccountInfo();
		// With nothing stored, one reminder at 22:30 is created with both flags true. The snooze
		// list defaults to "" and so stays empty.
		readAlarms(listAlarm, prefs().getValue("alarm", "22:30:true:true"));
		readAlarms(listLaterAlarm, prefs().getValue("alarmlater", ""));
		JPushInterface.init(this);
		DataSetVadio.init(this);
		DataSetHandout.init(this);
	}

	/**
	 * Null until onCreate has run.
	 */
	public static ExamApplication getInstance() {
		return mInstance;
	}

	/**
	 * Every preference accessor goes through this helper with mInstance as the context.
	 */
	private static MySharedPreferences prefs() {
		return MySharedPreferences.getMySharedPreferences(mInstance);
	}

	/** "H:M:isAlarm:state,..." as the alarm screens write it */
	private static void readAlarms(List<TimerAlarm> list, String value) {
		// Clearing first lets the method reload a list in place. An empty value leaves the list
		// empty.
		list.clear();
		if ("".equals(value)) {
			return;
		}
		// Example: "22:30:true:true,7:5:false:true" gives two alarms, 22:30 and 7:05, the second
		// with isAlarm false. Boolean.parseBoolean yields false for any text other than "true" in
		// any case. A non-numeric hour or minute makes Integer.parseInt throw, and nothing here
		// catches it.
		String[] split = value.split(",");
		for (int i = 0; i < split.length; i++) {
			String[] fields = split[i].split(":");
			TimerAlarm tAlarm = new TimerAlarm();
			tAlarm.Hour = Integer.parseInt(fields[0]);
			tAlarm.Minute = Integer.parseInt(fields[1]);
			tAlarm.isAlarm = Boolean.parseBoolean(fields[2]);
			tAlarm.state = Boolean.parseBoolean(fields[3]);
			list.add(tAlarm);
		}
	}

	/** Finishes every open screen. */
	public static void finishActivitys() {
		// Works on a copy so that mActivityList may change while screens finish, since
		// BaseScreen.onDestroy removes each one.
		List<Activity> list = new ArrayList<Activity>(mActivityList);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
	}

	/**
	 * Returns the object held in memory. Changing it is not stored until it is passed to
	 * setAccountInfo.
	 */
	public static AccountInfo getAccountInfo() {
		return mAccountInfo;
	}

	/** Keeps the account (serialized) so that it survives a restart. */
	public static void setAccountInfo(AccountInfo accountInfo) {
		// The field is updated before serializing, so if writing fails the new account still holds
		// for this process but not after a restart.
		mAccountInfo = accountInfo;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Throws if the account object is not Serializable. The exception is only logged, and
			// nothing is written.
			out.writeObject(accountInfo);
			out.close();
			// NO_WRAP keeps the text on one line, and loadAccountInfo decodes with the same flag.
			prefs().setValue("AccountInfo", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
		} catch (Exception e) {
			Log.v("ExamApplication", "setAccountInfo: " + e);
		}
	}

	private static AccountInfo loadAccountInfo() {
		// A missing value, or one that fails to decode, deserialize or cast, yields a new empty
		// AccountInfo.
		String value = prefs().getValue("AccountInfo", "");
		if (!"".equals(value)) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value,
						Base64.NO_WRAP)));
				// A stored object of another class makes the cast throw, which the catch below
				// turns into the empty-account fallback.
				AccountInfo accountInfo = (AccountInfo) in.readObject();
				in.close();
				return accountInfo;
			} catch (Exception e) {
				Log.v("ExamApplication", "loadAccountInfo: " + e);
			}
		}
		return new AccountInfo();
	}

	/** Logout: forgets the user's account and token. */
	public static void ClearUserId() {
		// Stores an empty account instead of removing the key, so the next start loads an empty
		// account. The Logined flag is left as it is.
		setAccountInfo(new AccountInfo());
		setToken("");
	}

	/**
	 * False until setLogined has written the key.
	 */
	public static boolean getLogined() {
		return prefs().getbooleanValue("Logined", false);
	}

	public static void setLogined(boolean logined) {
		prefs().setbooleanValue("Logined", logined);
	}

	/** sent with every request as the header Token */
	public static String getToken() {
		// Empty when no token has been stored, and after ClearUserId.
		return prefs().getValue("Token", "");
	}

	public static void setToken(String token) {
		prefs().setValue("Token", token);
	}

	public static String getRegMobile() {
		return prefs().getValue("RegMobile", "");
	}

	public static void setRegMobile(String regMobile) {
		prefs().setValue("RegMobile", regMobile);
	}

	public static String getMobileContext() {
		return prefs().getValue("MobileContext", "");
	}

	public static void setMobileContext(String mobileContext) {
		prefs().setValue("MobileContext", mobileContext);
	}

	public static String getPortrait() {
		return prefs().getValue("Portrait", "");
	}

	public static void setPortrait(String portrait) {
		prefs().setValue("Portrait", portrait);
	}

	/** unread notices of the user */
	public static int getNOtifyNumber() {
		// Comes from the in-memory account, not from a preference key, so it reflects the last
		// account set or loaded.
		return mAccountInfo.notify_number;
	}

	/**
	 * 0 while no province has been stored.
	 */
	public static int getProvinceID() {
		return prefs().getIntValue("ProvinceID", 0);
	}

	public static void setProvinceID(int provinceID) {
		prefs().setIntValue("ProvinceID", provinceID);
	}

	public static String getProvince() {
		return prefs().getValue("Province", "");
	}

	public static void setProvince(String province) {
		prefs().setValue("Province", province);
	}

	public static int getCityID() {
		return prefs().getIntValue("CityID", 0);
	}

	public static void setCityID(int cityID) {
		prefs().setIntValue("CityID", cityID);
	}

	public static String getCityName() {
		return prefs().getValue("CityName", "");
	}

	public static void setCityName(String cityName) {
		prefs().setValue("CityName", cityName);
	}

	/** the exam area is the chosen province */
	public static int getExamAreaId() {
		// There is no separate key for the exam area, so setProvinceID changes it as well.
		return getProvinceID();
	}

	/** cached province/city list of the server; "" when there is none */
	public static String getPhoneAreaContent() {
		return prefs().getValue("PhoneAreaContent", "");
	}

	public static void setPhoneAreaContent(String content) {
		prefs().setValue("PhoneAreaContent", content);
	}

	public static void setMergerExamName(String name) {
		prefs().setValue("MergerExamName", name);
	}

	/**
	 * 0 while none is stored. ChapterTreeAdapter copies this value into every play-list entry it
	 * builds.
	 */
	public static int getSubjectID() {
		return prefs().getIntValue("SubjectID", 0);
	}

	public static void setSubjectID(int subjectID) {
		prefs().setIntValue("SubjectID", subjectID);
	}

	/** PrizeId of the last praise gift offered */
	public static int getThumbId() {
		return prefs().getIntValue("ThumbId", 0);
	}

	public static void setThumbId(int thumbId) {
		prefs().setIntValue("ThumbId", thumbId);
	}

	/** whether the praise gift has been claimed */
	public static boolean getThumbPiase() {
		return prefs().getbooleanValue("ThumbPiase", false);
	}

	public static void SetThumbPiase() {
		// Only ever writes true. Nothing in this class sets it back to false.
		prefs().setbooleanValue("ThumbPiase", true);
	}

	/** the snooze waiting to ring (AlarmWelecome) */
	public static TimerAlarm getTimerAlarm() {
		return mTimerAlarm;
	}

	public static void settAlarm(TimerAlarm timerAlarm) {
		mTimerAlarm = timerAlarm;
	}

	/** a video the user asked to download first; the download service takes it once */
	public static DownloadInfo getVadioPriorityDownload() {
		// Reading does not clear the field; the caller has to pass null to the setter once it has
		// taken the entry.
		return mVadioPriorityDownload;
	}

	public static void setVadioPriorityDownload(DownloadInfo info) {
		mVadioPriorityDownload = info;
	}

	public static DownloadInfo getHandoutPriorityDownload() {
		return mHandoutPriorityDownload;
	}

	public static void setHandoutPriorityDownload(DownloadInfo info) {
		mHandoutPriorityDownload = info;
	}
}
