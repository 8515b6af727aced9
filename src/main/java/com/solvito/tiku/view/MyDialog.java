package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solvito.shuiwu.R;

/**
 * The waiting dialog: a spinner with a line of text. It never closes on a touch outside; the back
 * key closes it only when it was built cancelable.
 */
public class MyDialog extends Dialog {
	private TextView mTvTip;

	public MyDialog(Context context, int theme) {
		// The two-argument form builds a dialog that the back key cannot close.
		this(context, theme, false);
	}

	public MyDialog(Context context, int theme, boolean cancelable) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_my_dialog);
		mTvTip = (TextView) findViewById(R.id.tv_tip);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Changes the line under the spinner; it may be called while the dialog is shown.
	 */
	public void setTextTip(String text) {
		mTvTip.setText(text);
	}
}
