/*
 * A mutable name and type pair; an unset Type of 0 reads as the first kind in the list above.
 */
package com.solvito.tiku.info;

/**
 * 首页学习功能格子中的一项：名称与功能类型（0 真题模考、1 组卷模考、2 专项智能……）。
 */
public class SlidingMenuContentInfo {

	private String Name;
	private int Type;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
}
