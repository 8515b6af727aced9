/*
 * Static helpers for an Android exam-practice app that format text and sizes, check connectivity,
 * build answer-sheet data and JSON answer payloads, upload multipart forms, and route users to
 * screens. The paper helpers all read one shared answer map, usually taken from StaticMemberUtils.
 * Its keys are a prefix plus an id: "key_value" plus the question's toString for option lists,
 * "questions_time" plus the question id for durations, "analysis_modle" plus the id for analysis
 * answers, and "analysis__UserAnswer" plus the real id for stored results. The chapter-tree
 * helpers read and write ExamApplication.treeElementList, treeElementList0, currentId and
 * currentId0. Each next-chapter lookup resets currentId from currentId0 before it moves currentId
 * to the node it picks.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.participate_in.PersonalEvaluationActivity;
import com.solvito.newer.tiku.participate_in.PersonalQuizActivity;
import com.solvito.newer.tiku.participate_in.PersonalResponseActivity;
import com.solvito.newer.tiku.test_activity.BigDataActivity;
import com.solvito.newer.tiku.test_activity.CollectActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.newer.tiku.test_activity.ErrorActivity;
import com.solvito.newer.tiku.test_activity.ExamSprintActivity;
import com.solvito.newer.tiku.test_activity.HighFrequencyFragmentActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.NewsMessageActivity;
import com.solvito.newer.tiku.test_activity.NotificationMessageActivity;
import com.solvito.newer.tiku.test_activity.PaperHistoryActivity;
import com.solvito.newer.tiku.test_activity.PastExamActivity;
import com.solvito.newer.tiku.test_activity.PersonalInfoActivity;
import com.solvito.newer.tiku.test_activity.SpacialExamActivity;
import com.solvito.newer.tiku.test_activity.StandardReportAcitvity;
import com.solvito.newer.tiku.test_activity.SyncBookActivity;
import com.solvito.newer.tiku.test_activity.UpScoreActivity;
import com.solvito.newer.tiku.test_activity.UserHistoryActivity;
import com.solvito.newer.tiku.test_activity.WalletAcitivty;
import com.solvito.newer.tiku.test_activity.WebviewActivity;
import com.solvito.shuiwu.R;
import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.http.ThreadPoolWrap;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.AddPostInfo;
import com.solvito.tiku.info.BuyMenusInfo;
import com.solvito.tiku.info.PaperAnswerCartInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.tiku.info.PaperXiaoTiInfo;
import com.solvito.tiku.info.PapersAnalysisUserAnswerInfo;
import com.solvito.tiku.info.TreeElementInfo;
import com.solvito.tiku.live.vod.LiveVodMainActivity;
import com.solvito.tiku.view.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	/**
	 * Each image option set below uses a single placeholder drawable for the loading, empty-URI
	 * and failed states, and caches in both memory and disk, so a given kind of image looks the
	 * same in every state.
	 */
	public static DisplayImageOptions Badgeoptions = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.badge_defaul).showImageForEmptyUri(R.drawable.badge_defaul)
	.showImageOnFail(R.drawable.badge_defaul).cacheInMemory(true).cacheOnDisc(true)
	.build();
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.image_unload_loading).showImageForEmptyUri(R.drawable.image_unload)
	.showImageOnFail(R.drawable.image_unload).cacheInMemory(true).cacheOnDisc(true)
	.build();
	public static DisplayImageOptions optionsCommuntity = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.community_post_pic_laoding).showImageForEmptyUri(R.drawable.community_post_pic_laoding)
	.showImageOnFail(R.drawable.community_post_pic_laoding).cacheInMemory(true).cacheOnDisc(true)
	.build();
	
	public static DisplayImageOptions optionsCommuntityHead = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_communtity_topbg).showImageForEmptyUri(R.drawable.default_communtity_topbg)
	.showImageOnFail(R.drawable.default_communtity_topbg).cacheInMemory(true).cacheOnDisc(true)
	.build();
	public static DisplayImageOptions optionshead = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.new_default_photo).showImageForEmptyUri(R.drawable.new_default_photo)
	.showImageOnFail(R.drawable.new_default_photo).cacheInMemory(true).cacheOnDisc(true)
	.build();
	public static DisplayImageOptions optionsnull = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.pic_null).showImageForEmptyUri(R.drawable.pic_null)
	.showImageOnFail(R.drawable.pic_null).cacheInMemory(true).cacheOnDisc(true)
	.build();
	
	public static DisplayImageOptions optionNewHead = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.new_mine_default_photo).showImageForEmptyUri(R.drawable.new_mine_default_photo)
	.showImageOnFail(R.drawable.new_mine_default_photo).cacheInMemory(true).cacheOnDisc(true)
	.build();

	public static void sleep(long durationTime) {
		try {
			// An InterruptedException is printed and not rethrown, so the call can return before
			// the full duration has passed.
			Thread.sleep(durationTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	// Converts full-width characters to their half-width counterparts.
	public static String ToDBC(String input) {
		// Null input yields null rather than throwing.
		if (input != null) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// 12288 is the ideographic space (U+3000), which maps to an ASCII space.
				// Full-width forms 65281 to 65374 shift down by 65248 into ASCII 33 to 126; for
				// example '！' (65281) becomes '!' (33).
				if (c[i] == 12288) {
					c[i] = (char) 32;
				} else if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			return new String(c);
		} else {
			return null;
		}
	}

	public static float getPicFaceSize(int typeMemberSize) {
		// Unknown size codes fall through the switch and keep the 1.0 default.
		float scaleSize = 1.0f;
		switch (typeMemberSize) {
		case 0:
			scaleSize = 0.9f;
			break;

		case 1:
			scaleSize = 1.0f;
			break;
		case 2:
			scaleSize = 1.1f;
			break;
		}
		return scaleSize;

	}

	public static float getPicSizeByScreen(int screenWidth) {
		float scaleSize = 1.0f;

		// Width buckets are inclusive upper bounds: a 720-pixel screen gets 0.65 and a 1081-pixel
		// screen gets 0.95.
		if (screenWidth <= 480) {
			scaleSize *= 0.5;
		} else if (screenWidth <= 720) {
			scaleSize *= 0.65;
		} else if (screenWidth <= 1080) {
			scaleSize *= 0.8;
		} else {
			scaleSize *= 0.95f;
		}
		return scaleSize;

	}

	public static String getNoteJeson(int mQuestionId, String Remark,
			String imgs, String updates) {
		// On a JSONException the empty string is returned instead of partial JSON.
		String s = "";
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("QuestionId", mQuestionId);
			// ExamApplication.getAccountInfo() must be non-null here, so this is meant to be
			// called after login.
			jobj.put("UserId", ExamApplication.getAccountInfo().userId);
			jobj.put("SubjectId", ExamApplication.getAccountInfo().subjectId);
			jobj.put("Remark", Remark);
			jobj.put("DelIds", imgs);
			jobj.put("UpdateIds", updates);
			s = jobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static boolean isEmail(String strEmail) {
		// Because matches() is used, the pattern must cover the whole input, and the domain must
		// end in a 2 to 6 letter suffix. A null argument throws from matcher().
		String strPattern = "\\b([a-zA-Z0-9%_.+\\-]+)@([a-zA-Z0-9.\\-]+?\\.[a-zA-Z]{2,6})\\b";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public static boolean isNetConnected(Context context) {
		boolean z = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo networkinfo = cm.getActiveNetworkInfo();
			// A connection counts only when an active network exists and reports itself available.
			if (networkinfo != null && networkinfo.isAvailable())
				z = true;
		}
		return z;
	}

	public static String getNetworkType(Context act) {
		String s = null;
		ConnectivityManager connectivity = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				// Mobile subtypes other than the five listed leave s as null. Null is also
				// returned when no network is active or the type is neither mobile nor Wi-Fi.
				if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) act
							.getSystemService(Context.TELEPHONY_SERVICE);
					int type = tm.getNetworkType();
					switch (type) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
						s = "GPRS";
						break;
					case TelephonyManager.NETWORK_TYPE_EDGE:
						s = "EDGE";
						break;
					case TelephonyManager.NETWORK_TYPE_UMTS:
						s = "UMTS";
						break;
					case TelephonyManager.NETWORK_TYPE_CDMA:
						s = "CDMA";
						break;
					case TelephonyManager.NETWORK_TYPE_UNKNOWN:
						s = "unknown";
						break;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					s = "WIFI";
				}
			}
		}
		return s;
	}

	public static void hideSoftInputFromWindow(Context context) {
		if (null != context) {
			InputMethodManager systemService = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != systemService) {
				// The context is cast to Activity, so passing any other Context throws
				// ClassCastException. The keyboard is hidden only when a view holds focus and has
				// a window token.
				View currentFocus = ((Activity) context).getCurrentFocus();
				if (null != currentFocus) {
					IBinder windowToken = currentFocus.getWindowToken();
					if (null != windowToken) {
						try {
							systemService.hideSoftInputFromWindow(windowToken,
									InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static void executeTask(Runnable runnable) {
		// Work goes to the app's shared pool from ThreadPoolWrap, so callers must not assume it
		// runs on the calling thread.
		ThreadPoolWrap.getThreadPool().executeTask(runnable);
	}

	/** Registers a receiver of the app's own broadcasts; from Android 13 on, other apps can't reach it. */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Below API 33 the two-argument overload is used, since the exported flag does not
			// exist there.
			context.registerReceiver(receiver, filter);
		}
	}

	public static String buildSecureCode(String action) {
		// Produces a path suffix of "/", the action, "/_android/" and the 32-character hex MD5 of
		// the action plus a fixed salt. For action "GetArticleList" that is
		// "/GetArticleList/_android/" followed by 32 hex digits. The server side presumably checks
		// the same digest.
		return "/" + action + "/_android/" + md5EncryptStr(action + "YOUR_SECURE_CODE_SALT",true);
	}

	public static final String md5EncryptStr(String plainText, boolean is32) {
		String md5Str = null;
		try {
			StringBuffer buf = new StringBuffer();
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes() uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			md.update(plainText.getBytes());
			byte b[] = md.digest();

			int i;

			for (int offset = 0; offset < b.length; offset++) {
				i = b[offset];
				// Java bytes are signed, so 256 is added to map -1 to 255. A leading "0" is added
				// for values under 16 so each byte gives exactly two hex digits.
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}

			if (is32)
				md5Str = buf.toString();
			else
				md5Str = buf.toString().substring(8, 24);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return md5Str;
	}

	public static String timeUtil(String Seconds) {
		// Null or blank input shows "00:00" instead of being parsed.
		if (null == Seconds || Seconds.trim().equals("")) {
			return "00:00";
		}
		String s;
		try {
			// Example: "125" gives minute 2 and second 5, shown as "02:05". Minutes are not
			// capped, so "6000" gives "100:00". Non-numeric text falls into the catch and returns
			// the fixed fallback label.
			int time = Integer.valueOf(Seconds);
			int minute = time / 60;
			int second = time % 60;

			String sec = String.valueOf(second);
			if (second < 10)
				sec = "0" + sec;

			String min = "";
			min = (minute < 10) ? "0" + minute : "" + minute;
			s = min + ":" + sec;

		} catch (Exception e) {
			e.printStackTrace();
			s = "未知";
		}
		return s;
	}

	/**
	 * Links a three-level chapter tree in place. Each node's children come from hashMap under that
	 * node's toString(), so every first- and second-level node must have a list entry there (empty
	 * when it has no children). A missing key makes size() throw.
	 */
	public static void handleTreeElemntList(
			List<TreeElementInfo> specialFirstList,
			HashMap<String, Object> hashMap) {
		List<TreeElementInfo> specialSecondList;
		List<TreeElementInfo> specialThreeList;

		TreeElementInfo iFirstElement;
		int iEndFirst = specialFirstList.size();
		for (int iFirst = 0; iFirst < iEndFirst; iFirst++) {
			iFirstElement = specialFirstList.get(iFirst);
			specialSecondList = (List<TreeElementInfo>) hashMap
					.get(iFirstElement.toString());
			// A node with children is marked as not the last sibling and gets the child list. A
			// leaf is marked as the last sibling.
			if (specialSecondList.size() > 0) {
				iFirstElement.setHasChild(true);
				iFirstElement.setChildList(specialSecondList);
				iFirstElement.setLastSibling(false);

			} else {
				iFirstElement.setHasChild(false);
				iFirstElement.setLastSibling(true);
			}
			// Removing and re-adding the same element at index iFirst keeps the list order and
			// size unchanged, so iEndFirst stays valid.
			specialFirstList.remove(iFirst);
			specialFirstList.add(iFirst, iFirstElement);

			TreeElementInfo iSecondElement;
			int iEndSecond = specialSecondList.size();
			for (int iSecond = 0; iSecond < iEndSecond; iSecond++) {
				iSecondElement = specialSecondList.get(iSecond);
				specialThreeList = (List<TreeElementInfo>) hashMap
						.get(iSecondElement.toString());
				// Only the second and third levels get parent links. Third-level nodes are always
				// marked as leaves.
				iSecondElement.setParent(iFirstElement);
				if (specialThreeList.size() > 0) {
					iSecondElement.setHasChild(true);
					iSecondElement.setLastSibling(false);
					iSecondElement.setChildList(specialThreeList);
				} else {
					iSecondElement.setHasChild(false);
					iSecondElement.setLastSibling(true);
				}
				TreeElementInfo iThreeElement;
				int iEndThree = specialThreeList.size();
				for (int iThree = 0; iThree < iEndThree; iThree++) {
					iThreeElement = specialThreeList.get(iThree);
					iThreeElement.setHasChild(false);
					iThreeElement.setLastSibling(true);
					iThreeElement.setParent(iSecondElement);
				}
			}
		}

	}

	/**
	 * Groups questions into answer-sheet sections for the analysis view. parentList receives
	 * section titles in order, and paperAnswerCartMap maps each title to its cart entries. Both
	 * collections are filled by the caller's references, not returned.
	 */
	public static void initPaperAnalysisCartMember(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap,
			HashMap<String, Object> papersHashMap, int examType) {
		PaperXiaoTiInfo paperXiaoTiInfo;
		int i;

		String strTypeTitle;
		int mark;
		List<PaperAnswerCartInfo> paperAnswerList = null;

		// Exam types 1, 2, 16, 29 and 35 are split into sections at description rows. Every other
		// type puts all questions into one section titled "".
		if (examType == 1 || examType == 2 || examType == 16 || examType == 29
				|| examType == 35) {
			mark = -1;
			for (i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);

				strTypeTitle = paperXiaoTiInfo.getShortTitle();
				// mark counts only non-description rows, so a description cancels its own
				// increment. For rows [desc A, q1, q2, desc B, q3], q1, q2 and q3 get positions 0,
				// 1 and 2. Answer-cart rows still advance mark but get no entry.
				mark++;
				if (paperXiaoTiInfo.isIsDeDescription()) {
					mark--;
					parentList.add(strTypeTitle);
					paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
					paperAnswerCartMap.put(strTypeTitle, paperAnswerList);

					continue;
				}
				// Questions that appear before the first description have no section list yet and
				// are skipped.
				if (paperAnswerList != null && !paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo
							.getOrderNumber();
					paperAnswerCartInfo.postionInPaper = mark;
					paperAnswerCartInfo.qustionId = paperXiaoTiInfo
							.getQuestionId();
					paperAnswerCartInfo.isAnswered = checkPaperItemAnalysisCart(
							paperXiaoTiInfo, papersHashMap);

					paperAnswerList.add(paperAnswerCartInfo);
				}

			}
		} else {
			paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
			parentList.add("");
			paperAnswerCartMap.put("", paperAnswerList);
			for (i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);

				if (!paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo
							.getOrderNumber();
					// In the unsectioned case the position is the raw list index, since there are
					// no description rows to skip.
					paperAnswerCartInfo.postionInPaper = i;
					paperAnswerCartInfo.qustionId = paperXiaoTiInfo
							.getQuestionId();
					paperAnswerCartInfo.isAnswered = checkPaperItemAnalysisCart(
							paperXiaoTiInfo, papersHashMap);

					paperAnswerList.add(paperAnswerCartInfo);
				}
			}
		}
	}

	/**
	 * Result codes: 0 means no stored user answer, 2 means the stored state is 0, 4 means a
	 * subjective (type 50) question with a non-zero state, and 1 covers everything else.
	 * isAllRight treats only code 1 as correct.
	 */
	private static int checkPaperItemAnalysisCart(
			PaperXiaoTiInfo paperXiaoTiInfo, HashMap<String, Object> papersHashMap) {
		PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) papersHashMap
				.get("analysis__UserAnswer" + paperXiaoTiInfo.getRealQuestionId());

		if (papersAnalysisUserAnswerInfo == null) {
			return 0;
		} else {
			if (papersAnalysisUserAnswerInfo.getIsState() == 0) {
				return 2;
			} else {
				if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
					return 4;
				} else {
					return 1;
				}
			}
		}
	}

	/**
	 * Builds the same section and cart structure as the analysis variant, but for answering.
	 * Entries carry the raw list index as their paper position, with no question id. The answered
	 * flag comes from checkPaperItemAnswer.
	 */
	public static void initPaperAnswerCartMember(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList, List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap,
			HashMap<String, Object> papersHashMap, int examType) {
		PaperXiaoTiInfo paperXiaoTiInfo;
		int i;

		String strTypeTitle;
		List<PaperAnswerCartInfo> paperAnswerList = null;
		if (examType == 1 || examType == 2 || examType == 16 || examType == 29
				|| examType == 35) {
			int mark = -1;
			for (i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);

				strTypeTitle = paperXiaoTiInfo.getShortTitle();
				if (paperXiaoTiInfo.isIsDeDescription()) {
					// mark is incremented here but not read afterwards; positions below use i. For
					// [desc A, q1, q2, desc B, q3] the positions are 1, 2 and 4.
					mark++;
					parentList.add(strTypeTitle);
					paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
					paperAnswerCartMap.put(strTypeTitle, paperAnswerList);

					continue;
				}
				if (paperAnswerList != null && !paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo
							.getOrderNumber();
					paperAnswerCartInfo.postionInPaper = i;

					paperAnswerCartInfo.isAnswered = checkPaperItemAnswer(
							paperXiaoTiInfo, papersHashMap);

					paperAnswerList.add(paperAnswerCartInfo);
				}

			}
		} else {
			paperAnswerList = new ArrayList<PaperAnswerCartInfo>();
			parentList.add("");
			paperAnswerCartMap.put("", paperAnswerList);
			for (i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				if (!paperXiaoTiInfo.isIsAnswerCart()) {
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					paperAnswerCartInfo.postionInItem = paperXiaoTiInfo
							.getOrderNumber();
					paperAnswerCartInfo.postionInPaper = i;
					paperAnswerCartInfo.isAnswered = checkPaperItemAnswer(
							paperXiaoTiInfo, papersHashMap);

					paperAnswerList.add(paperAnswerCartInfo);
				}
			}
		}
	}

	private static int checkPaperItemAnswer(PaperXiaoTiInfo paperXiaoTiInfo,
			HashMap<String, Object> papersHashMap) {
		// The answer is looked up by the plain question id string. A missing value or one whose
		// text is empty counts as unanswered (0).
		Object Value = papersHashMap.get(paperXiaoTiInfo.getQuestionId() + "");
		if (Value == null || Value.toString().equals("")) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Returns true as soon as any real question (not an answer-cart row or description) is
	 * unanswered, so true means "something is still missing".
	 */
	public static boolean checkPaperAnswer(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> papersHashMap) {
		int iAnswer;
		PaperXiaoTiInfo paperXiaoTiInfo;
		for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {
			paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
			iAnswer = checkPaperItemAnswer(paperXiaoTiInfo, papersHashMap);
			if (!paperXiaoTiInfo.isIsAnswerCart() && !paperXiaoTiInfo.isIsDeDescription()
					&& iAnswer == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds {"Answers":{"AnswerList":[...]}} by hand, joining one JSON object per real question
	 * with commas.
	 */
	public static String getSubmitPapersJeson(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> papersHashMap) {
		StringBuffer msb = new StringBuffer();
		msb.append("{\"Answers\":{\"AnswerList\":[");
		int Size = paperXiaoTiInfoList.size();
		PaperXiaoTiInfo paperXiaoTiInfo;
		String string = "";
		for (int i = 0; i < Size; i++) {
			paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
			if (!paperXiaoTiInfo.isIsAnswerCart() && !paperXiaoTiInfo.isIsDeDescription()) {
				JSONObject jsonob = new JSONObject();
				try {
					jsonob.put("QuestionId", paperXiaoTiInfo
							.getQuestionId());

					Object objTime = papersHashMap.get("questions_time"
							+ paperXiaoTiInfo.getQuestionId());
					if (objTime != null) {
						// A stored duration is sent as its string form, and a missing one as the
						// number 0.
						jsonob.put("AnswerDuration", objTime.toString());
					} else {
						jsonob.put("AnswerDuration", 0);
					}

					String Options;
					// Subjective questions (type 50) always send the fixed option "z" instead of
					// any selected keys.
					if (paperXiaoTiInfo.getQuestionTypeId() == 50) {
						Options = "z";
					} else {
						Options = buildOptions(paperXiaoTiInfo, papersHashMap);
					}

					jsonob.put("Options", Options);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!string.equals(""))
					string += ",";
				string += jsonob.toString();
			}
		}
		msb.append(string);
		msb.append("]}}");

		return msb.toString();
	}

	/**
	 * The note text is escaped as a JSON string value.
	 */
	public static String getNoteEditJeson(String mStrNoteContent) {
		StringBuffer msb = new StringBuffer();
		msb.append("{\"ReMark\":{\"Remark\":");
		// JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
		// characters, so the note cannot break the hand-built JSON.
		msb.append(JSONObject.quote(mStrNoteContent));
		msb.append("}}");
		return msb.toString();
	}

	private static String buildOptions(PaperXiaoTiInfo paperXiaoTiInfo,
			HashMap<String, Object> papersHashMap) {
		PaperQuestionKeyValueInfo paperQuestionKeyValueInfo;

		// Options are stored under "key_value" plus the question's toString(). When no list is
		// stored, the empty string is sent.
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) papersHashMap
				.get("key_value" + paperXiaoTiInfo.toString());

		if (paperQuestionList != null) {
			StringBuffer strOptions = new StringBuffer();
			for (int i = 0; i < paperQuestionList.size(); i++) {
				paperQuestionKeyValueInfo = paperQuestionList.get(i);
				if (paperQuestionKeyValueInfo.isSlelected()) {
					strOptions.append(paperQuestionKeyValueInfo.getKey());
					strOptions.append(",");
				}

			}

			String strOptionsReslt = strOptions.toString();
			String string = "";
			// The trailing comma is dropped. For example, with keys A and C selected the buffer
			// holds "A,C," and "A,C" is returned. With nothing selected the result stays "".
			if (!strOptionsReslt.equals("")) {
				string = strOptionsReslt.substring(0, strOptionsReslt.length() - 1);
			}
			return string;
		}

		return "";
	}

	public static String getURL(String url) {
		try {
			// Only the first run of CJK ideographs (U+4E00 to U+9FA5) is found. replace() then
			// encodes every occurrence of that exact run in UTF-8 percent form. Other runs are
			// left as they are.
			String regex = "([\u4e00-\u9fa5]+)";
			Matcher matcher = Pattern.compile(regex).matcher(url);
			if (matcher.find()) {
				String group = matcher.group();
				String str1 = URLEncoder.encode(group, "UTF-8");
				String returnURL = url.replace(group, str1);
				url = returnURL;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getStrQuestionTyple(int questionId) {
		String strTyple = "";
		// Only the codes 10, 20, 35 and 50 have labels. Any other code returns "".
		switch (questionId) {
		case 10:
			strTyple = "单项选择题";
			break;
		case 20:
			strTyple = "多项选择题";
			break;
		case 35:
			strTyple = "不定项选择";
			break;
		case 50:
			strTyple = "主观题";
			break;
		}

		return strTyple;
	}

	public static void ClearPapersCache() {
		// The question list is emptied but kept, while the map is emptied and then set to null.
		// Later readers therefore see an empty list and a null map.
		if (StaticMemberUtils.getPaperXiaoTiInfoList() != null) {
			StaticMemberUtils.getPaperXiaoTiInfoList().clear();
		}
		if (StaticMemberUtils.getPaperMap() != null) {
			StaticMemberUtils.getPaperMap().clear();
			StaticMemberUtils.setPaperMap(null);
		}

	}

	public static void ShereToALl(Uri uri, Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, "你好 ");
		intent.putExtra(Intent.EXTRA_TITLE, "我是标题");
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. The chooser lets the
		// user pick the target app for the image URI.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, "请选择"));
	}

	public static void MonitorVision(final HomeActivity mainActivity) {
		// Uses the Umeng update library with checks allowed on any network and no automatic popup.
		// The listener shows the update dialog itself when the status is 0, and ignores status 1
		// and all others.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(mainActivity);
		UmengUpdateAgent.setUpdateAutoPopup(false);

		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(mainActivity, updateInfo);
					break;
				case 1:
					break;

				}

			}
		});

	}

	/**
	 * Despite the name, this returns the versionName string, and "0" when the package cannot be
	 * found.
	 */
	public static String getVersionCode(Context context) {
		String versionName;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionName = "0";
		}
		return versionName;
	}

	/**
	 * Returns the integer versionCode, or 0 when the package lookup fails.
	 */
	public static int getVersionNumber(Context context) {
		int i = 0;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			i = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return i;
	}

	public static int getTypeFaceSize(int typeMemberSize) {
		// Unknown size codes keep the 15 default, the same as code 0.
		int faceSize = 15;
		switch (typeMemberSize) {
		case 0:
			faceSize = 15;
			break;

		case 1:
			faceSize = 16;
			break;
		case 2:
			faceSize = 17;
			break;
		}
		return faceSize;

	}

	public static void setEditFocuse(View view, EditText editText) {

		editText.setFocusable(true);
		editText.requestFocus();
		// The height difference between the root view and the given view is used as a rough sign
		// of whether the soft keyboard is taking space.
		int heightDiff = view.getRootView().getHeight() - view.getHeight();

		// Only toggle the keyboard when it does not appear to be shown already.
		if (heightDiff <= 100) {

			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's state, which is why it is guarded by the height
			// check above.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		// Null context or key, a missing package, missing metadata or a missing key each yield
		// null.
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	public static int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {

			// Reads the internal status_bar_height dimension id by reflection and resolves it to
			// pixels. Any failure, such as the class or field being unavailable, leaves the result
			// at 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");

			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest. For example, at density 1.5, 15 dp
		// gives 22.5 + 0.5 = 23 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getRewardDrawable(int reward) {
		// Reward values other than 5, 10, 25, 50 and 100 use the generic reward drawable.
		int i = R.drawable.personal_reward_score;
		switch (reward) {
		case 5:
			i = R.drawable.personal_reward_score5;
			break;
		case 10:
			i = R.drawable.personal_reward_score10;
			break;
		case 25:
			i = R.drawable.personal_reward_score25;

			break;
		case 50:
			i = R.drawable.personal_reward_score50;
			break;
		case 100:
			i = R.drawable.personal_reward_score100;
			break;

		}
		return i;
	}

	public static void compressBmpToFile(Bitmap bmp, File file) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Starting at quality 100, JPEG quality drops by 10 while the output is over 300 KB. At
		// quality 20 the loop stops, so 20 is the lowest quality written even if the file is still
		// larger.
		int options = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		while (baos.toByteArray().length / 1024 > 300) {
			if (options <= 20) {
				break;
			}
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// Write errors are printed and swallowed, so callers get no signal that the file is
			// missing or incomplete.
			fos.write(baos.toByteArray());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getEncodedFileContent(File file) {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		// Base64.DEFAULT inserts line breaks into the output. The whole file is read into memory
		// first.
		byte[] encodeBytes = Base64.encode(getBytesFromInputStream(fis),
				Base64.DEFAULT);
		String result = null;
		try {

			result = new String(encodeBytes, "utf-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Reads the stream to the end in 1 KB chunks. This method closes the stream it is given, so
	 * callers must not reuse it. A read error returns whatever bytes were read before it.
	 */
	public static byte[] getBytesFromInputStream(InputStream in) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {

			byte[] buffer = new byte[1024];
			int len = 0;

			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Uploads the image at path as the ImageFile field, with extension "jpg" and the logged-in
	 * user id, to the upload URL in the app's string resources. Returns the server response text,
	 * or null on any exception.
	 */
	public static String getPhoneInfo(String url, String path,
			String suffix) {
		String postResult = null;
		try {
			HttpClientUtil httpClient = new HttpClientUtil();
			HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();

			form.setAction(ExamApplication.getInstance().getString(
					R.string.url_upload_img));

			File file = new File(path);
			form.addFileField("ImageFile", file);

			form.addNormalField("extFormat", "jpg");
			form.addNormalField("userId",
					ExamApplication.getAccountInfo().userId + "");

			postResult = HttpClientUtil
					.submitForm(form);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return postResult;
	}

	public static String PostAddPostInfo(AddPostInfo addPostInfo,
			String urlStr, String o) {
		String postResult = null;
		try {
			HttpClientUtil httpClient = new HttpClientUtil();
			HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();

			form.setAction(urlStr);

			// Attachment paths of "" mean no attachment, so those file and format fields are left
			// out. A null path is not treated as empty.
			if (!"".equals(addPostInfo.getImageFile())) {
				File file = new File(addPostInfo.getImageFile());
				form.addFileField("ImageFile", file);
				form.addNormalField("ImageFormat", "jpg");
			}
			if (!"".equals(addPostInfo.getVoiceFile())) {

				File fileA = new File(addPostInfo.getVoiceFile());
				form.addFileField("VoiceFile", fileA);
				form.addNormalField("VoiceFormat", "amr");
			}

			// In "reply" mode the form carries PostId and the reply target's user fields.
			// Otherwise it carries TopicId. Both modes take the id from getTopicId().
			if ("reply".equals(o)) {
				form.addNormalField("PostId", addPostInfo.getTopicId() + "");
				form.addNormalField("ReplyUserId", addPostInfo.getReplyUserId());
				form.addNormalField("ReplyUserNickName",
						addPostInfo.getReplyUserNickName());
				form.addNormalField("UserNickName", addPostInfo.getNickName() + "");
			} else {
				form.addNormalField("TopicId", addPostInfo.getTopicId() + "");

			}
			form.addNormalField("PostTitle", addPostInfo.getPostTitle() + "");
			form
					.addNormalField("NickName", addPostInfo.getNickName() + "");
			form.addNormalField("AudioLen", addPostInfo.getAudioLen() + "");
			form.addNormalField("TopicSummary", addPostInfo.getTopicSummary()
					+ "");

			// ReplyContent is filled from the same topic summary as TopicSummary.
			form.addNormalField("ReplyContent", addPostInfo.getTopicSummary()
					+ "");

			postResult = HttpClientUtil.submitForm(form);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return postResult;

	}

	public static String PostFeedBackInfo(String content, String Pic_url,
			String score, String telphone, String urlStr) {
		String postResult = null;
		try {
			HttpClientUtil httpClient = new HttpClientUtil();
			HttpClientUtil.MultipartForm form = httpClient.new MultipartForm();
			form.setAction(urlStr);
			// The image is attached only when Pic_url is non-null and non-empty. The text fields
			// are always sent.
			if (Pic_url != null && !"".equals(Pic_url)) {
				File file = new File(Pic_url);
				form.addFileField("ImageFile", file);
				form.addNormalField("ImageFormat", "jpg");
			}
			form
					.addNormalField("FBContent", content);
			form.addNormalField("APPScore", score);
			form.addNormalField("UserContact", telphone);

			postResult = HttpClientUtil
					.submitForm(form);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return postResult;
	}

	public static int getDrawable(String strFlag) {
		// Maps each of the twelve level labels to its badge drawable. A label that matches none of
		// them returns 0.
		int drawableFlag = 0;
		if (strFlag.equals("一级学渣"))
			drawableFlag = R.drawable.lv1_xuza;
		if (strFlag.equals("二级学渣"))
			drawableFlag = R.drawable.lv2_xuza;
		else if (strFlag.equals("三级学渣"))
			drawableFlag = R.drawable.lv3_xuza;
		else if (strFlag.equals("四级学渣"))
			drawableFlag = R.drawable.lv4_xuza;
		else if (strFlag.equals("一级学霸"))
			drawableFlag = R.drawable.lv1_xuba;
		else if (strFlag.equals("二级学霸"))
			drawableFlag = R.drawable.lv2_xuba;
		else if (strFlag.equals("三级学霸"))
			drawableFlag = R.drawable.lv3_xuba;
		else if (strFlag.equals("四级学霸"))
			drawableFlag = R.drawable.lv4_xuba;
		else if (strFlag.equals("一级学神"))
			drawableFlag = R.drawable.lv1_xushen;
		else if (strFlag.equals("二级学神"))
			drawableFlag = R.drawable.lv2_xushen;
		else if (strFlag.equals("三级学神"))
			drawableFlag = R.drawable.lv3_xushen;
		else if (strFlag.equals("四级学神"))
			drawableFlag = R.drawable.lv4_xushen;
		return drawableFlag;
	}

	public static void FilterContentResult(URL url, String content) {

		final String prefix = "http://api.tiku.example/api";
		// Only responses from URLs under the app's API prefix are inspected. Body text that is not
		// JSON, or that has no MsgCode or Msg, ends in the caught JSONException.
		if (url.toString().startsWith(prefix)) {
			try {
				JSONObject jsonObject = new JSONObject(content);
				final int MsgCode = jsonObject.getInt("MsgCode");
				final String Msg = jsonObject.getString("Msg");
				switch (MsgCode) {
				// Codes -6 and -7 show the server message on the UI thread, then finish all
				// tracked activities and open the phone-login screen from the calling thread.
				case -6:
				case -7:

					if (HomeActivity.SActivity != null) {
						HomeActivity.SActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyToast.show(HomeActivity.SActivity, Msg, 1);
							}
						});
						destoryAllActivitiys();
						Intent intent = new Intent();

						intent.setClass(HomeActivity.SActivity,
								LoginPhoneActivity.class);
						HomeActivity.SActivity.startActivity(intent);
					}

					break;
				// Code -10 does the same work, plus clearing the logged-in flag, entirely inside
				// the UI-thread runnable, and appends a re-login prompt to the message. Nothing
				// happens when HomeActivity.SActivity is null.
				case -10:
					if (HomeActivity.SActivity != null) {
						HomeActivity.SActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyToast.show(HomeActivity.SActivity,
										Msg + ",请重新登录", 1);
								
								destoryAllActivitiys();
								ExamApplication.setLogined(false);
								Intent intent = new Intent();
								intent
										.setClass(HomeActivity.SActivity,
												LoginPhoneActivity.class);
								HomeActivity.SActivity.startActivity(intent);

							}
						});
					}
					break;
				default:
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	public static void destoryAllActivitiys() {
		if (ExamApplication.mActivityList != null) {
			// Finishes every non-null activity in the list but does not remove entries, so the
			// list still holds references afterwards.
			for (int i = 0; i < ExamApplication.mActivityList.size(); i++) {
				if (ExamApplication.mActivityList.get(i) != null) {
					ExamApplication.mActivityList.get(i).finish();
				}
			}
		}

	}

	/**
	 * Subtracts the answered count from remainNumber. For example, 10 with three answered
	 * questions gives 7. A non-subjective question counts when at least one option is selected. A
	 * subjective (type 50) one counts whenever its option list exists. With no question list,
	 * remainNumber is returned unchanged.
	 */
	public static int getRemainQuesiton(int remainNumber) {
		PaperXiaoTiInfo paperXiaoTiInfo;

		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();

		// The map must be non-null whenever the list is non-null, or get() throws. After
		// ClearPapersCache the list is empty, so the loop does not reach the null map.
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();
		int number = 0;
		if (paperXiaoTiInfoList != null) {
			List<PaperQuestionKeyValueInfo> paperQuestionList;
			PaperQuestionKeyValueInfo paperQuestionKeyValueInfo;
			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				paperQuestionList = (List<PaperQuestionKeyValueInfo>) papersHashMap
						.get("key_value" + paperXiaoTiInfo.toString());
				if (paperQuestionList != null) {
					if (paperXiaoTiInfo.getQuestionTypeId() != 50) {
						for (int j = 0; j < paperQuestionList.size(); j++) {
							paperQuestionKeyValueInfo = paperQuestionList.get(j);
							if (paperQuestionKeyValueInfo.isSlelected()) {
								number++;
								break;
							}
						}
					} else {
						number++;
					}
				}
			}
			return remainNumber - number;
		} else {
			return remainNumber;
		}

	}

	/**
	 * Counts questions that have an "analysis_modle" entry and subtracts that count from
	 * remainNumber.
	 */
	public static int getAnalysisRemainQuesiton(int remainNumber) {
		PaperXiaoTiInfo paperXiaoTiInfo;

		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();

		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();
		int number = 0;
		if (paperXiaoTiInfoList != null) {

			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				Object obj = papersHashMap.get("analysis_modle"
						+ paperXiaoTiInfo.getQuestionId());
				if (obj != null) {
					number++;
				}
			}
			return remainNumber - number;
		} else {
			return remainNumber;
		}

	}

	/**
	 * Finds the node matching currentId0 at any of three tree levels and picks where to go next.
	 * Returns {node, label}, and moves ExamApplication.currentId to the chosen node. Flag 36 turns
	 * off the buy and renew prompts. Returns null when there is no tree, the id is -1, or nothing
	 * fits.
	 */
	public static Object[] getTreeElementInfo(int flag) {
		ExamApplication.currentId = ExamApplication.currentId0;
		if (ExamApplication.treeElementList == null) {
			return null;
		}
		if (ExamApplication.currentId == -1) {
			return null;
		}
		List<TreeElementInfo> treeElementList = ExamApplication.treeElementList;
		for (int i = 0; i < treeElementList.size(); i++) {
			if (ExamApplication.currentId == treeElementList.get(i).getExamSiteId()) {

				// The walk starts after i and wraps, making size-1 steps so the current chapter is
				// skipped. With 3 chapters and i = 1 it visits 2, then 0. The first chapter with
				// buyState -1 gives the renew label, buyState 0 gives the buy label, and an
				// unfinished free chapter gives the continue-next-chapter label.
				for (int k = 0; k < treeElementList.size() - 1; k++) {
					int index = (i + k + 1) % (treeElementList.size());
					int buyState = treeElementList.get(index).getBuyState();
					if (buyState == -1 && flag != 36) {
						ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
						return new Object[] { treeElementList.get(index), "续费" };
					}
					if (buyState == 0 && flag != 36) {
						ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
						return new Object[] { treeElementList.get(index), "购买" };
					}
					if (treeElementList.get(index).TotalQuestions != treeElementList
							.get(index).UserTotalQuestions
							&& treeElementList.get(index).getIsFree() == 1) {

						ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
						return new Object[] { treeElementList.get(index), "继续下一章" };

					}
				}
				// When nothing else qualifies, the first free top-level chapter, which may be the
				// current one, is offered again with the redo label.
				for (int k = 0; k < treeElementList.size(); k++) {

					if (treeElementList.get(k).getIsFree() == 1) {
						ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
						return new Object[] { treeElementList.get(k), "再刷一遍" };

					}
				}
			}
			List<TreeElementInfo> treeElementList1 = treeElementList.get(i)
					.getChildList();
			if (treeElementList1 == null || treeElementList1.size() == 0)
				continue;
			for (int j = 0; j < treeElementList1.size(); j++) {

				if (ExamApplication.currentId == treeElementList1.get(j).getExamSiteId()) {
					// Sections are scanned from j + 1 with wrap-around for a full size of steps,
					// so the current section is checked last. With 3 sections and j = 2 the order
					// is 0, 1, 2. The first section whose done count differs from its total is
					// chosen.
					for (int k = 0; k < treeElementList1.size(); k++) {
						int index = (j + k + 1) % (treeElementList1.size());
						TreeElementInfo treeElementInfo = treeElementList1.get(index);
						if (treeElementInfo.getTotalQuestions() != treeElementInfo
								.getUserTotalQuestions()) {

							ExamApplication.currentId = treeElementInfo.getExamSiteId();
							return new Object[] { treeElementList1.get(index), "继续下一节" };

						}

					}
					// When every section is done, the parent chapter is marked complete in
					// treeElementList0, and the search moves up to the chapter-level rules.
					setSameNumber(treeElementList.get(i));
					for (int k = 0; k < treeElementList.size() - 1; k++) {
						int index = (i + k + 1) % (treeElementList.size());

						int buyState = treeElementList.get(index).getBuyState();
						if (buyState == -1 && flag != 36) {
							ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
							return new Object[] { treeElementList.get(index), "续费" };
						}
						if (buyState == 0 && flag != 36) {
							ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
							return new Object[] { treeElementList.get(index), "购买" };
						}
						if (treeElementList.get(index).TotalQuestions != treeElementList
								.get(index).UserTotalQuestions
								&& treeElementList.get(index).getIsFree() == 1) {

							ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
							return new Object[] { treeElementList.get(index), "继续下一章" };

						}
					}
					for (int k = 0; k < treeElementList.size(); k++) {

						if (treeElementList.get(k).getIsFree() == 1) {
							ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
							return new Object[] { treeElementList.get(k), "再刷一遍" };

						}
					}
				}
				List<TreeElementInfo> treeElementList2 = treeElementList1.get(j)
						.getChildList();
				if (treeElementList2 == null || treeElementList2.size() == 0)
					continue;
				for (int n = 0; n < treeElementList2.size(); n++) {
					if (ExamApplication.currentId == treeElementList2.get(n).getExamSiteId()) {

						// Third-level matches first look for an unfinished sibling. Failing that,
						// they mark the parent section complete and look for an unfinished
						// section. Failing that, they mark the chapter complete and apply the
						// chapter-level rules.
						for (int k = 0; k < treeElementList2.size(); k++) {
							int index = (n + k + 1) % (treeElementList2.size());
							TreeElementInfo treeElementInfo = treeElementList2.get(index);
							if (treeElementInfo.getTotalQuestions() != treeElementInfo
									.getUserTotalQuestions()) {

								ExamApplication.currentId = treeElementInfo.getExamSiteId();
								return new Object[] { treeElementList2.get(index),
										"继续下一节" };

							}

						}
						setSameNumber(treeElementList1.get(j));
						for (int k = 0; k < treeElementList1.size(); k++) {
							int index = (j + k + 1) % (treeElementList1.size());
							TreeElementInfo treeElementInfo = treeElementList1.get(index);
							if (treeElementInfo.getTotalQuestions() != treeElementInfo
									.getUserTotalQuestions()) {

								ExamApplication.currentId = treeElementInfo.getExamSiteId();
								return new Object[] { treeElementList1.get(index),
										"继续下一节" };

							}

						}
						setSameNumber(treeElementList.get(i));
						for (int k = 0; k < treeElementList.size() - 1; k++) {
							int index = (i + k + 1) % (treeElementList.size());

							int buyState = treeElementList.get(index).getBuyState();
							if (buyState == -1 && flag != 36) {
								ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
								return new Object[] { treeElementList.get(index),
										"续费" };
							}
							if (buyState == 0 && flag != 36) {
								ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
								return new Object[] { treeElementList.get(index),
										"购买" };
							}
							if (treeElementList.get(index).TotalQuestions != treeElementList
									.get(index).UserTotalQuestions
									&& treeElementList.get(index).getIsFree() == 1) {

								ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
								return new Object[] { treeElementList.get(index),
										"继续下一章" };

							}
						}
						for (int k = 0; k < treeElementList.size(); k++) {

							if (treeElementList.get(k).getIsFree() == 1) {
								ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
								return new Object[] { treeElementList.get(k),
										"再刷一遍" };

							}
						}
					}

				}
			}
		}

		return null;

	}

	/**
	 * Follows the same three-level search as getTreeElementInfo, but without the purchase and
	 * renewal checks. Chapters are chosen only when they are free and unfinished, or by the redo
	 * fallback.
	 */
	public static Object[] getSpecialTreeElementInfo() {
		ExamApplication.currentId = ExamApplication.currentId0;
		if (ExamApplication.treeElementList == null) {
			return null;
		}
		if (ExamApplication.currentId == -1) {
			return null;
		}
		List<TreeElementInfo> treeElementList = ExamApplication.treeElementList;
		for (int i = 0; i < treeElementList.size(); i++) {
			if (ExamApplication.currentId == treeElementList.get(i).getExamSiteId()) {

				for (int k = 0; k < treeElementList.size() - 1; k++) {
					int index = (i + k + 1) % (treeElementList.size());

					if (treeElementList.get(index).TotalQuestions != treeElementList
							.get(index).UserTotalQuestions
							&& treeElementList.get(index).getIsFree() == 1) {

						ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
						return new Object[] { treeElementList.get(index), "继续下一章" };

					}
				}
				for (int k = 0; k < treeElementList.size(); k++) {

					if (treeElementList.get(k).getIsFree() == 1) {
						ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
						return new Object[] { treeElementList.get(k), "再刷一遍" };

					}
				}
			}
			List<TreeElementInfo> treeElementList1 = treeElementList.get(i)
					.getChildList();
			if (treeElementList1 == null || treeElementList1.size() == 0)
				continue;
			for (int j = 0; j < treeElementList1.size(); j++) {

				if (ExamApplication.currentId == treeElementList1.get(j).getExamSiteId()) {
					for (int k = 0; k < treeElementList1.size(); k++) {
						int index = (j + k + 1) % (treeElementList1.size());
						TreeElementInfo treeElementInfo = treeElementList1.get(index);
						if (treeElementInfo.getTotalQuestions() != treeElementInfo
								.getUserTotalQuestions()) {

							ExamApplication.currentId = treeElementInfo.getExamSiteId();
							return new Object[] { treeElementList1.get(index), "继续下一节" };

						}

					}
					setSameNumber(treeElementList.get(i));
					for (int k = 0; k < treeElementList.size() - 1; k++) {
						int index = (i + k + 1) % (treeElementList.size());

						if (treeElementList.get(index).TotalQuestions != treeElementList
								.get(index).UserTotalQuestions
								&& treeElementList.get(index).getIsFree() == 1) {

							ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
							return new Object[] { treeElementList.get(index), "继续下一章" };

						}
					}
					for (int k = 0; k < treeElementList.size(); k++) {

						if (treeElementList.get(k).getIsFree() == 1) {
							ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
							return new Object[] { treeElementList.get(k), "再刷一遍" };

						}
					}
				}
				List<TreeElementInfo> treeElementList2 = treeElementList1.get(j)
						.getChildList();
				if (treeElementList2 == null || treeElementList2.size() == 0)
					continue;
				for (int n = 0; n < treeElementList2.size(); n++) {
					if (ExamApplication.currentId == treeElementList2.get(n).getExamSiteId()) {

						for (int k = 0; k < treeElementList2.size(); k++) {
							int index = (n + k + 1) % (treeElementList2.size());
							TreeElementInfo treeElementInfo = treeElementList2.get(index);
							if (treeElementInfo.getTotalQuestions() != treeElementInfo
									.getUserTotalQuestions()) {

								ExamApplication.currentId = treeElementInfo.getExamSiteId();
								return new Object[] { treeElementList2.get(index),
										"继续下一节" };

							}

						}
						setSameNumber(treeElementList1.get(j));
						for (int k = 0; k < treeElementList1.size(); k++) {
							int index = (j + k + 1) % (treeElementList1.size());
							TreeElementInfo treeElementInfo = treeElementList1.get(index);
							if (treeElementInfo.getTotalQuestions() != treeElementInfo
									.getUserTotalQuestions()) {

								ExamApplication.currentId = treeElementInfo.getExamSiteId();
								return new Object[] { treeElementList1.get(index),
										"继续下一节" };

							}

						}
						setSameNumber(treeElementList.get(i));
						for (int k = 0; k < treeElementList.size() - 1; k++) {
							int index = (i + k + 1) % (treeElementList.size());

							if (treeElementList.get(index).TotalQuestions != treeElementList
									.get(index).UserTotalQuestions
									&& treeElementList.get(index).getIsFree() == 1) {

								ExamApplication.currentId = treeElementList.get(index).getExamSiteId();
								return new Object[] { treeElementList.get(index),
										"继续下一章" };

							}
						}
						for (int k = 0; k < treeElementList.size(); k++) {

							if (treeElementList.get(k).getIsFree() == 1) {
								ExamApplication.currentId = treeElementList.get(k).getExamSiteId();
								return new Object[] { treeElementList.get(k),
										"再刷一遍" };

							}
						}
					}

				}
			}
		}

		return null;

	}

	/**
	 * Marks the node whose id equals currentId0 as fully done by copying its total question count
	 * into its user count. Because of the else-if, a matching node's own children are not
	 * searched.
	 */
	public static void setSameNumber() {
		for (int i = 0; i < ExamApplication.treeElementList0.size(); i++) {
			if (ExamApplication.currentId0 == ExamApplication.treeElementList0.get(i)
					.getExamSiteId()) {
				ExamApplication.treeElementList0.get(i).setUserTotalQuestions(
						ExamApplication.treeElementList0.get(i).getTotalQuestions());

			} else if (ExamApplication.treeElementList0.get(i).getChildList() != null
					&& ExamApplication.treeElementList0.get(i).getChildList().size() != 0) {
				for (int j = 0; j < ExamApplication.treeElementList0.get(i)
						.getChildList().size(); j++) {
					if (ExamApplication.currentId0 == ExamApplication.treeElementList0
							.get(i).getChildList().get(j).getExamSiteId()) {
						ExamApplication.treeElementList0.get(i).getChildList().get(j)
								.setUserTotalQuestions(
										ExamApplication.treeElementList0.get(i)
												.getChildList().get(j)
												.getTotalQuestions());

					} else if (ExamApplication.treeElementList0.get(i).getChildList()
							.get(j).getChildList() != null
							&& ExamApplication.treeElementList0.get(i).getChildList()
									.get(j).getChildList().size() != 0) {
						for (int m = 0; m < ExamApplication.treeElementList0.get(i)
								.getChildList().get(j).getChildList().size(); m++) {
							if (ExamApplication.currentId0 == ExamApplication.treeElementList0
									.get(i).getChildList().get(j).getChildList()
									.get(m).getExamSiteId()) {
								ExamApplication.treeElementList0.get(i).getChildList()
										.get(j).getChildList().get(m)
										.setUserTotalQuestions(
												ExamApplication.treeElementList0
														.get(i).getChildList()
														.get(j).getChildList()
														.get(m).getTotalQuestions());

							}
						}

					}
				}
			}

		}
	}

	/**
	 * Works like the no-argument version, but matches the given node's exam site id in
	 * treeElementList0. The tree lookups use this to mark a finished chapter or section before
	 * moving up a level.
	 */
	public static void setSameNumber(TreeElementInfo info) {
		for (int i = 0; i < ExamApplication.treeElementList0.size(); i++) {
			if (info.getExamSiteId() == ExamApplication.treeElementList0.get(i)
					.getExamSiteId()) {
				ExamApplication.treeElementList0.get(i).setUserTotalQuestions(
						ExamApplication.treeElementList0.get(i).getTotalQuestions());

			} else if (ExamApplication.treeElementList0.get(i).getChildList() != null
					&& ExamApplication.treeElementList0.get(i).getChildList().size() != 0) {
				for (int j = 0; j < ExamApplication.treeElementList0.get(i)
						.getChildList().size(); j++) {
					if (info.getExamSiteId() == ExamApplication.treeElementList0
							.get(i).getChildList().get(j).getExamSiteId()) {
						ExamApplication.treeElementList0.get(i).getChildList().get(j)
								.setUserTotalQuestions(
										ExamApplication.treeElementList0.get(i)
												.getChildList().get(j)
												.getTotalQuestions());

					} else if (ExamApplication.treeElementList0.get(i).getChildList()
							.get(j).getChildList() != null
							&& ExamApplication.treeElementList0.get(i).getChildList()
									.get(j).getChildList().size() != 0) {
						for (int m = 0; m < ExamApplication.treeElementList0.get(i)
								.getChildList().get(j).getChildList().size(); m++) {
							if (info.getExamSiteId() == ExamApplication.treeElementList0
									.get(i).getChildList().get(j).getChildList()
									.get(m).getExamSiteId()) {
								ExamApplication.treeElementList0.get(i).getChildList()
										.get(j).getChildList().get(m)
										.setUserTotalQuestions(
												ExamApplication.treeElementList0
														.get(i).getChildList()
														.get(j).getChildList()
														.get(m).getTotalQuestions());

							}
						}

					}
				}
			}

		}

	}

	public static void startActivityFromAd(Activity activity, int number,
			AdIntentType type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// number chooses the destination screen, and type supplies the subject id, ad URL or title
		// where needed. Numbers with no case do nothing. Each screen that is started uses the same
		// right-in transition.
		switch (number) {
		case 0:
			intent.putExtra("Type", "Ad");
			intent.putExtra("Url", type.adUrl);
			intent.setClass(activity, WebviewActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 1:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "快速智能练习");
			bundle.putInt("ExamType", 0);
			bundle.putString("ParseMark", "FastIntelligentPaperResult");
			bundle.putBoolean("tag", true);
			intent.setClass(activity, DisplayPapersActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 2:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "专项智能");
			intent.setClass(activity, SpacialExamActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 3:
			// The debug log prints the incoming display title, while the bundle below sends a
			// fixed title.
			Log.d("exam8", "SubjectID+" + type.subjectId
					+ ",DisplayTitle+" + type.displayTitle
					+ ",ExamType+1,ParseMark+IntelligentPaperResult");
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "组卷模考");
			bundle.putInt("ExamType", 1);
			bundle.putString("ParseMark", "IntelligentPaperResult");
			bundle.putBoolean("tag", true);
			intent.setClass(activity, DisplayPapersActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 4:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "真题模考");
			intent.setClass(activity, PastExamActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 5:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "错题练习");
			intent.setClass(activity, ErrorActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 6:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "教材同步");
			intent.setClass(activity, SyncBookActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 7:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "高频数据");
			intent.setClass(activity, HighFrequencyFragmentActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 8:
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "阅后即焚");
			intent.setClass(activity, ExamSprintActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 9:
			bundle.putInt("ExamType", 5);
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", "能力评估报告");
			intent.setClass(activity, StandardReportAcitvity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 10:
			intent.setClass(activity, UserHistoryActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 11:
			bundle.putString("title", "已购买的题目");
			bundle.putInt("Type", 0);
			intent.setClass(activity, WalletAcitivty.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 12:
			intent.setClass(activity, CollectActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 13:
			intent.putExtra("data", "");
			intent.setClass(activity, PaperHistoryActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 14:
			bundle.putBoolean("tag", true);
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", type.displayTitle);
			intent.setClass(activity, ErrorActivity.class);
			intent.putExtras(bundle);
			break;
		case 15:
			bundle.putBoolean("tag", true);
			bundle.putInt("SubjectID", type.subjectId);
			bundle.putString("DisplayTitle", type.displayTitle);
			intent.setClass(activity, ErrorActivity.class);
			intent.putExtras(bundle);
			break;
		case 16:
			final int NOTIFY = 0;
			intent.setClass(activity, PersonalInfoActivity.class);
			intent.putExtra("number", 0);
			// Started for a result with request code 0, so the caller's onActivityResult receives
			// it.
			activity.startActivityForResult(intent, NOTIFY);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 17:
			intent.putExtra("Flag", "0");
			intent.setClass(activity, NotificationMessageActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 18:
			intent.putExtra("Flag", "0");
			intent.setClass(activity, NewsMessageActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 19:
			bundle.putString("PurchaseName", "我的购买");
			bundle.putInt("Type", 1);
			intent.putExtras(bundle);
			intent.setClass(activity, WalletAcitivty.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 20:
			intent.setClass(activity, PersonalQuizActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 21:
			intent.setClass(activity, PersonalResponseActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 22:
			intent.setClass(activity, PersonalEvaluationActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 25:
			intent.setClass(activity, BigDataActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 26:
			intent.setClass(activity, UpScoreActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		case 28:
			intent.setClass(activity, LiveVodMainActivity.class);
			activity.startActivity(intent);
			activity
					.overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
			break;
		default:
			break;
		}

	}

	/**
	 * Does nothing when handler is null. Otherwise it requires the shared paper list and map, with
	 * "paperInfo" and "SubjectID" entries, to be set before the call. The network post runs on the
	 * shared pool, and the outcome is sent as message 136 on success or 153 on failure.
	 */
	public static void submitAnalysisPapers(final Handler handler,
			final Context context) {

		if (handler != null) {
			final List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
					.getPaperXiaoTiInfoList();

			final HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
					.getPaperMap();

			final String strJson = getAnalysisPapersJeson(paperXiaoTiInfoList,
					papersHashMap);
			PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
			String strSubjectID = papersHashMap.get("SubjectID").toString();
			final int UserID = ExamApplication.getAccountInfo().userId;
			int PaperID = paperInfo.getPaperId();

			int IsSavePaper = 1;
			// The string resource is filled with subject id, user id, paper id, 0 and the save
			// flag 1, in that order, and then the secure-code path is appended.
			String url = String.format(context
					.getString(R.string.url_submit_papers), strSubjectID,
					UserID, PaperID, 0, IsSavePaper);
			final String torl = url + buildSecureCode("GetArticleList");
			executeTask(new Runnable() {
				@Override
				public void run() {
					try {

						String jsonForScore = HttpUtil.postGetString(torl,
								strJson, "UTF-8");
						boolean isSaveSuccess;
						// Only an "S" value of exactly "1" counts as saved. A missing field gives
						// "" and is reported as a failure, and so is any parse or network
						// exception.
						String state = new JSONObject(jsonForScore)
								.getJSONObject("SaveUserPaperResult")
								.optString("S");
						if ("1".equals(state)) {
							isSaveSuccess = true;
						} else {
							isSaveSuccess = false;
						}
						// 153: submit failed, 136: submit succeeded
						if (!isSaveSuccess) {
							handler
									.sendEmptyMessage(153);
						} else {
							handler
									.sendEmptyMessage(136);
						}
					} catch (Exception e) {
						handler
								.sendEmptyMessage(153);
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Same envelope as getSubmitPapersJeson, but Options carries the stored "analysis_modle" value
	 * for each question, or "" when there is none.
	 */
	private static String getAnalysisPapersJeson(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> papersHashMap) {
		StringBuffer msb = new StringBuffer();
		msb.append("{\"Answers\":{\"AnswerList\":[");
		int Size = paperXiaoTiInfoList.size();
		PaperXiaoTiInfo paperXiaoTiInfo;
		String string = "";
		for (int i = 0; i < Size; i++) {
			paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
			if (!paperXiaoTiInfo.isIsAnswerCart() && !paperXiaoTiInfo.isIsDeDescription()) {
				JSONObject jsonob = new JSONObject();
				try {
					jsonob.put("QuestionId", paperXiaoTiInfo
							.getQuestionId());
					Object objTime = papersHashMap.get("questions_time"
							+ paperXiaoTiInfo.getQuestionId());
					if (objTime != null) {
						jsonob.put("AnswerDuration", objTime.toString());
					} else {
						jsonob.put("AnswerDuration", 0);
					}
					Object objWatch = papersHashMap.get("analysis_modle"
							+ paperXiaoTiInfo.getQuestionId());
					String Options;
					if (objWatch == null) {
						Options = "";
					} else {
						Options = objWatch.toString();
					}
					jsonob.put("Options", Options);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!string.equals(""))
					string += ",";
				string += jsonob.toString();
			}
		}
		msb.append(string);
		msb.append("]}}");
		return msb.toString();
	}

	/**
	 * Returns true as soon as any question has an "analysis_modle" entry. Returns false when there
	 * is no question list or no entry.
	 */
	public static boolean ScanQuestionState() {
		PaperXiaoTiInfo paperXiaoTiInfo;

		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils
				.getPaperXiaoTiInfoList();

		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils
				.getPaperMap();
		if (paperXiaoTiInfoList != null) {

			for (int i = 0; i < paperXiaoTiInfoList.size(); i++) {
				paperXiaoTiInfo = paperXiaoTiInfoList.get(i);
				Object obj = papersHashMap.get("analysis_modle"
						+ paperXiaoTiInfo.getQuestionId());
				if (obj != null) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}

	}

	public static boolean getBuyMenusState(List<BuyMenusInfo> buyMenusInfoList) {
		if (buyMenusInfoList != null) {
			for (int i = 0; i < buyMenusInfoList.size(); i++) {
				BuyMenusInfo buyMenusInfo = buyMenusInfoList.get(i);
				// True when any menu entry has item type 20. A null or empty list gives false.
				if (buyMenusInfo.getItemType() == 20) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Both arguments must be "mm:ss". For example, start "01:30" and end "02:45" give 165 - 90 =
	 * 75 seconds, returned as 75000 ms. An end before the start gives a negative value.
	 */
	public static int getMills(String audioStart, String audioEnd) {
		String[] split = audioEnd.split(":");
		String[] split2 = audioStart.split(":");
		int time = (Integer.parseInt(split[0])) * 60 + Integer.parseInt(split[1])
				- (Integer.parseInt(split2[0])) * 60 - Integer.parseInt(split2[1]);
		return time * 1000;
	}
	public static void CountIncrease(){
		// The counter is stored per user under the user id followed by "CountIncrease". It starts
		// at 0 when absent.
		int count=
	MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).
		getIntValue(ExamApplication.getAccountInfo().userId+"CountIncrease",0);
		count++;
		MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance())
				.setIntValue(ExamApplication.getAccountInfo().userId+"CountIncrease", count);
	}
	
	public static boolean prasieDialog(int CountNumber){
		int count=
				MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance()).
					getIntValue(ExamApplication.getAccountInfo().userId+"CountIncrease",0);
				// True once the stored per-user count has reached CountNumber or more.
				return count>=CountNumber;
	}
	public static void clearPraiseNumber(){
		MySharedPreferences.getMySharedPreferences(ExamApplication.getInstance())
		.setIntValue(ExamApplication.getAccountInfo().userId+"CountIncrease", 0);
	}
	/**
	 * Opens a blocking connection, so it must not run on the main thread. Returns null on an
	 * IOException or when the data cannot be decoded as an image.
	 */
	public static Bitmap getBitMBitmap(String urlpath) {
		Bitmap map = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in;
			in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	public static boolean isAllRight(
			List<PaperAnswerCartInfo> paperAnswerCartInfoList) {
		// Requires a non-empty list where every entry's answered code is 1. Codes 0, 2 and 4 from
		// the analysis cart all fail.
		if (paperAnswerCartInfoList == null
				|| paperAnswerCartInfoList.size() == 0) {
			return false;
		} else {
			PaperAnswerCartInfo paperAnswerCartInfo;
			for (int i = 0; i < paperAnswerCartInfoList.size(); i++) {
				paperAnswerCartInfo = paperAnswerCartInfoList.get(i);
				if (paperAnswerCartInfo.isAnswered != 1)
					return false;
			}
			return true;
		}
	}

	/**
	 * Only checks for a length of at least 11 characters. Content is not examined.
	 */
	public static boolean isPhone(String strName) {
		if (strName.length() < 11) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isPhone1(String strName) {
		if (strName.length() < 11) {
			return false;
		} else {

			// Input must be at least 11 characters and then match the whole pattern: a leading 1,
			// one listed character, then nine digits.
			Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{8}$");
			Matcher m = p.matcher(strName);
			return m.matches();
		}
	}

	public static String getAreaName() {
		StringBuffer msb = new StringBuffer();
		msb.append(ExamApplication.getProvince());
		msb.append(" ");
		msb.append(ExamApplication.getCityName());
		return msb.toString();
	}

	public static int getCurrentSubjectId() {
		int subjectId = ExamApplication.getAccountInfo().subjectId;
		// Subject 11 maps to 0, subject 433 maps to 1, and any other subject maps to -1.
		if (subjectId == 11) {
			return 0;
		} else if (subjectId == 433) {
			return 1;
		} else {
			return -1;
		}
	}

	public static void SetTags(String mergerName) {
		Set<String> aSet = new LinkedHashSet<String>();
		aSet.add(mergerName);
		// Passing a null alias with a one-element set registers exactly this single tag. The
		// result callback ignores the outcome.
		JPushInterface.setAliasAndTags(ExamApplication.getInstance()
				.getApplicationContext(), null, aSet,
				new TagAliasCallback() {
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {

					}
				});
	}

	public static String formatVersion(String clientVersion) {
		// The literal text "null" and the empty string both return the unknown-version label.
		// Other non-numeric text throws NumberFormatException.
		if ("null".equals(clientVersion) || "".equals(clientVersion)) {
			return "未知版本号";
		}
		int version = Integer.parseInt(clientVersion);
		StringBuffer strBuffer = new StringBuffer();
		List<String> list = new ArrayList<String>();
		while (version != 0) {
			Log.v("formatVersion", "version = " + version);
			// Digits are taken from the right and zeros are dropped, then joined with dots in
			// their original order. "3210" becomes "3.2.1", "302" becomes "3.2", and "0" gives "".
			if (version % 10 != 0) {
				list.add(version % 10 + "");
			}
			version = version / 10;

		}
		for (int i = (list.size() - 1); i >= 0; i--) {
			strBuffer.append(list.get(i));
			if (i > 0) {
				strBuffer.append(".");
			}
		}
		return strBuffer.toString();
	}
	
	public static String formatNickName(String NickName) {
		// Null becomes the anonymous label. Names longer than 9 characters keep their first 9 and
		// gain "...".
		if (NickName == null) {
			NickName = "匿名";
		} else if (NickName.length() > 9) {
			NickName = NickName.substring(0, 9) + "...";
		}
		return NickName;
	}

	public static long getAvailSdcardDir() {
		String state = Environment.getExternalStorageState();
		long AvailSdcardDirSize = 0;
		// Returns the free bytes on external storage as available blocks times block size,
		// computed in long. Returns 0 when the storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();

			Log.d("SDcardDir", "block大小:" + blockSize + ",block数目:" + blockCount
					+ ",总大小:" + blockSize * blockCount / 1024 + "KB");

			Log.d("SDcardDir", "可用的block数目：:" + availCount + ",剩余空间:"
					+ availCount * blockSize / 1024 + "KB");

			AvailSdcardDirSize = (availCount * blockSize);

		}
		return AvailSdcardDirSize;

	}

	public static String blockSizeFormat(long blockSize) {
		String blockSizeFormat;
		blockSizeFormat = getFormatSize(blockSize);
		return blockSizeFormat;
	}

	private static String getFormatSize(long blockSize) {
		// One decimal place at each unit step, using 1024 as the base. 1536 bytes gives "1.5K",
		// and 5 * 1024 * 1024 gives "5.0M".
		DecimalFormat df = new DecimalFormat("######0.0");
		String formatSize;
		if (blockSize < 1024 * 1024) {
			formatSize = df.format(((double) blockSize) / 1024) + "K";
		} else if (blockSize < 1024 * 1024 * 1024) {
			formatSize = df.format(((double) blockSize) / 1024 / 1024) + "M";

		} else {
			formatSize = df.format(((double) blockSize) / 1024 / 1024 / 1024)
					+ "G";

		}

		return formatSize;
	}

	public static long getChapterDownloadSize() {
		long downlaodSize = 0;
		// Adds up the file sizes under the Chapter and Handout folders in CCDownload on external
		// storage. A missing folder, or storage that is not mounted, adds nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File sdDir = Environment.getExternalStorageDirectory();

			File dir = new File(sdDir + "/CCDownload/Chapter");
			Log.v("SDcardDir", "dirPath = " + dir.getAbsolutePath()
					+ " ,dir.exists() = " + dir.exists());
			if (dir.exists()) {
				downlaodSize = getTotalSizeOfFilesInDir(dir);
			}

			File dirHandout = new File(sdDir + "/CCDownload/Handout");
			Log.v("SDcardDir", "dirHandout = " + dirHandout.getAbsolutePath()
					+ " ,dirHandout() = " + dirHandout.exists()
					+ "downlaodSize = " + downlaodSize);
			if (dirHandout.exists()) {
				downlaodSize += getTotalSizeOfFilesInDir(dirHandout);
			}
			Log.v("SDcardDir", " downlaodSize = " + downlaodSize);
		}
		return downlaodSize;
	}

	/**
	 * Recursive size sum. A plain file returns its length, and a directory whose listing fails
	 * (null) counts as 0.
	 */
	private static long getTotalSizeOfFilesInDir(final File file) {
		if (file.isFile())
			return file.length();
		final File[] children = file.listFiles();
		long total = 0;
		if (children != null)
			for (final File child : children)
				total += getTotalSizeOfFilesInDir(child);
		return total;
	}

	public static long getFileSize(String sURL) {
		// Returns -2 for HTTP status 400 or higher, the Content-Length value when that header is
		// present, and -1 otherwise, including on any exception.
		int nFileLength = -1;
		try {
			URL url = new URL(sURL);
			HttpURLConnection httpConnection = (HttpURLConnection) url
					.openConnection();
			httpConnection.setRequestProperty("User-Agent", "Internet Explorer");
			int responseCode = httpConnection.getResponseCode();
			if (responseCode >= 400) {
				return -2;
			}
			String sHeader;
			// Header keys are read from index 1 upward, since index 0 of HttpURLConnection is the
			// status line, until a null key ends the list. The name comparison is case-sensitive.
			for (int i = 1;; i++) {
				sHeader = httpConnection.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equals("Content-Length")) {
						nFileLength = Integer.parseInt(httpConnection
								.getHeaderField(sHeader));
						break;
					}
				} else
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nFileLength;
	}

	public static long getDownloadSizeBySql() {
		float sizeDataVadio = DataSetVadio.getDownloadSize()
				+ DataSetHandout.getDownloadSize();
		// The two stored download sizes are added as floats and truncated to a long.
		return (long)sizeDataVadio;
	}
	public static boolean SpecialType(){
		boolean type=false;
		// Returns true only when the device manufacturer equals one fixed name, ignoring case.
		if(Build.MANUFACTURER.equalsIgnoreCase("OPPO")){
			type=true;
			Log.v("Build", "Special--Type");
		}
		return type;
	}
	public static String getUTF8XMLString(String xml) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(xml);
	    String xmlUTF8="";
	    try
	    {
	         // URLEncoder form-encodes the text as UTF-8, so spaces become '+' and non-ASCII
	         // characters become %XX bytes. An encoding failure returns "".
	         xmlUTF8=URLEncoder.encode(new String(sb.toString().getBytes("UTF-8")), "UTF-8");
	        System.out.println("utf-8 编码："+xmlUTF8) ;
	    } 
	    catch(UnsupportedEncodingException e)
	    {
	        e.printStackTrace();
	    }
	    return xmlUTF8;
	}
	
}
