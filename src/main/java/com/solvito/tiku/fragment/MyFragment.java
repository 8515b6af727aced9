package com.solvito.tiku.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the last pages of a paper (RightFragment, JieXiRightFragment): the host calls setData
 * when the page is shown, so that it fills in the latest counts.
 */
public class MyFragment extends Fragment {

	/**
	 * Does nothing by default, so a page without counts need not override it.
	 */
	public void setData() {
	}
}
