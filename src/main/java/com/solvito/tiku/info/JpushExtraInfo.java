/*
 * Serializable push-extra payload; livePlayInfo starts as a new LivePlayInfo, so it is non-null
 * unless reassigned.
 */
package com.solvito.tiku.info;

import com.solvito.tiku.live.LivePlayInfo;

import java.io.Serializable;

public class JpushExtraInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int PushType;
	public int PushInfoId;
	public String Androidpath;
	public String LuckyUrl; 
	public LivePlayInfo livePlayInfo = new LivePlayInfo();

}
