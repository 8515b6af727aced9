/*
 * Hosts a two-page screen in a ViewPager, with page 0 holding an AllLiveFragment and page 1 a
 * MyLiveFragment, two tab buttons above it, and a floating draggable image. The field currentTag
 * records the selected page and is shared by tab clicks, page swipes, the title-bar right button
 * and the styling in setMode. Because of that, each path sets currentTag before calling doChange.
 * onCreate must bind views first, since initView, initData and initDragBtn all use the bound
 * fields, and initXNzhixun measures the screen bounds that the drag handler clamps against.
 */
package com.solvito.tiku.live.vod;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.util.ShareUtils;
import com.solvito.tiku.util.XNConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * vip课堂主Activity 继承 BaseFragmentActivity
 * 
 */
public class LiveVodMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private ColorButton mBtnTodayLive, mBtnNearLive;
	private ColorTextView mTvTodayLive, mTvNearLive;
	private ImageView mImZhixun; // 可拖动的咨询入口

	/**
	 * Index of the selected page, 0 or 1; setMode reads this field rather than doChange's
	 * argument, so it must be updated before doChange runs.
	 */
	private int currentTag = 0;
	private ViewPager mViewPager;
	/**
	 * Backing list for MyPagerAdapter; its order fixes the page index, so index 0 must stay
	 * AllLiveFragment to match currentTag 0.
	 */
	private ArrayList<Fragment> list = null;

	/** Fragment */
	private AllLiveFragment mAllLiveFragment;
	private MyLiveFragment mMyLiveFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_live_vod);
		findViewById();
		initView();
		initData();
		initXNzhixun();
		initDragBtn();
	}

	private void findViewById() {
		mBtnTodayLive = (ColorButton) findViewById(R.id.btn_today_live);
		mBtnNearLive = (ColorButton) findViewById(R.id.btn_near_live);
		mTvTodayLive = (ColorTextView) findViewById(R.id.tv_today_live);
		mTvNearLive = (ColorTextView) findViewById(R.id.tv_near_live);
		mImZhixun = (ImageView) findViewById(R.id.im_xiaoneng_zhixun);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		
		mBtnTodayLive.setText("\u5168\u90e8");
		mBtnNearLive.setText("\u6211\u7684");

		// The image is shown only when the application-wide RapeXiaoNeng flag is set; when GONE it
		// receives no touches, so the drag handler never fires.
		if (ExamApplication.RapeXiaoNeng) {
			mImZhixun.setVisibility(View.VISIBLE);
		} else {
			mImZhixun.setVisibility(View.GONE);
		}

		setTitle("VIP\u8bfe\u5802");
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setDrawRight(R.attr.new_share_icon);
		getbtn_right().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The action depends on the selected page: page 0 formats url_mvip_share with
				// VersionConfig.getSubjectParent() and shares it, and any other page opens
				// LiveFloderActivity; each path logs its own analytics event.
				if (currentTag == 0) {
					String url=String.format(getString(R.string.url_mvip_share), VersionConfig.getSubjectParent());
					ShareUtils shareUtils = new ShareUtils(LiveVodMainActivity.this,
							"\u6211\u5728\u5b66"+getResources().getString(R.string.app_paper)+"VIP\u8bfe\uff0c\u540d\u5e08\u76f4\u64ad\u6388\u8bfe\uff0c\u6548\u679c\u8d85\u8d5e\uff0c\u4f60\u4e5f\u6765\u5427!",
							BitmapFactory.decodeResource(LiveVodMainActivity.this.getResources(), R.drawable.share_img),
							url, "\u4e07\u9898\u5e93VIP\u8bfe", false);
					shareUtils.share();
					MobclickAgent.onEvent(LiveVodMainActivity.this, "V3_liveVod_share");
				} else {
					MobclickAgent.onEvent(LiveVodMainActivity.this, "V3_liveVod_Download");
					Intent intent = new Intent(LiveVodMainActivity.this,
							LiveFloderActivity.class);
					startActivity(intent);
				}

			}
		});
	}

	private void initView() {
		mBtnTodayLive.setOnClickListener(this);
		mBtnNearLive.setOnClickListener(this);
		mImZhixun.setOnClickListener(this);
	}

	private void initData() {
		mViewPager.setVisibility(View.VISIBLE);
		list = new ArrayList<Fragment>();
		mAllLiveFragment = new AllLiveFragment();
		mMyLiveFragment = new MyLiveFragment();
		list.add(mAllLiveFragment);
		list.add(mMyLiveFragment);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// With only two pages, a limit of 2 keeps both fragments attached, so neither is torn down
		// on a swipe.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each branch logs an analytics event and syncs currentTag and the tab styling
				// with the page the user swiped to.
				if (position == 0) {
					MobclickAgent.onEvent(LiveVodMainActivity.this,
							"V3_liveVod_slide_jingpin");
					currentTag = 0;
					doChange(currentTag);
				} else if (position == 1) {
					MobclickAgent.onEvent(LiveVodMainActivity.this,"V3_liveVod_slide_Mine");
					currentTag = 1;
					doChange(currentTag);
				}
			}

		});
	}

	/**
	 * Serves fragments from the activity's list, so the list must be filled before the adapter is
	 * set, as initData does.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when it has no fragment for that position,
			// so this hands back the instances already held in list.
			Fragment mFragment = list.get(position);
			return mFragment;
		}

		@Override
		public int getCount() {
			return list.size();
		}

	}

	/**
	 * Swaps the heights of the two underline views, giving the selected tab a 4-pixel bar and the
	 * other a 1-pixel line; any other tag only restyles colors through setMode.
	 */
	protected void doChange(int tag) {
		setMode();
		if (tag == 0) {
			ViewGroup.LayoutParams p = mTvTodayLive.getLayoutParams();
			p.height = 4;
			mTvTodayLive.setLayoutParams(p);

			p = mTvNearLive.getLayoutParams();
			p.height = 1;
			mTvNearLive.setLayoutParams(p);

		} else if (tag == 1) {
			ViewGroup.LayoutParams p = mTvTodayLive.getLayoutParams();
			p.height = 1;
			mTvTodayLive.setLayoutParams(p);

			p = mTvNearLive.getLayoutParams();
			p.height = 4;
			mTvNearLive.setLayoutParams(p);
		}
	}

	/**
	 * The selected tab gets the new_wenzi_cheng text and underline color and the other gets the
	 * shen text and fenge line color. The right button icon switches between share and download to
	 * match its action on that page.
	 */
	private void setMode() {
		if (currentTag == 0) {
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mTvTodayLive.setBackResource(R.attr.new_wenzi_cheng);
			mTvNearLive.setBackResource(R.attr.new_fenge_line);

			getbtn_right().setDrawRight(R.attr.new_share_icon);
		} else if (currentTag == 1) {
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_shen);
			mTvTodayLive.setBackResource(R.attr.new_fenge_line);

			getbtn_right().setDrawRight(R.attr.new_downlaod_icon);
			mTvNearLive.setBackResource(R.attr.new_wenzi_cheng);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_today_live:
			MobclickAgent.onEvent(LiveVodMainActivity.this,
					"V3_liveVod_btn_today_live");
			currentTag = 0;
			doChange(currentTag);
			// setCurrentItem to a different page also fires onPageSelected, which sets the same
			// tag again and logs the slide event as well.
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.btn_near_live:
			MobclickAgent.onEvent(LiveVodMainActivity.this,
					"V3_liveVod_btn_near_live");
			currentTag = 1;
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.checked_right:
			if(currentTag==0){
				String url=String.format(getString(R.string.url_mvip_share), VersionConfig.getSubjectParent());
				ShareUtils shareUtils = new ShareUtils(this,
						"\u6211\u5728\u5b66"+getResources().getString(R.string.app_paper)+"VIP\u8bfe\uff0c\u540d\u5e08\u76f4\u64ad\u6388\u8bfe\uff0c\u6548\u679c\u8d85\u8d5e\uff0c\u4f60\u4e5f\u6765\u5427!",
						BitmapFactory.decodeResource(getResources(), R.drawable.share_img),
						url, "\u4e07\u9898\u5e93VIP\u8bfe", false);
				shareUtils.share();
			}else{
				Intent intent = new Intent(this, LiveFloderActivity.class);
				startActivity(intent);
			}
			break;

		// Rebuilds the fragment list and sets a fresh adapter on the pager.
		case R.id.reLoading:
			initData();
			break;
		default:
			break;
		}
	}

	private DisplayMetrics dm;
	private int screenWidth = 0; // 屏幕宽度
	private int screenHeight = 0; // 可拖动区域高度
	private final int INIT_NUM = 0;
	/**
	 * Pixels subtracted from the display height to get the lower drag bound.
	 */
	private final int INTI_HEIGHT_NUM = 50; // 屏幕高度中扣除的部分
	/**
	 * Raw screen coordinates: lastX/lastY hold the previous touch point for step deltas, oldX/oldY
	 * the ACTION_DOWN point, and newX/newY the ACTION_UP point used for tap detection.
	 */
	private int lastX, lastY, newX, newY, oldX, oldY;
	/**
	 * Last clamped bounds from a move, reused on ACTION_UP for the edge snap; they persist between
	 * gestures.
	 */
	private int mleft, mtop, mright, mbottom;
	/**
	 * Set true after a move relocates the view and false when a move reports no position change;
	 * onTouch returns it.
	 */
	private boolean falg = false;
	
	private void initXNzhixun() {
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// For a 1080x1920 display this gives screenWidth 1080 and screenHeight 1870.
		screenHeight = dm.heightPixels - INTI_HEIGHT_NUM;
	}

	private void initDragBtn() {
		// 拖动咨询按钮，松手后贴到最近的左右边缘；位移很小时视为点击
		mImZhixun.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					oldX = lastX;
					oldY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					// A move at the same rounded raw point as the previous one changes nothing.
					if ((int) event.getRawX() == lastX && (int) event.getRawY() == lastY) {
						falg = false;
						break;
					}
					// Each move shifts the view by the change since the previous event, not since
					// the press, so lastX/lastY are refreshed after every layout.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int l = v.getLeft() + dx;
					int b = v.getBottom() + dy;
					int r = v.getRight() + dx;
					int t = v.getTop() + dy;
					// 限制在屏幕范围内
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					// With screenWidth 1080 and a 120-pixel-wide view, a proposed right of 1100
					// becomes 1080 with left 960; deriving the opposite edge from the width keeps
					// the view from stretching.
					if (r > screenWidth) {
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}
					if (b > screenHeight) {
						b = screenHeight;
						t = b - v.getHeight();
					}
					mleft = l;
					mright = r;
					mbottom = b;
					mtop = t;

					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					v.layout(l, t, r, b);
					falg = true;
					break;
				case MotionEvent.ACTION_UP:
					// Both bounds are zero only before any move has been recorded, in which case
					// no snap happens.
					if (mright != 0 || mleft != 0) {
						// Snaps by the right edge: with screenWidth 1080 and width 120, a right of
						// 700 is past 540, so the view goes to 960..1080, while a right of 400
						// sends it to 0..120.
						if (mright > screenWidth / 2) {
							mright = screenWidth;
							mleft = mright - v.getWidth();
						} else {
							mleft = 0;
							mright = mleft + v.getWidth();
						}
						v.layout(mleft, mtop, mright, mbottom);
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
					}

					newX = (int) event.getRawX();
					newY = (int) event.getRawY();
					Log.v("MoveXiaoNeng", "dx = " + (newX - oldX) + " ,dy = "
							+ (newY - oldY));
					// A press and release within 10 raw pixels on both axes counts as a tap: down
					// at (100,200) and up at (105,208) gives dx 5 and dy 8, so both events are
					// logged and XNConfig.StartXNActivity is called.
					if (Math.abs((newX - oldX)) < 10
							&& Math.abs((newY - oldY)) < 10) {
						Log.v("MoveXiaoNeng", "start :: success");
						MobclickAgent.onEvent(LiveVodMainActivity.this,
								"xiaoneng_zhixun");
						MobclickAgent.onEvent(LiveVodMainActivity.this,
								"Live_vod_zhixun");
						XNConfig.StartXNActivity(LiveVodMainActivity.this);
					}
					break;
				default:
					break;
				}
				// Whether the event is consumed follows falg as the move branch last left it.
				return falg;
			}
		});
	}
}
