package com.solvito.tiku.inter;

/**
 * Touches on a chat line: the sender's name was tapped (down), or a private chat with that sender
 * is asked for (livePrivate). Empty by default.
 */
public class MyTouch {

	public void down() {
	}

	/**
	 * Both methods are empty, so a subclass overrides only the touch it needs.
	 */
	public void livePrivate(String name, long otherId) {
	}
}
