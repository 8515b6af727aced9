/*
 * Plain data holder shared by public and private chat messages; it checks nothing, so unset
 * strings stay null and unset numbers stay zero.
 */
package com.solvito.tiku.live.chat;

/**
 * 直播间的一条聊天消息：文字、富文本（含表情）、发送人、时间（毫秒）；role 为 1 表示老师发的。
 */
public abstract class AbsChatMessage {

	private String text;
	private String rich;
	private String sendUserName;
	/**
	 * Sender id, kept apart from the sender name; nothing here keeps the two in step.
	 */
	private long sendUserId;
	private long time;
	private int role;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRich() {
		return rich;
	}

	public void setRich(String rich) {
		this.rich = rich;
	}

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public long getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(long sendUserId) {
		this.sendUserId = sendUserId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}
}
