package com.solvito.newer.tiku.inter;

/**
 * Item callbacks of the mode menu of PopupWindowUtils (刷题 / 智能 / 解析). Empty by default.
 */
public class OnPopupListener {

	/**
	 * Each item does nothing unless the caller overrides it.
	 */
	public void onShuaTi() {
	}

	public void onZhiNeng() {
	}

	public void onJieXi() {
	}
}
