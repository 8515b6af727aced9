/*
 * Shows one live course: a header with name, teachers, dates, price and a buy button, above a
 * three-tab pager for intro, schedule and teachers. initData first fills the header from the
 * AllLiveVodInfo passed in the launching intent, then queues two network tasks. One reloads the
 * course record into that same object and redraws the header. The other fetches the tab contents
 * and hands them to mHandler for the fragments. The buy button posts an order and then either
 * shows a success dialog for a zero amount or opens a payment screen whose RESULT_OK produces the
 * same dialog.
 */
package com.solvito.tiku.live.vod;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.colorUi.widget.ColorButton;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCourseDetailActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Course record shared by the header, the buy click, both dialogs and every network task;
	 * CourseDetilTittleRunnable overwrites its fields in place, so later reads see the server
	 * values.
	 */
	private AllLiveVodInfo allLiveVodInfo;
	private TextView mTvCourseName, mTvTeacherName, mTvCourseTime,
			mTvCourseQuantity, mTvCoursePrice, mTvCourseSaleDate, mTvCourseEndSaleDate;
	private ColorTextView mTvCourseBuy;
	private MyDialog mMyDialog;
	private Button mReLoading;
	private View mIncludeNetwork;

	/**
	 * Tab buttons; each has an indicator strip in the matching tv_ field below, and doChange sets
	 * the strip height.
	 */
	private ColorButton btn_live_course_detail, btn_live_course_date,btn_live_teacher_info;
	private ColorTextView tv_live_course_detail, tv_live_course_date,tv_live_teacher_info;
	/**
	 * Header and tab areas, hidden together while offline so that only the network-error panel
	 * shows.
	 */
	private View re_top,live_inclle;
	
	/**
	 * Selected tab index, 0 to 2, matching the pager positions and the order of fragments in list;
	 * setMode reads this field rather than any argument.
	 */
	private int currentTag;
	private ViewPager mViewPager;
	/**
	 * Pager pages in fixed order: intro at 0, schedule at 1, teachers at 2; MyPagerAdapter serves
	 * straight from it.
	 */
	private ArrayList<Fragment> list = null;
	private CourseIntroFragment mCourseIntroFragment;
	private CourseDateFragment mCourseDateFragment;
	private CourseTeacherFragment mCourseTeacherFragment;
	/**
	 * Message codes for mHandler: LiveCourseDetailRunnable sends Success with a HashMap in obj, or
	 * Failed with no payload.
	 */
	private final int Success = 0X111;
	private final int Failed = 0X222;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_live_course_detail);
		findViewById();
		// Listeners are attached before initData so that the reLoading button works when the first
		// load finds no network.
		initView();
		initData();
		MobclickAgent.onEvent(this, "V3_LiveCourseDetailActivity");
	}

	private void findViewById() {
		mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
		mTvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
		mTvCourseTime = (TextView) findViewById(R.id.tv_course_time);
		mTvCourseQuantity = (TextView) findViewById(R.id.tv_course_quantity);
		mTvCourseBuy = (ColorTextView) findViewById(R.id.tv_course_buy);
		mTvCoursePrice = (TextView) findViewById(R.id.tv_course_price);
		mTvCourseSaleDate = (TextView) findViewById(R.id.tv_course_sale_date);
		mTvCourseEndSaleDate = (TextView) findViewById(R.id.tv_course_EndSale_date);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mIncludeNetwork = (View) findViewById(R.id.include_network);
		mReLoading = (Button) findViewById(R.id.reLoading);
		
		btn_live_course_detail =  (ColorButton) findViewById(R.id.btn_live_course_detail);
		btn_live_course_date =  (ColorButton) findViewById(R.id.btn_live_course_date);
		btn_live_teacher_info =  (ColorButton) findViewById(R.id.btn_live_teacher_info);
		tv_live_course_detail = (ColorTextView) findViewById(R.id.tv_live_course_detail);
		tv_live_course_date = (ColorTextView) findViewById(R.id.tv_live_course_date);
		tv_live_teacher_info = (ColorTextView) findViewById(R.id.tv_live_teacher_info);
		
		re_top = findViewById(R.id.re_top);
		live_inclle =  findViewById(R.id.live_inclle);
		
		setTitle("课程详情");
	}

	private void initView() {
		mReLoading.setOnClickListener(this);
		mTvCourseBuy.setOnClickListener(this);
		btn_live_course_detail.setOnClickListener(this);
		btn_live_course_date.setOnClickListener(this);
		btn_live_teacher_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// An order is started only when the course is not owned and its buy state is 0, the same
		// case in which refreshDetail shows the enabled buy style; any other state makes the click
		// do nothing. mMyDialog must exist before the task runs, because OrderConfirmRunnable
		// dismisses it on both of its paths.
		case R.id.tv_course_buy:
			if (allLiveVodInfo != null) {
				if (allLiveVodInfo.getIsBuy() == 0 && allLiveVodInfo.getBuyState() == 0) {
					mMyDialog = new MyDialog(this, R.style.dialog);
					mMyDialog.setTextTip("正在生成订单");
					mMyDialog.show();
					Utils.executeTask(new OrderConfirmRunnable());
				}
			} else {
				MyToast.show(this, "初始化错误!", 1000);
			}
			break;
		// Tab clicks set currentTag before calling doChange, because setMode, which doChange
		// calls, reads the field and not the argument.
		case R.id.btn_live_course_detail:
			currentTag = 0;
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.btn_live_course_date:
			currentTag = 1;
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		case R.id.btn_live_teacher_info:
			currentTag = 2;
			doChange(currentTag);
			mViewPager.setCurrentItem(currentTag);
			break;
		// Retry from the offline panel runs the whole load again, including re-reading the intent
		// extra and building new fragments.
		case R.id.reLoading:
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 273 is the request code passed to startActivityForResult in OrderConfirmRunnable; only a
		// paid order reported as RESULT_OK by that screen shows the dialog.
		if (requestCode == 273 && resultCode == RESULT_OK) {
			BuySuccessDialog buySuccessDialog = new BuySuccessDialog(this, R.style.dialog);
			buySuccessDialog.show();
		}
	}

	/**
	 * Success path for an order whose payable amount is effectively zero, where no payment screen
	 * is opened.
	 */
	protected void zeroBuySuccess(){
		BuySuccessDialog buySuccessDialog = new BuySuccessDialog(this, R.style.dialog);
		buySuccessDialog.show();
	}
	/**
	 * Purchase confirmation dialog. It stays open on outside touches, names the course from
	 * allLiveVodInfo, and re-queues the header refresh so the buy state shown behind it updates.
	 */
	class BuySuccessDialog extends Dialog implements View.OnClickListener {
		TextView tv_buy_msg;

		public BuySuccessDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_live_pay_success);
			setCanceledOnTouchOutside(false);
			findViewById(R.id.im_close).setOnClickListener(this);
			findViewById(R.id.btn_go_live).setOnClickListener(this);
			tv_buy_msg = (TextView) findViewById(R.id.tv_buy_msg);
			tv_buy_msg.setText("您已经成功购买万题库直播课" + "\"" + allLiveVodInfo.getCourseName() + "\"");
			Utils.executeTask(new CourseDetilTittleRunnable());
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_close:
				dismiss();
				break;
			// Opens the course's class list at its first tab, handing over the id and name in a
			// MyLiveInfo, then closes both the dialog and this screen.
			case R.id.btn_go_live:
				Intent intent = new Intent(LiveCourseDetailActivity.this, ClassCourseListActivity.class);
				Bundle bundle = new Bundle();
				MyLiveInfo myLiveInfo = new MyLiveInfo();
				myLiveInfo.setCourseId(allLiveVodInfo.getWebcastCourseId());
				myLiveInfo.setCurseName(allLiveVodInfo.getCourseName());
				bundle.putSerializable("MyLiveInfo", myLiveInfo);
				bundle.putInt("currentTag", 0);
				intent.putExtras(bundle);
				LiveCourseDetailActivity.this.startActivity(intent);
				dismiss();
				LiveCourseDetailActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * allLiveVodInfo comes from the "AllLiveVodInfo" extra; if the intent has no extras, getExtras
	 * returns null and this line throws.
	 */
	private void initData() {
		allLiveVodInfo = (AllLiveVodInfo) getIntent().getExtras().get("AllLiveVodInfo");
		if (!Utils.isNetConnected(this)) {
			mIncludeNetwork.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
			re_top.setVisibility(View.GONE);
			live_inclle.setVisibility(View.GONE);
		} else {
			mIncludeNetwork.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			re_top.setVisibility(View.VISIBLE);
			live_inclle.setVisibility(View.VISIBLE);
			list = new ArrayList<Fragment>();
			mCourseIntroFragment = new CourseIntroFragment();
			mCourseDateFragment = new CourseDateFragment();
			mCourseTeacherFragment = new CourseTeacherFragment();
			list.add(mCourseIntroFragment);
			list.add(mCourseDateFragment);
			list.add(mCourseTeacherFragment);
			mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			// With three pages, a limit of 2 keeps every page around, so the handler can feed the
			// schedule and teacher fragments before they are viewed.
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					if (position == 0) {
						currentTag = 0;
						doChange(currentTag);
					} else if (position == 1) {
						currentTag = 1;
						doChange(currentTag);
					}else if (position == 2) {
						currentTag = 2;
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
			// The header is drawn at once from the intent data, and then redrawn when
			// CourseDetilTittleRunnable brings fresher values.
			refreshDetail();
			Utils.executeTask(new LiveCourseDetailRunnable());
			Utils.executeTask(new CourseDetilTittleRunnable());
		}
	}

	/**
	 * Button label and style come from two flags. isBuy 1 gives the owned label and disabled look.
	 * Otherwise buyState 0 gives the buy label and active style. buyState 1, 2 or 3 hides the
	 * end-of-sale date and forces the disabled look. Example: isBuy 0 with buyState 2 keeps the
	 * SaleInfo text from above, shows the disabled background and hides the date; isBuy 1 with
	 * buyState 0 stays disabled with the end date shown.
	 */
	private void refreshDetail() {
		if (allLiveVodInfo != null) {
			mTvCourseName.setText(allLiveVodInfo.getCourseName());
			mTvTeacherName.setText(allLiveVodInfo.getTeachers());
			mTvCourseTime.setText(allLiveVodInfo.getBeginCourseDateStr() + " - "
					+ allLiveVodInfo.getEndCourseDateStr());
			mTvCourseQuantity.setText(allLiveVodInfo.getCourseQuantityStr());
			mTvCourseBuy.setText(allLiveVodInfo.getSaleInfo());
			mTvCoursePrice.setText("￥"+allLiveVodInfo.getCoursePrice());
			mTvCourseSaleDate.setText(allLiveVodInfo.getBuyInfo());
			mTvCourseEndSaleDate.setText(allLiveVodInfo.getEndSaleDateStr());
			mTvCourseEndSaleDate.setVisibility(View.VISIBLE);
			if (allLiveVodInfo.getIsBuy() == 1) {
				mTvCourseBuy.setText("已购买");
				mTvCourseBuy.setBackResource(R.attr.live_vod_detail_disable);
			} else if (allLiveVodInfo.getBuyState() == 0) {
				mTvCourseBuy.setText("购买");
				mTvCourseBuy.setBackResource(R.attr.selector_live_vod_buy);
			}
			if (allLiveVodInfo.getBuyState() == 1) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy.setBackResource(R.attr.live_vod_detail_disable);
			} else if (allLiveVodInfo.getBuyState() == 2) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy.setBackResource(R.attr.live_vod_detail_disable);
			} else if (allLiveVodInfo.getBuyState() == 3) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy.setBackResource(R.attr.live_vod_detail_disable);
			}
		}
	}

	/**
	 * Loads the tab contents for the course id. A MsgCode of 1 sends Success with three entries,
	 * keyed as mHandler expects. Any other code, a missing array (getJSONArray throws) or any
	 * other exception sends Failed instead.
	 */
	class LiveCourseDetailRunnable implements Runnable {
		@Override
		public void run() {
			String httpUrl = String.format(getString(R.string.url_webcast_GetCourseDetail), allLiveVodInfo.getWebcastCourseId());
			try {
				HttpDownload httpDownload = new HttpDownload(httpUrl);
				String content = httpDownload.getContent();
				Log.v("LiveCourseDetailRunnable", "httpUrl :: "+httpUrl);
				Log.v("LiveCourseDetailRunnable", "content :: "+content);
				JSONObject jsonObject = new JSONObject(content);
				if (jsonObject.optInt("MsgCode") == 1) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					String CourseIntroUrl = jsonObject.optString("CourseIntroUrl");
					List<CourseDateInfo> CourseDateInfoList = new ArrayList<CourseDateInfo>();
					List<CourseTeacherInfo> CourseTeacherInfoList = new ArrayList<CourseTeacherInfo>();

					// SectionList fills the schedule list and TeacherList below fills the teacher
					// list, whatever the loop variables are named; an empty array gives an empty
					// list.
					JSONArray jsonTeacherListArray = jsonObject.getJSONArray("SectionList");
					for (int i = 0; i < jsonTeacherListArray.length(); i++) {
						JSONObject JsoNObjectTeacher = jsonTeacherListArray.getJSONObject(i);
						CourseDateInfo courseDateInfo = new CourseDateInfo();
						courseDateInfo.setBeginDateStr(JsoNObjectTeacher.optString("BeginDateStr"));
						courseDateInfo.setHourStr(JsoNObjectTeacher.optString("HourStr"));
						courseDateInfo.setSectionName(JsoNObjectTeacher.optString("SectionName"));
						courseDateInfo.setTeacherName(JsoNObjectTeacher.optString("TeacherName"));
						CourseDateInfoList.add(courseDateInfo);
					}
					JSONArray SectionListArray = jsonObject.getJSONArray("TeacherList");
					for (int i = 0; i < SectionListArray.length(); i++) {
						JSONObject JSONObjectSection = SectionListArray.getJSONObject(i);
						CourseTeacherInfo courseTeacherInfo = new CourseTeacherInfo();
						courseTeacherInfo.setStarQuantity(JSONObjectSection.optLong("StarQuantity"));
						courseTeacherInfo.setStarValue(JSONObjectSection.optString("StarValue"));
						courseTeacherInfo.setTeacherId(JSONObjectSection.optString("TeacherId"));
						courseTeacherInfo.setTeacherIntro(JSONObjectSection.optString("TeacherIntro"));
						courseTeacherInfo.setTeacherName(JSONObjectSection.optString("TeacherName"));
						courseTeacherInfo.setTeacherTitle(JSONObjectSection.optString("TeacherTitle"));
						courseTeacherInfo.setTeacherUrl(JSONObjectSection.optString("TeacherUrl"));
						CourseTeacherInfoList.add(courseTeacherInfo);
					}
					// These key strings must match the ones read in mHandler's Success case, or
					// the casts there receive null.
					hashMap.put("CourseDateInfoList", CourseDateInfoList);
					hashMap.put("CourseTeacherInfoList", CourseTeacherInfoList);
					hashMap.put("CourseIntroUrl", CourseIntroUrl);
					Message msg = new Message();
					msg.what = Success;
					msg.obj = hashMap;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(Failed);
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(Failed);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloads the course record by id and copies each field into the shared allLiveVodInfo,
	 * including a new WebcastCourseId, before redrawing the header on the UI thread. A MsgCode
	 * other than 1 or any exception leaves the screen unchanged and shows nothing to the user.
	 */
	class CourseDetilTittleRunnable implements Runnable {
		@Override
		public void run() {
			String courseUrl = String.format(getString(R.string.url_webcast_GetCourse), allLiveVodInfo.getWebcastCourseId());
			try {
				HttpDownload httpDownload = new HttpDownload(courseUrl);
				String content = httpDownload.getContent();
				Log.v("courseUrl", "courseUrl :: " + courseUrl);
				Log.v("courseUrl", "content :: " + content);
				JSONObject JSONObjectMain = new JSONObject(content);
				if (JSONObjectMain.optInt("MsgCode") == 1) {
					JSONObject JSONObjectAllLive = JSONObjectMain.optJSONObject("Course");
					allLiveVodInfo.setBeginCourseDateStr(JSONObjectAllLive.optString("BeginCourseDateStr"));
					allLiveVodInfo.setBuyInfo(JSONObjectAllLive.optString("BuyInfo"));
					allLiveVodInfo.setBuyState(JSONObjectAllLive.optInt("BuyState"));
					allLiveVodInfo.setCourseName(JSONObjectAllLive.optString("CourseName"));
					// The price stored here is the server's CoursePriceInt string, and
					// refreshDetail prints it after a currency sign.
					allLiveVodInfo.setCoursePrice(JSONObjectAllLive.optString("CoursePriceInt"));
					allLiveVodInfo.setCourseQuantityStr(JSONObjectAllLive.optString("CourseQuantityStr"));
					allLiveVodInfo.setEndCourseDateStr(JSONObjectAllLive.optString("EndCourseDateStr"));
					allLiveVodInfo.setEndSaleDateStr(JSONObjectAllLive.optString("EndSaleDateStr"));
					allLiveVodInfo.setIsBuy(JSONObjectAllLive.optInt("IsBuy"));
					allLiveVodInfo.setSaleInfo(JSONObjectAllLive.optString("SaleInfo"));
					allLiveVodInfo.setTeachers(JSONObjectAllLive.optString("Teachers"));
					allLiveVodInfo.setWebcastCourseId(JSONObjectAllLive.optString("WebcastCourseId"));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refreshDetail();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a single key/value pair, WebcastCourseId, to the order-confirm URL. Both the success
	 * and the error paths dismiss mMyDialog on the UI thread, so the progress dialog never stays
	 * after this task ends.
	 */
	class OrderConfirmRunnable implements Runnable {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> WebcastCourseIdMap = new HashMap<String, String>();
			WebcastCourseIdMap.put("key", "WebcastCourseId");
			WebcastCourseIdMap.put("value", allLiveVodInfo.getWebcastCourseId());
			maPlist.add(WebcastCourseIdMap);
			try {
				final String result = HttpUtil.post(getString(R.string.rul_Webcast_WebcastOrderConfirm), maPlist);
				Log.v("OrderConfirmRunnable", "result::" + result);
				final JSONObject jsonObject = new JSONObject(result);
				runOnUiThread(new Runnable() {
					public void run() {
						mMyDialog.dismiss();
						if (jsonObject.optInt("MsgCode") == 1) {
							MyToast.show(LiveCourseDetailActivity.this, "订单生成成功", 1000);
							jsonObject.optString("OrderName");
							jsonObject.optString("ExpireDesc");
							jsonObject.optString("ExpireDate");
							// The amount decides the path: below 0.0001, for example 0.0, counts
							// as free and goes to zeroBuySuccess; 19.9 is formatted as "19.90" and
							// sent to the payment screen together with the raw response string.
							double zhifumoney = jsonObject.optDouble("OrderPaymentAmount");
							if (zhifumoney < 0.0001) {
								zeroBuySuccess();
							} else {
								Intent intent = new Intent(LiveCourseDetailActivity.this,SecureLivePayChoiceActivity.class);
								intent.putExtra("money", new DecimalFormat("0.00").format(zhifumoney));
								intent.putExtra("post", result);
								// Request code 273 is what onActivityResult checks to show the
								// purchase dialog.
								startActivityForResult(intent , 273);
								overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
							}
						} else {
							// A non-1 MsgCode shows the server's own Msg text rather than a fixed
							// message.
							MyToast.show(LiveCourseDetailActivity.this, jsonObject.optString("Msg"), 1000);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						MyToast.show(LiveCourseDetailActivity.this, "订单生成异常", 1000);
						mMyDialog.dismiss();
					}
				});
			}
		}
	}

	/**
	 * Created during construction on the main thread with the no-argument constructor, so it runs
	 * messages on that looper and may touch the fragments and show toasts.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Success:
				HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
				String CourseIntroUrl = (String) hashMap.get("CourseIntroUrl");
				List<CourseDateInfo> CourseDateInfoList = (List<CourseDateInfo>) hashMap.get("CourseDateInfoList");
				List<CourseTeacherInfo> CourseTeacherInfoList = (List<CourseTeacherInfo>) hashMap.get("CourseTeacherInfoList");
				// Success pushes data into whichever fragment instances the fields hold when the
				// message arrives.
				mCourseIntroFragment.loadWebUrl(CourseIntroUrl);
				mCourseDateFragment.notifyDataSetChanged(CourseDateInfoList);
				mCourseTeacherFragment.notifyDataSetChanged(CourseTeacherInfoList);
				break;
			case Failed:
				MyToast.show(LiveCourseDetailActivity.this, "数据加载失败", 1000);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Serves pages straight from list, so list must be filled before setAdapter is called; each
	 * initData does that first.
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

	/**
	 * Sets the selected tab's indicator strip to a height of 2 and the other two to 0, after
	 * setMode recolours the labels. Every caller passes currentTag, so both steps describe the
	 * same tab; for example a tap on the schedule button gives heights 0, 2, 0.
	 */
	protected void doChange(int currentTab) {
		setMode();
		
		if (currentTab == 0) {
			LayoutParams ptv_live_course_detail = tv_live_course_detail.getLayoutParams();
			ptv_live_course_detail.height = 2;
			tv_live_course_detail.setLayoutParams(ptv_live_course_detail);
			LayoutParams ptv_live_course_date = tv_live_course_date.getLayoutParams();
			ptv_live_course_date.height = 0;
			tv_live_course_date.setLayoutParams(ptv_live_course_date);
			LayoutParams ptv_live_teacher_info = tv_live_teacher_info.getLayoutParams();
			ptv_live_teacher_info.height = 0;
			tv_live_teacher_info.setLayoutParams(ptv_live_teacher_info);
		} else if (currentTab == 1) {
			LayoutParams ptv_live_course_detail = tv_live_course_detail.getLayoutParams();
			ptv_live_course_detail.height = 0;
			tv_live_course_detail.setLayoutParams(ptv_live_course_detail);
			LayoutParams ptv_live_course_date = tv_live_course_date.getLayoutParams();
			ptv_live_course_date.height = 2;
			tv_live_course_date.setLayoutParams(ptv_live_course_date);
			LayoutParams ptv_live_teacher_info = tv_live_teacher_info.getLayoutParams();
			ptv_live_teacher_info.height = 0;
			tv_live_teacher_info.setLayoutParams(ptv_live_teacher_info);
		}else if (currentTab == 2) {
			LayoutParams ptv_live_course_detail = tv_live_course_detail.getLayoutParams();
			ptv_live_course_detail.height = 0;
			tv_live_course_detail.setLayoutParams(ptv_live_course_detail);
			LayoutParams ptv_live_course_date = tv_live_course_date.getLayoutParams();
			ptv_live_course_date.height = 0;
			tv_live_course_date.setLayoutParams(ptv_live_course_date);
			LayoutParams ptv_live_teacher_info = tv_live_teacher_info.getLayoutParams();
			ptv_live_teacher_info.height = 2;
			tv_live_teacher_info.setLayoutParams(ptv_live_teacher_info);
		}
	}
	
	
	
	/**
	 * Colours the labels for currentTag: the selected button text gets new_wenzi_cheng and the
	 * others new_wenzi_shen, and each indicator strip gets a background to match.
	 */
	private void setMode() {
		if (currentTag == 0) {
			btn_live_course_detail.setTextColorResource(R.attr.new_wenzi_cheng);
			btn_live_course_date.setTextColorResource(R.attr.new_wenzi_shen);
			btn_live_teacher_info.setTextColorResource(R.attr.new_wenzi_shen);
			tv_live_course_detail.setBackResource(R.attr.new_wenzi_cheng);
			tv_live_course_date.setBackgroundColor(R.attr.new_fenge_line);
			tv_live_teacher_info.setBackgroundColor(R.attr.new_fenge_line);
		} else if (currentTag == 1) {
			btn_live_course_detail.setTextColorResource(R.attr.new_wenzi_shen);
			btn_live_course_date.setTextColorResource(R.attr.new_wenzi_cheng);
			btn_live_teacher_info.setTextColorResource(R.attr.new_wenzi_shen);
			tv_live_course_detail.setBackResource(R.attr.new_wenzi_qian);
			tv_live_course_date.setBackResource(R.attr.new_wenzi_cheng);
			tv_live_teacher_info.setBackResource(R.attr.new_fenge_line);
		} else if (currentTag == 2) {
			btn_live_course_detail.setTextColorResource(R.attr.new_wenzi_shen);
			btn_live_course_date.setTextColorResource(R.attr.new_wenzi_shen);
			btn_live_teacher_info.setTextColorResource(R.attr.new_wenzi_cheng);
			tv_live_course_detail.setBackResource(R.attr.new_wenzi_qian);
			tv_live_course_date.setBackResource(R.attr.new_fenge_line);
			tv_live_teacher_info.setBackResource(R.attr.new_wenzi_cheng);
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
