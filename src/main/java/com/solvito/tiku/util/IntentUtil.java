/*
 * Opens the app's screens. Most methods pass an optional Bundle of extras to the private start
 * helper, which adds FLAG_ACTIVITY_NEW_TASK only when the caller is not an Activity. The home and
 * phone login screens instead clear the whole task so that each becomes its only screen. The two
 * paper-list variants open the same PastExamActivity and tell it which list to show through the
 * PaperListType extra.
 */
package com.solvito.tiku.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvito.newer.tiku.login.LoginPhoneActivity;
import com.solvito.newer.tiku.test_activity.AppRecommmedActivity;
import com.solvito.newer.tiku.test_activity.BigDataActivity;
import com.solvito.newer.tiku.test_activity.CapacityReportActivity;
import com.solvito.newer.tiku.test_activity.DisplayAnalysisActivity;
import com.solvito.newer.tiku.test_activity.DisplayPapersActivity;
import com.solvito.newer.tiku.test_activity.ErrorActivity;
import com.solvito.newer.tiku.test_activity.ExamSprintActivity;
import com.solvito.newer.tiku.test_activity.HighFrequencyFragmentActivity;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.test_activity.LuckyEventActivity;
import com.solvito.newer.tiku.test_activity.PapersReportActivity;
import com.solvito.newer.tiku.test_activity.PastExamActivity;
import com.solvito.newer.tiku.test_activity.SpacialExamActivity;
import com.solvito.newer.tiku.test_activity.StandardReportAcitvity;
import com.solvito.newer.tiku.test_activity.SyncBookActivity;
import com.solvito.newer.tiku.test_activity.UpScoreActivity;

/**
 * 界面跳转
 */
public class IntentUtil {

	/** Home; the screens of the start/login path below it are closed. */
	public static void startMainActivity(Context context) {
		Intent intent = new Intent(context, HomeActivity.class);
		// CLEAR_TASK only takes effect together with NEW_TASK; the pair finishes every activity of
		// the task, so the new screen is its root and any Context may call this.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/** The login entry at the end of the guide: the phone login. */
	public static void startLoginPreActivity(Context context) {
		// Delegates directly, so the guide's entry and the phone login share one flag setup.
		startLoginPhoneActivity(context);
	}

	public static void startLoginPhoneActivity(Context context) {
		Intent intent = new Intent(context, LoginPhoneActivity.class);
		// Clearing the task puts login at the root, so screens opened before it cannot be reached
		// with Back.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	public static void startRecommendActivity(Context context) {
		start(context, AppRecommmedActivity.class, null);
	}

	public static void startPastExamAxtivity(Context context, Bundle bundle) {
		// No PaperListType is set here, so PastExamActivity gets whatever kind the caller's bundle
		// carries.
		start(context, PastExamActivity.class, bundle);
	}

	/** 模拟试卷: the paper list of PastExamActivity, kind 1. */
	public static void startSimulationPaperActivity(Context context, Bundle bundle) {
		// Unlike the other starters, the bundle must not be null here; the caller's bundle is
		// changed in place and keeps PaperListType afterwards.
		bundle.putInt("PaperListType", 1);
		start(context, PastExamActivity.class, bundle);
	}

	/** 最近N套: the paper list of PastExamActivity, kind 2. */
	public static void startLastNPaperActivity(Context context, Bundle bundle) {
		// Kind 2 overwrites any PaperListType the bundle already holds.
		bundle.putInt("PaperListType", 2);
		start(context, PastExamActivity.class, bundle);
	}

	public static void startDisplayPapersAcitvity(Context context, Bundle bundle) {
		start(context, DisplayPapersActivity.class, bundle);
	}

	public static void startDisplayAnalysisActivity(Context context, Bundle bundle) {
		start(context, DisplayAnalysisActivity.class, bundle);
	}

	public static void startSpacialExamActivity(Context context, Bundle bundle) {
		start(context, SpacialExamActivity.class, bundle);
	}

	public static void startErrorActivity(Context context, Bundle bundle) {
		start(context, ErrorActivity.class, bundle);
	}

	public static void startStandardReportAcitvity(Context context, Bundle bundle) {
		start(context, StandardReportAcitvity.class, bundle);
	}

	public static void startAsyncBookAcitvity(Context context, Bundle bundle) {
		start(context, SyncBookActivity.class, bundle);
	}

	public static void startExamSprintAcitvity(Context context, Bundle bundle) {
		start(context, ExamSprintActivity.class, bundle);
	}

	public static void startHighFrequencyActivity(Context context, Bundle bundle) {
		start(context, HighFrequencyFragmentActivity.class, bundle);
	}

	public static void startBigDataActivity(Context context, Bundle bundle) {
		start(context, BigDataActivity.class, bundle);
	}

	public static void startUpScoreActivity(Context context, Bundle bundle) {
		start(context, UpScoreActivity.class, bundle);
	}

	public static void startLuckyEventActivity(Context context, Bundle bundle) {
		start(context, LuckyEventActivity.class, bundle);
	}

	/** The report of a finished paper (IsGenerate 0/1). */
	public static void startPapersReportActivity(Context context, Bundle bundle) {
		start(context, PapersReportActivity.class, bundle);
	}

	/** The capacity report of a finished smart practice. */
	public static void startCapacityReportActivity(Context context, Bundle bundle) {
		start(context, CapacityReportActivity.class, bundle);
	}

	private static void start(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// A null bundle starts the screen with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a non-Activity context, such as the application, requires
		// NEW_TASK; from an Activity the screen joins the caller's task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
