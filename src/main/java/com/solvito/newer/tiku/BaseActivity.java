package com.solvito.newer.tiku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solvito.newer.tiku.colorUi.widget.ColorImageView;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the program's screens: day/night theme, a title bar (back, title, right button) above the
 * layout given to setContentLayout, registration in ExamApplication.mActivityList, and the live-start
 * reminder while the screen is in front.
 */
public class BaseActivity extends Activity {
	private final BaseScreen mScreen = new BaseScreen(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because the theme and the full-screen flag only
		// apply if they are set before the window is built. setTag(2) has to come earlier still.
		mScreen.beforeCreate();
		super.onCreate(savedInstanceState);
		mScreen.onCreate(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
	}

	/** The title bar's back button. */
	public void onBackTopPressed() {
		MobclickAgent.onEvent(this, "BackTop");
		finish();
		// Called after finish so that it applies to this screen's closing transition.
		overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
	}

	/** 2: full-screen page (call before super.onCreate); 3: player or pay window. */
	public void setTag(int tag) {
		mScreen.tag = tag;
	}

	public void setContentLayout(int layoutRes) {
		// Call this after onCreate. Each call adds another layout to the content frame at index 0,
		// beneath the views already there.
		mScreen.setContentLayout(layoutRes);
	}

	public View getContentView() {
		return mScreen.contentView;
	}

	public void setTitle(String title) {
		// The title view exists only after onCreate; before that this throws a
		// NullPointerException.
		mScreen.title.setText(title);
	}

	public ColorTextView getTitleView() {
		return mScreen.title;
	}

	public ColorImageView getbtn_left() {
		return mScreen.btnLeft;
	}

	public ColorTextView getbtn_right() {
		return mScreen.btnRight;
	}

	public void hidebtn_left() {
		mScreen.btnLeft.setVisibility(View.GONE);
	}

	public void hideTitleView() {
		mScreen.hideTitleView();
	}

	/** visibility of the line under the title bar */
	public void setHeadLine(int visibility) {
		mScreen.headLine.setVisibility(visibility);
	}

	/** Applies ExamApplication.currentTheme again (the night switch in Settings). */
	public void changeTheme() {
		mScreen.changeTheme();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mScreen.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScreen.onPause();
	}

	@Override
	protected void onDestroy() {
		// The screen leaves the open-screen list before the framework tears it down.
		mScreen.onDestroy();
		super.onDestroy();
	}
}
