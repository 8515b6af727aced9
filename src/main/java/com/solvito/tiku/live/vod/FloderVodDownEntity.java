/*
 * Public fields are read and written directly; only siteId takes part in equality, hashing and
 * ordering.
 */
package com.solvito.tiku.live.vod;

/**
 * 回放下载管理中的一个文件夹：一门课程（siteId 为课程 id），或 siteId "-1" 的“正在下载”。
 * siteId 相同即相等；排序时“正在下载”在前，其余保持原来的顺序。
 */
public class FloderVodDownEntity implements Comparable<FloderVodDownEntity> {

	public String siteId;
	public String getVodSubject;
	public int number;
	public long getnLength;
	public int getnPercent;

	public FloderVodDownEntity() {
	}

	public FloderVodDownEntity(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public int compareTo(FloderVodDownEntity another) {
		boolean downing = "-1".equals(siteId);
		boolean anotherDowning = "-1".equals(another.siteId);
		// Two entries of the same kind compare as equal, so a stable sort such as Collections.sort
		// keeps their order; for example folders A, -1, B sort to -1, A, B.
		return downing == anotherDowning ? 0 : (downing ? -1 : 1);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FloderVodDownEntity)) {
			return false;
		}
		String id = ((FloderVodDownEntity) o).siteId;
		return siteId == null ? id == null : siteId.equals(id);
	}

	@Override
	public int hashCode() {
		return siteId == null ? 0 : siteId.hashCode();
	}
}
