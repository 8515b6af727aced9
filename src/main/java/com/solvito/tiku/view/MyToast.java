package com.solvito.tiku.view;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast shared by the whole app: a new message replaces the one on screen instead of queueing
 * behind it. Any duration other than Toast.LENGTH_LONG shows a short toast.
 */
public class MyToast {
	/**
	 * Built on the first call and reused after that, so there is never more than one toast.
	 */
	private static Toast mToast;

	public static void show(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		if (mToast == null) {
			// The application context lets the shared toast outlive the activity that first asked
			// for it.
			mToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
