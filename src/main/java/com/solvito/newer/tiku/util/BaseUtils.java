/*
 * Static helpers for the screen width in pixels and the number of days in a month.
 */
package com.solvito.newer.tiku.util;

import com.solvito.newer.tiku.ExamApplication;

import java.util.Calendar;

public class BaseUtils {

	public static int getScreenWidth() {
		return ExamApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	/** Days in the month; month is 1 to 12. */
	public static int get2Days(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current day and time, so only year and month decide the result. For
		// example, month 2 of a leap year gives 29.
		calendar.clear();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
