/*
 * Builds the study tab: an ad strip at the top, a banner pager of sliding-menu items, and a
 * sliding-up panel that holds a two-page pager of chapter-video and handout fragments.
 * onCreateView inflates and binds the views, then onActivityCreated wires the listeners and
 * adapters. The host may call setList before or after that, which is why its view accesses are
 * null-checked. requestAd fetches the ad off the calling path and passes the result to mHandlerAd,
 * which shows or hides the strip. currentTag is shared by the tab buttons, page swipes and
 * setMode, which keeps the tab styling matched to the visible page.
 */
package com.solvito.newer.tiku.test_fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solvito.newer.tiku.BaseFragment;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.adapter.BannerAdapter;
import com.solvito.newer.tiku.chapter_fragment.ChapterHandoutFragment;
import com.solvito.newer.tiku.chapter_fragment.ChapterVedioFragment;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.HomeActivity;
import com.solvito.newer.tiku.util.BaseUtils;
import com.solvito.newer.tiku.util.PixelsUtil;
import com.solvito.shuiwu.R;
import com.solvito.tiku.config.VersionConfig;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.info.AdInfo;
import com.solvito.tiku.info.AdIntentType;
import com.solvito.tiku.info.SlidingMenuContentInfo;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StudyFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Cast from getActivity in onActivityCreated, so the host must be a HomeActivity; the panel
	 * listener calls showChapterDown on it.
	 */
	private HomeActivity mainActity;
	private View mainView;
	/**
	 * Kept from onCreateView so that executeControl and setList can build a BannerAdapter later.
	 */
	private LayoutInflater inflater;
	// 顶部广告
	private RelativeLayout mAdRel;
	private ImageView mAdDel;
	private ImageView mAdTitle;	
	/**
	 * Written by GetAdTagRunnable and read by DelAdTagRunnable when the user closes the ad.
	 */
	private int mAdId;
	/**
	 * Message codes for mHandlerAd; only Adsuccess is sent anywhere in this class.
	 */
	private final int Adsuccess = 0x111;
	private final int AdsuccessDel = 0x222;
	/**
	 * While this stays empty, taps on the ad image do nothing; a successful fetch sets it.
	 */
	private String mAdUrl = "";
	private int mIntentType = 0;
	
	private ViewPager mViewPager;
	private ColorTextView mTvTodayLive, mTvNearLive;
	private ColorButton mBtnTodayLive, mBtnNearLive;
	private ViewPager mBannerPager;
	private LinearLayout mLinearPoints;
	private ImageView mIvPoint;
	private ImageView mIvPoint2;
	private BannerAdapter pagerAdapter;
	private ChapterVedioFragment framgent_tuhao;
	private ChapterHandoutFragment framgent_zuixin;
	/**
	 * Holds the two page fragments in pager order: index 0 is video and 1 is handout, matching
	 * currentTag.
	 */
	private ArrayList<Fragment> list = null;
	private SlidingUpPanelLayout mLayout;
	/**
	 * Set by setList; initView applies it, so it is still 0 there unless setList ran before the
	 * view was created.
	 */
	private int maxheight;
	private int currentTag = 0;
	private List<SlidingMenuContentInfo> listMockInfoList = new ArrayList<SlidingMenuContentInfo>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mainActity = (HomeActivity) getActivity();
		initData();
		executeControl();

	}

	private void initData()
	{
		list = new ArrayList<>();
		// Expanding the panel calls showChapterDown(true) on the host and collapsing it calls
		// showChapterDown(false); the other panel states are ignored.
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelHidden(View panel) {

			}

			@Override
			public void onPanelExpanded(View panel) {
				mainActity.showChapterDown(true);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				mainActity.showChapterDown(false);
			}

			@Override
			public void onPanelAnchored(View panel) {
			}
		});
		mBtnTodayLive.setOnClickListener(this);
		mBtnNearLive.setOnClickListener(this);
		// Both child fragments receive the same sliding panel layout.
		framgent_tuhao = new ChapterVedioFragment(mLayout);
		framgent_zuixin = new ChapterHandoutFragment(mLayout);
		list.add(framgent_tuhao);
		list.add(framgent_zuixin);
		mViewPager.setCurrentItem(currentTag);
		mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		// Keeps both pages' fragments alive, so the mMyListView of either one is available when it
		// becomes the panel's scrollable view.
		mViewPager.setOffscreenPageLimit(2);
		mBannerPager.setOffscreenPageLimit(2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index)
			{

				if(index == 0)
				{
					MobclickAgent.onEvent(getActivity(), "V3_study_Slide_vedio");
					currentTag = 0;
					setMode();
					// Points the panel at the visible page's list, so dragging the panel and
					// scrolling that list work together.
					mLayout.setScrollableView(framgent_tuhao.mMyListView);
				}else if(index == 1)
				{
					currentTag = 1;
					setMode();
					mLayout.setScrollableView(framgent_zuixin.mMyListView);
					MobclickAgent.onEvent(getActivity(), "V3_study_Slide_handout");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	private void executeControl() {
		pagerAdapter = new BannerAdapter(inflater, mainActity, listMockInfoList);
		ViewGroup.LayoutParams layoutParams = mBannerPager.getLayoutParams();
		// The banner is half the screen width minus 10dp tall; for example, a 1080px-wide screen
		// at density 3 gives 540 - 30 = 510px.
		layoutParams.height = BaseUtils.getScreenWidth()/2-PixelsUtil.dip2px(mainActity, 10);
		mBannerPager.setLayoutParams(layoutParams);
		mBannerPager.setAdapter(pagerAdapter);
		// The dot row appears only with more than 8 items and is hidden for 8 or fewer, the same
		// threshold setList uses.
		if (listMockInfoList.size()>8) {
			mLinearPoints.setVisibility(View.VISIBLE);
		}else if(listMockInfoList.size()<=8)
		{
			mLinearPoints.setVisibility(View.GONE);
		}
		mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// There are only two dot images: page 0 lights the first dot and every other page
				// lights the second.
				if (position == 0) {
					mIvPoint.setImageResource(R.drawable.new_indicator);
					mIvPoint2.setImageResource(R.drawable.new_indicator_gray);
				}else{
					mIvPoint2.setImageResource(R.drawable.new_indicator);
					mIvPoint.setImageResource(R.drawable.new_indicator_gray);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.new_fragment_study, null);
		mLayout = (SlidingUpPanelLayout) mainView.findViewById(R.id.sliding_layout);
		mLinearPoints = (LinearLayout) mainView.findViewById(R.id.ll_switch_points);
		mIvPoint = (ImageView) mainView.findViewById(R.id.iv_point);
		mIvPoint2 = (ImageView) mainView.findViewById(R.id.iv_point_gray);
		// Saved so that BannerAdapter instances created after this call use the same inflater.
		this.inflater = inflater;
		initView();
		return mainView;
	}

	private void initView()
	{
		mBannerPager = (ViewPager) mainView.findViewById(R.id.viewPager);
		mBtnTodayLive = (ColorButton) mainView.findViewById(R.id.btn_first);
		mBtnNearLive = (ColorButton) mainView.findViewById(R.id.btn_second);
		mTvTodayLive = (ColorTextView) mainView.findViewById(R.id.tv_first);
		mTvNearLive = (ColorTextView) mainView.findViewById(R.id.tv_second);
		mViewPager = (ViewPager) mainView.findViewById(R.id.pager);
		// Applies any height that setList computed before the view existed.
		mLayout.setPanelHeight(maxheight);

		mBtnTodayLive.setText("章节课");
		mBtnNearLive.setText("讲义");

		mAdTitle = (ImageView) mainView.findViewById(R.id.ad_title_tv);
		mAdDel = (ImageView) mainView.findViewById(R.id.ad_title_delete);
		mAdRel = (RelativeLayout) mainView.findViewById(R.id.ad_title_rl);
		// 点击广告
		mAdTitle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// With no URL from the server, the tap is ignored.
				if (mAdUrl != null && !"".equals(mAdUrl))
				{
					// 页面跳转
					MobclickAgent.onEvent(getActivity(), "V3_Ad_GO");
					AdIntentType adIntentType = new AdIntentType();
					adIntentType.adUrl=mAdUrl;
					// The launched screen receives the current account's display title and subject
					// id along with the ad URL.
					adIntentType.displayTitle=ExamApplication.getAccountInfo().displayTitle;
					adIntentType.subjectId=ExamApplication.getAccountInfo().subjectId;
					Utils.startActivityFromAd(getActivity(), mIntentType, adIntentType);
				}
			}
		});
		// 删除广告
		mAdDel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MobclickAgent.onEvent(getActivity(), "V3_Ad_Close");
				// The strip is hidden at once, before the delete request runs; the result of that
				// request never changes the UI.
				mAdRel.setVisibility(View.GONE);
				Utils.executeTask(new DelAdTagRunnable());
			}
		});
	}

	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter( FragmentManager fm )
		{
			super(fm);
		}

		@Override
		public Fragment getItem( int position )
		{
			// Returns the prebuilt instances; FragmentPagerAdapter asks for each position only
			// when it has no fragment for it yet.
			return list.get(position);
		}

		@Override
		public int getCount()
		{
			return list.size();
		}
	}

	@Override
	public void onClick( View view )
	{
		// A button click updates currentTag, the styling and the page together; the pager's
		// onPageSelected then runs setMode again for the same index.
		switch (view.getId())
		{
		case R.id.btn_first:
			MobclickAgent.onEvent(getActivity(), "V3_study_click_vadio");
			currentTag = 0;
			setMode();
			mViewPager.setCurrentItem(currentTag);

			break;
		case R.id.btn_second:

			MobclickAgent.onEvent(getActivity(), "V3_study_click_handout");
			currentTag = 1;
			setMode();
			mViewPager.setCurrentItem(currentTag);
			break;

		default:
			break;
		}
	}

	/**
	 * The selected tab gets the new_wenzi_cheng text colour and underline, and the other tab gets
	 * new_wenzi_shen text with a new_fenge_line underline; any other currentTag value leaves the
	 * styling unchanged.
	 */
	void setMode()
	{
		if (currentTag == 0)
		{
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_shen);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mTvTodayLive.setBackResource(R.attr.new_wenzi_cheng);
			mTvNearLive.setBackResource(R.attr.new_fenge_line);
		} else if (currentTag == 1)
		{
			mBtnNearLive.setTextColorResource(R.attr.new_wenzi_cheng);
			mBtnTodayLive.setTextColorResource(R.attr.new_wenzi_shen);
			mTvTodayLive.setBackResource(R.attr.new_fenge_line);
			mTvNearLive.setBackResource(R.attr.new_wenzi_cheng);
		}
	}

	public void setList(List<SlidingMenuContentInfo> listMockInfoList, int
			slidingHeightAuxiliary, Activity mainActity) {
		// pagerAdapter exists only after executeControl has run. Before then, this method only
		// stores the list, and executeControl builds the adapter from it later; afterwards it
		// swaps in a new adapter and resets the dots to the first page.
		if (pagerAdapter != null) {
			pagerAdapter = new BannerAdapter(inflater, mainActity, listMockInfoList);
			mBannerPager.setAdapter(pagerAdapter);
			mIvPoint.setImageResource(R.drawable.new_indicator);
			mIvPoint2.setImageResource(R.drawable.new_indicator_gray);
		}
		this.listMockInfoList = listMockInfoList;
		int tag = View.GONE;
		if (listMockInfoList.size()>8) {
			// Example: with slidingHeightAuxiliary 1600 and a 1080px screen at density 3, more
			// than 8 items gives 1600 - 540 - 60 = 1000, and 8 or fewer gives 1060, so the extra
			// 20dp is taken only when the dot row is shown.
			maxheight= slidingHeightAuxiliary-BaseUtils.getScreenWidth()/2-PixelsUtil.dip2px(mainActity, 20);
			tag = View.VISIBLE;
		}else if(listMockInfoList.size()<=8){
			maxheight= slidingHeightAuxiliary-BaseUtils.getScreenWidth()/2;
			tag = View.GONE;
		}
		// Before onCreateView these views are null; the stored maxheight is applied later by
		// initView instead.
		if(mLayout!=null){
			mLayout.setPanelHeight(maxheight);
		}
		if (mLinearPoints!=null) {
			mLinearPoints.setVisibility(tag);
		}

		// The child fragments exist only after initData, so reloading is skipped before then.
		if (framgent_tuhao!=null&&framgent_zuixin!=null) {
			framgent_tuhao.switchLoad();
			framgent_zuixin.switchLoad();
		}
	}
	public void requestAd()
	{
		// The result does not come back here; GetAdTagRunnable posts it to mHandlerAd.
		Utils.executeTask(new GetAdTagRunnable());
	}

	/**
	 * Forwards to each child fragment that has been created.
	 */
	public void saveStatus(){
		if(framgent_tuhao!=null){
			framgent_tuhao.saveStatus();
		}
		if (framgent_zuixin!=null) {
			framgent_zuixin.saveStatus();
		}
	}

	/**
	 * Created with no explicit Looper, so it handles messages on the thread that constructed the
	 * fragment and updates the ad views there.
	 */
	private Handler mHandlerAd = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case Adsuccess:
				// isDel 0 means the ad should be shown; any other value hides the row.
				if (((AdInfo) msg.obj).isDel == 0) {
					// The banner row stays hidden until the image has actually loaded. Start and
					// failure hide it, so a broken image URL never shows an empty ad strip; a load
					// cancelled for a newer one of the same view leaves the row to that one.
					ExamApplication.getInstance().imageLoader.displayImage(((AdInfo) msg.obj).adTitle, mAdTitle,
							Utils.options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri, View view) {
									mAdRel.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									mAdRel.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									mAdRel.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
				} else {
					mAdRel.setVisibility(View.GONE);
				}
				break;
			case AdsuccessDel:
				// Unlike Adsuccess, this branch shows the row before the image has loaded.
				if (((AdInfo) msg.obj).isDel == 0) {
					mAdRel.setVisibility(View.VISIBLE);
					ExamApplication.getInstance().imageLoader.displayImage(((AdInfo) msg.obj).adTitle, mAdTitle,
							Utils.options);
				} else {
					mAdRel.setVisibility(View.GONE);
				}
				break;

			}
		}
	};

	class DelAdTagRunnable implements Runnable
	{

		public DelAdTagRunnable()
		{
		}

		@Override
		public void run()
		{
			// The request body is a list of key/value maps holding UserId and ADId.
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("key", "UserId");
			map1.put("value", ExamApplication.getAccountInfo().userId + "");
			list.add(map1);

			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("key", "ADId");
			map2.put("value", mAdId + "");
			list.add(map2);
			try
			{
				// Fragment.getString needs an attached host; if the fragment is detached, the
				// exception is caught below with everything else.
				String url = getString(R.string.url_ad_del);
				Log.v("strRusult", "URL = " + url + ",userId+" + ExamApplication.getAccountInfo().userId + ",ADId+" + mAdId);
				String strRusult = HttpUtil.post(url, list);
				Log.v("strRusult", "strRusult = " + strRusult);
				JSONObject obj = new JSONObject(strRusult);
				// Only MsgCode 1 is logged. Other codes, network errors and parse errors are
				// swallowed, and the strip stays hidden.
				int msgCode = obj.getInt("MsgCode");
				if (msgCode == 1)
				{
					Log.d("exam8", "广告删除成功");
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	class GetAdTagRunnable implements Runnable
	{

		public GetAdTagRunnable()
		{
		}

		@Override
		public void run()
		{
			// The request is skipped when the fragment is not attached, since getString below
			// requires a host.
			if (StudyFragment.this.isAdded())
			{
				// The URL template is filled in this order: subject parent, subject id, user id.
				String url = String.format(getString(R.string.url_ad), VersionConfig.getSubjectParent(),
						ExamApplication.getAccountInfo().subjectId,
						ExamApplication.getAccountInfo().userId);
				try {
					Thread.sleep(100);
					Log.d("exam8", "ad_url+" + url);
					HttpDownload h = new HttpDownload(url);
					String content = h.getContent();
					JSONObject jobj = new JSONObject(content);
					Log.d("exam8", "ad_content+" + content);
					int msgCode = jobj.getInt("MsgCode");
					if (msgCode == 1)
					{
						AdInfo info = new AdInfo();
						info.adId = jobj.optInt("ADId");
						info.adTitle = jobj.optString("ADTitle");
						info.isDel = jobj.optInt("IsDel");
						info.adUrl = jobj.optString("Url");
						info.adIntentType = jobj.optInt("ADType");
						// These are stored before the message is sent, so the click handlers see
						// the new ad's id, link and type once the strip appears.
						mAdId = info.adId;
						mAdUrl = info.adUrl;
						mIntentType = info.adIntentType;
						Message msg = new Message();
						msg.what = Adsuccess;
						msg.obj = info;
						// Only MsgCode 1 sends a message. Other codes and exceptions send nothing,
						// so the strip keeps whatever visibility it had.
						mHandlerAd.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}
	/**
	 * Clears the support Fragment's private mChildFragmentManager by reflection, so that the next
	 * getChildFragmentManager call creates a fresh manager. If the field is absent or
	 * inaccessible, detaching throws a RuntimeException.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
