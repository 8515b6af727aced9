/*
 * Adds the receiver id to the shared message fields; when it is never set it stays zero.
 */
package com.solvito.tiku.live.chat;

/**
 * 私聊消息；receiveUserId 为自己发出时的接收人。
 */
public class PrivateChatMessage extends AbsChatMessage {

	private long receiveUserId;

	public long getReceiveUserId() {
		return receiveUserId;
	}

	public void setReceiveUserId(long receiveUserId) {
		this.receiveUserId = receiveUserId;
	}
}
