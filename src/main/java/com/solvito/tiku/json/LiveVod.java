package com.solvito.tiku.json;

/**
 * 离线回放下载表（DatabaseUtil）中的一行：number 为回放编号，vodid 为下载编号，
 * parentId/parentName 为所属课程，status 为下载状态（"" 表示未加入下载），size 为字节数。
 */
public class LiveVod {

	public String number;
	public String vodid;
	public String parentId;
	public String parentName;
	public String status;
	public String localPath;
	/**
	 * Text holding a byte count, so parse it before adding sizes together.
	 */
	public String size;
}
