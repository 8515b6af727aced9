/*
 * A mutable id pair whose identity is the paper id alone.
 */
package com.solvito.tiku.info;

/**
 * 离线下载用的试卷编号。两个对象的 PaperId 相同即相等（List.contains 用它判断试卷是否已下载）。
 */
public class PaperDownloadIdInfo {

	private int PaperId;
	private int SubjectId;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	/**
	 * SubjectId is ignored, so the same paper under two subjects counts as one.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PaperDownloadIdInfo)) {
			return false;
		}
		return PaperId == ((PaperDownloadIdInfo) o).PaperId;
	}

	/**
	 * Returns PaperId itself, consistent with equals, so equal objects hash alike in sets and
	 * maps.
	 */
	@Override
	public int hashCode() {
		return PaperId;
	}
}
