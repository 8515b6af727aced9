package com.solvito.newer.tiku.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.inter.OnDialogListener;
import com.solvito.shuiwu.R;

/**
 * A message dialog that shows itself as soon as it is built. Kind 1 has one button (buttons[0],
 * reported as the left one), kind 2 has a left and a right button. Each button closes the dialog
 * and then calls onLeftButton or onRightButton. A cancelable dialog also closes on the back key or
 * a touch outside, and then calls onOutCancel, as does the close view.
 */
public class DialogUtils {
	private Dialog mDialog;
	private ColorTextView mBtnLeft;
	private ColorTextView mBtnRight;
	private TextView mTvClose;

	public DialogUtils(Context context, int kind, String msg, String[] buttons, boolean cancelable,
			OnDialogListener listener) {
		this(context, kind, msg, null, buttons, cancelable, listener);
	}

	/**
	 * For kind 1, buttons needs at least one entry; for any other kind it needs two, or the
	 * constructor throws before showing. The listener is called without a null check.
	 */
	public DialogUtils(Context context, int kind, String msg, String title, String[] buttons,
			boolean cancelable, final OnDialogListener listener) {
		mDialog = new Dialog(context, R.style.dialog);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.view_dialog_utils);
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tv_dialog_title);
		TextView tvMsg = (TextView) mDialog.findViewById(R.id.tv_dialog_msg);
		mBtnLeft = (ColorTextView) mDialog.findViewById(R.id.btn_dialog_left);
		mBtnRight = (ColorTextView) mDialog.findViewById(R.id.btn_dialog_right);
		mTvClose = (TextView) mDialog.findViewById(R.id.tv_dialog_close);

		if (title == null || "".equals(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		tvMsg.setText(msg);
		// The message text is set as given, and a null msg leaves the view empty.
		mBtnLeft.setText(buttons[0]);
		if (kind == 1) {
			mBtnRight.setVisibility(View.GONE);
			mDialog.findViewById(R.id.line_dialog_buttons).setVisibility(View.GONE);
		} else {
			mBtnRight.setText(buttons[1]);
		}

		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss, not cancel, so a button tap never also reports onOutCancel.
				mDialog.dismiss();
				listener.onLeftButton();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				listener.onRightButton();
			}
		});
		mTvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() runs the cancel listener even when the dialog is not cancelable, so the
				// close view always reports onOutCancel.
				mDialog.cancel();
			}
		});
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onOutCancel();
			}
		});
		mDialog.setCancelable(cancelable);
		// The back key and an outside touch follow the same flag.
		mDialog.setCanceledOnTouchOutside(cancelable);
		// The dialog is already on screen when the constructor returns, so the colour setters and
		// showCloseView change a visible dialog.
		mDialog.show();
	}

	/** Colours the left button with a colour attribute of the theme (R.attr.*). */
	public void setNegativeTextColor(int attr) {
		mBtnLeft.setColorResource(attr);
	}

	/** Colours the right button with a colour attribute of the theme (R.attr.*). */
	public void setPostiveTextColor(int attr) {
		mBtnRight.setColorResource(attr);
	}

	public void showCloseView() {
		mTvClose.setVisibility(View.VISIBLE);
	}
}
