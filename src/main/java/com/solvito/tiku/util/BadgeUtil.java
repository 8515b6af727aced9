/*
 * Sends the badge-count broadcast naming this app's package and launcher activity class; nothing
 * is sent when the package has no launch intent.
 */
package com.solvito.tiku.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Shows the unread count on the launcher icon, for launchers that take the badge broadcast.
 */
public class BadgeUtil {

	public static void setBadgeCount(Context context, int count) {
		// Negative counts are clamped, so for example -3 is sent as 0 and clears the badge.
		if (count < 0) {
			count = 0;
		}
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launchIntent == null || launchIntent.getComponent() == null) {
			Log.v("BadgeUtil", "no launcher activity");
			return;
		}
		ComponentName launcher = launchIntent.getComponent();
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
	}
}
