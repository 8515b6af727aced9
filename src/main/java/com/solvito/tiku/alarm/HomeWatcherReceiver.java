package com.solvito.tiku.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solvito.newer.tiku.ExamApplication;

/**
 * Registered by the alarm screen for ACTION_CLOSE_SYSTEM_DIALOGS: when the system dialogs close
 * because the home key was pressed, it raises ExamApplication.HomeKeyState, which makes the alarm
 * screen silence the alarm as it stops.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			// The reason may be null; comparing from the constant side keeps that from throwing.
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			Log.v("HomeWatcherReceiver", "reason: " + reason);
			// Any other reason leaves the flag as it is. This receiver only raises it and never
			// clears it.
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				ExamApplication.HomeKeyState = true;
			}
		}
	}
}
