package com.solvito.tiku.live;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * An adapter whose rows are built by createView and bound through a holder from
 * createViewHolder, whose init(position) fills the row.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	/**
	 * Stored as passed in; nothing here reads it.
	 */
	protected Context context;

	public AbstractAdapter(Context context) {
		this.context = context;
	}

	protected abstract View createView();

	protected abstract AbstractViewHolder createViewHolder(View view);

	/**
	 * One holder per row view; init(position) fills that row with the item at position.
	 */
	protected static abstract class AbstractViewHolder {
		public abstract void init(int position);
	}
}
