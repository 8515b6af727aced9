/*
 * A mutable row model for the chapter-download folder list: a display name, a state code, the
 * subject it groups, a progress value, and the folder's size and file count. The state and
 * progress are plain ints, with no range enforced here.
 */
package com.solvito.tiku.info;

/**
 * 章节下载管理中的一个文件夹（一个科目，或 SubjectId -1 的“正在下载”）。
 */
public class ChapterFolderInfo {

	private String ChapterName;
	private int DownLoadState;
	/**
	 * Because -1 marks the in-progress folder, this value cannot always be read as a real subject
	 * id.
	 */
	private int SubjectId;
	private int Progress;
	/**
	 * The size is a float, unlike the int counters, so fractional sizes are kept.
	 */
	private float FileLeng;
	private int FileNume;

	public String getChapterName() {
		return ChapterName;
	}

	public void setChapterName(String chapterName) {
		ChapterName = chapterName;
	}

	public int getDownLoadState() {
		return DownLoadState;
	}

	public void setDownLoadState(int downLoadState) {
		DownLoadState = downLoadState;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	public int getProgress() {
		return Progress;
	}

	public void setProgress(int progress) {
		Progress = progress;
	}

	public float getFileLeng() {
		return FileLeng;
	}

	public void setFileLeng(float fileLeng) {
		FileLeng = fileLeng;
	}

	public int getFileNume() {
		return FileNume;
	}

	public void setFileNume(int fileNume) {
		FileNume = fileNume;
	}
}
