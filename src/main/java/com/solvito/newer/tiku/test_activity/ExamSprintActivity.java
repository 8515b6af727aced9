package com.solvito.newer.tiku.test_activity;

/**
 * 阅后即焚: the site tree of that kind, practised like the 专项智能 tree.
 */
public class ExamSprintActivity extends SpacialExamActivity {

	/**
	 * Only the tree type, the default title and the mode key differ from SpacialExamActivity.
	 */
	@Override
	protected int getTreeType() {
		return 3;
	}

	@Override
	protected String getDefaultTitle() {
		return "阅后即焚";
	}

	@Override
	protected String getModeKey() {
		return "YUEHOU_Index";
	}
}
