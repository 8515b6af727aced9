// Stand-in (stubs/sdk) for the Umeng update SDK: only what the app calls; see the class comment.
package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK: the answer to an update check (0 newer version, 1 none,
 * 2 no Wi-Fi, 3 time-out).
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
