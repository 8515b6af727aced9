/*
 * One process-wide instance, reached through getIns, keeps a message list per user id; both
 * methods lock the instance, so adds and reads from different threads do not interleave.
 */
package com.solvito.tiku.live.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本次直播的私聊记录，按对方的用户 id 分开保存（只在内存中）。取出的是一份副本。
 */
public class PrivateChatManager {

	private static PrivateChatManager ins = new PrivateChatManager();

	private HashMap<Long, List<AbsChatMessage>> msgMap = new HashMap<Long, List<AbsChatMessage>>();

	public static PrivateChatManager getIns() {
		return ins;
	}

	public synchronized void addMsg(long userId, PrivateChatMessage msg) {
		List<AbsChatMessage> list = msgMap.get(userId);
		// A user's list is created on the first message stored under that id.
		if (list == null) {
			list = new ArrayList<AbsChatMessage>();
			msgMap.put(userId, list);
		}
		list.add(msg);
	}

	public synchronized List<AbsChatMessage> getMsgListByUserId(long userId) {
		List<AbsChatMessage> list = msgMap.get(userId);
		// An unknown id gives a new empty list rather than null.
		return list == null ? new ArrayList<AbsChatMessage>() : new ArrayList<AbsChatMessage>(list);
	}
}
