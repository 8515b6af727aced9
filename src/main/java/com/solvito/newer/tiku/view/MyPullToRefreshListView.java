package com.solvito.newer.tiku.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.solvito.newer.tiku.colorUi.widget.ColorListView;

/**
 * The pull-to-refresh list of the app: the library's pull down / pull up frame around a
 * day/night-themed ColorListView. The list takes the attributes written on this view in the
 * layout (divider, selector, ...).
 */
public class MyPullToRefreshListView extends PullToRefreshAdapterViewBase<ColorListView> {

	/**
	 * The layout's attributes go to both this frame and the inner list built in
	 * createRefreshableView.
	 */
	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Final, so a subclass cannot turn the pull sideways.
	 */
	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ColorListView createRefreshableView(Context context, AttributeSet attrs) {
		// The same attrs go to the list, so list attributes written on this view in the layout
		// reach it.
		ColorListView listView = new ColorListView(context, attrs);
		// the inner list must not carry the id of this view: two views with one id clash in saved state
		listView.setId(android.R.id.list);
		return listView;
	}
}
