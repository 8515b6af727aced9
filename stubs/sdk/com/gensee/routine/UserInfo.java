// Stand-in (stubs/sdk) for the Gensee live/VOD SDK: only what the app calls; see the class comment.
package com.gensee.routine;

/**
 * Stand-in for the Gensee SDK: a member of a live room. The stand-in room holds only the viewer
 * who joined it, who is neither host, presenter nor panelist.
 */
public class UserInfo {
	private long id;
	private String name;

	public UserInfo(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean IsHost() {
		return false;
	}

	public boolean IsPresentor() {
		return false;
	}

	public boolean IsPanelist() {
		return false;
	}
}
