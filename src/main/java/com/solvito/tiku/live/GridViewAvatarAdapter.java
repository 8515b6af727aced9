/*
 * Fills a grid with one text cell per entry of a fixed string table and reports taps through the
 * callback given at construction. The grid asks getCount for the table length, then getView builds
 * or reuses a cell, sets its text and attaches a click listener that passes that entry to
 * selectAvatar.
 */
package com.solvito.tiku.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The emoji grid under the chat input. Each cell shows one emoji; a tap hands it to the
 * SelectAvatarInterface, which puts it into the message. The emoji are text, so no drawable goes
 * with them (null).
 */
public class GridViewAvatarAdapter extends BaseAdapter {
	/**
	 * Entry order is the cell order: grid position n shows index n, and getItemId returns that
	 * same index.
	 */
	private static final String[] AVATARS = { "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D",
			"\uD83D\uDE0E", "\uD83D\uDE09", "\uD83D\uDE1C", "\uD83E\uDD14", "\uD83D\uDE2E", "\uD83D\uDE22",
			"\uD83D\uDE2D", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83D\uDCAA",
			"\uD83C\uDF39", "\u2764", "\uD83C\uDF89", "\u2615", "\uD83D\uDC4B" };

	public interface SelectAvatarInterface {
		void selectAvatar(String sAvatar, Drawable zzID);
	}

	private Context mContext;
	private SelectAvatarInterface mSelectAvatarInterface;

	public GridViewAvatarAdapter(Context context, SelectAvatarInterface selectAvatarInterface) {
		mContext = context;
		mSelectAvatarInterface = selectAvatarInterface;
	}

	@Override
	public int getCount() {
		return AVATARS.length;
	}

	@Override
	public Object getItem(int position) {
		return AVATARS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			// Six density-independent pixels are turned into pixels for the top and bottom
			// padding; at density 2.0 this gives 12 px, and the cast drops any fraction.
			int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
		}
		textView.setText(AVATARS[position]);
		// The listener is replaced on every bind because a recycled cell may now stand for a
		// different position.
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectAvatarInterface.selectAvatar(AVATARS[position], null);
			}
		});
		return textView;
	}
}
