package com.solvito.newer.tiku;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solvito.newer.tiku.colorUi.ColorUiUtil;
import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorLinearLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorRelativeLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.live.LivePlayInfo;
import com.solvito.tiku.live.LiveRemindDialog;
import com.solvito.tiku.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * What BaseActivity and BaseFragmentActivity share: the day/night theme, the frame with the title
 * bar (new_activity_base), the list of open screens and the live-start reminder.
 * <p>
 * Tag (setTag): 0 an ordinary screen; 2 a full-screen page (guide, alarm), set before
 * super.onCreate; 3 a player or a pay window. Only ordinary screens show the live reminder.
 */
class BaseScreen {
	/** sent by JpushReceiver and AlarmReceiver with a LivePlayInfo under "LivePlayInfo" */
	static final String ACTION_LIVE = "com.solvito.tiku.live.live";

	private final Activity activity;
	int tag = 0;
	private boolean translucent;
	ColorLinearLayout linearContent;
	ColorRelativeLayout titleBar;
	ColorImageView btnLeft;
	ColorTextView title;
	ColorTextView btnRight;
	View headLine;
	FrameLayout content;
	View contentView;
	View cacheLoading;
	private BroadcastReceiver liveReceiver;

	BaseScreen(Activity activity) {
		this.activity = activity;
	}

	/** Before super.onCreate: the saved theme (kept translucent for a screen declared so). */
	void beforeCreate() {
		// windowIsTranslucent is read from the theme the manifest gave, before setTheme replaces
		// it. Without this step a translucent screen would turn opaque.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		translucent = a.getBoolean(0, false);
		a.recycle();
		activity.setTheme(themeRes());
		// tag is read here, so setTag(2) has no effect unless it is called before beforeCreate.
		if (tag == 2) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	private int themeRes() {
		if (ExamApplication.currentTheme == 1) {
			// Only the value 1 means night. Every other value gives the day theme.
			return translucent ? R.style.AppTheme_Night_Translucent : R.style.AppTheme_Night;
		}
		return translucent ? R.style.AppTheme_Day_Translucent : R.style.AppTheme_Day;
	}

	void onCreate(View.OnClickListener backListener) {
		// This replaces the whole window content. Screens add their own layout through
		// setContentLayout, not setContentView.
		activity.setContentView(R.layout.new_activity_base);
		linearContent = (ColorLinearLayout) activity.findViewById(R.id.base_linear_content);
		titleBar = (ColorRelativeLayout) activity.findViewById(R.id.base_title_bar);
		btnLeft = (ColorImageView) activity.findViewById(R.id.base_btn_left);
		title = (ColorTextView) activity.findViewById(R.id.base_title);
		btnRight = (ColorTextView) activity.findViewById(R.id.base_btn_right);
		headLine = activity.findViewById(R.id.base_head_line);
		content = (FrameLayout) activity.findViewById(R.id.base_content);
		cacheLoading = activity.findViewById(R.id.base_cache_loading);
		btnLeft.setOnClickListener(backListener);
		// Added once per onCreate and removed in onDestroy, which keeps finishActivitys in step
		// with the open screens.
		ExamApplication.mActivityList.add(activity);
	}

	void setContentLayout(int layoutRes) {
		// Inflating against content gives the FrameLayout params, and attach is false so the view
		// can be inserted at index 0, below cacheLoading.
		contentView = LayoutInflater.from(activity).inflate(layoutRes, content, false);
		content.addView(contentView, 0);
	}

	void hideTitleView() {
		titleBar.setVisibility(View.GONE);
		headLine.setVisibility(View.GONE);
	}

	/** Applies the current theme (ExamApplication.currentTheme) to the open screen. */
	void changeTheme() {
		// setTheme alone does not repaint existing views. ColorUiUtil then recolours the current
		// view tree.
		activity.setTheme(themeRes());
		ColorUiUtil.changeTheme(activity.getWindow().getDecorView());
	}

	void onResume() {
		MobclickAgent.onResume(activity);
		// Only ordinary screens get the live reminder. Full-screen, player and pay screens never
		// register.
		if (tag == 0) {
			// A fresh receiver is made on each resume and dropped in onPause, so at most one is
			// registered at a time.
			liveReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LivePlayInfo livePlayInfo = (LivePlayInfo) intent.getSerializableExtra("LivePlayInfo");
					if (livePlayInfo != null) {
						new LiveRemindDialog(activity, livePlayInfo).show();
					}
				}
			};
			Utils.registerOwnReceiver(activity, liveReceiver, new IntentFilter(ACTION_LIVE));
		}
	}

	void onPause() {
		MobclickAgent.onPause(activity);
		// Screens whose tag is not 0 never registered a receiver. Unregistering one that was never
		// registered throws IllegalArgumentException.
		if (liveReceiver != null) {
			activity.unregisterReceiver(liveReceiver);
			liveReceiver = null;
		}
	}

	void onDestroy() {
		ExamApplication.mActivityList.remove(activity);
	}
}
