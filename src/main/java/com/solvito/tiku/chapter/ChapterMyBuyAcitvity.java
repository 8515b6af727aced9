/*
 * Hosts the bought video and handout pages in a ViewPager under two tab buttons. A tab click only
 * moves the pager, and the page listener then updates currentTag and calls setMode. setMode reads
 * currentTag to colour the selected tab and its underline, so swipes and clicks end in the same
 * state.
 */
package com.solvito.tiku.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我购买的章节课：章节课（视频）和讲义两页，用两个章节页的已购买模式（setOriginBuy(true)）。
 * currentTag 0 先显示视频页，1 先显示讲义页。
 */
public class ChapterMyBuyAcitvity extends BaseFragmentActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private ColorButton mBtnVedio, mBtnHandout;
	private ColorTextView mTvVedio, mTvHandout;
	private List<Fragment> list = new ArrayList<Fragment>();
	private int currentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_chapter_my_buy);
		setTitle("我的章节课");
		// The starting page comes from the intent and defaults to the video page. A value other
		// than 0 or 1 leaves both tabs unhighlighted.
		currentTag = getIntent().getIntExtra("currentTag", 0);
		mViewPager = (ViewPager) findViewById(R.id.pager_my_buy);
		mBtnVedio = (ColorButton) findViewById(R.id.btn_my_buy_vedio);
		mBtnHandout = (ColorButton) findViewById(R.id.btn_my_buy_handout);
		mTvVedio = (ColorTextView) findViewById(R.id.tv_my_buy_vedio);
		mTvHandout = (ColorTextView) findViewById(R.id.tv_my_buy_handout);
		mBtnVedio.setOnClickListener(this);
		mBtnHandout.setOnClickListener(this);

		ChapterVedioFragment vedioFragment = new ChapterVedioFragment();
		// Both fragments get the bought mode before they are handed to the pager.
		vedioFragment.setOriginBuy(true);
		ChapterHandoutFragment handoutFragment = new ChapterHandoutFragment();
		handoutFragment.setOriginBuy(true);
		list.add(vedioFragment);
		list.add(handoutFragment);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				currentTag = index;
				setMode();
			}
		});
		// The explicit setMode is needed because selecting the page the pager already shows (0)
		// fires no onPageSelected.
		mViewPager.setCurrentItem(currentTag);
		setMode();
	}

	private void setMode() {
		// The selected tab gets the cheng colour for both its text and its underline. The other
		// tab gets shen text and the divider colour.
		mBtnVedio.setTextColorResource(currentTag == 0 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mBtnHandout.setTextColorResource(currentTag == 1 ? R.attr.new_wenzi_cheng : R.attr.new_wenzi_shen);
		mTvVedio.setBackResource(currentTag == 0 ? R.attr.new_wenzi_cheng : R.attr.new_fenge_line);
		mTvHandout.setBackResource(currentTag == 1 ? R.attr.new_wenzi_cheng : R.attr.new_fenge_line);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_buy_vedio:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.btn_my_buy_handout:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
	 * position yet, so the list supplies each page once.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
