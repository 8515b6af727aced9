/*
 * A payment screen that reads an order JSON and an amount from its Intent, parses the order in
 * initOrder and picks a default method. WeChat is the default only when a WeChat partner id is
 * present and the installed app reports a high enough API level; otherwise Alipay is used. The pay
 * button runs the chosen flow on a background task, and both flows first copy partner credentials
 * from the order JSON into static Keys fields. Alipay's result comes back through mHandler. The
 * WeChat flow only hands a request to the WeChat app and leaves a result-screen Intent in
 * ExamApplication. Leaving with an order number prompts to cancel the order on the server.
 */
package com.solvito.tiku.live.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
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
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.newer.tiku.colorUi.widget.ColorLinearLayout;
import com.solvito.newer.tiku.test_activity.SecurePayResultActivity;
import com.solvito.shuiwu.R;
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
import java.util.List;

import org.json.JSONObject;

/**
 * VIP 课的支付方式选择页（由 LiveCourseDetailActivity 以请求码 273 打开）：
 * money 为应付金额（"0.00"），post 为生成订单时服务器返回的 JSON（OrderNo、OrderName、NotifyAsync、PayPartnerInfo…）。
 * 选支付宝或微信支付；只有支付宝返回 9000（支付成功）时才 setResult(RESULT_OK) 并关闭。
 * 带着未支付的订单返回时询问是否取消订单。
 */
public class SecureLivePayChoiceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "SecureLivePayChoice";
	private static final int SDK_PAY_FLAG = 1;
	private int currentPayIndex = 0;// 0 微信，1 支付宝
	private ColorLinearLayout llZhifubao;
	private ColorLinearLayout llWeixin;
	private IWXAPI api;
	/**
	 * Cleared in initOrder when the order has no WeChat partner id; after that, the WeChat row
	 * cannot be selected.
	 */
	private boolean supportWeiXin = true;
	/**
	 * The one progress dialog shared by both payment flows and by order cancellation. Each of them
	 * dismisses it when done.
	 */
	private MyDialog mMyDialog;
	private CancelDialog mCancelDialog;
	private String post;
	private String money;
	/**
	 * Order number from the order JSON. When it is non-empty, pressing back opens the cancel
	 * prompt instead of closing.
	 */
	protected String outNo;
	protected String ordername;
	protected String notifyurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_secure_live_pay_choice);
		setTitle("选择支付方式");
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mCancelDialog = new CancelDialog(this);
		api = WXAPIFactory.createWXAPI(this, Keys.APP_ID);
		api.registerApp(Keys.APP_ID);
		// A static reference that lets other screens reach this activity. onDestroy clears it.
		ExamApplication.payChoiceActivity = this;
		money = getIntent().getStringExtra("money");
		post = getIntent().getStringExtra("post");
		llZhifubao = (ColorLinearLayout) findViewById(R.id.ll_zhifubao);
		llWeixin = (ColorLinearLayout) findViewById(R.id.ll_weixin);
		llZhifubao.setOnClickListener(this);
		llWeixin.setOnClickListener(this);
		findViewById(R.id.btn_pay).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_pay_money)).setText("￥" + money);
		// Runs after the views are bound, because it writes tv_pay_name and highlights a payment
		// row.
		initOrder();
	}

	/** 从订单 JSON 取订单号、名称和微信商户号；订单无效时关闭本页。 */
	private void initOrder() {
		try {
			// A MsgCode other than 1, a missing OrderNo or PayPartnerInfo, or unparseable post
			// text all close the screen.
			JSONObject jobj = new JSONObject(post);
			if (jobj.getInt("MsgCode") != 1) {
				MyToast.show(this, "未知错误发生，请稍后重试", 0);
				finish();
				return;
			}
			outNo = jobj.getString("OrderNo");
			ordername = jobj.optString("OrderName");
			notifyurl = jobj.optString("NotifyAsync");
			((TextView) findViewById(R.id.tv_pay_name)).setText(ordername);
			// Stored in static Keys so that the WeChat check below and the later payment both see
			// it.
			Keys.PARTNER_ID = jobj.getJSONObject("PayPartnerInfo").optString("WxPartnerId");
		} catch (Exception e) {
			e.printStackTrace();
			MyToast.show(this, "未知错误发生，请稍后重试", 0);
			finish();
			return;
		}
		// Treats the id as absent when it is null, empty, or the text "null" that optString
		// returns for a JSON null.
		if (Keys.PARTNER_ID == null || "".equals(Keys.PARTNER_ID) || Keys.PARTNER_ID.equals("null")) {
			supportWeiXin = false;
			((TextView) findViewById(R.id.tv_weixin_name)).setTextColor(Color.parseColor("#c8c8c8"));
		}
		// Falls back to Alipay (index 1) when WeChat is unsupported for this order or the
		// installed WeChat reports an API level below this threshold.
		if (!supportWeiXin || api.getWXAppSupportAPI() < 0x22000001) {
			selectPay(1);
		} else {
			selectPay(0);
		}
	}

	/**
	 * Records the choice that btn_pay acts on and highlights the matching row.
	 */
	private void selectPay(int index) {
		currentPayIndex = index;
		llWeixin.setBackgroundResource(index == 0 ? R.attr.pay_select : R.attr.pay_nor);
		llZhifubao.setBackgroundResource(index == 1 ? R.attr.pay_select : R.attr.pay_nor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zhifubao:
			selectPay(1);
			break;
		case R.id.ll_weixin:
			// Refuses the WeChat row, with a toast, in the same two cases where initOrder falls
			// back to Alipay.
			if (!supportWeiXin) {
				MyToast.show(getApplicationContext(), "暂时不支持微信支付", 0);
			} else if (api.getWXAppSupportAPI() < 0x22000001) {
				MyToast.show(getApplicationContext(), "您的手机不支持微信支付,检查是否安装微信", 0);
			} else {
				selectPay(0);
			}
			break;
		case R.id.btn_pay:
			MobclickAgent.onEvent(this, "V2_5_BuyZhiFu");
			// Analytics events fire before the payment starts. Any index other than 1 goes to
			// WeChat.
			if (currentPayIndex == 1) {
				MobclickAgent.onEvent(this, "V2_5_BuyZhiFu_BAO");
				payZhifubao();
			} else {
				MobclickAgent.onEvent(this, "V2_5_BuyZhiFu_WX");
				payWeixin();
			}
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only payZhifubao posts SDK_PAY_FLAG, carrying the raw string returned by PayTask.
			if (msg.what != SDK_PAY_FLAG) {
				return;
			}
			mMyDialog.dismiss();
			// Result parses the PayTask string; only its status code is used here.
			String resultStatus = new Result((String) msg.obj).resultStatus;
			// resultStatus 为“9000”代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				MyToast.show(SecureLivePayChoiceActivity.this, "支付成功", Toast.LENGTH_SHORT);
				// The caller receives RESULT_OK only on success. The pending and failure cases
				// leave the screen open so the user can retry or cancel.
				setResult(Activity.RESULT_OK);
				finish();
				overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
			} else if (TextUtils.equals(resultStatus, "8000")) {
				// “8000”代表支付结果还在等待确认
				MyToast.show(SecureLivePayChoiceActivity.this, "支付结果确认中", Toast.LENGTH_SHORT);
			} else {
				MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", Toast.LENGTH_SHORT);
				MobclickAgent.onEvent(SecureLivePayChoiceActivity.this, "V2_5_BuyFAIL");
				MobclickAgent.onEvent(SecureLivePayChoiceActivity.this, "V2_5_BuyFAIL_BAO");
			}
		}
	};

	/**
	 * PayTask.pay waits for the Alipay flow to finish, so it runs on a background task. Its result
	 * returns to the main thread through mHandler.
	 */
	protected void payZhifubao() {
		mMyDialog.setTextTip("支付中，请稍后");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jobj = new JSONObject(post);
					JSONObject partner = jobj.getJSONObject("PayPartnerInfo");
					Keys.DEFAULT_PARTNER = partner.getString("PartnerId");
					Keys.DEFAULT_SELLER = partner.getString("Seller");
					Keys.PRIVATE = partner.getString("PrivateKey");
					Keys.PUBLIC = partner.getString("PublicKey");
					String info = getNewOrderInfo(outNo, ordername, notifyurl, money);
					// The signature covers info as built so far; sign and the sign type are
					// appended afterwards. The signature is URL-encoded because Base64 output can
					// contain +, / and =.
					String sign = SignUtils.sign(info, Keys.PRIVATE);
					// 签名失败时带空签名交给支付宝，由支付宝判定
					info += "&sign=\"" + (sign == null ? "" : URLEncoder.encode(sign, "UTF-8")) + "\"&" + UiUtil.getSignType();
					String result = new PayTask(SecureLivePayChoiceActivity.this).pay(info);
					Log.v(TAG, "pay result :: " + result);
					mHandler.sendMessage(mHandler.obtainMessage(SDK_PAY_FLAG, result));
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", 0);
							mMyDialog.dismiss();
						}
					});
				}
			}
		});
	}

	private void payWeixin() {
		mMyDialog.setTextTip("支付中，请稍后");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				// True only when the server returns MsgCode 1 with PayPartnerInfoNew and sendReq
				// accepts the request. Whether the payment itself succeeded is not known here.
				boolean sent = false;
				try {
					JSONObject jobj = new JSONObject(post);
					JSONObject partner = jobj.getJSONObject("PayPartnerInfo");
					Keys.APP_ID = partner.getString("AppId");
					Keys.APP_SECRET = partner.getString("AppSecret");
					Keys.PARTNER_ID = partner.getString("WxPartnerId");
					Keys.APP_KEY = partner.getString("AppKey");
					Keys.PARTNER_KEY = partner.getString("PartnerKey");
					// 微信支付结果页：由微信回调页打开
					Intent intent = new Intent(SecureLivePayChoiceActivity.this, SecurePayResultActivity.class);
					intent.putExtra("type", 3);
					intent.putExtra("ordername", ordername);
					// getString throws when ExpireDesc or ExpireDate is missing, which aborts
					// before the signing request is made.
					intent.putExtra("time", jobj.getString("ExpireDesc"));
					intent.putExtra("duration", jobj.getString("ExpireDate"));
					// Set before sendReq, so the Intent is already in place when the WeChat
					// callback arrives.
					ExamApplication.intent = intent;
					// Asks the server to prepare a signed WeChat request for this order number and
					// notify URL.
					String urlWeiXin = String.format(getString(R.string.url_wxoderSing), outNo, notifyurl);
					String conString = new HttpDownload(urlWeiXin).getContent();
					Log.v(TAG, "conString :: " + conString);
					JSONObject jobjWeixin = new JSONObject(conString);
					JSONObject payNewObj = jobjWeixin.optJSONObject("PayPartnerInfoNew");
					if (jobjWeixin.optInt("MsgCode") == 1 && payNewObj != null) {
						PayReq req = new PayReq();
						req.appId = payNewObj.optString("AppId");
						req.partnerId = payNewObj.optString("WxPartnerId");
						req.prepayId = payNewObj.optString("PrePayId");
						req.nonceStr = payNewObj.optString("NonceStr");
						req.timeStamp = payNewObj.optString("Timestamp");
						req.packageValue = payNewObj.optString("Package");
						req.sign = payNewObj.optString("Sign");
						// sendReq's result only says whether the request was handed to WeChat.
						sent = api.sendReq(req);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean ok = sent;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog closes in every case; the failure toast shows only
						// when nothing was sent.
						mMyDialog.dismiss();
						if (!ok) {
							MyToast.show(SecureLivePayChoiceActivity.this, "支付失败", 0);
						}
					}
				});
			}
		});
	}

	/**
	 * Builds Alipay's key="value" pairs joined by &. For example, outNo "A1" and price "0.00"
	 * produce &out_trade_no="A1" and &total_fee="0.00". Partner and seller come from Keys, so
	 * payZhifubao must fill those first.
	 */
	protected String getNewOrderInfo(String outNo, String ordername, String notifyurl, String price) throws Exception {
		if ("".equals(ordername)) {
			// An empty order name falls back to a fixed title so subject and body are never blank.
			ordername = "万题库";
		}
		String orderInfo = "partner=" + "\"" + Keys.DEFAULT_PARTNER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + outNo + "\"";
		orderInfo += "&subject=" + "\"" + "(" + getString(R.string.app_name) + ")" + ordername + "\"";
		orderInfo += "&body=" + "\"" + "(" + getString(R.string.app_name) + "  Android手机客户端)" + ordername + "\"";
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// Appends ?PayType=100 to the notify URL, then URL-encodes the whole URL so its query
		// survives inside the quotes.
		orderInfo += "&notify_url=" + "\"" + URLEncoder.encode(notifyurl + "?PayType=100", "UTF-8") + "\"";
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

	@Override
	public void onBackTopPressed() {
		// The title-bar back button follows the same path as the system back key.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, "BackEvent");
		// Once initOrder has set an order number, leaving always goes through the cancel prompt.
		// Only a screen without an order number closes directly.
		if (outNo != null && !"".equals(outNo)) {
			mCancelDialog.show();
		} else {
			finish();
			overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points to this instance, so a newer payment
		// screen keeps its entry.
		if (ExamApplication.payChoiceActivity == this) {
			ExamApplication.payChoiceActivity = null;
		}
		super.onDestroy();
	}

	/** “是否取消订单？”：确定则向服务器取消订单并关闭本页。 */
	class CancelDialog extends Dialog implements View.OnClickListener {

		/**
		 * Full-screen prompt. The user must press one of its buttons, since taps outside are
		 * ignored.
		 */
		public CancelDialog(Activity context) {
			super(context, R.style.upgrade_dialog);
			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			setContentView(R.layout.new_view_dialog);
			setCanceledOnTouchOutside(false);
			((TextView) findViewById(R.id.tv_message)).setText("是否取消订单？");
			TextView tvNegative = (TextView) findViewById(R.id.btn_negative);
			TextView tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setText("继续支付");
			tvPositive.setText("取消订单");
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The dialog closes for either button; only the cancel-order button goes on to call
			// the server.
			dismiss();
			if (v.getId() != R.id.btn_positive) {
				return;
			}
			mMyDialog.setTextTip("正在取消订单，请稍后");
			mMyDialog.show();
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					String message;
					boolean canceled = false;
					try {
						List<HashMap<String, String>> listPost = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> orderNoMap = new HashMap<String, String>();
						orderNoMap.put("key", "OrderNo");
						orderNoMap.put("value", outNo);
						listPost.add(orderNoMap);
						// Sends OrderNo as a form key/value pair. Only MsgCode 1 counts as
						// canceled.
						JSONObject jsonObject = new JSONObject(HttpUtil.post(getString(R.string.url_Webcast_WebcastOrderCancel), listPost));
						canceled = jsonObject.optInt("MsgCode") == 1;
						message = canceled ? "订单取消成功" : "订单取消失败，请联系万题库客服";
					} catch (Exception e) {
						e.printStackTrace();
						// Network and parse errors get their own message, and the screen stays
						// open.
						message = "取消订单失败，请确保网络连接正确";
					}
					final String toast = message;
					final boolean finish = canceled;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mMyDialog.dismiss();
							MyToast.show(SecureLivePayChoiceActivity.this, toast, 0);
							// The screen closes only after the server confirms the cancellation.
							// Otherwise the user can still pay or try again.
							if (finish) {
								finish();
								overridePendingTransition(R.anim.animation, R.anim.animation_right_out);
							}
						}
					});
				}
			});
		}
	}
}
