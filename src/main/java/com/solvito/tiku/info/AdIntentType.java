/*
 * Public holder pairing a subject's display title and ID with an ad URL.
 */
package com.solvito.tiku.info;

public class AdIntentType {
	/**
	 * 科目显示的名称
	 */
	public String displayTitle;
	/**
	 * 科目ID
	 */
	public int subjectId;
	public String adUrl;
}
