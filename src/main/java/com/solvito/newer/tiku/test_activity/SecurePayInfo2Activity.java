/*
 * Sells an exam site, or the whole subject, and pays for it with Alipay or WeChat. onCreate loads
 * url_pay_info in the background, and both pay buttons stay disabled until that reply shows the
 * item is not yet bought. A press places an order with confirmOrder on a worker thread. The Alipay
 * path runs PayTask and then checkPaid on that thread; the WeChat path sends a PayReq from the
 * main thread, and checkPaid runs when onResume finds mPendingOrder set. Every background step
 * reports to mHandler, and only an order State of 1 from the server reaches paid().
 */
package com.solvito.newer.tiku.test_activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solvito.alipay.Result;
import com.solvito.newer.tiku.BaseActivity;
import com.solvito.newer.tiku.ExamApplication;
import com.solvito.shuiwu.R;
import com.solvito.tiku.http.HttpDownload;
import com.solvito.tiku.util.HttpUtil;
import com.solvito.tiku.util.Utils;
import com.solvito.tiku.view.MyDialog;
import com.solvito.tiku.view.MyToast;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Buying an exam site (int extra ExamSiteId) or the whole subject (ExamSiteId 0) of the subject
 * (int extra subjectId, else the current one): shows the item and its price, places an order and
 * pays it with Alipay or WeChat. Only when the server says the order is paid does it return
 * RESULT_OK with "all" (the whole subject) and "ExamSiteId", and show the receipt.
 */
public class SecurePayInfo2Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes for mHandler; their values only need to differ from one another.
	 */
	private final int INFO_OK = 0x111;
	private final int INFO_FAILED = 0x222;
	private final int PAID = 0x333;
	private final int NOT_PAID = 0x444;
	private final int WEIXIN_ORDER = 0x555;

	private TextView mTvName;
	private TextView mTvPrice;
	private TextView mTvValid;
	private Button mBtnAlipay;
	private Button mBtnWeixin;
	private MyDialog mMyDialog;
	private int mExamSiteId;
	private int mSubjectId;
	/** The WeChat order waiting for the app to come back. */
	private JSONObject mPendingOrder;
	/** 1 Alipay, 3 WeChat (the receipt's type). */
	private int mPayType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_activity_secure_pay);
		setTitle("购买");
		// ExamSiteId 0, also the default, means the whole subject; paid() reports this back as
		// all.
		mExamSiteId = getIntent().getIntExtra("ExamSiteId", 0);
		mSubjectId = getIntent().getIntExtra("subjectId", ExamApplication.getSubjectID());
		mTvName = (TextView) getContentView().findViewById(R.id.tv_pay_name);
		mTvPrice = (TextView) getContentView().findViewById(R.id.tv_pay_price);
		mTvValid = (TextView) getContentView().findViewById(R.id.tv_pay_valid);
		mBtnAlipay = (Button) getContentView().findViewById(R.id.btn_pay_alipay);
		mBtnWeixin = (Button) getContentView().findViewById(R.id.btn_pay_weixin);
		mBtnAlipay.setOnClickListener(this);
		mBtnWeixin.setOnClickListener(this);
		// Disabled until the info reply shows the item is not bought, so no order can be placed
		// before the price is shown.
		mBtnAlipay.setEnabled(false);
		mBtnWeixin.setEnabled(false);
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		mMyDialog.show();
		final String url = String.format(getString(R.string.url_pay_info), mSubjectId, mExamSiteId);
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject info = new JSONObject(new HttpDownload(url).getContent());
					// MsgCode 1 sends the info object to the handler; any other code, a network
					// error or bad JSON ends as INFO_FAILED.
					mHandler.sendMessage(mHandler.obtainMessage(info.optInt("MsgCode") == 1 ? INFO_OK : INFO_FAILED, info));
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(INFO_FAILED);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		MobclickAgent.onEvent(this, "V2_5_BuyStart");
		// The install check runs before any order, so without the WeChat app nothing is sent to
		// the server.
		if (v.getId() == R.id.btn_pay_weixin) {
			IWXAPI api = WXAPIFactory.createWXAPI(this, null);
			if (!api.isWXAppInstalled()) {
				MyToast.show(this, "您还没有安装微信，请选择支付宝支付", Toast.LENGTH_SHORT);
				return;
			}
		}
		final boolean alipay = v.getId() == R.id.btn_pay_alipay;
		// The types 1 and 3 are the ones SecurePayResultActivity reads. mPayType is kept in a
		// field because the WeChat path finishes later, in onResume.
		mPayType = alipay ? 1 : 3;
		mMyDialog.setTextTip("支付中，请稍后");
		mMyDialog.show();
		Utils.executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject order = confirmOrder();
					if (order == null) {
						mHandler.sendMessage(mHandler.obtainMessage(NOT_PAID, "下单失败"));
					} else if (!alipay && order.optDouble("OrderPaymentAmount") > 0) {
						mHandler.sendMessage(mHandler.obtainMessage(WEIXIN_ORDER, order));
					} else {
						// A free item is bought with the order itself.
						String status = "9000";
						if (order.optDouble("OrderPaymentAmount") > 0) {
							// PayTask.pay is called on this worker thread, and its reply is read
							// through Result only for resultStatus.
							status = new Result(new PayTask(SecurePayInfo2Activity.this).pay(getOrderInfo(order))).resultStatus;
						}
						checkPaid(order, status);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(NOT_PAID, "支付失败"));
				}
			}
		});
	}

	/**
	 * Posts SubjectId and ExamSiteId to url_order_confirm and returns the whole reply when MsgCode
	 * is 1, else null; network or JSON errors reach the caller's catch, which shows 支付失败.
	 */
	private JSONObject confirmOrder() throws Exception {
		List<HashMap<String, String>> params = new ArrayList<HashMap<String, String>>();
		params.add(param("SubjectId", mSubjectId + ""));
		params.add(param("ExamSiteId", mExamSiteId + ""));
		JSONObject order = new JSONObject(HttpUtil.post(getString(R.string.url_order_confirm), params));
		return order.optInt("MsgCode") == 1 ? order : null;
	}

	/**
	 * Wraps one form field in the key/value map shape that HttpUtil.post is given throughout these
	 * screens.
	 */
	private HashMap<String, String> param(String key, String value) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("key", key);
		map.put("value", value);
		return map;
	}

	/** The order text handed to Alipay. */
	private String getOrderInfo(JSONObject order) {
		// A missing PayPartnerInfo leaves partner and seller_id empty instead of failing. Each
		// value sits in double quotes, and total_fee uses Double.toString, so an amount of 10 is
		// written as 10.0.
		JSONObject partner = order.optJSONObject("PayPartnerInfo");
		return "partner=\"" + (partner == null ? "" : partner.optString("PartnerId")) + "\"&seller_id=\""
				+ (partner == null ? "" : partner.optString("Seller")) + "\"&out_trade_no=\"" + order.optString("OrderNo")
				+ "\"&subject=\"" + order.optString("OrderName") + "\"&total_fee=\"" + order.optDouble("OrderPaymentAmount")
				+ "\"&notify_url=\"" + order.optString("NotifyAsync") + "\"";
	}

	/** Asks the server whether the order is paid; what the payment app said is only a hint. */
	private void checkPaid(JSONObject order, String status) throws Exception {
		// The state is looked up by OrderNo alone, and State 1 is the only answer treated as paid.
		String url = String.format(getString(R.string.url_order_state), order.optString("OrderNo"));
		JSONObject state = new JSONObject(new HttpDownload(url).getContent());
		if (state.optInt("State") == 1) {
			mHandler.sendMessage(mHandler.obtainMessage(PAID, order));
		} else {
			// Without State 1, a status of "9000" or "8000" gives 支付结果确认中 and anything else gives
			// 支付失败; the WeChat path passes an empty status and so always gets 支付失败.
			mHandler.sendMessage(mHandler.obtainMessage(NOT_PAID, "9000".equals(status) || "8000".equals(status) ? "支付结果确认中" : "支付失败"));
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			switch (msg.what) {
			case INFO_OK:
				JSONObject info = (JSONObject) msg.obj;
				mTvName.setText(info.optString("ItemName"));
				mTvPrice.setText("¥" + info.optString("Price") + "   原价 ¥" + info.optString("OriginalPrice"));
				// BuyState 1 shows the expiry date and leaves both buttons disabled, so an item
				// already bought can't be ordered again from this page.
				if (info.optInt("BuyState") == 1) {
					mTvValid.setText("已购买，有效期至 " + info.optString("ExpireDateStr"));
				} else {
					mTvValid.setText("有效期 " + info.optInt("ValidDays") + " 天");
					mBtnAlipay.setEnabled(true);
					mBtnWeixin.setEnabled(true);
				}
				break;
			case INFO_FAILED:
				// The buttons stay disabled after a failed info load.
				mTvName.setText("商品信息加载失败");
				break;
			case WEIXIN_ORDER:
				payWeixin((JSONObject) msg.obj);
				break;
			case PAID:
				paid((JSONObject) msg.obj, mPayType);
				break;
			case NOT_PAID:
				MobclickAgent.onEvent(SecurePayInfo2Activity.this, "V2_5_BuyFAIL");
				MyToast.show(SecurePayInfo2Activity.this, (String) msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * A missing PayPartnerInfo is replaced by an empty object, so each PayReq field becomes an
	 * empty string instead of throwing.
	 */
	private void payWeixin(JSONObject order) {
		JSONObject partner = order.optJSONObject("PayPartnerInfo");
		if (partner == null) {
			partner = new JSONObject();
		}
		// Here the API is created with the order's AppId, while the install check in onClick
		// passes null.
		IWXAPI api = WXAPIFactory.createWXAPI(this, partner.optString("AppId"));
		PayReq req = new PayReq();
		req.appId = partner.optString("AppId");
		req.partnerId = partner.optString("PartnerId");
		req.prepayId = partner.optString("PrePayId");
		req.nonceStr = partner.optString("NonceStr");
		req.timeStamp = partner.optString("Timestamp");
		req.packageValue = partner.optString("Package");
		req.sign = partner.optString("Sign");
		// mPendingOrder is set only when sendReq succeeds, so onResume checks the server only for
		// an order actually handed to WeChat.
		if (api.sendReq(req)) {
			mPendingOrder = order;
		} else {
			MyToast.show(this, "微信支付失败", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from WeChat: the server tells whether the order got paid.
		if (mPendingOrder != null) {
			final JSONObject order = mPendingOrder;
			// Cleared before the check starts, so a later onResume does not query the same order
			// again.
			mPendingOrder = null;
			Utils.executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						checkPaid(order, "");
					} catch (Exception e) {
						mHandler.sendMessage(mHandler.obtainMessage(NOT_PAID, "支付失败"));
					}
				}
			});
		}
	}

	/** Hands the purchase back to the caller and shows the receipt (type 1 Alipay, 3 WeChat). */
	private void paid(JSONObject order, int type) {
		MyToast.show(this, "支付成功", Toast.LENGTH_SHORT);
		Intent data = new Intent();
		// all is true exactly when ExamSiteId is 0, that is when the whole subject was bought.
		data.putExtra("all", mExamSiteId == 0);
		data.putExtra("ExamSiteId", mExamSiteId);
		// The result is set before finish(), so the caller receives RESULT_OK with this data even
		// though the receipt opens next.
		setResult(RESULT_OK, data);
		Intent intent = new Intent(this, SecurePayResultActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("ordername", order.optString("OrderName"));
		intent.putExtra("time", order.optString("ExpireDesc"));
		intent.putExtra("duration", order.optString("ExpireDate"));
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.animation_right_in, R.anim.animation);
	}
}
