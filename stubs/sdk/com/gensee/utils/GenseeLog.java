// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.utils;

import android.util.Log;

/**
 * Stand-in for the Gensee SDK: its log helper, written to the Android log.
 */
public class GenseeLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
