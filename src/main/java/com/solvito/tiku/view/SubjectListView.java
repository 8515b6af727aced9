package com.solvito.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose first row is a header line "正在刷新…", shown while the list waits for fresh
 * data (rows from a cache may already be in place) and folded away by onRefreshComplete. The
 * header stays in the list as position 0 even when folded.
 */
public class SubjectListView extends ListView {
	private TextView mTvRefresh;

	public SubjectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout header = new LinearLayout(context);
		mTvRefresh = new TextView(context);
		mTvRefresh.setText("正在刷新…");
		mTvRefresh.setGravity(Gravity.CENTER);
		// 10 dp in pixels: at density 2.0 this is 20 px, above and below the text.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mTvRefresh.setPadding(0, padding, 0, padding);
		header.addView(mTvRefresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is not selectable, but item-click positions still count it as row 0.
		addHeaderView(header, null, false);
	}

	public void onRefreshComplete() {
		// Only the text is hidden and the header row stays. Nothing here shows it again.
		mTvRefresh.setVisibility(View.GONE);
	}
}
