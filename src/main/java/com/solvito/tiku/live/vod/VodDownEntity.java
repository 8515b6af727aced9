/*
 * Carries one download's id, title, status, percent, length and a check flag; equals and hashCode
 * use the id only, so list and set lookups match snapshots by id.
 */
package com.solvito.tiku.live.vod;

import java.io.Serializable;

/**
 * 下载服务广播出去的一个回放下载的快照。getDownloadId 相同即相等（界面用它保留勾选状态）。
 */
public class VodDownEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public String getDownloadId;
	public String getVodSubject;
	public int getnStatus;
	public int getnPercent;
	public long getnLength;
	public boolean bChecked;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VodDownEntity)) {
			return false;
		}
		String id = ((VodDownEntity) o).getDownloadId;
		// Two entities with null ids count as equal.
		return getDownloadId == null ? id == null : getDownloadId.equals(id);
	}

	@Override
	public int hashCode() {
		return getDownloadId == null ? 0 : getDownloadId.hashCode();
	}
}
