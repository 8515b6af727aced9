// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.callback;

import com.gensee.routine.UserInfo;

/**
 * Stand-in for the Gensee SDK: the chat events of a live room.
 */
public interface IChatCallBack {
	void onChatJoinConfirm(boolean bRet);

	void onChatWithPersion(UserInfo userInfo, String text, String rich);

	void onChatWithPublic(UserInfo userInfo, String text, String rich);

	void onChatToPersion(long receiverId, String text, String rich);

	void onChatEnable(boolean enable);
}
