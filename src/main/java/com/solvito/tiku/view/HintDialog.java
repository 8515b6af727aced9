/*
 * Builds a titleless dialog from view_hint_dialog and stretches its window over the whole screen.
 * Callers set the picture with setImageView after construction.
 */
package com.solvito.tiku.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;

import com.solvito.shuiwu.R;

/**
 * A full-screen guide picture laid over the screen; a tap anywhere on it closes it.
 */
public class HintDialog extends Dialog {
	private ImageView mImageView;

	public HintDialog(Context context, int theme) {
		super(context, theme);
		// This has to come before setContentView, because Android refuses a window feature once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_hint_dialog);
		// This runs after setContentView so that the window fills the screen whatever size the
		// theme gives a dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView = (ImageView) findViewById(R.id.iv_hint);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setImageView(int resId) {
		mImageView.setImageResource(resId);
	}
}
