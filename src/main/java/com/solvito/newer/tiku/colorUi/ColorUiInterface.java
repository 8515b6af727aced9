package com.solvito.newer.tiku.colorUi;

/**
 * A view whose colours and images come from theme attributes (R.attr): it applies them again from
 * its context's theme when the day/night theme changes.
 */
public interface ColorUiInterface {
	/**
	 * Called on each such view by ColorUiUtil.changeTheme after the theme switches.
	 */
	void applyTheme();
}
