package com.solvito.newer.tiku.inter;

/**
 * Click on the button of a BaseFragment's empty view (retry, or the button text given).
 */
public interface OnFragmentClick {
	/**
	 * Called when the empty view's button is pressed.
	 */
	void onClick();
}
