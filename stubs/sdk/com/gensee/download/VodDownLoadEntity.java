// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.download;

/**
 * Stand-in for the Gensee SDK: one recording in the download list (id, title, state number,
 * percent done, size in bytes).
 */
public class VodDownLoadEntity {
	String downLoadId;
	String vodSubject;
	int nStatus;
	int nPercent;
	long nLength;

	VodDownLoadEntity(String downLoadId) {
		this.downLoadId = downLoadId;
		this.vodSubject = "录制件 " + downLoadId;
	}

	public String getDownLoadId() {
		return downLoadId;
	}

	public String getVodSubject() {
		return vodSubject;
	}

	public int getnStatus() {
		return nStatus;
	}

	public int getnPercent() {
		return nPercent;
	}

	public long getnLength() {
		return nLength;
	}
}
