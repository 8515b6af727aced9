/*
 * Plain holder of public String fields; even money values stay text.
 */
package com.solvito.tiku.json;

public class Bonus {
	public String singletime;
	public String singlemoney;
	public String nickname;
	public String picurl;
	public String maxsingle;
	public String elsemoney;
	
}
