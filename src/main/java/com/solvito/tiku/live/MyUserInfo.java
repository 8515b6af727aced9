/*
 * Holds a user id, a display name and an unread flag; equality and hashing look only at the id, so
 * changing the name or the flag does not affect set or map lookups.
 */
package com.solvito.tiku.live;

/**
 * 直播间里的一位老师（主持人、主讲）或私聊对象；isNew 表示有未读的私聊。id 相同即相等。
 */
public class MyUserInfo {

	private long id;
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private boolean isNew;

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MyUserInfo)) {
			return false;
		}
		return id == ((MyUserInfo) o).id;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same mixing
		// Long.hashCode uses, so equal ids give equal hashes.
		return (int) (id ^ (id >>> 32));
	}
}
