/*
 * Shows a dialog with an elapsed-time counter that restarts each time the dialog starts and stops
 * when it stops; the close button dismisses it.
 */
package com.solvito.tiku.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.solvito.shuiwu.R;

/**
 * 老师把麦克风交给你时弹出的“正在发言”框，显示已发言的时长。点“结束发言”或返回键关掉它；
 * 直播间在它关闭时关麦（setOnDismissListener），老师关麦时直播间也会关掉它。
 */
public class VoiceDialog extends Dialog implements View.OnClickListener {

	private TextView mTvTime;
	private long startTime;
	private Handler mHandler = new Handler();

	private Runnable timeRunnable = new Runnable() {
		@Override
		public void run() {
			// Whole seconds since onStart, shown as minutes and seconds; at 75 seconds the text is
			// 01:15. elapsedRealtime counts through device sleep and ignores wall-clock changes.
			long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
			mTvTime.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
			// Reposts itself every second until onStop removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	public VoiceDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_voice_dialog);
		setCanceledOnTouchOutside(false);
		mTvTime = (TextView) findViewById(R.id.tv_voice_time);
		findViewById(R.id.btn_voice_close).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		startTime = SystemClock.elapsedRealtime();
		// Clears any pending tick first so a second start cannot leave two loops running.
		mHandler.removeCallbacks(timeRunnable);
		mHandler.post(timeRunnable);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(timeRunnable);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_voice_close) {
			dismiss();
		}
	}
}
