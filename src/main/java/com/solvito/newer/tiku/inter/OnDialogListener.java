package com.solvito.newer.tiku.inter;

/**
 * Button callbacks of DialogUtils. A class with empty methods, so that a caller overrides only the
 * buttons it cares about.
 */
public class OnDialogListener {

	/**
	 * Each callback does nothing unless overridden.
	 */
	public void onLeftButton() {
	}

	public void onRightButton() {
	}

	public void onOutCancel() {
	}
}
