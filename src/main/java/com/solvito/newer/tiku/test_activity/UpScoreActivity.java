package com.solvito.newer.tiku.test_activity;

/**
 * 提分方略: the site tree of that kind, practised like the 专项智能 tree.
 */
public class UpScoreActivity extends SpacialExamActivity {

	@Override
	protected int getTreeType() {
		// Tree type 5, with the mode kept under its own key.
		return 5;
	}

	@Override
	protected String getDefaultTitle() {
		return "提分方略";
	}

	@Override
	protected String getModeKey() {
		return "TIFEN_Index";
	}
}
