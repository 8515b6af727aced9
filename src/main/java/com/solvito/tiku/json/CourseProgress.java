/*
 * The raw long amounts and their display strings are set separately; nothing keeps them in step.
 */
package com.solvito.tiku.json;

/**
 * 章节视频（讲义）的学习进度：总时长（讲义为总个数）与已学时长及其显示文字。
 */
public class CourseProgress {

	public long TotalCourseDuration;
	public long UserTotalCourseDuration;
	public String TotalCourseDurationFormat;
	public String UserTotalCourseDurationFormat;
}
