// Stand-in (stubs/sdk) for the CC video (bokecc) SDK: only what the app calls; see the class comment.
package com.bokecc.sdk.mobile.download;

import com.bokecc.sdk.mobile.exception.DreamwinException;

/**
 * Stand-in for the CC video (bokecc) SDK: what a Downloader reports (status 100 waiting,
 * 200 downloading, 300 paused, 400 finished; progress as bytes done / bytes in all).
 */
public interface DownloadListener {
	void handleStatus(String videoId, int status);

	void handleProcess(long start, long end, String videoId);

	void handleException(DreamwinException e, int status);

	void handleCancel(String videoId);
}
