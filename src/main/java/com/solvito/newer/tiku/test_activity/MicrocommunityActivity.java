package com.solvito.newer.tiku.test_activity;

/**
 * 微社区: the community page given as SheQuURL (FindNewFragment).
 */
public class MicrocommunityActivity extends WebviewActivity {

	@Override
	protected String getPageUrl() {
		// This is null when the intent carries no SheQuURL extra, and it is returned unchecked.
		return getIntent().getStringExtra("SheQuURL");
	}

	@Override
	protected String getPageTitle() {
		return "微社区";
	}
}
