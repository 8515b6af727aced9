// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.routine;

/**
 * Stand-in for the Gensee SDK: the broadcast state a live room publishes (getValue 1 = live).
 * The stand-in room is live as soon as it is joined.
 */
public enum State {
	LIVE(1);

	private final int value;

	State(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
