// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.download;

/**
 * Stand-in for the Gensee SDK: the states of a recording download, with the number getStatus
 * gives (the app stores that number and keeps 100 for itself).
 */
public enum VodDownLoadStatus {
	BEGIN(0), START(1), FINISH(2), FAILED(3), STOP(4), WAIT(5), DENY(6);

	private final int status;

	VodDownLoadStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
