/*
 * A serializable holder with a single public, mutable ID field, which defaults to 0.
 */
package com.solvito.tiku.info;

import java.io.Serializable;

/**
 * 一条系统通知；推送打开通知详情时只带 ID。
 */
public class AppNotice implements Serializable {

	private static final long serialVersionUID = 1L;

	public int ID;
}
