package com.solvito.newer.tiku.test_activity;

/**
 * 大数据: the site tree of that kind, practised like the 专项智能 tree.
 */
public class BigDataActivity extends SpacialExamActivity {

	/**
	 * Only the tree type, title and mode key differ from SpacialExamActivity.
	 */
	@Override
	protected int getTreeType() {
		return 4;
	}

	@Override
	protected String getDefaultTitle() {
		return "大数据";
	}

	@Override
	protected String getModeKey() {
		return "DASHUJU_Index";
	}
}
