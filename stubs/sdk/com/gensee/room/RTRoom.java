// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.room;

/**
 * Stand-in for the Gensee SDK: the room the viewer is in; knows the viewer's own user id once
 * joined (0 before).
 */
public class RTRoom {
	private static final RTRoom ins = new RTRoom();

	long userId;

	public static RTRoom getIns() {
		return ins;
	}

	public long getUserId() {
		return userId;
	}
}
