package com.solvito.tiku.info;

/**
 * 上次学习的章节位置：index 为其上级在树中的下标（"" 顶层，"i" 或 "i,j"），courseid 为考点 id。
 */
public class CurrentLocation {

	/**
	 * Example: "1,2" means the parent is child 2 of top node 1.
	 */
	public String index;
	public int courseid;
}
