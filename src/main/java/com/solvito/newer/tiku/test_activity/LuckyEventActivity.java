package com.solvito.newer.tiku.test_activity;

/**
 * 幸运抽奖: the lottery page given as LuckyURL (FindNewFragment, push).
 */
public class LuckyEventActivity extends WebviewActivity {

	@Override
	protected String getPageUrl() {
		// This is null when the intent carries no LuckyURL extra, and it is returned unchecked.
		return getIntent().getStringExtra("LuckyURL");
	}

	@Override
	protected String getPageTitle() {
		return "幸运抽奖";
	}
}
