/*
 * Shows a course's purchase details and runs its order, payment and cancel flow. On creation it
 * reads the "vip_course_id" and "type" extras and fetches details on a worker thread: type 0 uses
 * CourseDetilTittleRunnable, type 1 uses DetilTittleRunnable. refreshDetail then fills the views
 * on the UI thread. Tapping buy posts an order request; a confirmed amount near zero shows
 * BuySuccessDialog, otherwise the raw response is stored in post and execute() dispatches to
 * Alipay or WeChat by currentPayIndex. Each pay path copies keys from the order response into
 * static Keys fields before calling its SDK, and Alipay results return through mHandler.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solvito.alipay.Keys;
import com.solvito.alipay.Result;
import com.solvito.alipay.SignUtils;
import com.solvito.newer.tiku.BaseFragmentActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorLinearLayout;
import com.solvito.newer.tiku.colorUi.widget.ColorTextView;
import com.solvito.newer.tiku.test_activity.SecurePayResultActivity;
import com.solvito.shuiwu.R;
import com.solvito.shuiwu.wxapi.WeiXinUtil;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.UiUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面
 * 
 */
public class LiveCourseDetailDialog extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "PAY_Choice";
	/**
	 * Filled by genProductArgs so the same nonce, package and timestamp go into both the prepay
	 * JSON body and the signature parameter list.
	 */
	private String packageValue;
	private String nonceStr;
	private long timeStamp;
	/**
	 * Message codes for mHandler: SDK_PAY_FLAG carries the raw Alipay result string in msg.obj,
	 * and SUCCESS_ORDER starts the WeChat access-token then prepay-id task chain.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private final static int SUCCESS_ORDER = 3;
	/**
	 * Selected pay method: 0 means WeChat and 1 means Alipay. It starts at 0, and initView or a
	 * tap on the Alipay row switches it to 1.
	 */
	private int currentPayIndex = 0;
	private CancelDialog mCancelDialog;
	/**
	 * Order number taken from the order-confirm response in execute(); once it is non-empty,
	 * onBackPressed shows the cancel-order dialog instead of finishing.
	 */
	protected String outNo;
	/**
	 * Order details parsed from post by payWeixin and payZhifubao; genProductArgs reads ordername
	 * and notifyurl, so payWeixin's parse must precede it.
	 */
	protected String notifyurl;
	protected String ordername;
	protected String time;
	protected String duration;
	/**
	 * Raw order-confirm response JSON, assigned just before execute(); execute, payWeixin and
	 * payZhifubao each parse it again.
	 */
	protected String post;
	private ColorLinearLayout llZhifubao;
	private ColorLinearLayout llWeixin;
	private TextView mRlMain;
	private TextView mTvName;
	private IWXAPI api;
	/**
	 * Cleared by execute() when the order response carries no WeChat partner id; after that,
	 * tapping the WeChat row only shows a toast.
	 */
	private boolean supportWeiXin = true;
	/**
	 * Order amount in yuan from "OrderPaymentAmount". Values below 0.0001 take the free path;
	 * Alipay receives it as text and the WeChat package converts it to fen.
	 */
	private double zhifumoney = 0;
	/**
	 * Progress dialog shown while an order is created, paid or cancelled; each outcome handler
	 * dismisses it.
	 */
	private MyDialog mMyDialog;
	private String resultInfo;
	private TextView mTvCourseName;
	private TextView mTvTeacherName;
	private TextView mTvCourseTime;
	private TextView mTvCourseQuantity;
	private ColorTextView mTvCourseBuy;
	private TextView mTvCoursePrice;
	private TextView mTvCourseSaleDate;
	/**
	 * Created in initData holding only the course id, then filled by a detail runnable on a worker
	 * thread and read by refreshDetail and onClick on the UI thread.
	 */
	private AllLiveVodInfo allLiveVodInfo;
	private TextView mTvCourseEndSaleDate;

	private View mIncludeNetwork;
	/**
	 * Handler code that makes mHandler show the data-load failure toast.
	 */
	private final int Failed = 546;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTag(3);
		setContentLayout(R.layout.dialog_live_course_detail);
		hideTitleView();
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		// The WeChat API object must exist before initView, because initView queries the installed
		// app's supported API level through it.
		api = WXAPIFactory.createWXAPI(this,Keys.APP_ID);
		api.registerApp(Keys.APP_ID);
		// Publishes this activity through a static field of ExamApplication.
		ExamApplication.payChoiceActivity = this;
		mCancelDialog = new CancelDialog(this);
		// Views must be bound first, since initView and initData attach listeners to them.
		findViewById();
		initView();
		initData();
		setLinearContentBg(R.color.xn_black_half);
	}

	/**
	 * Binds layout views to fields. The btn_negative view serves as the close control that
	 * initData wires to finish().
	 */
	private void findViewById() {
		mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
		mTvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
		mTvCourseTime = (TextView) findViewById(R.id.tv_course_time);
		mTvCourseQuantity = (TextView) findViewById(R.id.tv_course_quantity);
		mTvCourseBuy = (ColorTextView) findViewById(R.id.tv_course_buy);
		mTvCoursePrice = (TextView) findViewById(R.id.tv_course_price);
		mTvCourseSaleDate = (TextView) findViewById(R.id.tv_course_sale_date);
		mTvCourseEndSaleDate = (TextView) findViewById(R.id.tv_course_EndSale_date);

		mIncludeNetwork = (View) findViewById(R.id.include_network);
		mRlMain = (TextView) findViewById(R.id.btn_negative);
		mTvName = (TextView) findViewById(R.id.tv_title_name);
		llZhifubao = (ColorLinearLayout) findViewById(R.id.ll_zhifubao);
		llWeixin = (ColorLinearLayout) findViewById(R.id.ll_weixin);
	}

	private void initView() {
		mTvCourseBuy.setOnClickListener(this);
		llZhifubao.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
		// WeChat pay is offered only when the installed app reports a supported API value at or
		// above this threshold; otherwise the default selection falls back to Alipay (index 1).
		boolean isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
		if (!supportWeiXin) {
			llWeixin.setBackgroundResource(R.attr.pay_nor);
			llZhifubao.setBackgroundResource(R.attr.pay_select);
			currentPayIndex = 1;
		}

		if (!isPaySupported) {// 微信不支持支付
			llWeixin.setBackgroundResource(R.attr.pay_nor);
			llZhifubao.setBackgroundResource(R.attr.pay_select);
			currentPayIndex = 1;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Free-order path: sets RESULT_OK so the calling screen sees a completed purchase, then shows
	 * BuySuccessDialog, which also reloads the course details.
	 */
	protected void zeroBuySuccess() {
		setResult(Activity.RESULT_OK);
		BuySuccessDialog buySuccessDialog = new BuySuccessDialog(this,
				R.style.dialog);
		buySuccessDialog.show();
	}

	private void initData() {
		mRlMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		allLiveVodInfo = new AllLiveVodInfo();
		// This course id is the only data present before loading; the detail runnables format it
		// into their request URLs.
		String vip_course_id = this.getIntent()
				.getStringExtra("vip_course_id");
		allLiveVodInfo.setWebcastCourseId(vip_course_id);
		// Type 0 loads a VIP course and type 1 a bookable live course; any other value loads
		// nothing and the views stay unfilled.
		int type = this.getIntent().getIntExtra("type", 0);
		if (type == 0) {
			Utils.executeTask(new CourseDetilTittleRunnable());
		} else if (type == 1) {
			Utils.executeTask(new DetilTittleRunnable());
		}
	}

	/**
	 * Must run on the UI thread; both detail runnables reach it through runOnUiThread after
	 * filling allLiveVodInfo.
	 */
	private void refreshDetail() {
		if (allLiveVodInfo != null) {
			mTvCourseName.setText(allLiveVodInfo.getCourseName());
			mTvTeacherName.setText(allLiveVodInfo.getTeachers());
			// Type 0 shows a begin–end date range, type 1 only the start time.
			if (this.getIntent().getIntExtra("type", 0) == 0) {
				mTvCourseTime.setText(allLiveVodInfo.getBeginCourseDateStr()
						+ " - " + allLiveVodInfo.getEndCourseDateStr());
			} else if (this.getIntent().getIntExtra("type", 0) == 1) {
				mTvCourseTime.setText(allLiveVodInfo.getBeginCourseDateStr());
			}
			mTvCourseQuantity.setText(allLiveVodInfo.getCourseQuantityStr());
			mTvCourseBuy.setText(allLiveVodInfo.getSaleInfo());
			mTvCoursePrice.setText("￥" + allLiveVodInfo.getCoursePrice());
			mTvCourseSaleDate.setText(allLiveVodInfo.getBuyInfo());
			mTvCourseEndSaleDate.setText(allLiveVodInfo.getEndSaleDateStr());
			mTvName.setText(this.getIntent().getIntExtra("type", 0) == 0 ? "购买VIP课"
					: "预约直播课");
			mTvCourseEndSaleDate.setVisibility(View.VISIBLE);

			// Sets the buy button label: IsBuy 1 shows bought or booked on a disabled background,
			// while IsBuy 0 with BuyState 0 shows "购买" for type 0 or the price plus "元约" for type
			// 1.
			if (allLiveVodInfo.getIsBuy() == 1) {

				mTvCourseBuy.setText(this.getIntent().getIntExtra("type", 0) == 0 ? "已购买"
						: "已预约");
				mTvCourseBuy
						.setBackResource(R.attr.live_vod_detail_disable);
			} else {
				if (allLiveVodInfo.getBuyState() == 0) {
					mTvCourseBuy.setText(this.getIntent()
							.getIntExtra("type", 0) == 0 ? "购买"
							: allLiveVodInfo.getCoursePrice() + "元约");
					mTvCourseBuy
							.setBackResource(R.attr.selector_live_vod_buy);
				}
			}

			// BuyState 1, 2 and 3 each hide the end-sale date and force the disabled background,
			// overriding the earlier choice. For example, IsBuy 0 with BuyState 2 keeps the
			// server's SaleInfo text but looks disabled, matching onClick, which orders only when
			// BuyState is 0.
			if (allLiveVodInfo.getBuyState() == 1) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy
						.setBackResource(R.attr.live_vod_detail_disable);
			} else if (allLiveVodInfo.getBuyState() == 2) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy
						.setBackResource(R.attr.live_vod_detail_disable);
			} else if (allLiveVodInfo.getBuyState() == 3) {
				mTvCourseEndSaleDate.setVisibility(View.GONE);
				mTvCourseBuy
						.setBackResource(R.attr.live_vod_detail_disable);
			}

		}
	}

	

	/**
	 * Built on the main thread, so handleMessage runs on the UI thread even when the Alipay worker
	 * posts to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case Failed:

				MyToast.show(LiveCourseDetailDialog.this, "数据加载失败", 1000);
				break;
			case SUCCESS_ORDER:
				// Starts the chain in which GetAccessTokenTask, on success, launches
				// GetPrepayIdTask.
				GetAccessTokenTask getAccessTokenTask = new GetAccessTokenTask();
				getAccessTokenTask.execute();
				break;
			case SDK_PAY_FLAG:
				mMyDialog.dismiss();
				// Result parses the raw Alipay string; only its resultStatus decides the branch
				// below.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;

				// resultStatus 为“9000”代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					MyToast.show(LiveCourseDetailDialog.this, "支付成功",
							Toast.LENGTH_SHORT);
					// On success the screen closes with RESULT_OK so the caller can refresh.
					overridePendingTransition(R.anim.animation_right_in,
							R.anim.animation);

					setResult(Activity.RESULT_OK);
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						MyToast.show(LiveCourseDetailDialog.this, "支付结果确认中",
								Toast.LENGTH_SHORT);

					} else {
						// 其他值判断为支付失败
						MyToast.show(LiveCourseDetailDialog.this, "支付失败",
								Toast.LENGTH_SHORT);
						// A failed payment records a general failure event plus an Alipay-specific
						// one.
						MobclickAgent.onEvent(LiveCourseDetailDialog.this,
								"V2_5_BuyFAIL");
						MobclickAgent.onEvent(LiveCourseDetailDialog.this,
								"V2_5_BuyFAIL_BAO");
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the UI thread once an order is confirmed. It checks MsgCode, stores the order number
	 * (which arms the cancel prompt on back), and starts the selected payment.
	 */
	private void execute() {
		try {
			JSONObject jobj = new JSONObject(post);
			int msgCode = jobj.getInt("MsgCode");
			if (msgCode != 1) {
				MyToast.show(LiveCourseDetailDialog.this, "未知错误发生，请稍后重试", 0);
				finish();
				overridePendingTransition(R.anim.animation,
						R.anim.animation_right_out);
				return;
			}
			jobj = jobj.getJSONObject("PayPartnerInfo");
			// Writes the WeChat partner id into the static Keys field. A null or literal "null"
			// value disables WeChat and greys its label.
			Keys.PARTNER_ID = jobj.getString("WxPartnerId");
			// Parsed again because jobj was reassigned to the nested PayPartnerInfo object above.
			jobj = new JSONObject(post);
			outNo = jobj.getString("OrderNo");

			if (Keys.PARTNER_ID == null || Keys.PARTNER_ID.equals("null")) {
				supportWeiXin = false;
				TextView tv = (TextView) findViewById(R.id.tv_weixin_name);
				tv.setTextColor(Color.parseColor("#c8c8c8"));
			}
			MobclickAgent.onEvent(LiveCourseDetailDialog.this, "V2_5_BuyZhiFu");
			// Index 1 pays by Alipay; any other value goes to WeChat, where payWeixin rechecks the
			// partner id itself.
			if (currentPayIndex == 1) {
				MobclickAgent.onEvent(LiveCourseDetailDialog.this,
						"V2_5_BuyZhiFu_BAO");
				payZhifubao();

			} else {
				MobclickAgent.onEvent(LiveCourseDetailDialog.this,
						"V2_5_BuyZhiFu_WX");
				payWeixin();
			}

		} catch (Exception e) {
			// Any parse failure goes through onBackPressed, which shows the cancel dialog if outNo
			// was already stored, otherwise finishes.
			MyToast.show(LiveCourseDetailDialog.this, "未知错误发生，请稍后重试", 0);
			onBackPressed();
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the WeChat branch recomputes this flag.
		boolean isPaySupported = true;
		switch (v.getId()) {
		case R.id.ll_zhifubao:
			llWeixin.setBackgroundResource(R.attr.pay_nor);
			llZhifubao.setBackgroundResource(R.attr.pay_select);
			currentPayIndex = 1;
			break;
		case R.id.ll_weixin:
			// Selecting WeChat needs both a partner id from the server (supportWeiXin) and a new
			// enough WeChat app; otherwise a toast explains why and the selection stays unchanged.
			isPaySupported = api.getWXAppSupportAPI() >= 0x22000001;
			if (supportWeiXin) {
				if (!isPaySupported) {
					MyToast.show(getApplicationContext(), "您的手机不支持微信支付,检查是否安装微信",
							0);
				} else {
					llWeixin.setBackgroundResource(R.attr.pay_select);
					llZhifubao.setBackgroundResource(R.attr.pay_nor);
					currentPayIndex = 0;
				}
			} else {
				MyToast.show(getApplicationContext(), "暂时不支持微信支付", 0);
			}
			break;
		case R.id.tv_course_buy:
			// An order is created only when details have loaded, the course is not bought (IsBuy
			// 0) and sales are open (BuyState 0); any other loaded state ignores the tap silently.
			if (allLiveVodInfo != null && allLiveVodInfo.getIsBuy() == 0) {
				if (allLiveVodInfo.getBuyState() == 0) {

					mMyDialog.setTextTip("正在生成订单");
					mMyDialog.show();
					// Type 0 confirms a VIP-course order and type 1 a live-course booking; both
					// runnables feed execute() the same way.
					if (this.getIntent().getIntExtra("type", 0) == 0) {
						Utils.executeTask(new OrderConfirmRunnable());
					} else if (this.getIntent().getIntExtra("type", 1) == 1) {
						Utils.executeTask(new OrderZhiboRunnable());
					}

				}
			} else {
				if (allLiveVodInfo == null) {
					MyToast.show(LiveCourseDetailDialog.this, "初始化错误!", 1000);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on a worker thread: it reloads order fields and WeChat keys from post, asks the app
	 * server for a signed WeChat order, and passes that to the WeChat app through api.sendReq.
	 */
	private void payWeixin() {
		MyToast.show(getApplicationContext(), "支付中，请稍后", 1000);
		Utils.executeTask(new Runnable() {

			@Override
			public void run() {

				try {
					JSONObject jobj = new JSONObject(post);
					outNo = jobj.getString("OrderNo");
					ordername = jobj.getString("OrderName");
					time = jobj.getString("ExpireDesc");
					duration = jobj.getString("ExpireDate");
					notifyurl = jobj.getString("NotifyAsync");

					// Each WeChat credential from PayPartnerInfo is copied into the static Keys
					// fields, which GetAccessTokenTask and genProductArgs also read.
					Keys.APP_ID = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppId");
					Keys.APP_SECRET = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppSecret");
					Keys.PARTNER_ID = jobj.getJSONObject("PayPartnerInfo")
							.getString("WxPartnerId");
					Keys.APP_KEY = jobj.getJSONObject("PayPartnerInfo")
							.getString("AppKey");
					Keys.PARTNER_KEY = jobj.getJSONObject("PayPartnerInfo")
							.getString("PartnerKey");
					// With no partner id, the UI-thread runnable shows a toast and hides the
					// progress dialog, and the method returns before any network call.
					if (Keys.PARTNER_ID == null
							|| Keys.PARTNER_ID.equals("null")) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								MyToast.show(LiveCourseDetailDialog.this,
										"暂时不支持微信支付", 0);
								mMyDialog.dismiss();
							}
						});
						return;
					}

					Message msg = new Message();
					// Prepares an intent to SecurePayResultActivity carrying type 3, the order
					// name and the expiry text, and leaves it in the static
					// ExamApplication.intent.
					Intent intent = new Intent(LiveCourseDetailDialog.this,
							SecurePayResultActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("ordername", ordername);
					intent.putExtra("time", time);
					intent.putExtra("duration", duration);
					ExamApplication.intent = intent;

					// The server signs the order: the URL carries the order number and async
					// notify URL, and the reply's PayPartnerInfoNew object supplies every PayReq
					// field.
					String urlWeiXin = getStringWeixin(jobj.opt("OrderNo"),
							jobj.optString("NotifyAsync"));
					Log.d("PAY_GET", "urlWeiXin :: " + urlWeiXin);
					HttpDownload httpDownload = new HttpDownload(urlWeiXin);
					String conString = httpDownload.getContent();
					Log.d("PAY_GET", "conString :: " + conString);
					JSONObject jobjWeixin = new JSONObject(conString);

					// A MsgCode other than 1, or a missing PayPartnerInfoNew, produces no request
					// and at most a log line.
					if (jobjWeixin.optInt("MsgCode") == 1) {
						JSONObject PayNewObj = jobjWeixin
								.optJSONObject("PayPartnerInfoNew");
						if (PayNewObj != null) {
							PayReq req = new PayReq();
							req.appId = Utils.getUTF8XMLString(PayNewObj
									.optString("AppId"));
							req.partnerId = Utils.getUTF8XMLString(PayNewObj
									.optString("WxPartnerId"));
							req.prepayId = Utils.getUTF8XMLString(PayNewObj
									.optString("PrePayId"));
							req.nonceStr = Utils.getUTF8XMLString(PayNewObj
									.optString("NonceStr"));
							req.timeStamp = Utils.getUTF8XMLString(PayNewObj
									.optString("Timestamp"));
							req.packageValue = Utils.getUTF8XMLString(PayNewObj
									.optString("Package"));
							req.sign = Utils.getUTF8XMLString(PayNewObj
									.optString("Sign"));

							// Hands the signed request to the installed WeChat app; the payment
							// result does not come back through this method.
							api.sendReq(req);

						} else {
							Log.d("PAY_GET", "返回错误");
						}
					}

				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyToast.show(LiveCourseDetailDialog.this, "支付失败", 0);
							mMyDialog.dismiss();
						}
					});
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Formats the url_wxoderSing string resource with the order number as the first argument and
	 * the notify URL as the second.
	 */
	protected String getStringWeixin(Object wxoderSing, String NotifyAsync) {

		String urlWeiXin = String.format(getString(R.string.url_wxoderSing),
				wxoderSing, NotifyAsync);

		return urlWeiXin;
	}

	/**
	 * Runs on a worker thread: it loads Alipay keys from post into Keys, builds and signs the
	 * order string, runs PayTask, and posts the result to mHandler as SDK_PAY_FLAG.
	 */
	protected void payZhifubao() {
		// 后台获取的订单数据

		mMyDialog.setTextTip("支付中，请稍后");

		Utils.executeTask(new Runnable() {
			@Override
			public void run() {

				try {
					JSONObject jobj = new JSONObject(post);
					// This local shadows the outNo field, so the field keeps the value execute()
					// stored.
					String outNo = jobj.getString("OrderNo");

					// The partner, seller and both keys come from the order response and overwrite
					// the static Keys fields before signing.
					Keys.DEFAULT_PARTNER = jobj.getJSONObject("PayPartnerInfo")
							.getString("PartnerId");
					Keys.DEFAULT_SELLER = jobj.getJSONObject("PayPartnerInfo")
							.getString("Seller");
					Keys.PRIVATE = jobj.getJSONObject("PayPartnerInfo")
							.getString("PrivateKey");
					Keys.PUBLIC = jobj.getJSONObject("PayPartnerInfo")
							.getString("PublicKey");
					ordername = jobj.getString("OrderName");
					notifyurl = jobj.getString("NotifyAsync");
					time = jobj.getString("ExpireDesc");
					duration = jobj.getString("ExpireDate");
					// The price is the double as text; for example, zhifumoney 9.9 gives "9.9".
					String info = getNewOrderInfo(outNo, ordername, notifyurl,
							zhifumoney + "");
					// Signs the unsigned order string with the private key. A null signature
					// becomes empty; otherwise it is URL-encoded and appended, quoted, before the
					// sign type pair.
					String sign = SignUtils.sign(info, Keys.PRIVATE);

					sign = sign == null ? "" : URLEncoder.encode(sign);
					info += "&sign=\"" + sign + "\"&" + UiUtil.getSignType();

					final String orderInfo = info;
					// payRunnable is invoked with run() below, so PayTask.pay blocks this same
					// worker thread until Alipay returns a result string.
					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// 构造PayTask 对象
							PayTask alipay = new PayTask(
									LiveCourseDetailDialog.this);
							// 调用支付接口，获取支付结果
							String result = alipay.pay(orderInfo);

							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					};

					// 必须异步调用
					payRunnable.run();

				} catch (Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyToast.show(LiveCourseDetailDialog.this, "支付失败", 0);
							mMyDialog.dismiss();
						}
					});
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Holds the parsed WeChat token response. localRetCode stays ERR_OTHER until parseFrom or the
	 * task sets it.
	 */
	private static class GetAccessTokenResult {

		private static final String TAG = "MicroMsg.SDKSample.SecurePayChoiceActivity.GetAccessTokenResult";

		public String accessToken;

		public int expiresIn;

		public int errCode;

		public String errMsg;

		public UiUtil.LocalRetCode localRetCode = UiUtil.LocalRetCode.ERR_OTHER;

		/**
		 * Empty input, an error body (errcode and errmsg) and any parse exception all end as
		 * ERR_JSON; only a body containing access_token yields ERR_OK with the token and
		 * expires_in.
		 */
		public void parseFrom(String content) {

			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = UiUtil.LocalRetCode.ERR_JSON;
				return;
			}

			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) { // success case
					accessToken = json.getString("access_token");
					expiresIn = json.getInt("expires_in");
					localRetCode = UiUtil.LocalRetCode.ERR_OK;
				} else {
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
					localRetCode = UiUtil.LocalRetCode.ERR_JSON;
				}
			} catch (Exception e) {
				localRetCode = UiUtil.LocalRetCode.ERR_JSON;
			}
		}
	}

	/**
	 * 获取Token
	 * 
	 * 
	 */
	private class GetAccessTokenTask extends
			AsyncTask<Void, Void, GetAccessTokenResult> {

		@Override
		protected void onPreExecute() {
		}

		/**
		 * Runs on the UI thread. A token leads to GetPrepayIdTask; any failure shows a toast and
		 * hides the progress dialog.
		 */
		@Override
		protected void onPostExecute(GetAccessTokenResult result) {

			if (result.localRetCode == UiUtil.LocalRetCode.ERR_OK) {
				Log.d(TAG, "onPostExecute, access token received");

				GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
						result.accessToken);
				getPrepayId.execute();

			} else {

				MyToast.show(LiveCourseDetailDialog.this, "支付失败", 1);
				mMyDialog.dismiss();
			}
		}

		/**
		 * GETs the token endpoint using the app id and secret that payWeixin placed in Keys. A
		 * null or empty body becomes ERR_HTTP without parsing.
		 */
		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {

			final GetAccessTokenResult result = new GetAccessTokenResult();
			String url = String
					.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
							Keys.APP_ID, Keys.APP_SECRET);
			Log.d(TAG, "get access token");
			byte[] buf = WeiXinUtil.httpGet(url);
			if (buf == null || buf.length == 0) {
				result.localRetCode = UiUtil.LocalRetCode.ERR_HTTP;
				return result;
			}
			String content = new String(buf);
			result.parseFrom(content);

			return result;
		}
	}

	/**
	 * 获取预支付Id
	 * 
	 * 
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, UiUtil.GetPrepayIdResult> {
		private String accessToken;

		public GetPrepayIdTask(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {

		}

		/**
		 * ERR_OK hands the prepay result and the WeChat API to UiUtil.sendPayReq; on either branch
		 * the progress dialog is then hidden.
		 */
		@Override
		protected void onPostExecute(UiUtil.GetPrepayIdResult result) {
			if (result.localRetCode == UiUtil.LocalRetCode.ERR_OK) {
				UiUtil.sendPayReq(result, api);
			} else {
				MyToast.show(LiveCourseDetailDialog.this, "支付失败", 1);
			}

			mMyDialog.dismiss();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * POSTs the JSON from genProductArgs to the prepay endpoint with the token in the query
		 * string. An empty reply becomes ERR_HTTP; otherwise GetPrepayIdResult parses the content.
		 */
		@Override
		protected UiUtil.GetPrepayIdResult doInBackground(Void... params) {

			String url = String
					.format("https://api.weixin.qq.com/pay/genprepay?access_token=%s",
							accessToken);
			String entity = genProductArgs();

			Log.d(TAG, "doInBackground, get prepay id");
			Log.d(TAG, "doInBackground, entity = " + entity);

			UiUtil.GetPrepayIdResult result = new UiUtil.GetPrepayIdResult();
			byte[] buf = WeiXinUtil.httpPost(url, entity);
			if (buf == null || buf.length == 0) {
				result.localRetCode = UiUtil.LocalRetCode.ERR_HTTP;
				return result;
			}
			String content = new String(buf);
			Log.d(TAG, "doInBackground, content = " + content);
			result.parseFrom(content);

			return result;
		}
	}

	/**
	 * Builds the prepay JSON body: appid, traceid, noncestr, the signed package, timestamp,
	 * app_signature and sign_method "sha1". It returns null if any step throws.
	 */
	private String genProductArgs() {

		JSONObject json = new JSONObject();

		try {
			json.put("appid", Keys.APP_ID);
			String traceId = UiUtil.getTraceId();
			json.put("traceid", traceId);
			nonceStr = UiUtil.genNonceStr();
			json.put("noncestr", nonceStr);

			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("bank_type", "WX"));
			// Body text is "(" + app name + ")" + order name with all spaces removed, cut to its
			// first 32 characters; for example, a 40-character result keeps 32.
			String bodyName = "(" + getString(R.string.app_name) + ")"
					+ ordername;
			bodyName = bodyName.replaceAll(" ", "");
			if (bodyName.length() > 32) {
				bodyName = bodyName.substring(0, 32);
			}
			packageParams.add(new BasicNameValuePair("body", bodyName));
			packageParams.add(new BasicNameValuePair("fee_type", "1"));
			packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
			// The WeChat notify URL carries PayType=200, while the Alipay order string uses
			// PayType=100.
			packageParams.add(new BasicNameValuePair("notify_url", notifyurl
					+ "?PayType=200"));
			packageParams.add(new BasicNameValuePair("out_trade_no", outNo));
			packageParams.add(new BasicNameValuePair("partner",
					Keys.PARTNER_ID));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					"196.168.1.1"));

			// Converts yuan to fen, and the int cast drops any fraction. For example, 9.9 × 100
			// evaluates to 990.0000000000001, which becomes "990".
			String price = (int) (zhifumoney * 100) + "";
			packageParams.add(new BasicNameValuePair("total_fee", price)); // 商品价格，单位为分

			// The package string is kept in a field because the same value must appear in both the
			// JSON body and the signature list below.
			this.packageValue = UiUtil.genPackage(packageParams);
			json.put("package", packageValue);

			timeStamp = UiUtil.genTimeStamp();
			json.put("timestamp", String.valueOf(timeStamp));

			// The signature covers appid, appkey, noncestr, package, timestamp and traceid. appkey
			// is used only here and is never placed in the JSON body.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", Keys.APP_ID));
			signParams.add(new BasicNameValuePair("appkey", Keys.APP_KEY));
			signParams.add(new BasicNameValuePair("noncestr", nonceStr));
			signParams.add(new BasicNameValuePair("package", packageValue));
			signParams.add(new BasicNameValuePair("timestamp", String
					.valueOf(timeStamp)));
			signParams.add(new BasicNameValuePair("traceid", traceId));

			json.put("app_signature", UiUtil.genSign(signParams));

			json.put("sign_method", "sha1");
		} catch (Exception e) {
			Log.e(TAG, "genProductArgs fail, ex = " + e.getMessage());
			return null;
		}

		return json.toString();
	}

	/**
	 * Builds the unsigned Alipay order string of key="value" pairs joined by "&". An empty order
	 * name is replaced by a fixed default name.
	 */
	protected String getNewOrderInfo(String outNo, String ordername,
			String notifyurl, String price) {
		if ("".equals(ordername)) {
			ordername = "万题库";
		}

		String orderInfo = "";
		// For example, partner "P" and order "123" start the string as
		// partner="P"&out_trade_no="123", followed by subject, body, fee and notify_url.
		orderInfo = "partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outNo + "\"";
		orderInfo += "&subject=" + "\"" + "(" + getString(R.string.app_name)
				+ ")" + ordername + "\"";
		orderInfo += "&body=" + "\"" + "(" + getString(R.string.app_name)
				+ "  Android手机客户端)" + ordername + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// The notify URL gets PayType=100 appended before URL encoding, so the query separator is
		// encoded too.
		orderInfo += "&notify_url=" + "\""
				+ URLEncoder.encode(notifyurl + "?PayType=100") + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"UTF-8\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 卖家账号
		orderInfo += "&seller_id=" + "\"" + Keys.DEFAULT_SELLER + "\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"1m\"";

		return orderInfo;
	}

	/**
	 * Once an order number exists, back asks whether to cancel the order on the server; otherwise
	 * the screen simply closes.
	 */
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		if (outNo != null && !"".equals(outNo)) {
			mCancelDialog.show();
		} else {
			finish();
		}
	}

	/**
	 * Full-screen, untitled confirmation dialog whose cancel request runs on a worker thread and
	 * reports back on the UI thread.
	 */
	class CancelDialog extends Dialog implements View.OnClickListener {
		TextView tvNegative;
		TextView tvPositive;
		TextView tvTitle;
		Activity content;

		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.new_view_dialog);

			// Outside touches do not dismiss it, so only its two buttons close it.
			setCanceledOnTouchOutside(false);
			content = context;

			findViewById();
		}

		private void findViewById() {
			tvNegative = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvTitle = (TextView) findViewById(R.id.tv_message);

			tvTitle.setText("是否取消订单？");
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The negative button only closes the dialog and leaves the order in place.
			case R.id.btn_negative:
				mCancelDialog.dismiss();
				break;
			case R.id.btn_positive:
				mCancelDialog.dismiss();
				mMyDialog.show();
				mMyDialog.setTextTip("正在取消订单，请稍后");
				mMyDialog.setCancelable(false);
				Utils.executeTask(new Runnable() {
					@Override
					public void run() {
						try {
							// The cancel request sends one form pair, OrderNo set to the field
							// stored by execute().
							List<HashMap<String, String>> listPost = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> orderNoMap = new HashMap<String, String>();
							orderNoMap.put("key", "OrderNo");
							orderNoMap.put("value", outNo);
							listPost.add(orderNoMap);
							// Defaults to the VIP cancel URL; type 1 switches to the live-course
							// cancel URL.
							String urlPath = getResources().getString(
									R.string.url_Webcast_WebcastOrderCancel);
							if (getIntent().getIntExtra("type", 0) == 0) {
								urlPath = getResources()
										.getString(
												R.string.url_Webcast_WebcastOrderCancel);
							} else if (getIntent().getIntExtra("type", 0) == 1) {
								urlPath = getResources().getString(
										R.string.url_Zhibo_ZhiboOrderCancel);
							}
							// This local shadows the post field, which keeps the order-confirm
							// response.
							final String post = HttpUtil.post(urlPath, listPost);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									try {
										JSONObject jsonObject = new JSONObject(
												post);
										// MsgCode 1 closes the activity with the exit animation;
										// any other code or unparsable reply keeps the screen open
										// with a failure toast.
										if (jsonObject.getInt("MsgCode") == 1) {
											MyToast.show(
													LiveCourseDetailDialog.this,
													"订单取消成功", 0);
											finish();
											overridePendingTransition(
													R.anim.animation,
													R.anim.animation_right_out);
										} else {
											MyToast.show(
													LiveCourseDetailDialog.this,
													"订单取消失败，请联系万题库客服", 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										MyToast.show(
												LiveCourseDetailDialog.this,
												"订单取消失败，请联系万题库客服", 0);
									}
									mMyDialog.dismiss();
								}
							});
						} catch (Exception e) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyToast.show(LiveCourseDetailDialog.this,
											"取消订单失败，请确保网络连接正确", 0);
									mMyDialog.dismiss();
									// Calls the dialog's own onBackPressed, not the activity's.
									CancelDialog.this.onBackPressed();
								}
							});
							e.printStackTrace();
						}
					}
				});
				break;
			}
		}
	}

	/**
	 * Worker-thread loader for type 0. On MsgCode 1 it copies the "Course" object into
	 * allLiveVodInfo and refreshes the views; any other code or exception leaves the views
	 * unchanged. BuySuccessDialog also reuses it.
	 */
	class CourseDetilTittleRunnable implements Runnable {

		@Override
		public void run() {

			String courseUrl = String.format(
					getString(R.string.url_webcast_GetCourse),
					allLiveVodInfo.getWebcastCourseId());

			try {
				HttpDownload httpDownload = new HttpDownload(courseUrl);
				String content = httpDownload.getContent();
				Log.v("courseUrl", "courseUrl :: " + courseUrl);
				Log.v("courseUrl", "content :: " + content);

				JSONObject JSONObjectMain = new JSONObject(content);
				if (JSONObjectMain.optInt("MsgCode") == 1) {
					JSONObject JSONObjectAllLive = JSONObjectMain
							.optJSONObject("Course");
					allLiveVodInfo.setBeginCourseDateStr(JSONObjectAllLive
							.optString("BeginCourseDateStr"));
					allLiveVodInfo.setBuyInfo(JSONObjectAllLive
							.optString("BuyInfo"));
					allLiveVodInfo.setBuyState(JSONObjectAllLive
							.optInt("BuyState"));
					allLiveVodInfo.setCourseName(JSONObjectAllLive
							.optString("CourseName"));
					// The price shown comes from the integer-formatted CoursePriceInt field, read
					// as text.
					allLiveVodInfo.setCoursePrice(JSONObjectAllLive
							.optString("CoursePriceInt"));
					allLiveVodInfo.setCourseQuantityStr(JSONObjectAllLive
							.optString("CourseQuantityStr"));
					allLiveVodInfo.setEndCourseDateStr(JSONObjectAllLive
							.optString("EndCourseDateStr"));
					allLiveVodInfo.setEndSaleDateStr(JSONObjectAllLive
							.optString("EndSaleDateStr"));
					allLiveVodInfo.setIsBuy(JSONObjectAllLive.optInt("IsBuy"));
					allLiveVodInfo.setSaleInfo(JSONObjectAllLive
							.optString("SaleInfo"));
					allLiveVodInfo.setTeachers(JSONObjectAllLive
							.optString("Teachers"));
					allLiveVodInfo.setWebcastCourseId(JSONObjectAllLive
							.optString("WebcastCourseId"));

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
	 * Worker-thread loader for type 1. Its response is read from the top-level object with no
	 * MsgCode check, and fields are renamed onto allLiveVodInfo's VIP-course shape.
	 */
	class DetilTittleRunnable implements Runnable {

		@Override
		public void run() {

			String courseUrl = String.format(
					getString(R.string.url_webcast_GetZhiboCourse),
					allLiveVodInfo.getWebcastCourseId());
			try {
				HttpDownload httpDownload = new HttpDownload(courseUrl);
				String content = httpDownload.getContent();
				Log.v("courseUrl", "courseUrl :: " + courseUrl);
				Log.v("courseUrl", "content :: " + content);

				JSONObject JSONObjectAllLive = new JSONObject(content);
				allLiveVodInfo
						.setBeginCourseDateStr(JSONObjectAllLive
								.optString("StartTime"));
				// Buy info becomes a booked-count sentence built from BookingNum.
				allLiveVodInfo.setBuyInfo("已预约"
						+ JSONObjectAllLive.optString("BookingNum") + "人");
				allLiveVodInfo
						.setBuyState(JSONObjectAllLive.optInt("BuyState"));
				allLiveVodInfo.setCourseName(JSONObjectAllLive
						.optString("ShortTitle"));
				// CoursePrice is read as an int, so a missing value shows as "0".
				allLiveVodInfo.setCoursePrice(JSONObjectAllLive
						.optInt("CoursePrice") + "");

				try {
					allLiveVodInfo
							.setCourseQuantityStr(JSONObjectAllLive
									.optString("CourseQuantityStr"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// EndTime fills both the course end date and, prefixed with a label, the end-sale
				// date.
				allLiveVodInfo
						.setEndCourseDateStr(JSONObjectAllLive
								.optString("EndTime"));
				allLiveVodInfo.setEndSaleDateStr("截止日期："
						+ JSONObjectAllLive.optString("EndTime"));
				// IsBooking plays the role of IsBuy, so a booked live course shows as bought.
				allLiveVodInfo.setIsBuy(JSONObjectAllLive.optInt("IsBooking"));
				allLiveVodInfo.setSaleInfo(JSONObjectAllLive.optInt("CoursePrice")
						+ "元约");
				allLiveVodInfo.setTeachers(JSONObjectAllLive
						.optString("TeacherName"));
				allLiveVodInfo
						.setWebcastCourseId(JSONObjectAllLive
								.optString("CourseID"));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshDetail();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the VIP course id to the order-confirm endpoint on a worker thread. The reply is
	 * parsed here, then handled on the UI thread.
	 */
	class OrderConfirmRunnable implements Runnable {

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> WebcastCourseIdMap = new HashMap<String, String>();
			WebcastCourseIdMap.put("key", "WebcastCourseId");
			WebcastCourseIdMap.put("value",
					allLiveVodInfo.getWebcastCourseId());
			maPlist.add(WebcastCourseIdMap);
			try {
				final String result = HttpUtil.post(
						getString(R.string.rul_Webcast_WebcastOrderConfirm),
						maPlist);
				Log.v("OrderConfirmRunnable", "result::" + result);
				final JSONObject jsonObject = new JSONObject(result);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (jsonObject.optInt("MsgCode") == 1) {
							MyToast.show(LiveCourseDetailDialog.this, "订单生成成功",
									1000);
							jsonObject.optString("OrderName");
							jsonObject.optString("ExpireDesc");
							jsonObject.optString("ExpireDate");
							// A missing amount reads as NaN, which fails the comparison and takes
							// the payment branch. For example, 0 goes to zeroBuySuccess, while 9.9
							// stores the reply in post and calls execute().
							zhifumoney = jsonObject
									.optDouble("OrderPaymentAmount");
							if (zhifumoney < 0.0001) {
								zeroBuySuccess();
							} else {
								post = result;
								execute();
							}

						} else {
							// For a server-side refusal, the server's Msg text is shown as the
							// toast.
							mMyDialog.dismiss();
							MyToast.show(LiveCourseDetailDialog.this,
									jsonObject.optString("Msg"), 1000);
						}
					}
				});
			} catch (Exception e) {
				// Network and JSON parse failures both end here with an error toast and the
				// progress dialog hidden.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MyToast.show(LiveCourseDetailDialog.this, "订单生成异常",
								1000);
						mMyDialog.dismiss();
					}
				});

			}
		}
	}

	/**
	 * Same flow as OrderConfirmRunnable, but the course id is sent as ZhiboCourseId to the
	 * live-course confirm endpoint.
	 */
	class OrderZhiboRunnable implements Runnable {

		@Override
		public void run() {
			List<HashMap<String, String>> maPlist = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> WebcastCourseIdMap = new HashMap<String, String>();
			WebcastCourseIdMap.put("key", "ZhiboCourseId");
			WebcastCourseIdMap.put("value",
					allLiveVodInfo.getWebcastCourseId() + "");
			maPlist.add(WebcastCourseIdMap);
			try {
				final String result = HttpUtil.post(
						getString(R.string.url_Zhibo_ZhiboOrderConfirm),
						maPlist);
				Log.v("OrderConfirmRunnable", "result::" + result);
				final JSONObject jsonObject = new JSONObject(result);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (jsonObject.optInt("MsgCode") == 1) {
							MyToast.show(LiveCourseDetailDialog.this, "订单生成成功",
									1000);
							jsonObject.optString("OrderName");
							jsonObject.optString("ExpireDesc");
							jsonObject.optString("ExpireDate");
							zhifumoney = jsonObject
									.optDouble("OrderPaymentAmount");
							if (zhifumoney < 0.0001) {
								zeroBuySuccess();
							} else {
								post = result;
								execute();
							}

						} else {
							mMyDialog.dismiss();
							MyToast.show(LiveCourseDetailDialog.this,
									jsonObject.optString("Msg"), 1000);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						MyToast.show(LiveCourseDetailDialog.this, "订单生成异常",
								1000);
						mMyDialog.dismiss();
					}
				});

			}
		}
	}

	/**
	 * Shown after a free purchase. Creating it also starts CourseDetilTittleRunnable, so the page
	 * behind refreshes to the purchased state.
	 */
	class BuySuccessDialog extends Dialog implements View.OnClickListener {
		TextView tv_buy_msg;

		public BuySuccessDialog(Context context, int theme) {
			super(context, theme);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_live_pay_success);
			// Outside touches do not dismiss it; the close icon and the go-to-course button are
			// the only ways out.
			setCanceledOnTouchOutside(false);
			findViewById(R.id.im_close).setOnClickListener(this);
			findViewById(R.id.btn_go_live).setOnClickListener(this);
			tv_buy_msg = (TextView) findViewById(R.id.tv_buy_msg);
			tv_buy_msg.setText("您已经成功购买万题库直播课\""
					+ allLiveVodInfo.getCourseName() + "\"");
			Utils.executeTask(new CourseDetilTittleRunnable());
		}

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Opens ClassCourseListActivity with a MyLiveInfo carrying this course's id and name
			// and currentTag 0. The course id is the one the detail loader last wrote.
			case R.id.btn_go_live:
				Intent intent = new Intent(LiveCourseDetailDialog.this,
						ClassCourseListActivity.class);
				Bundle bundle = new Bundle();
				MyLiveInfo myLiveInfo = new MyLiveInfo();
				myLiveInfo.setCourseId(allLiveVodInfo.getWebcastCourseId());
				myLiveInfo.setCurseName(allLiveVodInfo.getCourseName());
				bundle.putSerializable("MyLiveInfo", myLiveInfo);
				bundle.putInt("currentTag", 0);
				intent.putExtras(bundle);
				startActivity(intent);
				dismiss();
				break;
			case R.id.im_close:
				dismiss();
				break;
			}
		}
	}
}
