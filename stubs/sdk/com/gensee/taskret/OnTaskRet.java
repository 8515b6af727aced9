// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.taskret;

/**
 * Stand-in for the Gensee SDK: the answer to one room request (chat, vote, hand-up, release...).
 */
public interface OnTaskRet {
	void onTaskRet(boolean ret, int id, String desc);
}
