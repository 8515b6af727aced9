/*
 * Reads and writes the private preferences file tiku_prefs; each setter commits at once, so the
 * value is on disk when it returns.
 */
package com.solvito.tiku.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings file: strings, ints and booleans by key.
 */
public class MySharedPreferences {

	private static final String PREFS_NAME = "tiku_prefs";

	private SharedPreferences mPreferences;

	/**
	 * Using the application context keeps no Activity alive through this object.
	 */
	private MySharedPreferences(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static MySharedPreferences getMySharedPreferences(Context context) {
		// Each call returns a new wrapper, but every wrapper reads and writes the same tiku_prefs
		// file.
		return new MySharedPreferences(context);
	}

	public String getValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		// commit blocks until the write finishes, and its boolean result is ignored.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getIntValue(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setIntValue(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public boolean getbooleanValue(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void setbooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
