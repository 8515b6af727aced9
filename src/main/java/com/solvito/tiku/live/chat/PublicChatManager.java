/*
 * One process-wide list of public chat messages, reached through getIns; every method locks the
 * instance.
 */
package com.solvito.tiku.live.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 本次直播的公聊记录（只在内存中）。消息来自 SDK 的线程，界面在主线程取，所以取出的是一份副本。
 */
public class PublicChatManager {

	private static PublicChatManager ins = new PublicChatManager();

	private List<AbsChatMessage> msgList = new ArrayList<AbsChatMessage>();

	public static PublicChatManager getIns() {
		return ins;
	}

	public synchronized void addMsg(PublicChatMessage msg) {
		msgList.add(msg);
	}

	public synchronized List<AbsChatMessage> getMsgList() {
		return new ArrayList<AbsChatMessage>(msgList);
	}

	/**
	 * Empties the shared list; copies already returned by getMsgList keep their entries.
	 */
	public synchronized void clearAll() {
		msgList.clear();
	}
}
