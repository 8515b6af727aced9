/*
 * Shows two live pages in a ViewPager under a pair of tab buttons, each with an underline view. A
 * tab tap, a swipe or switchNearLive changes the page, and the page-change listener then recolours
 * the tabs through setMode. refresh() passes a subject change on to the today page.
 */
package com.solvito.newer.tiku.test_fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.live_fragment.TodayLiveFrament;
import com.solvito.shuiwu.R;
import com.solvito.tiku.live.vod.AllLiveFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 直播 tab of Home: today's live classes, and the coming live courses.
 */
public class LiveFragment extends Fragment implements View.OnClickListener {
	private ViewPager mViewPager;
	private ColorButton mBtnTodayLive, mBtnNearLive;
	private ColorTextView mTvTodayLive, mTvNearLive;
	/**
	 * Both pages are created anew in each onCreateView and handed out by the adapter. refresh()
	 * reaches the today page through this field.
	 */
	private TodayLiveFrament mTodayLiveFrament;
	private AllLiveFragment mNearLiveFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_fragment_live, null);
		mViewPager = (ViewPager) view.findViewById(R.id.live_pager);
		mBtnTodayLive = (ColorButton) view.findViewById(R.id.btn_today_live);
		mBtnNearLive = (ColorButton) view.findViewById(R.id.btn_near_live);
		mTvTodayLive = (ColorTextView) view.findViewById(R.id.tv_today_live);
		mTvNearLive = (ColorTextView) view.findViewById(R.id.tv_near_live);
		mBtnTodayLive.setOnClickListener(this);
		mBtnNearLive.setOnClickListener(this);
		mTodayLiveFrament = new TodayLiveFrament();
		mNearLiveFragment = new AllLiveFragment();
		// The pages belong to the activity's own fragments: this support library hands a result
		// (TodayLiveFrament's purchase dialog, request 273) only to those, never to nested ones.
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 is today's list and any other position is the coming courses.
				// getCount keeps positions to 0 and 1.
				return position == 0 ? mTodayLiveFrament : mNearLiveFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		// Runs when the page changes, whether by swipe or by setCurrentItem, so the tab colours
		// follow the page however it was reached.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setMode(position);
			}
		});
		// The pager opens on page 0 without firing onPageSelected, so the tabs are coloured for
		// that page here.
		setMode(0);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_today_live:
			// The event is logged on every tap, even when today's page is already showing.
			MobclickAgent.onEvent(getActivity(), "V3_live_today");
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_near_live:
			// Goes through the public entry, so the analytics event and the page switch stay the
			// same for both callers.
			switchNearLive();
			break;
		}
	}

	/** 查看近期直播 (the empty today list's button, through HomeActivity.onLookNearLive). */
	public void switchNearLive() {
		MobclickAgent.onEvent(getActivity(), "V3_live_near");
		mViewPager.setCurrentItem(1);
	}

	/** The subject changed: reload today's list. */
	public void refresh() {
		// The field is null until onCreateView has run once, so a call made before then does
		// nothing.
		if (mTodayLiveFrament != null) {
			mTodayLiveFrament.initRefresh();
		}
	}

	/**
	 * Index 0 highlights today's text and underline, and index 1 highlights the coming ones. The
	 * other pair gets the plain text and divider attributes, and any other index leaves both
	 * plain.
	 */
	private void setMode(int index) {
		mBtnTodayLive.setTextColorResource(index == 0 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mBtnNearLive.setTextColorResource(index == 1 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mTvTodayLive.setBackResource(index == 0 ? R.attr.new_wenzi_cheng : R.attr.new_fenge_line);
		mTvNearLive.setBackResource(index == 1 ? R.attr.new_wenzi_cheng : R.attr.new_fenge_line);
	}
}
