package com.solvito.newer.tiku.test_activity;

/**
 * 教材同步: the site tree of that kind, practised like the 专项智能 tree.
 */
public class SyncBookActivity extends SpacialExamActivity {

	@Override
	protected int getTreeType() {
		// Tree type 1, with the mode kept under its own key.
		return 1;
	}

	@Override
	protected String getDefaultTitle() {
		return "教材同步";
	}

	@Override
	protected String getModeKey() {
		return "JIAOCAI_Index";
	}
}
