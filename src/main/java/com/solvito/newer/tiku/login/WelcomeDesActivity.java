/*
 * Shows a four-page first-run guide in a ViewPager with one indicator dot per page, then opens the
 * main or login screen. onCreate checks the WelcomeFirst preference. On later launches it forwards
 * at once and finishes without building any views. On the first launch it clears the flag and
 * builds the pager. The guide ends when the user drags forward past the last page, which is
 * detected from scroll-state changes rather than from page selection.
 */
package com.solvito.newer.tiku.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.MySharedPreferences;

import java.util.ArrayList;

public class WelcomeDesActivity extends BaseFragmentActivity {
	
	private ViewPager mBannerPager;
	private boolean misScrolled;
	private Fragment mWelcomeDesFragment1;
	private Fragment mWelcomeDesFragment2;
	private Fragment mWelcomeDesFragment3;
	private Fragment mWelcomeDesFragment4;
	private ArrayList<Fragment> list = null;

	private ImageView iv_point1;
	private ImageView iv_point2;
	private ImageView iv_point3;
	private ImageView iv_point4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTag(2);
		super.onCreate(savedInstanceState);
		// The guide shows once; a returning user goes straight on to Home or login.
		MySharedPreferences prefs = MySharedPreferences.getMySharedPreferences(this);
		if (!prefs.getbooleanValue("WelcomeFirst", true)) {
			if (ExamApplication.getLogined()) {
				IntentUtil.startMainActivity(this);
			} else {
				IntentUtil.startLoginPreActivity(this);
			}
			finish();
			return;
		}
		// The flag is cleared before the guide is shown, so a guide that is left part-way is not
		// shown again.
		prefs.setbooleanValue("WelcomeFirst", false);
		setContentLayout(R.layout.new_activity_welcome_des);
		hideTitleView();
		findViewById();
		initData();
	}

	private void findViewById() {
		mBannerPager = (ViewPager) findViewById(R.id.viewPager);
		iv_point1 = (ImageView) findViewById(R.id.iv_point1);
		iv_point2 = (ImageView) findViewById(R.id.iv_point2);
		iv_point3 = (ImageView) findViewById(R.id.iv_point3);
		iv_point4 = (ImageView) findViewById(R.id.iv_point4);
		
		list = new ArrayList<Fragment>();
		mWelcomeDesFragment1 = new WelcomeDesFragment1();
		mWelcomeDesFragment2 = new WelcomeDesFragment2();
		mWelcomeDesFragment3 = new WelcomeDesFragment3();
		mWelcomeDesFragment4 = new WelcomeDesFragment4();
		
		list.add(mWelcomeDesFragment1);
		list.add(mWelcomeDesFragment2);
		list.add(mWelcomeDesFragment3);
		list.add(mWelcomeDesFragment4);
		
		mBannerPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// With four fragments, a limit of 4 keeps every page alive while any page is shown.
		mBannerPager.setOffscreenPageLimit(4);
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// All dots turn gray first, then the dot for the selected page is lit. Positions 0
				// to 3 map to iv_point1 to iv_point4.
				clearPointState();
				switch (arg0) {
				case 0:
					iv_point1.setImageResource(R.drawable.new_indicator);
					break;
				case 1:
					iv_point2.setImageResource(R.drawable.new_indicator);
					break;
				case 2:
					iv_point3.setImageResource(R.drawable.new_indicator);
					break;
				case 3:
					iv_point4.setImageResource(R.drawable.new_indicator);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.v("onPageSelected", "arg0 == " + arg0);
				// ViewPager states are 0 idle, 1 dragging and 2 settling. Dragging clears
				// misScrolled and settling sets it, so at idle it is false only when a drag ended
				// without the pager settling. Example: on page index 3 the user drags further
				// forward, the states go 1 then 0, and the guide closes. Reaching index 3 by a
				// swipe goes 1, 2, 0 and does not close it.
				switch (arg0) {
				case 1:
					misScrolled = false;
					break;
				case 2:
					misScrolled = true;
					break;
				case 0:
					if ((mBannerPager.getCurrentItem() == mBannerPager.getAdapter().getCount() - 1)
							&& !misScrolled) {
						// 启动主页或登录页
						if (ExamApplication.getLogined()) {
							IntentUtil.startMainActivity(WelcomeDesActivity.this);
						} else {
							IntentUtil.startLoginPreActivity(WelcomeDesActivity.this);
						}
						finish();
					}
					// Set back to true at idle, so a later idle without a fresh drag cannot
					// trigger the exit.
					misScrolled = true;
					break;
				}
			}
		});
		
	}

	protected void clearPointState() {
		iv_point1.setImageResource(R.drawable.new_indicator_gray);
		iv_point2.setImageResource(R.drawable.new_indicator_gray);
		iv_point3.setImageResource(R.drawable.new_indicator_gray);
		iv_point4.setImageResource(R.drawable.new_indicator_gray);
	}

	private void initData() {
	}
	
	/**
	 * Serves the fragments already built in list by position; destroyItem and instantiateItem only
	 * delegate to FragmentPagerAdapter.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}
}
