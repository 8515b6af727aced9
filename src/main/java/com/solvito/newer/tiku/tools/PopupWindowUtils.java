package com.solvito.newer.tiku.tools;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnPopupListener;
import com.solvito.shuiwu.R;

/**
 * The mode menu dropped below a title button: 0 刷题, 1 智能, 2 解析. The current mode is shown in
 * the highlight colour; tapping a mode highlights it, closes the menu and tells the listener.
 */
public class PopupWindowUtils {
	private PopupWindow mPopupWindow;
	private ColorTextView[] mItems;
	private OnPopupListener mListener;

	public PopupWindowUtils(Activity activity, OnPopupListener listener) {
		mListener = listener;
		View view = LayoutInflater.from(activity).inflate(R.layout.view_popup_mode, null);
		mItems = new ColorTextView[] { (ColorTextView) view.findViewById(R.id.tv_mode_shuati),
				(ColorTextView) view.findViewById(R.id.tv_mode_zhineng),
				(ColorTextView) view.findViewById(R.id.tv_mode_jiexi) };
		// An item's index is its mode number, and that number picks the listener call below.
		for (int i = 0; i < mItems.length; i++) {
			final int index = i;
			mItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mode is highlighted before the menu closes, so the next time the menu
					// opens it shows this mode.
					RefreshState(index);
					dismiss();
					if (index == 0) {
						mListener.onShuaTi();
					} else if (index == 1) {
						mListener.onZhiNeng();
					} else {
						mListener.onJieXi();
					}
				}
			});
		}
		// The last argument makes the popup focusable, so it takes key events and the back key
		// closes it.
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside the menu close it
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
	}

	/** Hides the mode at this index from the menu. */
	public void GonePattern(int index) {
		mItems[index].setVisibility(View.GONE);
	}

	/** Highlights the mode at this index as the current one. */
	public void RefreshState(int index) {
		for (int i = 0; i < mItems.length; i++) {
			mItems[i].setColorResource(i == index ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		}
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}

	public void PopupWindowShow(View anchor) {
		// The menu opens under the anchor's bottom-left corner.
		mPopupWindow.showAsDropDown(anchor);
	}
}
