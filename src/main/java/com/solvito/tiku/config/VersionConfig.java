package com.solvito.tiku.config;

import android.content.Context;

/**
 * Per-edition settings; these are the values of the 税务师 edition.
 */
public class VersionConfig {

	/** 税务师 */
	private static final int SUBJECT_PARENT = 20;

	/** No merged edition. */
	private static final int SUBJECT_MERGER_ID = 0;

	/**
	 * Every getter returns a constant; the Context parameters are never read.
	 */
	public static int getSubjectParent() {
		return SUBJECT_PARENT;
	}

	public static int getSubjectMergerId() {
		return SUBJECT_MERGER_ID;
	}

	/** Civil-service edition (exam areas instead of subjects): no. */
	public static boolean getGWyuanState() {
		return false;
	}

	/** true when only the exam area is asked and every subject counts as selected: no, users pick their subjects. */
	public static boolean getSelectExamState() {
		return false;
	}

	/** true when finished papers open the report pages instead of the analysis. */
	public static boolean getPapersLoadedState() {
		return true;
	}

	/** Two exam levels to pick from first: no, one level. */
	public static boolean getIsDoubleLevel(Context context) {
		return false;
	}

	/** 1 puts every subject among the chosen ones; otherwise IsOption decides. */
	public static int getSingleLevel(Context context) {
		// 0 here, so IsOption decides which subjects count as chosen.
		return 0;
	}
}
