// Stand-in (stubs/sdk) for the Umeng analytics SDK: only what the app calls; see the class comment.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK: usage events and page times are not sent anywhere; an
 * event is only written to the Android log.
 */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
		Log.v("MobclickAgent", "event " + eventId);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
