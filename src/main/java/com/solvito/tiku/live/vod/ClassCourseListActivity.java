/*
 * Screen with two swipeable pages, a live list at index 0 and a playback list at index 1, plus two
 * tab buttons whose text colour and underline mark the current page. initData either shows the
 * network-error view or builds both fragments, hands them the course id and starting tab from the
 * launching intent's extras, and wires the pager. The field currentTag holds the selected index;
 * button clicks and page swipes both set it before calling doChange, which restyles the tabs.
 */
package com.solvito.tiku.live.vod;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.util.Utils;

import java.util.ArrayList;

/**
 * 
 *    直播、回放列表界面
 * 
 */

public class ClassCourseListActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private ColorButton mBtnTodayLive, mBtnNearLive;	//直播、回放
	private ColorTextView mTvTodayLive, mTvNearLive;	//直播、回放下的对应线
	private View mIncludeNetwork;
	private Button mReLoading;
	
	private ViewPager mViewPager;
	
	private onLineLiveFragment 			mOnLineLiveFragment;
	private OffLineLiveFragment mOffLineLiveFragment;

	
	private MyLiveInfo mMyLiveInfo;
	
	/**
	 * 0 selects the live page and 1 the playback page; setMode reads this field rather than
	 * doChange's argument, so it must be updated before doChange is called.
	 */
	private int currentTag = 0;
	/**
	 * Stays null while offline; the order of the two adds fixes the page indices the adapter
	 * serves.
	 */
	private ArrayList<Fragment> list = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_class_course_list);
		findViewById();
		initView();
		initData();
	}

	private void findViewById() {
		mIncludeNetwork = findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		
		mBtnTodayLive = (ColorButton) findViewById(R.id.btn_today_live);	//直播
		mBtnNearLive = (ColorButton) findViewById(R.id.btn_near_live);		//回放
		
		mTvTodayLive = (ColorTextView) findViewById(R.id.tv_today_live);	//直播下增加的对应颜色的线
		mTvNearLive = (ColorTextView) findViewById(R.id.tv_near_live);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		mBtnTodayLive.setText("直播列表");
		mBtnNearLive.setText("回放列表");
	}

	private void initView() {
		mBtnTodayLive.setOnClickListener(this);
		mBtnNearLive.setOnClickListener(this);
		mReLoading.setOnClickListener(this);
	}

	private void initData() {
		// Without a connection no fragments or adapter are created; the reLoading button runs this
		// method again to retry.
		if (!Utils.isNetConnected(this)) {
			mIncludeNetwork.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		} else {
			mViewPager.setVisibility(View.VISIBLE);
			mIncludeNetwork.setVisibility(View.GONE);
			
			list = new ArrayList<Fragment>();
			
			//Fragments
			mOnLineLiveFragment = new onLineLiveFragment();
			mOffLineLiveFragment = new OffLineLiveFragment();
			
			list.add(mOnLineLiveFragment);
			list.add(mOffLineLiveFragment);
			
			// The launching intent must carry extras with a MyLiveInfo under "MyLiveInfo"; getInt
			// gives 0, the live page, when "currentTag" is absent.
			Bundle bundle = getIntent().getExtras();
			mMyLiveInfo = (MyLiveInfo) bundle.get("MyLiveInfo");
			currentTag = bundle.getInt("currentTag");
			
			setTitle(mMyLiveInfo.getCurseName());
			
			// Both fragments get their course id and starting tab before the adapter is set, so
			// the values are present before the pager first asks for them.
			mOnLineLiveFragment.init(mMyLiveInfo.getCourseId(), currentTag);
			mOffLineLiveFragment.init(mMyLiveInfo.getCourseId(), currentTag, mMyLiveInfo.getCurseName());
			
			Log.v("DDDDDD", "onCreateView :: mMyLiveInfo.getCourseId() == " + mMyLiveInfo.getCourseId());
			
			mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			
			// With only two pages, a limit of 2 keeps both pages' views alive while swiping
			// between them.
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {
					if (arg0 == 0) {
						currentTag = 0;
						doChange(currentTag);
					} else if (arg0 == 1) {
						currentTag = 1;
						doChange(currentTag);
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
			
			// Styles the tabs for the starting page directly instead of relying on the page
			// listener to report the initial selection.
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
		}
	}

	/**
	 * After setMode recolours the tabs, the selected tab's underline gets a height of 4 pixels and
	 * the other's 1; for example b = 1 gives live 1 and playback 4. Any other value leaves colours
	 * and heights unchanged.
	 */
	protected void doChange(int b) {
		setMode();
		
		if (b == 0) {
			ViewGroup.LayoutParams pTodayLive = mTvTodayLive.getLayoutParams();
			pTodayLive.height = 4;
			mTvTodayLive.setLayoutParams(pTodayLive);
			
			ViewGroup.LayoutParams pNearLive = mTvNearLive.getLayoutParams();
			pNearLive.height = 1;
			mTvNearLive.setLayoutParams(pNearLive);
		} else if (b == 1) {
			ViewGroup.LayoutParams pTodayLive = mTvTodayLive.getLayoutParams();
			pTodayLive.height = 1;
			mTvTodayLive.setLayoutParams(pTodayLive);
			
			ViewGroup.LayoutParams pNearLive = mTvNearLive.getLayoutParams();
			pNearLive.height = 4;
			mTvNearLive.setLayoutParams(pNearLive);
		}
		
	}

	/**
	 *  更换文字颜色和背景色
	 */
	private void setMode() {
		// The current tab gets new_wenzi_cheng for both text and underline; the other gets
		// new_wenzi_shen text and a new_fenge_line underline.
		if (currentTag == 0) {
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mTvTodayLive.setBackResource(R.attr.new_wenzi_cheng);
			mTvNearLive.setBackResource(R.attr.new_fenge_line);
		} else if (currentTag == 1) {
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_shen);
			mTvTodayLive.setBackResource(R.attr.new_fenge_line);
			mTvNearLive.setBackResource(R.attr.new_wenzi_cheng);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_today_live:	//直播
			currentTag = 0;
			// Moving the pager afterwards also fires onPageSelected when the page actually
			// changes, which applies the same styling again.
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.btn_near_live:	//回放
			currentTag = 1;
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.reLoading:
			// Re-checks the network and, if connected, builds the list, fragments and adapter from
			// scratch.
			initData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Serves the fragments from list by position, so it must only be attached after list is
	 * filled.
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
	}

}
