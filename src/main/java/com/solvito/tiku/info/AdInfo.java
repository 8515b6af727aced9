package com.solvito.tiku.info;

/**
 * 广告信息
 */
public class AdInfo {
	/**
	 * 广告标题
	 */
	public String adTitle;
	/**
	 * 广告跳转类型
	 */
	public int adIntentType;
	/**
	 * 广告的URL
	 */
	public String adUrl;
	/**
	 * 广告的详细内容
	 */
	public String adDetail;
	/**
	 * 广告的ID
	 */
	public int adId;
	/**
	 * 是否已删除
	 */
	public int isDel;
}
