package com.solvito.tiku.live;

/**
 * 可下载的一节回放：sectionname 节名，vediosize 显示的大小，number 回放编号，vodId 下载编号，
 * domain、joinpwd 为打开回放用的站点与口令。
 */
public class LiveVodBean {

	/**
	 * Field names are used as they stand; all values are strings as parsed.
	 */
	public String sectionname;
	public String vediosize;
	public String number;
	public String vodId;
	public String domain;
	public String joinpwd;
}
