/*
 * Plain holder for five int values with getters and setters; nothing is checked, so any value is
 * kept as given, and unset fields read as 0.
 */
package com.solvito.tiku.chapter.util;

/**
 * 离线观看章节视频时记下的播放位置（DataOfflinePlayer 表的一行），联网后由 VideoDateSave 上传。
 */
public class OfflinePlayerInfo {

	private int UserId;
	private int SiteId;
	private int SubjectId;
	private int ChapterCourseId;
	/**
	 * Kept as a plain int with no unit given here; the code that fills and reads it decides its
	 * meaning.
	 */
	private int CurrentPosition;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getSiteId() {
		return SiteId;
	}

	public void setSiteId(int siteId) {
		SiteId = siteId;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public int getChapterCourseId() {
		return ChapterCourseId;
	}

	public void setChapterCourseId(int chapterCourseId) {
		ChapterCourseId = chapterCourseId;
	}

	public int getCurrentPosition() {
		return CurrentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		CurrentPosition = currentPosition;
	}
}
